package com.ralrania.strike.solitude;

import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.strike.Strike;
import com.ralrania.world.SolitudeRealm;
import com.ralrania.world.TerrainEngine;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1923;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

import org.joml.Vector3f;

/**
 * Server side of Solitude: lifts the land piece by piece, pulls loose
 * entities toward the hole, and finally sends every player to the realm.
 */
public final class SolitudeStrike extends Strike {
    /** Seconds into its beat the next constructed strike starts at. Set by
     * {@code startAt}; consumed by the constructor.
     */
    private static float nextFrom;

    /** Effectively unlimited reach. */
    @Override public double reach() {
        return 1.0e9;
    }

    private final Vector3f toHole;
    private final LongOpenHashSet gone = new LongOpenHashSet();
    public final LongOpenHashSet held = new LongOpenHashSet();

    public SolitudeStrike(int id, class_3218 level, class_3222 caster,
            class_243 target, float yaw, StrikeParams params, long seed) {
        super(id, Skill.SOLITUDE, level, caster, target, yaw, params, seed, null);
        // Start part-way through the beat if requested.
        age = Math.round(nextFrom * 20.0f);
        // nextFrom is shared by all strikes. Resetting it here means startAt affects only the next
        // strike constructed.
        nextFrom = 0;
        toHole = SolitudeLand.holeDirection(yaw);
    }

    /** Make the next constructed strike start this many seconds into its
     * beat.
     */
    public static void startAt(float seconds) {
        nextFrom = Math.max(0, seconds);
    }

    @Override public void start() {
    }

    @Override protected void onTick() {
        float t = age / 20.0f;
        // Each tick handles the interval (before, t], so a moment that falls between ticks is
        // handled exactly once.
        float before = (age - 1) / 20.0f;
        // Loose entities slide toward the hole.
        if (t >= 38.2f && t < 122.0f) {
            pull(t);
        }
        // Lift the pieces that came due this tick, up to one tick past the last.
        if (t >= SolitudeLand.FIRST && before <= SolitudeLand.LAST + 0.05f) {
            separate(before, t);
        }
        // The realm takes over and every player is sent into it.
        if (before < 144.0f && t >= 144.0f) {
            SolitudeRealm.consume(level.method_8503());
            // The list is copied because sending a player elsewhere can change the server's player
            // list during the loop.
            for (var player : List.copyOf(level.method_8503().method_3760().method_14571())) {
                if (player.method_37908().method_27983() != SolitudeRealm.LEVEL) {
                    SolitudeRealm.sendIn(player, true);
                }
            }
        }
        // This runs every tick, so the span ending is noticed whatever else happens.
        keepSafe(t);
    }

    /** Lift every held piece, then any restless piece still under a player
     * within two cells. */
    private void ascend() {
        for (long key : held) {
            SolitudeLand.Piece p = SolitudeLand.piece(seed, key);
            lift(p, key, 92.0f);
        }
        gone.addAll(held);
        int span = 2;
        for (class_3222 player : level.method_18456()) {
            int pi = class_3532.method_15357(player.method_23317() / SolitudeLand.CELL);
            int pj = class_3532.method_15357(player.method_23321() / SolitudeLand.CELL);
            for (int i = pi - span; i <= pi + span; i++) {
                for (int j = pj - span; j <= pj + span; j++) {
                    long key = SolitudeLand.key(i, j);
                    SolitudeLand.Piece p = SolitudeLand.piece(seed, i, j);
                    if (!gone.contains(key) && !p.stays() && underAPlayer(p, key)) {
                        gone.add(key);
                        lift(p, key, 92.0f);
                    }
                }
            }
        }
    }

    /** Players whose abilities were raised by {@link #keepSafe}. */
    private final Set<UUID> kept = new HashSet<>();

    /** Between 75 and 210 seconds every online player gets an ability flag
     * raised and their fall distance reset; from 144 seconds gravity is off.
     * Released once the span ends.
     */
    private void keepSafe(float t) {
        boolean on = t >= 75.0f && t < 210.0f;
        for (class_3222 player : level.method_8503().method_3760().method_14571()) {
            if (on) {
                // kept.add is true only the first time, so the flag is raised and sent once per
                // player. Players who join mid-span are picked up on their first tick online.
                if (kept.add(player.method_5667())) {
                    player.method_31549().field_7480 = true;
                    player.method_7355();
                }
                player.method_38785();
                player.method_5875(t >= 144.0f);
            }
        }
        // Only players online at release are removed from kept.
        if (!on && !kept.isEmpty()) {
            release();
        }
    }

