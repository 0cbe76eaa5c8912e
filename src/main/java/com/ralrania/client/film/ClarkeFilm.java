/*
 * Plays a 184-unit cinematic for a ClientStrike. The constructor derives the plan, the shot
 * schedule, the ground target, a horizontal side vector and a fixed comet point in space. On each
 * frame, frame() looks up the active shot for time t and either aims the world camera or sets the
 * space camera. drawSpace then renders the globe-scale scene as layers gated by time. The heights
 * map is the only state that changes across frames, and it carries smoothed camera heights per
 * shot. drawOverlay adds the targeting HUD, and cues passes each time window to the sound cues.
 */
package com.ralrania.client.film;

import com.ralrania.client.Keys;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.SpaceMesh;
import com.ralrania.client.render.fx.ClarkeFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.skill.Timings;
import com.ralrania.strike.clarke.ClarkePlan;
import com.ralrania.strike.clarke.ClarkeShots;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

public final class ClarkeFilm extends Film {

    /**
     * Single colour shared by every overlay call in drawOverlay.
     */
    private static final int HUD = 0xFF9A3C;

    private final ClarkePlan plan;
    private final ClarkeShots shots;
    private final class_243 target;
    private final class_243 side;
    /**
     * Smoothed camera height per shot, kept across frames by height(). Entries are never removed,
     * so returning to a shot resumes from its last stored height instead of snapping.
     */
    private final Map<ClarkeShots.Shot, Double> heights = new HashMap<>();
    /**
     * Fixed comet point in space coordinates, computed once: 380 units along the target normal,
     * 260 along the sideways vector s, plus 60 up. The comet, nucleus and shed shots and the comet
     * layers in drawSpace all place themselves relative to it.
     */
    private final Vector3d cometSpace;

    /**
     * Model scale of the final body drawn between t 103 and 136 in drawSpace.
     */
    private static final float KILLER = 11f;

    public ClarkeFilm(ClientStrike strike) {
        super(strike);
        plan = ClarkeFx.plan(strike);
        shots = new ClarkeShots(plan);
        target = ClarkeFx.base(strike);
        // Rotates forward (x, z) to (-z, x) in the horizontal plane, e.g. forward (1, 0, 0) gives
        // side (0, 0, 1). Many shots slide or offset the camera along it.
        side = new class_243(-plan.forward.field_1350, 0, plan.forward.field_1352);
        final var n = FilmKit.targetNormal();
        // s is perpendicular to both the target normal and world up. The same construction is
        // repeated in frame() and drawSpace, so cometSpace shares its frame with those shots.
        final var s = new Vector3f(n).cross(0, 1, 0).normalize();
        this.cometSpace = new Vector3d(n.x * 380.0 + s.x * 260.0,
                n.y * 380.0 + s.y * 260.0 + 60.0,
                n.z * 380.0 + s.z * 260.0);
    }

    @Override
    public float length() {
        // Total film time; AFTERMATH fades between 182 and 183.8, just before this end.
        return 184f;
    }


    /**
     * Builds a ground-following camera height for a shot, then smooths it against the value stored
     * for that shot, so a jump in sampled ground cannot make the camera pop down.
     */
    private double height(ClarkeShots.Shot shot, class_243 spot, double lift) {
        final double ground = FilmKit.knownGround(spot.field_1352, spot.field_1350, 4);
        final double around = FilmKit.highestGround(spot.field_1352, spot.field_1350, 24, Double.NaN);
        // Uses whichever sample is known, and when both are known, lets a taller neighbour within
        // 24 count only minus 4: ground 70 with around 80 gives floor 76, while around 72 leaves
        // 70.
        final double floor = Double.isNaN(around) ? ground : Double.isNaN(ground) ? around : Math.max(ground, around - 4);
        // With no ground data at all, falls back to 40 above the target height before adding the
        // lift.
        final double want = (Double.isNaN(floor) ? target.field_1351 + 40.0 : floor) + lift;
        final Double kept = heights.get(shot);
        // the camera height only ever climbs, and by at most 3 blocks per frame
        final double y = kept == null ? want
                : want > kept ? kept + Math.min(want - kept, 3.0) : kept;
        heights.put(shot, y);
        return y;
    }

    /**
     * Shared by DESCENT_LOW and APPROACH_UNDER. It circles the falling body while near ramps 0 to
     * 1 over t 114 to 131, pulling in from 6R to 3.8R and down from 0.9R to 0.4R above it. The
     * angle starts at the side direction at t 114 and advances 0.0785 radians per unit, a quarter
     * turn in 20 units.
     */
    private void orbit(Frame f, class_243 body, float t) {
        final float R = plan.radius;
        final float near = Ease.smooth(Ease.span(t, 114f, 131f));
        final double d = R * (6.0 - 2.2 * near);
        final float a = (float) Math.atan2(side.field_1350, side.field_1352)
                + (t - 114f) * 0.07853982f;
        class_243 cam = body.method_1031(class_3532.method_15362(a) * d, R * (0.9 - 0.5 * near),
                class_3532.method_15374(a) * d);
        // Keeps the orbit at least 60 above the highest ground within 16, so a low pass never
        // clips terrain.
        final double ground = FilmKit.highestGround(cam.field_1352, cam.field_1350, 16, target.field_1351);
        cam = new class_243(cam.field_1352, Math.max(cam.field_1351, ground + 60), cam.field_1350);
        f.camera.at(cam, body);
        f.camera.fov = 60 + 8 * near;
    }

    /**
     * Camera position for a static ground shot: the shot's spot, with height from height(), so the
     * per-shot smoothing applies.
     */
    private class_243 cameraAt(ClarkeShots.Shot shot, double lift) {
        final class_243 spot = shot.spot();
        return new class_243(spot.field_1352, height(shot, spot, lift), spot.field_1350);
    }

    /**
     * Position of the first fragment at time t: its ground point minus travel times 560 per unit
     * of time left, so it meets the ground exactly at its impact time and passes beyond it
     * afterwards.
     */
    private class_243 firstHead(float t) {
        final ClarkePlan.Fragment f = plan.first;
        final double gy = FilmKit.highestGround(f.x(), f.z(), 2, target.field_1351);
        final class_243 ground = new class_243(f.x(), gy, f.z());
        return ground.method_1020(plan.travel.method_1021(560 * (f.time() - t)));
    }

    /**
     * Linear search by index; an unmatched subject falls back to plan.first, so a shot always has
     * a fragment to frame.
     */
    private ClarkePlan.Fragment fragment(int index) {
        for (ClarkePlan.Fragment f : plan.fragments) {
            if (f.index() == index) {
                return f;
            }
        }
        return plan.first;
    }

