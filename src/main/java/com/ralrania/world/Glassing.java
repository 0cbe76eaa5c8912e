package com.ralrania.world;

import com.ralrania.registry.ModBlocks;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_3532;

/**
 * Glasses the crater floor around heat spots. Inside a spot the ground melts to slag, fused glass
 * and scorched stone. On the fringe some ground is scorched and burnable tops catch fire. Glass
 * spires can be raised on a glassed patch.
 */
public final class Glassing {
    /** Full turns the spot spiral makes between the centre and the rim. */
    public static final float TURNS = 3f;

    private Glassing() {}

    /** Point on the spot spiral at u, from 0 (centre) to 1 (rim). */
    public static double[] spot(double cx, double cz, float radius, float u) {
        // The angle is worked out in float and grows with u, so the spiral makes TURNS full turns
        // on the way out. With radius 100 and u = 0.5, r is 50 and the angle is 3π, giving (cx -
        // 50, cz).
        double r = radius * u;
        double angle = (float) (Math.PI * 2) * TURNS * u;

        return new double[] {cx + Math.cos(angle) * r, cz + Math.sin(angle) * r};
    }

    /** Radius of the fully glassed patch around one spot: 12% of the radius, at least 6 blocks. */
    public static float spotRadius(float radius) {
        // For radius 30 this gives 6 (3.6 is below the floor). For radius 100 it gives 12.
        return Math.max(6f, radius * 0.12f);
    }

