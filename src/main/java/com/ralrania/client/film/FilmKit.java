package com.ralrania.client.film;

import com.ralrania.client.compat.DistantHorizonsView;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.Textures;

import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_638;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/** Scene-building vocabulary shared by the film acts. */
public final class FilmKit {

    private FilmKit() {}

    public static final float EARTH_RADIUS = 100f;
    public static final float TARGET_LAT = 34f;
    public static final float TARGET_LON = 205f;
    public static final Vector3f TO_SUN = new Vector3f(-0.75f, 0.25f, 0.62f).normalize();
    /**
     * 0.41 radians is about 23.5 degrees; targetOnEarth and earth() share this tilt, so the target
     * stays on the drawn surface.
     */
    public static final Quaternionf EARTH_TILT = new Quaternionf().rotateZ(0.41f);

    // ---- the moon ----

    public static final float MOON_AMBIENT = 0.03f;
    public static final float MOON_SPIN = 0.3f;

    /** Saturn's ring radii, as fractions of the planet radius. */
    public static final float SATURN_RING_INNER = 1.24f;
    public static final float SATURN_RING_OUTER = 2.3f;

    // ---- the star field (see SpaceCanvas.starfield) ----

    public static final long STAR_SEED = 1234;
    public static final int STAR_COUNT = 900;
    public static final float STAR_SIZE = 0.0022f;

    /** Unit vector at the given latitude and longitude, in degrees. */
    public static Vector3f onSphere(float latDeg, float lonDeg) {
        // 0.017453292 is pi / 180, degrees to radians.
        float lat = latDeg * 0.017453292f;
        float lon = lonDeg * 0.017453292f;
        // Latitude 0, longitude 0 gives (1, 0, 0); latitude 90 gives (0, 1, 0) for any longitude,
        // so y is the polar axis.
        float r = class_3532.method_15362(lat);
        return new Vector3f(r * class_3532.method_15362(lon), class_3532.method_15374(lat),
                r * class_3532.method_15374(lon));
    }

    /** The target point on Earth's surface, with Earth's tilt applied. */
    public static Vector3d targetOnEarth() {
        // The unit normal scaled by EARTH_RADIUS, relative to Earth's centre.
        Vector3f n = targetNormal();
        return new Vector3d(n.x * EARTH_RADIUS, n.y * EARTH_RADIUS, n.z * EARTH_RADIUS);
    }

