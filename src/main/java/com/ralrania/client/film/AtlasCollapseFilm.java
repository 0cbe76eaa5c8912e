/*
 * Plays the Atlas Collapse strike as a timed film: frame() picks one camera shot from the film
 * time t, drawSpace() draws the space scene with the spinning satellite, drawOverlay() draws the
 * HUD, and cues() fires sounds as t crosses marks. The phase constants PRESS to END split the
 * timeline, and every method reads the same marks. The satellite, its orbit path and its spin are
 * rebuilt from FilmKit's target point and normal on each call rather than stored. The ground
 * target (base), radius and the horizontal toward/side axes are set once per strike in the
 * constructor.
 */
package com.ralrania.client.film;

import com.ralrania.client.Keys;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.SpaceMesh;
import com.ralrania.client.render.fx.AtlasFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;

import java.util.Locale;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * Film for the Atlas Collapse strike: the caster's press and rise, the flight out to the gravity
 * satellite, the lift and the slam on the ground, then the reveal of the crater.
 */
public final class AtlasCollapseFilm extends Film {
    private static final int HUD = 0xB59CFF, VIOLET = 0x7B4DE0, LILAC = 0xC9B4FF, WHITE = 0xF4EEFF;

    /**
     * Phase marks in film time, in increasing order; each is the end of one shot and the start of
     * the next, and END is returned by length().
     */
    private static final float PRESS = 1.6f;
    private static final float RISE = 3.6f;
    private static final float JUMP = 5f;
    private static final float SATELLITE = 8f;
    private static final float LOCK = 10.5f;
    private static final float LIFT = 12f;
    private static final float UNDER = 14.8f;
    private static final float OVER = 17.5f;
    private static final float REVERSE = 20.4f;
    private static final float SLAM = 21.9f;
    private static final float REVEAL = 26.5f;
    private static final float END = 36f;

    public static final float REVERSE_PEAK = 0.6f;

    /** Height of the satellite above the target, along the target's surface normal. */
    private static final double ORBIT = 140;
    /**
     * Ground point the ground shots orbit and aim at, taken from AtlasFx for this strike.
     */
    private final class_243 base;
    private final float radius;
    /**
     * Horizontal unit axes: toward points from the caster to base, and side is toward turned a
     * quarter turn in the horizontal plane.
     */
    private final class_243 toward, side;

    public AtlasCollapseFilm(ClientStrike s) {
        super(s);
        base = AtlasFx.base(s);
        radius = s.params.size();
        toward = FilmKit.flatDirection(caster, base, casterYaw);
        // Because field_1352 is x and field_1350 is z, (-z, 0, x) is toward turned 90 degrees in
        // the horizontal plane.
        side = new class_243(-toward.field_1350, 0, toward.field_1352);
    }

    @Override
    public float length() {
        return END;
    }

    /** Satellite position in space: {@link #ORBIT} above the target on Earth. */
    static Vector3d satellite() {
        Vector3d e = FilmKit.targetOnEarth();
        Vector3f n = FilmKit.targetNormal();
        return new Vector3d(n.x, n.y, n.z).mul(ORBIT).add(e);
    }

    /**
     * Horizontal axis of the orbit plane, taken as the normal crossed with world up.
     */
    private static Vector3f sideways() {
        Vector3f n = FilmKit.targetNormal();
        Vector3f s = new Vector3f(n).cross(0, 1, 0);
        // When the normal is almost vertical, the cross product is almost zero and cannot be
        // normalized, so a fixed x axis is used instead.
        if (s.lengthSquared() < 1e-4f) s.set(1, 0, 0);
        return s.normalize();
    }

    /**
     * Second axis of the orbit plane, perpendicular to both sideways() and the normal, so
     * orbitPoint can trace a circle around the normal.
     */
    private static Vector3f over() {
        return new Vector3f(sideways()).cross(FilmKit.targetNormal()).normalize();
    }

