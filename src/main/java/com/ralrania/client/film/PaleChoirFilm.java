package com.ralrania.client.film;

import com.ralrania.client.Keys;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.SpaceMesh;
import com.ralrania.client.render.fx.PaleChoirFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.strike.PaleChoirStrike;

import java.util.Locale;

import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * "The Pale Choir" — the DF-15 strike film.
 *
 * <p>Timeline:
 * <ul>
 *   <li>0–1.6 s — the press shot at the caster.</li>
 *   <li>1.6–3.6 s — rise over the target.</li>
 *   <li>3.6–4 s — pull out from the target into space, looking at the ring.</li>
 *   <li>4–14.5 s — ride round the ring of twelve forks while the hammers strike them one by one;
 *       from 10.5 s the forks ring together and the camera swings onto the dive.</li>
 *   <li>14.5–17 s — the dive down the target normal, with beams from the forks to the apex.</li>
 *   <li>17–31 s — on the ground: the edge of the area, the largest sinkhole, then overhead while
 *       the warp and shake grow.</li>
 *   <li>31–33.2 s — flash, then black.</li>
 *   <li>33.2–36.5 s — fade in on a pull-out over the site, then fade out.</li>
 * </ul>
 */
public final class PaleChoirFilm extends Film {
    private static final int HUD = 0xD9D2C2;
    private static final int PALE = 0xD9D2C2;
    private static final int BONE = 0xFFFDF5;
    private static final int DUST = 0x8F8A80;

    private static final float PRESS = 1.6f, RISE = 3.6f, RING = 4.0f;
    private static final float SLIDE = 10.5f, ONE = 14.5f, LAND = 17.0f;
    private static final float LOW = 22.0f, HIGH = 26.5f;
    private static final float FINAL = 31.0f, CUT = 31.6f, REVEAL = 33.2f, END = 36.5f;
    private static final double ORBIT = 320.0;

    /** Radius of the ring of forks, in space units. */
    public static final float RING_RADIUS = 220.0f;
    public static final int FORKS = 12;

    private final class_243 base;
    private final float radius;
    private final class_243 toward;
    private final class_243 side;

    private double edgeY = Double.NaN, holeY = Double.NaN, holeFloor = Double.NaN;
    private PaleChoirStrike.Sinkhole hole;

    public PaleChoirFilm(ClientStrike strike) {
        super(strike);
        this.base = PaleChoirFx.base(strike);
        this.radius = strike.params.size();
        this.toward = FilmKit.flatDirection(caster, base, casterYaw);
        this.side = new class_243(-toward.field_1350, 0.0, toward.field_1352);
    }

    @Override public float length() { return END; }

    // --- the orbital geometry ---------------------------------------------------------------

    /** Centre of the ring: ORBIT units out from the target along its surface normal. */
    static Vector3d ringCenter() {
        Vector3d t = FilmKit.targetOnEarth();
        Vector3f n = FilmKit.targetNormal();
        return new Vector3d(n.x, n.y, n.z).mul(ORBIT).add(t);
    }

    private static Vector3f normal() { return FilmKit.targetNormal(); }

    static Quaternionf ringOrientation(float age) {
        Vector3f n = normal();
        // Local +y is turned onto −normal, so positive local "up" points from the ring back toward
        // the target. The spin of 0.012 rad/s is about that local axis, about 0.7° per second.
        return new Quaternionf().rotationTo(new Vector3f(0, 1, 0), new Vector3f(-n.x, -n.y, -n.z))
                .rotateY(age * 0.012f);
    }

    /** Film time at which fork {@code f} is struck. */
    public static float strikeTime(int f) { return RING + f * 0.5f; }

    /** A point on the ring at the given angle, pushed out and up in the ring's own frame. */
    private static Vector3d ringPoint(float angle, float out, float up, float age) {
        Vector3f local = new Vector3f(class_3532.method_15362(angle) * (RING_RADIUS + out), up,
                class_3532.method_15374(angle) * (RING_RADIUS + out));
        ringOrientation(age).transform(local);
        return ringCenter().add(local.x, local.y, local.z);
    }

