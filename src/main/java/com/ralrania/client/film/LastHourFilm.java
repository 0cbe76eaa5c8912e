package com.ralrania.client.film;

import com.ralrania.client.Keys;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.SpaceMesh;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.fx.LastHourFx;
import com.ralrania.client.render.fx.LastHourSky;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;

import java.util.Locale;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * <p><b>The Last Hour</b> film: the press and rise, the Chronosphere deploying its three rings
 * in space, the dive back to the target, the ground shots while the years pass, then the stop,
 * the collapse and the closing reveal.
 */
public final class LastHourFilm extends Film {

    // ---- timeline (s) ----
    private static final float PRESS = 1.6f;      // press shot
    /**
     * Each shot lasts from its constant until the next one. frame() tests these constants in
     * ascending order, so they must stay increasing.
     */
    private static final float RISE = 3.6f;       // rise above the base
    private static final float ORBIT_AT = 4.0f;   // space orbit begins
    private static final float SPIN = 9.0f;       // ring counter gives way to the countdown
    private static final float DIVE = 13.0f;      // dive toward the target
    private static final float LAND = 15.5f;      // landing; ground shots begin
    private static final float HIGH = 22.5f;      // high shot
    private static final float STOP = 29.0f;      // time stops
    private static final float COLLAPSE = 29.6f;  // collapse
    private static final float REVEAL = 32.0f;    // reveal
    private static final float END = 38.0f;

    // ---- sphere pose ----
    private static final double ORBIT = 330.0;
    /**
     * Index i is ring i in all four arrays, and every loop assumes exactly three rings.
     */
    private static final float[] HEIGHTS = {120f, 175f, 230f};
    private static final float[] RADII = {45f, 75f, 105f};
    private static final float[] NEST = {24f, 29f, 34f};
    private static final float[] NEST_TILT = {0f, 1.05f, -1.05f}; // nested stages are tilted

    // ---- time ----
    private static final double YEARS = 4_200_000.0;

    // ---- palettes ----
    private static final int HUD = 0xE8C48A;
    private static final int AMBER = 0xE8C48A;
    private static final int CREAM = 0xF4E4C4;

    private static final float TAU = 6.2831855f;

    private final class_243 base;
    private final float radius;
    private final class_243 toward, side;

    // camera heights, fixed the first time each shot needs them
    private double edgeY = Double.NaN;
    private double highY = Double.NaN;
    private double lowY = Double.NaN;

    public LastHourFilm(ClientStrike strike) {
        super(strike);
        this.base = LastHourFx.base(strike);
        this.radius = strike.params.size();
        this.toward = FilmKit.flatDirection(caster, base, casterYaw);
        // This is a horizontal perpendicular to toward, built as (-z, 0, x). A toward of (1, 0, 0)
        // gives a side of (0, 0, 1).
        this.side = new class_243(-toward.field_1350, 0, toward.field_1352);
    }

    @Override
    public float length() {
        return END;
    }

    // ---- shared pose maths: one source for camera, planet, sky, and target ----

    /** The normal at the target on Earth. */
    private static Vector3f normal() {
        return FilmKit.targetNormal();
    }

    private static Vector3d onAxis(double height) {
        Vector3d target = FilmKit.targetOnEarth();
        Vector3f n = normal();
        return new Vector3d(n.x, n.y, n.z).mul(height).add(target);
    }

    private static Vector3f across1() {
        Vector3f s = new Vector3f(normal()).cross(0, 1, 0);
        // A squared length below 1e-4 means the normal is within about 0.01 of world up. The cross
        // product is then too short to normalize reliably, so the x axis is used instead.
        if (s.lengthSquared() < 1.0e-4f) s.set(1, 0, 0);
        return s.normalize();
    }

    private static Vector3f across2() {
        // normal, across1 and across2 are mutually perpendicular unit vectors. The orbit and the
        // ring tilt are built in this frame.
        return new Vector3f(normal()).cross(across1()).normalize();
    }

    /** The Chronosphere in the play space: above the target, offset to one side. */
    static Vector3d sphere() {
        Vector3f e1 = across1();
        // The sphere sits 330 out along the normal and 150 against across1. The rings therefore
        // travel from off the axis onto it as they deploy.
        return onAxis(ORBIT).add(-e1.x * 150, -e1.y * 150, -e1.z * 150);
    }

    /** How far ring {@code i} has deployed, reaching 1 at its lock time. */
    private static float deployed(int i, float t) {
        float lock = LastHourFx.lockTime(i);
        // This is 0 until 1.3 s before the lock and 1 from the lock on.
        return Ease.smoother(Ease.span(t, lock - 1.3f, lock));
    }