    /** Satellite spin in radians: slow until the lock, spinning up until the reverse, then turning back. */
    static float spinAngle(float t) {
        // Adds three terms counted in turns and multiplies the total by 2π at the end. Example: t
        // = 12 gives slow = 2.625 and u = 1.5, so fast = 0.375 + 0.9 = 1.275, for 3.9 turns in
        // all.
        float slow = 0.25f * Math.min(t, LOCK);
        float fast = 0f;
        if (t > LOCK) {
            float u = Math.min(t, REVERSE) - LOCK;
            fast = 0.25f * u + 1.2f * u * u / 3f * Math.min(1f, u / 1.5f)
                    + 1.8f * Math.max(0f, u - 1.5f);
        }
        // After REVERSE, u stays at 9.9, so fast stops growing and this term takes away three
        // turns for each unit of time.
        float back = t > REVERSE ? -3f * (t - REVERSE) : 0f;
        return (slow + fast + back) * 6.2831855f;
    }

    /**
     * Draws the satellite model, turning each ring by the shared angle and scaling part light by
     * the charge, so the rings slow down and dim as charge falls.
     */
    private void drawSatellite(SpaceCanvas c, Vector3d sat, float angle, float charge, float t) {
        // The fill light points from the satellite toward the origin, which is where drawSpace
        // draws the Earth.
        c.lighting.sun(FilmKit.TO_SUN, 3f, 0xFFF0E0).fill(new Vector3f((float) -sat.x, (float) -sat.y,
                (float) -sat.z), 0.4f, 0x6E9CDC);
        float lit = 0.25f + 0.75f * charge;
        // Each ring reads its own rate by part index modulo 3, so neighbouring rings turn at
        // different speeds and the second one turns the other way.
        float[] rates = {1f, -0.7f, 0.5f};
        c.model(SpaceMesh.get("gravity_satellite"), sat.x, sat.y, sat.z, satelliteOrientation(), 1f, (part, pose) -> {
            switch (part.group()) {
                case "emitter" -> pose.lights(lit * 1.5f);
                case "bearing" -> pose.lights(0.5f * lit * 1.6f);
                case "ring" -> pose.rotateY(-angle * rates[part.index() % 3]);
                case "ringlight" -> pose.rotateY(-angle * rates[part.index() % 3])
                        .lights((0.3f + 0.7f * lit) * 1.5f);
                // The beacon blinks between two fixed levels, depending on the sign of
                // method_15374(t * 4f).
                case "beacon" -> pose.lights(class_3532.method_15374(t * 4f) > 0 ? 1.2f : 0.15f);
                default -> {}
            }
        });
    }

    /**
     * Turns the model's up axis onto the target normal, so the satellite's underside faces the
     * target.
     */
    private static Quaternionf satelliteOrientation() {
        Vector3f n = FilmKit.targetNormal();
        return new Quaternionf().rotationTo(new Vector3f(0, 1, 0), n);
    }

    /**
     * Point at angle (in radians) on a circle of radius r around the satellite, in the plane
     * across the normal, raised by up along the normal.
     */
    private Vector3d orbitPoint(float angle, double r, double up) {
        Vector3f s = sideways(), o = over(), n = FilmKit.targetNormal();
        return new Vector3d(satellite()).add(
                s.x * Math.cos(angle) * r + o.x * Math.sin(angle) * r + n.x * up,
                s.y * Math.cos(angle) * r + o.y * Math.sin(angle) * r + n.y * up,
                s.z * Math.cos(angle) * r + o.z * Math.sin(angle) * r + n.z * up);
    }