    /**
     * The highest surface height sampled every two blocks within {@code reach} of {@code (x, z)} in loaded
     * chunks, raised by Distant Horizons terrain where it is known; {@code fallback} when nothing is.
     */
    public static double highestGround(double x, double z, int reach, double fallback) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) {
            return fallback;
        }
        // Negative infinity marks "nothing sampled" apart from any real height.
        double top = Double.NEGATIVE_INFINITY;
        // Every second block in both axes: reach 8 samples 9 × 9 = 81 columns. A negative reach
        // samples nothing.
        for (int dx = -reach; dx <= reach; dx += 2) {
            for (int dz = -reach; dz <= reach; dz += 2) {
                int bx = class_3532.method_15357(x) + dx;
                int bz = class_3532.method_15357(z) + dz;
                // Shifting by 4 turns block into chunk coordinates, negatives included (-1 >> 4 is
                // -1); only columns in loaded chunks are read.
                if (level.method_8393(bx >> 4, bz >> 4)) {
                    top = Math.max(top, level.method_8624(class_2902.class_2903.field_13202, bx, bz));
                }
            }
        }
        // Distant Horizons terrain can only raise the answer
        double far = DistantHorizonsView.groundMax(
                x, z, Math.max(16, reach));
        if (!Double.isNaN(far)) {
            top = Math.max(top, far);
        }
        // The fallback is used only when neither source gave a height.
        return top == Double.NEGATIVE_INFINITY ? fallback : top;
    }

    /**
     * The ground under {@code (x, z)} when every sampled chunk is loaded; otherwise the Distant Horizons
     * height there, which may be NaN when it is not known.
     */
    public static double knownGround(double x, double z, int reach) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) {
            return Double.NaN;
        }
        double top = Double.NEGATIVE_INFINITY;
        // One sampled column outside a loaded chunk hands the whole answer to Distant Horizons.
        boolean all = true;
        for (int dx = -reach; dx <= reach; dx += 2) {
            for (int dz = -reach; dz <= reach; dz += 2) {
                int bx = class_3532.method_15357(x) + dx;
                int bz = class_3532.method_15357(z) + dz;
                if (level.method_8393(bx >> 4, bz >> 4)) {
                    top = Math.max(top, level.method_8624(class_2902.class_2903.field_13202, bx, bz));
                } else {
                    all = false;
                }
            }
        }
        if (!all || top == Double.NEGATIVE_INFINITY) {
            // Uses a fixed 96-block radius whatever reach is; a NaN result is returned unchanged.
            return DistantHorizonsView.groundMax(x, z, 96);
        }
        return top;
    }

    /**
     * Same direction as targetOnEarth without the radius; rotation keeps it unit length.
     */
    public static Vector3f targetNormal() {
        return EARTH_TILT.transform(onSphere(TARGET_LAT, TARGET_LON));
    }

    // ---- bodies and stars ----

    /** Earth: tilted, lit by the sun, clouds above the land, the blue rim at the edge. */
    public static void earth(SpaceCanvas c, double x, double y, double z, float radius, float spin) {
        c.planet(Textures.EARTH, x, y, z, radius, TO_SUN, 0.04f, spin, 0xFFFFFF, EARTH_TILT);
        // Clouds sit 1.2% above the surface and spin 15% faster than the ground.
        c.shell(Textures.EARTH_CLOUDS, x, y, z, radius * 1.012f, TO_SUN, 0.02f, spin * 1.15f, 0.9f,
                EARTH_TILT);
        c.atmosphere(x, y, z, radius, 0x6FA8FF, 0.75f);
    }

    /** The moon, untilted. */
    public static void moon(SpaceCanvas c, double x, double y, double z, float radius) {
        c.planet(Textures.MOON, x, y, z, radius, TO_SUN, MOON_AMBIENT, MOON_SPIN, 0xFFFFFF,
                new Quaternionf());
    }

    /** Saturn's axial tilt. */
    public static Quaternionf saturnTilt() {
        // A new quaternion on each call, so a caller may change it without affecting other calls.
        return new Quaternionf().rotateZ(0.47f).rotateX(0.18f);
    }

    public static Quaternionf jupiterTilt() {
        return new Quaternionf().rotateZ(0.05f);
    }

    /** Saturn and its textured ring (see {@link SpaceCanvas#texturedRing}). */
    public static void saturn(SpaceCanvas c, double x, double y, double z, float radius) {
        // Body and ring get the same orientation.
        Quaternionf tilt = saturnTilt();
        c.planet(Textures.SATURN, x, y, z, radius, TO_SUN, 0.03f, 0.0f, 0xFFFFFF, tilt);
        c.texturedRing(Textures.SATURN_RINGS, x, y, z, tilt,
                radius * SATURN_RING_INNER, radius * SATURN_RING_OUTER, 0.9f);
        c.atmosphere(x, y, z, radius, 0xE8D3A0, 0.30f);
    }

    /** Jupiter with a faint warm atmosphere. */
    public static void jupiter(SpaceCanvas c, double x, double y, double z, float radius, float spin) {
        Quaternionf tilt = jupiterTilt();
        c.planet(Textures.JUPITER, x, y, z, radius, TO_SUN, 0.035f, spin, 0xFFFFFF, tilt);
        c.atmosphere(x, y, z, radius, 0xF0C89A, 0.35f);
    }

    /** A storm planet with Jupiter's tilt and a blue atmosphere. */
    public static void stormWorld(SpaceCanvas c, double x, double y, double z, float radius, float spin) {
        Quaternionf tilt = jupiterTilt();
        c.planet(Textures.JAVELIN_PLANET, x, y, z, radius, TO_SUN, 0.035f, spin, 0xFFFFFF, tilt);
        c.atmosphere(x, y, z, radius, 0x60D8FF, 0.45f);
    }

    public static Quaternionf sunTilt() {
        return new Quaternionf().rotateX(0.30f);
    }

    /** Corona shells and seven arching prominences around a sun of the given radius. */
    public static void sunCorona(
            SpaceCanvas c,
            double x,
            double y,
            double z,
            float radius,
            float t,
            float strength) {
        c.glow(x, y, z, radius * 1.18f, Geo.argb(0.75f * strength, 0xFFD27A));
        c.glow(x, y, z, radius * 2.00f, Geo.argb(0.55f * strength, 0xFFB048));
        c.glow(x, y, z, radius * 4.20f, Geo.argb(0.35f * strength, 0xFF9A30));
        c.atmosphere(x, y, z, radius, 0xFFC860, 0.90f * strength);
        // Built from the same constant on every call, so angles, widths and base heights repeat
        // each frame and only the sine of t changes the heights.
        class_5819 r =
                class_5819.method_43049(5150L);
        for (int k = 0; k < 7; k++) {
            // Three draws per prominence in a fixed order; adding a draw moves every later
            // prominence.
            float a = r.method_43057() * (float) (Math.PI * 2);
            float width = 0.05f + r.method_43057() * 0.08f;
            // With radius 10 the peak lies between 0.51 (0.06 × 10 × 0.85) and 1.6 (0.16 × 10 ×
            // 1).
            float height = radius * (0.06f + r.method_43057() * 0.10f)
                    * (0.85f + 0.15f * class_3532.method_15374(t * 0.7f + k));
            // s runs 0..14 inclusive, so both feet (lift 0 at f = 0 and f = 1) sit on the surface.
            for (int s = 0; s <= 14; s++) {
                float f = s / 14f;
                float ang = a + (f - 0.5f) * 2f * width;
                float lift = height * class_3532.method_15374(f * (float) Math.PI);
                float rr = radius * 1.0f + lift;
                // Points lie in the plane of c.right and c.up through the sun's centre.
                Vector3f p = new Vector3f(c.right).mul(class_3532.method_15362(ang) * rr)
                        .add(new Vector3f(c.up).mul(class_3532.method_15374(ang) * rr));
                c.glow(x + p.x, y + p.y, z + p.z, radius * 0.035f,
                        Geo.argb(0.60f * strength, 0xFF6A2A));
            }
        }
    }

    public static void sun(SpaceCanvas c, double x, double y, double z, float size, float t) {
        c.glow(x, y, z, size * 6f, Geo.argb(0.45f, 0xFFC27A));
        c.glow(x, y, z, size * 2.2f, Geo.argb(0.9f, 0xFFE9C4));
        c.glow(x, y, z, size, Geo.argb(1f, 0xFFFFFF));
        c.flare(x, y, z, size * 5f, t * 0.02f, Geo.argb(0.6f, 0xFFF0D8));
    }

    // ---- galaxies: textured quads in the world ----

    /**
     * A galaxy picture placed as a quad in space, with a glowing core.
     *
     * @param orientation orientation of the quad
     * @param halfSize half-width in world units
     */
    public static void galaxy(SpaceCanvas c, double x, double y, double z,
                              org.joml.Quaternionf orientation, float halfSize, float alpha) {
        c.plane(Textures.GALAXY, x, y, z, orientation, halfSize,
                Geo.argb(alpha, 0xFFFFFF), true);
        c.glow(x, y, z, halfSize * 0.35f, Geo.argb(0.55f * alpha, 0xFFE2B0));
    }

    /** The Milky Way panorama with a starfield over it. */
    public static void milkyWay(SpaceCanvas c, float brightness) {
        c.panorama(Textures.MILKY_WAY, milkyWayTurn(), brightness, 1.0f);
        // Stars are 1.2 × the panorama brightness, capped at 1: 0.5 gives 0.6, 0.9 gives 1.
        c.starfield(STAR_SEED, STAR_COUNT, Math.min(1f, brightness * 1.2f), STAR_SIZE);
    }

    /** Orientation of the Milky Way panorama. */
    public static org.joml.Quaternionf milkyWayTurn() {
        return new org.joml.Quaternionf().rotateX(0.5f).rotateZ(-0.3f);
    }

    /** A sparse starfield and nine galaxies spread on a golden-angle spiral far around the camera. */
    public static void intergalactic(SpaceCanvas c, float brightness) {
        c.starfield(77, 260, brightness * 0.55f, 0.0016f);
        for (int i = 0; i < 9; i++) {
            // 2.39996 radians is the golden angle (about 137.5 degrees), which keeps successive
            // directions from bunching.
            float a = i * 2.39996f;
            // h is the fractional part of i × 0.37 minus 0.5, in -0.5..0.5: i = 3 gives 0.11 - 0.5
            // = -0.39.
            float h = i * 0.37f % 1f - 0.5f;
            Vector3f dir = new Vector3f(class_3532.method_15362(a), h, class_3532.method_15374(a)).normalize()
                    .mul(400_000f);
            Vector3d cam = c.cameraPos();
            c.plane(Textures.GALAXY, cam.x + dir.x, cam.y + dir.y, cam.z + dir.z,
                    new Quaternionf().rotateXYZ(a, a * 1.7f, a * 0.3f), 5000f + i % 3 * 2500f,
                    Geo.argb(0.35f * brightness, 0xFFFFFF), true);
        }
    }

    // ---- camera shots ----

    /** Over-the-shoulder push towards the hand in front of {@code eye}. */
    public static void pressShot(Frame f, class_243 eye, float yaw, float u) {
        class_243 facing = class_243.method_1030(0f, yaw);
        class_243 side = new class_243(-facing.field_1350, 0.0, facing.field_1352);
        float push = Ease.smooth(u);
        double distance = class_3532.method_16436(push, 3.2, 2.1);
        class_243 hand = eye.method_1019(facing.method_1021(0.45)).method_1019(side.method_1021(-0.35))
                .method_1031(0.0, -0.55, 0.0);
        class_243 cam = eye.method_1019(facing.method_1021(distance))
                .method_1019(side.method_1021(class_3532.method_16436(push, 1.6, 1.1)))
                .method_1031(0.0, class_3532.method_16436(push, -0.1, -0.35), 0.0);
        f.camera.at(cam, hand.method_35590(eye, 0.35));
        f.camera.fov = class_3532.method_16439(push, 62f, 48f);
        f.liftCamera = false;
    }

    /** Camera and target climb together by up to {@code height}, looking steeply down and rolling. */
    public static void riseShot(Frame f, class_243 from, class_243 lookAt, double height, float u, float rollDegrees) {
        // Camera and target rise by the same amount, so only the pitch cap below changes the view
        // direction.
        float rise = Ease.expIn(u);
        class_243 cam = from.method_1031(0.0, height * rise, 0.0);
        f.camera.at(cam, lookAt.method_1031(0.0, height * rise, 0.0));
        // Whatever at() computed, pitch ends no higher than -55 degrees.
        f.camera.pitch = Math.min(f.camera.pitch, -55f);
        // Roll grows linearly with u, unlike the eased rise.
        f.camera.roll = rollDegrees * u;
        f.camera.fov = 70f + 25f * Ease.in(u);
        f.speedLines = Ease.in(u) * 0.9f;
        f.flash = Ease.span(u, 0.82f, 1f);
    }

    /** Catmull-Rom spline through the keys; {@code u} runs from 0 to 1 over the whole path. */
    public static Vector3d path(float u, Vector3d... keys) {
        // Needs at least one key; a single key yields a copy the caller may change.
        if (keys.length == 1) {
            return new Vector3d(keys[0]);
        }
        float scaled = class_3532.method_15363(u, 0f, 1f) * (keys.length - 1);
        // Keeps u = 1 on the last segment: with 4 keys, scaled 3 gives i = 2, f = 1, which lands
        // exactly on keys[3].
        int i = Math.min((int) scaled, keys.length - 2);
        double f = scaled - i;
        // Missing neighbours at the ends repeat the end key, so the curve still passes through the
        // first and last keys.
        Vector3d p0 = keys[Math.max(0, i - 1)];
        Vector3d p1 = keys[i];
        Vector3d p2 = keys[i + 1];
        Vector3d p3 = keys[Math.min(keys.length - 1, i + 2)];
        double f2 = f * f;
        double f3 = f2 * f;
        return new Vector3d(
                0.5 * (2.0 * p1.x + (-p0.x + p2.x) * f + (2.0 * p0.x - 5.0 * p1.x + 4.0 * p2.x - p3.x) * f2
                        + (-p0.x + 3.0 * p1.x - 3.0 * p2.x + p3.x) * f3),
                0.5 * (2.0 * p1.y + (-p0.y + p2.y) * f + (2.0 * p0.y - 5.0 * p1.y + 4.0 * p2.y - p3.y) * f2
                        + (-p0.y + 3.0 * p1.y - 3.0 * p2.y + p3.y) * f3),
                0.5 * (2.0 * p1.z + (-p0.z + p2.z) * f + (2.0 * p0.z - 5.0 * p1.z + 4.0 * p2.z - p3.z) * f2
                        + (-p0.z + 3.0 * p1.z - 3.0 * p2.z + p3.z) * f3));
    }

    public static Vector3d v(double x, double y, double z) {
        return new Vector3d(x, y, z);
    }

    /** Horizontal unit direction from {@code from} to {@code to}, or along {@code fallbackYaw} when they coincide. */
    public static class_243 flatDirection(class_243 from, class_243 to, float fallbackYaw) {
        class_243 d = new class_243(to.field_1352 - from.field_1352, 0.0, to.field_1350 - from.field_1350);
        // A squared length under 0.0001 is under 0.01 blocks apart; normalizing it would divide by
        // zero or amplify noise.
        if (d.method_1027() < 0.0001) {
            return class_243.method_1030(0f, fallbackYaw);
        }
        return d.method_1029();
    }

    /**
     * Each accent is {@code {start, count}}: a run of {@code count} impact pulses, 0.12 s apart, each
     * lasting 0.07 s and alternating inversion. Does nothing when the frame already has an impact.
     */
    public static void impactBursts(Frame f, float t, float[][] accents) {
        // An impact already set by the shot wins; bursts never overwrite it.
        if (f.impact > 0f) {
            return;
        }
        for (float[] accent : accents) {
            float local = t - accent[0];
            int count = (int) accent[1];
            // Start 2, count 3: pulses 2.00–2.07, 2.12–2.19, 2.24–2.31; the window ends at 2.36.
            if (local < 0f || local >= count * 0.12f) {
                continue;
            }
            int i = (int) (local / 0.12f);
            if (local - i * 0.12f < 0.07f) {
                f.impact = 1f;
                // The second pulse of each run (odd i) is inverted.
                f.impactInvert = i % 2 == 1;
                // Shake is only ever raised here.
                f.shake = Math.max(f.shake, 1.2f);
            }
            // The first accent whose window holds t decides, even in a gap between its pulses;
            // later accents are not checked.
            return;
        }
    }

    /** Progress of {@code t} through a shot, clamped to 0..1. */
    public static float shot(float t, float start, float end) {
        // t = 5 in a shot from 4 to 6 gives 0.5.
        return class_3532.method_15363((t - start) / (end - start), 0f, 1f);
    }

    public static boolean in(float t, float start, float end) {
        // Half-open, so back-to-back shots never both hold at the boundary.
        return t >= start && t < end;
    }

}