    /** A ring's position: moves from the sphere up to its orbit height as it deploys. */
    static Vector3d ringAt(int i, float t) {
        Vector3d from = sphere();
        Vector3d to = onAxis(HEIGHTS[i]);
        // lerp writes into the vector that sphere() just built, so no shared vector changes.
        return from.lerp(to, deployed(i, t));
    }

    /** A ring's radius: grows from its nested radius to its full radius as it deploys. */
    private static float ringRadius(int i, float t) {
        // Ring 0 grows from 24 to 45, and ring 2 from 34 to 105.
        return class_3532.method_16439(deployed(i, t), NEST[i], RADII[i]);
    }

    /** A ring's orientation: nested tilt settling to flat, plus its spin. */
    private static Quaternionf ringOrientation(int i, float t) {
        Vector3f n = normal();
        float d = deployed(i, t);
        Quaternionf level = new Quaternionf().rotationTo(new Vector3f(0, 1, 0), n);
        // The tilt about across1 is applied after the levelling and shrinks to zero as the ring
        // deploys, so a locked ring lies square to the normal.
        Quaternionf tilt = new Quaternionf().rotationAxis(NEST_TILT[i] * (1 - d), across1()).mul(level);
        // The spin freezes at STOP. The drift term turns only nested rings, because it is zero
        // once d reaches 1.
        float spin = LastHourFx.ringAngle(i, Math.min(t, STOP)) * 2.5f + (1 - d) * t * 0.4f * (i + 1);
        return tilt.rotateY(spin);
    }

    /** The sun's direction, turning once around Earth's tilted axis per elapsed day. */
    private static Vector3f toSun(float t) {
        Vector3f axis = FilmKit.EARTH_TILT.transform(new Vector3f(0, 1, 0));
        // The sun makes one full turn per elapsed day, held at STOP so it stops with time.
        float turn = (float) (LastHourSky.daysAt(Math.min(t, STOP)) * TAU);
        return new Quaternionf().rotationAxis(turn, axis).transform(new Vector3f(FilmKit.TO_SUN));
    }

