/*
 * Places, animates and draws four helicopters that circle the scene during a strike, including the
 * sound that follows each one. Each helicopter follows a seeded orbit around a lagging midpoint of
 * the two giants, with Hermite-curve legs for arrival and departure, and helicopter WATCHER is
 * overridden with a hover, an aim that climbs the giant, and a panicked flight away. On each
 * frame, draw runs positionIn, target and attitude for every helicopter to pose the model, spin
 * the rotors, aim the lamp, and emit the beam, glow and nav-light effects. It then records the
 * positions in HEARD, so that listen can keep one Rotor sound per helicopter tracking them. Apart
 * from watchCached and the static HEARD and ROTORS arrays, which are keyed by strike id, every
 * result depends only on the strike seed, the scene and the time.
 */
package com.ralrania.client.unit01;

import com.ralrania.choreo.Choreography;
import com.ralrania.choreo.SiteFrame;
import com.ralrania.client.film.Ease;
import com.ralrania.client.render.SpaceMesh;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * 第一次の上空を巡回する四機のヘリ: 飛行経路・姿勢・探照灯・航行灯・ローター音。
 */
public final class Unit01Heli {
    /**
     * Sets the length of every per-helicopter array in this class; each of those arrays is written
     * with exactly four entries, so changing this means extending all of them.
     */
    public static final int COUNT = 4;

    // 機ごとの到着・軌道・離脱。
    private static final float[] ARRIVE = {84f, 88.5f, 98f, 103.5f};
    /**
     * Seconds each helicopter spends on its inbound curve before it joins its orbit at ARRIVE[i];
     * helicopter 0 therefore first appears at 84 − 22 = 62.
     */
    private static final float APPROACH = 22f;
    /**
     * Also divides SPEED in orbit, so SPEED[i] / RADIUS[i] is the angular rate in radians per
     * second, for example 30 / 235 ≈ 0.128 for helicopter 0.
     */
    private static final float[] RADIUS = {235f, 290f, 262f, 318f};
    /**
     * Added to the focus height, so each helicopter flies at this many units above the focus, plus
     * a 14-unit periodic term.
     */
    private static final float[] HEIGHT = {118f, 150f, 102f, 172f};
    private static final float[] SPEED = {30f, 34f, 28f, 36f};
    /**
     * Each entry is +1 or −1; it sets the direction of the orbit and the side from which the
     * approach curve comes in.
     */
    private static final float[] SENSE = {1f, -1f, -1f, 1f};
    /**
     * The departure curve is 20 s long, but GONE removes every helicopter at 205.05, so helicopter
     * 3 flies only 11.05 s of its climb-out.
     */
    private static final float[] LEAVE = {191f, 192.2f, 193f, 194f};
    private static final float GONE = 205.05f;

    /**
     * Returns true from 62 up to, but not including, 205.05. This relies on ARRIVE[0] being the
     * smallest arrival time.
     */
    public static boolean out(float t) {
        return t >= ARRIVE[0] - APPROACH && t < GONE;
    }

    /**
     * Rotated by the attitude each frame and added to the position, which gives the world pivot
     * that both the beam and the lens start from.
     */
    private static final Vector3f LAMP = new Vector3f(0f, 0.32f, 3.55f); // 探照灯の支点(モデル空間)
    private static final float LENS = 0.42f;                                   // 支点からレンズまで
    /**
     * HALF and CORE are half-angles in radians, about 3.4° and 1.5°. The lighting call uses their
     * cosines, and the beam-width calculations use the tangent of HALF.
     */
    private static final float HALF = 0.059341196f;                            // 外縁の半角
    private static final float CORE  = 0.02617994f;                           // 中核の半角
    /**
     * Holds only RGB; argb supplies the alpha byte for each use.
     */
    private static final int BEAM  = 0xFFF4E2;                                 // 暖

    // モデル空間の航行灯と衝突防止灯。
    private static final Vector3f NAV_RED   = new Vector3f( 1.27f, 1.2f, -1.45f);
    private static final Vector3f NAV_GREEN = new Vector3f(-1.27f, 1.2f, -1.45f);
    private static final Vector3f NAV_TAIL  = new Vector3f( 0.00f, 2.6f,-10.62f);
    private static final Vector3f BEACON_TOP = new Vector3f(0f, 3.4f, -1.55f);
    private static final Vector3f BEACON_LOW = new Vector3f(0f, 0.48f,-0.9f);

    /**
     * The only index that positionIn, target and the sway in target treat specially.
     */
    static final int WATCHER = 1;                              // 巡回を外れて見張りにつく機
    /**
     * WATCH_X and WATCH_Z go through sc.site as site coordinates, but WATCH_UP is added to the
     * height of pose 0 at t = 100 rather than to ground level.
     */
    static final double WATCH_X = -86.0, WATCH_UP = 128.0, WATCH_Z = 637.0; // 見張り点
    /**
     * Watcher timeline: it blends into the hover from 94.5 to 98, its aim climbs from 98.4 to
     * 102.6, it lurches from 102.95 for FLEE seconds up to 106.45, and it blends back into its
     * orbit by 111.95.
     */
    static final float WATCH_IN = 94.5f, WATCH_AT = 98f;       // 巡回を崩して定位置に張りつく
    static final float CLIMB_FROM = 98.4f, CLIMB_TO = 102.6f;
    static final float SNAP = 102.75f, PANIC = 102.95f;        // 退避はここから
    private static final float FLEE = 3.5f;                    // 煽られる初動の長さ
    static final float BACK = 111.95f;                         // 巡回へ戻り終える刻

