package com.ralrania.client.atmosphere;

import com.ralrania.client.film.FilmKit;
import com.ralrania.client.render.Textures;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The bodies of the night sky on circular orbits, driven by the game clock.
 *
 * <p>Every body is drawn at a distance of 450 blocks; only its angular size differs. Bodies too
 * small to resolve on screen fall back to magnitude points.
 */
final class Planets {

    private record Planet(class_2960 texture, int tint, float radiusDegrees, float magnitude,
                          float periodDays, float start, float inclination, float elongation,
                          boolean rings, float r, float g, float b, float spin,
                          /** Whether the film kit's tilt is applied to the body's pose. */
                          boolean filmTilt) {}

    /**
     * direction(index) indexes this array, so order matters. The first two entries have an
     * elongation and follow the sun.
     */
    private static final Planet[] ALL = {
        // Periods are in minecraft days. Bodies with an elongation follow the sun within that angle.
        new Planet(Textures.MOON, 0xC9C2BA, 0.06f, -0.3f, 6f, 0.4f, 0.06f, 0.4f, false, 0.92f, 0.88f, 0.82f, 0f, false),
        new Planet(Textures.SATURN, 0xFFF3D9, 0.14f, -4.0f, 15f, 1.9f, 0.04f, 0.78f, false, 1.00f, 0.97f, 0.88f, 0f, false),
        new Planet(Textures.MARS, 0xFFFFFF, 0.12f, 0.4f, 60f, 2.6f, 0.03f, 0f, false, 1.00f, 0.62f, 0.42f, 0f, false),
        new Planet(Textures.JUPITER, 0xFFFFFF, 0.32f, -2.3f, 120f, 4.2f, 0.02f, 0f, false, 1.00f, 0.93f, 0.80f, 0.002f, true),
        new Planet(Textures.SATURN, 0xFFFFFF, 0.24f, 0.5f, 300f, 5.4f, 0.04f, 0f, true, 1.00f, 0.92f, 0.72f, 0f, true),
        new Planet(Textures.NEPTUNE, 0xB8F2EE, 0.05f, 5.6f, 800f, 0.9f, 0.013f, 0f, false, 0.72f, 0.95f, 0.95f, 0f, false),
        new Planet(Textures.NEPTUNE, 0xFFFFFF, 0.035f, 7.0f, 1600f, 3.3f, 0.03f, 0f, false, 0.62f, 0.75f, 1.00f, 0f, false),
    };

    private Planets() {}

