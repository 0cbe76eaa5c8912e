/*
 * Places craters from a world seed and carves them into chunks. The world is split into 48-block
 * cells, and inCell hashes a cell with the seed to decide whether it holds a crater and to draw
 * that crater's size, position, depth and heat, so the same seed and cell always give the same
 * crater. near gathers the craters whose ejecta reach a block rectangle, heat turns distance to
 * those craters into a heat factor, and carve reshapes a chunk through shape, profile, floorBlock
 * and ejecta, counting only the craters that the caller's predicate accepts.
 */
package com.ralrania.world;

import com.ralrania.registry.ModBlocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_3532;

public final class Craters {

    /**
     * Side of a square cell in blocks; each cell holds at most one crater, centred 15% to 85% of
     * the way across it.
     */
    private static final int CELL = 48;
    private static final float EJECTA = 2.0f;
    /**
     * Largest radius inCell can return (HUGE tops out at 32 + 28), so MAX_RADIUS × EJECTA = 120
     * blocks bounds how far any crater reaches.
     */
    private static final float MAX_RADIUS = 32f + 28f;
    private static final long SALT = 0x5EEDC2A7E25L;

    private Craters() {}

    public enum Size {
        SMALL,
        BIG,
        LARGE,
        HUGE
    }

    /**
     * Outer edge of the rim as a multiple of the radius: profile falls back to 0 at 1.35 radii,
     * and carve hands over from shape to ejecta there.
     */
    private static final float RIM = 1.35f;

    /**
     * Position is in block coordinates; depth is a fraction of the radius, and heat starts at 1,
     * the neutral value used by heat.
     */
    public record Crater(double x, double z, float radius, float depth, float heat, boolean molten,
            Size size) {}

    /**
     * Returns the cell's crater, or null when it has none. Separate draws come from unit indices 0
     * to 6: presence, size class, radius, depth, x, z and heat.
     */
    @Nullable
    public static Crater inCell(long seed, int cellX, int cellZ) {
        long hash = mix(seed ^ SALT ^ (long) cellX * 0x9E3779B97F4A7C15L
                ^ (long) cellZ * 0xC2B2AE3D27D4EB4FL);
        // Only about half of all cells hold a crater.
        if (unit(hash, 0) >= 0.50f) {
            return null;
        }

        // Size odds are 55% SMALL, 28% BIG, 13% LARGE and 4% HUGE; larger classes get larger radii
        // but smaller depth fractions. Example: roll 0.9 with u2 0.5 gives LARGE with radius 15 +
        // 6.5 = 21.5.
        float roll = unit(hash, 1);
        Size size;
        float radius;
        float depth;

        float u2 = unit(hash, 2);
        float u3 = unit(hash, 3);
        if (roll < 0.55f) {
            size = Size.SMALL;
            radius = 3f + 3f * u2;
            depth = 0.55f + 0.20f * u3;
        } else if (roll < 0.83f) {
            size = Size.BIG;
            radius = 7f + 7f * u2;
            depth = 0.42f + 0.15f * u3;
        } else if (roll < 0.96f) {
            size = Size.LARGE;
            radius = 15f + 13f * u2;
            depth = 0.33f + 0.12f * u3;
        } else {
            size = Size.HUGE;
            radius = 32f + 28f * u2;
            depth = 0.26f + 0.10f * u3;
        }

        // For cell 2 the x centre falls between 96 + 7.2 = 103.2 and 96 + 40.8 = 136.8.
        double cx = cellX * (double) CELL + CELL * (0.15 + 0.7 * unit(hash, 4));
        double cz = cellZ * (double) CELL + CELL * (0.15 + 0.7 * unit(hash, 5));

        // Squaring the draw makes hot craters rare, and the radius term scales heat up for big
        // craters. Example: u7 0.8 and radius 20, with the bounded radius term at 0.5, give 1 + 4
        // × 0.64 × 0.725 ≈ 2.86.
        float u7 = unit(hash, 6);
        float heat = 1f + 4f * u7 * u7 * (0.45f + 0.55f * class_3532.method_15363(radius / 40f,
                0f, 1f));
        // The example above is molten; a HUGE crater is also molten whenever its heat draw passes
        // 0.5.
        boolean molten = heat > 2.4f || (size == Size.HUGE && u7 > 0.5f);

        return new Crater(cx, cz, radius, depth, heat, molten, size);
    }

