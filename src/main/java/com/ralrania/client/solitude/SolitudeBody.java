package com.ralrania.client.solitude;

import com.ralrania.client.render.Geo;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.skill.Skill;
import com.ralrania.strike.solitude.SolitudeLand;

import net.minecraft.class_1664;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_746;
import net.minecraft.class_8685;

import org.joml.Vector3f;

/**
 * SOLITUDE's skin-textured body. During the strike (t112 to t144) the player's own skin is drawn as a
 * stretching figure made of curved, tapering limb strips; inside the realm a held, box-built body is
 * drawn in front of the camera, posed by idle drift, movement inertia and the memory's reach and blow.
 */
public final class SolitudeBody {

    private SolitudeBody() {}

    private static final float PX = 1f / 16f; // a model pixel, in blocks
    private static final int SLICES = 24;     // segments along a limb

    private static float ease(float x) {
        x = class_3532.method_15363(x, 0f, 1f);
        return x * x * (3f - 2f * x);
    }

    /** Stretch factor: 0 before t112, reaching 1 by t144. */
    public static float stretch(float t) {
        if (t < 112f) {
            return 0f;
        }
        // Rise goes from 0 to 1 over t112 to t144; the second factor lifts the scale from 0.7 to 1
        // between t125 and t135. Example: t125 gives about 0.253, t135 about 0.807.
        float rise = ease((t - 112f) / 32f);
        return rise * (0.7f + 0.3f * ease((t - 125f) / 10f));
    }

    public static boolean shown() {
        if (SolitudeRealmFx.inRealm()) {
            return true;
        }
        for (ClientStrike s : ClientStrikes.all()) {
            if (s.skill == Skill.SOLITUDE) {
                // Only the first SOLITUDE strike found decides; later ones are not checked.
                float t = s.time(0f);
                return t >= 112f && t < 144f;
            }
        }
        return false;
    }

    /** Draw the stretching body for {@code s} at clip time {@code t}. */
    public static void draw(WorldCanvas canvas, ClientStrike s, float t) {
        float k = stretch(t);
        class_746 player = class_310.method_1551().field_1724;
        if (t < 112f || t >= 144f || player == null) {
            return; // only drawn between t112 and t144
        }

        Vector3f forward = SolitudeLand.holeDirection(s.yaw);
        // World up with its part along forward removed. The projection uses forward.y alone, which
        // takes forward as unit length; a forward pointing straight up or down would leave up with
        // zero length.
        Vector3f up = new Vector3f(0f, 1f, 0f).sub(new Vector3f(forward).mul(forward.y)).normalize();
        Vector3f right = new Vector3f(forward).cross(up).normalize();
        float rise = ease((t - 112f) / 2.5f);
        // Shoulders sit slightly ahead along the hole direction and below, rising into place over the first moments.
        Vector3f shoulders = new Vector3f(forward).mul(0.32f)
                .add(new Vector3f(up).mul(-0.52f - 0.9f * (1f - rise)));

        // face multiplies every shade by this static light, so it is reset to full before each
        // body draw.
        light = 1f;
        body(canvas, player, forward, up, right, shoulders, k, t);
    }

    private static float light = 1f;