    @Override
    public void frame(Frame f, float t) {
        // Sets the impact palette on every frame, before the shot is chosen. Each shot below
        // returns early, so exactly one shot runs per frame.
        f.impactPalette(0x0A0614, VIOLET, WHITE);

        if (t < PRESS) {
            FilmKit.pressShot(f, caster, casterYaw, FilmKit.shot(t, 0, PRESS));
            return;
        }
        if (t < RISE) {
            float u = FilmKit.shot(t, PRESS, RISE);
            class_243 from = base.method_1019(side.method_1021(10)).method_1019(toward.method_1021(-12))
                    .method_1031(0, 6, 0);
            FilmKit.riseShot(f, from, base.method_1031(0, 90, 0), 800, u, -10f);
            return;
        }

        // Out in space: the jump off the planet, the approach to the satellite, the orbit around it.
        Vector3d e = FilmKit.targetOnEarth();
        Vector3f n = FilmKit.targetNormal();
        Vector3d sat = satellite();
        if (t < JUMP) {
            float u = FilmKit.shot(t, RISE, JUMP);
            f.space = true;
            // With u running from 0 to 1, the distance goes from 8 to 68 above the target, which
            // is the start point a of the next shot, so the camera does not jump at the cut.
            double d = 8 + 60 * Math.pow(u, 2.2);
            f.spacePos.set(e.x + n.x * d, e.y + n.y * d, e.z + n.z * d);
            f.spaceLookAt(sat.x, sat.y, sat.z, 5 * u);
            f.spaceFov = 66;
            f.flash = 1 - Ease.span(t, RISE, RISE + 0.4f);
            f.speedLines = Ease.span(u, 0.5f, 1f);
            return;
        }
        if (t < SATELLITE) {
            float u = Ease.smooth(FilmKit.shot(t, JUMP, SATELLITE));
            f.space = true;
            // The end point b is the same orbit point the LOCK shot starts from, so the approach
            // flows straight into the orbit.
            Vector3d a = new Vector3d(e).add(n.x * 68.0, n.y * 68.0, n.z * 68.0), b = orbitPoint(1.8f, 70, 12);
            f.spacePos.set(a.lerp(b, u));
            f.spaceLookAt(sat.x, sat.y, sat.z, 3 * (1 - u));
            f.spaceFov = 62;
            f.flash = 1 - Ease.span(t, JUMP, JUMP + 0.3f);
            f.speedLines = 1 - u;
            return;
        }
        if (t < LOCK) {
            float u = FilmKit.shot(t, SATELLITE, LOCK);
            f.space = true;
            // Over this shot the camera circles from angle 1.8 to 3.0, its radius shrinks from 70
            // to 55, and it sinks from 12 above the orbit plane to 18 below it.
            f.spacePos.set(orbitPoint(1.8f + u * 1.2f, 70 - 15 * u, 12 - 30 * u));
            f.spaceLookAt(sat.x, sat.y, sat.z, 2f);
            f.spaceFov = 58;
            return;
        }
        if (t < LIFT) {
            float u = FilmKit.shot(t, LOCK, LIFT);
            f.space = true;
            // Behind the satellite, looking down at the target as the lock engages.
            Vector3d from = new Vector3d(sat.x + n.x * (34.0 + u * 10.0) + sideways().x * 16.0,
                    sat.y + n.y * (34.0 + u * 10.0) + sideways().y * 16.0,
                    sat.z + n.z * (34.0 + u * 10.0) + sideways().z * 16.0);
            f.spacePos.set(from);
            f.spaceLookAt(e.x, e.y, e.z, 0);
            f.spaceFov = 54 - 8 * u;
            f.shake = 1.4f * Ease.pulse(t, LOCK, 0.02f, 0.5f);
            return;
        }

        // The lift on the ground: screen warp builds while the ground rises and eases off before the reverse.
        float warping = 0.28f * Ease.span(t, LIFT + 0.3f, 14.5f)
                * (1 - Ease.span(t, 19.6f, REVERSE));

        if (t < UNDER) {
            float u = FilmKit.shot(t, LIFT, UNDER);
            class_243 cam = base.method_1019(toward.method_1021(-radius * 0.95))
                    .method_1019(side.method_1021(radius * 0.1)).method_1031(0, 5 + 6 * u, 0);
            // The look point climbs from 8 to 98 above base, so the camera tilts up as the ground
            // rises.
            class_243 look = base.method_1031(0, 8 + 90 * u, 0);
            f.camera.at(cam, look);
            f.camera.fov = 76;
            f.flash = 1 - Ease.span(t, LIFT, LIFT + 0.3f);
            f.impactWarp = warping;
            f.impactChroma = warping * 0.25f;
            f.shake = 0.35f * Ease.window(t, LIFT, 14.5f, 0.3f);
            return;
        }

        if (t < OVER) {
            float u = FilmKit.shot(t, UNDER, OVER);
            class_243 cam = base.method_1019(side.method_1021(radius * (0.35 - 0.25 * u)))
                    .method_1019(toward.method_1021(-radius * 0.2)).method_1031(0, 4, 0);
            // The look height uses Ease.span from LIFT rather than from UNDER, so it keeps rising
            // steadily across the cut from the shot before.
            class_243 look = base.method_1031(0, 6.0 + Ease.smooth(Ease.span(t, LIFT, OVER)) * 240, 0)
                    .method_1019(toward.method_1021(radius * 0.2 * u));
            f.camera.at(cam, look);
            f.camera.fov = 84;
            f.impactWarp = warping;
            f.impactChroma = warping * 0.25f;
            return;
        }

        // 19.6 is the hard-coded end of the overhead shot and also the point where the warp starts
        // to fade.
        if (t < 19.6f) {
            float u = FilmKit.shot(t, OVER, 19.6f);
            // tilt sweeps from -0.4 to 0.4 radians, which swings the camera's horizontal offset
            // across toward and side.
            float tilt = -0.4f + u * 0.8f;
            class_243 across = toward.method_1021(Math.cos(tilt)).method_1019(side.method_1021(Math.sin(tilt)));
            class_243 cam = base.method_1019(across.method_1021(-radius * 0.7)).method_1031(0, 330 + radius * 0.45, 0);
            f.camera.at(cam, base.method_1031(0, 240, 0));
            f.camera.fov = 72;
            f.impactWarp = warping;
            f.impactChroma = warping * 0.25f;
            return;
        }

        // This shot runs 0.25 past REVERSE so that the shake pulse at REVERSE plays while the
        // camera is still in space.
        if (t < REVERSE + 0.25f) {
            // Back at the satellite for the reverse.
            f.space = true;
            f.spacePos.set(orbitPoint(2.4f, 52, -8));
            f.spaceLookAt(sat.x, sat.y, sat.z, 0);
            f.spaceFov = 56;
            f.flash = 1 - Ease.span(t, 19.6f, 19.8f);
            f.shake = 1.6f * Ease.pulse(t, REVERSE, 0.02f, 0.3f);
            return;
        }

        if (t < REVEAL) {
            // The fall and the slam: the camera tracks the ground down, then pulls back on impact.
            float u = Ease.out(Ease.span(t, SLAM, SLAM + 0.7f));
            class_243 cam = base.method_1019(toward.method_1021(-radius * (0.95 + 0.7 * u)))
                    .method_1019(side.method_1021(radius * 0.1)).method_1031(0, 10 + 44 * u, 0);
            // The look height drops from 226 to 10 between SLAM - 1.15 and SLAM, which follows the
            // ground falling down.
            float fade = 1 - Ease.in(Ease.span(t, SLAM - 1.15f, SLAM));
            f.camera.at(cam, base.method_1031(0, 10 + 216 * fade, 0));
            f.camera.fov = 80;
            f.flash = 1 - Ease.span(t, 20.65f, 20.85f);
            f.shake = 2.8f * Ease.pulse(t, SLAM, 0.02f, 1.2f);
            return;
        }

        // The reveal: one wide shot rising over the crater until the fade.
        float u = FilmKit.shot(t, REVEAL, END);
        // The camera moves in from 1.3 to 0.95 radii behind base and rises by up to 0.85 radius,
        // while fade ramps in over the last stretch before END.
        class_243 cam = base.method_1019(toward.method_1021(-radius * (1.3 - 0.35 * u)))
                .method_1031(0, 40 + radius * 0.85 * Ease.smooth(u), 0);
        f.camera.at(cam, base);
        f.camera.fov = 70;
        f.fade = Ease.span(t, END - 0.7f, END - 0.15f);
    }