    /** Restore gravity and abilities of kept players, unless they are in
     * creative or spectator mode. */
    public void release() {
        for (class_3222 player : level.method_8503().method_3760().method_14571()) {
            if (kept.remove(player.method_5667())) {
                player.method_5875(false);
                if (!player.method_7337() && !player.method_7325()) {
                    player.method_31549().field_7480 = false;
                }
                if (!player.method_7337() && !player.method_7325()) {
                    player.method_31549().field_7478 = false;
                    player.method_31549().field_7479 = false;
                    player.method_7355();
                }
            }
        }
    }

    /** Lift every piece due between {@code from} and {@code to} within
     * range of a player. A piece with a player on it is held instead. */
    private void separate(float from, float to) {
        // Cells reachable within RANGE of a player.
        int span = class_3532.method_15386(SolitudeLand.RANGE / SolitudeLand.CELL) + 1;
        for (class_3222 player : level.method_18456()) {
            int pi = class_3532.method_15357(player.method_23317() / SolitudeLand.CELL);
            int pj = class_3532.method_15357(player.method_23321() / SolitudeLand.CELL);
            for (int i = pi - span; i <= pi + span; i++) {
                for (int j = pj - span; j <= pj + span; j++) {
                    long key = SolitudeLand.key(i, j);
                    // Checking gone and held first stops players whose areas overlap from handling
                    // one piece twice.
                    if (gone.contains(key) || held.contains(key)) {
                        continue;
                    }
                    SolitudeLand.Piece p = SolitudeLand.piece(seed, i, j);
                    // Together with the next test, a piece is handled only in the tick where from
                    // < lift ≤ to.
                    if (p.stays() || p.lift() <= from) {
                        continue;
                    }
                    if (p.lift() > to) {
                        continue;
                    }
                    double dx = p.sx() - player.method_23317(), dz = p.sz() - player.method_23321();
                    if (dx * dx + dz * dz > SolitudeLand.RANGE * SolitudeLand.RANGE) {
                        continue;
                    }
                    if (underAPlayer(p, key)) {
                        held.add(key);
                    } else {
                        gone.add(key);
                        lift(p, key, to);
                    }
                }
            }
        }
    }

    /** Whether some player stands within {@link SolitudeLand#CLEAR_OF_PLAYERS}
     * of the piece's site or inside its cell.
     */
    private boolean underAPlayer(SolitudeLand.Piece p, long key) {
        for (class_3222 player : level.method_18456()) {
            double dx = p.sx() - player.method_23317(), dz = p.sz() - player.method_23321();
            // The cell test uses the warped border, so it catches players standing in the cell
            // beyond 15 blocks from its site.
            if (dx * dx + dz * dz < SolitudeLand.CLEAR_OF_PLAYERS * SolitudeLand.CLEAR_OF_PLAYERS
                    || SolitudeLand.cellAt(seed,
                            class_3532.method_15357(player.method_23317()), class_3532.method_15357(player.method_23321())) == key) {
                return true;
            }
        }
        return false;
    }