    /**
     * Cells are scanned over the rectangle widened by the largest possible reach, then each crater
     * is kept only if its own disc of radius × EJECTA overlaps the rectangle. For a chunk with
     * blocks 0 to 15 that is cells -3 to 2 on each axis, 36 in all.
     */
    public static List<Crater> near(long seed, int minX, int minZ, int maxX, int maxZ) {
        List<Crater> out = new ArrayList<>();
        float reach = MAX_RADIUS * EJECTA;
        int cx0 = Math.floorDiv((int) Math.floor(minX - reach), CELL);
        int cx1 = Math.floorDiv((int) Math.ceil(maxX + reach), CELL);
        int cz0 = Math.floorDiv((int) Math.floor(minZ - reach), CELL);
        int cz1 = Math.floorDiv((int) Math.ceil(maxZ + reach), CELL);
        for (int cx = cx0; cx <= cx1; cx++) {
            for (int cz = cz0; cz <= cz1; cz++) {
                Crater crater = inCell(seed, cx, cz);
                if (crater != null) {
                    double craterReach = crater.radius * EJECTA;
                    // The +1 on the upper bounds counts the last row and column as whole blocks.
                    if (crater.x + craterReach >= minX && crater.x - craterReach <= maxX + 1
                            && crater.z + craterReach >= minZ && crater.z - craterReach <= maxZ + 1) {
                        out.add(crater);
                    }
                }
            }
        }

        // Largest craters first.
        out.sort(Comparator.comparingDouble(c -> -c.radius));
        return out;
    }

    /**
     * Returns 1 when no counted crater is near, otherwise the highest value over counted craters.
     * With t as distance in radii, strength is full inside 0.8 and falls linearly to 0 at 1.8.
     * Example: crater heat 2.0 at t = 1.3 gives 1 + 1.4 × 0.5 = 1.7, and 2.4 at the centre.
     */
    public static float heat(long seed, double wx, double wz,
            java.util.function.Predicate<Crater> counts) {
        float heat = 1f;
        for (Crater crater : near(seed, class_3532.method_15357(wx), class_3532.method_15357(wz),
                class_3532.method_15357(wx), class_3532.method_15357(wz))) {
            double dx = wx - crater.x;
            double dz = wz - crater.z;
            float t = (float) Math.sqrt(dx * dx + dz * dz) / crater.radius;
            if (t >= 1.8f || !counts.test(crater)) {
                continue;
            }

            float falloff = 1f - class_3532.method_15363((t - 0.8f) / 1f, 0f, 1f);
            heat = Math.max(heat, 1f + (crater.heat - 1f + 0.4f) * falloff);
        }
        return heat;
    }