    private Unit01Heli() {}

    /** 天使と第一次の根元の中点(第一次は t>=100 から、それ以前は既定位置) */
    private static class_243 rawFocus(SiteFrame frame, float t) {
        // Only the x and z of the two roots are used, and the height passed to toWorld is 0.
        // Giants that are missing keep the defaults, with the angel at the origin and the unit at
        // z = 760; r only receives the rotations and is discarded.
        Choreography choreo = Choreography.unit01();
        Choreography.Giant angel = choreo.giant("angel"), unit = choreo.giant("unit01");
        Vector3f a = new Vector3f(), b = new Vector3f(0, 0, 760);
        Quaternionf r = new Quaternionf();
        if (angel != null) angel.root(t, a, r);
        if (unit != null && t >= 100f) unit.root(t, b, r);
        return frame.toWorld((a.x + b.x) * 0.5, 0.0, (a.z + b.z) * 0.5);
    }

    /** 中心を 0.8 秒刻み 7 サンプルで過去へ走行平均した焦点 */
    static class_243 focus(SiteFrame frame, float t) {
        // Averages seven samples at t, t − 0.8, and so on back to t − 4.8, so the center trails
        // the true midpoint by about 2.4 s and jumps in it are spread out. Each call costs seven
        // rawFocus lookups, and orbit, position and attitude call this repeatedly.
        double x = 0, y = 0, z = 0;
        for (int k = 0; k < 7; k++) {
            class_243 p = rawFocus(frame, t - k * 0.8f);
            x += p.field_1352; y += p.field_1351; z += p.field_1350;
        }
        return new class_243(x / 7, y / 7, z / 7);
    }

    /**
     * Deterministic hash of seed, helicopter, index and salt. The top 24 bits are divided by 2^24,
     * so the result lies in [0, 1). Each caller uses its own salt (1, 3, 5, 7, 9), so results for
     * the same i and k are decorrelated.
     */
    private static float rand(long seed, int i, int k, int salt) {
        long h = seed * -7046029254386353131L + i * -4417276706812531889L
            + k * 1609587929392839161L + salt * -2960836687051489901L;
        h ^= h >>> 33; h *= -49064778989728563L; h ^= h >>> 33;
        return (h >>> 40) / 16777216f;
    }

    /** 中心まわりの基底軌道 */
    private static class_243 orbit(SiteFrame frame, long seed, int i, float t) {
        // The angle is the sum of a seeded phase, an even 2π/4 spacing between helicopters, the
        // angular travel SENSE·SPEED/RADIUS·(t − ARRIVE[i]) and a small wobble. The travel term is
        // zero at ARRIVE[i], which is where the approach curve hands over.
        class_243 c = focus(frame, t);
        float r = RADIUS[i] + 34f * class_3532.method_15374(0.11f * t + i * 1.7f);
        float h = HEIGHT[i] + 14f * class_3532.method_15374(0.19f * t + i * 2.3f);
        float a = rand(seed, i, 0, 1) * 6.2831855f + i * (6.2831855f / COUNT)
            + SENSE[i] * SPEED[i] / RADIUS[i] * (t - ARRIVE[i])
            + 0.16f * class_3532.method_15374(0.07f * t + i);
        return c.method_1031(r * class_3532.method_15362(a), h, r * class_3532.method_15374(a));
    }

    /**
     * Cubic Hermite blend over u from 0 to 1: u = 0 gives P0 and u = 1 gives P1. The tangents are
     * multiplied by L because M0 and M1 are per-second velocities while u covers L seconds.
     */
    private static class_243 hermite(class_243 P0, class_243 M0, class_243 P1, class_243 M1, float L, float u) {
        float h2 = u * u, tt = h2 * u;
        double h00 = 2 * tt - 3 * h2 + 1, h10 = (tt - 2 * h2 + u) * L;
        double h01 = -2 * tt + 3 * h2, h11 = (tt - h2) * L;
        return new class_243(
            h00 * P0.field_1352 + h10 * M0.field_1352 + h01 * P1.field_1352 + h11 * M1.field_1352,
            h00 * P0.field_1351 + h10 * M0.field_1351 + h01 * P1.field_1351 + h11 * M1.field_1351,
            h00 * P0.field_1350 + h10 * M0.field_1350 + h01 * P1.field_1350 + h11 * M1.field_1350);
    }