    @Override
    public void frame(Frame f, float t) {
        // Set before the switch, so every shot, including ones without a case, gets the same
        // palette.
        f.impactPalette(0x0A0604, 0xFF7A26, 0xFFF6E8);

        final ClarkeShots.Shot shot = shots.at(t);
        final float end = shots.end(shot);
        // u is the progress within the current shot, used by most cases as a 0 to 1 driver.
        final float u = FilmKit.shot(t, shot.start(), end);
        final class_243 back = plan.travel.method_1021(-1);
        // Time is clamped just below 136, so after impact the body stays at its last in-flight
        // position for the shots that still aim at it.
        final class_243 body = plan.bodyAt(target.field_1351, Math.min(t, 136.0f - 0.02f));
        final float R = plan.bodyRadius();

        switch (shot.kind()) {
            case PRESS -> FilmKit.pressShot(f, caster, casterYaw, u);

            case RISE -> {
                // Starts 6 beside the caster and 2 up, and rises toward a point 400 back along the
                // reverse travel direction and 300 higher.
                final class_243 from = caster.method_1019(side.method_1021(6)).method_1031(0, 2, 0);
                FilmKit.riseShot(f, from,
                        from.method_1031(back.field_1352 * 400, 300, back.field_1350 * 400),
                        900, u, -10);
            }

            case SPACE_COMET -> {
                f.space = true;
                final var n = FilmKit.targetNormal();
                final var s = new Vector3f(n).cross(0, 1, 0).normalize();
                // The camera sits 160 along s and 120 along the normal from the comet, climbing 40
                // to 60. It looks at a point 32 to 37 percent of the way from the comet toward the
                // origin, where the globe is drawn. The flash clears over the first 0.4 units.
                final Vector3d cm = cometSpace;
                final Vector3d from = new Vector3d(cm)
                        .add(s.x * 160.0 + n.x * 120.0, 40.0 + 20.0 * u, s.z * 160.0 + n.z * 120.0);
                f.spacePos.set(from);
                final Vector3d look = new Vector3d(cm).lerp(new Vector3d(0, 0, 0), 0.32 + 0.05 * u);
                f.spaceLookAt(look.x, look.y, look.z, -6 + 3 * u);
                f.spaceFov = 58 - 6 * Ease.smooth(u);
                f.flash = 1 - Ease.span(t, shot.start(), shot.start() + 0.4f);
            }

            case SPACE_NUCLEUS -> {
                f.space = true;
                // Distance is measured in comet sizes, so the framing holds while godSize shrinks.
                // For example, once godSize is 11, d closes from 110 to about 60 across the shot.
                final double d = godSize(t) * (10 - 4.5 * Ease.smooth(u));
                final float a = 0.4f + 0.6f * u;
                f.spacePos.set(cometSpace.x + class_3532.method_15362(a) * d, cometSpace.y + 4,
                        cometSpace.z + class_3532.method_15374(a) * d);
                f.spaceLookAt(cometSpace.x, cometSpace.y, cometSpace.z, 3 * class_3532.method_15374(t * 0.2f));
                f.spaceFov = 50f;
            }

            case SKY_LOOK -> {
                // Eye height is 1.7, sliding from -30 to +30 along side. Only the horizontal
                // bearing to the body is used, so the pitch comes from the fixed 30 to 38 rise
                // over 100 ahead.
                final class_243 cam = cameraAt(shot, 1.7).method_1019(side.method_1021(-30.0 + 60.0 * u));
                final class_243 head = body.method_1020(cam).method_1029();
                final class_243 flat = new class_243(head.field_1352, 0, head.field_1350).method_1029();
                f.camera.at(cam, cam.method_1019(flat.method_1021(100)).method_1031(0, 30.0 + 8.0 * u, 0));
                f.camera.fov = 62 - 10 * Ease.smooth(u);
            }

            case COUNTRY -> {
                // Starts 50 above ground and travels 260 along the horizontal bearing to the body,
                // with the roll swinging from -4 to +4.
                final class_243 start = cameraAt(shot, 50);
                final class_243 head = body.method_1020(start).method_1029();
                final class_243 flat = new class_243(head.field_1352, 0, head.field_1350).method_1029();
                final class_243 cam = start.method_1019(flat.method_1021(260.0 * u));
                f.camera.at(cam, cam.method_1019(flat.method_1021(200)).method_1031(0, 40, 0));
                f.camera.fov = 72;
                f.camera.roll = -4 + 8 * u;
            }

            case SPACE_SHED -> {
                f.space = true;
                final Vector3d cm = cometSpace;
                // Circles at radius 140 around 80 percent of the comet position, sinking 20 and
                // looking at 55 percent of it, between the comet and the globe.
                final float a = 1.2f + 0.8f * u;
                f.spacePos.set(cm.x * 0.8 + class_3532.method_15362(a) * 140.0, cm.y * 0.8 + 70.0 - 20.0 * u,
                        cm.z * 0.8 + class_3532.method_15374(a) * 140.0);
                final Vector3d mid = new Vector3d(cm).mul(0.55);
                f.spaceLookAt(mid.x, mid.y, mid.z, 4);
                f.spaceFov = 60;
            }

            case SPACE_ENTRY -> {
                f.space = true;
                final var n = FilmKit.targetNormal();
                final var s = new Vector3f(n).cross(0, 1, 0).normalize();
                // Closes from 170 to 140 along the normal, offset 70 against s, and looks at the
                // site point 100 along the normal, the globe radius used by faller, globeImpact
                // and ring.
                final double d = 170.0 - 30.0 * u;
                f.spacePos.set(n.x * d - s.x * 70.0, n.y * d + 50, n.z * d - s.z * 70.0);
                f.spaceLookAt(n.x * 100.0, n.y * 100.0, n.z * 100.0, -3);
                f.spaceFov = 50;
            }

            case ENTRY_TRACK -> {
                // Low camera, 3 above ground, drifting 40 along side while tracking the first
                // fragment's head; shake grows with u.
                final class_243 cam = cameraAt(shot, 3).method_1019(side.method_1021(40.0 * u));
                f.camera.at(cam, firstHead(t));
                f.camera.fov = 66 - 10 * u;
                f.shake = 0.3f + 0.3f * u;
            }

            case CHASE_FIRST -> {
                final class_243 head = firstHead(t);
                // All offsets scale with the fragment's body size b: 6b behind, 1.8b up, 1.2b
                // aside, looking 8b ahead along travel.
                final float b = plan.first.body();
                final class_243 cam = head.method_1020(plan.travel.method_1021(b * 6.0))
                        .method_1031(0, b * 1.8, 0).method_1019(side.method_1021(b * 1.2));
                f.camera.at(cam, head.method_1019(plan.travel.method_1021(b * 8.0)));
                f.camera.fov = 70;
                f.shake = 0.9f;
                f.speedLines = 0.5f;
            }

            case FIRST_HORIZON -> {
                final class_243 cam = cameraAt(shot, 30);
                final ClarkePlan.Fragment first = plan.first;
                final class_243 at = new class_243(first.x(), cam.field_1351, first.z());
                final double d = Math.sqrt((cam.field_1352 - at.field_1352) * (cam.field_1352 - at.field_1352)
                        + (cam.field_1350 - at.field_1350) * (cam.field_1350 - at.field_1350));
                // The shock reaches the camera with a delay of horizontal distance over 220, e.g.
                // 1100 away gives arrives = 38. The code treats 33 as the first impact time.
                final float arrives = 33 + (float) (d / 220);
                // Tracks the falling head before 33, then the crater point, which rises from 1 to
                // 4 crater heights between impact and arrival.
                final class_243 look = t < 33
                        ? firstHead(t)
                        : at.method_1031(0, first.crater()
                                * (1.0 + 3.0 * Ease.smooth(Ease.span(t, 33, arrives))), 0);
                f.camera.at(cam, look);
                f.camera.fov = 64;
                f.flash = 0.85f * Ease.pulse(t, 33, 0, 2.2f);
                final float settle = Ease.span(t, arrives - 3, arrives);
                final float bloom = Ease.span(t, arrives + 0.6f, arrives + 1.4f);
                final float breakAt = end - 1f;
                // A shake spike at arrival plus a ramp over the 3 units before it.
                f.shake = 3 * Ease.pulse(t, arrives, 0.03f, 2) + 0.6f * settle;
                // Bloom ramps in 0.6 to 1.4 units after arrival and is released over the last unit
                // of the shot.
                f.fade = bloom * (1 - Ease.span(t, breakAt, end));
            }

            case SPACE_FIRST -> {
                f.space = true;
                final var n = FilmKit.targetNormal();
                final var s = new Vector3f(n).cross(0, 1, 0).normalize();
                // Pulls from 230 to 205 along the normal, 60 along s; the fade starts at 1 and
                // clears over the first unit.
                final double d = 230.0 - 25.0 * u;
                f.spacePos.set(n.x * d + s.x * 60.0, n.y * d + 40, n.z * d + s.z * 60.0);
                f.spaceLookAt(n.x * 100.0, n.y * 100.0, n.z * 100.0, 0);
                f.spaceFov = 46;
                f.fade = 1 - Ease.span(t, shot.start(), shot.start() + 1);
            }

            case BOMBARD_STREAKS -> {
                final class_243 cam = cameraAt(shot, 2).method_1019(side.method_1021(-20.0 + 40.0 * u));
                // Looks up-range along the horizontal reverse travel direction, swung from -0.5 to
                // +0.5 of side and raised 38 to 28 over a 100 reach.
                final class_243 upSlant = new class_243(back.field_1352, 0, back.field_1350).method_1029();
                final class_243 upDir = upSlant.method_1019(side.method_1021(-0.5 + 1 * u)).method_1029();
                final class_243 look = upDir.method_1021(100);
                f.camera.at(cam, cam.method_1019(look).method_1031(0, 38.0 - 10.0 * u, 0));
                f.camera.fov = 74;
                f.shake = 0.2f;
            }

            case SPACE_SHOWER -> {
                f.space = true;
                final var n = FilmKit.targetNormal();
                final var s = new Vector3f(n).cross(0, 1, 0).normalize();
                // Swings from -0.4 to +0.4 radians in the plane of n and s around the origin while
                // closing from 240 to 220.
                final float a = -0.4f + 0.8f * u;
                final double d = 240.0 - 20.0 * u;
                f.spacePos.set(n.x * d * class_3532.method_15362(a) + s.x * d * class_3532.method_15374(a),
                        n.y * d + 60, n.z * d * class_3532.method_15362(a) + s.z * d * class_3532.method_15374(a));
                f.spaceLookAt(n.x * 95.0, n.y * 95.0, n.z * 95.0, 2);
                f.spaceFov = 52;
            }

            case CHASE_FRAGMENT -> {
                final ClarkePlan.Fragment fr = fragment(shot.subject());
                final double gy = FilmKit.highestGround(fr.x(), fr.z(), 2, target.field_1351);
                // Tracking stops 0.6 before impact, so the chase never reaches the ground with the
                // head.
                final float tt = Math.min(t, fr.time() - 0.6f);
                final class_243 head = plan.fragmentAt(fr, gy, tt);
                // A floor of 6 keeps the 9b and 10b offsets from collapsing onto tiny fragments.
                final float b = Math.max(6, fr.body());
                final class_243 cam = head.method_1020(plan.travel.method_1021(b * 9.0))
                        .method_1031(0, b * 3.0 + 30.0 * Ease.span(t, fr.time() - 1.2f, fr.time() + 1), 0);
                f.camera.at(cam, t < fr.time()
                        ? head.method_1019(plan.travel.method_1021(b * 10.0))
                        : new class_243(fr.x(), gy + fr.crater(), fr.z()));
                f.camera.fov = 72;
                f.shake = 0.6f + 2.5f * Ease.pulse(t, fr.time() + 0.2f, 0.02f, 1.2f);
                f.speedLines = t < fr.time() ? 0.5f : 0;
                f.flash = 0.6f * Ease.pulse(t, fr.time(), 0, 0.6f);
            }

            case BOMBARD_HIT -> {
                final ClarkePlan.Fragment fr = fragment(shot.subject());
                final class_243 cam = cameraAt(shot, 22);
                final double gy = FilmKit.highestGround(fr.x(), fr.z(), 2, cam.field_1351);
                final class_243 at = new class_243(fr.x(), gy, fr.z());
                final class_243 head = plan.fragmentAt(fr, gy, Math.min(t, fr.time()));
                // Before impact, looks midway between the head and its ground point; afterwards at
                // the crater, rising to 3 crater heights over 8 units.
                final class_243 look = t < fr.time() ? head.method_35590(at, 0.5)
                        : at.method_1031(0, fr.crater() * (1.0 + 2.0 * Ease.span(t, fr.time(), fr.time() + 8)), 0);
                f.camera.at(cam, look);
                f.camera.fov = 68;
                final double d = cam.method_1022(at);
                // The shake is delayed after impact by the Timings arrival for the camera's
                // distance, while the flash fires at impact itself.
                final float arrives = fr.time() + Timings.Clarke.smallArrival(d);
                f.flash = 0.5f * Ease.pulse(t, fr.time(), 0, 0.8f);
                f.shake = 2.4f * Ease.pulse(t, arrives, 0.03f, 1.4f);
            }

            case BOMBARD_AERIAL -> {
                final class_243 c0 = cameraAt(shot, 280);
                final float a = 1.4f * u;
                // At u 0 the offsets are zero, so the camera starts at c0; at a = 1.4 it has moved
                // about 296 along side and 249 along forward, looking 80 above the target.
                final class_243 cam = c0.method_1019(side.method_1021(class_3532.method_15374(a) * 300.0))
                        .method_1019(plan.forward.method_1021(-class_3532.method_15362(a) * 300.0 + 300.0));
                f.camera.at(cam, target.method_1031(0, 80, 0));
                f.camera.fov = 72;
            }

            case SPACE_KILLER -> {
                f.space = true;
                final Vector3d m = killerSpace(t);
                final var in = spaceIn();
                final var n = FilmKit.targetNormal();
                final var s = new Vector3f(in).cross(n).normalize();
                // k = 3.4375 scales the whole offset rig, placing the camera beside, behind and
                // above the body in its own in/s/n frame.
                final float k = 55f / 16f;
                f.spacePos.set(
                        m.x + (s.x * 14.0 - in.x * 10.0 + n.x * 4.0) * k,
                        m.y + (s.y * 14.0 - in.y * 10.0 + n.y * 4.0 + 3.0) * k,
                        m.z + (s.z * 14.0 - in.z * 10.0 + n.z * 4.0) * k);
                // Looks 30k ahead along the inbound direction, with a slow roll oscillation.
                f.spaceLookAt(m.x + in.x * 30.0 * k, m.y + in.y * 30.0 * k, m.z + in.z * 30.0 * k,
                        3 * class_3532.method_15374(t * 0.5f));
                f.spaceFov = 62 + 8 * u;
                f.shake = 0.3f * u;
                f.speedLines = 0.2f + 0.4f * u;
            }

            case DESCENT_LOW -> {
                orbit(f, body, t);
                f.shake = 0.2f + 0.3f * u;
            }

            case BREAKUP_BESIDE -> {
                final class_243 up = new class_243(0, 1, 0);
                // Horizontal perpendicular to travel; the camera rides 3.2R to that side, closing
                // from 1.4R to 0.8R behind and 0.7R up.
                final class_243 sd = plan.travel.method_1036(up).method_1029();
                final class_243 cam = body.method_1019(sd.method_1021(R * 3.2))
                        .method_1020(plan.travel.method_1021(R * (1.4 - 0.6 * u))).method_1031(0, R * 0.7, 0);
                f.camera.at(cam, body.method_1019(plan.travel.method_1021(R * 1.2)));
                f.camera.fov = 62 + 6 * u;
                f.shake = 0.8f + 0.6f * u;
                f.speedLines = 0.3f + 0.4f * u;
            }

            case APPROACH_WIDE -> {
                // Lift grows from 12 to 32 with u; since height() only climbs, the rising lift is
                // followed at up to 3 per frame.
                final class_243 c0 = cameraAt(shot, 12.0 + 20.0 * u);
                final class_243 toward = target.method_1020(c0);
                // Walks up to 160 horizontally toward the target, looking at a point 35 percent of
                // the way from the body to the target.
                final class_243 cam = c0.method_1019(new class_243(toward.field_1352, 0, toward.field_1350).method_1029()
                        .method_1021(160.0 * u));
                f.camera.at(cam, body.method_35590(target, 0.35));
                f.camera.fov = 64;
                f.shake = 0.4f + 0.6f * u;
            }

            case APPROACH_UNDER -> {
                orbit(f, body, t);
                f.shake = 0.5f + 1.6f * Ease.in(u);
            }

            case CHASE_KILLER -> {
                final class_243 up = new class_243(0, 1, 0);
                final class_243 sd = plan.travel.method_1036(up).method_1029();
                // Over t 133 to 136, pulls back from 2.4R to 5.4R behind the body and from 0.9R to
                // 2.4R above it.
                final float pull = Ease.smooth(Ease.span(t, 133, 136));
                class_243 cam = body.method_1020(plan.travel.method_1021(R * (2.4 + 3.0 * pull)))
                        .method_1031(0, R * (0.9 + 1.5 * pull), 0).method_1019(sd.method_1021(R * 0.7));
                cam = new class_243(cam.field_1352,
                        Math.max(cam.field_1351, target.field_1351 + 80), cam.field_1350);
                f.camera.at(cam, body.method_1019(plan.travel.method_1021(R * 3.0)));
                f.camera.fov = 74;
                f.shake = 1.5f + 2.0f * u;
                f.speedLines = 0.7f;
            }

            case CROWN_WIDE -> {
                final float R0 = plan.radius;
                final class_243 away = plan.forward.method_1021(-1);
                // Framed in multiples of plan.radius: back from 2.1R0 to 1.75R0 against forward,
                // 0.45R0 aside, 0.5R0 to 0.58R0 up.
                final class_243 cam = target.method_1019(away.method_1021(R0 * (2.1 - 0.35 * u)))
                        .method_1019(side.method_1021(R0 * 0.45))
                        .method_1031(0, R0 * (0.50 + 0.08 * u), 0);
                // The look point climbs from 0.25R0 to 0.85R0, and the flash fires at 136, the
                // impact time shared with killerSpace and the overlay countdown.
                f.camera.at(cam, target.method_1031(0, R0 * (0.25 + 0.6 * Ease.smooth(u)), 0));
                f.camera.fov = 70;
                f.flash = 0.45f * Ease.pulse(t, 136, 0, 0.5f);
                f.shake = 0.6f;
            }

            case CROWN_LOW -> {
                final float R0 = plan.radius;
                // Sits 1.75R0 to 1.85R0 along side and sweeps from -0.125R0 to +0.125R0 along
                // forward, 18 to 28 above the highest ground there.
                final class_243 at = target.method_1019(side.method_1021(R0 * (1.75 + 0.1 * u)))
                        .method_1019(plan.forward.method_1021(R0 * 0.25 * (u - 0.5)));
                final double gy = FilmKit.highestGround(at.field_1352, at.field_1350, 16, target.field_1351);
                final class_243 cam = new class_243(at.field_1352, gy + 18.0 + 10.0 * u, at.field_1350);
                f.camera.at(cam,
                        target.method_1031(0, R0 * (0.75 - 0.45 * Ease.smooth(u)), 0));
                f.camera.fov = 80;
                f.shake = 0.5f;
            }

            case IMPACT_DISTANT -> {
                final class_243 cam = cameraAt(shot, 40);
                final double d = Math.sqrt((cam.field_1352 - target.field_1352) * (cam.field_1352 - target.field_1352)
                        + (cam.field_1350 - target.field_1350) * (cam.field_1350 - target.field_1350));
                // Arrival is the Timings delay for this horizontal distance and radius, added to
                // 136.3.
                final float arrives = 136.3f + Timings.Clarke.arrivalAt(d, plan.radius);
                // The look rises from 0.6R to 2.2R between impact and arrival.
                f.camera.at(cam, target.method_1031(0, plan.radius * (0.60 + 1.6 * Ease.smooth(Ease.span(t, 136, arrives))), 0));
                f.camera.fov = 72;
                f.flash = Ease.pulse(t, 136, 0, 1.6f);
                f.shimmer = 0.60f * Ease.window(t, 137, arrives, 1.0f);
                // A low rumble builds until arrival, then a strong spike at arrival.
                f.shake = 0.4f * Ease.span(t, 136.3f, arrives) + 4.0f * Ease.pulse(t, arrives, 0.04f, 2.5f);
                // Fades in after arrival, up to 0.9, and releases over the last 1.5 units of the
                // shot.
                f.fade = 0.9f * Ease.span(t, arrives + 0.4f, arrives + 1.2f) * (1 - Ease.span(t, end - 1.5f, end));
            }

            case FRONT_FLY -> {
                final float r0 = plan.radius;
                // The camera stays 140 outside the front radius given by Timings for the time
                // since 136.3, on the side opposite side.
                final double rr = Timings.Clarke.frontAt(t - 136.3f, r0);
                final class_243 out = side.method_1021(-1);
                final class_243 at = target.method_1019(out.method_1021(rr + 140));
                final double gy = FilmKit.highestGround(at.field_1352, at.field_1350, 8, target.field_1351);
                final class_243 cam = new class_243(at.field_1352, gy + 70, at.field_1350);
                // gy is sampled at the camera spot, so the look height above the target follows
                // the ground under the camera, not at the target.
                f.camera.at(cam, new class_243(target.field_1352, gy + 120, target.field_1350));
                f.camera.fov = 78;
                f.shake = 1.2f;
            }

            case PLUME_AERIAL -> {
                final class_243 c0 = cameraAt(shot, plan.radius * 1.2);
                final float a = 0.6f * u;
                // Rotates the camera's offset from the target about the vertical axis by a, from 0
                // to 0.6 radians, keeping its height.
                final class_243 rel = c0.method_1020(target);
                final class_243 cam = target.method_1031(
                        rel.field_1352 * class_3532.method_15362(a) - rel.field_1350 * class_3532.method_15374(a),
                        rel.field_1351,
                        rel.field_1352 * class_3532.method_15374(a) + rel.field_1350 * class_3532.method_15362(a));
                // Looks up at 4R rising to 7R above the target.
                f.camera.at(cam, target.method_1031(0, plan.radius * (4.0 + 3.0 * u), 0));
                f.camera.fov = 68;
                f.shake = 0.3f;
            }

            case SPACE_IMPACT -> {
                f.space = true;
                final var n = FilmKit.targetNormal();
                final var s = new Vector3f(n).cross(0, 1, 0).normalize();
                // Pulls from 320 to 280 along the normal, 90 against s, looking at a point 60
                // along the normal, and fades in over the first unit.
                final double d = 320.0 - 40.0 * u;
                f.spacePos.set(n.x * d - s.x * 90.0, n.y * d + 70, n.z * d - s.z * 90.0);
                f.spaceLookAt(n.x * 60.0, n.y * 60.0, n.z * 60.0, 6);
                f.spaceFov = 50;
                f.fade = 1 - Ease.span(t, shot.start(), shot.start() + 1);
            }

            case AFTERMATH -> {
                final class_243 c0 = cameraAt(shot, 6);
                final class_243 toward = target.method_1020(c0);
                final class_243 cam = c0.method_1019(new class_243(toward.field_1352, 0, toward.field_1350)
                        .method_1029()
                        .method_1021(plan.radius * 0.50 * u)).method_1031(0, 4.0 * u, 0);
                f.camera.at(cam, target.method_1031(0, plan.radius * 0.30, 0));
                f.camera.fov = 64;
                f.fade = Ease.span(t, 182, 183.8f);
            }

            // Shot kinds without a case leave the frame with only the palette set.
            default -> {
            }
        }
    }