    /**
     * Angle the camera has travelled round the ring: one fork (30°) per half second, following the
     * strikes, then easing to a stop.
     */
    private static float glideAngle(float age) {
        float s = Math.max(0.0f, age - RING);
        float free = 5.5f;   // seconds of steady following
        float fall = 1.4f;   // time scale of the ease-out
        float t = Math.min(s, free) + (s > free ? fall * (1 - (float) Math.exp(-(s - free) / fall)) : 0);
        // Each half second is one fork of 30°. Fork 11 is struck at 9.5 s, when s = 5.5 and the
        // angle is 11 × 30°. After that the ease-out adds at most 1.4 s, or 2.8 more forks, and is
        // about 2.7 forks by ONE.
        return t / 0.5f * (float) (Math.PI / 6.0);
    }

    /** Tangent of the ring at the given angle. */
    private static Vector3f ringTangent(float angle, float age) {
        return ringOrientation(age).transform(new Vector3f(-class_3532.method_15374(angle), 0, class_3532.method_15362(angle)));
    }

    /** A ring-local offset carried to world space (e.g. the apex above the centre). */
    private static Vector3d ringLocal(float x, float y, float z, float age) {
        Vector3f p = ringOrientation(age).transform(new Vector3f(x, y, z));
        return ringCenter().add(p.x, p.y, p.z);
    }

    private static Vector3f beside() {
        Vector3f b = new Vector3f(normal()).cross(0, 1, 0);
        // When the normal is nearly vertical the cross product vanishes, so fall back to the x
        // axis. The threshold is a sine of 0.01 between the two.
        if (b.lengthSquared() < 1.0e-4f) b.set(1, 0, 0);
        return b.normalize();
    }

    /** Camera start of the dive: far out along the target normal, slightly to the side. */
    private static Vector3d diveStart() {
        Vector3d t = FilmKit.targetOnEarth();
        Vector3f n = normal();
        Vector3f beside = beside();
        // Must equal ORBIT + 420 as used by the dive in frame().
        double out = 740.0;
        return new Vector3d(t.x + n.x * out + beside.x * 30, t.y + n.y * out + beside.y * 30,
                t.z + n.z * out + beside.z * 30);
    }