    /**
     * 機の位置(不在なら null)。到着は外側の遠方から Hermite 曲線で軌道へ入り、
     * 離脱は軌道の外へ上昇しながら去る。
     */
    @Nullable
    static class_243 position(SiteFrame frame, long seed, int i, float t) {
        // Returns null both before the approach starts and from GONE onward; callers treat null as
        // absent.
        if (t < ARRIVE[i] - APPROACH || t >= GONE) return null;
        if (t < ARRIVE[i]) {                                  // 視界の外から軌道へ入る
            class_243 q = orbit(frame, seed, i, ARRIVE[i]);
            // Central difference over ±0.1 s, with the difference of 0.2 s scaled by 5, so the
            // curve enters the orbit at the orbit's own velocity without a kink.
            class_243 vq = orbit(frame, seed, i, ARRIVE[i] + 0.1f).method_1020(orbit(frame, seed, i, ARRIVE[i] - 0.1f)).method_1021(5.0);
            class_243 c = focus(frame, ARRIVE[i]);
            class_243 out = new class_243(q.field_1352 - c.field_1352, 0, q.field_1350 - c.field_1350).method_1029();
            // out is the horizontal unit direction from the focus to the entry point q. Rotating
            // it by −SENSE·0.9 rad puts the start e behind the direction of travel, 1500 units out
            // and 80 units above the orbit height.
            float back = -SENSE[i] * 0.9f;                    // 進行方向の後ろ側から入る
            class_243 from = new class_243(out.field_1352 * class_3532.method_15362(back) - out.field_1350 * class_3532.method_15374(back), 0,
                out.field_1352 * class_3532.method_15374(back) + out.field_1350 * class_3532.method_15362(back));
            class_243 e = c.method_1019(from.method_1021(1500.0)).method_1031(0.0, HEIGHT[i] + 80.0, 0.0);
            // The curve starts moving at 78 units/s straight toward the entry point.
            class_243 ve = q.method_1020(e).method_1029().method_1021(78.0);
            return hermite(e, ve, q, vq, APPROACH, (t - (ARRIVE[i] - APPROACH)) / APPROACH);
        }
        // Between arrival and LEAVE[i], the helicopter is exactly on its orbit.
        if (t < LEAVE[i]) return orbit(frame, seed, i, t);
        class_243 l = orbit(frame, seed, i, LEAVE[i]);
        class_243 vl = orbit(frame, seed, i, LEAVE[i] + 0.1f).method_1020(orbit(frame, seed, i, LEAVE[i] - 0.1f)).method_1021(5.0);
        class_243 c = focus(frame, LEAVE[i]);
        class_243 out = new class_243(l.field_1352 - c.field_1352, 0, l.field_1350 - c.field_1350).method_1029();
        float span = 20f;                        // 帰航は短く高く
        // Exit target: 1300 units further out from the focus and 280 units higher. The helicopter
        // arrives there moving 90 units/s outward and 10 units/s upward.
        class_243 x = l.method_1019(out.method_1021(1300.0)).method_1031(0.0, 280.0, 0.0);
        // u is capped at 1 by Math.min, so the curve would hold at x; GONE ends every helicopter
        // before this point is reached.
        return hermite(l, vl, x, out.method_1021(90.0).method_1031(0.0, 10.0, 0.0), span, Math.min(1f, (t - LEAVE[i]) / span));
    }

    /** 見張り点(ストライクごとに一度算出) */
    private static int watchStrike = -1;
    /**
     * Cached watch point for the strike id held in watchStrike; the initial −1 means nothing is
     * cached yet.
     */
    @Nullable
    private static class_243 watchCached;

    /**
     * Recomputed only when the strike id changes. If poseAt returns null on the first call, the
     * fallback site height stays cached for the rest of that strike.
     */
    static class_243 watchPoint(Unit01Scene sc) {
        if (watchStrike != sc.strike.id || watchCached == null) {
            class_243 w = sc.site(WATCH_X, 0, WATCH_Z);
            Unit01Scene.Pose up = sc.poseAt(0, 100f);
            watchCached = new class_243(w.field_1352, (up != null ? up.pos.field_1351 : w.field_1351) + WATCH_UP, w.field_1350);
            watchStrike = sc.strike.id;
        }
        return watchCached;
    }

    /** 慌てた機の機動(遠ざかりながら横へ流れ、初動で沈み込む) */
    private static class_243 lurch(class_243 away, class_243 side, float d) {
        // Offset d seconds into the panic: 12d + 9d² units away, 15d sideways, and 3.5d² upward
        // plus a dip of at most 7. Capping d at 1.1 inside the dip term limits its shape to the
        // first 1.1 s.
        double drop = -7.0 * class_3532.method_15374(Math.min(d, 1.1f) / 1.1f * 3.1415927f); // 初動で落ちる
        return away.method_1021(12.0 * d + 9.0 * d * d).method_1019(side.method_1021(15.0 * d))
            .method_1031(0.0, drop + 3.5 * d * d, 0.0);
    }

