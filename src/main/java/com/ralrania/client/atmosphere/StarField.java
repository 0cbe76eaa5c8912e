package com.ralrania.client.atmosphere;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.SplittableRandom;

import net.minecraft.class_3532;
import net.minecraft.class_4588;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * A procedural starfield for the night sky: stars from a fixed seed with magnitudes, directions and blackbody
 * colours, drawn as quads collapsed onto their direction, plus a full-screen pass for the Milky Way band.
 */
final class StarField {
    /** Stars generated. */
    static final int COUNT = 16000;
    /** Apparent magnitude of the brightest star generated. */
    static final float MAG_BRIGHTEST = -1.5f;
    /** Apparent magnitude of the faintest star generated. */
    static final float MAG_FAINTEST = 7.2f;

    /** Radius the stars are drawn at. */
    static final float DISTANCE = 441f;

    /** Galactic pole and centre, with a third axis completing the frame. */
    static final Vector3f GAL_POLE = new Vector3f(0.5498f, 0.2999f, 0.7796f);
    /**
     * The three axes must stay perpendicular unit vectors, or band stars come out skewed before
     * normalising.
     */
    static final Vector3f GAL_CENTRE = new Vector3f(0.1728f, -0.9539f, 0.2451f);
    static final Vector3f GAL_SIDE = new Vector3f(0.8172f, -0.0001f, -0.5763f);

    /** Per star: unit direction x,y,z, magnitude, and RGB colour. */
    private static final float[] DIRECTION = new float[COUNT * 3];
    private static final float[] MAGNITUDE = new float[COUNT];
    private static final float[] COLOUR = new float[COUNT * 3];

    static {
        make();
    }

    private StarField() {
    }

    private static void make() {
        // A fixed seed gives the same sky every run; changing the order of the draws below moves
        // every star.
        SplittableRandom r = new SplittableRandom(1592612770L);
        // The number of stars brighter than a magnitude grows by 10^0.48 per magnitude; magnitudes are drawn by
        // inverting that count between MAG_BRIGHTEST and MAG_FAINTEST.
        double lo = Math.pow(10.0, -0.72);
        // lo equals 10^(MAG_BRIGHTEST × 0.48) = 10^-0.72 and must be changed with it; hi =
        // 10^3.456, about 2858.
        double hi = Math.pow(10.0, MAG_FAINTEST * 0.48);
        for (int i = 0; i < COUNT; i++) {
            // A draw of 0 gives -1.5 and the top gives 7.2; half the stars are fainter than about
            // 6.57.
            double m = Math.log10(lo + r.nextDouble() * (hi - lo)) / 0.48;

            // Fainter stars are more likely to lie in the galactic band, up to half of them; the rest are spread
            // uniformly over the sphere.
            double crowd = class_3532.method_15350((m - 2.0) / 5.0, 0.0, 1.0) * 0.5;
            Vector3f d;
            if (r.nextDouble() < crowd) {
                double lon = (r.nextDouble() * 2 - 1) * Math.PI;
                // At longitude 0 the threshold is 1, so nothing is halved; far from the centre
                // longitudes are often halved, pulling stars toward it.
                if (r.nextDouble() > 0.45 + 0.55 * Math.exp(-(lon * lon) / 1.2)) lon *= 0.5;
                // The scale height runs from 0.12 at the centre to about 0.06 at the far side.
                double scaleHeight = 0.06 + 0.06 * Math.exp(-(lon * lon) / 1.1); // thicker towards the centre
                // Exponential latitude with a random sign; the mean distance from the plane equals
                // scaleHeight.
                double lat = -scaleHeight * Math.log(1.0 - r.nextDouble()) * (r.nextBoolean() ? 1 : -1);
                double across = Math.cos(lat);
                d = new Vector3f(GAL_CENTRE).mul((float) (across * Math.cos(lon)))
                        .add(new Vector3f(GAL_SIDE).mul((float) (across * Math.sin(lon))))
                        .add(new Vector3f(GAL_POLE).mul((float) Math.sin(lat)))
                        .normalize();
            } else {
                // Uniform z with uniform phi is uniform over the sphere.
                double z = r.nextDouble() * 2 - 1;
                double phi = r.nextDouble() * Math.PI * 2;
                double s = Math.sqrt(1 - z * z);
                d = new Vector3f((float) (s * Math.cos(phi)), (float) (s * Math.sin(phi)), (float) z);
            }
            DIRECTION[i * 3] = d.x;
            DIRECTION[i * 3 + 1] = d.y;
            DIRECTION[i * 3 + 2] = d.z;

            MAGNITUDE[i] = (float) m;

            // Pick a B-V colour index from four bands, from blue to red.
            double roll = r.nextDouble();
            double bv;
            if (roll < 0.12) bv = -0.3 + 0.3 * r.nextDouble();
            else if (roll < 0.5) bv = 0.0 + 0.55 * r.nextDouble();
            else if (roll < 0.85) bv = 0.55 + 0.60 * r.nextDouble();
            else bv = 1.15 + 0.65 * r.nextDouble();
            // Effective temperature from B-V.
            double temperature = 4600 * (1.0 / (0.92 * bv + 1.7) + 1.0 / (0.92 * bv + 0.62));
            float[] rgb = blackbody(temperature);

            // Bright stars keep more of their colour than faint ones.
            float chroma = (float) class_3532.method_15350(0.75 - (m - 1.0) * 0.08, 0.30, 0.75);
            for (int k = 0; k < 3; k++) {
                // Blends toward white: chroma 0 would give (1, 1, 1).
                COLOUR[i * 3 + k] = 1f + (rgb[k] - 1f) * chroma;
            }
        }
    }

