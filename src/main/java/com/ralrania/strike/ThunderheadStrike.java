/*
 * Runs Thunderhead from seeded arithmetic. The static helpers derive each bolt's count, time,
 * position and size from the seed and radius alone. start() and onTick call them with the same
 * arguments, so the chunk edits of bolt i line up with its entity hits. start schedules fulgurite
 * edits for every chunk a bolt touches plus a final bore. onTick switches the storm on and off,
 * walks the bolts in order with the cursor next, and fires the centre strike and shock at 39.
 */
package com.ralrania.strike;

import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.world.Fulgurites;
import com.ralrania.world.Reaper;
import com.ralrania.world.UndoLog;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1923;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/**
 * Thunderhead: a storm of seeded bolts over the area, each leaving fulgurites,
 * ending in a bore at the centre.
 */
public class ThunderheadStrike extends Strike {

    /**
     * Target snapped to the centre of its block.
     */
    private final double cx, cz;
    private final float radius;
    private final int count;
    /**
     * Index of the next bolt whose hit has not yet been applied.
     */
    private int next;
    private boolean restored;

    public static int boltCount(float radius) {
        // A radius of 100 gives 90 + 40 = 130 bolts.
        return 90 + Math.round(radius / 2.5f);
    }

    /** When bolt i lands, spread evenly from 14 to 38. */
    public static float boltTime(int i, int count) {
        // With 130 bolts, bolt 0 lands at 14, bolt 129 at 38, and bolt 64 at about 25.9; the
        // max(1, ...) keeps a single bolt at 14.
        float u = (float) i / Math.max(1, count - 1);
        return 14f + u * 24f;
    }

    /**
     * Where bolt i falls: a seeded wave pattern plus hashed jitter, scaled by
     * the radius around the centre. Pure arithmetic on the seed.
     */
    public static double[] boltAt(int i, long seed, double cx, double cz, float radius) {
        // Low byte and next byte of the seed shift the wave phases.
        float a = i * 0.71f + (seed & 0xff) * 0.05f;
        float b = i * 0.23f + ((seed >> 8) & 0xff) * 0.03f;
        double px = Math.sin(a) * Math.cos(b * 0.7) * 0.75;
        double pz = Math.cos(a * 0.8) * Math.sin(b) * 0.75;
        // Jitter in [-0.5, 0.5) scaled by 0.4 adds up to 0.2 radius each way on top of the
        // 0.75-radius waves.
        float jx = hash(seed, i, 1) - 0.5f, jz = hash(seed, i, 2) - 0.5f;
        return new double[]{cx + (px + jx * 0.4) * radius, cz + (pz + jz * 0.4) * radius};
    }

    public static float boltSize(int i, long seed) {
        return 2f + hash(seed, i, 3) * 2.5f;   // between 2 and 4.5
    }

    private static float hash(long seed, int i, int k) {
        // Mixes seed, index and stream k; the top 24 bits divided by 2^24 give a value in [0, 1).
        long h = seed ^ (i * 0x9E3779B97F4A7C15L) ^ (k * 0xC2B2AE3D27D4EB4FL);
        h ^= h >>> 29; h *= -4658895280553007687L; h ^= h >>> 32;
        return (h >>> 40) / 16777216f;
    }

    public ThunderheadStrike(int id, class_3218 level, class_3222 caster, class_243 target, float yaw,
                             StrikeParams params, long seed, @Nullable UndoLog undo) {
        super(id, Skill.THUNDERHEAD, level, caster, target, yaw, params, seed, undo);
        this.cx = class_3532.method_15357(target.field_1352) + 0.5;
        this.cz = class_3532.method_15357(target.field_1350) + 0.5;
        this.radius = params.size();
        this.count = boltCount(radius);
    }

    @Override
    public double reach() { return radius * 1.5 + 700; }