    /**
     * Glasses one spot within this chunk. Columns closer than spotR are cleared above the surface
     * and melted up to three blocks deep; columns out to 1.4 * spotR are scorched and may catch fire.
     */
    public static void glass(ChunkEdit edit, double sx, double sz, float spotR, long seed) {
        // Columns with k in [1, 1.4) form the fringe, and columns beyond reach are left alone.
        float reach = spotR * 1.4f;
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                // Distance is measured from the column centre, hence the +0.5.
                double dx = x + 0.5 - sx;
                double dz = z + 0.5 - sz;
                float d = (float) Math.sqrt(dx * dx + dz * dz);
                if (d >= reach)
                    continue;
                int surface = Basin.surface(edit, x, z);
                // Columns whose surface is within 4 of minY are skipped, so neither melting nor
                // clearing runs near the bottom.
                if (surface <= edit.minY + 4)
                    continue;
                // Raising top to at least surface makes the clearing loop empty when nothing
                // stands above the surface.
                int top = Math.max(edit.top(x, z), surface);
                float k = d / spotR;
                if (k < 1f) {
                    // Everything breakable standing above the floor burns away.
                    for (int y = top; y > surface; y--) {
                        class_2680 above = edit.get(x, y, z);
                        if (!above.method_26215() && Basin.breakable(above)) {
                            edit.clear(x, y, z);
                        }
                    }
                    // Up to three layers are melted: surface, surface - 1 and surface - 2. The
                    // first layer that fails the check below stops the column, so nothing under it
                    // changes. A null from melt leaves that layer as it is but still lets deeper
                    // layers melt.
                    for (int depth = 0; depth < 3; depth++) {
                        int y = surface - depth;
                        // The row at minY itself is never rewritten.
                        if (y <= edit.minY)
                            break;
                        class_2680 at = edit.get(x, y, z);
                        if (!Basin.breakable(at) || at.method_26215() || !at.method_26227().method_15769())
                            break;
                        class_2680 fused = melt(k, depth, Basin.roll(seed, x, y, z));
                        if (fused != null) {
                            edit.set(x, y, z, fused);
                        }
                    }
                    continue;
                }

                // Fringe: the chance to scorch or ignite fades towards the outer edge.
                float roll = Basin.roll(seed, x, surface, z);
                // edge runs from 0 at k = 1 to 1 at k = 1.4. At k = 1.2 the scorch chance is 0.35
                // * 0.5 = 0.175.
                float edge = (k - 1f) / 0.4f;
                if (roll < 0.35f * (1f - edge)) {
                    class_2680 at = edit.get(x, surface, z);
                    if (Basin.groundLike(at) && !at.method_27852(class_2246.field_9987)) {
                        edit.set(x, surface, z, ModBlocks.SUNSCORCHED_STONE.method_9564());
                    }
                }
                // This is read at top, which is the surface itself when nothing stands on it.
                class_2680 topState = edit.get(x, top, z);
                boolean burns = topState.method_26164(class_3481.field_15503)
                        || topState.method_26164(class_3481.field_15475)
                        || topState.method_26164(class_3481.field_20339)
                        || topState.method_27852(class_2246.field_10479)
                        || topState.method_27852(class_2246.field_10214)
                        || topState.method_27852(class_2246.field_10112)
                        || topState.method_26164(class_3481.field_17619)
                        || topState.method_26164(class_3481.field_15471)
                        || topState.method_26164(class_3481.field_15481)
                        || topState.method_27852(class_2246.field_10219);
                // Burnable tops may get a fire placed on them.
                if (burns && top < edit.maxY - 1 && edit.get(x, top + 1, z).method_26215()
                        && Basin.roll(seed, x, top + 1, z) < 0.30f * (1f - edge * 0.5f)) {
                    // The fire chance falls from 0.30 at the inner edge to 0.15 at the outer edge.
                    // Requiring top < maxY - 1 keeps top + 1 below maxY.
                    edit.set(x, top + 1, z, class_2246.field_10036.method_9564());
                }
            }
        }
    }

    /**
     * Block for the layer at the given depth below the surface, at relative distance k from the
     * spot's centre, or null to leave the layer as it is.
     */
    private static class_2680 melt(float k, int depth, float roll) {
        // Depth 0 always gets a block. Depth 1 may be left as it is only for k >= 0.8, and depth 2
        // is only touched when k < 0.5. For example, k = 0.3, depth 0 and roll 0.7 give fused
        // glass.
        if (depth == 0) {
            if (k < 0.4f) {
                return roll < 0.65f ? ModBlocks.SOLAR_SLAG.method_9564()
                        : ModBlocks.FUSED_CRATER_GLASS.method_9564();
            }
            if (k < 0.8f) {
                return roll < 0.7f ? ModBlocks.FUSED_CRATER_GLASS.method_9564()
                        : ModBlocks.SOLAR_SLAG.method_9564();
            }
            return roll < 0.6f ? ModBlocks.SUNSCORCHED_STONE.method_9564()
                    : ModBlocks.FUSED_CRATER_GLASS.method_9564();
        }
        if (depth == 1) {
            return k < 0.8f ? (roll < 0.6f ? ModBlocks.FUSED_CRATER_GLASS.method_9564()
                    : ModBlocks.SUNSCORCHED_STONE.method_9564())
                    : (roll < 0.5f ? ModBlocks.SUNSCORCHED_STONE.method_9564() : null);
        }
        return k < 0.5f && roll < 0.5f ? ModBlocks.SUNSCORCHED_STONE.method_9564()
                : null;
    }

    /**
     * Raises up to count glass spires at seeded points inside the glassed patch, for those points
     * that fall in this chunk.
     */
    public static void spires(ChunkEdit edit, double sx, double sz, float spotR, long seed,
            int count) {
        for (int i = 0; i < count; i++) {
            // The rolls are keyed on i rather than on position, so every chunk computes the same
            // spire points and places only those inside itself.
            float angle = Basin.roll(seed, i, 1, 0) * (float) (Math.PI * 2);
            // The square root spreads points evenly over the disc instead of crowding the centre.
            // The points reach at most 0.85 * spotR.
            float d = spotR * 0.85f * (float) Math.sqrt(Basin.roll(seed, i, 2, 0));
            // Flooring rounds negative coordinates down; a cast would round them towards zero.
            int x = class_3532.method_15357(sx + Math.cos(angle) * d);
            int z = class_3532.method_15357(sz + Math.sin(angle) * d);
            if (x < edit.minX || x >= edit.minX + 16 || z < edit.minZ || z >= edit.minZ + 16)
                continue;
            // Spires stand on the topmost block, whatever it is, not on the ground surface.
            int top = edit.top(x, z);
            // Heights run from 5 to 14. A roll of 0.5 gives 5 + round(4.5) = 10.
            int height = 5 + Math.round(Basin.roll(seed, i, 3, 0) * 9f);
            // A spire stops at the first non-air block or at maxY - 1.
            for (int y = top + 1; y <= Math.min(edit.maxY - 1, top + height)
                    && edit.get(x, y, z).method_26215(); y++) {
                edit.set(x, y, z, ModBlocks.GLASS_SPIRE.method_9564());
            }
            // The tallest spires get two half-height neighbours.
            if (height > 9) {
                // Heights 10 to 14 add neighbours at +x and +z, 5 to 7 blocks tall. A neighbour
                // that falls outside this chunk is skipped.
                for (int side = 0; side < 2; side++) {
                    int ox = x + (side == 0 ? 1 : 0);
                    int oz = z + (side == 0 ? 0 : 1);
                    if (ox < edit.minX || ox >= edit.minX + 16 || oz < edit.minZ
                            || oz >= edit.minZ + 16)
                        continue;
                    int s = edit.top(ox, oz);
                    for (int y = s + 1; y <= Math.min(edit.maxY - 1, s + height / 2)
                            && edit.get(ox, y, oz).method_26215(); y++) {
                        edit.set(ox, y, oz, ModBlocks.GLASS_SPIRE.method_9564());
                    }
                }
            }
        }
    }
}