    @Override
    public void frame(Frame f, float t) {
        f.impactPalette(0x1E1408, 0x8C6A3E, CREAM);

        if (t < PRESS) {
            FilmKit.pressShot(f, caster, casterYaw, FilmKit.shot(t, 0f, PRESS));
            return;
        }
        if (t < RISE) {
            float u = FilmKit.shot(t, PRESS, RISE);
            class_243 from = base.method_1019(side.method_1021(10)).method_1019(toward.method_1021(-12))
                    .method_1031(0, 6, 0);
            FilmKit.riseShot(f, from, base.method_1031(0, 90, 0), 800, u, -10);
            return;
        }

        Vector3d target = FilmKit.targetOnEarth();
        Vector3f n = normal();
        Vector3f e1 = across1(), e2 = across2();

        if (t < LAND) {
            f.space = true;

            if (t < DIVE) {
                // Orbit around the axis while the rings deploy and lock.
                float u = Ease.smooth(FilmKit.shot(t, ORBIT_AT, DIVE));
                float phi = 0.4f + 1.5f * u;
                // Closing in over the last seconds before the dive.
                float in = Ease.smoother(FilmKit.shot(t, DIVE - 2.2f, DIVE));
                // The radius grows from 150 to 250 by DIVE - 4, then falls to 0 as the closing-in
                // completes. The height goes from 390 to 300, then gains 130. At DIVE the camera
                // therefore sits on the axis at 430, where the dive begins.
                double out = class_3532.method_16439(Ease.smooth(FilmKit.shot(t, ORBIT_AT, DIVE - 4f)), 150, 250)
                        * (1 - in);
                double height = class_3532.method_16439(Ease.smooth(FilmKit.shot(t, ORBIT_AT, DIVE - 4f)), 390, 300)
                        + 130 * Ease.smooth(FilmKit.shot(t, DIVE - 4f, DIVE));
                Vector3d pos = onAxis(height).add(
                        e1.x * Math.cos(phi) * out + e2.x * Math.sin(phi) * out,
                        e1.y * Math.cos(phi) * out + e2.y * Math.sin(phi) * out,
                        e1.z * Math.cos(phi) * out + e2.z * Math.sin(phi) * out);
                // The look point moves from the sphere to the middle ring's height, then to the
                // target; the camera's up leans from the axis onto the orbit tangent.
                Vector3d look = sphere().lerp(onAxis(175), Ease.smooth(FilmKit.shot(t, ORBIT_AT + 0.6f, DIVE - 3f)));
                // lerp changes look in place. At DIVE the look point is the target, matching the
                // dive.
                look.lerp(target, in);
                Vector3f tangent = new Vector3f(e1).mul(-class_3532.method_15374(phi))
                        .add(new Vector3f(e2).mul(class_3532.method_15362(phi)));
                Vector3f up = new Vector3f(n).lerp(tangent, in);
                f.spacePos.set(pos);
                f.spaceLookAt(look.x, look.y, look.z, up, 0);
                f.spaceFov = 60 + 10 * in;
                // The flash is full at RISE and gone by ORBIT_AT.
                f.flash = 1 - Ease.span(t, RISE, ORBIT_AT);          // the press's exit
                // A shudder on each ring lock.
                float lock = 0;
                // Taking the max rather than the sum keeps overlapping lock pulses at 0.5 shake or
                // less.
                for (int i = 0; i < 3; i++) lock = Math.max(lock, Ease.pulse(t, LastHourFx.lockTime(i), 0f, 0.4f));
                f.shake = 0.5f * lock;
                return;
            }

            float u = Ease.in(FilmKit.shot(t, DIVE, LAND));
            // Straight down the axis onto the target.
            double h = 430 * (1 - u) + 6 * u;
            Vector3d pos = onAxis(h);
            // Up along the orbit tangent where the orbit ended.
            float phiEnd = 0.4f + 1.5f;
            Vector3f tangent = new Vector3f(e1).mul(-class_3532.method_15374(phiEnd))
                    .add(new Vector3f(e2).mul(class_3532.method_15362(phiEnd)));
            f.spacePos.set(pos);
            f.spaceLookAt(target.x, target.y, target.z, tangent, 8 * u);
            f.spaceFov = 70;
            f.speedLines = 0.3f + 0.7f * u;
            f.shake = 0.3f + 0.5f * u;
            // The flash builds to half over the last 0.3 s before LAND. The ground shot then opens
            // at full flash.
            f.flash = 0.5f * Ease.span(t, LAND - 0.3f, LAND);
            f.flashColor = CREAM;
            return;
        }

        if (t < STOP) {
            if (t < HIGH) {
                float u = Ease.smooth(FilmKit.shot(t, LAND, HIGH));
                // From behind and beside the base, moving forward and up, kept above the ground.
                class_243 start = base.method_1019(toward.method_1021(-(radius * 0.8 + 60)))
                        .method_1019(side.method_1021(radius * 0.15));
                // NaN marks "not yet set". The height is fixed once so the camera cannot jump if
                // the ground changes mid-shot. It stays at least 24 above the base and 14 above
                // the highest ground found near start.
                if (Double.isNaN(edgeY)) {
                    edgeY = Math.max(base.field_1351 + 24,
                            FilmKit.highestGround(start.field_1352, start.field_1350, 12, base.field_1351) + 14);
                }
                class_243 cam = start.method_1019(toward.method_1021(radius * 0.3 * u))
                        .method_1031(0, edgeY - start.field_1351 + 30 * u, 0);
                f.camera.at(cam, base.method_1031(0, 40 + 25 * u, 0));
                f.camera.fov = 74;
                f.flash = 1 - Ease.span(t, LAND, LAND + 0.35f);
                f.flashColor = CREAM;
            } else {
                float u = Ease.smooth(FilmKit.shot(t, HIGH, COLLAPSE));
                if (Double.isNaN(highY)) {
                    // The height is 260 scaled by radius / 180, with the scale floored at 0.6 and
                    // the result capped at 290. Radius 90 gives 156, 180 gives 260, and 400 gives
                    // 290.
                    highY = base.field_1351 + Math.min(260 * Math.max(0.6, radius / 180.0), 290);
                }
                class_243 cam = base.method_1019(toward.method_1021(-radius * 0.08))
                        .method_1031(0, highY - base.field_1351 - 30 * u, 0);
                f.camera.at(cam, base);
                f.camera.fov = 76;
                f.camera.roll = 12 * u;
            }
            // In both ground shots the shake grows from 0.1 at LAND to 0.35 at STOP.
            f.shake = 0.1f + 0.25f * Ease.span(t, LAND, STOP);
            return;
        }

        if (t < COLLAPSE) {
            // Time has stopped: the high shot holds on its frame at STOP.
            float u = Ease.smooth(FilmKit.shot(STOP, HIGH, COLLAPSE));
            // If the high shot never ran, highY is still NaN and the height falls back to 260
            // above the base.
            class_243 cam = base.method_1019(toward.method_1021(-radius * 0.08))
                    .method_1031(0, (Double.isNaN(highY) ? base.field_1351 + 260 : highY) - base.field_1351 - 30 * u, 0);
            f.camera.at(cam, base);
            f.camera.fov = 76;
            f.camera.roll = 12 * u;
            return;
        }

        if (t < REVEAL) {
            float u = FilmKit.shot(t, COLLAPSE, REVEAL);
            class_243 spot = base.method_1019(toward.method_1021(-radius * 0.55))
                    .method_1019(side.method_1021(-radius * 0.2));
            if (Double.isNaN(lowY)) {
                // This is fixed once, like edgeY. It stays at least 30 above the base and 22 above
                // the highest ground near spot.
                lowY = Math.max(base.field_1351 + 30,
                        FilmKit.highestGround(spot.field_1352, spot.field_1350, 8, base.field_1351) + 22);
            }
            class_243 cam = new class_243(spot.field_1352, lowY + 8 * u, spot.field_1350)
                    .method_1019(toward.method_1021(radius * 0.06 * u));
            f.camera.at(cam, base.method_1031(0, 10, 0));
            f.camera.fov = 72;
            f.camera.roll = 0;
            // A pulse of strength 3 starts at COLLAPSE and lasts 1.4 s. It sits on top of 0.4,
            // which eases to 0 by REVEAL.
            f.shake = 3f * Ease.pulse(t, COLLAPSE, 0f, 1.4f) + 0.4f * (1 - u);
            return;
        }

        float u = Ease.smooth(FilmKit.shot(t, REVEAL, END));
        float phi = 0.6f * u;
        // The camera swings from straight behind the base by up to 0.6 rad toward side.
        class_243 dir = toward.method_1021(-Math.cos(phi)).method_1019(side.method_1021(Math.sin(phi)));
        // Radius 100 gives 82. Any radius above about 354 is capped at 290.
        double high = Math.min(radius * 0.82, 290);
        class_243 cam = base.method_1019(dir.method_1021(radius * (0.05 + 0.3 * u))).method_1031(0, high - 40 * u, 0);
        f.camera.at(cam, base);
        f.camera.fov = 72;
        f.camera.roll = 0;
        // Fade in from black at the reveal, out to black at the end.
        f.fade = Math.max(1 - Ease.span(t, REVEAL, REVEAL + 0.7f), Ease.span(t, END - 0.7f, END - 0.15f));
    }