    /** 機の位置＝基底軌道(position)に見張り機の演技を上書きする */
    @Nullable
    static class_243 positionIn(Unit01Scene sc, int i, float t) {
        class_243 base = position(sc.frame, sc.strike.seed, i, t);
        // Every helicopter except WATCHER, and the watcher outside the window from 94.5 to 111.95,
        // keeps its plain orbit position, including null.
        if (base == null || i != WATCHER || t < WATCH_IN || t > BACK) return base;
        class_243 w = watchPoint(sc);
        // Jitter of under one unit on each axis, so the hover does not look frozen.
        class_243 hang = w.method_1031(0.7 * class_3532.method_15374(1.1f * t), 0.9 * class_3532.method_15374(0.8f * t + 1.0f),
            0.7 * class_3532.method_15362(1.3f * t));
        if (t < PANIC)
            return base.method_35590(hang, Ease.smooth(Ease.span(t, WATCH_IN, WATCH_AT)));
        // away is the horizontal direction from the site point (0, 0, 760) to the watch point, and
        // side is that direction turned 90° about the vertical.
        class_243 shaft = sc.site(0, 0, 760);  // ここから離れる向きへ逃げる
        class_243 away = new class_243(w.field_1352 - shaft.field_1352, 0, w.field_1350 - shaft.field_1350).method_1029();
        class_243 side = new class_243(-away.field_1350, 0, away.field_1352);
        class_243 fled = w.method_1019(lurch(away, side, Math.min(t - PANIC, FLEE)));
        // After the lurch, the extra distance is 40·on/(1 + 0.4·on), which levels off toward 100.
        // For example, on = 2 gives 80 / 1.8 ≈ 44.4.
        if (t > PANIC + FLEE) {                        // 初動の後は減速しながら遠ざかる
            float on = t - PANIC - FLEE;
            fled = fled.method_1019(away.method_1021(40.0 * on / (1.0 + 0.4 * on)));
        }
        // From 106.45 to 111.95, the fleeing path blends toward the live orbit position.
        return fled.method_35590(base, Ease.smooth(Ease.span(t, PANIC + FLEE, BACK)));
    }

    /** 速度・加速度・照準から姿勢を導く */
    private static Quaternionf attitude(Unit01Scene sc, int i, float t, class_243 at, class_243 target) {
        // Samples the position 0.3 s either side of t, falling back to the current point where the
        // neighbor is absent. v is the first central difference divided by 0.6; acc is (a + b −
        // 2·at) / 0.09.
        class_243 a = positionIn(sc, i, t - 0.3f), b = positionIn(sc, i, t + 0.3f);
        if (a == null) a = at;
        if (b == null) b = at;
        class_243 v = b.method_1020(a).method_1021(1 / 0.6);
        class_243 acc = b.method_1019(a).method_1020(at.method_1021(2.0)).method_1021(1 / (0.3 * 0.3)); // 中央差分の二階微分
        double speed = Math.sqrt(v.field_1352 * v.field_1352 + v.field_1350 * v.field_1350);
        float yawMove = (float) Math.atan2(v.field_1352, v.field_1350);
        float yawAim = (float) Math.atan2(target.field_1352 - at.field_1352, target.field_1350 - at.field_1350);
        // Below 4 units/s the nose points at the target, above 14 it follows the velocity, and
        // between the two it blends. The yaw difference goes through class_3532.method_15393 in
        // degrees before the blend.
        float w = Ease.smooth(Ease.span((float) speed, 4f, 14f)); // 低速では照準へ、速ければ進行方向へ機首を向ける
        float yaw = yawAim + class_3532.method_15393((yawMove - yawAim) * 57.295776f) * 0.017453292f * w;
        // Splits the acceleration into lateral and forward parts relative to the yaw, so roll
        // comes from sideways acceleration and pitch from forward acceleration, each measured
        // against 9.8.
        double lat = acc.field_1352 * class_3532.method_15362(yaw) - acc.field_1350 * class_3532.method_15374(yaw);
        double fwd = acc.field_1352 * class_3532.method_15374(yaw) + acc.field_1350 * class_3532.method_15362(yaw);
        float roll = (float) class_3532.method_15350(-Math.atan(lat / 9.8), -0.55, 0.55);
        float pitch = (float) class_3532.method_15350(0.09 * Math.min(1, speed / 40.0) + 0.6 * Math.atan(fwd / 9.8), -0.25, 0.32);
        // JOML applies roll first, then pitch, then yaw. Yaw 0 faces +z, which matches the
        // model-forward vector (0, 0, 1) used in seen.
        return new Quaternionf().rotationY(yaw).rotateX(pitch).rotateZ(roll);
    }

