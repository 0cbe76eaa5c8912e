/*
 * Schedules and runs a seven-star strike. The constructor places seven nodes around the target
 * from the skill's layout. start() queues per-chunk crater edits for each node and trench edits
 * for each node pair in SevenSuns.LINES, and onTick() reaps and shocks entities on the tick each
 * piece is due. Crater edits wait on their node's surface height, which findNodeHeights reads once
 * the node's chunk is available and retries each tick until 16.4 seconds in. Both kinds of edit
 * consult the spared list, which onTick rebuilds every five ticks.
 */
package com.ralrania.strike;

import com.ralrania.registry.ModBlocks;
import com.ralrania.skill.SevenSuns;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.skill.Timings;
import com.ralrania.world.ChunkEdit;
import com.ralrania.world.Reaper;
import com.ralrania.world.TerrainEngine;
import com.ralrania.world.UndoLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1657;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_238;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/**
 * Seven stars land around the target, each leaving a crater with an ejecta ring and a star core, and the
 * lines between them are cut as trenches of starscorch and starfire.
 */
public class RainOfSunsStrike extends Strike {

    private static final class_2680 AIR = class_2246.field_10124.method_9564();
    /**
     * Marks a node whose surface height has not been read yet; the crater edits for that node are
     * held back by their precondition until it changes.
     */
    private static final int UNKNOWN = Integer.MIN_VALUE;
    private static final float LINE_TRAVEL = 0.3f;      // seconds for a trench to travel the length of its line

    /**
     * Per-node state, indexed 0..6 by star, the same indices that SevenSuns.LINES pairs refer to.
     */
    private final double[] nodeX = new double[7];
    private final double[] nodeZ = new double[7];
    private final double[] craterRadius = new double[7];
    private final int[] nodeY = new int[7];
    private final class_1923[] nodeChunk = new class_1923[7];
    /**
     * Both are fixed from the strike size and shared by every line.
     */
    private final double halfWidth;
    private final double trenchDepth;

    /** Creative and spectator players near the target, refreshed every five ticks; their columns are left alone. */
    private List<class_243> spared = List.of();

    public RainOfSunsStrike(int id, class_3218 level, class_3222 caster, class_243 target, float yaw,
                            StrikeParams params, long seed, @Nullable UndoLog undo) {
        super(id, Skill.RAIN_OF_SUNS, level, caster, target, yaw, params, seed, undo);
        class_241[] layout = SevenSuns.layout(params.size(), yaw);
        for (int i = 0; i < 7; i++) {
            // The layout's field_1343 component is added to x and field_1342 to z.
            nodeX[i] = target.field_1352 + layout[i].field_1343;
            nodeZ[i] = target.field_1350 + layout[i].field_1342;
            craterRadius[i] = SevenSuns.craterRadius(i, params.size());
            // Flooring before the shift keeps negative coordinates in the right chunk: x = -0.5
            // floors to -1 and lands in chunk -1, where an int cast would give chunk 0.
            nodeChunk[i] = new class_1923(class_3532.method_15357(nodeX[i]) >> 4, class_3532.method_15357(nodeZ[i]) >> 4);
        }
        Arrays.fill(nodeY, UNKNOWN);
        halfWidth = SevenSuns.trenchHalfWidth(params.size());
        trenchDepth = SevenSuns.trenchDepth(params.size());
    }

    @Override
    public void start() {
        for (int i = 0; i < 7; i++) {
            // Each node chunk acquired here is released in findNodeHeights once that node's height
            // has been read.
            TerrainEngine.acquire(level, nodeChunk[i]);
        }
        findNodeHeights();

        for (int star = 0; star < 7; star++) {
            int s = star;
            // Covers the ejecta ring, which crater() draws out to 1.3 radii, plus two blocks of
            // slack; the chunk's nearest distance to the node is passed as the priority.
            double r = craterRadius[s] * 1.3 + 2;
            forChunksAround(nodeX[s], nodeZ[s], r, (pos, distance) ->
                    schedule(pos, Timings.RainOfSuns.impact(s), distance,
                             edit -> crater(edit, s), () -> nodeY[s] != UNKNOWN));
        }

        for (int line = 0; line < SevenSuns.LINES.length; line++) {
            int l = line;
            int a = SevenSuns.LINES[l][0];
            int b = SevenSuns.LINES[l][1];
            // A chunk whose centre projects halfway along the line (t = 0.5) is due 0.15 s after
            // link(l), so the trench sweeps from node a toward node b.
            forChunksAlong(a, b, halfWidth + 2, (pos, t) ->
                    schedule(pos, Timings.RainOfSuns.link(l) + (float) t * LINE_TRAVEL, t, edit -> trench(edit, a, b)));
        }
    }

