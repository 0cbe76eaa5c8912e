package com.ralrania.skill;

import net.minecraft.class_241;
import net.minecraft.class_3532;

/**
 * The seven bright stars of the Big Dipper (Ursa Major), projected onto
 * a tangent-plane chart around Megrez and laid out in world blocks.
 */
public final class BigDipper {

    private BigDipper() {}

    public static final int STARS = 7;
    /** Index of Megrez, the center of the chart projection. */
    public static final int MEGREZ = 3;

    public record Star(String name, String greek, float raDeg, float decDeg,
                       float lightYears, float magnitude) {}

    /** The seven stars: RA and Dec in degrees, distance in light years, apparent magnitude. */
    public static final Star[] STAR_DATA = {
            new Star("DUBHE",   "α", 165.93f, 61.75f, 123, 1.79f),
            new Star("MERAK",   "β", 165.46f, 56.38f,  79, 2.37f),
            new Star("PHECDA",  "γ", 178.46f, 53.69f,  83, 2.44f),
            new Star("MEGREZ",  "δ", 183.86f, 57.03f,  81, 3.31f),
            new Star("ALIOTH",  "ε", 193.51f, 55.96f,  83, 1.77f),
            new Star("MIZAR",   "ζ", 200.98f, 54.93f,  83, 2.23f),
            new Star("ALKAID",  "η", 206.89f, 49.31f, 104, 1.86f)
    };

    /** Lines between stars: the bowl, then the handle. */
    public static final int[][] LINES = {{0, 1}, {1, 2}, {2, 3}, {3, 0}, {3, 4}, {4, 5}, {5, 6}};

    /** Tangent-plane chart position in degrees: xDeg right, yDeg up. */
    private static final class_241[] CHART = new class_241[STARS];
    /** Largest distance between two stars on the chart, in degrees. */
    private static final float CHART_SPAN;
    /** Angle of the Dubhe to Alkaid axis on the chart. */
    private static final float CHART_AXIS;

    static {
        // Tangent-plane projection around Megrez. x to the right, y
        // up, with right ascension increasing to the left as on a sky chart.
        Star mid = STAR_DATA[MEGREZ];
        // Gnomonic projection around Megrez. cosC is the cosine of each star's angular distance
        // from the center, and dividing by it puts the star on the tangent plane. Megrez itself
        // lands at (0, 0).
        double ra0 = Math.toRadians(mid.raDeg);
        double dec0 = Math.toRadians(mid.decDeg);
        for (int i = 0; i < STARS; i++) {
            double ra = Math.toRadians(STAR_DATA[i].raDeg);
            double dec = Math.toRadians(STAR_DATA[i].decDeg);
            double cosC = Math.sin(dec0) * Math.sin(dec)
                    + Math.cos(dec0) * Math.cos(dec) * Math.cos(ra - ra0);
            double x = Math.cos(dec) * Math.sin(ra - ra0) / cosC;
            double y = (Math.cos(dec0) * Math.sin(dec)
                    - Math.sin(dec0) * Math.cos(dec) * Math.cos(ra - ra0)) / cosC;
            // x is negated so that larger right ascension plots to the left, as on a sky chart.
            CHART[i] = new class_241((float) Math.toDegrees(-x), (float) Math.toDegrees(y));
        }
        // Axis of the pattern: Dubhe to Alkaid.
        class_241 a = CHART[0], b = CHART[6];
        // Computed once. layout turns every star by minus this angle, so Dubhe to Alkaid lies
        // along one chart axis.
        CHART_AXIS = (float) Math.atan2(b.field_1342 - a.field_1342, b.field_1343 - a.field_1343);
        // This is the largest distance over all 21 pairs. layout divides by it, so the stars must
        // never all coincide.
        float span = 0;
        for (int i = 0; i < STARS; i++) {
            for (int j = i + 1; j < STARS; j++) {
                span = Math.max(span, (float) Math.hypot(
                        CHART[i].field_1343 - CHART[j].field_1343,
                        CHART[i].field_1342 - CHART[j].field_1342));
            }
        }
        CHART_SPAN = span;
    }

    public static class_241 chart(int star) { return CHART[star]; }

    /**
     * Chart mapped to world blocks (x, z offsets):
     *   span   largest block distance between two stars
     *   yawDeg caster yaw; chart up goes forward, chart right goes
     *          to the caster's right.
     * The chart is turned so the Dubhe to Alkaid axis runs left to right.
     * Order matches the star indices.
     */
    public static class_241[] layout(float span, float yawDeg) {
        // Scaling by span / CHART_SPAN is meant to put the two farthest-apart stars span blocks
        // apart.
        float scale = span / CHART_SPAN;
        float r = yawDeg * 0.017453292f;
        float fx = -class_3532.method_15374(r), fz = class_3532.method_15362(r);
        // (-fz, fx) is (fx, fz) turned a quarter turn, which gives a direction at right angles to
        // forward.
        float rx = -fz, rz = fx;   // caster's right
        class_241[] out = new class_241[STARS];
        float cos = class_3532.method_15362(-CHART_AXIS);
        float sin = class_3532.method_15374(-CHART_AXIS);
        for (int i = 0; i < STARS; i++) {
            class_241 c = CHART[i];
            float u = c.field_1343 * cos - c.field_1342 * sin;
            float v = c.field_1343 * sin + c.field_1342 * cos;
            float e = u * scale, up = v * scale;
            out[i] = new class_241(rx * e + fx * up, rz * e + fz * up);
        }
        return out;
    }

    /** Crater radius for a star, by apparent brightness. */
    public static float craterRadius(int star, float span) {
        // The scale is 1 at a span of 360 blocks.
        float scale = span / 360f;
        // Magnitude enters logarithmically, relative to magnitude 1.77 (Alioth).
        float mag = STAR_DATA[star].magnitude();
        // Each magnitude fainter multiplies the radius by 10^-0.2, about 0.63, so crater area
        // follows brightness. At span 360 Alioth gets 28 and Megrez (3.31) about 13.8. No crater
        // is ever below 4 blocks.
        float rel = (float) Math.pow(10.0, -0.2 * (mag - 1.77f));
        return Math.max(4f, 28f * scale * rel);
    }

    /**
     * Both values grow linearly above a span of 180 blocks and sit at their floors of 2 and 3
     * below it. At span 1440 the half width is 16 and the depth 24.
     */
    public static float trenchHalfWidth(float span) { return Math.max(2f, 4f * span / 360f); }
    public static float trenchDepth(float span) { return Math.max(3f, 6f * span / 360f); }
}