    @Override
    public void frame(Frame f, float time) {
        f.impactPalette(0x0E0D0B, 0xB8B2A6, 0xFFFDF5);

        if (time < PRESS) {
            FilmKit.pressShot(f, caster, casterYaw, FilmKit.shot(time, 0, PRESS));
            return;
        }

        if (time < RISE) {
            float u = FilmKit.shot(time, PRESS, RISE);
            class_243 from = base.method_1019(side.method_1021(10)).method_1019(toward.method_1021(-12)).method_1031(0, 6, 0);
            FilmKit.riseShot(f, from, base.method_1031(0, 90, 0), 800, u, -10);
            return;
        }

        Vector3d target = FilmKit.targetOnEarth();
        Vector3f n = normal();
        Vector3d ring = ringCenter();

        if (time < RING) {
            // pull straight out from the target along its normal, looking at the ring
            float u = FilmKit.shot(time, RISE, RING);
            f.space = true;
            // Eases out from 8 to 148 units along the normal. The ring centre is at 320.
            double dist = 8 + 140 * Math.pow(u, 2);
            f.spacePos.set(target.x + n.x * dist, target.y + n.y * dist, target.z + n.z * dist);
            f.spaceLookAt(ring.x, ring.y, ring.z, 4.0f * u);
            f.spaceFov = 66;
            f.flash = 1.0f - Ease.span(time, RISE, RISE + 0.4f);
            f.speedLines = Ease.span(u, 0.4f, 1.0f);
            return;
        }
        if (time < ONE) {
            f.space = true;
            // trail behind and below the struck fork as the ring is played round; from SLIDE the
            // camera blends over to the dive start, looking down at the target
            float a = glideAngle(time);
            float u = class_3532.method_15363((time - RING) / (SLIDE - RING), 0.0f, 1.0f);
            // The camera trails 0.62 rad (about 35°, a little more than one fork) behind the
            // current angle. A negative up puts it on the far side of the ring from the target.
            Vector3d cam = ringPoint(a - 0.62f, 150 + 40 * u, -(110 + 30 * u), time);
            Vector3d look = ringPoint(a, 0.0f, 52.0f, time);
            float blend = Ease.smooth(FilmKit.shot(time, SLIDE, ONE));
            // JOML lerp writes into cam and look, which are fresh for each frame.
            cam.lerp(diveStart(), blend);
            look.lerp(target, blend);
            // At blend 0 the up vector is the normal; by ONE it is the ring tangent used through
            // the dive.
            Vector3f up = new Vector3f(n).lerp(ringTangent(a - 0.62f, time), blend);
            f.spacePos.set(cam);
            f.spaceLookAt(look.x, look.y, look.z, up, 0.0f);
            f.spaceFov = 58.0f + 12.0f * blend;
            f.flash = 1.0f - Ease.span(time, RING, RING + 0.3f);
            // a small kick at every hammer strike
            float quake = 0.0f;
            // The largest pulse is taken, not the sum, so overlapping strikes do not stack.
            for (int i = 0; i < FORKS; i++) quake = Math.max(quake, Ease.pulse(time, strikeTime(i), 0.02f, 0.3f));
            f.shake = 0.2f * quake;
            return;
        }
        if (time < LAND) {
            // the dive: down the target normal, closing on the target and drifting back onto the axis
            float u = Ease.in(FilmKit.shot(time, ONE, LAND));
            f.space = true;
            // At u = 0 this gives ORBIT + 420 = 740 units out and 30 aside, the same point
            // diveStart() returns, so the dive starts exactly where the glide blend ended. At u =
            // 1 it is 320 − 314 = 6 units from the target. Change 740, 30 and these terms
            // together.
            double ahead = ORBIT + 420 * (1 - u) - 314.0 * u;
            Vector3f beside = beside();
            double aside = 30 * (1 - u);
            f.spacePos.set(target.x + n.x * ahead + beside.x * aside,
                    target.y + n.y * ahead + beside.y * aside,
                    target.z + n.z * ahead + beside.z * aside);
            f.spaceLookAt(target.x, target.y, target.z,
                    ringTangent(glideAngle(time) - 0.62f, time), 6.0f * u);
            f.spaceFov = 70.0f;
            f.speedLines = 0.3f + 0.7f * u;
            f.shake = 0.3f + 0.6f * u;
            f.flash = Math.max(0.6f * Ease.pulse(time, ONE, 0.02f, 0.4f),
                    0.5f * Ease.span(time, LAND - 0.3f, LAND));
            f.flashColor = BONE;
            return;
        }

        float growth = Ease.span(time, LAND, FINAL);

        if (time < FINAL) {
            if (time < LOW) {
                // standing at the edge of the area, above the highest ground there, looking at the centre
                class_243 standAt = base.method_1019(toward.method_1021(-radius * 0.95)).method_1019(side.method_1021(radius * 0.2));
                // NaN marks "not sampled yet". The height is sampled on the first frame and kept,
                // so the camera does not bob as the ground beneath it changes.
                if (Double.isNaN(edgeY)) {
                    edgeY = Math.max(base.field_1351 + 28,
                            highestGround(standAt.field_1352, standAt.field_1350, 8, base.field_1351) + 12);
                }
                f.camera.at(new class_243(standAt.field_1352, edgeY, standAt.field_1350), base.method_1031(0, 10, 0));
                f.camera.fov = 70;
                f.flash = 1.0f - Ease.span(time, LAND, LAND + 0.35f);
                f.flashColor = BONE;
            } else if (time < HIGH) {
                // push in on the largest sinkhole from its outer side, looking down into it
                float u = Ease.smooth(FilmKit.shot(time, LOW, HIGH));
                PaleChoirStrike.Sinkhole h = hole();
                class_243 out = new class_243(h.x() - base.field_1352, 0.0, h.z() - base.field_1350);
                // A hole centred within a unit of the base gives no usable direction, so stand
                // behind the base instead.
                out = out.method_1027() < 1.0 ? toward.method_1021(-1) : out.method_1029();
                double reach = h.radius() + 22.0 - 9.0 * u;
                class_243 standAt = new class_243(h.x(), 0, h.z()).method_1019(out.method_1021(reach)).method_1019(side.method_1021(6.0 * u));
                // Sampled once for the whole push-in, as with edgeY.
                if (Double.isNaN(holeY)) {
                    class_243 farRim = new class_243(h.x(), 0, h.z()).method_1019(out.method_1021(h.radius() + 22.0));
                    class_243 tightRim = new class_243(h.x(), 0, h.z()).method_1019(out.method_1021(h.radius() + 13.0)).method_1019(side.method_1021(6.0));
                    holeFloor = highestGround(h.x() + out.field_1352 * h.radius(), h.z() + out.field_1350 * h.radius(), 2, base.field_1351);
                    holeY = Math.max(Math.max(highestGround(farRim.field_1352, farRim.field_1350, 7, base.field_1351),
                            highestGround(tightRim.field_1352, tightRim.field_1350, 7, base.field_1351)) + 9.0, holeFloor + 16.0);
                }
                f.camera.at(new class_243(standAt.field_1352, holeY - 3.0 * u, standAt.field_1350),
                        new class_243(h.x(), holeFloor - h.depth() * 0.35, h.z()));
                f.camera.fov = 68;
            } else {
                // overhead, rising slowly
                float u = FilmKit.shot(time, HIGH, FINAL);
                class_243 cam = base.method_1019(toward.method_1021(-radius * 0.25)).method_1031(0, radius * (0.8f + 0.25f * u) + 20, 0);
                f.camera.at(cam, base);
                f.camera.fov = 72;
            }
            f.impactWarp = (0.015f + 0.05f * growth) * class_3532.method_15374(time * 69.0f);
            // Grows with the square of growth, from 0.3 at LAND to 2.3 at FINAL.
            f.shake = 0.3f + 2.0f * growth * growth;
            return;
        }

        // the final flash over the overhead shot
        if (time < CUT) {
            // Same position as the overhead shot at u = 1, so the flash and the black start
            // without a cut.
            class_243 cam = base.method_1019(toward.method_1021(-radius * 0.25)).method_1031(0, radius * 1.05 + 20, 0);
            f.camera.at(cam, base);
            f.camera.fov = 72;
            f.flash = 1.0f - Ease.span(time, FINAL, FINAL + 0.12f);
            f.flashColor = BONE;
            f.shake = 4.0f * Ease.pulse(time, FINAL, 0f, 0.5f);
            return;
        }

        // black
        if (time < REVEAL) {
            class_243 cam = base.method_1019(toward.method_1021(-radius * 0.25)).method_1031(0, radius * 1.05 + 20, 0);
            f.camera.at(cam, base);
            f.camera.fov = 72;
            f.fade = 1.0f;
            return;
        }

        // fade in on a slow pull-out over the site, then fade out
        float u = FilmKit.shot(time, REVEAL, END);
        class_243 cam = base.method_1019(toward.method_1021(-radius * (0.9 - 0.2 * u))).method_1019(side.method_1021(radius * 0.1 * u))
                .method_1031(0, radius * 1.1 + 30, 0);
        f.camera.at(cam, base);
        f.camera.fov = 70;
        // Fades in over 0.8 s, then fades out so it is fully black 0.15 s before END.
        f.fade = Math.max(1.0f - Ease.span(time, REVEAL, REVEAL + 0.8f),
                Ease.span(time, END - 0.7f, END - 0.15f));
    }

