/*
 * Plays the UNIT 01 camera cut from a list of shots that the constructor writes once, in rising
 * order of start beat. Each frame builds a scene for the wall time and picks the latest shot whose
 * beat has started. That shot places the camera from live angel and unit sockets or from site
 * points, and records its eye and subject through aim. frame then tests that pair against the
 * terrain heightmap and raises the eye, smoothing the raise across frames of the same shot. It
 * also adds letterbox, shake, sway, defocus and the closing fade. cues maps a wall-time interval
 * to story beats and starts each music section whose start falls inside it.
 */
package com.ralrania.client.unit01;

import com.ralrania.client.film.CameraPose;
import com.ralrania.client.film.Ease;
import com.ralrania.client.film.Film;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.film.Frame;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.skill.Timings;
import com.ralrania.strike.unit01.Unit01Site;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;

/**
 * UNIT 01's act as a list of <b>shots</b>, each starting at a beat of the
 * story clock and placing the camera until the next shot begins.
 *
 * <p>Inside its beat a shot is driven by {@code u}, its progress from 0 to 1,
 * rather than by wall-clock time.
 */
public final class Unit01Film extends Film {

    /** One shot: where its beat begins, and what the camera does. */
    private record Shot(float from, Place place) {}

    /** The camera for one shot: given the world, the frame's story beat, and
     *  how far through that beat we are, aim {@code cam}. */
    @FunctionalInterface
    private interface Place { void at(Unit01Scene sc, float t, float u, CameraPose cam); }

    /**
     * Filled by direct in rising order of start beat; shotAt depends on that order, because it
     * keeps the last entry that starts at or before t and takes the next entry's start as the end
     * of the beat.
     */
    private final List<Shot> shots = new ArrayList<>();

    /** Where the current shot put the camera and what it looks at, kept so the
     *  camera can be lifted over terrain afterwards. */
    @Nullable private class_243 aimEye;
    @Nullable private class_243 aimAt;

    /**
     * Height in blocks added to the eye; it is kept between frames so frame can ease it toward the
     * newly measured need while the same shot runs on.
     */
    private float lift;

    public Unit01Film(ClientStrike strike) {
        super(strike);
        // The whole cut sheet is written here once; nothing else in this class adds to shots
        // afterwards.
        direct();
    }

    /**
     * The story length of 281 beats, which is both the last shot's start and the end of the fade,
     * turned into wall time by Timings.Unit01.wall.
     */
    @Override public float length() { return Timings.Unit01.wall(281.0F); }

    // --- writing a shot ----------------------------------------------------

    /** A point on the stage, in site coordinates. */
    private static class_243 s(Unit01Scene sc, double x, double y, double z) {
        // Every stage coordinate in the cut sheet goes through sc.site, so shots are written
        // relative to the site and not in world coordinates.
        return sc.site(x, y, z);
    }

    /** The point a socket of the angel is at right now, or {@code fallback}
     *  when there is no angel. */
    private static class_243 angel(Unit01Scene sc, String socket, class_243 fallback) {
        Unit01Scene.Pose a = sc.angel();
        // With no angel the fallback is returned as is; several shots pass another socket lookup
        // as the fallback, so one missing pose resolves to the next point in the chain.
        return a != null ? a.socket(socket) : fallback;
    }

    /** The point a socket of the unit is at right now, or {@code fallback}
     *  when there is no unit. */
    private static class_243 unit(Unit01Scene sc, String socket, class_243 fallback) {
        Unit01Scene.Pose u = sc.unit();
        return u != null ? u.socket(socket) : fallback;
    }

    /** Eased blend from {@code a} to {@code b}. */
    private static class_243 mix(class_243 a, class_243 b, float u) {
        // The weight is u run through Ease.span over 0..1 and then Ease.inOut, so the blend
        // follows an eased curve and not a straight line in u.
        return a.method_35590(b, Ease.inOut(Ease.span(u, 0.0F, 1.0F)));
    }

    /** A site point relative to the second stage, 760 along z. */
    private static class_243 ds(Unit01Scene sc, double dx, double y, double dz) {
        return sc.site(dx, y, 760 + dz);
    }

    /** A point {@code dist} from {@code b} toward the land, raised by
     *  {@code up} and moved {@code side} across that direction. */
    private static class_243 towardLand(Unit01Scene sc, class_243 b, double dist, double up, double side) {
        // Only the horizontal direction from b to this fixed site point is used; the point's
        // height plays no part.
        class_243 mid = sc.site(93, 0, 381);
        double dx = mid.field_1352 - b.field_1352, dz = mid.field_1350 - b.field_1350;
        // The length has a floor of 1, so b on top of the fixed point does not divide by zero;
        // there ux and uz are both 0 and the result is b raised by up.
        double len = Math.max(1, Math.sqrt(dx * dx + dz * dz));
        double ux = dx / len, uz = dz / len;
        // (-uz, ux) is the horizontal perpendicular; e.g. with the direction along +x (ux 1, uz
        // 0), dist 640 and side -120 give x + 640 and z - 120.
        return new class_243(b.field_1352 + ux * dist - uz * side, b.field_1351 + up,
                              b.field_1350 + uz * dist + ux * side);
    }

    /** {@code subject} moved by a site-space offset. */
    private static class_243 off(Unit01Scene sc, class_243 subject, double dx, double dy, double dz) {
        // Subtracting sc.site(0, 0, 0) takes away the site's own position, leaving only the offset
        // as the site maps it, which is then added to the subject.
        class_243 o = sc.site(dx, dy, dz).method_1020(sc.site(0, 0, 0));
        return subject.method_1019(o);
    }

    // --- terrain -----------------------------------------------------------

    /** The ground height under a column; the site's height if the chunk is not
     *  loaded or has no ground. */
    private static double landAt(Unit01Scene sc, double x, double z) {
        // With no client level loaded, the site's own height is used.
        class_638 level = class_310.method_1551().field_1687;
        // Both coordinates are floored to whole blocks; shifting by 4 gives the chunk coordinates
        // for the loaded check, e.g. x -1.5 floors to -2, and -2 >> 4 is -1.
        int bx = class_3532.method_15357(x), bz = class_3532.method_15357(z);
        if (level != null && level.method_8393(bx >> 4, bz >> 4)) {
            int y = level.method_8624(class_2902.class_2903.field_13197, bx, bz);
            // A height at or below the level's lowest y counts as a column with no ground and
            // falls through to the site height.
            if (y > level.method_31607()) return y;
        }
        // The fallback is the height of the site origin, not of the column asked about.
        return sc.site(0, 0, 0).field_1351;
    }

