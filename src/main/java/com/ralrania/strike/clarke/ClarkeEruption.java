/*
 * Builds a set of rock slabs in concentric rings around the plan's target and describes each
 * slab's flight as a function of time. The constructor sets out ring radii, times and slab counts,
 * then draws each slab's size, timing and motion from plan.unit seeds. lift and pose turn a slab
 * and a local time into a height, position and rotation. sample packs the ground under a slab into
 * an int array that top, at, height and grid decode. carve clears the launch footprint from a
 * chunk and land fills in the landed box; footprintChunks and landingChunks list the chunks those
 * steps can reach, and landingChunks must get the same top that land later uses.
 */
package com.ralrania.strike.clarke;

import com.ralrania.config.ServerConfig;
import com.ralrania.skill.Timings;
import com.ralrania.world.Basin;
import com.ralrania.world.ChunkEdit;
import com.ralrania.world.Plates;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3532;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * Eruption: slabs of surface rock are thrown up in rings around the crater and land
 * again after a ballistic flight.
 */
public final class ClarkeEruption {
    /**
     * Cap on the total slab count; the constructor scales every ring's count down when the raw sum
     * is larger.
     */
    public static final int MAX_SLABS = 420;
    /**
     * Upper limit on the outer ring radius, applied whatever the radius multiplier is.
     */
    public static final float MAX_RADIUS = 900f;

    /**
     * radius multiplies the plan radius, slabMin and slabMax are shares of the plan radius used
     * for ring widths, up and out scale peak height and outward drift, stagger adds delay per
     * ring, and fracture and settle are compared against unit draws as chances.
     */
    public record Settings(float radius, int rings,
                           float slabMin, float slabMax,
                           float up, float out,
                           float stagger, float fracture, float settle) {
        public static final Settings DEFAULT = new Settings(
                1.5f, 7, 0.035f, 0.075f, 1.0f, 1.0f, 0.12f, 0.60f, 0.70f);

        /**
         * Each config field is held to the pair of literals beside it, so settings from config
         * cannot give zero rings or a negative lift.
         */
        public static Settings of(ServerConfig c) {
            return new Settings(
                    class_3532.method_15363(c.clarkeEruptionRadius, 0.5f, 4.0f),
                    class_3532.method_15340(c.clarkeEruptionRings, 1, 16),
                    class_3532.method_15363(c.clarkeSlabMin, 0.005f, 0.30f),
                    class_3532.method_15363(c.clarkeSlabMax, 0.005f, 0.30f),
                    class_3532.method_15363(c.clarkeSlabUp, 0f, 4f),
                    class_3532.method_15363(c.clarkeSlabOut, 0f, 4f),
                    class_3532.method_15363(c.clarkeRingStagger, 0f, 3f),
                    class_3532.method_15363(c.clarkeFracture, 0f, 1f),
                    class_3532.method_15363(c.clarkeSettle, 0f, 1f));
        }

        /**
         * Order must match the indices read in unpack; rings travels as a float.
         */
        public float[] pack() {
            return new float[]{radius, rings, slabMin, slabMax, up, out, stagger, fracture, settle};
        }

        public static Settings unpack(float[] v) {
            if (v == null || v.length < 9) return DEFAULT;
            // Rings is rounded back to an int; other values are taken as given, without the bounds
            // that of applies.
            return new Settings(v[0], Math.round(v[1]), v[2], v[3], v[4], v[5], v[6], v[7], v[8]);
        }
    }

    public final ClarkePlan plan;
    public final Settings settings;
    /**
     * Per-ring arrays indexed by ring number, inner ring first.
     */
    public final float[] ringRadius;
    public final float[] ringTime;
    /**
     * Slabs in ring order; each slab's index equals its position in this list.
     */
    public final List<Slab> slabs;