    @Override
    public void start() {
        for (int i = 0; i < count; i++) {
            double[] p = boltAt(i, seed, cx, cz, radius);
            float r = boltSize(i, seed);
            float when = boltTime(i, count);
            // Chunk span covers 2.2 bolt sizes around the bolt point.
            double box = r * 2.2;
            int x0 = class_3532.method_15357(p[0] - box) >> 4, x1 = class_3532.method_15357(p[0] + box) >> 4;
            int z0 = class_3532.method_15357(p[1] - box) >> 4, z1 = class_3532.method_15357(p[1] + box) >> 4;
            // Per-bolt seed, so each bolt's fulgurites differ but repeat for the same seed.
            long boltSeed = seed ^ (i * 0x9E3779B97F4A7C15L);
            int hubX = class_3532.method_15357(p[0]) >> 4, hubZ = class_3532.method_15357(p[1]) >> 4;
            for (int cx = x0; cx <= x1; cx++)
                for (int cz = z0; cz <= z1; cz++) {
                    // Marks only the chunk that contains the bolt point.
                    boolean hub = cx == hubX && cz == hubZ;
                    schedule(new class_1923(cx, cz), when, i,
                        e -> Fulgurites.strike(e, p[0], p[1], r, boltSeed, hub));
                }
        }
        // Final bore at the centre, after the last bolt.
        float bore = 3 + radius * 0.015f;
        int x0 = class_3532.method_15357(cx - bore - 2) >> 4, x1 = class_3532.method_15357(cx + bore + 2) >> 4;
        int z0 = class_3532.method_15357(cz - bore - 2) >> 4, z1 = class_3532.method_15357(cz + bore + 2) >> 4;
        for (int cx = x0; cx <= x1; cx++)
            for (int cz = z0; cz <= z1; cz++)
                schedule(new class_1923(cx, cz), 39f, count + 10,
                    e -> Fulgurites.bore(e, this.cx, this.cz, bore, seed));
    }

    @Override
    protected void onTick() {
        // Turns the storm on, exactly on the tick equal to at(10); the restored flag turns it off
        // once at or after at(71).
        if (age == at(10f)) level.method_27910(0, 1800, true, true);
        if (!restored && age >= at(71f)) {
            restored = true;
            level.method_27910(12000, 0, false, false);
        }
        // Catches up on several bolts in one tick when more than one is due.
        while (next < count && age >= at(boltTime(next, count))) {
            double[] p = boltAt(next, seed, cx, cz, radius);
            // Hit radius is 2 × size + 2, so a size-3 bolt reaches 8 blocks.
            zap(p[0], p[1], boltSize(next, seed) * 2.0 + 2.0, 6f);
            next++;
        }
        // Runs only on the single tick equal to at(39).
        if (age == at(39f)) {
            zap(cx, cz, 12f, 20f);
            class_243 o = new class_243(cx, surfaceY, cz);
            Reaper.shock(level, new class_238(o, o).method_1009(radius * 0.6, 64, radius * 0.6),
                o, 4.0, radius * 0.6, 6f, casterPlayer());
        }
    }

    private void zap(double x, double z, double r, float damage) {
        class_243 o = new class_243(x, surfaceY, z);
        // Box is 48 high each way; the horizontal test below trims it to a cylinder of radius r.
        class_238 box = new class_238(o, o).method_1009(r, 48, r);
        for (class_1297 e : level.method_8333((class_1297) null, box, e -> e instanceof class_1309 && !e.method_7325())) {
            double dx = e.method_23317() - x, dz = e.method_23321() - z;
            if (dx * dx + dz * dz > r * r) continue;
            // Players for which method_7337 holds are skipped.
            if (e instanceof class_3222 pl && pl.method_7337()) continue;
            // Raises method_20802 to at least 100 without lowering a larger value.
            e.method_20803(Math.max(e.method_20802(), 100));
            // Bolts pass 6 and deal the set damage; the centre strike passes 20 and deals 20/6 of
            // it. A lethal strike kills either way.
            Reaper.strike(level, e, level.method_48963().method_48809(), params.lethal() ? params
                    : new StrikeParams(params.size(), params.damage() * damage / 6f, params.speed(), params.film()));
        }
    }
}
