package com.ralrania.world;

import com.ralrania.registry.ModBlocks;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;

/**
 * Per-chunk volcanic edits around a centre (cx, cz). Each method touches only the 16×16 columns of
 * the given edit.
 */
public final class Cones {
    private Cones() {}

    /**
     * Opens a vertical shaft of the given radius from the surface down to floorY: lava in the bottom
     * six blocks, air above, and a basalt lining on solid blocks in the ring just outside.
     */
    public static void shaft(ChunkEdit edit, double cx, double cz, float radius, int floorY) {
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double dx = x + 0.5 - cx;
                double dz = z + 0.5 - cz;
                float d = (float)Math.sqrt(dx * dx + dz * dz);
                // Columns out to 1.5 blocks past the radius are visited, which gives the lining
                // ring its width.
                if (d >= radius + 1.5f) {
                    continue;
                }
                int top = edit.top(x, z);
                // floorY itself is never changed. With the bound below, lava fills floorY+1 to
                // floorY+5.
                for (int y = top; y > floorY; y--) {
                    class_2680 state = edit.get(x, y, z);
                    // Unbreakable blocks and bedrock stay.
                    if (!Basin.breakable(state) || state.method_27852(class_2246.field_9987)) {
                        continue;
                    }
                    if (d < radius) {
                        edit.set(x, y, z, y < floorY + 6
                            ? class_2246.field_10164.method_9564()
                            : class_2246.field_10124.method_9564());
                    } else if (!state.method_26215()) {
                        edit.set(x, y, z, ModBlocks.BASALT_COLUMN.method_9564());
                    }
                }
            }
        }
    }

    /**
     * Height of the cone above the ground at distance d: a power falloff reaching zero at r, dished
     * in inside craterR.
     */
    public static float profile(float d, float r, float h, float craterR) {
        if (d >= r) {
            return 0f;
        }
        float k = d / r;
        // For example, r=100, h=40 at d=50: k=0.5 and 0.5^1.35≈0.392, giving about 15.7.
        float rise = h * (float)Math.pow(1f - k, 1.35);
        if (d < craterR) {
            // Dish the crater inside craterR.
            float m = d / craterR;
            // At the centre the dish removes a quarter of h, so d=0 gives 0.75h. When craterR is
            // close to r, the result can go below zero near the crater edge.
            rise -= h * 0.25f * (1f - m * m);
        }
        return rise;
    }

    /**
     * Raises the cone between 0.35 of the crater radius and r: basalt, glass and pumice inside,
     * tephra, glass or basalt on the surface, with lava channels running down the flanks.
     */
    public static void build(ChunkEdit edit, double cx, double cz, float r, float h, float craterR, int groundY, long seed) {
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double dx = x + 0.5 - cx;
                double dz = z + 0.5 - cz;
                float d = (float)Math.sqrt(dx * dx + dz * dz);
                if (d >= r || d < craterR * 0.35f) {
                    continue;
                }
                float rise = profile(d, r, h, craterR);
                int target = groundY + Math.round(rise + Basin.bumps(seed, x, z, 5, 1.2f));
                // Columns that would reach within two blocks of the top are skipped entirely, not
                // clipped.
                if (target >= edit.maxY - 2) {
                    continue;
                }
                int top = edit.top(x, z);
                // The cone only adds blocks above the current surface and never lowers terrain.
                if (target <= top) {
                    continue;
                }
                float angle = (float)Math.atan2(dz, dx);
                // Five channels around the cone, wider toward the centre, only outside 0.6 of the crater radius.
                float channel = java.lang.Math.abs(((angle * 2.5f / (float)Math.PI + 1f) % 1f + 1f) % 1f - 0.5f);
                // The width threshold runs from 0.055 at the centre to 0.035 at r. Only the top
                // block of a column becomes lava; the fill below never does.
                boolean lava = channel < 0.035f + 0.02f * (1f - d / r) && d > craterR * 0.6f;
                for (int y = top + 1; y <= target; y++) {
                    float roll = Basin.roll(seed, x, y, z);
                    class_2680 state;
                    if (y == target) {
                        state = lava
                            ? class_2246.field_10164.method_9564()
                            : roll < 0.55f
                                ? ModBlocks.TEPHRA.method_9564()
                                : roll < 0.8f
                                    ? ModBlocks.VOLCANIC_GLASS.method_9564()
                                    : ModBlocks.BASALT_COLUMN.method_9564();
                    } else {
                        state = roll < 0.7f
                            ? ModBlocks.BASALT_COLUMN.method_9564()
                            : roll < 0.9f
                                ? ModBlocks.VOLCANIC_GLASS.method_9564()
                                : ModBlocks.PUMICE.method_9564();
                    }
                    edit.set(x, y, z, state);
                }
            }
        }
    }

    /**
     * Scatters tephra onto sturdy surface blocks with air above, sparser with distance out to reach;
     * each pass rolls with its own seed.
     */
    public static void ash(ChunkEdit edit, double cx, double cz, float reach, long seed, int pass) {
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double dx = x + 0.5 - cx;
                double dz = z + 0.5 - cz;
                float k = (float)Math.sqrt(dx * dx + dz * dz) / reach;
                if (k >= 1f) {
                    continue;
                }
                // Mixing pass into the seed gives each pass a different roll for the same column.
                float roll = Basin.roll(seed ^ pass * -7046029254386353131L, x, 0, z);
                // The chance is 0.09 at the centre, falling with 1−k² to zero at reach. At k=0.5
                // it is 0.0675.
                if (roll >= 0.09f * (1f - k * k)) {
                    continue;
                }
                int top = edit.top(x, z);
                // The margin keeps top+1 inside the edit's height range.
                if (top >= edit.maxY - 2 || top <= edit.minY + 2) {
                    continue;
                }
                class_2680 under = edit.get(x, top, z);
                if (!under.method_26206(edit.level, new class_2338(x, top, z), class_2350.field_11036)
                    || !edit.get(x, top + 1, z).method_26215()) {
                    continue;
                }
                edit.set(x, top + 1, z, ModBlocks.TEPHRA.method_9564());
            }
        }
    }

    /** Turns lava within radius r, from the surface down to groundY, into basalt columns. */
    public static void set(ChunkEdit edit, double cx, double cz, float r, int groundY) {
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double dx = x + 0.5 - cx;
                double dz = z + 0.5 - cz;
                // Comparing squared distances avoids a square root. The edge at exactly r is
                // included.
                if (dx * dx + dz * dz > r * r) {
                    continue;
                }
                int top = edit.top(x, z);
                // groundY is inclusive, so lava lying on the ground layer is converted too.
                for (int y = top; y >= groundY; y--) {
                    class_2680 state = edit.get(x, y, z);
                    if (state.method_27852(class_2246.field_10164)) {
                        edit.set(x, y, z, ModBlocks.BASALT_COLUMN.method_9564());
                    }
                }
            }
        }
    }

}