    /**
     * Inbound direction for the final body and for falling streaks: opposite the surface normal,
     * tilted by 0.55 of s.
     */
    private Vector3f spaceIn() {
        final var n = FilmKit.targetNormal();
        final var s = new Vector3f(n).cross(0, 1, 0).normalize();
        return new Vector3f(n).negate().add(new Vector3f(s).mul(0.55f)).normalize();
    }

    // position of the final body in space, closing in on the target site until impact at t = 136
    private Vector3d killerSpace(float t) {
        final Vector3d site = FilmKit.targetOnEarth();
        final Vector3f in = spaceIn();
        // Distance from the site is 6.6 + 260·((136−t)/33)^1.6. At t 103 that is 266.6; at t 119.5
        // it is 0.5^1.6 ≈ 0.33, giving about 92.4; from 136 on it stays at 6.6.
        final double d = 6.6 + 260 * Math.pow(Math.max(0.0, (136f - t) / 33.0), 1.6);
        return new Vector3d(site).sub(in.x * d, in.y * d, in.z * d);
    }

    /**
     * Smoothly shrinks from 26 at t 10 to 11 at t 106. It is used for the comet's scale, the
     * nucleus camera distance, and the size of each shed piece at its break time.
     */
    private static float godSize(float t) {
        return class_3532.method_16439(Ease.smooth(Ease.span(t, 10, 106)), 26f, 11f);
    }

