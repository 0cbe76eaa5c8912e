package com.ralrania.strike;

import com.ralrania.network.Net;
import com.ralrania.platform.Platform;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.skill.Timings;
import com.ralrania.world.Gusts;
import com.ralrania.world.Landings;
import com.ralrania.world.Reaper;
import com.ralrania.world.Terraces;
import com.ralrania.world.UndoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * NEUTRON PULSE strike.
 *
 * <p>The ground around the target is sunk and carved into terraces by {@link Terraces}, a shell of sampled
 * ground collapses into the centre, and then the strike detonates: entities in the core column are reaped,
 * a blast hits everything around it, and a delayed shockwave reaches each player when the ring gets to
 * their distance. Gusts blow through the loaded chunks around the crater.
 */
public class NeutronPulseStrike extends Strike {
    /** Height above the ground the collapsing pieces are aimed at. */
    public static final float HANG_HEIGHT = 40.0f;
    /** Reach of the gusts, as a multiple of the radius. */
    public static final float GUST_REACH = 2.2f;

    private final double cx, cz;
    private final float radius;
    private final float power;
    private final class_5819 random;

    private final NeutronPalette palette = new NeutronPalette();
    private final List<ShockHit> shocks = new ArrayList<>();

    private record ShockHit(int tick, UUID player, double distance) {}

    public NeutronPulseStrike(int id, class_3218 level, class_3222 caster, class_243 target, float yaw,
            StrikeParams params, long seed, @Nullable UndoLog undo) {
        super(id, Skill.NEUTRON_PULSE, level, caster, target, yaw, params, seed, undo);
        // The centre is snapped to the middle of the target's block, so all distances below are
        // measured from a block centre.
        this.cx = class_3532.method_15357(target.field_1352) + 0.5;
        this.cz = class_3532.method_15357(target.field_1350) + 0.5;
        this.radius = params.size();
        // Maps the size onto 0..1 between the skill's min and max size. For example, a size
        // halfway between them gives 0.5, and sizes outside the range are clamped.
        this.power = class_3532.method_15363((radius - Skill.NEUTRON_PULSE.minSize)
                / (Skill.NEUTRON_PULSE.maxSize - Skill.NEUTRON_PULSE.minSize), 0.0f, 1.0f);
        this.random = class_5819.method_43049(seed);
    }

    /**
     * For example, radius 40 gives 40 * 2.2 + 600 = 688 blocks.
     */
    @Override
    public double reach() { return radius * GUST_REACH + 600.0; }

    @Override
    public void start() {
        // 1.15 matches the outer edge of the last carving band, so every chunk that band can touch
        // is visited.
        double halo = radius * 1.15f;
        // Floor and then >> 4 turns block coordinates into chunk coordinates, and this also rounds
        // correctly for negative positions.
        int minCX = class_3532.method_15357(cx - halo) >> 4;
        int maxCX = class_3532.method_15357(cx + halo) >> 4;
        int minCZ = class_3532.method_15357(cz - halo) >> 4;
        int maxCZ = class_3532.method_15357(cz + halo) >> 4;

        for (int x = minCX; x <= maxCX; x++) {
            for (int z = minCZ; z <= maxCZ; z++) {
                class_1923 pos = new class_1923(x, z);
                double near = nearest(pos, cx, cz);
                double far = farthest(pos, cx, cz);
                if (near > halo) continue;

                // The crater floor is sunk in three waves.
                if (near < radius) {
                    for (int k = 0; k < 3; k++) {
                        final int wave = k;
                        schedule(pos, 14.667f + k * 0.8f, near,
                                e -> Terraces.sink(e, cx, cz, radius, wave));
                    }
                }

                // Surface carving in three bands, each bounded halfway between neighbouring rings.
                float[] edge = {
                        0.0f,
                        (Timings.NeutronPulse.RINGS[0] + Timings.NeutronPulse.RINGS[1]) * 0.5f,
                        (Timings.NeutronPulse.RINGS[1] + Timings.NeutronPulse.RINGS[2]) * 0.5f,
                        1.15f};
                // Each band is scheduled 0.1 before its time, and the first band's time equals the
                // detonation time.
                float[] when = {17.094f, 18.022f, 18.084f};
                for (int k = 0; k < 3; k++) {
                    float lo = edge[k], hi = edge[k + 1];
                    // Skips a band when the chunk lies wholly inside its inner edge or wholly
                    // beyond its outer edge.
                    if (near >= radius * hi || far < radius * lo) continue;
                    // Adding 1000 per band lifts each band's key clear of the sink waves and of
                    // earlier bands for any chunk nearer than 1000 blocks. Gusts use 2000, which
                    // puts them above all three bands.
                    schedule(pos, when[k] - 0.1f, near + 1000.0 * (k + 1), e -> Terraces.carve(e, cx, cz, radius,
                            palette, seed, power, lo, hi));
                }
            }
        }

        for (Gusts.Target t : Gusts.loadedChunksAround(level, cx, cz, radius * 0.95, radius * GUST_REACH)) {
            float when = Timings.NeutronPulse.arrival(t.distance(), radius);
            schedule(t.pos(), when, t.distance() + 2000.0,
                    e -> Gusts.blow(level, undo, random, e, t.awayX(), t.awayZ()));
        }
    }