    /**
     * The largest sinkhole of this strike, or a stand-in beside the base when there is none.
     */
    private PaleChoirStrike.Sinkhole hole() {
        // Chosen once and cached. Ties keep the first hole found.
        if (hole == null) {
            for (PaleChoirStrike.Sinkhole h : PaleChoirFx.sinkholes(strike)) {
                if (hole == null || h.radius() > hole.radius()) hole = h;
            }
            if (hole == null) {
                hole = new PaleChoirStrike.Sinkhole(base.field_1352 + side.field_1352 * radius * 0.4,
                        base.field_1350 + side.field_1350 * radius * 0.4, 16.0f, 20.0f);
            }
        }
        return hole;
    }

    /** Highest loaded surface over a square around (x, z), sampled every two blocks. */
    private static double highestGround(double x, double z, int reach, double fallback) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) return fallback;
        double top = Double.NEGATIVE_INFINITY;
        // The step of 2 samples a grid. Reach 8 gives 9 × 9 points, reach 7 gives 8 × 8, and reach
        // 2 gives 3 × 3.
        for (int dx = -reach; dx <= reach; dx += 2) {
            for (int dz = -reach; dz <= reach; dz += 2) {
                int bx = class_3532.method_15357(x) + dx;
                int bz = class_3532.method_15357(z) + dz;
                // Only loaded chunks are read. The shift floors negative block coordinates too, so
                // −1 lands in chunk −1.
                if (level.method_8393(bx >> 4, bz >> 4)) {
                    top = Math.max(top, (double) level.method_8624(
                            class_2902.class_2903.field_13202, bx, bz));
                }
            }
        }
        // With no loaded sample, or no level, the caller's fallback height is used.
        return top == Double.NEGATIVE_INFINITY ? fallback : top;
    }

    @Override
    public void drawSpace(SpaceCanvas c, Frame f, float time) {
        FilmKit.milkyWay(c, 0.9f);
        FilmKit.sun(c, FilmKit.TO_SUN.x * 60000, FilmKit.TO_SUN.y * 60000, FilmKit.TO_SUN.z * 60000, 900, time);
        FilmKit.earth(c, 0, 0, 0, FilmKit.EARTH_RADIUS, 0.15f);
        FilmKit.moon(c, 260, 90, 380, 27);

        Vector3d ring = ringCenter();
        Vector3f n = normal();
        drawRing(c, ring, time);

        // Beams from each of the twelve fork tips to the apex above the ring's centre, coming up
        // around the note and growing through the dive.
        float one = Ease.span(time, ONE - 0.6f, ONE + 0.4f);
        if (one > 0) {
            float grow = 0.4f + 0.6f * Ease.span(time, ONE, LAND);
            // 78 local units toward the target from the ring centre, level with the fork tips
            // drawn below.
            Vector3d apex = ringLocal(0, 78, 0, time);
            // dim the apex light as the camera closes in on it
            float face = class_3532.method_15363((float) (f.spacePos.distance(apex) - 70) / 230.0f, 0.0f, 1.0f);
            for (int i = 0; i < FORKS; i++) {
                Vector3d tip = ringPoint(i * (float) (Math.PI * 2) / FORKS, 0, 78, time);
                c.beam(tip.x, tip.y, tip.z, apex.x, apex.y, apex.z,
                        1.2f + 2.0f * grow, 3.0f,
                        Geo.argb(0.35f * one, PALE), Geo.argb(0.6f * one * grow * (0.4f + 0.6f * face), BONE));
            }
            c.glow(apex.x, apex.y, apex.z, 30.0f + 90.0f * grow, Geo.argb(0.7f * one * face, PALE));
            c.flare(apex.x, apex.y, apex.z, 60.0f + 160.0f * grow, time * 0.3f,
                    Geo.argb(0.5f * one * face, BONE));
        }
    }

    private void drawRing(SpaceCanvas c, Vector3d ring, float time) {
        // sun key light plus a fill from the Earth's side
        c.lighting.sun(FilmKit.TO_SUN, 3.0f, 0xFFF0E0)
                .fill(new Vector3f((float) -ring.x, (float) -ring.y, (float) -ring.z), 0.4f, 0x6E9CDC);
        // gather: the forks fall into one voice; lit: the swell at the note; after: the fade-out on the ground
        float gather = Ease.span(time, SLIDE, ONE);
        float lit = Ease.span(time, ONE, LAND);
        float after = 1.0f - Ease.span(time, LAND + 1.0f, LAND + 4.0f);
        c.model(SpaceMesh.get("pale_choir"), ring.x, ring.y, ring.z, ringOrientation(time), 1.0f, (part, pose) -> {
            // Parts are assigned to forks by index modulo twelve.
            int fork = part.index() % FORKS;
            float struck = Ease.span(time, strikeTime(fork), strikeTime(fork) + 0.05f);
            // each fork flickers at its own rate once struck
            float voice = 6.0f + fork * 0.9f;
            float gleam = struck * (0.5f + 0.5f * class_3532.method_15374(time * (voice * 2.0f)));
            // shared pulse once the forks ring together
            float together = 0.7f + 0.3f * class_3532.method_15374(time * 9.0f);
            // Before SLIDE each fork glows on its own. Between SLIDE and ONE this cross-fades to
            // the shared pulse, which swells to ONE + LAND. `after` fades it out from 18 s to 21
            // s.
            float answer = struck * (0.5f + 0.6f * gleam) * (1.0f - gather)
                    + gather * (0.9f + 1.4f * lit) * together * after;
            switch (part.group()) {
                case "hammer" -> pose.rotate(new Vector3f(-class_3532.method_15374(fork * (float) (Math.PI * 2) / FORKS),
                        0, class_3532.method_15362(fork * (float) (Math.PI * 2) / FORKS)), hammerSwing(time, strikeTime(fork)));
                case "tinea", "tineb" -> {
                    // the tines wobble like a struck tuning fork, about the fork's own spoke
                    float spoke = fork * (float) (Math.PI * 2) / FORKS;
                    float since = time - strikeTime(fork);
                    // Zero until the fork is struck, then decays with a 1.2 s time constant toward
                    // a floor of 0.35.
                    float ringing = since < 0 ? 0.0f : 0.35f + 0.65f * (float) Math.exp(-since / 1.2f);
                    // each fork at its own rate after its strike, fading as the forks come together
                    float alone = 0.035f * ringing * (1.0f - gather) * class_3532.method_15374(time * (36.0f + fork * 5.0f));
                    // one shared wobble once they ring together, growing with the swell
                    float unison = (0.012f + 0.03f * lit) * gather * after * class_3532.method_15374(time * 62.0f);
                    float twist = (part.is("tinea") ? 1.0f : -1.0f) * (alone + unison);
                    pose.rotate(new Vector3f(class_3532.method_15362(spoke), 0, class_3532.method_15374(spoke)), twist);
                    pose.lights(answer * 1.6f);
                }
                case "glow" -> pose.lights(answer * 1.6f);
                case "node" -> pose.lights((0.25f + 0.75f * struck) * (1.0f - 0.3f * gather) * 1.3f);
                // Each beacon blinks on a shared wave, with its phase offset by the fork index.
                case "beacon" -> pose.lights(class_3532.method_15374(time * 4.0f + fork) > 0 ? 1.2f : 0.15f);
                default -> {}
            }
        });
    }

    /** Hammer swing angle around a strike: wind back, snap forward, settle. */
    private static float hammerSwing(float time, float strike) {
        if (time < strike - 0.45f || time > strike + 0.45f) return 0.0f; // at rest
        // Wind back to 0.32 over 0.38 s, drop to −0.18 in the last 0.07 s, then settle to zero
        // over 0.45 s. Each piece starts where the previous one ends. Swings last 0.9 s and
        // strikes are 0.5 s apart, so neighbouring hammers overlap.
        if (time < strike - 0.07f) return 0.32f * Ease.smooth(Ease.span(time, strike - 0.45f, strike - 0.07f));
        if (time < strike) {
            float u = Ease.span(time, strike - 0.07f, strike);
            return class_3532.method_16439(u * u, 0.32f, -0.18f); // the drop, accelerating
        }
        return -0.18f * (1.0f - Ease.smooth(Ease.span(time, strike, strike + 0.45f))); // settle back
    }

    @Override
    public void drawOverlay(FilmOverlay o, Frame f, float time) {
        // No overlay during the press and rise shots, or while the screen is black.
        if (time < RISE || (time >= CUT && time < REVEAL)) return;
        o.brackets(HUD, 0.8f);
        o.uplink("DF-15", "THE PALE CHOIR", time, HUD, 1.0f);
        if (time < LAND) o.topRight("NOTE T-" + FilmOverlay.clock(LAND - time), HUD, 1.0f);
        else if (time < FINAL) o.topRight("RESONANCE T-" + FilmOverlay.clock(FINAL - time), HUD, 1.0f);
        else o.topRight("SILENCE", HUD, 1.0f);
        o.bottomRight("LOCK " + coords(), "[" + Keys.skipName() + "] skip", HUD, 0.9f);
    }

    private String coords() {
        return String.format(Locale.ROOT, "%d / %d / %d",
                class_3532.method_15357(base.field_1352), class_3532.method_15357(base.field_1351),
                class_3532.method_15357(base.field_1350));
    }

    @Override
    public void cues(float before, float after) {
        // the score for the whole film
        if (crossed(before, after, 0.02f)) FilmSounds.play(ModSounds.PALE_CHOIR, 1.0f, 1.0f);
        if (crossed(before, after, 0.05f)) ;
        if (crossed(before, after, 0.5f)) ;
        if (crossed(before, after, PRESS)) FilmSounds.play(ModSounds.FILM_RUSH, 0.7f, 0.9f);
        if (crossed(before, after, RISE)) ;
        if (crossed(before, after, LAND)) ;
        // just after the final cut to black
        if (crossed(before, after, 31.65f)) FilmSounds.duck();
        if (crossed(before, after, 32.1f)) ;
        if (crossed(before, after, 33.5f)) {
            // the aftermath at the site, heard from wherever the player is
            FilmSounds.world(ModSounds.PALE_AFTER, base, 1.0f, 1.0f, radius * 2.5 + 400.0);
        }
    }
}