    private void findNodeHeights() {
        for (int i = 0; i < 7; i++) {
            // Skipping nodes already measured means release runs only once per acquire; nodes
            // whose chunk lookup returns null are retried on a later call.
            if (nodeY[i] != UNKNOWN
                    || level.method_14178().method_21730(nodeChunk[i].field_9181, nodeChunk[i].field_9180) == null) continue;
            int x = class_3532.method_15357(nodeX[i]);
            int z = class_3532.method_15357(nodeZ[i]);
            // One below the heightmap value, which is the first free height above the column's top
            // block.
            nodeY[i] = level.method_8624(class_2902.class_2903.field_13203, x, z) - 1;
            TerrainEngine.release(level, nodeChunk[i]);
        }
    }

    private interface ChunkVisitor {
        void visit(class_1923 pos, double distance);
    }

    private void forChunksAround(double x, double z, double radius, ChunkVisitor visitor) {
        // Walks every chunk overlapping the square of side 2*radius around the point and visits
        // those whose nearest block lies within radius.
        for (int cx = class_3532.method_15357(x - radius) >> 4; cx <= class_3532.method_15357(x + radius) >> 4; cx++)
            for (int cz = class_3532.method_15357(z - radius) >> 4; cz <= class_3532.method_15357(z + radius) >> 4; cz++) {
            class_1923 pos = new class_1923(cx, cz);
            // Distance from the point to the chunk's block span, zero inside it: x = 100 in the
            // chunk spanning 96..111 gives max(max(-4, 0), 100 - 112) = 0.
            double dx = Math.max(Math.max(pos.method_8326() - x, 0), x - (pos.method_8327() + 1));
            double dz = Math.max(Math.max(pos.method_8328() - z, 0), z - (pos.method_8329() + 1));
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d <= radius) visitor.visit(pos, d);
        }
    }

    private void forChunksAlong(int a, int b, double radius, ChunkVisitor visitor) {
        // Visits chunks near segment a-b, passing the projection parameter t so callers can
        // stagger timing along the line.
        double ax = nodeX[a], az = nodeZ[a], bx = nodeX[b], bz = nodeZ[b];
        double minX = Math.min(ax, bx) - radius, maxX = Math.max(ax, bx) + radius;
        double minZ = Math.min(az, bz) - radius, maxZ = Math.max(az, bz) + radius;
        for (int cx = class_3532.method_15357(minX) >> 4; cx <= class_3532.method_15357(maxX) >> 4; cx++)
            for (int cz = class_3532.method_15357(minZ) >> 4; cz <= class_3532.method_15357(maxZ) >> 4; cz++) {
            // Chunk centre in block coordinates, e.g. cx = 3 gives 56.
            double x = (cx << 4) + 8;
            double z = (cz << 4) + 8;
            double t = projection(x, z, ax, az, bx, bz);
            double qx = ax + (bx - ax) * t, qz = az + (bz - az) * t;
            double d = Math.hypot(x - qx, z - qz);
            /* about half a chunk's diagonal as slack, since the distance is measured from the chunk centre */
            if (d <= radius + 11.4) visitor.visit(new class_1923(cx, cz), t);
        }
    }

    private static double projection(double px, double pz, double ax, double az, double bx, double bz) {
        double dx = bx - ax, dz = bz - az;
        double len2 = dx * dx + dz * dz;
        // Parameter of the point's projection onto segment a-b, clamped to 0..1. For a = (0,0), b
        // = (10,0) and p = (15,3), it is 1.5, clamped to 1. A segment shorter than 0.001 blocks
        // gives 0.
        return len2 < 1e-6 ? 0 : class_3532.method_15350(((px - ax) * dx + (pz - az) * dz) / len2, 0, 1);
    }

    /* ---- terrain -------------------------------------------------------- */

    private boolean isSpared(int x, int z) {
        for (class_243 p : spared) {
            // A square test around the column centre, so roughly a 3x3 patch of columns around
            // each spared player is left alone.
            if (Math.abs(p.field_1352 - (x + 0.5)) <= 1.3 && Math.abs(p.field_1350 - (z + 0.5)) <= 1.3) return true;
        }
        return false;
    }

    /** A crater and its ejecta ring, then the star core at the centre, in this chunk. */
    private void crater(ChunkEdit edit, int star) {
        double cx = nodeX[star], cz = nodeZ[star];
        double r = craterRadius[star];
        int y0 = nodeY[star];
        // The centre floor sits 0.42 radii below the node height. The core's half-size grows with
        // the radius, e.g. r = 20 gives round(2.86) = 3, never below 2.
        double depth = r * 0.42;                        // floor below y0 at the centre
        int anchorY = class_3532.method_15357(y0 - depth * 1.0);  // the crater floor at the centre
        int anchorRadius = Math.max(2, (int) Math.round(r / 7.0));

        for (int bx = edit.minX; bx < edit.minX + 16; bx++) {
            for (int bz = edit.minZ; bz < edit.minZ + 16; bz++) {
                double dx = bx + 0.5 - cx, dz = bz + 0.5 - cz;
                double d = Math.sqrt(dx * dx + dz * dz);
                // Only columns out to 1.3 radii are touched: the bowl inside r, the ejecta ring
                // beyond it.
                if (d > r * 1.3 || isSpared(bx, bz)) continue;

                if (d <= r) {
                    double t = d / r;
                    // Parabolic bowl. With r = 20, depth is 8.4, and at d = 10, t = 0.5, so the
                    // floor is floor(y0 - 6.3) = y0 - 7. At the rim (t = 1) it returns to y0.
                    int floor = class_3532.method_15357(y0 - depth * (1 - t * t));

                    int top = edit.top(bx, bz);
                    if (top > floor) edit.clearColumn(bx, bz, floor + 1, top + 1);

                    /* line the floor and the two layers below it, where there is something to line */
                    for (int y = floor; y >= floor - 2; y--) {
                        class_2680 at = edit.get(bx, y, bz);
                        // About 80% of lined blocks, chosen by the seeded hash of the position,
                        // are starscorch. The same seed always gives the same pattern.
                        if (y == floor || !at.method_26215()) edit.set(bx, y, bz, hash(key(bx, y, bz)) < 0.8f
                                ? ModBlocks.STARSCORCH.method_9564()
                                : class_2246.field_10540.method_9564());
                    }
                    /* near the rim, let fluids flow into the hollow */
                    if (d > r - 2) {
                        for (int y = floor; y <= floor + 20; y++) edit.wakeFluid(bx, y, bz);
                    }
                } else {
                    /* ejecta: a raised ring just outside the rim */
                    double ring = 1 - Math.abs(d - r * 1.1) / (r * 0.2);
                    int lift = (int) Math.round(Math.max(0, ring) * Math.max(1, r * 0.09));
                    if (lift <= 0) continue;
                    int ground = edit.ground(bx, bz);
                    for (int y = 1; y <= lift; y++) {
                        int by = ground + y;
                        // Stacked upward from the ground, skipping any position whose state fails
                        // method_45474.
                        if (!edit.get(bx, by, bz).method_45474()) continue;
                        float h = hash(key(bx, by, bz));
                        // Hash bands split the ejecta roughly 45/25/20/10 across the four block
                        // kinds.
                        edit.set(bx, by, bz, h < 0.45f ? class_2246.field_10253.method_9564()
                                : h < 0.7f ? class_2246.field_29031.method_9564()
                                : h < 0.9f ? ModBlocks.STARSCORCH.method_9564()
                                : class_2246.field_27165.method_9564());
                    }
                }
            }
        }

        int cxl = class_3532.method_15357(cx), czl = class_3532.method_15357(cz);
        /* the star core, sitting in the centre of the crater floor */
        for (int bx = cxl - anchorRadius; bx <= cxl + anchorRadius; bx++) {
            for (int bz = czl - anchorRadius; bz <= czl + anchorRadius; bz++) {
                // Only the part of the core inside this chunk is written. Each chunk's edit draws
                // its own slice, so the core is whole once all chunks have run.
                if (bx < edit.minX || bx >= edit.minX + 16 || bz < edit.minZ || bz >= edit.minZ + 16) continue;
                for (int y = anchorY - anchorRadius; y <= anchorY + anchorRadius * 2; y++) {
                    /* a diamond that tapers half as fast above its centre as below it */
                    int dyHere = y - anchorY;
                    // With anchorRadius = 2, the allowance is 0 at two below the centre (a single
                    // block) and also 0 at four above it.
                    double allowance = dyHere > 0 ? anchorRadius - dyHere / 2.0 : anchorRadius + dyHere;
                    if (Math.abs(bx - cxl) + Math.abs(bz - czl) <= allowance)
                        edit.set(bx, y, bz, ModBlocks.STAR_CORE.method_9564());
                }
            }
        }
    }

    /** Whether the point lies well inside any of the craters. */
    private boolean inCrater(double x, double z) {
        for (int i = 0; i < 7; i++) {
            double dx = x - nodeX[i], dz = z - nodeZ[i];
            // The 0.85 factor on the squared radius puts the cutoff at about 0.92 radii, so
            // trenches still cut the outer band of each bowl.
            if (dx * dx + dz * dz < craterRadius[i] * craterRadius[i] * 0.85) return true;
        }
        return false;
    }

    /** Chain of fire between two stars; points inside a crater keep the crater's floor and are skipped. */
    private void trench(ChunkEdit edit, int a, int b) {
        double ax = nodeX[a], az = nodeZ[a], bx = nodeX[b], bz = nodeZ[b];
        for (int x = edit.minX; x < edit.minX + 16; x++)
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
            double px = x + 0.5, pz = z + 0.5;
            double t = projection(px, pz, ax, az, bx, bz);
            double d = Math.hypot(px - (ax + (bx - ax) * t), pz - (az + (bz - az) * t));
            if (d > halfWidth || inCrater(px, pz) || isSpared(x, z)) continue;

            double u = d / halfWidth;                       // 0 centreline, 1 edge
            int ground = edit.ground(x, z);
            // A cubic profile keeps the trench near full depth across most of its width: at u =
            // 0.5 the floor is 0.875 of trenchDepth below ground.
            int floor = class_3532.method_15357(ground - trenchDepth * (1 - u * u * u));

            int top = edit.top(x, z);
            if (top > floor) edit.clearColumn(x, z, floor + 1, top + 1);
            edit.set(x, floor, z, ModBlocks.STARSCORCH.method_9564());
            class_2680 under = edit.get(x, floor - 1, z);
            // A block goes under the floor where it would otherwise rest on air or a state passing
            // method_45474.
            if (under.method_26215() || under.method_45474())
                edit.set(x, floor - 1, z, class_2246.field_10540.method_9564());

            float h = hash(key(x, floor, z));
            // Starfire appears only in the inner 55% of the half-width, on about 40% of those
            // columns.
            if (u < 0.55 && h < 0.4f) edit.set(x, floor + 1, z, ModBlocks.STARFIRE.method_9564());

            for (int y = floor; y <= floor + 8; y++) edit.wakeFluid(x, y, z);
        }
    }

    /* ---- living things -------------------------------------------------- */

    @Override
    protected void onTick() {
        // Height lookups are retried each tick while a node's chunk may still be loading, up to
        // 16.4 seconds in.
        if (age < at(16.4f)) findNodeHeights();

        if (age % 5 == 0) {
            List<class_243> up = new ArrayList<>();
            for (class_1657 p : level.method_18456()) {
                // Only creative or spectator players within size + 64 blocks of the target are
                // kept.
                if (!p.method_7337() && !p.method_7325()) continue;
                if (p.method_19538().method_1022(target) < params.size() + 64) up.add(p.method_19538());
            }
            // The list is replaced whole, not mutated, so the edit code reading the field never
            // sees a half-built list.
            spared = up;
        }

        /* entities are reaped on the tick each crater or trench is due */
        for (int star = 0; star < 7; star++) {
            if (now(Timings.RainOfSuns.impact(star))) reapCrater(star);
        }
        for (int line = 0; line < SevenSuns.LINES.length; line++) {
            // Due once the trench sweep has reached node b, LINE_TRAVEL seconds after the line's
            // start time.
            if (now(Timings.RainOfSuns.link(line) + LINE_TRAVEL)) reapLine(SevenSuns.LINES[line][0], SevenSuns.LINES[line][1]);
        }
    }

    private void reapCrater(int star) {
        double cx = nodeX[star], cz = nodeZ[star];
        double r = craterRadius[star];
        // Falls back to the strike's surface height if this node's height was never read.
        int y = nodeY[star] == UNKNOWN ? surfaceY : nodeY[star];
        // The box reaches from 16 blocks below the deepest bowl to 256 above it. The predicate
        // then trims it to the crater's circle.
        class_238 pit = new class_238(cx - r, y - r - 16, cz - r, cx + r, y + 256, cz + r);
        Reaper.reap(level, pit, p -> (p.field_1352 - cx) * (p.field_1352 - cx) + (p.field_1350 - cz) * (p.field_1350 - cz) <= r * r,
                params, casterPlayer(), Reaper.Spare.STAY, p -> p);
        /* shock wave out to beyond the ejecta ring */
        double far = r * 1.7;
        Reaper.shock(level, new class_238(cx - far, y - 32, cz - far, cx + far, y + 96, cz + far),
                new class_243(cx, y, cz), r, far, 8.0f, casterPlayer());
    }

    private void reapLine(int a, int b) {
        double ax = nodeX[a], az = nodeZ[a], bx = nodeX[b], bz = nodeZ[b];
        double w = halfWidth + 1;
        // Spans the level's whole vertical range plus 64, so anything anywhere above or below the
        // line is tested. The predicate limits hits to halfWidth + 1 from the segment.
        class_238 box = new class_238(Math.min(ax, bx) - w, level.method_31607(), Math.min(az, bz) - w,
                            Math.max(ax, bx) + w, level.method_31600() + 64, Math.max(az, bz) + w);
        Reaper.reap(level, box, p -> {
            double t = projection(p.field_1352, p.field_1350, ax, az, bx, bz);
            return Math.hypot(p.field_1352 - (ax + (bx - ax) * t), p.field_1350 - (az + (bz - az) * t)) <= w;
        }, params, casterPlayer(), Reaper.Spare.STAY, p -> p);
    }
}
