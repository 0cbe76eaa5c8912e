package com.ralrania.client.unit01;

import com.ralrania.choreo.Choreography;
import com.ralrania.choreo.SiteFrame;
import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.render.SkinnedMesh;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.network.Net;
import com.ralrania.registry.ModSounds;
import com.ralrania.skill.Timings;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The client's resolved view of one strike: the two giants posed and oriented in the site
 * frame, and the choreography curves that drive them.
 */
public final class Unit01Scene {
    public static final int UNIT01 = 0;
    public static final int ANGEL = 1;

    public static final class Pose {
        public final int index;
        public final SkinnedMesh mesh;
        public final class_243 pos;
        public final Quaternionf rot;
        public final float scale;
        public final float time;
        /** Head look applied to this frame's sockets; {@code null} when he isn't looking. */
        @Nullable
        public SkinnedMesh.Look look;

        Pose(int index, SkinnedMesh mesh, class_243 pos, Quaternionf rot, float scale, float time) {
            this.index = index;
            this.mesh = mesh;
            this.pos = pos;
            this.rot = rot;
            this.scale = scale;
            this.time = time;
        }

        /** A bone socket in world space. */
        public class_243 socket(String name) {
            Vector3f v = mesh.socket(name, time, new Vector3f());
            // The head is held by turning THIS joint, so every socket riding on it has to be
            // brought along or the chin stays nailed to where the neck used to be.
            SkinnedMesh.Socket s = mesh.socket(name);
            // The look is applied in mesh space, before the pivot, scale and rotation, matching
            // the space look() builds it in.
            if (look != null && s != null) {
                look.apply(s.bone(), v);
            }
            v.add(mesh.pivot()).mul(scale);
            rot.transform(v);
            return pos.method_1031(v.x, v.y, v.z);
        }

        /** The body's yaw only, from the root rotation — unlike {@link #facing}, which reads the
         * sockets and so includes the head look. */
        public class_243 bodyFacing() {
            Vector3f f = rot.transform(new Vector3f(0, 0, 1));
            float flat = (float) Math.sqrt(f.x * f.x + f.z * f.z);
            // Falls back to +X when the forward axis is nearly vertical, where the yaw is
            // undefined.
            return flat < 1.0e-4f ? new class_243(1, 0, 0) : new class_243(f.x / flat, 0, f.z / flat);
        }

        /** Which way the thing itself faces this frame: the eyes-from-head socket direction.
         * Falls back to the root's yaw where a rig has no head sockets. */
        public class_243 facing() {
            if (mesh.socket("eyes") != null && mesh.socket("head") != null) {
                class_243 d = socket("eyes").method_1020(socket("head"));
                double flat = Math.sqrt(d.field_1352 * d.field_1352 + d.field_1350 * d.field_1350);
                if (flat > 1.0e-3) {
                    return new class_243(d.field_1352 / flat, 0, d.field_1350 / flat);
                }
            }
            Vector3f f = rot.transform(new Vector3f(0, 0, 1));
            float flat = (float) Math.sqrt(f.x * f.x + f.z * f.z);
            return flat < 1.0e-4f ? new class_243(1, 0, 0) : new class_243(f.x / flat, 0, f.z / flat);
        }
    }

    public final ClientStrike strike;
    public final float wall;
    public final float t;
    public final SiteFrame frame;
    public final Quaternionf turn;
    public final Choreography choreo;
    @Nullable public final Pose[] giants = new Pose[2];
    public final float blast;
    /** Where the angel stands at the hold, in world space at the site's ground level. */
    public final class_243 blastCentre;

