package com.ralrania.world;

import com.ralrania.registry.ModBlocks;

import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * Radial crack systems around a centre. Cracks are planned as 2D polylines,
 * indexed per chunk by the arc-length at which they arrive, and carved into
 * chunks by {@link #carve}.
 */
public final class Fractures {

    private static final class_2680 AIR = class_2246.field_10124.method_9564();
    private static final class_2680 LAVA = class_2246.field_10164.method_9564();

    /** Blocks between path nodes. */
    private static final float STEP = 20f;

    /** One crack as a 2D polyline, with the arc-length at each node. */
    public record Crack(float[] xs, float[] zs, float[] along, float length,
                        float width, float depth) {
        /** Half-width in blocks at arc-length {@code a}: widest at the start, tapering toward the end. */
        float halfWidth(float a) {
            // t runs from 1 at arc-length 0 down to 0 at the end and is clamped there. With width
            // 10 the half-width is 5.5 at the start and 0.5 at the end.
            float t = Math.max(0f, 1f - a / length);
            return 0.5f + 0.5f * width * (float) Math.pow(t, 0.7);
        }

        /** Cut depth in blocks at arc-length {@code a}. */
        float depthAt(float a) {
            float t = Math.max(0f, 1f - a / length);
            // Never shallower than 3 blocks. With depth 26 the cut is 29 deep at arc-length 0 and
            // 3 at the end.
            return 3f + depth * (float) Math.pow(t, 1.3);
        }
    }

    private Fractures() {}

    /** Plans a system with the default spread. Same seed => same system. */
    public static List<Crack> of(long seed, double cx, double cz, float radius) {
        // The seed is mixed with a constant before use. With radius 40, cracks start on a ring of
        // 50 and run 120 to 240 blocks, with widths 10 to 19 and depths 26 to 42.
        return of(seed ^ 0xf4ac7L, cx, cz, radius * 1.25f, radius * 3f, radius * 6f, 10f, 19f, 26f, 42f);
    }

    /**
     * Plans twelve primary cracks starting on a ring of radius {@code from}
     * around the centre, each with one or two branches. The RNG is consumed in
     * a fixed order so the same seed and inputs always agree.
     */
    public static List<Crack> of(long seed, double cx, double cz, float from,
                                 float lengthMin, float lengthMax,
                                 float widthMin, float widthMax,
                                 float depthMin, float depthMax) {
        class_5819 r = class_5819.method_43049(seed);
        List<Crack> out = new ArrayList<>();
        int primaries = 12;
        // Each of the twelve slots spans 2π/12. Headings sit between 0.2 and 0.8 of their slot, so
        // neighbouring primaries are at least 0.4 of a slot (12 degrees) apart.
        for (int k = 0; k < primaries; k++) {
            // Evenly spaced headings, each jittered within its slot.
            float base = (k + 0.2f + 0.6f * r.method_43057()) * 6.2831855f / primaries;
            float length = lengthMin + (lengthMax - lengthMin) * r.method_43057();
            float width = widthMin + (widthMax - widthMin) * r.method_43057();
            float depth = depthMin + (depthMax - depthMin) * r.method_43057();
            Crack main = path(r, cx + class_3532.method_15362(base) * from, cz + class_3532.method_15374(base) * from,
                base, length, width, depth, 0f);
            out.add(main);
            // RNG draws happen in a fixed order per crack; adding or reordering a draw changes
            // every later crack for the same seed.
            int branches = 1 + r.method_43048(2);
            for (int b = 0; b < branches; b++) {
                // Branch from a node between a quarter and 60% along the main crack.
                int at = class_3532.method_15375(main.xs().length * (0.25f + 0.35f * r.method_43057()));
                // Clamped so that node at + 1 exists for the heading and a branch never starts at
                // the first node.
                at = class_3532.method_15340(at, 1, main.xs().length - 2);
                float h = (float) Math.atan2(main.zs()[at + 1] - main.zs()[at],
                    main.xs()[at + 1] - main.xs()[at]);
                // The branch turns 0.45 to 0.9 radians off the main heading, to either side.
                float turn = (r.method_43056() ? 1f : -1f) * (0.45f + 0.45f * r.method_43057());
                float a0 = main.along()[at];
                // The branch continues the main crack's arc-length from a0, so its taper uses
                // absolute values. At a0 = 60 with a length field of 120, it starts at t = 0.5,
                // not at full width.
                out.add(path(r, main.xs()[at], main.zs()[at], h + turn,
                    (main.length() - a0) * (0.3f + 0.3f * r.method_43057()),
                    main.halfWidth(a0) * 2f * 0.6f, main.depthAt(a0) * 0.6f, a0));
            }
        }
        return out;
    }

    /** A random walk in fixed steps, pulled back toward the initial heading. */
    private static Crack path(class_5819 r, double x, double z, float heading,
                              float length, float width, float depth, float start) {
        // Whole steps, rounded up, and at least two nodes. A requested 130 gives 8 nodes and a
        // length of 140.
        int n = Math.max(2, class_3532.method_15386(length / STEP) + 1);
        float[] xs = new float[n];
        float[] zs = new float[n];
        float[] along = new float[n];
        float h = heading;
        double px = x;
        double pz = z;
        for (int i = 0; i < n; i++) {
            xs[i] = (float) px;
            zs[i] = (float) pz;
            // Arc-length counts whole steps from start, whatever the heading.
            along[i] = start + i * STEP;
            // Random heading jitter plus a 12% pull back toward the initial heading on each step,
            // so cracks meander but keep their overall direction.
            h += (r.method_43057() - 0.5f) * 0.42f + (heading - h) * 0.12f;
            px += class_3532.method_15362(h) * STEP;
            pz += class_3532.method_15374(h) * STEP;
        }
        // The length field is the last node's arc-length, including start.
        return new Crack(xs, zs, along, start + (n - 1) * STEP, width, depth);
    }

    /**
     * Per-chunk arrival record: packed chunk position to the smallest
     * arc-length at which the system touches that chunk. Only chunks the system
     * touches appear; lookups of any other chunk return -1.
     */
    public static Long2FloatOpenHashMap index(List<Crack> cracks) {
        Long2FloatOpenHashMap index = new Long2FloatOpenHashMap();
        // -1 marks chunks no crack reaches; stored arc-lengths are never negative, since start is
        // 0 or a node's arc-length.
        index.defaultReturnValue(-1f);
        for (Crack crack : cracks) {
            for (int i = 0; i < crack.xs().length - 1; i++) {
                // Same margin as carve, so every chunk carve would write to is listed here.
                float reach = crack.halfWidth(crack.along()[i]) * 1.7f + 2f;
                // Floor before the shift so negative coordinates land in the right chunk: -0.5
                // gives chunk -1, not 0.
                int x0 = class_3532.method_15375(Math.min(crack.xs()[i], crack.xs()[i + 1]) - reach) >> 4;
                int x1 = class_3532.method_15375(Math.max(crack.xs()[i], crack.xs()[i + 1]) + reach) >> 4;
                int z0 = class_3532.method_15375(Math.min(crack.zs()[i], crack.zs()[i + 1]) - reach) >> 4;
                int z1 = class_3532.method_15375(Math.max(crack.zs()[i], crack.zs()[i + 1]) + reach) >> 4;
                float a = crack.along()[i];
                for (int cx = x0; cx <= x1; cx++) {
                    for (int cz = z0; cz <= z1; cz++) {
                        long key = class_1923.method_8331(cx, cz);
                        float was = index.get(key);
                        // Keeps the smallest arc-length over all cracks and segments.
                        if (was < 0f || a < was) index.put(key, a);
                    }
                }
            }
        }
        return index;
    }

    /**
     * Distance along the system at which it first reaches this chunk (-1: it never does).
     */
    public static float arrival(List<Crack> cracks, int chunkX, int chunkZ) {
        float minX = chunkX * 16f;
        float minZ = chunkZ * 16f;
        float best = -1f;
        for (Crack crack : cracks) {
            for (int i = 0; i < crack.xs().length - 1; i++) {
                // Narrower margin than index and carve, which scale the half-width by 1.7. A chunk
                // reached only by the rubble lip can be listed by index yet get -1 here.
                float reach = crack.halfWidth(crack.along()[i]) + 2f;
                float x0 = Math.min(crack.xs()[i], crack.xs()[i + 1]) - reach;
                float x1 = Math.max(crack.xs()[i], crack.xs()[i + 1]) + reach;
                float z0 = Math.min(crack.zs()[i], crack.zs()[i + 1]) - reach;
                float z1 = Math.max(crack.zs()[i], crack.zs()[i + 1]) + reach;
                // Tests the segment's padded bounding box against the chunk's 16-block square;
                // touching at the edge counts.
                if (x1 < minX || x0 > minX + 16f || z1 < minZ || z0 > minZ + 16f) continue;
                float a = crack.along()[i];
                best = best < 0f ? a : Math.min(best, a);
            }
        }
        return best;
    }

    /** Carves every segment that passes near this chunk. */
    public static void carve(ChunkEdit edit, List<Crack> cracks, long seed) {
        float minX = edit.minX;
        float minZ = edit.minZ;
        for (Crack crack : cracks) {
            for (int i = 0; i < crack.xs().length - 1; i++) {
                float ax = crack.xs()[i];
                float az = crack.zs()[i];
                float bx = crack.xs()[i + 1];
                float bz = crack.zs()[i + 1];
                float reach = crack.halfWidth(crack.along()[i]) * 1.7f + 2f;
                if (Math.max(ax, bx) + reach < minX || Math.min(ax, bx) - reach > minX + 16f)
                    continue;
                if (Math.max(az, bz) + reach < minZ || Math.min(az, bz) - reach > minZ + 16f)
                    continue;
                segment(edit, crack, i, ax, az, bx, bz, seed);
            }
        }
    }

    private static void segment(ChunkEdit edit, Crack crack, int i, float ax, float az,
                                float bx, float bz, long seed) {
        float ex = bx - ax;
        float ez = bz - az;
        // The floor avoids dividing by zero on a zero-length segment.
        float len2 = Math.max(1e-4f, ex * ex + ez * ez);
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                float px = x + 0.5f - ax;
                float pz = z + 0.5f - az;
                // The projection is clamped to the segment, so points past either end measure to
                // the nearer node.
                float u = class_3532.method_15363((px * ex + pz * ez) / len2, 0f, 1f);
                float dx = px - ex * u;
                float dz = pz - ez * u;
                // Arc-length at the nearest point, taking each segment as one STEP long.
                float a = crack.along()[i] + u * STEP;
                // The jitter is sampled per 2×2 column patch, so the walls wobble in two-block
                // steps rather than per column.
                float half = crack.halfWidth(a) * (0.85f + 0.3f * Basin.roll(seed, x >> 1, 9, z >> 1));
                float d = (float) Math.sqrt(dx * dx + dz * dz);
                // Beyond 1.7 times the half-width nothing changes; between 1 and 1.7 times is the
                // rubble lip.
                if (d > half * 1.7f) continue;
                int surface = Basin.surface(edit, x, z);
                // Columns whose surface lies within four blocks of minY are skipped entirely.
                if (surface <= edit.minY + 4) continue;
                if (d > half) {
                    // The lip just outside the channel: scattered rubble.
                    if (Basin.roll(seed, x, surface + 1, z) < 0.18f) {
                        class_2680 at = edit.get(x, surface + 1, z);
                        if (at.method_26215() || at.method_45474()) {
                            edit.set(x, surface + 1, z, ModBlocks.RUBBLE.method_9564());
                        }
                    }
                    continue;
                }
                // Elliptical cross-section: deepest on the centre line, shallow at the walls.
                float c = d / half;
                // With depthAt 20 and c = 0.6 the cut is round(20 × 0.8) = 16 deep.
                int depth = Math.round(crack.depthAt(a) * (float) Math.sqrt(1f - c * c));
                // Kept at least three above minY, so the block under a lava floor stays above
                // minY.
                int bottom = Math.max(edit.minY + 3, surface - depth);
                int top = Math.max(edit.top(x, z), surface);
                // Exclusive of bottom: that block is left for the lava or rubble below.
                for (int y = top; y > bottom; y--) {
                    class_2680 at = edit.get(x, y, z);
                    // Fluids and unbreakable blocks are left in place.
                    if (!at.method_26215() && Basin.breakable(at) && at.method_26227().method_15769()) {
                        edit.set(x, y, z, AIR);
                    }
                }
                // Deep cuts in the first part of a crack get a lava floor.
                if (depth > 16 && a < crack.length() * 0.55f) {
                    edit.set(x, bottom, z, LAVA);
                    edit.set(x, bottom - 1, z, class_2246.field_10092.method_9564());
                } else if (Basin.roll(seed, x, bottom, z) < 0.35f) {
                    edit.set(x, bottom, z, ModBlocks.RUBBLE.method_9564());
                }
                // Wakes fluids from the floor up to depth + 2 above it, but no higher than top.
                for (int y = bottom; y <= Math.min(top, bottom + depth + 2); y++) {
                    edit.wakeFluid(x, y, z);
                }
            }
        }
    }

    /** Length in blocks of the longest crack. */
    public static float longest(List<Crack> cracks) {
        float best = 0f;
        // An empty list gives 0.
        for (Crack c : cracks) best = Math.max(best, c.length());
        return best;
    }
}