    @Override
    public void drawSpace(SpaceCanvas c, Frame f, float t) {
        FilmKit.milkyWay(c, 0.9f);
        FilmKit.sun(c, FilmKit.TO_SUN.x * 60000.0, FilmKit.TO_SUN.y * 60000.0, FilmKit.TO_SUN.z * 60000.0, 900f, t);
        FilmKit.earth(c, 0, 0, 0, FilmKit.EARTH_RADIUS, 0.12f);

        final var n = FilmKit.targetNormal();
        final var s = new Vector3f(n).cross(0, 1, 0).normalize();
        final var up = new Vector3f(s).cross(n).normalize();
        final Vector3d site = FilmKit.targetOnEarth();
        final var in = spaceIn();

        if (t < 114f) {
            final Vector3d cm = cometSpace;
            final float size = godSize(t);
            final float gk = size / 2.4f;
            // Within 25 comet sizes, the glows shrink and dim and the mesh is drawn, so a close
            // camera sees the model instead of a blob.
            final boolean near = f.spacePos.distance(cm) < size * 25;
            c.glow(cm.x, cm.y, cm.z, (near ? 14 : 30) * gk, Geo.argb(near ? 0.12f : 0.35f, 0xBFE8FF));

            c.glow(cm.x, cm.y, cm.z, (near ? 5 : 12) * gk, Geo.argb(near ? 0.15f : 0.8f, 0xF2FBFF));

            final var away = new Vector3f(FilmKit.TO_SUN).negate();
            final var across = new Vector3f(away).cross(up).normalize();
            // Every streak draws its random values in a fixed order, so adding or removing a draw
            // shifts all later streaks.
            final class_5819 tr = class_5819.method_43049(strike.seed ^ 0x7A1);
            final float fade = near ? 0.45f : 1f;
            // 28 tail streaks point away from the sun, spread ±0.11 toward up and ±0.06 across,
            // 120 to 340 long.
            for (int i = 0; i < 28; i++) {
                final float a1 = (tr.method_43057() - 0.5f) * 0.22f;
                final float a2 = (tr.method_43057() - 0.5f) * 0.12f;
                final float len = 120f + 220f * tr.method_43057();
                final var d = new Vector3f(away).add(new Vector3f(up).mul(a1))
                        .add(new Vector3f(across).mul(a2)).normalize().mul(len);
                final float w0 = 0.4f + 0.8f * tr.method_43057();
                c.beam(cm.x, cm.y, cm.z, cm.x + d.x, cm.y + d.y, cm.z + d.z, w0, w0 * (3 + 5 * tr.method_43057()),
                        Geo.argb((0.05f + 0.09f * tr.method_43057()) * fade, (i % 3 == 0) ? 0xCFE8FF : 0xBFE8FF),
                        Geo.argb(0, 0xBFE8FF));
            }

            if (near) {
                c.model(SpaceMesh.get("clarke"), cm.x, cm.y, cm.z,
                        new Quaternionf().rotateY(t * 0.05f).rotateX(0.5f), size,
                        (part, pose) -> pose.heat(0f).lights(0f));
            }

        }

        // 22 pieces, each breaking at 10 + 90·(i + r)/22, one per slot, e.g. i 0 with r 0.5 breaks
        // near 12.05.
        if (t >= 10 && t < 124f) {
            final Vector3d cm = cometSpace;
            final var sr = class_5819.method_43049(strike.seed ^ 0x5ED);
            for (int i = 0; i < 22; i++) {
                final float breaks = 10f + 90f * (i + sr.method_43057()) / 22f;
                final var dir = new Vector3f(sr.method_43057() - 0.5f, sr.method_43057() - 0.5f, sr.method_43057() - 0.5f).normalize();
                final float piece = 0.08f + 0.16f * sr.method_43057();
                final float drift = 1.5f + 2.5f * sr.method_43057();
                final float spin = sr.method_43057() * 2f;
                final var to = new Vector3d(site)
                        .add(s.x * (sr.method_43057() - 0.5) * 70, up.y * (sr.method_43057() - 0.5) * 50,
                                s.z * (sr.method_43057() - 0.5) * 70);
                // All random draws for a piece happen above, before any skip, so skipping a piece
                // never shifts the values later pieces get.
                final float age = t - breaks;
                if (age < -1) continue;
                final float sizeAt = godSize(breaks);
                final var start = new Vector3d(cm).add(dir.x * sizeAt * 0.85,
                    dir.y * sizeAt * 0.85, dir.z * sizeAt * 0.85);
                if (age < 0) continue;
                final var p = new Vector3d(start).add(dir.x * drift * age, dir.y * drift * age, dir.z * drift * age);
                // A piece drifts outward for 6 units, then is pulled toward its landing point by
                // 0.006·fall². That reaches 1 after about 12.9 units of falling, about 19 after
                // the break, when the piece is dropped; the last break near 100 is therefore done
                // before 124.
                final float fall = Math.max(0, age - 6);
                final double along = Math.min(1.0, 0.006 * fall * fall);
                p.lerp(to, along);
                if (along >= 1) continue;
                final float scale = sizeAt * piece;
                // The mesh is drawn only when the camera is within 40 piece scales; farther away,
                // a glow of at least size 2 is used.
                if (f.spacePos.distance(p) < scale * 40) {
                    c.model(SpaceMesh.get("clarke"), p.x, p.y, p.z,
                            new Quaternionf().rotateXYZ(spin + age * 0.3f, age * 0.2f, i), scale,
                            (part, pose) -> pose.heat(0f).lights(0f));
                } else {
                    c.glow(p.x, p.y, p.z, Math.max(2, scale * 1.2f), Geo.argb(0.85f, 0xF2FBFF));
                }
                // A dust puff at the break point fades over its first 5 units.
                final float dust = 1 - Ease.span(age, 0, 5);
                if (dust > 0) {
                    c.glow(start.x, start.y, start.z, scale * (2 + 4 * (1 - dust)),
                            Geo.argb(0.45f * dust, 0xB8B4AC));
                }
                if (fall > 0) {
                    final Vector3d tail = new Vector3d(p).lerp(start, 0.08);
                    c.beam(p.x, p.y, p.z, tail.x, tail.y, tail.z, scale * 0.3f,
                            scale * 1.2f, Geo.argb(0.35f, 0xBFE8FF), Geo.argb(0, 0xBFE8FF));
                }
            }
        }
        // The first faller closes from 160 to 0 between t 20 and 33 on a hit point nudged 4 along
        // s. This is the same point as the scar drawn from 33, so the streak lands where the scar
        // appears.
        if (t >= 20 && t < 33) {
            final float ph = Ease.span(t, 20, 33);
            final var hitN = new Vector3f((float) site.x, (float) site.y, (float) site.z)
                    .add(s.x * 4f, s.y * 4f, s.z * 4f).normalize();
            faller(c, hitN, in, 160 * Math.pow(1 - ph, 1.7), 1.6f);
        }
        // 16 streams, each repeating every 3 to 6 units with its own phase offset. The current
        // cycle draws an incoming faller and the two before it draw impacts; hits outside 42 to
        // 110 are skipped. For example, period 4, offset 0.25, t 50 gives cycle 12 at phase 0.75,
        // hitting at 51, with impacts from 47 and 43.
        if (t >= 36 && t < 140) {
            final class_5819 fr = class_5819.method_43049(strike.seed ^ 0xF411L);
            for (int i = 0; i < 16; i++) {
                final float period = 3f + 3f * fr.method_43057();
                final float offset = fr.method_43057();
                final double cyc = t / period + offset;
                final int k = (int) Math.floor(cyc);
                final float ph = (float) (cyc - k);
                // the current cycle falls in, the two before it show their impacts
                for (int back = 0; back <= 2; back++) {
                    final int kk = k - back;
                    // Cycle kk ends when t/period + offset reaches kk + 1, which is when its
                    // faller lands.
                    final float hitAt = (kk + 1 - offset) * period;
                    if (hitAt < 42 || hitAt > 110) continue;
                    // Seeded per stream and cycle, so each hit gets its own spot, up to ±40 along
                    // s and ±30 along up, and later hits are drawn larger.
                    final class_5819 hr = class_5819.method_43049(strike.seed ^ i * 977L ^ kk * 7919L);
                    final var hitN = new Vector3f((float) site.x, (float) site.y, (float) site.z)
                            .add(new Vector3f(s).mul((hr.method_43057() - 0.5f) * 80f))
                            .add(new Vector3f(up).mul((hr.method_43057() - 0.5f) * 60f)).normalize();
                    final float scale = 0.5f + 0.7f * Ease.span(hitAt, 42, 110) * (0.5f + hr.method_43057());
                    if (back == 0) {
                        faller(c, hitN, in, 150 * Math.pow(1 - ph, 1.7), scale);
                    } else {
                        globeImpact(c, hitN, t - hitAt, scale, strike.seed ^ i * 31L ^ kk * 131L, false);
                    }
                }
            }
        }
        if (t >= 103 && t < 136) {
            final Vector3d m = killerSpace(t);
            // Heat is 0 beyond 46 from the site and reaches 1 at 6, e.g. 26 away gives 0.5. It is
            // squared for the model and switches the colours above 0.2.
            final float heat = (float) Math.max(0.0, 1.0 - (m.distance(site) - 6.0) / 40.0);
            c.model(SpaceMesh.get("clarke"), m.x, m.y, m.z, new Quaternionf().rotateY(t * 0.08f).rotateX(0.5f), KILLER,
                    (part, pose) -> pose.heat(1.1f * heat * heat).lights(0f));
            c.glow(m.x + in.x * 3.0, m.y + in.y * 3.0, m.z + in.z * 3.0, 4f + 8f * heat,
                    Geo.argb(0.4f + 0.5f * heat, heat > 0.2f ? 0xFFB050 : 0xF2FBFF));
            // 20 trailing streaks behind the body, within ±0.1 of straight back, 30 to 90 long.
            final class_5819 kr = class_5819.method_43049(strike.seed ^ 0x4111L);
            for (int i = 0; i < 20; i++) {
                final float a1 = (kr.method_43057() - 0.5f) * 0.2f;
                final var d = new Vector3f(in).negate().add(new Vector3f(s).mul(a1))
                        .add(new Vector3f(up).mul((kr.method_43057() - 0.5f) * 0.2f)).normalize()
                        .mul(30f + 60f * kr.method_43057());
                c.beam(m.x, m.y, m.z, m.x + d.x, m.y + d.y, m.z + d.z, 0.5f, 2f + 2f * heat,
                        Geo.argb(0.12f + 0.2f * heat, heat > 0.2f ? 0xFF7A26 : 0xBFE8FF), Geo.argb(0, 0xBFE8FF));
            }
        }
        if (t >= 33) {
            final float since = t - 33;
            final var hitN = new Vector3f((float) site.x, (float) site.y, (float) site.z)
                    .add(s.x * 4f, s.y * 4f, s.z * 4f).normalize();
            // Placed at 100.3, just above the 100-unit globe surface so it sits over the scar
            // rather than in it.
            final Vector3d first = new Vector3d(hitN.x, hitN.y, hitN.z).mul(100.3);
            // The dark scar grows over 60 units and fades from 200 to 400; the bright core fades
            // from 60 to 200.
            final float grow = Ease.out(Ease.span(since, 0, 60));
            c.glow(first.x, first.y, first.z, 2f + 5f * grow,
                    Geo.argb(0.85f * (1 - Ease.span(since, 200, 400)), 0x3A2A20));
            c.glow(first.x + hitN.x * 1.2, first.y + hitN.y * 1.2, first.z + hitN.z * 1.2, 1.2f + 2.4f * grow,
                    Geo.argb(0.9f * (1 - Ease.span(since, 60, 200)), 0xF2EEE6));
            globeImpact(c, hitN, since, 1.6f, strike.seed ^ 0xF1257L, false);
        }
        if (t >= 136) {
            final float since = t - 136;
            // The ring spreads from 3 to 49 over 120 units, measured along the globe surface by
            // ring().
            final float r = 3f + 46f * Ease.out(Ease.span(since, 0, 120));
            ring(c, new Vector3d(site), n, up, s, r, Geo.argb(0.7f, 0xF6E8D0));
            ring(c, new Vector3d(site), n, up, s, r * 0.92f, Geo.argb(0.5f, 0xFF9A40));
            // The main impact uses the site normal itself, not the nudged first-hit normal.
            globeImpact(c, n, since, 4f, strike.seed ^ 0xE47L, true);
            c.glow(site.x, site.y, site.z, 6f + 10f * Ease.out(Ease.span(since, 0, 60)),
                    Geo.argb(0.9f, 0x2A1A12));
            c.glow(site.x + n.x, site.y + n.y, site.z + n.z, 8f,
                    Geo.argb(0.8f * (1 - Ease.span(since, 10, 120)), 0xFFB050));
            // Five glowing trails start 30 above the site and reach 160 back along the approach
            // direction, scattered ±7 along s.
            final var inTrail = new Vector3f(n).mul(-1f).add(new Vector3f(s).mul(0.6f)).normalize();
            final class_5819 rr = class_5819.method_43049(strike.seed);
            for (int i = 0; i < 5; i++) {
                final float off = (rr.method_43057() - 0.5f) * 14f;
                final double hx = site.x + n.x * 30.0 + s.x * off;
                final double hy = site.y + n.y * 30.0 + up.y * off * 0.3;
                final double hz = site.z + n.z * 30.0 + s.z * off;
                c.beam(hx, hy, hz, hx - inTrail.x * 160.0, hy - inTrail.y * 160.0, hz - inTrail.z * 160.0, 1.5f, 6f,
                        Geo.argb(0.8f, 0xFFB050), Geo.argb(0, 0xFF7A26));
                c.glow(hx, hy, hz, 3f, Geo.argb(0.9f, 0xFFF6E8));
            }
        }

    }