    /**
     * Surface heights are found once per column, then craters are applied largest first, and each
     * shape call returns the new height so smaller craters build on ground already changed. Wet
     * columns are skipped by every crater.
     */
    public static void carve(ChunkEdit edit, long seed,
            java.util.function.Predicate<Crater> counts) {
        List<Crater> near =
                near(seed, edit.minX, edit.minZ, edit.minX + 15, edit.minZ + 15);
        near.removeIf(crater -> !counts.test(crater));
        if (near.isEmpty()) {
            return;
        }

        // Indexed as (x & 15) × 16 + (z & 15), 0 to 255.
        int[] surface = new int[256];
        boolean[] wet = new boolean[256];
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                int i = (x & 15) * 16 + (z & 15);
                // Walks down from just under edit.ground past blocks groundLike rejects, stopping
                // at edit.minY if none is found.
                int y = edit.ground(x, z) - 1;
                while (y > edit.minY && !groundLike(edit.get(x, y, z))) {
                    y--;
                }
                surface[i] = y;
                net.minecraft.class_2680 above = edit.get(x, y + 1, z);
                // Decided before any carving, so fluid at the surface or just above it keeps the
                // whole column unchanged.
                wet[i] = !edit.get(x, y, z).method_26227().method_15769()
                        || !above.method_26227().method_15769();
            }
        }

        for (Crater crater : near) {
            for (int x = edit.minX; x < edit.minX + 16; x++) {
                for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                    int i = (x & 15) * 16 + (z & 15);
                    if (wet[i]) {
                        continue;
                    }
                    double dx = x + 0.5 - crater.x;
                    double dz = z + 0.5 - crater.z;
                    float d = (float) Math.sqrt(dx * dx + dz * dz);
                    if (d >= crater.radius * EJECTA) {
                        continue;
                    }
                    // Within 1.35 radii shape rewrites the column and its stored height; from
                    // there to 2 radii ejecta may only add a lump.
                    if (d < crater.radius * RIM) {
                        surface[i] = shape(edit, crater, x, z, surface[i], d);
                    } else {
                        ejecta(edit, crater, x, z, surface[i], d);
                    }
                }
            }
        }
    }

    /**
     * Returns the ground offset from the original surface at distance d: negative in the bowl,
     * positive on the rim, 0 from 1.35 radii out. Both pieces give r × 0.13 at d = r, so the shape
     * is continuous. Example: r 10 and depth 0.5 give -5 at the centre, about -3.73 at d 5, 1.3 at
     * d 10 and 0 at d 13.5.
     */
    public static float profile(Crater crater, float d) {
        float r = crater.radius;
        float rim = r * 0.13f;
        float deep = r * crater.depth;
        if (d < r) {
            float t = d / r;

            return -deep * (1f - t * t) + rim * (float) Math.pow(t, 6.0);
        }
        float t = (d - r) / (r * (RIM - 1f));
        return t >= 1f ? 0f : rim * (float) Math.pow(1f - t, 1.5);
    }

    /**
     * Returns the column's new surface. Inside the radius it clears breakable blocks from
     * max(edit.top, surface) down to the target and lays a floor; where the target is above the
     * surface it builds up instead.
     */
    private static int shape(ChunkEdit edit, Crater crater, int x, int z, int surface,
            float d) {
        float r = crater.radius;
        float t = d / r;
        // The offset is rounded to whole blocks and the target never goes below edit.minY + 6.
        int target = Math.max(edit.minY + 6, surface + Math.round(profile(crater, d)));
        boolean inside = d < r;

        if (inside) {
            int top = Math.max(edit.top(x, z), surface);
            for (int y = top; y > target; y--) {
                net.minecraft.class_2680 state = edit.get(x, y, z);
                if (state.method_26215() || !breakable(state)) {
                    continue;
                }
                edit.set(x, y, z, net.minecraft.class_2246.field_10124.method_9564());
            }
        }

        // Raising happens on the rim, and inside the bowl when an earlier crater left this column
        // below this crater's floor.
        if (target > surface) {

            net.minecraft.class_2680 ground = edit.get(x, surface, z);
            net.minecraft.class_2680 fill;
            if (ground.method_26164(net.minecraft.class_3481.field_15466)) {
                fill = ModBlocks.SCORCHED_SAND.method_9564();
            } else if (ground.method_26164(net.minecraft.class_3481.field_25806)
                    || ground.method_27852(net.minecraft.class_2246.field_10445)) {
                fill = net.minecraft.class_2246.field_10445.method_9564();
            } else {
                fill = ModBlocks.ASH_SOIL.method_9564();
            }
            for (int y = surface + 1; y <= target; y++) {
                net.minecraft.class_2680 at = edit.get(x, y, z);
                // Stops below an unbreakable block, and outside the bowl below any fluid,
                // returning the height reached so far.
                if (!breakable(at)
                        || (!at.method_26227().method_15769() && !inside)) {
                    return y - 1;
                }
                float h = Decay.hash(x, y, z);
                // On the top block a hash under 0.35 gives field_10255; otherwise under 0.18 gives
                // field_10445, under 0.26 field_27165, and the rest the fill chosen from the old
                // ground.
                net.minecraft.class_2680 block = y == target && h < 0.35f
                        ? net.minecraft.class_2246.field_10255.method_9564()

                        : h < 0.18f ? net.minecraft.class_2246.field_10445.method_9564()
                                : h < 0.26f
                                        ? net.minecraft.class_2246.field_27165.method_9564()
                                        : fill;

                if (inside && y >= target - 1) {
                    block = floorBlock(crater, h, t);
                }
                edit.set(x, y, z, block);
            }
            return target;
        }

        if (!inside) {
            return surface;
        }
        if (!breakable(edit.get(x, target, z))) {
            return target;
        }

        float h = Decay.hash(x, target, z);
        edit.set(x, target, z, floorBlock(crater, h, t));

        if (breakable(edit.get(x, target - 1, z))
                && edit.get(x, target - 1, z).method_26227().method_15769()) {
            edit.set(x, target - 1, z,
                    h < 0.5f ? ModBlocks.SCORCHED_STONE.method_9564()
                            : net.minecraft.class_2246.field_23869.method_9564());
        }

        // Molten craters get a lava pool in the centre.
        if (crater.molten && crater.size != Size.SMALL && t < 0.24f) {
            // The pool top is the floor height at 0.24 radii, so the pool is level and meets the
            // floor at its edge. Example: r 20 and depth 0.4 give profile(4.8) ≈ -7.54, a pool top
            // 8 below the old surface.
            int lake = Math.max(edit.minY + 6, surface + Math.round(profile(crater, r * 0.24f)));
            for (int y = target; y <= lake; y++) {
                edit.set(x, y, z, net.minecraft.class_2246.field_10164.method_9564());
            }
            edit.set(x, target - 1, z, net.minecraft.class_2246.field_10092.method_9564());
            return Math.max(target, lake);
        }
        if (!crater.molten && h > 0.90f && edit.get(x, target + 1, z).method_26215()) {
            edit.set(x, target + 1, z, ModBlocks.ASH_PILE.method_9564());
        }

        return target;
    }

    /**
     * Molten craters weight the hash by 1.2 at the centre down to 0.7 at the radius, gathering the
     * hottest blocks in the middle: h 0.7 gives 0.84 and MOLTEN_SLAG at the centre but 0.49 and
     * COOLED_SLAG at the radius.
     */
    private static net.minecraft.class_2680 floorBlock(Crater crater, float h, float t) {
        if (crater.molten) {

            float hot = h * (1.2f - 0.5f * t);
            return hot > 0.75f ? ModBlocks.MOLTEN_SLAG.method_9564()
                    : hot > 0.50f ? net.minecraft.class_2246.field_10092.method_9564()
                            : hot > 0.30f ? ModBlocks.COOLED_SLAG.method_9564()
                                    : net.minecraft.class_2246.field_23869.method_9564();
        }
        return h < 0.45f ? ModBlocks.SCORCHED_STONE.method_9564()
                : h < 0.70f ? net.minecraft.class_2246.field_23869.method_9564()
                        : h < 0.85f ? net.minecraft.class_2246.field_22091.method_9564()
                                : h < 0.95f ? net.minecraft.class_2246.field_10255.method_9564()
                                        : ModBlocks.COOLED_SLAG.method_9564();
    }

    /**
     * The chance falls linearly from 0.16 at 1.35 radii to 0 at 2 radii; for r 10 at d 16.75,
     * halfway, it is 0.08.
     */
    private static void ejecta(ChunkEdit edit, Crater crater, int x, int z, int surface,
            float d) {
        float r = crater.radius;

        float chance = 0.16f * (1f - (d - r * RIM) / (r * (EJECTA - RIM)));
        float h = Decay.hash(x, surface + 1, z);
        if (h >= chance) {
            return;
        }

        net.minecraft.class_2680 at = edit.get(x, surface + 1, z);
        if ((at.method_26215() || at.method_45474())
                && at.method_26227().method_15769()) {
            // Dividing by the chance spreads the passing hashes over 0 to 1, so the block mix is
            // the same at every distance; the 0.0001 floor keeps the divisor above zero.
            float variety = h / Math.max(0.0001f, chance);
            net.minecraft.class_2680 lump = crater.molten && variety < 0.25f
                    ? ModBlocks.COOLED_SLAG.method_9564()
                    : variety < 0.45f ? net.minecraft.class_2246.field_10445.method_9564()
                            : variety < 0.70f ? net.minecraft.class_2246.field_10255.method_9564()
                                    : variety < 0.85f
                                            ? net.minecraft.class_2246.field_23869.method_9564()
                                            : net.minecraft.class_2246.field_27165.method_9564();
            edit.set(x, surface + 1, z, lump);
        }
    }

    private static boolean groundLike(net.minecraft.class_2680 state) {
        return Decay.natural(state) || state.method_27852(net.minecraft.class_2246.field_10382)
                || state.method_27852(net.minecraft.class_2246.field_10164)
                || state.method_27852(net.minecraft.class_2246.field_9987)
                || state.method_27852(net.minecraft.class_2246.field_10491)
                || state.method_27852(net.minecraft.class_2246.field_10295)
                        || state.method_27852(net.minecraft.class_2246.field_28681)
                || state.method_27852(net.minecraft.class_2246.field_10402)
                || state.method_27852(net.minecraft.class_2246.field_10520);
    }

    /**
     * Blocks whose method_36555 value is negative are never removed or overwritten by carving.
     */
    private static boolean breakable(net.minecraft.class_2680 state) {
        return state.method_26204().method_36555() >= 0f;
    }

    // MurmurHash3 64-bit finalizer.
    private static long mix(long h) {
        h ^= h >>> 33;
        h *= 0xFF51AFD7ED558CCDL;
        h ^= h >>> 33;
        h *= 0xC4CEB9FE1A85EC53L;
        h ^= h >>> 33;
        return h;
    }

    // Uniform float in [0, 1) from the top 24 bits of the n-th derived hash.
    private static float unit(long hash, int n) {
        // Each index gives its own stream from one cell hash; 24 bits fit a float exactly.
        return (mix(hash + n * 0x632BE59BD9B4E019L) >>> 40) / (float) (1 << 24);
    }
}