    /** {@code h} above the ground at the point {@code dx,dz} away from {@code from}. */
    private static class_243 low(Unit01Scene sc, class_243 from, double dx, double dz, double h) {
        class_243 o = off(sc, from, dx, 0, dz);
        // Only the horizontal part of the offset is used; the height comes from the ground under
        // the moved column, plus h.
        return new class_243(o.field_1352, landAt(sc, o.field_1352, o.field_1350) + h, o.field_1350);
    }

    /** {@code h} above the ground exactly under {@code at}. */
    private static class_243 onLand(Unit01Scene sc, class_243 at, double h) {
        return new class_243(at.field_1352, landAt(sc, at.field_1352, at.field_1350) + h, at.field_1350);
    }

    /**
     * Calls must come in rising order of from; shotAt relies on it.
     */
    private void shot(float from, Place place) { shots.add(new Shot(from, place)); }

    /** How far the eye has to be raised before terrain no longer stands between
     *  it and the subject; 0 when the subject is under cover itself, 240 at most. */
    private static float needLift(class_243 eye, class_243 subject) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) return 0;
        // The eye and every sight-line sample read this heightmap kind; the subject's own column
        // is read with a different kind.
        class_2902.class_2903 kind = class_2902.class_2903.field_13197;
        // A subject below its own column's surface is not lifted for.
        int under = level.method_8624(class_2902.class_2903.field_13203,
                class_3532.method_15357(subject.field_1352), class_3532.method_15357(subject.field_1350));
        // A heightmap value of -60 or less is treated as no data; otherwise a subject more than 2
        // blocks below its column's surface gives 0, so the eye is not raised for ground that
        // hides the subject anyway.
        if (under > -60 && subject.field_1351 < under - 2) return 0;

        // The eye is tried raised by 0, 6, 12 and so on up to 240, 41 heights in all, and the
        // first clear one is returned, so the result is a multiple of 6.
        for (int up = 0; up <= 240; up += 6) {
            class_243 e = eye.method_1031(0, up, 0);
            int own = level.method_8624(kind, class_3532.method_15357(e.field_1352), class_3532.method_15357(e.field_1350));
            // The raised eye is blocked by its own column if it is less than 3 blocks above that
            // column's surface; then no samples are taken.
            boolean blocked = own > -60 && e.field_1351 < own + 3;
            // Sample the sight line up to 92% of the way to the subject.
            for (int k = 1; k < 28 && !blocked; k++) {
                class_243 p = e.method_35590(subject, k / 28.0 * 0.92);
                int h = level.method_8624(kind, class_3532.method_15357(p.field_1352), class_3532.method_15357(p.field_1350));
                // A sample is blocked when it is less than 1 block above the ground under it.
                blocked = h > -60 && p.field_1351 < h + 1;
            }
            if (!blocked) return up;
        }
        // Reached only when all 41 heights are blocked.
        return 240;
    }

    /**
     * Start beat of the shot the current lift belongs to; -1 matches no shot, since every start is
     * 0 or more, so the first frame takes its lift at once.
     */
    private float liftShot = -1;

    /** Record what this shot is aimed at, and move the camera there. */
    private void aim(CameraPose cam, class_243 eye, class_243 subject) {
        // The pair is kept for frame's terrain check; a shot that called aim more than once would
        // leave only its last pair.
        aimEye = eye; aimAt = subject;
        cam.at(eye, subject);
    }

    // --- the cut sheet -----------------------------------------------------

    private void direct() {
        // Many later shots pass this same constant as their socket fallback, not a site point.
        class_243 zero = class_243.field_1353;

        // Beats 0 to 7: the eye rises from 4 to 10 above caster while the field of view eases from
        // 55 down to 33, holding on the angel's pelvis.
        shot(0, (sc, t, u, cam) -> {
            class_243 eye = caster.method_1031(0, 4 + 6 * u, 0);
            aim(cam, eye, angel(sc, "pelvis", s(sc, 0, 8000, 0)));
            cam.fov = 55 - 22 * Ease.inOut(u);
        });

        // Fixed eye; fov falls in a straight line from 38 at u 0 to 26 at u 1 over beats 7 to 12.
        shot(7.0F, (sc, t, u, cam) -> {
            aim(cam, s(sc, -160, 18, 70), angel(sc, "pelvis", s(sc, 0, 3000, 0)));
            cam.fov = 38 - 12 * u;
        });

        shot(12, (sc, t, u, cam) -> {
            aim(cam, s(sc, -420, 90, 200), angel(sc, "pelvis", s(sc, 0, 2500, 0)));
            cam.fov = 45;
        });

        // The eye hangs off the pelvis, its site-space height moving from -90 to -30 across the
        // beat, looking up at the chest, which falls back to the pelvis point.
        shot(18.0F, (sc, t, u, cam) -> {
            class_243 a = angel(sc, "pelvis", s(sc, 0, 2000, 0));
            aim(cam, off(sc, a, -170, -90 + 60 * u, 70), angel(sc, "chest", a));
            cam.fov = 62;
        });

        shot(21.8F, (sc, t, u, cam) -> { aim(cam, s(sc, -240, 6, 150), angel(sc, "pelvis", s(sc, 0, 800, 0))); cam.fov = 75; });

        // The eye drifts between two close site points with the eased blend while the aim stays on
        // one fixed point.
        shot(24.0F, (sc, t, u, cam) -> {
            aim(cam, mix(s(sc, -330, 120, 330), s(sc, -300, 110, 310), u), s(sc, 0, 50, 0));
            cam.fov = 55;
        });

        shot(26.5F, (sc, t, u, cam) -> {
            aim(cam, mix(s(sc, -420, 70, 220), s(sc, -340, 60, 180), u), s(sc, 0, 60, 0));
            cam.fov = 55;
        });

        shot(30.0F, (sc, t, u, cam) -> {
            class_243 hand = angel(sc, "palmL", s(sc, 0, 20, 0));
            aim(cam, off(sc, hand, -210, 40, 90), hand);
            cam.fov = 45;
        });

        shot(32.3F, (sc, t, u, cam) -> {
            class_243 head = angel(sc, "eyes", s(sc, 0, 60, 0));
            aim(cam, off(sc, head, -200, 20, 90), head);
            cam.fov = 40;
        });

        // The aim slides from pelvis to eyes over the beat; with no angel both lookups return the
        // point 120 up, so the aim holds still.
        shot(34.0F, (sc, t, u, cam) -> {
            class_243 eyes = angel(sc, "eyes", s(sc, 0, 120, 0));
            aim(cam, s(sc, -170, 8, 50), mix(angel(sc, "pelvis", eyes), eyes, u));
            cam.fov = 60;
        });

        shot(40.0F, (sc, t, u, cam) -> {
            aim(cam, mix(s(sc, -330, 80, -130), s(sc, -300, 75, -100), u), angel(sc, "chest", s(sc, 0, 90, 0)));
            cam.fov = 50;
        });

        // Close on the face: the z offset moves from -30 to -20 and fov from 44 to 36 across the
        // beat.
        shot(44.0F, (sc, t, u, cam) -> {
            class_243 face = angel(sc, "eyes", s(sc, 0, 135, 0));
            aim(cam, off(sc, face, -70, -12, -30 + 10 * u), face);
            cam.fov = 44 - 8 * u;
        });

        shot(47.5F, (sc, t, u, cam) -> {
            class_243 face = angel(sc, "eyes", s(sc, 0, 135, 0));
            class_243 hit = s(sc, Unit01Site.FIRE_1.field_1352, 0, Unit01Site.FIRE_1.field_1350);
            // back is the unit direction from the hit point to the face, so the eye sits 90 beyond
            // the face, on the far side from FIRE_1, and 35 up, looking across the face to the hit
            // on the ground plane.
            class_243 back = face.method_1020(hit).method_1029();
            aim(cam, face.method_1019(back.method_1021(90)).method_1031(0, 35, 0), hit);
            cam.fov = 60;
        });

        shot(50.0F, (sc, t, u, cam) -> {
            aim(cam, mix(s(sc, -170, 270, -150), s(sc, -120, 260, -170), u), s(sc, -20, 0, -410));
            cam.fov = 62;
        });

        shot(55.0F, (sc, t, u, cam) -> {
            aim(cam, s(sc, -330, 70, -330), s(sc, -60, 0, -420));
            cam.fov = 55;
        });

        shot(56.5F, (sc, t, u, cam) -> {
            class_243 chest = angel(sc, "chest", s(sc, 0, 100, 0));
            class_243 palm = angel(sc, "palmR", chest);
            // The angel's flat facing; the eye stands in front of a point 40% of the way from
            // chest to right palm, 260 out at u 0 closing to 230 at u 1, and 30 down.
            class_243 face = frontOf(sc, 1);
            class_243 mid = chest.method_35590(palm, 0.4);
            aim(cam, mid.method_1019(face.method_1021(260 - 30 * u)).method_1031(0, -30, 0),
                     mid.method_1031(0, 10, 0));
            cam.fov = 52;
        });

        shot(58.502F, (sc, t, u, cam) -> {
            class_243 palm = s(sc, Unit01Site.PALM.field_1352, Unit01Site.PALM.field_1351, Unit01Site.PALM.field_1350);
            class_243 hit  = s(sc, Unit01Site.FIRE_2.field_1352, 30, Unit01Site.FIRE_2.field_1350);
            class_243 mid  = palm.method_35590(hit, 0.55);
            // The camera stands on the caster's side of the line from palm to hit.
            class_243 along = hit.method_1020(palm);
            // (-z, 0, x) is a quarter turn in the horizontal plane; e.g. along (10, y, 0) gives
            // side (0, 0, 1).
            class_243 side = new class_243(-along.field_1350, 0, along.field_1352).method_1029();
            class_243 toCaster = caster.method_1020(mid);
            // A negative dot product means side points away from caster, so it is reversed; a dot
            // product of exactly zero keeps it.
            if (side.method_1026(toCaster) < 0) side = side.method_1021(-1);
            // The eye is 300 out along side and 40 up from the point 55% of the way from palm to
            // hit.
            aim(cam, mid.method_1019(side.method_1021(300)).method_1031(0, 40, 0), mid);
            cam.fov = 58;
        });

        shot(59.485F, (sc, t, u, cam) -> {
            class_243 palm = s(sc, Unit01Site.PALM.field_1352, 0, Unit01Site.PALM.field_1350);
            class_243 hit  = s(sc, Unit01Site.FIRE_2.field_1352, 0, Unit01Site.FIRE_2.field_1350);
            // Palm and hit are both taken at height 0 here, so the heading is flat.
            class_243 way = new class_243(hit.field_1352 - palm.field_1352, 0, hit.field_1350 - palm.field_1350).method_1029();
            class_243 side = new class_243(-way.field_1350, 0, way.field_1352);
            // mid lies beyond the hit by 200 times the frame scale along the palm-to-hit heading.
            class_243 mid = hit.method_1019(way.method_1021(200 * sc.frame.scale()));
            if (side.method_1026(caster.method_1020(mid)) < 0) side = side.method_1021(-1);
            // The eye is 640 to the caster's side, 120 back toward the palm, and 170 to 190 up as
            // u goes from 0 to 1.
            aim(cam, mid.method_1019(side.method_1021(640)).method_1019(way.method_1021(-120)).method_1031(0, 170 + 20 * u, 0),
                     mid.method_1031(0, 40, 0));
            cam.fov = 62;
        });

        shot(63.0F, (sc, t, u, cam) -> {
            class_243 face = angel(sc, "eyes", s(sc, 0, 135, 0));
            aim(cam, off(sc, face, -90, -20, 40), face);
            cam.fov = 45;
        });
        shot(65.0F, (sc, t, u, cam) -> {
            // From here the stage shots use ds, so their points are measured from the second
            // stage.
            aim(cam, mix(ds(sc, -200, 55, 70), ds(sc, -170, 50, 50), u), ds(sc, 0, 0, 0));
            cam.fov = 55;
        });

        shot(68.5F, (sc, t, u, cam) -> {
            class_243 face = angel(sc, "eyes", s(sc, 0, 135, 0));
            // Only the flat direction from the face to this point is used next, so its height does
            // not tilt the camera.
            class_243 toward = s(sc, 0, face.field_1351 - sc.frame.oy(), 760).method_1020(face);
            class_243 flat = new class_243(toward.field_1352, 0, toward.field_1350).method_1029();
            // The eye sits 110 from the face toward the second stage and 25 below it, looking back
            // at the face.
            aim(cam, face.method_1019(flat.method_1021(110)).method_1031(0, -25, 0), face);
            cam.fov = 45;
        });

        shot(72.0F, (sc, t, u, cam) -> {
            aim(cam, ds(sc, -40, 150, 50), ds(sc, 0, 0, 0));
            cam.fov = 55;
        });

        shot(76.0F, (sc, t, u, cam) -> {
            aim(cam, mix(ds(sc, -78, 120, 62), ds(sc, -64, 108, 50), u), ds(sc, 0, -4, 0));
            cam.fov = 58;
        });

        shot(80.0F, (sc, t, u, cam) -> {
            // The eye circles the stage point at radius 46, the angle moving from -2.2 to -1.7
            // radians while the height drops from 150 to 140.
            double a = -2.2 + 0.5 * u;
            aim(cam, ds(sc, Math.cos(a) * 46, 150 - 10 * u, Math.sin(a) * 46), ds(sc, 0, -10, 0));
            cam.fov = 62;
        });

        shot(86.0F, (sc, t, u, cam) -> {
            class_243 shoulder = unit(sc, "shoulderR", ds(sc, 0, -40, 0));
            class_243 wrist = unit(sc, "wristR", shoulder.method_1031(0, -36, 0));
            // The aim walks down the right arm from shoulder to wrist over the beat.
            class_243 along = mix(shoulder, wrist, u);
            class_243 front = front(sc, 0);
            // Outward from the pelvis to the shoulder, flattened; the front if too short.
            class_243 out = shoulder.method_1020(unit(sc, "pelvis", shoulder));
            out = new class_243(out.field_1352, 0, out.field_1350);
            // A squared length under 0.0001 means the shoulder sits almost straight above the
            // pelvis, so the front is used instead of normalising a near-zero vector.
            out = out.method_1027() < 0.0001 ? front : out.method_1029();
            aim(cam, along.method_1019(front.method_1021(15)).method_1019(out.method_1021(7)).method_1031(0, 5, 0),
                     along.method_1031(0, -3, 0));
            cam.fov = 58;
        });

        shot(89.2F, (sc, t, u, cam) -> {
            class_243 chest = unit(sc, "chest", ds(sc, 0, -30, 0));
            class_243 front = front(sc, 0);
            // Eye and aim sink with the same eased u: the eye from 8 above the chest to 22 below
            // it, the aim from the chest to 16 below it.
            aim(cam, chest.method_1019(front.method_1021(24)).method_1031(0, 8 - 30 * Ease.inOut(u), 0),
                     chest.method_1031(0, -16 * Ease.inOut(u), 0));
            cam.fov = 70;
        });

        shot(92.6F, (sc, t, u, cam) -> {
            class_243 head = unit(sc, "eyes", ds(sc, 0, 100, 0));
            // Fixed stage eye sinking from 150 to 135, aimed 25 below the unit's eyes.
            aim(cam, ds(sc, -160, 150 - 15 * u, -60), head.method_1031(0, -25, 0));
            cam.fov = 50;
        });

        shot(96.6F, (sc, t, u, cam) -> {
            class_243 chest = unit(sc, "chest", ds(sc, 0, 80, 0));
            aim(cam, ds(sc, -92, 3, -38), chest.method_1031(0, 8, 0));
            cam.fov = 74;
        });

        shot(98.4F, (sc, t, u, cam) -> {
            class_243[] h = Unit01Heli.seen(sc, 1);
            // With nothing returned by seen, the unit is framed from a stage point and fov is not
            // set by this shot.
            if (h == null) { aim(cam, ds(sc, -170, 80, -5), unit(sc, "chest", ds(sc, 0, 90, 0))); return; }
            class_243 up = h[1].method_1036(h[3]).method_1029();
            // The eye is entry 0 of the array, moved 6.4 along entry 1 and 1 along the normalised
            // method_1036 product of entries 1 and 3.
            class_243 eye = h[0].method_1019(h[1].method_1021(6.4)).method_1019(up.method_1021(1));
            // The aim follows where the target was a moment earlier.
            float lag = 0.28F;
            // A second scene at the wall time of beat t - 0.28 gives the target with the same
            // seed, so the aim trails it by that much story time.
            Unit01Scene behind = new Unit01Scene(sc.strike, Timings.Unit01.wall(t - lag));
            class_243 follow = Unit01Heli.target(behind, sc.strike.seed, 1, t - lag);
            aim(cam, eye, follow);
            float panic = Ease.span(t, Unit01Heli.PANIC, 103.399994F);
            // fov blends from 26 to 19 with a smooth ease over beats 98.4 to 102.6, then widens by
            // up to 30 as panic rises from Unit01Heli.PANIC to about 103.4.
            cam.fov = class_3532.method_16439(Ease.smooth(Ease.span(t, 98.4F, 102.6F)), 26, 19) + 30 * Ease.out(panic);
            // Roll is the arcsine of entry 3's y, with -1 and 1 given as bounds so asin stays
            // defined, in degrees times 0.8; e.g. y 0.5 gives 30 degrees and a roll of 24.
            cam.roll = (float) Math.toDegrees(Math.asin(class_3532.method_15350(h[3].field_1351, -1, 1))) * 0.8F;
        });

        shot(104.0F, (sc, t, u, cam) -> {
            class_243 face = angel(sc, "eyes", s(sc, 0, 135, 150));
            // The eye is 70 from the angel's face toward the unit's eyes and 6 down, looking back
            // at the angel; the next shot mirrors this from the unit's side.
            aim(cam, face.method_1019(unit(sc, "eyes", ds(sc, 0, 125, 0)).method_1020(face).method_1029().method_1021(70)).method_1031(0, -6, 0),
                     face);
            cam.fov = 40;
        });

        shot(106.0F, (sc, t, u, cam) -> {
            class_243 face = unit(sc, "eyes", ds(sc, 0, 125, 0));
            aim(cam, face.method_1019(angel(sc, "eyes", s(sc, 0, 135, 150)).method_1020(face).method_1029().method_1021(70)).method_1031(0, -6, 0),
                     face);
            cam.fov = 40;
        });

        shot(107.0F, (sc, t, u, cam) -> {
            // mid is halfway between the two pelvises.
            class_243 mid = angel(sc, "pelvis", zero).method_35590(unit(sc, "pelvis", zero), 0.5);
            aim(cam, off(sc, mid, -330, 290, 20), mid.method_1031(0, 20, 0));
            cam.fov = 62;
        });

        shot(109.6F, (sc, t, u, cam) -> {
            class_243 face = angel(sc, "eyes", zero);
            class_243 chest = unit(sc, "chest", zero);
            // back points from the unit's chest to the angel's face, so the eye is 60 past the
            // face on the far side from the chest and 20 up.
            class_243 back = face.method_1020(chest).method_1029();
            aim(cam, face.method_1019(back.method_1021(60)).method_1031(0, 20, 0), chest);
            cam.fov = 55;
        });

        shot(113.0F, (sc, t, u, cam) -> {
            // mid-point of the two feet; the aim falls back to that point if the unit is gone.
            class_243 feet = unit(sc, "footL", zero).method_35590(unit(sc, "footR", zero), 0.5);
            aim(cam, off(sc, feet, -80, 6, -40), unit(sc, "chest", feet));
            cam.fov = 62;
        });

        shot(114.6F, (sc, t, u, cam) -> {
            class_243 chest = unit(sc, "chest", zero);
            aim(cam, off(sc, chest, 25, -45, -105), unit(sc, "eyes", chest));
            cam.fov = 46;
        });

        shot(115.35F, (sc, t, u, cam) -> {
            class_243 chest = unit(sc, "chest", zero);
            // The z offset slides from 60 to 90 across the beat.
            aim(cam, off(sc, chest, -330, 40, 60 + 30 * u), chest.method_1031(0, 10, 0));
            cam.fov = 58;
        });

        shot(116.4F, (sc, t, u, cam) -> {
            class_243 pelvis = unit(sc, "pelvis", zero);
            aim(cam, off(sc, pelvis, -235, 5, 10), pelvis.method_1031(0, 18, 0));
            cam.fov = 52;
        });

        shot(117.7F, (sc, t, u, cam) -> {
            class_243 chest = unit(sc, "chest", zero);
            aim(cam, off(sc, chest, -60, -70, -210 + 40 * u), chest.method_1031(0, 10, 0));
            cam.fov = 55;
        });

        shot(118.7F, (sc, t, u, cam) -> {
            class_243 chest = angel(sc, "chest", zero);
            aim(cam, off(sc, chest, 45, 30, -55), unit(sc, "chest", chest));
            cam.fov = 50;
        });

        shot(119.2F, (sc, t, u, cam) -> {
            class_243 mid = angel(sc, "chest", zero).method_35590(unit(sc, "chest", zero), 0.5);
            aim(cam, off(sc, mid, -250, -10, 10), mid);
            cam.fov = 50;
        });

        // The camera backs off further the wider the two chests are apart.
        shot(123.2F, (sc, t, u, cam) -> {
            class_243 a = angel(sc, "chest", zero);
            class_243 b = unit(sc, "chest", a);
            class_243 mid = a.method_35590(b, 0.5);
            // gap is the horizontal distance between the chests; e.g. a gap of 100 puts the eye at
            // an x offset of -(150 + 90) = -240.
            double gap = Math.sqrt((a.field_1352 - b.field_1352) * (a.field_1352 - b.field_1352)
                    + (a.field_1350 - b.field_1350) * (a.field_1350 - b.field_1350));
            aim(cam, off(sc, mid, -(150 + 0.9 * gap), 5, -10), mid.method_1031(0, -10, 0));
            cam.fov = 52;
        });

        shot(125.6F, (sc, t, u, cam) -> {
            class_243 a = angel(sc, "chest", zero);
            class_243 b = unit(sc, "chest", a);
            aim(cam, off(sc, a, -95, 20, -120), b.method_1031(0, -15, 0));
            cam.fov = 52;
        });

        shot(126.9F, (sc, t, u, cam) -> {
            class_243 a = angel(sc, "chest", zero);
            class_243 b = unit(sc, "chest", a);
            // mid is 62% of the way toward the unit, and the eye backs off 130 plus 0.8 of the
            // gap.
            class_243 mid = a.method_35590(b, 0.62);
            double gap = Math.sqrt((a.field_1352 - b.field_1352) * (a.field_1352 - b.field_1352)
                    + (a.field_1350 - b.field_1350) * (a.field_1350 - b.field_1350));
            aim(cam, off(sc, mid, -(130 + 0.8 * gap), -15, 25), mid.method_1031(0, -25, 0));
            cam.fov = 54;
        });

        shot(130.0F, (sc, t, u, cam) -> {
            class_243 mid = angel(sc, "pelvis", zero).method_35590(unit(sc, "pelvis", zero), 0.5);
            aim(cam, off(sc, mid, -380, 40, -20), mid.method_1031(0, 30, 0));
            cam.fov = 55;
        });

        shot(135.6F, (sc, t, u, cam) -> {
            class_243[] h = Unit01Heli.seen(sc, 0);
            class_243 mid = angel(sc, "pelvis", zero).method_35590(unit(sc, "pelvis", zero), 0.5);
            if (h == null) { aim(cam, off(sc, mid, -380, 40, -20), mid.method_1031(0, 30, 0)); return; }
            // d is the unit direction from entry 4 to entry 2 of the array, and side comes from
            // its method_1036 product with straight up.
            class_243 d = h[2].method_1020(h[4]).method_1029();
            class_243 side = d.method_1036(new class_243(0, 1, 0)).method_1029();
            // The eye is 30 behind entry 4 along d at u 0 and 24 at u 1, 6 to the side and 5 up,
            // aiming 140 ahead along d.
            class_243 eye = h[4].method_1020(d.method_1021(30 - 6 * u)).method_1019(side.method_1021(6))
                               .method_1031(0, 5, 0);
            aim(cam, eye, h[4].method_1019(d.method_1021(140)));
            cam.fov = 56;
        });

        shot(138.6F, (sc, t, u, cam) -> {
            class_243 a = angel(sc, "chest", zero);
            class_243 b = unit(sc, "pelvis", a);
            class_243 mid = a.method_35590(b, 0.55);
            double gap = Math.sqrt((a.field_1352 - b.field_1352) * (a.field_1352 - b.field_1352)
                    + (a.field_1350 - b.field_1350) * (a.field_1350 - b.field_1350));
            aim(cam, off(sc, mid, -(190 + 0.8 * gap), -20, 0), mid.method_1031(0, -15 - 20 * u, 0));
            cam.fov = 50;
        });

        shot(141.8F, (sc, t, u, cam) -> {
            class_243 body = unit(sc, "chest", zero);
            aim(cam, off(sc, body, -160, 25, 40), body);
            cam.fov = 55;
        });

        shot(144.0F, (sc, t, u, cam) -> {
            class_243 palm = angel(sc, "palmR", zero);
            aim(cam, off(sc, palm, -90, 20, -30), unit(sc, "chest", palm));
            cam.fov = 48;
        });

        shot(149.0F, (sc, t, u, cam) -> {
            class_243 head = unit(sc, "eyes", zero);
            aim(cam, off(sc, head, -70, 30 - 10 * u, 30), head);
            cam.fov = 45;
        });

        shot(155, (sc, t, u, cam) -> {
            class_243 hand = unit(sc, "palmL", zero);
            aim(cam, off(sc, hand, -35, 12, 20), hand);
            cam.fov = 40;
        });

        shot(158.8F, (sc, t, u, cam) -> {
            class_243 eyes = unit(sc, "eyes", zero);
            aim(cam, off(sc, eyes, -30, 10, 10), eyes);
            cam.fov = 36;
        });

        shot(160, (sc, t, u, cam) -> {
            class_243 head = unit(sc, "mouth", zero);
            aim(cam, off(sc, head, -55, -25, 20), head);
            cam.fov = 42;
        });

        shot(164.2F, (sc, t, u, cam) -> {
            class_243 mid = angel(sc, "chest", zero).method_35590(unit(sc, "chest", zero), 0.5);
            aim(cam, off(sc, mid, -260, 10, 30), mid);
            cam.fov = 55;
        });

        shot(165.6F, (sc, t, u, cam) -> {
            class_243 mid = angel(sc, "chest", zero).method_35590(unit(sc, "chest", zero), 0.45);
            aim(cam, off(sc, mid, -380, -20, 40), mid.method_1031(0, 10, 0));
            cam.fov = 60;
        });

        shot(167.0F, (sc, t, u, cam) -> {
            class_243 pelvis = unit(sc, "pelvis", zero);
            aim(cam, off(sc, pelvis, -200, -20, 30), pelvis.method_1031(0, 10, 0));
            cam.fov = 55;
        });

        shot(168.4F, (sc, t, u, cam) -> {
            class_243 chest = unit(sc, "chest", zero);
            // The eye swings round the chest: x offset from -120 to -80, z offset from -80 to 80
            // over the beat.
            aim(cam, off(sc, chest, -120 + 40 * u, 30, -80 + 160 * u), chest);
            cam.fov = 50;
        });

        shot(171.5F, (sc, t, u, cam) -> {
            class_243[] h = Unit01Heli.seen(sc, 2);
            class_243 chest = unit(sc, "chest", zero);
            if (h == null) { aim(cam, off(sc, chest, -100, 30, 60), chest); return; }
            class_243 d = h[2].method_1020(h[4]).method_1029();
            class_243 side = d.method_1036(new class_243(0, 1, 0)).method_1029();
            // The eye is 15 behind entry 4, 6 to 4 across the other way and 3.5 below, aimed
            // straight at entry 2.
            class_243 eye = h[4].method_1020(d.method_1021(15)).method_1020(side.method_1021(6 - 2 * u))
                               .method_1031(0, -3.5, 0);
            aim(cam, eye, h[2]);
            cam.fov = 52;
        });

        shot(175.0F, (sc, t, u, cam) -> {
            class_243 mid = angel(sc, "pelvis", zero).method_35590(unit(sc, "pelvis", zero), 0.5);
            aim(cam, off(sc, mid, -380, 40, -20), mid.method_1031(0, 30, 0));
            cam.fov = 55;
        });

        shot(177.6F, (sc, t, u, cam) -> {
            class_243 pelvis = unit(sc, "pelvis", zero);
            aim(cam, off(sc, pelvis, 40, 45, 300), pelvis.method_1031(0, 25, 0));
            cam.fov = 64;
        });

        // Over the unit's shoulder, looking at the angel.
        shot(179.15F, (sc, t, u, cam) -> {
            class_243 pelvis = unit(sc, "pelvis", zero);
            // With no angel the target is 100 along -z from the pelvis, so back comes out as +z.
            class_243 target = angel(sc, "chest", pelvis.method_1031(0, 0, -100));
            class_243 back = pelvis.method_1020(target);
            back = new class_243(back.field_1352, 0, back.field_1350);
            // Under 1 in squared length the two stand nearly in one column, so +z is used.
            back = back.method_1027() < 1 ? new class_243(0, 0, 1) : back.method_1029();
            class_243 side = new class_243(-back.field_1350, 0, back.field_1352);
            // The eye is 150 behind the unit on the far side from the angel, 95 to the side and 85
            // up.
            aim(cam, pelvis.method_1019(back.method_1021(150)).method_1019(side.method_1021(95)).method_1031(0, 85, 0),
                     target.method_1031(0, 10, 0));
            cam.fov = 60;
        });

        shot(182.8F, (sc, t, u, cam) -> {
            class_243 palm = angel(sc, "palmR", zero);
            class_243 mid = angel(sc, "chest", zero).method_35590(unit(sc, "chest", zero), 0.5);
            // The weight here is Ease.span of t over 183.6 to 184.8, not u, so the aim moves from
            // the chests' midpoint toward 300 above the right palm on its own timing.
            aim(cam, off(sc, mid, -240, -40, 90), mix(mid, palm.method_1031(0, 300, 0),
                    Ease.span(t, 183.6F, 184.8F)));
            cam.fov = 64;
        });

        shot(186.3F, (sc, t, u, cam) -> {
            class_243 core = angel(sc, "core", zero);
            aim(cam, off(sc, core, -90, 20, 50), core);
            cam.fov = 45;
        });

        shot(189.0F, (sc, t, u, cam) -> {
            class_243 head = unit(sc, "eyes", zero);
            aim(cam, off(sc, head, -110, -60, 40), head);
            cam.fov = 50;
        });

        shot(190.0F, (sc, t, u, cam) -> {
            class_243 chest = unit(sc, "chest", zero);
            // An orbit of radius 200 about the chest over ten beats, the angle going from -1.2 to
            // -0.3 radians.
            double a = -1.2 + 0.9 * u;
            aim(cam, off(sc, chest, Math.cos(a) * 200, 10, Math.sin(a) * 200), chest);
            cam.fov = 52;
        });

        shot(200.0F, (sc, t, u, cam) -> {
            class_243 mouth = unit(sc, "mouth", zero);
            aim(cam, off(sc, mouth, -150, 25, 120), mouth.method_1031(0, -15, 0));
            cam.fov = 46;
        });

        shot(202.5F, (sc, t, u, cam) -> {
            class_243 chest = unit(sc, "chest", zero);
            aim(cam, off(sc, chest, -420, 30, 0), chest);
            cam.fov = 60;
        });

        shot(205.0F, (sc, t, u, cam) -> {
            class_243 b = sc.blastCentre;
            // Both ends come from towardLand off the blast centre, so the eye stays on the side
            // facing the fixed land point wherever blastCentre is.
            aim(cam, mix(towardLand(sc, b, 640, 140, -120), towardLand(sc, b, 600, 130, -100), u),
                     b.method_1031(0, 160, 0));
            cam.fov = 60;
        });

        shot(209.0F, (sc, t, u, cam) -> {
            class_243 b = sc.blastCentre;
            aim(cam, mix(towardLand(sc, b, 560, 60, 220), towardLand(sc, b, 520, 70, 160), u),
                     b.method_1031(0, 200, 0));
            cam.fov = 62;
        });

        shot(212.0F, (sc, t, u, cam) -> {
            class_243 head = unit(sc, "head", sc.blastCentre);
            class_243 away = new class_243(head.field_1352 - sc.blastCentre.field_1352, 0,
                                            head.field_1350 - sc.blastCentre.field_1350);
            // Under 1 in squared length the head is almost over the centre, so +x is used.
            away = away.method_1027() < 1 ? new class_243(1, 0, 0) : away.method_1029();
            class_243 side = new class_243(-away.field_1350, 0, away.field_1352);
            // The eye is 170 from the head toward the blast centre, 130 to 110 to the side, and
            // set 70 above the ground there.
            aim(cam, onLand(sc, head.method_1019(away.method_1021(-170)).method_1019(side.method_1021(130 - 20 * u)), 70),
                     head.method_1031(0, -10, 0));
            cam.fov = 50;
        });

        shot(214.0F, (sc, t, u, cam) -> {
            class_243 b = sc.blastCentre;
            class_243 chest = unit(sc, "chest", b);
            class_243 away = new class_243(chest.field_1352 - b.field_1352, 0, chest.field_1350 - b.field_1350);
            away = away.method_1027() < 1 ? new class_243(1, 0, 0) : away.method_1029();
            class_243 side = new class_243(-away.field_1350, 0, away.field_1352);
            // sc.blast times 6 passed to method_15363 with 1200 and 2000; with h 1500 and full
            // climb the aim sits 140 + 480 = 620 above the centre.
            double h = class_3532.method_15363(sc.blast * 6f, 1200f, 2000f);
            // The aim climbs with the blast over the shot.
            float climb = Ease.inOut(Ease.span(t, 215f, 231.5f));
            aim(cam, onLand(sc, chest.method_1019(away.method_1021(230)).method_1019(side.method_1021(110)), 40),
                     b.method_1031(0, 140 + 0.32 * h * climb, 0));
            cam.fov = 70;
        });

        shot(232.0F, (sc, t, u, cam) -> {
            class_243 b = sc.blastCentre;
            double h = class_3532.method_15363(sc.blast * 6f, 1200f, 2000f);
            aim(cam, mix(towardLand(sc, b, 880, 200, 60), towardLand(sc, b, 860, 190, 40), u),
                     b.method_1031(0, 0.47 * h, 0));
            cam.fov = 76;
        });

        shot(238.0F, (sc, t, u, cam) -> {
            class_243 chest = unit(sc, "chest", sc.blastCentre.method_1031(0, 90, 0));
            // The body facing turned 0.3 radians; the eye looks back at the unit from 210 to 190
            // out and 10 above the ground there.
            class_243 front = frontBody(sc, 0.3);
            aim(cam, onLand(sc, chest.method_1019(front.method_1021(210 - 20 * u)), 10), unit(sc, "eyes", chest));
            cam.fov = 48;
        });

        shot(261.0F, (sc, t, u, cam) -> {
            class_243 chest = unit(sc, "chest", sc.blastCentre.method_1031(0, 90, 0));
            class_243 front = frontBody(sc, 0.45);
            aim(cam, mix(chest.method_1019(front.method_1021(300)).method_1031(0, -50, 0),
                         chest.method_1019(front.method_1021(240)).method_1031(0, -45, 0), u), chest);
            cam.fov = 50;
        });

        shot(271.0F, (sc, t, u, cam) -> {
            class_243 eyes = unit(sc, "eyes", sc.blastCentre.method_1031(0, 125, 0));
            class_243 front = frontBody(sc, 0.1);
            aim(cam, mix(eyes.method_1019(front.method_1021(95)).method_1031(0, -12, 0),
                         eyes.method_1019(front.method_1021(78)).method_1031(0, -10, 0), u), eyes);
            cam.fov = 40;
        });

        shot(281.0F, (sc, t, u, cam) -> {
            class_243 eyes = unit(sc, "eyes", sc.blastCentre.method_1031(0, 125, 0));
            class_243 front = frontBody(sc, 0.1);
            // Repeats the end point of the previous shot's blend and holds it; shotAt gives this
            // last shot ten beats, while the fade ends at 281.
            aim(cam, eyes.method_1019(front.method_1021(78)).method_1031(0, -10, 0), eyes);
            cam.fov = 40;
        });
    }

    /** The flat facing of the angel ({@code giant == 1}) or the unit; +x when
     *  there is none or it points straight up or down. */
    private static class_243 frontOf(Unit01Scene sc, int giant) {
        Unit01Scene.Pose p = giant == 1 ? sc.angel() : sc.unit();
        if (p == null) return new class_243(1, 0, 0);
        // Only the horizontal part of the facing is kept; a squared length under 1e-4 means it
        // points almost straight up or down.
        class_243 f = p.facing(); f = new class_243(f.field_1352, 0, f.field_1350);
        return f.method_1027() < 1e-4 ? new class_243(1, 0, 0) : f.method_1029();
    }

    /** The unit's body facing, turned by {@code turn} radians about the vertical. */
    private static class_243 frontBody(Unit01Scene sc, double turn) {
        Unit01Scene.Pose unit = sc.unit();
        // Here the fallback is -x, while frontOf falls back to +x.
        class_243 f = unit != null ? unit.bodyFacing() : new class_243(-1, 0, 0);
        double c = Math.cos(turn), sn = Math.sin(turn);
        // Rotation of (x, z) by turn; e.g. facing (-1, 0, 0) with turn pi/2 gives (0, 0, -1).
        return new class_243(f.field_1352 * c - f.field_1350 * sn, 0, f.field_1352 * sn + f.field_1350 * c);
    }

    /** The unit's facing, turned by {@code turn} radians about the vertical. */
    private static class_243 front(Unit01Scene sc, double turn) {
        Unit01Scene.Pose unit = sc.unit();
        // Same rotation as frontBody, but from facing instead of bodyFacing.
        class_243 f = unit != null ? unit.facing() : new class_243(-1, 0, 0);
        double c = Math.cos(turn), sn = Math.sin(turn);
        return new class_243(f.field_1352 * c - f.field_1350 * sn, 0, f.field_1352 * sn + f.field_1350 * c);
    }

    @Nullable
    private Shot shotAt(float t, float[] span) {
        Shot current = null; float next = Float.MAX_VALUE;
        for (int i = 0; i < shots.size(); i++) {
            Shot s = shots.get(i);
            // The whole list is scanned; e.g. at t 8 the shots at 0 and 7 both match, so current
            // starts at 7 and next is 12.
            if (s.from <= t) { current = s; next = i + 1 < shots.size() ? shots.get(i + 1).from : Float.MAX_VALUE; }
        }
        // Before the first start no shot is found and span is left untouched.
        if (current != null) {
            span[0] = current.from;
            // The last shot has no successor, so it is given ten beats.
            span[1] = next == Float.MAX_VALUE ? current.from + 10 : next;
        }
        return current;
    }

    @Override public void frame(Frame frame, float wall) {
        // The scene is rebuilt every frame from the strike and wall time; sc.t is the story beat
        // every choice below uses.
        Unit01Scene sc = new Unit01Scene(strike, wall);
        float[] span = new float[2];
        Shot shot = shotAt(sc.t, span);
        // Before any shot the camera just looks from caster at the strike's target, with no
        // letterbox, shake or fade set.
        if (shot == null) { frame.camera.at(caster, strike.target); return; }

        // Progress through the beat, with the divisor at least 0.01; e.g. t 9.5 in the shot
        // spanning 7 to 12 gives u = 2.5 / 5 = 0.5.
        float u = (sc.t - span[0]) / Math.max(0.01F, span[1] - span[0]);
        // Cleared so only a pair recorded by this frame's shot can trigger a lift.
        aimEye = null;
        shot.place.at(sc, sc.t, u, frame.camera);
        if (aimEye != null && aimAt != null) {
            // E.g. lift 0 and need 12 within a shot gives 3.6 this frame, while lift 12 and need 0
            // only falls to 11.28.
            float need = needLift(aimEye, aimAt);
            // A new shot takes its lift at once; within a shot the lift rises
            // quickly and settles slowly.
            if (span[0] != liftShot) { lift = need; liftShot = span[0]; }
            else lift += (need - lift) * (need > lift ? 0.3F : 0.06F);
            // Lifts of 0.01 or less leave the camera exactly as the shot set it.
            if (lift > 0.01F) frame.camera.at(aimEye.method_1031(0, lift, 0), aimAt);
        }
        frame.letterbox = 1;
        frame.liftCamera = true;
        // Read after the lift, so the shake uses the camera's final position; it is 0.6 of the
        // effect shake, capped at 3.
        frame.shake = Math.min(3.0F, 0.6F * Unit01Fx.shake(strike, wall, frame.camera.pos()));

        // Slow, small sway of the camera's yaw and pitch.
        frame.camera.yaw   += 0.22F * (class_3532.method_15374(sc.t * 0.9F)
                                      + 0.5F * class_3532.method_15374(sc.t * 2.3F + 1));
        frame.camera.pitch += 0.16F * (class_3532.method_15374(sc.t * 1.1F + 2)
                                      + 0.5F * class_3532.method_15374(sc.t * 2.9F));

        // During the gunship shot: a light pulsing defocus before the hit, then
        // a hard shake and blur after it.
        if (sc.t >= 98.4F && sc.t < 104.0F) {
            // Negative before the panic beat, which picks the lighter branch.
            float since = sc.t - Unit01Heli.PANIC;
            if (since < 0) {
                frame.shake = Math.max(frame.shake, 0.12F);
                frame.defocus = 0.07F * Math.max(0, class_3532.method_15374(sc.t * 2.1F))
                              * (1 - Ease.span(sc.t, 102.299995F, 102.6F));
            } else {
                frame.shake = Math.max(frame.shake, 0.5F + 2.4F * (1 - Ease.span(since, 0.25F, 1.1F)));
                // Defocus rises to 0.9 with a smooth ease over the first 0.3 beats after the panic
                // beat.
                frame.defocus = 0.9F * Ease.smooth(Ease.span(since, 0.00F, 0.30F));
            }
        }

        // The fade rises over the last 1.5 beats, ending at 281, the film's length.
        frame.fade = Ease.span(sc.t, 279.5F, 281.0F);
    }

    // --- sound -------------------------------------------------------------

    @Override public void cues(float from, float to) {
        // The wall interval is turned into the story beats a and b, so sections are matched on the
        // story clock.
        float a = Timings.Unit01.story(from), b = Timings.Unit01.story(to);
        // Each section whose start lies between a and b plays its piece, and Unit01Sound.into is
        // given the later beat b.
        for (int k = 0; k < Unit01Sound.SECTIONS.length; k++)
            if (Unit01Scene.crossed(a, b, Unit01Sound.SECTIONS[k])
                    || (k == 0 && from <= 0 && to > 0 && a <= 0.05F)) // the first section also starts when playback begins at zero
                FilmSounds.piece(ModSounds.UNIT01_FILM[k], 1.0F, Unit01Sound.into(k, b), Unit01Sound.HIT[k]);
    }
}