    @Override
    public void drawSpace(SpaceCanvas c, Frame f, float t) {
        FilmKit.milkyWay(c, 0.9f);
        FilmKit.sun(c, FilmKit.TO_SUN.x * 60000.0, FilmKit.TO_SUN.y * 60000.0, FilmKit.TO_SUN.z * 60000.0, 900, t);
        FilmKit.earth(c, 0, 0, 0, FilmKit.EARTH_RADIUS, 0.15f);
        // The Earth is drawn at the origin, and the satellite and target positions are in the same
        // space coordinates.
        FilmKit.moon(c, 260, 90, 380, 27);

        Vector3d sat = satellite();
        Vector3f n = FilmKit.targetNormal();
        // Charge builds from LOCK to LIFT, then drops to half over the 0.2 after REVERSE.
        float charge = Ease.span(t, LOCK, LIFT) * (1 - 0.5f * Ease.span(t, REVERSE, REVERSE + 0.2f));
        drawSatellite(c, sat, spinAngle(t), charge, t);
        // Glow and flare on the dish below the satellite once the lock engages.
        float lockOn = Ease.span(t, LOCK - 0.3f, LOCK + 0.2f);
        if (lockOn > 0) {
            // The dish is 24 below the satellite along the normal, on the side that faces the
            // target.
            Vector3d dish = new Vector3d(sat).sub(n.x * 24.0, n.y * 24.0, n.z * 24.0);
            c.glow(dish.x, dish.y, dish.z, 6 + 14 * charge, Geo.argb(0.7f * charge, VIOLET));
            c.flare(dish.x, dish.y, dish.z, 30 * charge, t * 0.6f, Geo.argb(0.5f * charge, LILAC));
        }
        // Bright burst around the satellite at the reverse.
        float snap = Ease.pulse(t, REVERSE, 0.02f, 0.5f);
        if (snap > 0) c.glow(sat.x, sat.y, sat.z, 80 * snap + 20, Geo.argb(0.8f * snap, WHITE));
    }

