package com.ralrania.world;

import net.minecraft.class_2680;
import net.minecraft.class_3532;

/**
 * Crater shaping on a {@link ChunkEdit}: sinking the ground around a centre
 * and carving terraced craters with an ejecta scatter band. Only blocks that
 * {@link Basin} counts as breakable are moved or replaced.
 */
public final class Terraces {
    /** Terrace rings as fractions of the radius: a trench at each ring, a ridge just outside it. */
    public static final float[] RINGS = {0.25f, 0.45f, 0.65f, 0.85f};
    /** Outer edge of the scatter band, as a fraction of the radius. */
    public static final float SCATTER = 1.15f;

    private Terraces() {}

    /** Lowers every column within {@code 0.4 + 0.3 * wave} of the radius by one
     * to three blocks (deeper towards the centre): breakable blocks from 14
     * below the surface up to the top are moved down, the vacated top cleared. */
    public static void sink(ChunkEdit e, double cx, double cz, float r, int wave) {
        // Example: wave 0 reaches k < 0.4, wave 1 reaches k < 0.7.
        float reach = 0.4f + 0.3f * wave;
        for (int x = e.minX; x < e.minX + 16; x++) {
            for (int z = e.minZ; z < e.minZ + 16; z++) {
                double dx = x + 0.5 - cx, dz = z + 0.5 - cz;
                float k = (float) Math.sqrt(dx * dx + dz * dz) / r;
                if (k >= reach) continue;
                // Example: k = 0 gives 3, k = 0.5 gives 1 + round(1.0) = 2, k = 0.9 gives 1 +
                // round(0.2) = 1.
                int drop = 1 + Math.round((1f - k) * 2f);
                int surf = Basin.surface(e, x, z);
                // With surf >= minY + 17, the lowest write at surf - 14 - 3 stays at or above
                // minY.
                if (surf <= e.minY + 16) continue;
                int current = Math.max(e.top(x, z), surf);
                // Going upward, each write to y - drop hits a spot already read, so no block is
                // overwritten before it moves.
                for (int y = surf - 14; y <= current; y++) {
                    class_2680 bs = e.get(x, y, z);
                    if (!Basin.breakable(bs)) continue;
                    if (!Basin.breakable(e.get(x, y - drop, z))) continue;
                    e.set(x, y - drop, z, bs);
                }
                // Clears the breakable blocks among the top drop blocks of the column.
                for (int y = current - drop + 1; y <= current; y++) {
                    if (!Basin.breakable(e.get(x, y, z))) continue;
                    e.clear(x, y, z);
                }
            }
        }
    }

    /** Carves a whole crater: k is distance / r, the bowl inside k < 1 follows
     * {@link #profile}, the band up to {@link #SCATTER} gets ejecta. */
    public static void carve(ChunkEdit e, double cx, double cz, float r,
            CraterPalette palette, long seed, float power) {
        carve(e, cx, cz, r, palette, seed, power, 0f, SCATTER);
    }