    private static void faller(SpaceCanvas c, Vector3f hitN, Vector3f in, double d, float scale) {
        final Vector3d hit = new Vector3d(hitN.x, hitN.y, hitN.z).mul(100.0);
        final Vector3d head = new Vector3d(hit).sub(in.x * d, in.y * d, in.z * d);
        // Burn is 0 from 16 away and 1 at the hit, e.g. d 8 gives 0.5; the colours switch once
        // burn passes 0.1, below about 14.4 away.
        final float burn = (float) Math.max(0, 1 - d / 16);
        c.glow(head.x, head.y, head.z, (3 + 6 * burn) * scale,
                Geo.argb(0.95f, burn > 0.1f ? 0xFFB050 : 0xF2FBFF));
        c.glow(head.x, head.y, head.z, 1.2f * scale, Geo.argb(1f, 0xFFFFFF));
        // The tail lengthens from 18 to 58 times scale as the head burns in.
        final double tl = (18.0 + 40.0 * burn) * scale;
        c.beam(head.x, head.y, head.z, head.x - in.x * tl, head.y - in.y * tl, head.z - in.z * tl,
                (1.4f + 2.5f * burn) * scale, (3 + 5 * burn) * scale,
                Geo.argb(0.7f, burn > 0.1f ? 0xFF7A26 : 0xBFE8FF), Geo.argb(0, 0xFF7A26));
    }

