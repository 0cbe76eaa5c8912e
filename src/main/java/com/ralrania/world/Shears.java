package com.ralrania.world;

import com.ralrania.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3481;

/**
 * Cuts whole columns out of a circle and lands pieces of them again elsewhere.
 * {@link #cut} carries out the carried blocks above the cut plane and clears
 * the rest; {@link #landing} drops pieces on top of the columns they land on.
 */
public final class Shears {
    private Shears() {}

    /** One column captured by the cut, from the cut plane up to its top
     * (inclusive); non-carried positions are null. */
    public record Column(int x, int z, class_2680[] blocks) {}

    /** Inside the circle: carry out every carried block above the cut plane,
     * clear the breakable rest, polish most of the floor left behind. */
    public static List<Column> cut(ChunkEdit e, double cx, double cz, float r,
            int cutY, long seed) {
        // Carried blocks end up in the returned columns, not in the chunk.
        List<Column> out = new ArrayList<>();
        for (int x = e.minX; x < e.minX + 16; x++) {
            for (int z = e.minZ; z < e.minZ + 16; z++) {
                double dx = x + 0.5 - cx;
                double dz = z + 0.5 - cz;
                // Squared distance from the column's centre, so no square root. Example: r = 3, dx
                // = 2.5, dz = 1.5 gives 6.25 + 2.25 = 8.5 <= 9, inside.
                if (dx * dx + dz * dz > r * r) continue;
                int top = e.top(x, z);
                // A column topping out below the cut plane is left alone, floor included.
                if (top < cutY) continue;

                // Index is y - cutY. Example: cutY = 60, top = 63 gives 4 slots for y = 60..63.
                class_2680[] mine = new class_2680[top - cutY + 1];
                boolean anyPlate = false;
                for (int y = cutY; y <= top; y++) {
                    class_2680 bs = e.get(x, y, z);
                    if (Plates.carried(bs)) {
                        mine[y - cutY] = bs;
                        anyPlate = true;
                        e.clear(x, y, z);
                    } else if (!bs.method_26215() && Basin.breakable(bs)) {
                        e.clear(x, y, z);
                    }
                }
                // Columns with no carried block are not returned, but their breakable blocks are
                // still cleared.
                if (anyPlate) out.add(new Column(x, z, mine));

                // Ground just below the cut plane is polished most of the time.
                class_2680 floor = e.get(x, cutY - 1, z);
                if (Basin.groundLike(floor)
                        && Basin.roll(seed, x, cutY - 1, z) < 0.85f) {
                    e.set(x, cutY - 1, z, ModBlocks.SHEAR_POLISHED_STONE.method_9564());
                }
            }
        }
        return out;
    }

    /** Blocks that survive landing as themselves; anything else may become rubble. */
    public static boolean keeps(class_2680 bs) {
        return Basin.groundLike(bs)
                || bs.method_26164(class_3481.field_15475)
                || bs.method_26164(class_3481.field_15503)
                || bs.method_26164(class_3481.field_15471)
                || bs.method_26164(class_3481.field_15465)
                || bs.method_27852(class_2246.field_10491);
    }

    /** Lands a piece on top of the column at (x, z) if it lies in this chunk,
     * plus up to two more pieces on neighbouring columns for larger scales. */
    public static void landing(ChunkEdit e, int x, int z, class_2680 bs,
            float scale, long seed) {
        // Pieces landing outside this chunk are ignored, so callers may pass any position.
        if (x < e.minX || x >= e.minX + 16 || z < e.minZ || z >= e.minZ + 16) return;
        int top = e.top(x, z);
        // A landing needs the column top to be below maxY - 3.
        if (top >= e.maxY - 3) return;
        class_2680 floor = e.get(x, top, z);
        // No landing on a block that holds fluid.
        if (!floor.method_26227().method_15769()) return;

        class_2680 piece;
        if (keeps(bs)) {
            piece = bs;
        } else if (Basin.roll(seed, x, top, z) < 0.4f) {
            piece = ModBlocks.RUBBLE.method_9564();
        } else {
            return;
        }
        // Blocks with this property land with it set to true.
        if (piece.method_28498(class_2741.field_12514)) {
            piece = piece.method_11657(class_2741.field_12514, true);
        }
        e.set(x, top + 1, z, piece);

        // Extra pieces on a random neighbour; the last one is rubble, placed
        // only half of the time.
        int reach = scale > 1.3f ? 2 : scale > 1.1f ? 1 : 0;
        for (int k = 0; k <= reach; k++) {
            boolean last = k == reach;
            // The rubble step is always the last, so breaking here only drops that step.
            if (last && Basin.roll(seed, x, 100 + k, z) > 0.5f) break;
            float a = Basin.roll(seed, x, 200 + k, z);
            // a picks exactly one of four neighbours: [0, 0.25) +x, [0.25, 0.5) -x, [0.5, 0.75)
            // +z, the rest -z.
            int px = x + (a < 0.25f ? 1 : a < 0.5f ? -1 : 0);
            int pz = z + (a >= 0.5f ? (a < 0.75f ? 1 : -1) : 0);
            // Neighbours outside this chunk are skipped; later steps still run.
            if (px < e.minX || px >= e.minX + 16 || pz < e.minZ || pz >= e.minZ + 16) continue;
            int pt = e.top(px, pz);
            if (pt < e.maxY - 3 && e.get(px, pt, pz).method_26227().method_15769()) {
                e.set(px, pt + 1, pz, last ? ModBlocks.RUBBLE.method_9564() : piece);
            }
        }
    }
}