    /**
     * Held pose of the body inside the realm: torso, arms and legs built as skin boxes around a neck point
     * just below and behind the camera. The pose follows the body yaw, turns toward the memory's wall as
     * its reach grows, swings the arms with the blow phase and lags behind the player's acceleration.
     */
    public static void drawRealm(WorldCanvas canvas) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null || !SolitudeRealmFx.inRealm()) {
            return;
        }
        // Leftover stretch from the strike, fading out over the first seconds after t144.
        float gone = 0f;
        for (ClientStrike s : ClientStrikes.all()) {
            if (s.skill == Skill.SOLITUDE) {
                // stretch(144) is 1, so at t144 gone is 1 and grow is 5; at t147 gone is 0.5 and
                // grow is 3.
                gone = stretch(144f) * (1f - ease((s.time(0f) - 144f) / 6f));
            }
        }
        float partial = class_310.method_1551().method_60646().method_60637(false);
        // Wrapping at 3_600_000_000_000 ns = 3600 s keeps the float seconds small enough to stay
        // precise; the drift jumps once an hour at the wrap.
        float time = (System.nanoTime() % 3_600_000_000_000L) / 1e9f;
        float yaw = class_3532.method_17821(partial, player.field_6220, player.field_6283) * 0.017453292f;
        float grace = MemoryPlayer.reach();
        if (grace > 0f) {
            Vector3f w = MemoryPlayer.wall(); // turn toward the wall as the reach grows
            float toWall = (float) Math.atan2(-w.x, w.z);
            // The yaw difference passes through method_15393 in degrees, then returns to radians
            // scaled by grace, so grace 1 turns the body fully toward the wall.
            yaw += class_3532.method_15393((toWall - yaw) * 57.295776f) * 0.017453292f * grace;
        }
        float strike = MemoryPlayer.blowPhase();
        // Desperation 0 gives 0.75, desperation 1 gives 1.25.
        float fc = 0.75f + 0.5f * MemoryPlayer.desperation(); // more desperation swings harder
        // Breakpoints: phase -0.4 gives 0, 0 gives -0.7 (wound up), 0.07 gives 1 (slam peak) and
        // 0.42 gives 0 again; each piece meets its neighbour, so the arms never jump.
        strike = strike < -0.4f ? 0f
                : strike < 0f ? -0.7f * ease((strike + 0.4f) / 0.4f)
                : strike < 0.07f ? -0.7f + 1.7f * ease(strike / 0.07f)
                : 1f - 1f * ease((strike - 0.07f) / 0.35f); // wind up, fast slam, slower return
        strike *= fc;
        // LIMIT is static state read by clampFwd, so it must be set here before any limb is boxed;
        // grace 0 gives 40 degrees, grace 1 gives 125.
        LIMIT = 40f + 85f * grace; // forward swing limit in degrees, wider with more reach

        Vector3f forward = new Vector3f(-class_3532.method_15374(yaw), 0f, class_3532.method_15362(yaw));
        // pose: gravity is world down, not down the camera
        Vector3f down = new Vector3f(0f, -1f, 0f);
        Vector3f right = new Vector3f(forward).cross(new Vector3f(0f, 1f, 0f)).normalize();
        class_2960 skinLoc = player.method_52814().comp_1626();
        boolean slim = player.method_52814().comp_1629() == class_8685.class_7920.field_41122;
        class_4588 vc = canvas.solidTexNearest(skinLoc);
        float grow = 1f + 4f * gone;                          // limbs stay lengthened while the stretch fades
        inertia();

        Vector3f neck = new Vector3f(0f, -0.48f, 0f).add(new Vector3f(forward).mul(-0.30f)); // shoulders
        float ldx = LAG.x, ldy = LAG.y, ldz = LAG.z;
        float lean = 0.08f + drift(time, 0, 2f);
        lean = class_3532.method_16439(grace, lean, -0.28f + 0.22f * Math.max(0f, strike));
        Vector3f torsoDown = hang(down, right, forward, 0f, -lean, 0f);
        Vector3f bodyRight = new Vector3f(right);
        // Perpendicular to both the torso axis and right, so a leaning torso faces forward along
        // its own tilt.
        Vector3f bodyForward = new Vector3f(torsoDown).negate().cross(bodyRight).normalize();
        box(vc, neck, torsoDown, bodyForward, 8, 12f * grow, 4, 16, 16, 16, 32, player.method_7348(class_1664.field_7564));
        Vector3f hips = new Vector3f(neck).add(new Vector3f(torsoDown).mul(0.75f * grow));
        float armW = slim ? 3f : 4f; // slim model arms are 3 px wide
        Vector3f shoulderR = new Vector3f(neck).add(new Vector3f(bodyRight).mul((4f + armW / 2f) * PX));
        Vector3f shoulderL = new Vector3f(neck).add(new Vector3f(bodyRight).mul(-(4f + armW / 2f) * PX));
        // Arms: about 36 degrees out and 14 degrees forward, plus drift and inertia lag.
        float outR = 0.62831855f + drift(time, 1, 5.5f) + ldx + 0.4f * ldz;
        float fwdR = 0.2443461f + drift(time, 2, 4.5f) + ldy;
        float outL = 0.62831855f + drift(time, 3, 5.5f) - ldx + 0.4f * ldz;
        float fwdL = 0.2443461f + drift(time, 4, 4.5f) + ldy;
        if (grace > 0f) {
            // At grace 1 with fc 1, strike 1 swings the right arm to 114 degrees, inside LIMIT's
            // 125. The left arm takes 0.92 of the blow and sits 4 degrees lower so the two arms do
            // not move as one.
            float swingR = (88f + 26f * strike) * 0.017453292f;
            float swingL = (88f + 26f * strike * 0.92f - 4f) * 0.017453292f;
            outR = class_3532.method_16439(grace, outR, 0.20943952f);
            outL = class_3532.method_16439(grace, outL, 0.20943952f);
            fwdR = class_3532.method_16439(grace, fwdR, swingR);
            fwdL = class_3532.method_16439(grace, fwdL, swingL);
        }
        box(vc, shoulderR, hang(torsoDown, bodyRight, bodyForward, outR, clampFwd(fwdR), 1f), twist(bodyForward, torsoDown, drift(time, 5, 6f)), armW, 12f * grow, 4, 40, 16, 40, 32, player.method_7348(class_1664.field_7570));
        box(vc, shoulderL, hang(torsoDown, bodyRight, bodyForward, outL, clampFwd(fwdL), -1f), twist(bodyForward, torsoDown, drift(time, 6, 6f)), armW, 12f * grow, 4, 32, 48, 48, 48, player.method_7348(class_1664.field_7568));
        Vector3f hipR = new Vector3f(hips).add(new Vector3f(bodyRight).mul(2f * PX));
        Vector3f hipL = new Vector3f(hips).add(new Vector3f(bodyRight).mul(-2f * PX));
        // Legs: about 6 degrees out and 26 degrees forward, pulled back as the reach grows.
        float legOutR = 0.10471976f + drift(time, 7, 3f) + 0.6f * ldx;
        float legOutL = 0.10471976f + drift(time, 8, 3f) - 0.6f * ldx;
        float legR = 0.4537856f + drift(time, 9, 4f) + 0.8f * ldy;
        float legL = 0.4537856f + drift(time, 10, 4f) + 0.8f * ldy;
        legR -= grace * (0.25f + 0.20f * Math.max(0f, strike));
        legL -= grace * (0.20f + 0.24f * Math.max(0f, strike));
        box(vc, hipR, hang(torsoDown, bodyRight, bodyForward, legOutR, clampFwd(legR), 1f), twist(bodyForward, torsoDown, drift(time, 11, 4f)), 4, 12f * grow, 4, 0, 16, 0, 32, player.method_7348(class_1664.field_7565));
        box(vc, hipL, hang(torsoDown, bodyRight, bodyForward, legOutL, clampFwd(legL), -1f), twist(bodyForward, torsoDown, drift(time, 12, 4f)), 4, 12f * grow, 4, 16, 48, 0, 48, player.method_7348(class_1664.field_7566));
    }

    /** Largest forward swing, in degrees. */
    private static float LIMIT = 40f;

    private static float clampFwd(float a) {
        return class_3532.method_15363(a, -0.6981317f, LIMIT * 0.017453292f); // at most 40 degrees back, at most LIMIT ahead
    }

    /**
     * Idle sway: several sines per limb at hashed periods, with a slow envelope, so each limb drifts
     * independently. Bounded by roughly {@code deg} degrees.
     */
    private static float drift(float time, int limb, float deg) {
        float h1 = hashF(limb, 1);
        float h2 = hashF(limb, 2);
        float h3 = hashF(limb, 3);
        // Periods fall in 6 to 15 s and the envelope in 45 to 95 s, all from the fixed hash, so
        // each limb's sway is the same on every run.
        float pa = 6f + 9f * h1;   // per-limb periods
        float pb = 6f + 9f * h2;
        float pc = 45f + 50f * h3; // slow envelope
        float a = class_3532.method_15374(6.2831855f * time / pa + 6.2832f * h2)
                * (0.65f + 0.35f * class_3532.method_15374(6.2831855f * time / pc + 6.2832f * h1));
        a += 0.45f * class_3532.method_15374(6.2831855f * time / pb + 6.2832f * h3);
        a += 0.20f * class_3532.method_15374(6.2831855f * time / (pa * 0.61f + 2.3f) + 3.1f * h1);
        // The amplitudes sum to at most 1 + 0.45 + 0.20 = 1.65, so dividing by it bounds the sway
        // by deg degrees; deg 5.5 gives at most 0.096 rad.
        return (a / 1.65f) * deg * 0.017453292f;
    }

    /** Stable per-(limb, salt) fraction in [0,1). */
    private static float hashF(int limb, int salt) {
        long h = ((long) limb * 0x9E3779B97F4A7C15L) ^ ((long) salt * 0xC2B2AE3D27D4EB4FL) ^ 0x50117d00L;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        // The top 24 bits over 2^24 give a fraction in [0, 1).
        return (h >>> 40) / 16_777_216f;
    }

    /** Rotate {@code forward} about the axis {@code down}. */
    private static Vector3f twist(Vector3f forward, Vector3f down, float rad) {
        return new Vector3f(forward).rotateAxis(rad, down.x, down.y, down.z);
    }

    // Inertia: the player's smoothed acceleration, expressed in the body's yaw frame, drives a damped
    // spring whose angles (right, forward, vertical) are added to the limb poses.
    private static final Vector3f LAG = new Vector3f();
    private static final Vector3f LAG_SPEED = new Vector3f();
    private static final Vector3f LAST_VELOCITY = new Vector3f();
    private static final Vector3f SMOOTH_ACCEL = new Vector3f();
    private static long lastFrame;
    private static boolean hasVelocity;

    /** Advance the inertia lag from the measured acceleration since the last frame. */
    private static void inertia() {
        long now = System.nanoTime();
        // The first call gives dt 0 and changes nothing. Gaps are capped at 0.1 s so a hitch
        // cannot kick the spring, and lastFrame is stored before the early return so paused time
        // is not counted on resume.
        float dt = lastFrame == 0L ? 0f : Math.min(0.10f, (now - lastFrame) / 1_000_000_000f);
        lastFrame = now;
        class_746 player = class_310.method_1551().field_1724;
        if (dt <= 0f || player == null || class_310.method_1551().method_1493()) {
            return; // paused: the lag holds still
        }
        Vector3f v = SolitudeRealmFx.velocity();
        // The first sample only seeds LAST_VELOCITY; differencing against the zero vector would
        // read the whole current speed as one frame's acceleration.
        if (!hasVelocity) {
            LAST_VELOCITY.set(v);
            hasVelocity = true;
            return;
        }
        Vector3f accel = new Vector3f(v).sub(LAST_VELOCITY).div(dt);
        LAST_VELOCITY.set(v);
        // The blend factor is dt * 4: about 0.067 per frame at 60 fps, a time constant near a
        // quarter second.
        SMOOTH_ACCEL.lerp(accel, Math.min(1f, dt * 4f)); // low-pass the acceleration
        float yaw = player.field_6283 * 0.017453292f;
        Vector3f forward = new Vector3f(-class_3532.method_15374(yaw), 0f, class_3532.method_15362(yaw));
        Vector3f right = new Vector3f(forward).cross(new Vector3f(0f, 1f, 0f)).normalize();
        // Faster movement weakens the response: tune is 0.5 at rest and 0.25 at speed 1, and each
        // angle is then held within 6 degrees either way.
        float tune = 0.5f / (v.length() + 1f);
        float maxTilt = 0.10471976f; // 6 degrees
        Vector3f target = new Vector3f(
                class_3532.method_15363(-SMOOTH_ACCEL.dot(right) * tune, -maxTilt, maxTilt),
                class_3532.method_15363(-SMOOTH_ACCEL.dot(forward) * tune, -maxTilt, maxTilt),
                class_3532.method_15363(SMOOTH_ACCEL.y * tune, -maxTilt, maxTilt));
        // Critically damped spring toward the target.
        float w = 2.6f;
        // Stiffness w² with damping 2w, for w = 2.6 rad/s, is critically damped, so the lag
        // settles without overshoot. Speed is updated before position uses it, the more stable
        // order at the 0.1 s dt cap.
        Vector3f force = new Vector3f(target).sub(LAG).mul(w * w).sub(new Vector3f(LAG_SPEED).mul(2f * w));
        LAG_SPEED.add(force.mul(dt));
        LAG.add(new Vector3f(LAG_SPEED).mul(dt));
    }

    /**
     * Limb direction: {@code down} tilted sideways by {@code out} (toward {@code side} times {@code right})
     * and forward by {@code fwd}.
     */
    private static Vector3f hang(Vector3f down, Vector3f right, Vector3f forward, float out, float fwd, float side) {
        Vector3f d = new Vector3f(down).mul(class_3532.method_15362(out) * class_3532.method_15362(fwd));
        d.add(new Vector3f(right).mul(side * class_3532.method_15374(out)));
        d.add(new Vector3f(forward).mul(class_3532.method_15374(fwd)));
        return d.normalize();
    }

    /**
     * A skin box hanging from {@code top} along {@code down}, faced toward {@code bodyForward}; the outer
     * layer, if shown, is a slightly larger cube with its own UVs.
     */
    private static void box(class_4588 vc, Vector3f top, Vector3f down, Vector3f bodyForward, float w, float h, float d, int u, int v, int ou, int ov, boolean outer) {
        Vector3f up = new Vector3f(down).negate();
        // bodyForward with its part along the limb removed, so the box stays faced forward while
        // the limb swings; a limb pointing along bodyForward would leave no facing direction.
        Vector3f fr = new Vector3f(bodyForward).sub(new Vector3f(up).mul(bodyForward.dot(up))).normalize();
        Vector3f r = new Vector3f(fr).cross(up).normalize();
        // The texture height is always 12 px (2 * 6), whatever h is, so a lengthened limb
        // stretches the same skin rows instead of reading past them.
        cube(vc, top, up, r, fr, w * PX * 0.5f, h * PX, d * PX * 0.5f, 0f, u, v, w, 2 * 6f, d);
        if (outer) {
            cube(vc, top, up, r, fr, w * PX * 0.5f, h * PX, d * PX * 0.5f, 0.5f * PX, ou, ov, w, 2 * 6f, d);
        }
    }

    /** A cube from {@code top} down {@code len} along {@code -up}; {@code grow} inflates it on every side. */
    static void cube(class_4588 vc, Vector3f top, Vector3f up, Vector3f right, Vector3f fwd,
                     float hw, float len, float hd, float grow, float u, float v, float w, float h, float d) {
        // grow pads both ends as well as the sides, so the outer layer encloses the base box.
        hw += grow; hd += grow;
        Vector3f a = new Vector3f(top).add(new Vector3f(up).mul(grow));
        Vector3f b = new Vector3f(top).add(new Vector3f(up).mul(-len - grow));
        float su = 1f / 64f; // one texel of a 64-wide skin
        Vector3f[] p = new Vector3f[8];
        // Corner bits: bit 0 clear puts the corner on +right, bit 1 clear on +fwd, bit 2 set at
        // the bottom end b.
        for (int i = 0; i < 8; i++) {
            Vector3f base = (i & 4) == 0 ? a : b;
            p[i] = new Vector3f(base)
                    .add(new Vector3f(right).mul((i & 1) == 0 ? hw : -hw))
                    .add(new Vector3f(fwd).mul((i & 2) == 0 ? hd : -hd));
        }
        // Corners 0, 1, 5 and 4 are the +fwd side, so this is the front face; top and bottom faces
        // take the first d texel rows.
        quad(vc, p[0], p[1], p[5], p[4], (u + d) * su, (u + d + w) * su, (v + d) * su, (v + d + h) * su, 0.72f);
        quad(vc, p[3], p[2], p[6], p[7], (u + d + w + d) * su, (u + d + w + d + w) * su, (v + d) * su, (v + d + h) * su, 0.50f);
        quad(vc, p[2], p[0], p[4], p[6], u * su, (u + d) * su, (v + d) * su, (v + d + h) * su, 0.62f);
        quad(vc, p[1], p[3], p[7], p[5], (u + d + w) * su, (u + d + w + d) * su, (v + d) * su, (v + d + h) * su, 0.62f);
        quad(vc, p[2], p[3], p[1], p[0], (u + d) * su, (u + d + w) * su, v * su, (v + d) * su, 0.95f);
        quad(vc, p[4], p[5], p[7], p[6], (u + d + w) * su, (u + d + w + w) * su, v * su, (v + d) * su, 0.35f);
    }

    /** Multiplicative warm tint: red, green, blue, brightness. */
    static final float[] TINT = {1f, 0.88f, 0.72f, 0.85f};

    /** One face with shade and TINT baked into the vertex color. */
    private static void quad(class_4588 vc, Vector3f p00, Vector3f p10, Vector3f p11, Vector3f p01, float u0, float u1, float v0, float v1, float shade) {
        float k = TINT[3] * shade;
        // Brightness 0.85 times the top shade 0.95 gives k = 0.8075, so the top face is red 205,
        // green 181, blue 148.
        int argb = 0xFF000000 | ((int) (255f * Math.min(1f, k * TINT[0])) << 16) | ((int) (255f * Math.min(1f, k * TINT[1])) << 8) | (int) (255f * Math.min(1f, k * TINT[2]));
        Geo.vertex(vc, p00.x, p00.y, p00.z, u0, v0, argb);
        Geo.vertex(vc, p10.x, p10.y, p10.z, u1, v0, argb);
        Geo.vertex(vc, p11.x, p11.y, p11.z, u1, v1, argb);
        Geo.vertex(vc, p01.x, p01.y, p01.z, u0, v1, argb);
    }

    /** Draw the whole body — skinned torso, legs and arms — as stretched limb strips. */
    private static void body(WorldCanvas canvas, class_746 p, Vector3f fwd, Vector3f up, Vector3f right, Vector3f torso, float k, float t) {
        class_2960 skinLoc = p.method_52814().comp_1626();
        boolean slim = p.method_52814().comp_1629() == class_8685.class_7920.field_41122;
        class_4588 vc = canvas.solidTexNearest(skinLoc);

        // At k = 0 each part is the natural 0.75 blocks; at k = 1 the torso is 7.5, legs 57.75 and
        // arms 33.75 blocks.
        float lt = 0.75f * (1f + 9f * k);                // torso length
        float ll = 0.75f * (1f + 70f * k * k + 6f * k);  // leg length
        float la = 0.75f * (1f + 40f * k * k + 4f * k);  // arm length
        float aw = slim ? 3f : 4f;              // arm width in pixels

        // TORSO
        limb(vc, torso, fwd, up, right, 16, 16, 8, 12, 4, lt, 0f, 0f, t, 0f);
        Vector3f pelvis = new Vector3f(torso).add(curve(fwd, up, right, lt, lt, t, 0f));

        // LEGS, from the end of the torso curve
        Vector3f hipR = new Vector3f(pelvis).add(new Vector3f(right).mul(-2f * PX));
        limb(vc, hipR, fwd, up, right, 0, 16, 4, 12, 4, ll, lt, -0.60f, t, 1.3f);
        Vector3f hipL = new Vector3f(pelvis).add(new Vector3f(right).mul(2f * PX));
        limb(vc, hipL, fwd, up, right, 16, 48, 4, 12, 4, ll, lt, 0.60f, t, 2.1f);

        // ARMS, from the shoulders
        Vector3f shR = new Vector3f(torso).add(new Vector3f(right).mul(-(4f + aw / 2f) * PX));
        limb(vc, shR, fwd, up, right, 40, 16, aw, 12, 4, la, 0f, -1f, t, 3.4f);
        Vector3f shL = new Vector3f(torso).add(new Vector3f(right).mul((4f + aw / 2f) * PX));
        limb(vc, shL, fwd, up, right, 32, 48, aw, 12, 4, la, 0f, 1f, t, 4.7f);
    }

    /** Offset {@code d} blocks along a limb: straight along {@code fwd} plus a sway and a slow bend. */
    private static Vector3f curve(Vector3f fwd, Vector3f up, Vector3f right, float d, float len, float t, float seed) {
        float whip = 0.25f * d * 0.04f * class_3532.method_15374(d * 0.08f + t * 0.9f + seed);
        float wind = d * 0.006f;
        Vector3f p = new Vector3f(fwd).mul(d);
        p.add(new Vector3f(right).mul(whip + class_3532.method_15374(wind + seed) * d * 0.02f));
        p.add(new Vector3f(up).mul(class_3532.method_15362(wind * 1.3f + seed) * d * 0.012f));
        return p;
    }

    /** Draw one limb as a strip of {@link #SLICES} tapering segments along its curve. */
    private static void limb(class_4588 vc, Vector3f root, Vector3f fwd, Vector3f up, Vector3f right,
                             int u, int v, float wPx, float hPx, float dPx, float len, float from, float spread, float t, float seed) {
        float natural = hPx * PX;
        // Longer limbs get thinner relative to their natural size.
        float thin = (float) Math.pow(natural / Math.max(natural, len), 0.42);
        float wh = wPx * PX * 0.5f;
        float dh = dPx * PX * 0.5f;
        for (int i = 0; i < SLICES; i++) {
            float u0 = (float) i / SLICES;
            float u1 = (float) (i + 1) / SLICES;
            float wA = thinness(thin, u0);
            float wB = thinness(thin, u1);
            Vector3f cA = point(root, fwd, up, right, u0 * len, len, from, spread, t, seed);
            Vector3f cB = point(root, fwd, up, right, u1 * len, len, from, spread, t, seed);
            // V runs through the 12 texture rows in proportion to the fraction along the limb, so
            // the whole skin strip covers any length.
            float vA = v + dPx + hPx * u0;
            float vB = v + dPx + hPx * u1;
            face(vc, cA, cB, right, up, wh * wA, wh * wB, dh * wA, dh * wB, u + dPx, u + dPx + wPx, vA, vB, 1f, 1.0f);
            // uA above uB mirrors the back face's texture.
            face(vc, cA, cB, right, up, wh * wA, wh * wB, -dh * wA, -dh * wB, u + 2f * dPx + wPx + wPx, u + 2f * dPx + wPx, vA, vB, 1f, 0.6f);
            face(vc, cA, cB, up, right, dh * wA, dh * wB, -wh * wA, -wh * wB, u + dPx + wPx + dPx, u + dPx + wPx, vA, vB, -1f, 0.75f);
            face(vc, cA, cB, up, right, dh * wA, dh * wB, wh * wA, wh * wB, u, u + dPx, vA, vB, -1f, 0.8f);
        }
    }

    /** Width factor at fraction {@code uu} along a limb: tapers further toward the tip. */
    private static float thinness(float thin, float uu) {
        // With thin 0.16 the tip narrows to about 0.10; with thin 1 there is no taper.
        return thin * (1f - 0.45f * (1f - thin) * uu * uu);
    }

    /** Point {@code d} blocks along a limb: root plus the curve, a sideways splay, and a pull toward the {@code fwd} axis. */
    private static Vector3f point(Vector3f root, Vector3f fwd, Vector3f up, Vector3f right, float d, float len, float from, float spread, float t, float seed) {
        Vector3f p = new Vector3f(root).add(curve(fwd, up, right, d, len, t, seed));
        // The splay grows over the first 2 blocks, then fades as d/(d+30) rises; spread 0.6 at d =
        // 2 gives about 0.135 blocks.
        float bend = spread * Math.min(d, 2f) * 0.12f * (1f - d / (d + 30f));
        p.add(new Vector3f(right).mul(bend));
        // Farther along, the point is pulled toward the line along fwd through the origin.
        float focus = d / (d + 18f);
        Vector3f lift = new Vector3f(p).sub(new Vector3f(fwd).mul(p.dot(fwd)));
        return p.sub(lift.mul(focus * 0.85f));
    }

    /** A flat face between two cross-sections; {@code mirror} flips the across axis. */
    private static void face(class_4588 vc, Vector3f c0, Vector3f c1, Vector3f across, Vector3f out, float a0, float a1, float o0, float o1, float uA, float uB, float vA, float vB, float mirror, float shade) {
        shade *= light;
        // No channel is limited here, so shade * light must stay at or below 1 or a channel spills
        // into the next byte; every shade passed in is at most 1.
        int argb = 0xFF000000 | ((int) (255f * shade) << 16) | ((int) (255f * shade * 0.93f) << 8) | (int) (255f * shade * 0.85f);
        Vector3f p00 = new Vector3f(c0).add(new Vector3f(across).mul(-a0 * mirror)).add(new Vector3f(out).mul(o0));
        Vector3f p01 = new Vector3f(c0).add(new Vector3f(across).mul(a0 * mirror)).add(new Vector3f(out).mul(o0));
        Vector3f p11 = new Vector3f(c1).add(new Vector3f(across).mul(a1 * mirror)).add(new Vector3f(out).mul(o1));
        Vector3f p10 = new Vector3f(c1).add(new Vector3f(across).mul(-a1 * mirror)).add(new Vector3f(out).mul(o1));
        float su = 1f / 64f;
        Geo.vertex(vc, p00.x, p00.y, p00.z, uA * su, vA * su, argb);
        Geo.vertex(vc, p01.x, p01.y, p01.z, uB * su, vA * su, argb);
        Geo.vertex(vc, p11.x, p11.y, p11.z, uB * su, vB * su, argb);
        Geo.vertex(vc, p10.x, p10.y, p10.z, uA * su, vB * su, argb);
    }
}