    /**
     * Draws one impact on the 100-unit globe, timed by age since the hit; negative ages draw
     * nothing. main switches to longer timings and more debris: a flash of 3 against 0.9, fire
     * from 6 to 50 against 1.5 to 9, a crater life of 260 against 40, and 140 pieces against 12.
     */
    private static void globeImpact(SpaceCanvas c, Vector3f hitN, float age, float scale, long seed, boolean main) {
        if (age < 0) return;
        final float R = 100f;
        final var t1 = new Vector3f(hitN).cross(0, 1, 0);
        // When hitN is near vertical, the cross product with up vanishes, so a fixed axis is used
        // instead of normalizing a near-zero vector.
        if (t1.lengthSquared() < 1e-4f) t1.set(1, 0, 0);
        t1.normalize();
        final var t2 = new Vector3f(hitN).cross(t1).normalize();
        final Vector3d at = new Vector3d(hitN.x, hitN.y, hitN.z).mul(R + 0.3);

        final float flash = Ease.pulse(age, 0, 0, main ? 3f : 0.9f);
        if (flash > 0) c.glow(at.x, at.y, at.z, scale * (4 + 10 * flash), Geo.argb(0.95f * flash, 0xFFF6E8));

        final float fire = 1 - Ease.span(age, main ? 6 : 1.5f, main ? 50 : 9);
        if (fire > 0) {
            final float h = scale * 0.6f;
            c.glow(at.x + hitN.x * h, at.y + hitN.y * h, at.z + hitN.z * h,
                    scale * (1.5f + 2.5f * Ease.out(Ease.span(age, 0, main ? 8 : 2))),
                    Geo.argb(0.85f * fire, 0xFFB050));
        }

        final float life = main ? 260 : 40;
        // The crater glows fade over the second half of their life.
        final float fade = 1 - Ease.span(age, life * 0.5f, life);
        if (fade > 0) {
            final float open = Ease.out(Ease.span(age, 0, main ? 90 : 12));
            final float rr = scale * (1 + (main ? 28 : 4.5f) * open);
            c.glow(at.x, at.y, at.z, rr * 2.4f, Geo.argb(0.3f * fade, 0xE8ECEE));
            c.glow(at.x, at.y, at.z, rr * 1.1f, Geo.argb(0.55f * fade, 0x2E2620));
        }

        final float sh = Ease.span(age, 0, main ? 40 : 6);
        // The shock ring is drawn only for the main impact, spreading to 56 scales over 40 units.
        if (sh < 1 && main) ring(c, at, hitN, t2, t1, scale * (1 + 55 * Ease.out(sh)), Geo.argb(0.45f * (1 - sh), 0xFFB070));

        // debris thrown out ballistically along the globe surface
        final class_5819 r = class_5819.method_43049(seed);
        final int count = main ? 140 : 12;
        final float g = main ? 2.2f : 4f;
        for (int i = 0; i < count; i++) {
            final float az = r.method_43057() * 6.2831855f;
            final float u = r.method_43057();
            final float vu = main ? 4 + 26 * u * u : (2 + 5 * u) * Math.min(1.6f, scale);
            final float vt = main ? 2 + 18 * r.method_43057() : (0.8f + 2.5f * r.method_43057()) * Math.min(1.6f, scale);
            final float delay = r.method_43057() * (main ? 4 : 0.6f);
            final float size = (main ? 0.6f + 1.4f * r.method_43057() : 0.3f + 0.4f * r.method_43057()) * (main ? 1 : scale);
            final float a = age - delay;
            if (a <= 0) continue;
            // Height is vu·a − g·a²/2, and pieces are dropped once back below the surface. For
            // example, main with u 0.5 gives vu 10.5 and lands at about a 9.5 with g 2.2.
            final float height = vu * a - 0.5f * g * a * a;
            if (height < 0) continue;
            // Distance across the surface, vt·a, becomes an angle by dividing by R.
            final Vector3d p = arc(hitN, t1, t2, az, vt * a / R, R + height);
            // q is the same piece 0.5 earlier, clamped at its start, and serves as the tail of its
            // streak.
            final float b = Math.max(0, a - 0.5f);
            final Vector3d q = arc(hitN, t1, t2, az, vt * b / R, R + Math.max(0, vu * b - 0.5f * g * b * b));
            // Colour cools from hot to dull between ages 2 and 40 for main, or 8 otherwise.
            final float hot = 1 - Ease.span(a, 2, main ? 40 : 8);
            final int col = Geo.mix(0x9A7A60, 0xFF7A26, hot);
            c.glow(p.x, p.y, p.z, size * (1 + hot), Geo.argb(0.9f, col));
            c.beam(p.x, p.y, p.z, q.x, q.y, q.z, size * 0.5f, size * 0.2f,
                    Geo.argb(0.55f * (0.4f + 0.6f * hot), col), Geo.argb(0, col));
        }
    }

