package com.ralrania.world;

import java.util.function.Function;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_3532;

/**
 * What a crater is: an analytic bowl whose depth, rim and floor are known in closed form, so the
 * carving code asks the shape instead of rediscovering it from blocks.
 */
public final class Basin {

    /**
     * The class only holds static helpers and is never instantiated.
     */
    private Basin() {}

    private static final class_2680 AIR = class_2246.field_10124.method_9564();

    /** Outer edge of the rim in radii; columns inside it are carved, columns beyond only get ejecta. */
    public static final float RIM = 1.35f;
    /** Ejecta blanket extent in radii. */
    public static final float EJECTA = 2f;

    /**
     * @param radius      bowl radius in blocks
     * @param depth       bowl depth as a fraction of radius
     * @param moundRadius if >0, leave a central rise of this fraction of radius
     * @param moundHeight height of that rise
     */
    public record Shape(double x, double z, float radius, float depth, float moundRadius, float moundHeight) {
        public Shape(double x, double z, float radius, float depth) { this(x, z, radius, depth, 0f, 0f); }

        /** Height above the original surface at ground distance d from the center. */
        public float profile(float d) {
            float r = radius;
            // Keep 0.13 in step with crest(): for r = 20 the crest is 2.6 blocks.
            float crest = r * 0.13f;
            float deep = r * depth;
            float k = d / r;
            float h;
            // Both branches give exactly crest at d = r (k⁶ = 1, and (1 − 0)^1.5 = 1), so the bowl
            // lip and the outer rim meet without a step.
            if (d < r) {
                // Parabolic bowl with a lip that rises steeply toward the rim.
                h = -deep * (1f - k * k) + crest * (float) Math.pow(k, 6);
            } else {
                // Rim falling from the crest to nothing at RIM·r.
                float e = (d - r) / (r * (RIM - 1f));
                // e runs 0..1 over 0.35·r outside the bowl, so for r = 20 the rim drops from 2.6
                // at d = 20 to 0 at d = 27.
                h = e >= 1f ? 0f : crest * (float) Math.pow(1f - e, 1.5);
            }
            // The mound is added on top of the bowl, so at the center the height is moundHeight −
            // deep. moundRadius is a fraction of the radius, not blocks.
            if (moundHeight > 0 && moundRadius > 0 && k < moundRadius) {
                float t = k / moundRadius;
                h += moundHeight * (1f - t * t);
            }
            return h;
        }

        public float crest() { return radius * 0.13f; }
    }

    /**
     * Carve one shape into one chunk. Columns within RIM radii are reshaped to the bowl profile and
     * dressed with the palette; columns out to EJECTA radii get scattered ejecta.
     */
    public static void carve(ChunkEdit edit, Shape shape, CraterPalette palette, long seed, float power) {
        float r = shape.radius;
        for (int x = edit.minX; x < edit.minX + 16; x++)
        for (int z = edit.minZ; z < edit.minZ + 16; z++) {
            double dx = x + 0.5 - shape.x, dz = z + 0.5 - shape.z;
            float d = (float) Math.sqrt(dx * dx + dz * dz);
            // Columns at 2·r or farther get neither carving nor ejecta.
            if (d >= r * EJECTA) continue;

            int surface = surface(edit, x, z);
            // surface() falls back to minY when the column has no ground, and such columns are
            // left untouched.
            if (surface <= edit.minY) continue;
            float k = d / r;

            if (d < r * RIM) {
                column(edit, shape, palette, seed, power, x, z, surface, d, k);
            } else {
                ejecta(edit, palette, seed, power, x, z, surface, k);
            }
        }
    }

    /** Highest groundlike block in the column. */
    public static int surface(ChunkEdit edit, int x, int z) {
        // Scans down past non-ground blocks, so leaves or buildings on top do not count as the
        // surface.
        int y = edit.top(x, z);
        while (y > edit.minY && !groundLike(edit.get(x, y, z))) y--;
        return y;
    }