    /** Carves only the columns with kMin <= k < kMax. */
    public static void carve(ChunkEdit e, double cx, double cz, float r,
            CraterPalette palette, long seed, float power, float kMin, float kMax) {
        for (int x = e.minX; x < e.minX + 16; x++) {
            for (int z = e.minZ; z < e.minZ + 16; z++) {
                double dx = x + 0.5 - cx, dz = z + 0.5 - cz;
                float k = (float) Math.sqrt(dx * dx + dz * dz) / r;
                // k depends only on position, so carving by slices of [kMin, kMax) matches a
                // single full carve.
                if (k >= SCATTER || k < kMin || k >= kMax) continue;
                int surf = Basin.surface(e, x, z);
                if (surf <= e.minY + 8) continue;
                if (k >= 1f) {
                    scatter(e, palette, seed, power, x, z, surf, k);
                    continue;
                }
                float ht = profile(k, r, seed, x, z);
                // The bowl never goes deeper than minY + 6.
                int target = Math.max(e.minY + 6, surf + Math.round(ht));

                int colTop = Math.max(e.top(x, z), surf);
                // Within k < 0.08 the zone is CORE whatever the height; otherwise it follows ht
                // with a dead band of +-0.5.
                var zone = k < 0.08f ? CraterPalette.Zone.CORE
                        : ht < -0.5f ? CraterPalette.Zone.FLOOR
                        : ht > 0.5f ? CraterPalette.Zone.WALL : CraterPalette.Zone.RIM;
                // Example: ht = -4 gives 0, ht = 0 gives 0.5, ht >= 4 gives 1.
                float u = class_3532.method_15363(0.5f + ht / 8f, 0f, 1f);

                if (target < surf) {
                    // Digging down: clear breakable blocks from the column top to the target.
                    for (int y = colTop; y > target; y--) {
                        class_2680 bs = e.get(x, y, z);
                        if (bs.method_26215() || !Basin.breakable(bs)) continue;
                        e.clear(x, y, z);
                    }
                } else if (target > surf) {
                    // Building up: fill until an unbreakable or fluid block is met.
                    for (int y = surf + 1; y <= target; y++) {
                        class_2680 bs = e.get(x, y, z);
                        // Building stops at the first unbreakable block or fluid; blocks above it
                        // stay unfilled.
                        if (!Basin.breakable(bs) || !bs.method_26227().method_15769()) break;
                        class_2680 b = palette.block(zone, k, target - y, u, power,
                                Basin.roll(seed, x, y, z));
                        if (b != null) e.set(x, y, z, b);
                    }
                }
                for (int d = 0; d < palette.strata(); d++) {
                    // Strata start at the new top (d = 0) and run downward.
                    int y = Math.min(target, surf) - d;
                    if (y <= e.minY) break;
                    class_2680 bs = e.get(x, y, z);
                    // Stop at unbreakable blocks, fluids, and air below the first layer.
                    if (!Basin.breakable(bs) || bs.method_26215() && d > 0
                            || !bs.method_26227().method_15769()) break;
                    class_2680 b = palette.block(zone, k, d, u, power,
                            Basin.roll(seed, x, y, z));
                    if (b != null) e.set(x, y, z, b);
                }
            }
        }
    }

    /** Height offset of the crater at k: a trench at each ring, a ridge just
     * outside it, a deeper dip at the centre, plus {@link Basin}'s bumps. */
    public static float profile(float k, float r, long seed, int x, int z) {
        float h = 0f;
        // Example: r = 100 gives trench depth 4.2, ridge height 2.6, central dip 2 + 3 = 5.
        float dep = 3f + r * 0.012f;
        float rise = 2f + r * 0.006f;
        for (float ring : RINGS) {
            float d = Math.abs(k - ring);
            // Trench half-width is 0.045 of the radius with a parabolic falloff; the ridge sits at
            // ring + 0.1 with half-width 0.035.
            if (d < 0.045f) {
                float dd = d / 0.045f;
                h -= dep * (1f - dd * dd);
            }
            float e = Math.abs(k - (ring + 0.1f));
            if (e < 0.035f) {
                float dd = e / 0.035f;
                h += rise * (1f - dd * dd);
            }
        }
        // Central dip.
        if (k < 0.18f) {
            float vn = k / 0.18f;
            h -= (2f + r * 0.03f) * (1f - vn * vn);
        }
        return h + Basin.bumps(seed, x, z, 7, 0.6f);
    }

    /** One ejecta lump resting on the surface; the chance falls off to zero at
     * the outer edge of the scatter band. */
    private static void scatter(ChunkEdit e, CraterPalette p, long seed, float power,
                                int x, int z, int surf, float k) {
        // Example: k = 1 gives 0.15, k = 1.075 gives 0.075, k = 1.15 gives 0.
        float chance = 0.15f * (1f - (k - 1f) / (SCATTER - 1f));
        float roll = Basin.roll(seed, x, surf + 1, z);
        if (roll >= chance) return;
        class_2680 at = e.get(x, surf + 1, z);
        // The spot above the surface must be air or pass method_45474(), and hold no fluid.
        if ((!at.method_26215() && !at.method_45474()) || !at.method_26227().method_15769()) return;
        // The roll is rescaled to [0, 1) within the passed slice.
        class_2680 blk = p.block(CraterPalette.Zone.EJECTA, k, 0, 0f, power, roll / Math.max(0.0001f, chance));
        if (blk != null) e.set(x, surf + 1, z, blk);
    }
}