    public Unit01Scene(ClientStrike strike, float wall) {
        this.strike = strike;
        this.wall = wall;
        this.t = Timings.Unit01.story(wall);
        this.frame = Unit01Fx.site(strike);
        this.turn = Unit01Fx.siteTurn(frame);
        this.choreo = Choreography.unit01();
        this.blast = strike.params.size();

        Vector3f p = new Vector3f();
        Quaternionf r = new Quaternionf();
        this.blastCentre = blastCentre(frame);

        for (Choreography.Giant g : choreo.giants) {
            // Only two slots exist, so any giant beyond ANGEL is ignored.
            if (g.index() > ANGEL || !g.visible(t)) {
                continue;
            }
            SkinnedMesh mesh = SkinnedMesh.get(g.name());
            // Between 204.7 and 205 both giants are held at 204.7, the same instant blastCentre
            // samples the angel's root, so the hold shows the pose that point was taken from.
            float pose = t > 204.7f && t < 205.0f ? 204.7f : t;
            g.root(pose, p, r);
            class_243 world = frame.toWorld(p.x, p.y + Unit01Fx.ground(strike, g.index(), pose), p.z);
            Quaternionf rot = new Quaternionf(turn).mul(r);
            if (g.index() == UNIT01) {
                // Unit-01's stand: the eat override, or an in-place shuffle to face the camera.
                float[] st = stand(strike, t, wall, world, rot, g);
                if (st != null) {
                    if (!Float.isNaN(st[0])) {
                        pose = st[0];
                        g.root(pose, p, r); // re-sample the root at the shuffle's clip time
                        class_243 at = frame.toWorld(p.x,
                                p.y + Unit01Fx.ground(strike, g.index(), Math.min(t, 283f)), p.z);
                        // X and z follow the re-sampled clip root, but the ground height uses
                        // story time capped at 283, not the clip time, so the feet stay on this
                        // strike's ground.
                        world = new class_243(world.field_1352 + (at.field_1352 - world.field_1352), at.field_1351,
                                world.field_1350 + (at.field_1350 - world.field_1350)); // ground stays under the feet
                        rot = new Quaternionf(turn).mul(r);
                    }
                    if (st[1] != 0f) {
                        // Swing about the anchored feet, so a yaw change swivels in place.
                        rot = new Quaternionf().rotationY(st[1] * (float) (Math.PI / 180)).mul(rot);
                    }
                }
            }
            giants[g.index()] = new Pose(g.index(), mesh, world, rot, g.scale() * frame.scale(),
                    class_3532.method_15363(pose, 0f, Math.max(0f, mesh.duration())));
        }
        Pose unit = giants[UNIT01];
        if (unit != null) {
            // This relies on stand() having just run in this constructor, since that call sets the
            // shared eating flag.
            unit.look = eating ? null : look(unit, t, strike.id);
        }
    }

    // The stand's memory: which strike, how much body-yaw has been spent, which way the current
    // shuffle turns, when it started and how far into it the last frame got.
    private static int shuffleStrike = -1;
    private static float bodyYaw;
    private static float shuffleDir;
    private static long shuffleNanos;
    private static float shuffleLast;

    /** Strike id → {wall when the eat started, body yaw in degrees, punch-sound played flag},
     * planted by {@link #receiveEat}. While an eat runs it overrides the shuffle. */
    private static final Map<Integer, float[]> EATS = new HashMap<>();
    private static boolean eating;

    /** Records an eat for its strike. */
    public static void receiveEat(Net.Unit01EatPayload payload) {
        // The third slot starts at 0, meaning the punch has not played.
        EATS.put(payload.strike(), new float[]{ payload.wall(), payload.turn(), 0f });
    }

    /** Whether the last stand evaluation found Unit-01 in an eat. */
    static boolean eating() {
        return eating;
    }

    /** Within this many degrees he turns nothing. */
    private static final float TOO_FAR = 40f;
    /** The most body yaw the shuffle may build up either way. */
    private static final float MAX_TURN = 180f;