    /** 3.4〜6.6 秒ごとに切り替わる照準点(第一次・天使の体に散る) */
    static class_243 target(Unit01Scene sc, long seed, int i, float t) {
        // Steps through hold intervals of 3.4 to 6.6 s, starting 7 s before arrival. k ends as the
        // index of the interval that contains t, and at as that interval's start; the loop is
        // capped at 400. If the first holds for helicopter 0 are 4.0 and 5.0 s, then at t = 85 the
        // loop gives at = 81 and k = 1.
        float at = ARRIVE[i] - 7f, prevAt = at;
        int k = 0;
        for (; k < 400; k++) {
            float hold = 3.4f + 3.2f * rand(seed, i, k, 7);
            if (at + hold > t) break;
            prevAt = at;
            at += hold;
        }
        class_243 now = spot(sc, seed, i, k, t), aim = now;
        if (k > 0) { // 前の点から新しい点へ寄る
            // After each switch, the aim moves from the previous spot to the new one over 1.1 to
            // 1.7 s, both spots being evaluated at the current time.
            float u = Ease.smooth(Ease.span(t, at, at + 1.1f + 0.6f * rand(seed, i, k, 9)));
            aim = spot(sc, seed, i, k - 1, t).method_35590(now, u);
        }
        if (i == WATCHER && t > WATCH_AT - 1.1f && t < 105.95f) {
            // The weight rises from 96.9 to 98.4 and falls from 104.75 to 105.95. In between, the
            // watcher's aim follows watched.
            float w = Ease.smooth(Ease.span(t, WATCH_AT - 1.1f, CLIMB_FROM))
                * (1f - Ease.smooth(Ease.span(t, 104.75f, 105.95f)));
            class_243 beat = watched(sc, t);
            if (beat != null) aim = aim.method_35590(beat, w);
        }
        // 終盤は全機が第一次の胸を照らす
        Unit01Scene.Pose unit = sc.unit();
        // From 188.5 to 190.5, every aim is pulled onto the unit's chest, shortly before the first
        // LEAVE at 191.
        if (unit != null && t > 188.5f)
            aim = aim.method_35590(unit.socket("chest"), Ease.smooth(Ease.span(t, 188.5f, 190.5f)));
        // 照準の小さな揺れ
        float allure = 1.6f + 1.4f * Ease.window(t, 160f, 189f, 2f);
        // The sway base amplitude is 1.6, raised toward 3.0 by the window from 160 to 189. The
        // watcher's sway is cut to 40% between its climb and its panic.
        float sway = allure * (i == WATCHER ? 1f - 0.6f * Ease.window(t, CLIMB_FROM, PANIC, 0.5f) : 1f);
        return aim.method_1031(sway * class_3532.method_15374(1.3f * t + i * 2.1f),
                       sway * class_3532.method_15374(1.7f * t + i * 1.3f),
                       sway * class_3532.method_15362(1.1f * t + i * 0.7f));
    }

    /** 見張り機の照準: 足から目へ昇り、退避の後は目から横下へ逸れて揺れる */
    @Nullable
    private static class_243 watched(Unit01Scene sc, float t) {
        Unit01Scene.Pose unit = sc.unit();
        if (unit == null) return null;
        class_243 foot = unit.socket("footL"), mid = unit.socket("pelvis");
        class_243 chest = unit.socket("chest"), eyes = unit.socket("eyes");
        // Polyline from the left foot, through the midpoint between foot and pelvis, then the
        // pelvis and chest, up to the eyes. Progress mixes 15% eased and 85% linear progress over
        // the climb.
        class_243[] path = {foot, foot.method_35590(mid, 0.5), mid, chest, eyes};
        if (t < PANIC) return along(path, Ease.smooth(Ease.span(t, CLIMB_FROM, CLIMB_TO)) * 0.15f
            + Ease.span(t, CLIMB_FROM, CLIMB_TO) * 0.85f);
        // 0.45 秒かけて目から横へ 110、下へ 95 逸れる
        class_243 w = watchPoint(sc);
        class_243 toward = new class_243(eyes.field_1352 - w.field_1352, 0, eyes.field_1350 - w.field_1350).method_1029();
        class_243 side = new class_243(-toward.field_1350, 0, toward.field_1352);
        // off grows quadratically from 0 to 1 over 0.45 s and then stays at 1; after that, the
        // 22-unit periodic terms keep the slipped aim moving.
        float d = t - PANIC, off = d < 0.45f ? (d / 0.45f) * (d / 0.45f) : 1f;
        class_243 slipped = eyes.method_1019(side.method_1021(110.0 * off)).method_1031(0.0, -95.0 * off, 0.0);
        return slipped.method_1031(22 * class_3532.method_15374(2.3f * d), 0, 22 * class_3532.method_15362(1.9f * d)).method_1023(0.0, 0.0, 22.0);
    }

    /** 折れ線の u(0..1)が指す点 */
    private static class_243 along(class_243[] path, float u) {
        // Maps u to arc length so that movement is even along the polyline. For segments of length
        // 10 and 30, u = 0.5 gives want = 20, which lands 10/30 of the way along the second
        // segment. The last segment also takes any rounding leftover, and zero-length segments are
        // handled by the 1e-6 guard.
        double total = 0;
        for (int k = 1; k < path.length; k++) total += path[k].method_1022(path[k - 1]);
        double want = class_3532.method_15363(u, 0f, 1f) * total;
        for (int k = 1; k < path.length; k++) {
            double seg = path[k].method_1022(path[k - 1]);
            if (want <= seg || k == path.length - 1)
                return path[k - 1].method_35590(path[k], seg < 1e-6 ? 0 : Math.min(1.0, want / seg));
            want -= seg;
        }
        return path[path.length - 1];
    }