    /**
     * share is the ring's position from 0 (inner) to 1 (outer); width runs along the ring, depth
     * runs outward and length is vertical.
     */
    public record Slab(int index, int ring, float share,
                       double x, double z, float angle,
                       float width, float depth, float length,
                       float launch, float peak, float rise, float hang, float fall,
                       float outSpeed, float tilt, float spin,
                       int pieces, boolean settles) {

        /**
         * Uses the gravity at which falling the peak height takes exactly fall. Example: peak 100,
         * fall 2 gives rate 50; with no sink the drop takes sqrt(200/50) = 2, and a settling slab
         * of length 20 sinks 6 more, taking sqrt(212/50) ≈ 2.06.
         */
        public float flight() {
            float rate = 2f * peak / (fall * fall);
            return rise + hang + (float) Math.sqrt(2d * (peak + sink()) / rate);
        }

        public float lands() {
            return launch + flight();
        }

        /**
         * Local time partway into the hang, a third of the way past the rise.
         */
        public float splits() {
            return rise + hang * 0.35f;
        }

        /** How far below the surface a settling slab ends up. */
        public float sink() {
            // Only settling slabs sink; the depth is 30% of their vertical length.
            return settles ? length * 0.30f : 0f;
        }
    }

    public ClarkeEruption(ClarkePlan plan, Settings s) {
        this.plan = plan;
        this.settings = s;
        float region = plan.radius;
        // Rings span from an inner radius out to the configured eruption radius, capped at MAX_RADIUS.
        float inner = Math.max(region * 0.30f, 24f);
        // Keeps outer at least 1.5 times inner, so even a small radius multiplier leaves room
        // between rings.
        float outer = Math.max(inner * 1.5f, Math.min(region * s.radius(), MAX_RADIUS));
        int rings = Math.max(1, s.rings());
        ringRadius = new float[rings];
        ringTime = new float[rings];
        float[] ringWidth = new float[rings];
        int[] ringCount = new int[rings];
        int total = 0;
        for (int r = 0; r < rings; r++) {
            // Ring position from 0 to 1; with a single ring it is 0, which also avoids dividing by
            // zero.
            float x = rings == 1 ? 0f : (float) r / (rings - 1);
            ringRadius[r] = inner + (outer - inner) * (float) Math.pow(x, 0.9);
            ringWidth[r] = class_3532.method_15363(region * class_3532.method_16439(x, s.slabMax(), s.slabMin()), 4f, 48f);
            // About 80% of the circumference divided by a width padded by 15%, with at least 6 per
            // ring. Example: radius 100, width 10 gives 6.283·100·0.8/11.5 ≈ 43.7, so 44.
            ringCount[r] = Math.max(6, Math.round(6.2831855f * ringRadius[r] * 0.8f / (ringWidth[r] * 1.15f)));
            total += ringCount[r];
            // Ring start uses the same formula as each slab's launch, without the slab's own
            // radius jitter or time jitter.
            ringTime[r] = 136.3f + Timings.Clarke.arrivalAt(ringRadius[r], region)
                    + r * s.stagger();
        }
        // Example: 600 raw slabs gives scale 0.7; a ring of 44 drops to 30 by truncation and its
        // width 10 grows to about 11.95, so fewer slabs still cover the ring.
        if (total > MAX_SLABS) {
            float scale = (float) MAX_SLABS / total;
            for (int r = 0; r < rings; r++) {
                ringCount[r] = Math.max(6, (int) (ringCount[r] * scale));
                ringWidth[r] = Math.min(64f, ringWidth[r] / (float) Math.sqrt(scale));
            }
        }

        // Gap between adjacent ring radii, used to jitter each slab's radius within its ring.
        float spacing = rings == 1 ? inner : (outer - inner) / (rings - 1);
        List<Slab> out = new ArrayList<>();
        for (int r = 0; r < rings; r++) {
            float x = rings == 1 ? 0f : (float) r / (rings - 1);
            // Each ring gets its own angular offset so slabs of neighbouring rings do not line up.
            float phase = plan.unit(9000 + r) * 6.2831855f;
            for (int i = 0; i < ringCount[r]; i++) {
                int idx = out.size();
                // Each slab draws from its own block of 32 seeds; offsets 0 to 14 are used, so
                // blocks never overlap.
                long seed = 10_000L + idx * 32L;
                float angle = phase + 6.2831855f * (i + 0.35f * (plan.unit(seed) - 0.5f)) / ringCount[r];
                float radius = ringRadius[r] + (plan.unit(seed + 1) - 0.5f) * spacing * 0.4f;
                double px = plan.target.field_1352 + class_3532.method_15362(angle) * radius;
                double pz = plan.target.field_1350 + class_3532.method_15374(angle) * radius;
                float width = ringWidth[r] * (0.75f + 0.5f * plan.unit(seed + 2));
                float depth = width * (0.7f + 0.7f * plan.unit(seed + 3));
                // Inner slabs are longer relative to their width, up to 3.6 times width before the
                // random factor.
                float length = class_3532.method_15363(width * (1.4f + 2.2f * (1f - x)) * (0.7f + 0.6f * plan.unit(seed + 4)),
                        6f, 150f);
                // Matches ringTime for this ring, but measured at the slab's jittered radius.
                float launch = 136.3f + Timings.Clarke.arrivalAt(radius, region)
                        + r * s.stagger() + 0.06f * plan.unit(seed + 5);
                // Peak shrinks from 1.3 to 0.09 of the region times up as the ring moves outward,
                // with a floor of 8.
                float peak = Math.max(8f, region * s.up() * class_3532.method_16439((float) Math.pow(x, 0.8), 1.3f, 0.09f)
                        * (0.65f + 0.7f * plan.unit(seed + 6)));
                // Rise duration grows with the square root of the peak height.
                float rise = 0.35f + 2.3f * (float) Math.sqrt(peak / 500f);
                // Rise is at least 0.35, so fall is positive and the divisions by fall in flight
                // and lift stay finite.
                float hang = class_3532.method_16439(x, 0.75f, 0.08f) * (0.6f + 0.8f * plan.unit(seed + 7));
                float fall = rise * 0.72f;
                // Outward drift speed is largest on the inner rings and scaled by the out setting.
                float outSpeed = s.out() * (region * 0.02f + region * 0.12f * (1f - x))
                        * (0.4f + 0.9f * plan.unit(seed + 8));
                // A quarter-chance branch gives a near-flat slab; otherwise the tilt is at least
                // 0.35.
                float tilt = plan.unit(seed + 9) < 0.25f ? 0.12f * plan.unit(seed + 10)
                        : 0.35f + 0.9f * plan.unit(seed + 10);
                float spin = (plan.unit(seed + 11) - 0.5f) * (1.2f * (1f - x) + 0.2f);
                // Only slabs at or beyond share 0.45 can settle, and a settling slab never
                // fractures.
                boolean settles = x >= 0.45f && plan.unit(seed + 12) < s.settle();
                // Outer rings fracture less, with the chance cut by up to 40% at share 1.
                int pieces = settles ? 1
                        : (plan.unit(seed + 13) < s.fracture() * (1f - 0.4f * x)
                        ? 2 + (int) (plan.unit(seed + 14) * 2.99f) : 1);
                out.add(new Slab(idx, r, x, px, pz, angle, width, depth, length,
                        launch, peak, rise, hang, fall, outSpeed, tilt, spin, pieces, settles));
            }
        }
        this.slabs = Collections.unmodifiableList(out);
    }