    /**
     * Unit-01's pose override: {clip time or NaN, body yaw in degrees}, or {@code null} outside
     * the eat and the stand (265–283). While standing he shuffles in 30° steps to keep facing the
     * camera, and walks the yaw back home near the end of the hold.
     */
    @Nullable
    private static float[] stand(ClientStrike strike, float t, float wall, class_243 root, Quaternionf rot,
            Choreography.Giant g) {
        eating = false;
        float[] eat = EATS.get(strike.id);
        if (eat != null) {
            float u = wall - eat[0];
            // An eat lasts 4.6 s of wall time on clips 356 to 360.6. For example, u = 1.2 gives
            // clip time 357.2.
            if (u >= 0f && u <= 4.6f) {
                eating = true;
                // The punch sound plays once, 2.5 s into the eat.
                if (eat[2] == 0f && u >= 2.5f) {
                    eat[2] = 1f;
                    FilmSounds.world(ModSounds.UNIT01_PUNCH[2], root.method_1031(0, 110, 0), 2.5f, 0.85f, 900.0);
                }
                // Seeds the shuffle state from the eat, so when the eat ends the stand carries on
                // from the eat's yaw instead of resetting to zero.
                shuffleStrike = strike.id;
                shuffleDir = 0f;
                bodyYaw = eat[1];
                return new float[]{ 356f + u, eat[1] };
            }
            // An eat that hasn't begun yet (u < 0) is kept; only a finished one is dropped.
            if (u > 4.6f) {
                EATS.remove(strike.id);
            }
        }
        boolean standing = t >= 265f && t <= 283.001f;
        // Changing strike or leaving 265–283 clears all accumulated yaw.
        if (shuffleStrike != strike.id || !standing) {
            shuffleStrike = strike.id;
            bodyYaw = 0f;
            shuffleDir = 0f;
            if (!standing) {
                return null;
            }
        }
        long now = System.nanoTime();
        float pose = Float.NaN;
        if (shuffleDir != 0f) {
            float e = (now - shuffleNanos) / 1.0e9f;
            // Positive steps use the clip at 340, negative ones the clip at 346, and each is 2.8 s
            // long.
            float start = shuffleDir > 0f ? 340f : 346f;
            // Footstep sounds for the step events passed since the last frame.
            for (Choreography.Event ev : Choreography.unit01().events) {
                // Fires only the step events in (start + last, start + elapsed], so each plays
                // once. The 3.3 s cap keeps the 340 clip's window short of the 346 clip.
                if (ev.giant() == 0 && ev.kind() == 0 && ev.t() > start + shuffleLast && ev.t() <= start + e
                        && ev.t() < start + 2.8f + 0.5f) {
                    FilmSounds.world(ModSounds.UNIT01_STEP, root, 1.5f, 0.92f, 700.0);
                }
            }
            shuffleLast = e;
            // After 2.8 s the 30° step is committed to bodyYaw and no clip time is returned. A new
            // step may start in this same frame.
            if (e >= 2.8f) {
                bodyYaw += shuffleDir * 30f;
                shuffleDir = 0f;
            } else {
                pose = start + e;
            }
        }
        if (shuffleDir == 0f) {
            // Near the end of the hold, step back towards zero yaw while there is time left.
            boolean ending = t >= 282.999f && Timings.Unit01.wall(283f) + Timings.Unit01.standHold() - wall
                    < (Math.max(3f, (float) Math.ceil(Math.abs(bodyYaw) / 30f)) + 1f) * 2.8f + 3f;
            float dir = 0f;
            if (ending) {
                // A 1° dead band stops the walk home from hunting around zero.
                dir = bodyYaw > 1f ? -1f : bodyYaw < -1f ? 1f : 0f;
            } else {
                class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
                Vector3f f = new Quaternionf().rotationY(bodyYaw * (float) (Math.PI / 180)).mul(rot)
                        .transform(new Vector3f(0, 0, 1));
                double cx = eye.field_1352 - root.field_1352;
                double cz = eye.field_1350 - root.field_1350;
                // This is the signed angle in the ground plane from the current facing, including
                // the yaw already spent, to the camera.
                float want = (float) Math.toDegrees(Math.atan2(f.z * cx - f.x * cz, f.x * cx + f.z * cz));
                // A step is refused if it would take the accumulated yaw past ±MAX_TURN.
                if (Math.abs(want) > TOO_FAR && Math.abs(bodyYaw + Math.signum(want) * 30f) <= MAX_TURN) {
                    dir = Math.signum(want);
                }
            }
            if (dir != 0f) {
                shuffleDir = dir;
                shuffleNanos = now;
                shuffleLast = 0f;
                pose = dir > 0f ? 340f : 346f;
            }
        }
        // A NaN clip time means the caller keeps the normal root and applies only the yaw.
        return new float[]{ pose, bodyYaw };
    }

    // Head-look smoothing state, reset for each strike.
    private static int lookStrike = -1;
    private static float lookYaw;
    private static float lookPitch;
    private static long lookNanos;
    @Nullable
    private static Vector3f blastSite;