    /**
     * "chest" appears twice in the unit list and "core" twice in the angel list, so each of those
     * names is picked with probability 2/10.
     */
    private static final String[] UNIT_SPOTS =   {"head", "chest", "shoulderL", "shoulderR", "pelvis", "palmL", "palmR", "elbowR", "elbowL", "chest"};
    private static final String[] ANGEL_SPOTS = {"eyes", "core", "chest", "shoulderL", "shoulderR", "pelvis", "palmR", "palmL", "elbowL", "core"};

    /**
     * Before t = 88 or without a unit pose, the aim always picks the angel. After that, it picks
     * the unit with probability 0.7 before t = 100 and 0.5 afterwards, or always if there is no
     * angel. With neither giant present, the aim falls back to 60 above the focus, and a missing
     * socket falls back to "chest".
     */
    private static class_243 spot(Unit01Scene sc, long seed, int i, int k, float t) {
        Unit01Scene.Pose unit = sc.unit(), angel = sc.angel();
        boolean onUnit = unit != null && t >= 88f
            && (angel == null || rand(seed, i, k, 3) < (t < 100f ? 0.7f : 0.5f));
        Unit01Scene.Pose g = onUnit ? unit : angel != null ? angel : unit;
        if (g == null) return focus(sc.frame, t).method_1031(0.0, 60.0, 0.0);
        String[] spots = g == unit ? UNIT_SPOTS : ANGEL_SPOTS;
        String name = spots[class_3532.method_15340((int) (rand(seed, i, k, 5) * spots.length), 0, spots.length - 1)];
        return g.mesh.socket(name) != null ? g.socket(name) : g.socket("chest");
    }

    /** 位置・前方・照準・左方・レンズ位置。ヘリ不在なら null */
    @Nullable
    static class_243[] seen(Unit01Scene sc, int i) {
        // Repeats the placement steps used in draw and returns them in the order position,
        // forward, target, left, lens; the lens sits LENS units from the lamp pivot toward the
        // target.
        long seed = sc.strike.seed;
        class_243 pos = positionIn(sc, i, sc.t);
        if (pos == null) return null;
        class_243 target = target(sc, seed, i, sc.t);
        Quaternionf q = attitude(sc, i, sc.t, pos, target);
        Vector3f f = q.transform(new Vector3f(0, 0, 1));
        Vector3f l = q.transform(new Vector3f(1, 0, 0));
        Vector3f lamp = q.transform(new Vector3f(LAMP));
        class_243 at = pos.method_1031(lamp.x, lamp.y, lamp.z);
        class_243 lens = at.method_1019(target.method_1020(at).method_1029().method_1021(LENS));
        return new class_243[]{pos, new class_243(f.x, f.y, f.z), target, new class_243(l.x, l.y, l.z), lens};
    }

    /** 当刻のヘリ位置(ローター音が追う) */
    private static final class_243[] HEARD = new class_243[COUNT];
    /**
     * Records which strike the contents of HEARD belong to; Rotor and hush both compare against
     * it.
     */
    private static int heardStrike = -1;

    /**
     * Outside the flying window, this only calls hush. Otherwise it poses each present helicopter,
     * draws its effects and stores its position for sound, marking absent helicopters with null in
     * HEARD.
     */
    public static void draw(WorldCanvas c, Unit01Scene sc) {
        float t = sc.t;
        if (!out(t)) { hush(sc.strike.id); return; }
        long seed = sc.strike.seed;
        SpaceMesh mesh = SpaceMesh.get("df23_heli");
        float night = Unit01Sky.night();
        for (int i = 0; i < COUNT; i++) {
            class_243 pos = positionIn(sc, i, t);
            if (pos == null) { HEARD[i] = null; continue; }
            class_243 target = target(sc, seed, i, t);
            Quaternionf q = attitude(sc, i, t, pos, target);
            Vector3f lampOff = q.transform(new Vector3f(LAMP));
            class_243 lamp = pos.method_1031(lampOff.x, lampOff.y, lampOff.z);
            class_243 d = target.method_1020(lamp).method_1029();
            // The conjugate undoes the attitude, bringing the aim direction into model space so
            // the "lamp" part can be turned by its own yaw and pitch.
            Vector3f local = new Quaternionf(q).conjugate().transform(new Vector3f((float) d.field_1352, (float) d.field_1351, (float) d.field_1350));
            float lampYaw = (float) Math.atan2(local.x, local.z);
            float lampPitch = (float) Math.atan2(-local.y, Math.sqrt(local.x * local.x + local.z * local.z));
            // Advances 4.8 full turns per second, with a per-helicopter phase of 1.3·i; the tail
            // rotor turns 5.3 times faster.
            float spin = t * 6.2831855f * 4.8f + i * 1.3f;
            c.model(mesh, pos, q, 1f, (part, pose) -> {
                switch (part.name()) {
                    case "rotor" -> pose.rotateY(spin);
                    case "tail_rotor" -> pose.rotateX(spin * 5.3f);
                    case "lamp" -> pose.rotateY(lampYaw).rotateX(lampPitch).lights(2.5f);
                    case "lights" -> pose.lights(1.6f);
                    default -> {}
                }
            });
            // The lamp fades in between ARRIVE − 9 and ARRIVE − 7, during the approach, and fades
            // out from 205 to GONE.
            float on = Ease.smooth(Ease.span(t, ARRIVE[i] - 9f, ARRIVE[i] - 7f))
                * (1f - Ease.span(t, 205f, GONE));
            class_243 lens = lamp.method_1019(d.method_1021(LENS));
            searchlight(c, lens, d, target, on, night);
            navLights(c, pos, q, t, i);
            HEARD[i] = pos;
        }
        heardStrike = sc.strike.id;
        listen(sc.strike);
    }

