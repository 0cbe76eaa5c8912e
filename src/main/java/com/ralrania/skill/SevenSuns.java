package com.ralrania.skill;

import net.minecraft.class_241;
import net.minecraft.class_3532;

/**
 * A made-up formation of seven stars, evenly spaced on a ring on the
 * sky and joined as a seven-pointed star. Charted and laid out the
 * same way as BigDipper.
 */
public final class SevenSuns {

    private SevenSuns() {}

    public static final int STARS = 7;
    /** Index of the first star, the southernmost point of the ring. */
    public static final int CENTER = 0;

    /** Center of the ring on the sky, in degrees. */
    private static final float RA0 = 84.0f, DEC0 = 22.0f;
    /** Ring radius on the sky, in degrees. */
    private static final float RING_DEG = 4.6f;

    public record Star(String name, String greek, float raDeg, float decDeg,
                       float lightYears, float magnitude) {}

    public static final Star[] STAR_DATA = new Star[STARS];
    /** Every third star joined, giving a seven-pointed star. */
    public static final int[][] LINES;
    private static final class_241[] CHART;
    private static final float CHART_SPAN;
    /**
     * Zero, so layout applies no turn and chart up goes straight forward.
     */
    private static final float CHART_AXIS = 0f;

    static {
        // The stars sit evenly on a ring around (RA0, DEC0); RA is
        // stretched by 1/cos(Dec) so the ring stays round on the sky.
        String[] names = {"ANVIL", "EMBER", "TITHE", "KNELL", "MARROW", "VESPER", "LAST"};
        String[] greek = {"I", "II", "III", "IV", "V", "VI", "VII"};
        float[] lightYears = {112f, 97f, 131f, 104f, 126f, 95f, 118f};
        float[] magnitudes = {1.7f, 2.35f, 2.1f, 2.6f, 1.95f, 2.45f, 1.85f};
        for (int i = 0; i < STARS; i++) {
            // Angles start at -90 degrees, so star 0 sits at the lowest declination, DEC0 -
            // RING_DEG = 17.4.
            double a = -Math.PI / 2 + i * 2 * Math.PI / STARS;
            float dec = DEC0 + RING_DEG * (float) Math.sin(a);
            // cos 22 degrees is about 0.927, so the RA offset reaches about 4.96 degrees for a
            // 4.6-degree ring.
            float ra = RA0 + RING_DEG * (float) Math.cos(a) / class_3532.method_15362((float) Math.toRadians(DEC0));
            STAR_DATA[i] = new Star(names[i], greek[i], ra, dec, lightYears[i], magnitudes[i]);
        }
        // Stepping by 3 modulo 7 visits all seven stars before it returns to 0, because 3 and 7
        // share no factor.
        LINES = new int[][]{{0, 3}, {3, 6}, {6, 2}, {2, 5}, {5, 1}, {1, 4}, {4, 0}};

        CHART = new class_241[STARS];
        // The projection is centered on the ring center, not on a star, so no star sits at the
        // chart origin.
        double ra0 = Math.toRadians(RA0), dec0 = Math.toRadians(DEC0);
        for (int i = 0; i < STARS; i++) {
            double ra = Math.toRadians(STAR_DATA[i].raDeg());
            double dec = Math.toRadians(STAR_DATA[i].decDeg());
            double cosC = Math.sin(dec0) * Math.sin(dec)
                    + Math.cos(dec0) * Math.cos(dec) * Math.cos(ra - ra0);
            double x = Math.cos(dec) * Math.sin(ra - ra0) / cosC;
            double y = (Math.cos(dec0) * Math.sin(dec)
                    - Math.sin(dec0) * Math.cos(dec) * Math.cos(ra - ra0)) / cosC;
            CHART[i] = new class_241((float) Math.toDegrees(-x), (float) Math.toDegrees(y));
        }
        float span = 0;
        for (int i = 0; i < STARS; i++) {
            for (int j = i + 1; j < STARS; j++) {
                span = Math.max(span, (float) Math.hypot(
                        CHART[i].field_1343 - CHART[j].field_1343,
                        CHART[i].field_1342 - CHART[j].field_1342));
            }
        }
        // The largest distance is a long diagonal of the heptagon, about 2 × 4.6 × sin(3π/7),
        // close to 9 degrees.
        CHART_SPAN = span;
    }

    public static class_241 chart(int star) { return CHART[star]; }

    /** Chart mapped to world blocks, same as BigDipper.layout. */
    public static class_241[] layout(float span, float yawDeg) {
        float scale = span / CHART_SPAN;
        float r = yawDeg * 0.017453292f;
        float fx = -class_3532.method_15374(r), fz = class_3532.method_15362(r);
        float rx = -fz, rz = fx;
        class_241[] out = new class_241[STARS];
        float cos = class_3532.method_15362(-CHART_AXIS), sin = class_3532.method_15374(-CHART_AXIS);
        for (int i = 0; i < STARS; i++) {
            class_241 c = CHART[i];
            float u = c.field_1343 * cos - c.field_1342 * sin;
            float v = c.field_1343 * sin + c.field_1342 * cos;
            float e = u * scale, up = v * scale;
            out[i] = new class_241(rx * e + fx * up, rz * e + fz * up);
        }
        return out;
    }

    public static float craterRadius(int star, float span) {
        float scale = span / 360f;
        float mag = STAR_DATA[star].magnitude();
        // This uses the same magnitude reference as BigDipper, so equal magnitudes give equal
        // craters in both. ANVIL (1.7) gets about 28.9 at span 360.
        float rel = (float) Math.pow(10.0, -0.2 * (mag - 1.77f));
        return Math.max(4f, 28f * scale * rel);
    }

    public static float trenchHalfWidth(float span) { return Math.max(2f, 4f * span / 360f); }
    public static float trenchDepth(float span) { return Math.max(3f, 6f * span / 360f); }
}