    /**
     * Carve the piece: in every loaded chunk within reach of its site, the
     * columns belonging to its cell are cleared from {@code depth} below the
     * ground at the site up to the top of the edit.
     */
    private void lift(SolitudeLand.Piece p, long key, float now) {
        int sx = class_3532.method_15357(p.sx()), sz = class_3532.method_15357(p.sz());
        // The caller has already marked the key gone, so a piece whose site is unloaded is not
        // carved later.
        if (!level.method_8393(sx >> 4, sz >> 4)) {
            return; // site chunk not loaded
        }
        int top = level.method_8624(class_2902.class_2903.field_13202, sx, sz);
        int ground = SolitudeLand.ground(level, sx, sz, top, level.method_31607());
        // The floor comes from the site column alone and applies to every column of the cell.
        int floor = ground - p.depth();
        // Every loaded chunk within 41 blocks of the site is visited. Columns are then filtered by
        // cellAt.
        int reach = class_3532.method_15386(40.800003f);
        // The lambda uses a local copy of the seed.
        long seed = this.seed;
        for (int cx = (sx - reach) >> 4; cx <= (sx + reach) >> 4; cx++) {
            for (int cz = (sz - reach) >> 4; cz <= (sz + reach) >> 4; cz++) {
                if (!level.method_8393(cx, cz)) {
                    continue;
                }
                TerrainEngine.schedule(level, new class_1923(cx, cz), level.method_8510(), 0.0, null, edit -> {
                    for (int x = edit.minX; x < edit.minX + 16; x++) {
                        for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                            if (SolitudeLand.cellAt(seed, x, z) != key) {
                                continue;
                            }
                            edit.clearColumn(x, z, floor, edit.maxY);
                        }
                    }
                });
            }
        }
    }

    /**
     * Draw loose non-player entities near players toward a point far along
     * the hole direction. Items start early, other entities later, each at
     * its own offset; they are discarded on arrival or once far above the
     * surface.
     */
    private void pull(float t) {
        // The pull target is 900 blocks out along the hole direction from the strike's target.
        class_243 point = target.method_1031(toHole.x * 900.0, toHole.y * 900.0, toHole.z * 900.0);
        // Players' boxes can overlap, so each entity is pulled at most once per tick.
        Set<class_1297> seen = new HashSet<>();
        for (class_3222 player : level.method_18456()) {
            class_238 box = player.method_5829().method_1009(160.0, 200.0, 160.0);
            for (class_1297 e : level.method_8333((class_1297) null, box,
                    other -> !(other instanceof class_1657)
                            && !other.method_7325() && !other.method_31481())) {
                if (!seen.add(e)) {
                    continue;
                }
                // own is a fixed per-entity value in [0, 1] from the low 16 UUID bits. Items start
                // between 38.2 and 48.2 s, other entities between 75 and 87 s.
                float own = (e.method_5667().getLeastSignificantBits() & 0xFFFF) / 65535.0f;
                float start = e instanceof class_1542 ? 38.2f + 10.0f * own : 75.0f + 12.0f * own;
                if (t < start) {
                    continue;
                }
                float ramp = Math.min(1, (t - start) / 6.0f); // eased in, never jerked
                float strength;
                if (e instanceof class_1542) {
                    // Item strength is 0.0072 to 0.0168. Other entities start at 0.018 to 0.042
                    // and rise to 0.042 to 0.098 over 12 s.
                    strength = (0.6f + 0.8f * own) * 0.012f;
                } else {
                    strength = (0.6f + 0.8f * own) * (0.03f + 0.04f * Math.min(1, (t - start) / 12.0f));
                }
                e.method_5875(true);
                class_243 to = point.method_1020(e.method_19538());
                double far = to.method_1033();
                // Entities within 60 blocks of the target point are discarded.
                if (far < 60.0) {
                    e.method_31472();
                    continue;
                }
                // Lift near the surface, fading out over 30 blocks.
                double up = Math.max(0.0, 1.0 - (e.method_23318() - surfaceY) / 30.0);
                // The direction is normalized again after the upward term, so the lift tilts the
                // pull without changing its size.
                to = to.method_1021(1.0 / far).method_1031(0.0, up * 0.8, 0.0).method_1029();
                // Keeping 0.985 of the old velocity each tick damps it, so speed settles rather
                // than growing without limit.
                class_243 velocity = e.method_18798().method_1021(0.985).method_1019(to.method_1021(strength * ramp));
                // A small per-entity wobble.
                velocity = velocity.method_1031(0.004 * class_3532.method_15374(t * 1.3f + own * 20.0f), 0.0,
                        0.004 * class_3532.method_15362(t * 1.1f + own * 13.0f));
                e.method_18799(velocity);
                e.method_5762(0.0, 0.0, 0.0);
                e.method_38785();
                if (e.method_23318() > surfaceY + 700.0) {
                    e.method_31472();
                }
            }
        }
    }
}