    @Override
    public void drawOverlay(FilmOverlay o, Frame f, float t) {
        // No HUD during the press and rise shots. From RISE on, the top-right shows a countdown to
        // LIFT, then to SLAM, then a fixed confirmation.
        if (t < RISE) return;
        o.brackets(HUD, 0.8f);
        o.uplink("DF-07", "ATLAS COLLAPSE", t, HUD, 1);
        if (t < LIFT) o.topRight("LIFT T-" + FilmOverlay.clock(LIFT - t), HUD, 1);
        else if (t < SLAM) o.topRight("SLAM T-" + FilmOverlay.clock(SLAM - t), HUD, 1);
        else o.topRight("SLAM CONFIRMED", HUD, 1);
        o.bottomRight("LOCK " + coords(), "[" + Keys.skipName() + "] skip", HUD, 0.9f);
    }

    /**
     * Each coordinate of base is formatted through method_15357 as an integer, using Locale.ROOT
     * so the text does not change with the user's locale.
     */
    private String coords() {
        return String.format(Locale.ROOT, "%d / %d / %d",
                class_3532.method_15357(base.field_1352), class_3532.method_15357(base.field_1351),
                class_3532.method_15357(base.field_1350));
    }

    @Override
    public void cues(float from, float to) {
        // Each check fires when its mark lies in the interval covered since the last call, so a
        // frame that skips a mark still plays that mark's sound.
        if (crossed(from, to, 0.05f)) {}
        if (crossed(from, to, 0.5f)) {}
        if (crossed(from, to, PRESS)) FilmSounds.play(ModSounds.FILM_RUSH, 0.9f, 0.9f);
        if (crossed(from, to, RISE - 0.5f)) FilmSounds.play(ModSounds.FILM_WIND, 0.8f, 1f);
        if (crossed(from, to, RISE)) {}
        if (crossed(from, to, JUMP)) {}
        if (crossed(from, to, SATELLITE - 0.6f)) FilmSounds.play(ModSounds.ATLAS_HUM, 0.9f, 1f);
        if (crossed(from, to, LOCK)) {}
        if (crossed(from, to, LIFT)) FilmSounds.play(ModSounds.ATLAS_LIFT, 1.1f, 1f);
        if (crossed(from, to, OVER - 2.5f)) FilmSounds.play(ModSounds.ATLAS_FLOAT, 0.9f, 1f);
        if (crossed(from, to, REVERSE - 0.8f)) {}
        if (crossed(from, to, REVERSE)) {
            // Other film audio is ducked before the reverse sound is led in, in this order.
            FilmSounds.duck();
            FilmSounds.leadIn(ModSounds.ATLAS_REVERSE, 0.6f, 1f, 1.5f);
        }
        if (crossed(from, to, SLAM)) {}
        if (crossed(from, to, REVEAL)) FilmSounds.play(ModSounds.ATLAS_AFTER, 0.8f, 1f);
    }

    @Override
    public float revealAt() {
        // RISE + 1.4, that is 5.
        return RISE + 1.4f;
    }
}