    /**
     * Tips n toward the azimuth direction in the tangent plane by angle radians and places the
     * point at the given radius from the origin.
     */
    private static Vector3d arc(Vector3f n, Vector3f t1, Vector3f t2, float az, float angle, float radius) {
        final var dir = new Vector3f(t1).mul(class_3532.method_15362(az)).add(new Vector3f(t2).mul(class_3532.method_15374(az)));
        final var p = new Vector3f(n).mul(class_3532.method_15362(angle)).add(dir.mul(class_3532.method_15374(angle))).normalize().mul(radius);
        return new Vector3d(p.x, p.y, p.z);
    }

    private static void ring(SpaceCanvas c, Vector3d center, Vector3f n, Vector3f up, Vector3f s, float radius, int argb) {
        // The radius is treated as arc length on a 100-unit globe; e.g. 49 becomes 0.49 radians
        // from the centre normal.
        final float angle = radius / 100f;
        final int segments = 96;
        for (int i = 0; i < segments; i++) {
            final float a = i * 6.2831855f / segments;
            final var dir = new Vector3f(n).mul(class_3532.method_15362(angle))
                    .add(new Vector3f(s).mul(class_3532.method_15374(angle) * class_3532.method_15362(a)))
                    .add(new Vector3f(up).mul(class_3532.method_15374(angle) * class_3532.method_15374(a)));
            dir.normalize().mul(100.4f);
            // 96 dots whose size grows slightly with the radius.
            c.glow(dir.x, dir.y, dir.z, 0.9f + radius * 0.03f, argb);
        }
    }


    @Override
    public void drawOverlay(FilmOverlay o, Frame f, float t) {
        // The HUD is shown only between 1.6 and 136 and never during space shots.
        if (t < 1.6f || t >= 136f || f.space) return;
        int lockX = class_3532.method_15357(target.field_1352);
        int lockY = class_3532.method_15357(target.field_1351);
        int lockZ = class_3532.method_15357(target.field_1350);
        o.brackets(HUD, 0.8f);
        o.uplink("DF-24", "CLARKE", t, HUD, 1);
        // Counts down to 136, the impact time used throughout.
        o.topRight("IMPACT T-" + FilmOverlay.clock(136f - t), HUD, 1);
        o.bottomRight("LOCK " + String.format(Locale.ROOT, "%d / %d / %d", lockX, lockY, lockZ),
                "[" + Keys.skipName() + "] skip", HUD, 0.9f);
    }


    @Override
    public void cues(float from, float to) {
        if (crossed(from, to, 0.05f)) {
        }
        if (crossed(from, to, 0.5f)) {
        }
        // Sound cues get the same from-to window, so each cue time crossed between frames can be
        // handled once.
        ClarkeSounds.filmCues(strike, plan, shots, from, to);
    }
}