    /** Height of the slab above its resting top at local time tau in [0, flight]. */
    public static float lift(Slab s, float tau) {
        // Rise eases out to the peak; with u = 1 − tau/rise the height is peak·(1 − u²), which is
        // peak at tau = rise.
        if (tau <= 0f) return 0f;
        if (tau < s.rise()) {
            float u = 1f - tau / s.rise();
            return s.peak() * (1f - u * u);
        }
        // Entered only when hang is positive, so the division by hang is safe; the bob stays
        // within 2% of the peak.
        if (tau < s.rise() + s.hang()) {
            float w = (tau - s.rise()) / s.hang() * 3.1415927f;
            return s.peak() * (1f + 0.02f * class_3532.method_15374(w));
        }
        // Same gravity as flight(), so at tau = flight the height reaches exactly −sink and the
        // floor holds it there.
        float f = tau - s.rise() - s.hang();
        float gravity = 2f * s.peak() / (s.fall() * s.fall());
        return Math.max(-s.sink(), s.peak() - 0.5f * gravity * f * f);
    }

    /**
     * Time of the inner ring; single slabs can launch slightly later because of their jitter.
     */
    public float first() {
        return ringTime[0];
    }

    /**
     * Latest landing time over all slabs.
     */
    public float last() {
        float last = 0f;
        for (Slab s : slabs) last = Math.max(last, s.lands());
        return last;
    }