    private static void column(ChunkEdit edit, Shape shape, CraterPalette palette, long seed, float power,
                               int x, int z, int surface, float d, float k) {
        float r = shape.radius;
        float dh = shape.profile(d);
        // profile() stays smooth. The noise is added only here and adds at most ±0.62·m (0.30 +
        // 0.22 + 0.10) to the local mound height m.
        if (shape.moundRadius > 0 && k < shape.moundRadius) {
            float t = k / shape.moundRadius;
            float m = (1f - t * t) * shape.moundHeight;
            // Roughen the mound with three octaves of value noise: big lobes, humps and small bumps.
            dh += bumps(seed ^ 0x51f1L, x, z, 23, m * 0.30f)
                + bumps(seed,            x, z,  9, m * 0.22f)
                + bumps(seed ^ 0x9e37L, x, z,  4, m * 0.10f);
        }
        // The floor never goes below minY + 6, however deep the bowl.
        int floor = Math.max(edit.minY + 6, surface + Math.round(dh));
        boolean inside = d < r;
        // top can sit above surface, because non-ground blocks lie above it. Clearing starts from
        // the higher of the two.
        int top = Math.max(edit.top(x, z), surface);

        // Inside the bowl, everything breakable above the new floor is cleared.
        if (inside) {
            // The floor block itself stays; only cells strictly above it are cleared.
            for (int y = top; y > floor; y--) {
                class_2680 s = edit.get(x, y, z);
                if (!s.method_26215() && breakable(s)) edit.set(x, y, z, AIR);
            }
        }

        CraterPalette.Zone zone = !inside ? CraterPalette.Zone.RIM
            : shape.moundRadius > 0 && k < shape.moundRadius ? CraterPalette.Zone.CORE
            : k < 0.6f ? CraterPalette.Zone.FLOOR : CraterPalette.Zone.WALL;

        // Altitude ramp: 0 at the crater floor, ~1 at the rim crest.
        float floorY = surface - r * shape.depth;
        // With r = 20, depth 0.3 and surface 64: floorY = 58 and the span is 6 + 2.6 = 8.6. The
        // center gives 0, and the crest (floor 67) gives 1.05, clamped to 1. The max(1, …) keeps
        // tiny bowls from dividing by near zero.
        float altitude = class_3532.method_15363((floor - floorY) / Math.max(1f, r * shape.depth + shape.crest()), 0f, 1f);

        // Positive means the profile raises this column, as on the rim or a mound. Otherwise it is
        // lowered or unchanged.
        if (floor > surface) {
            // Build up to the new height; stop at unbreakable blocks, or at fluid outside the bowl.
            for (int y = surface + 1; y <= floor; y++) {
                class_2680 under = edit.get(x, y, z);
                // Returning here also skips the strata, so a column cut short gets no layers.
                if (!breakable(under) || (!under.method_26227().method_15769() && !inside)) return;
                // The depth passed is 0 at the new top and grows downward.
                class_2680 m = palette.block(zone, k, floor - y, altitude, power, Basin.roll(seed, x, y, z));
                if (m != null) edit.set(x, y, z, m);
            }
            // Strata carry on the depth count below the built blocks. With floor = surface + 3,
            // the built cells get depths 2, 1, 0 and the layer at surface starts at 3.
            layers(edit, palette, seed, power, x, z, surface, zone, k, altitude, floor - surface);
        } else if (inside) {
            // A lowered column starts its strata at the new floor with depth 0.
            layers(edit, palette, seed, power, x, z, floor, zone, k, altitude, 0);
            // Near the wall, wake fluids so surrounding water can flow into the bowl.
            if (k > 0.92f) for (int y = floor; y <= Math.min(top, floor + 24); y++) edit.wakeFluid(x, y, z);
        }
    }

    /** Strata below a freshly set top block: depth counts on from the given starting depth. */
    private static void layers(ChunkEdit edit, CraterPalette palette, long seed, float power,
                               int x, int z, int top, CraterPalette.Zone zone, float k, float altitude, int from) {
        for (int i = from; i < from + palette.strata(); i++) {
            int y = top - (i - from);
            if (y <= edit.minY) return;
            class_2680 under = edit.get(x, y, z);
            // Only the first cell may be air. Air deeper down ends the strata, so openings under
            // the floor stay open.
            if (!breakable(under) || (under.method_26215() && i > from) || !under.method_26227().method_15769()) return;
            class_2680 m = palette.block(zone, k, i, altitude, power, Basin.roll(seed, x, y, z));
            if (m != null) edit.set(x, y, z, m);
        }
    }

    /** Ejecta blanket: sparse dressing, thinning out toward EJECTA radii. */
    private static void ejecta(ChunkEdit edit, CraterPalette palette, long seed, float power,
                               int x, int z, int surface, float k) {
        // The chance is 0.20 at RIM radii and falls linearly to 0 at EJECTA radii. At k = 1.675 it
        // is 0.10.
        float chance = 0.20f * (1f - (k - RIM) / (EJECTA - RIM));
        float r = roll(seed, x, surface + 1, z);
        if (r >= chance) return;
        class_2680 under = edit.get(x, surface + 1, z);
        // && binds tighter than ||, so a cell holding any fluid is always skipped.
        if (!under.method_26215() && !under.method_45474() || !under.method_26227().method_15769()) return;
        // Dividing the accepted roll by chance spreads it back over 0..1 for the palette. The max
        // guards the near-zero chance at the outer edge.
        class_2680 m = palette.block(CraterPalette.Zone.EJECTA, k, 0, 0f, power, r / Math.max(0.0001f, chance));
        if (m != null) edit.set(x, surface + 1, z, m);
    }