    /** 探照灯: 局所光源、空中の光束、レンズの眩しさ、地面の着光 */
    private static void searchlight(WorldCanvas c, class_243 lens, class_243 d, class_243 target, float on, float night) {
        // The local light reaches 2.4 times the lens-to-target distance plus 300, so the target
        // always lies within its range.
        if (on <= 0) return;
        double dist = lens.method_1022(target);
        Vector3f rel = c.rel(lens);
        Vector3f dir = new Vector3f((float) d.field_1352, (float) d.field_1351, (float) d.field_1350);
        c.lighting.local(rel, dir, class_3532.method_15362(CORE), class_3532.method_15362(HALF), (float) dist * 2.4f + 300f, 300f, BEAM, 2.3f * on);
        // haze is 0.55 + 0.45·night, so the shafts are stronger the darker the sky.
        float haze = 0.55f + 0.45f * night;
        // 視点が光束の外にあるほど光束が見える
        class_243 toEye = c.camera.method_1020(lens);
        // off is the camera's perpendicular distance from the beam axis, and width is the beam
        // radius at the camera's depth, at least 1. The ratio is 0 at 1.2 widths and 1 at 4.2
        // widths; for example, 100 units along the beam, width ≈ 5.94 and full visibility starts
        // near 25.
        double eyeDist = toEye.method_1033(), along = toEye.method_1026(d);
        double off = toEye.method_1020(d.method_1021(along)).method_1033();
        double width = Math.max(1.0, Math.max(0.0, along) * Math.tan(HALF));
        float outside = Ease.smooth((float) class_3532.method_15350((off - width * 1.2) / (width * 3.0), 0.0, 1.0));
        float seen = on * haze * (0.12f + 0.88f * outside);
        double margin = 25;
        // Both beams run 25 units past the target. The first is a narrow core; the second is a
        // wide halo with zero alpha at its far end.
        class_243 end = lens.method_1019(d.method_1021(dist + margin));
        float spread = (float) ((dist + margin) * Math.tan(HALF));
        c.beam(lens, end, 0.32f, spread * 0.7f, argb(0.40f * seen, BEAM), argb(0.02f * seen, BEAM));
        c.beam(lens, end, 0.90f, spread * 1.5f, argb(0.14f * seen, BEAM), argb(0.00f, BEAM));
        // レンズの眩しさ: 正面から見るほど強い
        double facing = toEye.method_1021(1.0 / Math.max(eyeDist, 0.001)).method_1026(d);
        float glare = Ease.smooth(Ease.span((float) facing, class_3532.method_15362(0.2443461f), class_3532.method_15362(CORE)));
        float size = (float) (1.2 + eyeDist * 0.004);
        c.glow(lens, size * (1f + 1.5f * glare), argb(Math.min(1f, 0.55f + 0.30f * glare) * on, BEAM));
        if (glare > 0) c.flare(lens, size * (2.5f + 9f * glare * glare), 0f, argb(0.50f * glare * glare * on, BEAM));
        // 光束が地面に当たる点を照準の先へ探す
        class_243 hit = null;
        // Marches 60 steps of 9 units beyond the target, up to 540 units, and stops at the first
        // sample at or below the ground. Columns where ground returns NaN are skipped.
        for (int k = 1; k <= 60; k++) {
            class_243 p = target.method_1019(d.method_1021(k * 9.0));
            double ground = c.ground(p.field_1352, p.field_1350, Double.NaN);
            if (!Double.isNaN(ground) && p.field_1351 <= ground) { hit = new class_243(p.field_1352, ground, p.field_1350); break; }
        }
        if (hit != null) {
            double reach = lens.method_1022(hit);
            // The footprint widens from 1.15 to 1.75 times the cone radius as the beam flattens.
            // The fade term is 1 at 250 units of reach and 0.25 at 925, with 0.25 as its lower
            // bound.
            float radius = (float) (reach * Math.tan(HALF) * (1.15 + 0.6 * (1.0 - Math.min(1.0, Math.abs(d.field_1351)))));
            float fade = (float) class_3532.method_15350(1.0 - (reach - 250.0) / 900.0, 0.25, 1.0); // 遠いほど弱まる
            c.groundGlow(hit, radius, argb(0.34f * on * fade, BEAM), 0.35);
            c.groundGlow(hit, radius * 0.45f, argb(0.30f * on * fade, 0xFFFFF4), 0.4);
        }
    }