    /** RGB tint of a blackbody at the given temperature, normalised to its brightest channel. */
    static float[] blackbody(double kelvin) {
        double t = kelvin / 100.0;
        double r = t <= 66 ? 255 : 329.698727446 * Math.pow(t - 60, -0.1332047592);
        double g = t <= 66 ? 99.4708025861 * Math.log(t) - 161.1195681661
                : 288.1221695283 * Math.pow(t - 60, -0.0755148492);
        double b = t >= 66 ? 255 : t <= 19 ? 0 : 138.5177312231 * Math.log(t - 10) - 305.0447927307;
        // The lower bound of 1 keeps the peak positive for the division below.
        r = class_3532.method_15350(r, 1, 255);
        g = class_3532.method_15350(g, 1, 255);
        b = class_3532.method_15350(b, 1, 255);
        double peak = Math.max(r, Math.max(g, b));
        return new float[]{(float) (r / peak), (float) (g / peak), (float) (b / peak)};
    }

    /**
     * The faintest magnitude shown: none by day, rising as the night deepens and held back by moonlight.
     */
    static float limit(float night, float moonWash) {
        // -10 is brighter than any star generated, so none is shown.
        if (night <= 0f) return -10f;
        float base, scale;
        base = -0.5f;
        // Full night without moon gives -0.5 + 7.9 = 7.4; full moonwash lowers it to 5.2; night
        // 0.5 gives about 4.7.
        scale = MAG_FAINTEST + 0.7f - 2.2f * moonWash;
        float pow = (float) Math.pow(night, 0.60);

        return base + scale * pow;
    }

    /**
     * Draw the stars above the horizon, turned by {@code turn}. {@code limit} is the faintest magnitude shown.
     */
    static void draw(SkyBatch batch, Matrix4f view, Quaternionf turn,
                     float night, float limit) {
        // This cutoff is above the zero at which limit() turns -10, so the pass stops slightly
        // earlier.
        if (night <= 0.002f) return;
        class_4588 vc = begin(batch, view);
        Vector3f d = new Vector3f();
        for (int i = 0; i < COUNT; i++) {
            d.set(DIRECTION[i * 3], DIRECTION[i * 3 + 1], DIRECTION[i * 3 + 2]);
            turn.transform(d);
            // Stars a little below the horizon are kept, so they fade there rather than pop.
            if (d.y < -0.01f) continue;

            point(vc, d, MAGNITUDE[i], COLOUR[i * 3], COLOUR[i * 3 + 1], COLOUR[i * 3 + 2],
                    limit);
        }
    }