    /**
     * Pose at local slab time tau, as a transform into {@code pos}/{@code rot}: slabs rise
     * vertically with a slow topple, and settling slabs keep sinking past their resting top.
     */
    public static void pose(Slab s, int top, float tau, Vector3d pos, Quaternionf rot) {
        // Times outside [0, flight] freeze the slab at its launch or landing pose.
        float t = class_3532.method_15363(tau, 0f, s.flight());
        double cx = s.x() + (double) class_3532.method_15362(s.angle()) * (s.outSpeed() * t);
        double cz = s.z() + (double) class_3532.method_15374(s.angle()) * (s.outSpeed() * t);
        // Centres the box so that at rest its top face sits at top + 1, level with the upper side
        // of the surface block.
        double y = top + 1.0 - s.length() * 0.5 + lift(s, t);
        pos.set(cx, y, cz);
        float airborne = class_3532.method_15363(t / s.flight(), 0f, 1f);
        // Lean follows a smoothstep of the airborne share, so it starts and ends with zero rate.
        float lean = s.tilt() * airborne * airborne * (3f - 2f * airborne);
        // Horizontal axis along the ring, at right angles to the outward direction, so the slab
        // tips outward or inward.
        Vector3f axis = new Vector3f(
                -class_3532.method_15374(s.angle()), 0f, class_3532.method_15362(s.angle()));
        rot.identity().rotateAxis(-lean, axis).rotateY(-(s.angle() + 1.5707964f) + s.spin() * t);
    }

    /**
     * Largest number of height-grid cells per side in a sample.
     */
    public static final int GRID = 6;

    /**
     * One column sample of a slab: top height, a height grid of up to GRID x GRID cells
     * (relative to the top), and the run-length-encoded material column top-down.
     */
    public static int[] sample(class_3218 world, Slab s) {
        Plates.Reader ground = Plates.of(world);
        int baseY = world.method_31607();
        int sx = class_3532.method_15357(s.x());
        int sz = class_3532.method_15357(s.z());
        int top = surfaceAt(world, ground, sx, sz, baseY);
        // About one cell per 4 blocks of the slab's larger horizontal side.
        int grid = class_3532.method_15340(Math.round(Math.max(s.width(), s.depth()) / 4f), 1, GRID);
        double along = class_3532.method_15362(s.angle());
        double across = class_3532.method_15374(s.angle());

        int[] heights = new int[grid * grid];
        for (int u = 0; u < grid; u++) {
            for (int v = 0; v < grid; v++) {
                // Cell centres across the slab: fu runs along width (the ring direction) and fv
                // along depth (outward), matching inFootprint.
                double fu = ((u + 0.5) / grid - 0.5) * s.width();
                double fv = ((v + 0.5) / grid - 0.5) * s.depth();
                int x = class_3532.method_15357(s.x() - across * fu + along * fv);
                int z = class_3532.method_15357(s.z() + along * fu + across * fv);
                // Heights are stored relative to the centre column's top and held to ±40.
                heights[u * grid + v] = class_3532.method_15340(surfaceAt(world, ground, x, z, baseY) - top, -40, 40);
            }
        }

        List<int[]> runs = new ArrayList<>();
        // One material entry per block of vertical length.
        int rows = Math.round(s.length());
        class_2680 prevState = class_2246.field_10340.method_9564();
        for (int d = 0; d < rows; d++) {
            class_2680 state = ground.get(sx, top - d, sz);
            // Empty, fluid or non-carried cells repeat the block above; the top one falls back to grass.
            if (state == null || state.method_26215() || !state.method_26227().method_15769() || !Plates.carried(state)) {
                state = d == 0 ? class_2246.field_10219.method_9564() : prevState;
            }
            prevState = state;
            int id = class_2248.method_9507(state);
            // Run-length encoding: a column of one grass, two dirt and one stone gives runs
            // [grass,1], [dirt,2], [stone,1].
            if (runs.isEmpty() || runs.get(runs.size() - 1)[0] != id) {
                runs.add(new int[]{id, 1});
            } else {
                runs.get(runs.size() - 1)[1]++;
            }
        }

        // Layout: top, grid, grid·grid heights, run count, then id and length for each run.
        int[] data = new int[2 + heights.length + 1 + runs.size() * 2];
        data[0] = top;
        data[1] = grid;
        System.arraycopy(heights, 0, data, 2, heights.length);
        int k = 2 + heights.length;
        data[k++] = runs.size();
        for (int[] run : runs) {
            data[k++] = run[0];
            data[k++] = run[1];
        }
        return data;
    }