    /** Blocks that constitute "ground" for surface learning and carving. */
    public static boolean groundLike(class_2680 s) {
        // surface() relies on this list, so adding or removing a block here moves where every
        // crater sits.
        return Decay.natural(s)
            || s.method_27852(class_2246.field_9987)
            || s.method_27852(class_2246.field_10491)
            || s.method_27852(class_2246.field_10295)
            || s.method_27852(class_2246.field_28681)
            || s.method_27852(class_2246.field_10402)
            || s.method_27852(class_2246.field_10520)
            || s.method_26164(class_3481.field_25806)
            || s.method_27852(class_2246.field_10515)
            || s.method_27852(class_2246.field_10471)
            || s.method_26164(class_3481.field_29822)
            || s.method_26164(class_3481.field_15466)
            || s.method_27852(class_2246.field_10255)
            || s.method_27852(class_2246.field_10460)
            || s.method_26164(class_3481.field_36265);
    }

    /** What a crater is allowed to edit at all: everything except unbreakable blocks. */
    public static boolean breakable(class_2680 s) {
        // Negative values mark unbreakable blocks, and every edit in this class checks this first.
        return s.method_26204().method_36555() >= 0;
    }

    /**
     * Smoothed value noise on a grid of the given cell size, recentered to -amplitude..amplitude.
     */
    public static float bumps(long seed, int x, int z, int cell, float amplitude) {
        // floorDiv keeps negative coordinates in the right cell. With cell 9, x = −1 gives ax = −1
        // and tx = 8/9.
        int ax = Math.floorDiv(x, cell), az = Math.floorDiv(z, cell);
        float tx = (float) (x - ax * cell) / cell, tz = (float) (z - az * cell) / cell;
        // Smoothstep (3t² − 2t³) has zero slope at the cell edges, so neighbouring cells join
        // without creases.
        float sx = tx * tx * (3 - 2 * tx), sz = tz * tz * (3 - 2 * tz);
        // The fixed y of 77 makes the corner values a 2D field drawn from roll.
        float n00 = roll(seed, ax, 77, az),     n10 = roll(seed, ax + 1, 77, az);
        float n01 = roll(seed, ax, 77, az + 1), n11 = roll(seed, ax + 1, 77, az + 1);
        float v = class_3532.method_16439(sz, class_3532.method_16439(sx, n00, n10), class_3532.method_16439(sx, n01, n11));
        // v lies in 0..1, so the result spans −amplitude..amplitude.
        return (v - 0.5f) * 2f * amplitude;
    }

    /**
     * Drop a lump: an irregular sphere of the given radius centered a little above the column top
     * at (cx, cz), filled with whatever the block function returns for each cell.
     */
    public static void lump(ChunkEdit edit, double cx, double cz, float radius, long seed,
                            Function<Float, class_2680> block) {
        // The center is clamped into this chunk, so the height is read inside the edit even when
        // the lump's center lies outside it.
        int surface = edit.top(
            class_3532.method_15340(class_3532.method_15357(cx), edit.minX, edit.minX + 15),
            class_3532.method_15340(class_3532.method_15357(cz), edit.minZ, edit.minZ + 15));
        double cy = surface + 1 + radius * 0.35;
        int minX = Math.max(edit.minX, class_3532.method_15357(cx - radius)), maxX = Math.min(edit.minX + 15, class_3532.method_15357(cx + radius));
        int minZ = Math.max(edit.minZ, class_3532.method_15357(cz - radius)), maxZ = Math.min(edit.minZ + 15, class_3532.method_15357(cz + radius));
        int minY = Math.max(edit.minY + 1, class_3532.method_15357(cy - radius)), maxY = Math.min(edit.maxY - 1, class_3532.method_15357(cy + radius));
        for (int x = minX; x <= maxX; x++)
        for (int z = minZ; z <= maxZ; z++)
        for (int y = minY; y <= maxY; y++) {
            double dx = x + 0.5 - cx, dy = y + 0.5 - cy, dz = z + 0.5 - cz;
            // Jitter the edge so the lump is irregular rather than a clean sphere.
            float wiggle = radius * (0.8f + 0.25f * roll(seed, x >> 1, y >> 1, z >> 1));
            // wiggle ranges 0.8..1.05 of the radius (3.2..4.2 for radius 4), and it is chosen per
            // 2-block cell, so the edge breaks into blocky patches.
            if (dx * dx + dy * dy + dz * dz > wiggle * wiggle) continue;
            class_2680 s = edit.get(x, y, z);
            if (!breakable(s)) continue;
            // The block function gets the cell's own 0..1 roll.
            class_2680 m = block.apply(roll(seed, x, y, z));
            if (m != null) edit.set(x, y, z, m);
        }
    }

    /** Stable 0..1 from position — terrain randomness is seeded by this, never by tick order. */
    public static float roll(long seed, int x, int y, int z) {
        // Depends only on the seed and position, so every chunk and every rerun gets the same
        // values.
        long h = seed ^ ((long) x * 73856093L ^ (long) y * 19349663L ^ (long) z * 83492791L) * 0x9e3779b97f4a7c15L;
        h ^= h >>> 33; h *= 0xff51afd7ed558ccdL; h ^= h >>> 33; h *= 0xc4ceb9fe1a85ec53L; h ^= h >>> 33;
        // The top 24 bits fit a float mantissa exactly, giving values in [0, 1) that never reach
        // 1.
        return (h >>> 40) / (float) (1 << 24);
    }
}