    private static void navLights(WorldCanvas c, class_243 pos, Quaternionf q, float t, int i) {
        // The cycle lasts 1/0.92 ≈ 1.09 s, and the anti-collision lights show only in its first
        // 10%, about 0.11 s, with per-helicopter offsets of 0.37·i.
        float beat = (t * 0.92f + i * 0.37f) % 1f; // 航行灯は常時、衝突防止灯は周期の頭だけ点滅
        boolean flash = beat < 0.1f;
        light(c, pos, q, NAV_RED, 0xFF2412, 0.55f);
        light(c, pos, q, NAV_GREEN, 0x24FF5A, 0.55f);
        light(c, pos, q, NAV_TAIL, 0xFFF8EE, 0.45f);
        if (flash) {
            light(c, pos, q, BEACON_TOP, 0xFF1A0A, 1.0f);
            light(c, pos, q, BEACON_LOW, 0xFF1A0A, 1.0f);
        }
    }

    private static void light(WorldCanvas c, class_243 pos, Quaternionf q, Vector3f local, int rgb, float level) {
        Vector3f o = q.transform(new Vector3f(local));
        class_243 p = pos.method_1031(o.x, o.y, o.z);
        // 距離に比例して大きくし、遠くでも見えるようにする
        double dist = p.method_1022(c.camera);
        // For example, a light 500 units away is drawn at size 2.75; the size never drops below
        // 0.7.
        float size = (float) Math.max(0.7, dist * 0.0055);
        c.glow(p, size, argb(level, rgb));
    }

    private static int argb(float a, int rgb) {
        // a is mapped to 0..255 in the top byte, and any alpha already present in rgb is
        // discarded.
        return ((int) (class_3532.method_15363(a, 0f, 1f) * 255f) << 24) | (rgb & 0xFFFFFF);
    }

    /**
     * Holds one sound object per helicopter, kept across frames and replaced by listen.
     */
    private static final Rotor[] ROTORS = new Rotor[COUNT];

    /** 機が居るのにローター音が鳴っていなければ鳴らし直す */
    private static void listen(ClientStrike strike) {
        // A slot is left alone when it has no position, or when its Rotor belongs to this strike
        // and method_4793 returns false. Otherwise, any old Rotor is passed to method_4870 and a
        // new one, started at HEARD[i], is passed to method_4873.
        for (int i = 0; i < COUNT; i++) {
            Rotor r = ROTORS[i];
            if (HEARD[i] == null || r != null && !r.method_4793() && r.strike == strike.id) continue;
            if (r != null) class_310.method_1551().method_1483().method_4870(r);
            r = new Rotor(strike.id, i, HEARD[i]);
            ROTORS[i] = r;
            class_310.method_1551().method_1483().method_4873(r);
        }
    }

    /**
     * Only clears the positions if they were written for this strike, so a strike that is outside
     * its window cannot wipe the positions of another strike.
     */
    private static void hush(int strike) {
        if (heardStrike != strike) return; // 別ストライクの位置は消さない
        for (int i = 0; i < COUNT; i++) HEARD[i] = null;
    }

    private static final class Rotor extends class_1101 {
        final int strike;
        private final int index;

        /**
         * The random source is seeded from strike·31 + index, so each helicopter's sound gets the
         * same seed every time. Pitch runs from 0.94 up to 1.06 for index 3.
         */
        Rotor(int strike, int index, class_243 at) {
            super(ModSounds.UNIT01_HELI.comp_349(), class_3419.field_15250, class_5819.method_43049(strike * 31L + index));
            this.strike = strike;
            this.index = index;
            field_5446 = true;
            field_5451 = 0;
            field_5442 = 21.0F;
            field_5441 = 0.94F + 0.04F * index;  // 機ごとに音程をずらす
            field_18936 = false;
            field_5440 = class_1113.class_1114.field_5476;
            field_5439 = at.field_1352;
            field_5450 = at.field_1351;
            field_5449 = at.field_1350;
        }

        @Override
        public void method_16896() {
            // Tracks HEARD[index] only while HEARD still belongs to this Rotor's strike and
            // ClientStrikes still returns that strike. Otherwise it calls method_24876.
            class_243 at = heardStrike == strike ? HEARD[index] : null;
            if (at == null || ClientStrikes.get(strike) == null) method_24876();
            else {
                field_5439 = at.field_1352;
                field_5450 = at.field_1351;
                field_5449 = at.field_1350;
            }
        }

        @Override
        public boolean method_4785() {
            // Returns true unconditionally.
            return true;
        }
    }
}