    /**
     * Turns the head (and jaw) towards the camera, faded in over 265–270 and out over
     * 283.5–287. {@code null} outside that window or when the rig has no head bone or socket.
     */
    @Nullable
    private static SkinnedMesh.Look look(Pose unit, float t, int strike) {
        // The weight is 0 before 265, 1 from 270 to 283.5, and 0 again from 287.
        float w = Ease.smooth(Ease.span(t, 265f, 270f)) * (1f - Ease.smooth(Ease.span(t, 283.5f, 287f)));
        if (w <= 0f) {
            return null;
        }
        int head = unit.mesh.boneIndex("mixamorig:Head");
        int jaw = unit.mesh.boneIndex("Jaw");
        if (head < 0 || unit.mesh.socket("head") == null) {
            return null;
        }
        Vector3f pivot = unit.mesh.socket("head", unit.time, new Vector3f());
        class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        Vector3f cam = new Vector3f((float) (eye.field_1352 - unit.pos.field_1352),
                (float) (eye.field_1351 - unit.pos.field_1351), (float) (eye.field_1350 - unit.pos.field_1350));
        // Reverses Pose.socket's rotate, scale and pivot steps in the opposite order, putting the
        // camera in the same space as the sockets.
        new Quaternionf(unit.rot).conjugate().transform(cam);
        cam.div(unit.scale).sub(unit.mesh.pivot()); // the mesh frame the sockets live in
        Vector3f eyes = unit.mesh.socket("eyes", unit.time, new Vector3f());
        Vector3f dir = new Vector3f(cam).sub(eyes).normalize();
        Vector3f face = new Vector3f(eyes).sub(pivot); // the resting look
        float yawF = (float) Math.atan2(face.x, face.z);
        float yawD = (float) Math.atan2(dir.x, dir.z);
        // The angle is wrapped to ±180° before clamping to ±75°, so a target just across the seam
        // doesn't swing the long way. 57.295776 converts radians to degrees.
        float wantYaw = class_3532.method_15363(class_3532.method_15393((yawD - yawF) * 57.295776f), -75f, 75f);
        float pitchF = (float) Math.atan2(face.y, Math.sqrt(face.x * face.x + face.z * face.z));
        float wantPitch = class_3532.method_15363(((float) Math.asin(class_3532.method_15363(dir.y, -1f, 1f))
                - pitchF) * 57.295776f, -30f, 45f);
        long now = System.nanoTime();
        if (lookStrike != strike) {
            lookStrike = strike;
            lookYaw = 0f;
            lookPitch = 0f;
            lookNanos = now;
        }
        // The step is capped at 0.1 s so a stall doesn't snap the head round. The first frame of a
        // strike gets dt = 0.
        float dt = Math.min(0.1f, (now - lookNanos) / 1.0e9f);
        lookNanos = now;
        // Ease towards the target, with the turn rate capped per second.
        lookYaw += class_3532.method_15363((wantYaw - lookYaw) * Math.min(1f, dt * 1.5f), -22f * dt, 22f * dt);
        lookPitch += class_3532.method_15363((wantPitch - lookPitch) * Math.min(1f, dt * 1.5f), -16f * dt,
                16f * dt);
        // The fade weight scales only the applied angle, never the smoothed state, so fading in or
        // out does not disturb the easing.
        float yaw = lookYaw * w * 0.017453292f;
        float pitch = lookPitch * w * 0.017453292f;
        // The pitch axis lies level and perpendicular to the already-yawed facing, so pitch is
        // applied after yaw.
        Vector3f side = new Vector3f(class_3532.method_15362(yawF + yaw), 0,
                -class_3532.method_15374(yawF + yaw));
        Quaternionf turn = new Quaternionf().rotationAxis(-pitch, side).mul(new Quaternionf().rotationY(yaw));
        // Head and jaw turn together.
        return new SkinnedMesh.Look(jaw >= 0 ? new int[]{head, jaw} : new int[]{head}, pivot, turn);
    }

    /** The angel's root at the hold (t = 204.7), sampled once and mapped to world space at the
     * site's ground level. */
    public static class_243 blastCentre(SiteFrame frame) {
        // Sampled once and shared by every strike; only the site mapping changes per call. If
        // there is no angel, the origin is used.
        if (blastSite == null) {
            Vector3f p = new Vector3f();
            Choreography.Giant angel = Choreography.unit01().giant("angel");
            if (angel != null) {
                angel.root(204.7f, p, new Quaternionf());
            }
            blastSite = p;
        }
        return frame.toWorld(blastSite.x, 0, blastSite.z);
    }

    /** The given giant posed at story time {@code t}, without the stand or the look. */
    @Nullable
    public Pose poseAt(int index, float t) {
        for (Choreography.Giant g : choreo.giants) {
            if (g.index() != index) {
                continue;
            }
            SkinnedMesh mesh = SkinnedMesh.get(g.name());
            Vector3f p = new Vector3f();
            Quaternionf r = new Quaternionf();
            g.root(t, p, r);
            class_243 world = frame.toWorld(p.x, p.y + Unit01Fx.ground(strike, index, t), p.z);
            return new Pose(index, mesh, world, new Quaternionf(turn).mul(r), g.scale() * frame.scale(),
                    class_3532.method_15363(t, 0f, Math.max(0f, mesh.duration())));
        }
        return null;
    }

    public float curve(String name, float fallback) {
        return choreo.curve(name, t, fallback);
    }

    @Nullable
    public Pose unit() {
        return giants[UNIT01];
    }

    @Nullable
    public Pose angel() {
        return giants[ANGEL];
    }

    /** A site-frame point in world space. */
    public class_243 site(double x, double y, double z) {
        return frame.toWorld(x, y, z);
    }

    /** Same as {@link #site} but placed on the canvas's ground. */
    public class_243 onGround(WorldCanvas c, double x, double z) {
        class_243 w = frame.toWorld(x, 0, z);
        return new class_243(w.field_1352, c.ground(w.field_1352, w.field_1350, w.field_1351), w.field_1350);
    }

    /** Whether {@code at} lies in {@code (from, to]}. */
    public static boolean crossed(float from, float to, float at) {
        // The open lower bound means an event on a frame boundary fires in only one of two
        // consecutive intervals.
        return from < at && to >= at;
    }
}