    static class_4588 begin(SkyBatch batch, Matrix4f view) {
        return batch.begin(SkyBatch.Kind.STAR, null, view, new Vector4f(1, 1, 1, 1), false);
    }

    /** Magnitudes a star is dimmed by the air at this elevation, relative to the zenith. */
    static float extinction(float up) {
        // 0.28 magnitudes per airmass above one: 0 at the zenith, about 10.9 at the horizon.
        return 0.28f * (airmass(up) - 1f);
    }

    /** Airmass from the sine of the elevation, kept finite at and below the horizon. */
    static float airmass(float up) {
        float u = Math.max(up, 0f);
        // 1 at the zenith, 2 at 30 degrees, 40 at the horizon instead of infinity.
        return 1f / (u + 0.025f * (float) Math.exp(-11f * u));
    }

    static void point(class_4588 vc, Vector3f d, float magnitude,
                      float r, float g, float b, float limit) {
        float air = airmass(d.y);
        magnitude += extinction(d.y);
        // Stars near the limit are faded in flux rather than cut off.
        float fade = class_3532.method_15363((limit - magnitude) / 1.2f, 0f, 1f);
        if (fade <= 0f) return;
        // Fading is applied as dimming: a fade of 0.1 adds 2.5 magnitudes.
        magnitude -= 2.5f * (float) Math.log10(fade);
        // Magnitude 7.5 is where alpha reaches 0 below.
        if (magnitude > 7.5f) return;
        // The air reddens the light: blue is dimmed most, red least.
        float airRed = (float) Math.exp(-0.06f * (air - 1f));
        float airGreen = (float) Math.exp(-0.13f * (air - 1f));
        float airBlue = (float) Math.exp(-0.26f * (air - 1f));
        r *= airRed;
        g *= airGreen;
        b *= airBlue;
        // Colour is normalised to its brightest channel; brightness goes into alpha.
        float saturation = Math.max(r, Math.max(g, b));
        // Flux only picks the quad size: 20 below about 1.4, 8 below about 4.9, 3.5 fainter.
        float flux = 5.0f * (float) Math.pow(2.0, -0.85 * (magnitude - 1.0));
        float scale;
        // Quad size in three steps by flux.
        scale = flux > 4.0f ? 20.0f : flux > 0.5f ? 8.0f : 3.5f;

        // Alpha is 255 at -2.5 and brighter, 128 at 2.5, 0 at 7.5.
        int a = class_3532.method_15340(Math.round((7.5f - magnitude) * 25.5f), 0, 255);
        int argb = (a << 24)
                | (Math.round(r / saturation * 255f) << 16)
                | (Math.round(g / saturation * 255f) << 8)
                | Math.round(b / saturation * 255f);

        // Four corners at the same position; the quad is spread by the offsets.
        float x = d.x * DISTANCE, y = d.y * DISTANCE, z = d.z * DISTANCE;
        // The offsets ride in the UV slot; the corners go round in order from (-, -).
        vc.method_22912(x, y, z).method_22913(-scale, -scale).method_39415(argb);
        vc.method_22912(x, y, z).method_22913(scale, -scale).method_39415(argb);
        vc.method_22912(x, y, z).method_22913(scale, scale).method_39415(argb);
        vc.method_22912(x, y, z).method_22913(-scale, scale).method_39415(argb);
    }

    /**
     * The Milky Way band, drawn as an additive full-screen pass that leaves alpha untouched.
     */
    static void milkyWay(int width, int height, float night, float moonWash) {
        if (night <= 0.002f) return;
        AtmosGl.Program p = AtmosPipelines.galaxy;
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        AtmosGl.blend(AtmosGl.Blend.ADD);
        // Alpha writes are turned off for the pass and turned back on at the end.
        RenderSystem.colorMask(true, true, true, false);
        p.use();
        AtmosFrame.write(width, height, 0, false);
        p.set("ModelViewMat", new Matrix4f());
        // x, y: night and moon wash.
        p.set("ColorModulator", night, moonWash, 0f, 0f);
        AtmosGl.fullscreen();
        RenderSystem.colorMask(true, true, true, true);
    }
}