    /** Draws every body: unresolved ones as magnitude points into {@code points}, resolved
     * ones as shaded spheres (and rings). */
    static void draw(SkyBatch points, Matrix4f view, Quaternionf turn,
                     SkyBatch.Kind depth, SkyBatch.Kind add, SkyBatch.Kind blend,
                     float night, float limit, float shown, float dark) {
        if (night <= 0.002f || shown <= 0f) return;
        class_310 mc = class_310.method_1551();
        Vector3f light = AtmosFrame.toSun;
        // Sun longitude in the ecliptic frame, so every body defines its phase the same way.
        Vector3f up = new Quaternionf(turn).conjugate().transform(new Vector3f(light));
        float sunLon = (float) Math.atan2(up.y, up.x);
        double days = days();
        // Pixels per unit of tangent at screen center.
        float pxPerWorld = Atmosphere.levelProjection().m11() * mc.method_1522().field_1481 * 0.5f;

        class_4588 sink = StarField.begin(points, view);
        for (Planet p : ALL) {
            Vector3f dir = where(p, sunLon, days, turn);
            // Bodies more than slightly below the horizon are skipped.
            if (dir.y < -0.03f) continue;
            float ang = (float) Math.tan(Math.toRadians(p.radiusDegrees()));
            // Resolved bodies render as a shaded sphere; unresolved ones fall back to a
            // magnitude point, the two blended across the transition.
            float resolved = smoothstep(1.5f, 3.5f, ang * pxPerWorld);
            if (resolved < 0.999f) {
                // The point dims as the sphere takes over: resolved 0.9 adds 2.5 magnitudes, a
                // tenth of the flux. The 0.999 guard keeps log10 away from zero.
                StarField.point(sink, dir, p.magnitude() - 2.5f * (float) Math.log10(1f - resolved),
                        p.r(), p.g(), p.b(), limit);
            }
            if (resolved <= 0.001f) continue;
            float ext = StarField.extinction(dir.y);
            // The first term ramps over 1.2 magnitudes below the limit; the second fades from y =
            // -0.03 to 0.07.
            float fade = class_3532.method_15363((limit - p.magnitude() - ext) / 1.2f, 0f, 1f)
                    * class_3532.method_15363((dir.y + 0.03f) / 0.1f, 0f, 1f);
            // Extinction in magnitudes becomes a flux factor, so 1 mag gives about 0.398.
            float flux = (float) Math.pow(10.0, -0.4 * ext);
            float alpha = resolved * fade * flux * shown;
            if (alpha <= 0.003f) continue;
            // At distance 450, a radius of 450·tan(angle) subtends exactly radiusDegrees.
            float r = CelestialSky.DISTANCE * ang;
            Vector3f pos = new Vector3f(dir).mul(CelestialSky.DISTANCE);
            Quaternionf pose = new Quaternionf(turn);
            if (p.filmTilt()) pose.mul(p.rings() ? FilmKit.saturnTilt() : FilmKit.jupiterTilt());
            // Sun-following bodies are lit straight from the sun; the others get a light pulled
            // partly toward the viewer.
            Vector3f lightDir = p.elongation() > 0f
                    ? new Vector3f(light)
                    : new Vector3f(light).mul(0.35f).sub(new Vector3f(dir).mul(0.65f)).normalize();
            // The modulo keeps the product bounded before the float cast. A spin of 0 gives no
            // rotation.
            float shine = (float) (AtmosFrame.time % 3600.0) * p.spin();
            CelestialSky.sphere(view, depth, add, blend, p.texture(), pos, r, pose,
                    lightDir, 0.03f, shine, dark, alpha, p.tint(), 16);
            if (p.rings()) CelestialSky.ring(view, add, Textures.SATURN_RINGS, pos, pose,
                    r * 1.24f, r * 2.3f, alpha * 0.90f);
        }
    }

    /** The sun's longitude in the ecliptic frame. */
    private static float sunLongitude(Quaternionf turn) {
        Vector3f up = new Quaternionf(turn).conjugate().transform(new Vector3f(AtmosFrame.toSun));
        return (float) Math.atan2(up.y, up.x);
    }

    /** Minecraft days since the world began - one clock for the whole system. */
    private static double days() {
        class_310 mc = class_310.method_1551();
        // 24000 ticks make one day. With no level, every body sits at its start phase.
        return mc.field_1687 != null ? mc.field_1687.method_8510() / 24000.0 : 0.0;
    }

    /** Where a body is: longitude (with a small inclination wobble) in the ecliptic frame,
     * rotated into the sky by the star rotation. Bodies with an elongation stay within that
     * angle of the sun's longitude; the others advance with their period. */
    private static Vector3f where(Planet p, float sunLon, double days, Quaternionf turn) {
        // Full turns plus the start phase, so 30 days on a 60-day period gives π + start.
        double anomaly = days / p.periodDays() * Math.PI * 2.0 + p.start();
        // These bodies swing ±elongation around the sun's longitude and never pass it by more.
        float lon = p.elongation() > 0f ? sunLon + p.elongation() * (float) Math.sin(anomaly)
                : (float) anomaly;
        // The wobble peaks at ±inclination, phased by twice start.
        float lat = p.inclination() * class_3532.method_15374(lon + p.start() * 2f);
        Vector3f inPlane = new Vector3f(
                class_3532.method_15362(lat) * class_3532.method_15362(lon),
                class_3532.method_15362(lat) * class_3532.method_15374(lon),
                class_3532.method_15374(lat));
        return turn.transform(inPlane);
    }

    /** Current sky direction for a body. */
    static Vector3f direction(int index) {
        // index must lie in 0..6.
        Quaternionf turn = AtmosFrame.starTurn;
        return where(ALL[index], sunLongitude(turn), days(), turn);
    }

    /**
     * Needs a < b. With 1.5 and 3.5, x = 2.5 gives 0.5.
     */
    private static float smoothstep(float a, float b, float x) {
        float t = class_3532.method_15363((x - a) / (b - a), 0f, 1f);
        return t * t * (3f - 2f * t);
    }
}