    /** Surface from the plates, falling back to the heightmap top where the plates find none. */
    private static int surfaceAt(class_3218 world, Plates.Reader ground, int x, int z, int baseY) {
        // Heightmap top minus one; it is also the start height handed to Plates.surface.
        int top = world.method_8624(class_2902.class_2903.field_13202, x, z) - 1;
        int y = Plates.surface(ground, x, z, top, baseY);
        return y <= baseY ? top : y;
    }

    /**
     * Arrays shorter than 3 count as missing, matching the checks in at, height and grid.
     */
    public static int top(int[] sample, int fallback) {
        return sample != null && sample.length >= 3 ? sample[0] : fallback;
    }

    /** Material at {@code depth} layers below the local column top. */
    public static class_2680 at(int[] sample, int depth) {
        // Without a sample, a fixed profile is used: one top layer, three layers below it, then a
        // deep block.
        if (sample == null || sample.length < 3) {
            return depth == 0 ? class_2246.field_10219.method_9564()
                    : (depth < 4 ? class_2246.field_10566.method_9564()
                    : class_2246.field_10340.method_9564());
        }
        int grid = sample[1];
        // Skips top, grid and the height grid to reach the run count.
        int k = 2 + grid * grid;
        int n = sample[k++];
        int below = 0;
        class_2680 state = class_2246.field_10340.method_9564();
        // Example with runs [grass,1], [dirt,2], [stone,1] and depth 2: after the first run below
        // is 1, and 2 < 1 + 2 returns dirt. Depths past the last run return that run's block.
        for (int i = 0; i < n; i++) {
            int id = sample[k + i * 2];
            int len = sample[k + i * 2 + 1];
            state = class_2248.method_9531(id);
            if (depth < below + len) return state;
            below += len;
        }
        return state;
    }

    public static int height(int[] sample, int u, int v) {
        if (sample == null || sample.length < 3) return 0;
        int grid = sample[1];
        // Out-of-range cells take the nearest edge cell.
        int x = class_3532.method_15340(u, 0, grid - 1);
        int z = class_3532.method_15340(v, 0, grid - 1);
        return sample[2 + x * grid + z];
    }

    public static int grid(int[] sample) {
        return sample != null && sample.length >= 3 ? sample[1] : 1;
    }

    /**
     * Turns the offset into slab axes: along (outward) is checked against depth and across (ring
     * direction) against width, each widened by pad.
     */
    public static boolean inFootprint(Slab s, double x, double z, double pad) {
        double dx = x - s.x();
        double dz = z - s.z();
        double cosA = class_3532.method_15362(s.angle());
        double sinA = class_3532.method_15374(s.angle());
        double along = dx * cosA + dz * sinA;
        double across = -dx * sinA + dz * cosA;
        return Math.abs(across) <= s.width() * 0.5 + pad && Math.abs(along) <= s.depth() * 0.5 + pad;
    }