    private static double farthest(class_1923 p, double cx, double cz) {
        // The chunk's end coordinate is its last block, so + 1 reaches that block's far edge.
        double dx = Math.max(Math.abs(p.method_8326() - cx), Math.abs(p.method_8327() + 1 - cx));
        double dz = Math.max(Math.abs(p.method_8328() - cz), Math.abs(p.method_8329() + 1 - cz));
        return Math.sqrt(dx * dx + dz * dz);
    }

    private static double nearest(class_1923 p, double cx, double cz) {
        // An axis contributes zero when the centre lies within the chunk's span on that axis.
        double dx = Math.max(Math.max(p.method_8326() - cx, 0.0), cx - (p.method_8327() + 1));
        double dz = Math.max(Math.max(p.method_8328() - cz, 0.0), cz - (p.method_8329() + 1));
        return Math.sqrt(dx * dx + dz * dz);
    }

    // ---- dynamics ----------------------------------------------------------

    @Override
    protected void onTick() {
        // These fire only on the exact tick, so each runs once.
        if (age == at(14.267f)) implode();
        if (age == at(17.094f)) detonate();
        var it = shocks.iterator();
        while (it.hasNext()) {
            ShockHit h = it.next();
            if (age < h.tick) continue;
            // A hit is removed before it is applied, so it fires at most once.
            it.remove();
            class_3222 p = level.method_8503().method_3760().method_14602(h.player);
            // The player may have left, changed dimension or died since the hit was queued.
            if (p == null || p.method_37908() != level || !p.method_5805()) continue;
            shockwave(p, h.distance);
        }
    }