    @Override
    public void drawSpace(SpaceCanvas c, Frame f, float t) {
        Vector3f sun = toSun(t);
        FilmKit.milkyWay(c, 0.9f);
        FilmKit.sun(c, sun.x * 60000, sun.y * 60000, sun.z * 60000, 900, t);

        // Cloud cover grows with the days passed.
        float clouds = (float) (0.15 + 0.6 * LastHourSky.daysAt(Math.min(t, STOP)));
        c.planet(Textures.EARTH, 0, 0, 0, 100, sun, 0.04f, 0.15f, 0xFFFFFF, FilmKit.EARTH_TILT);
        c.shell(Textures.EARTH_CLOUDS, 0, 0, 0, 101.2f, sun, 0.02f, clouds, 0.9f, FilmKit.EARTH_TILT);
        c.atmosphere(0, 0, 0, 100, 0x6FA8FF, 0.75f);
        FilmKit.moon(c, 260, 90, 380, 27f);

        // The fill light comes from under the target, opposite the normal.
        c.lighting.sun(sun, 3f, 0xFFF0E0).fill(new Vector3f(normal()).negate(), 0.45f, 0x6E9CDC);

        Vector3d sphere = sphere();
        c.model(SpaceMesh.get("chronosphere"), sphere.x, sphere.y, sphere.z,
                new Quaternionf().rotationTo(new Vector3f(0, 1, 0), normal()).rotateY(t * 0.05f),
                1.0f, (part, pose) -> poseSphere(part, pose, t));

        // The rings: deploying, locking and spinning.
        SpaceMesh ring = SpaceMesh.get("chrono_ring");
        for (int i = 0; i < 3; i++) {
            // The lambda needs an effectively final copy of i.
            final int k = i;
            Vector3d at = ringAt(i, t);
            // The mesh scale is radius / 100, so locked ring 0 draws at 0.45.
            c.model(ring, at.x, at.y, at.z, ringOrientation(i, t), ringRadius(i, t) / 100f,
                    (part, pose) -> LastHourFx.poseRing(part, pose, k, t));
            // A lock flashes a glow around the ring.
            float flash = Ease.pulse(t, LastHourFx.lockTime(i), 0f, 0.6f);
            // The glow radius is 8 plus up to 1.4 times the ring's full radius at the pulse peak.
            if (flash > 0) c.glow(at.x, at.y, at.z, RADII[i] * 1.4f * flash + 8,
                    Geo.argb(0.55f * flash, HUD));
        }
        if (t >= DIVE && t < LAND) {
            normal();
        }
    }