    /** Clears the slab's footprint in this chunk, from a jittered bottom one slab length below
     *  the top up to a few blocks above the local surface. */
    public static void carve(ChunkEdit edit, Slab s, int[] sample, int fallbackTop) {
        int top = top(sample, fallbackTop);
        int depth = Math.round(s.length());
        // Bottom is one slab length below the top, so it matches the column read by sample.
        int bottom = top - depth + 1;
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                if (!inFootprint(s, x + 0.5, z + 0.5, 0.0)) continue;
                int floor = Basin.surface(edit, x, z);
                // A jitter of −3 to +3 from a coordinate hash; floorMod stays non-negative even
                // when the hash product overflows to a negative value.
                int bite = bottom + (Math.floorMod(x * 734287 ^ z * 912931, 7) - 3);
                int from = Math.max(edit.minY + 2, bite);
                // Clears up to 6 above the local surface and stays inside the edit's vertical
                // bounds.
                int to = Math.min(edit.maxY - 1, floor + 6);
                for (int y = from; y <= to; y++) edit.clear(x, y, z);
            }
        }
    }

    /** Rasterises a landed slab into the chunk: the box at its landing pose, filled with the
     *  sampled material column by depth below the slab's top face. */
    public static void land(ChunkEdit edit, Slab s, int[] sample, int fallbackTop) {
        int top = top(sample, fallbackTop);
        Vector3d c = new Vector3d();
        Quaternionf rot = new Quaternionf();
        // Landing pose at full flight time, so settling slabs are placed at their sunk height.
        pose(s, top, s.flight(), c, rot);
        Quaternionf inv = new Quaternionf(rot).conjugate();

        float hx = s.width() * 0.5f;
        float hy = s.length() * 0.5f;
        float hz = s.depth() * 0.5f;
        // Half-diagonal of the box, which bounds it at any rotation and limits the scan to a cube
        // within this chunk.
        double bound = Math.sqrt(hx * hx + hy * hy + hz * hz);
        int x0 = Math.max(edit.minX, class_3532.method_15357(c.x - bound));
        int x1 = Math.min(edit.minX + 15, class_3532.method_15357(c.x + bound));
        int z0 = Math.max(edit.minZ, class_3532.method_15357(c.z - bound));
        int z1 = Math.min(edit.minZ + 15, class_3532.method_15357(c.z + bound));
        int y0 = Math.max(edit.minY + 1, class_3532.method_15357(c.y - bound));
        int y1 = Math.min(edit.maxY - 1, class_3532.method_15357(c.y + bound));
        Vector3f local = new Vector3f();
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                for (int y = y0; y <= y1; y++) {
                    local.set((float) (x + 0.5 - c.x), (float) (y + 0.5 - c.y), (float) (z + 0.5 - c.z));
                    inv.transform(local);
                    if (Math.abs(local.x) > hx || Math.abs(local.y) > hy || Math.abs(local.z) > hz) continue;
                    // Layers below the top face. Example: length 20 gives hy 10; local.y 9.5 is
                    // depth 0 and local.y −9.5 is depth 19.
                    int depth = class_3532.method_15340(class_3532.method_15375(hy - local.y), 0, Math.round(s.length()) - 1);
                    edit.set(x, y, z, at(sample, depth));
                }
            }
        }
    }

    /** Chunks the slab's landing pose can touch. */
    public static long[] landingChunks(Slab s, int top) {
        Vector3d c = new Vector3d();
        pose(s, top, s.flight(), c, new Quaternionf());
        // Same half-diagonal bound that land uses for its scan.
        double bound = Math.sqrt(s.width() * s.width() + s.length() * s.length() + s.depth() * s.depth()) * 0.5;
        return chunks(c.x, c.z, bound);
    }

    /** Chunks the slab's launch footprint touches. */
    public static long[] footprintChunks(Slab s) {
        // Half-diagonal of the horizontal footprint, covering every block that carve can clear.
        return chunks(s.x(), s.z(), Math.sqrt(s.width() * s.width() + s.depth() * s.depth()) * 0.5);
    }

    private static long[] chunks(double x, double z, double bound) {
        // The shift by 4 turns block coordinates into chunk coordinates, rounding down for
        // negatives too. Example: x 20 with bound 10 spans blocks 10 to 30, which are chunk
        // columns 0 and 1.
        int cx0 = class_3532.method_15357(x - bound) >> 4;
        int cx1 = class_3532.method_15357(x + bound) >> 4;
        int cz0 = class_3532.method_15357(z - bound) >> 4;
        int cz1 = class_3532.method_15357(z + bound) >> 4;
        long[] out = new long[(cx1 - cx0 + 1) * (cz1 - cz0 + 1)];
        int i = 0;
        for (int cx = cx0; cx <= cx1; cx++) {
            for (int cz = cz0; cz <= cz1; cz++) {
                out[i++] = class_1923.method_8331(cx, cz);
            }
        }
        return out;
    }
}