    /**
     * The shell collapse. Pieces of ground are sampled around the centre and each is given a velocity that
     * carries it inward over a randomised flight time; the sampled blocks are then cleared from the world.
     */
    private void implode() {
        class_243 centre = new class_243(cx, surfaceY, cz);
        // For example, radius 30 gives 60 + 10 = 70 pieces.
        int count = 60 + Math.round(radius / 3.0f);
        float flyTime = 0.8000002f;
        final class_5819 rng = random;
        List<Net.Piece> fx = Landings.sample(level, rng, centre, radius * 0.95f, count, (dx, dy, dz) -> {
            // The flight time falls in [0.44, 0.8), because nextFloat is in [0, 1).
            float t = flyTime * (0.55f + 0.45f * rng.method_43057());
            float vx = (float) (-dx / t);
            // The piece ends at height HANG_HEIGHT * (1 - t / flyTime) after time t, so shorter
            // flights end higher: t = 0.44 ends at 18. The x and z velocities bring it to the
            // centre.
            float vy = (float) ((HANG_HEIGHT * (1.0f - t / flyTime) - dy) / t);
            float vz = (float) (-dz / t);
            float scale = 0.8f + rng.method_43057() * 0.8f;
            return new float[]{vx, vy, vz, scale, t};
        });

        // Clear the sampled blocks from the world, grouped per chunk, shortly after the collapse begins.
        Map<class_1923, List<class_2338>> gone = new HashMap<>();
        for (Net.Piece piece : fx) {
            class_2338 bp = class_2338.method_49637(centre.field_1352 + piece.x(), centre.field_1351 + piece.y(),
                    centre.field_1350 + piece.z());
            gone.computeIfAbsent(new class_1923(bp.method_10263() >> 4, bp.method_10260() >> 4),
                    k -> new ArrayList<>()).add(bp);
        }
        for (Map.Entry<class_1923, List<class_2338>> e : gone.entrySet()) {
            List<class_2338> list = e.getValue();
            // This runs 0.1 after the implosion tick.
            schedule(e.getKey(), 14.367001f, 0.0, edit -> {
                for (class_2338 bp : list) edit.clear(bp.method_10263(), bp.method_10264(), bp.method_10260());
            });
        }

        Net.BlastPayload pkt = new Net.BlastPayload(8, centre, radius, seed, fx);
        for (class_3222 p : level.method_18456())
            if (p.method_19538().method_1022(centre) <= reach()) Platform.INSTANCE.send(p, pkt);
    }

    /**
     * The detonation: reaps the core column, sends the blast over the area and queues a delayed
     * shockwave for every player outside the core.
     */
    private void detonate() {
        class_243 centre = new class_243(cx, surfaceY, cz);

        // Reap whatever is inside the core column.
        double column = radius * 0.35;
        // The box is only a bound: the predicate trims it to a circle of radius column.
        class_238 shaft = new class_238(centre, centre).method_1009(column, 96.0, column);
        Reaper.reap(level, shaft,
                p -> (p.field_1352 - cx) * (p.field_1352 - cx) + (p.field_1350 - cz) * (p.field_1350 - cz)
                        <= column * column,
                params, casterPlayer(), Reaper.Spare.EVACUATE,
                p -> p.method_1031(0, 30, 0).method_1031(radius + 20, 0, 0));

        // The blast over the whole area around the centre.
        Reaper.shock(level, new class_238(centre, centre).method_1009(radius * 2.0, 128, radius * 2.0),
                centre, column, radius * 2.0, 14.0f, casterPlayer());

        // The wind. Scheduled on each player's own distance so it lands with the ring that reaches them
        // rather than all at once.
        for (class_3222 p : level.method_18456()) {
            if (p.method_7325()) continue;
            double d = Math.sqrt((p.method_23317() - cx) * (p.method_23317() - cx)
                    + (p.method_23321() - cz) * (p.method_23321() - cz));
            // Players inside the core column were already reaped.
            if (d <= column || d >= radius * GUST_REACH + 200) continue;
            // The UUID is stored so the player is looked up again when the hit fires.
            shocks.add(new ShockHit(at(Timings.NeutronPulse.arrival(d, radius)), p.method_5667(), d));
        }
    }

    private void shockwave(class_3222 p, double distance) {
        class_243 c = p.method_19538();
        class_243 out = new class_243(c.field_1352 - cx, 0.0, c.field_1350 - cz);
        // A player at the centre has no outward direction, so +x is used in place of normalising a
        // zero vector.
        out = out.method_1027() < 1.0e-4 ? new class_243(1.0, 0.0, 0.0) : out.method_1029();
        // The source sits 20 blocks back toward the centre, so the push points outward.
        class_243 from = c.method_1020(out.method_1021(20.0));
        // At distance 0.35 * radius this gives 12, and it decays toward 2. For example, radius 40
        // at distance 62 gives 2 + 10 / e ≈ 5.7.
        float damage = (float) (2.0 + 10.0 * Math.exp(-(distance - radius * 0.35) / (radius * 1.2)));
        Reaper.shock(level, new class_238(c, c).method_1009(32.0, 20.0, 32.0), from, 8.0, 56.0, damage, casterPlayer());
    }
}