    /** Poses the Chronosphere's parts: hands, gears, clamps and lamps. */
    private void poseSphere(SpaceMesh.Part part, SpaceMesh.Pose pose, float t) {
        // The sphere's parts freeze at STOP, like the sun and the rings.
        float days = (float) LastHourSky.daysAt(Math.min(t, STOP));
        switch (part.group()) {
            case "hand" -> pose.rotate(new Vector3f(0, 1, 0),
                    -(part.index() == 0 ? days * TAU : days * TAU * 12) - t * 0.2f);
            case "gear" -> pose.rotate(new Vector3f(0, 1, 0),
                    (part.index() % 2 == 0 ? 1f : -1.3f) * (t * 0.6f + days * 4f));
            case "clamp" -> {
                // A clamp opens shortly before its ring locks.
                float a = part.index() * TAU / 3;
                float lock = LastHourFx.lockTime(part.index() % 3);
                float open = Ease.smooth(Ease.span(t, lock - 1.6f, lock - 1.1f));
                pose.rotate(new Vector3f(-class_3532.method_15374(a), 0, class_3532.method_15362(a)), -1f * open);
            }
            case "lamp" -> {
                // Lamps pulse, brighter the faster time passes.
                float rate = (float) Math.min(1, LastHourSky.rate(t));
                // The sine-squared pulse keeps brightness between 0.6 and 1.0. The rate adds up to
                // 0.8 more.
                pose.lights(0.6f + 0.4f * class_3532.method_15374(t * 6) * class_3532.method_15374(t * 6) + 0.8f * rate);
            }
            default -> { }
        }
    }

    @Override
    public void drawOverlay(FilmOverlay o, Frame f, float t) {
        if (t < RISE) return;
        // No HUD while time stands still before the collapse.
        if (t >= STOP && t < COLLAPSE) return;
        o.brackets(HUD, 0.8f);

        o.uplink("DF-19", "THE LAST HOUR", t, HUD, 1f);

        // The right rail: rings locked, then the countdown to landing, then years elapsed.
        if (t < SPIN) {
            // The literals 5, 6.5 and 8 are the same lock times LastHourImpacts uses, so they must
            // change together.
            int locked = t >= 8 ? 3 : t >= 6.5f ? 2 : t >= 5 ? 1 : 0;
            o.topRight("RINGS " + locked + "/3", HUD, 1f);
        } else if (t < LAND) {
            // At SPIN this reads 6.5 s.
            o.topRight("YEARS T-" + FilmOverlay.clock(LAND - t), HUD, 1f);
        } else {
            // Clamping to STOP freezes the year count. Locale.ROOT groups the digits with commas.
            o.topRight(String.format(Locale.ROOT, "YEAR +%,d", years(Math.min(t, STOP))), HUD, 1f);
        }
        o.bottomRight("LOCK " + coords(), "[" + Keys.skipName() + "] skip", HUD, 0.9f);
    }

    /** Years elapsed at film-time {@code t}. */
    private static long years(float t) {
        // u^2.2 starts slowly. Halfway through, at u = 0.5, it shows about 914,000, and STOP shows
        // the full 4,200,000.
        float u = Ease.span(t, LAND, STOP);
        return Math.round(YEARS * Math.pow(u, 2.2));
    }

    private String coords() {
        return String.format(Locale.ROOT, "%d / %d / %d",
                class_3532.method_15357(base.field_1352), class_3532.method_15357(base.field_1351),
                class_3532.method_15357(base.field_1350));
    }

    @Override
    public void cues(float from, float to) {
        // The score starts at 0.02 s, and the rush plays at 1.6 s, the end of the press shot.
        if (crossed(from, to, 0.02f)) FilmSounds.play(ModSounds.LASTHOUR_PIECE, 1f, 1f);
        if (crossed(from, to, 0.05f)) { }
        if (crossed(from, to, 0.5f)) { }
        if (crossed(from, to, PRESS)) FilmSounds.play(ModSounds.FILM_RUSH, 0.6f, 0.9f);
        if (crossed(from, to, RISE)) { }
    }
}
