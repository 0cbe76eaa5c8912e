package com.ralrania.world;

import com.ralrania.registry.ModBlocks;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_3532;

/**
 * Lightning marks written into a chunk: scorched ground, fires, fulgurite
 * tubes and bored shafts.
 */
public final class Fulgurites {

    private Fulgurites() {}

    /**
     * Applies one strike to this chunk: within {@code size} the surface is dug
     * out and floored with charged stone or ash soil; out to 2.2 times that,
     * ground may turn to ash soil and flammable tops may catch fire. The
     * fulgurite tube is grown only when {@code inChunk}.
     */
    public static void strike(ChunkEdit edit, double sx, double sz, float size,
                              long seed, boolean inChunk) {
        // The struck column; the tube grows only from here.
        int cx = class_3532.method_15357(sx);
        int cz = class_3532.method_15357(sz);
        float reach = size * 2.2f;
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double dx = x + 0.5 - sx;
                double dz = z + 0.5 - sz;
                float d = (float) Math.sqrt(dx * dx + dz * dz);
                // Effects reach 2.2 times size, so a size of 4 reaches 8.8 blocks.
                if (d >= reach) continue;
                int surface = Basin.surface(edit, x, z);
                if (surface <= edit.minY + 4) continue;
                int top = Math.max(edit.top(x, z), surface);
                float k = d / size;
                float roll = Basin.roll(seed, x, surface, z);
                if (k < 1f) {
                    // dig out the struck surface, deeper near the centre
                    int dig = k < 0.5f ? 2 : 1;
                    // Clears everything from top down through dig blocks of the surface, sparing
                    // fluids and unbreakable blocks.
                    for (int y = top; y > surface - dig; y--) {
                        class_2680 state = edit.get(x, y, z);
                        if (!state.method_26215() && Basin.breakable(state)
                            && state.method_26227().method_15769()) {
                            edit.clear(x, y, z);
                        }
                    }
                    // floor of the dug spot
                    int floor = surface - dig;
                    // The first block below the dug layers, rewritten only if it is breakable, not
                    // air and holds no fluid.
                    class_2680 at = edit.get(x, floor, z);
                    if (Basin.breakable(at) && !at.method_26215() && at.method_26227().method_15769()) {
                        edit.set(x, floor, z, (k < 0.45f || roll < 0.4f)
                            ? ModBlocks.CHARGED_STONE.method_9564()
                            : ModBlocks.ASH_SOIL.method_9564());
                    }
                } else {
                    // edge is 0 where the ring begins and nears 1 at 2.2 times size.
                    float edge = (k - 1f) / 1.2f;
                    // outer ring: scorched ground, thinning toward the edge
                    class_2680 at = edit.get(x, surface, z);
                    // The scorch chance falls from 0.5 at the inner edge to 0 at the rim.
                    if (roll < 0.5f * (1f - edge)
                        && (at.method_26164(class_3481.field_29822) || at.method_27852(class_2246.field_10219)
                            || at.method_26164(class_3481.field_15466))) {
                        edit.set(x, surface, z, ModBlocks.ASH_SOIL.method_9564());
                    }
                    class_2680 topState = edit.get(x, top, z);
                    boolean burns = topState.method_26164(class_3481.field_15503) || topState.method_26164(class_3481.field_15475)
                        || topState.method_26164(class_3481.field_20339) || topState.method_27852(class_2246.field_10479)
                        || topState.method_27852(class_2246.field_10214) || topState.method_27852(class_2246.field_10112)
                        || topState.method_26164(class_3481.field_15471) || topState.method_26164(class_3481.field_15481);
                    // Fire goes only into air above a flammable top and below maxY; its chance
                    // falls from 0.35 to 0.14 across the ring.
                    if (burns && top < edit.maxY - 1
                        && edit.get(x, top + 1, z).method_26215()
                        && Basin.roll(seed, x, top + 1, z) < 0.35f * (1f - edge * 0.6f)) {
                        edit.set(x, top + 1, z, class_2246.field_10036.method_9564());
                    }
                }
            }
        }
        // Runs after the digging, so the tube starts below the column as it now stands.
        if (inChunk) tube(edit, cx, cz, seed);
    }

    /**
     * Grows a fulgurite tube down from just below the struck column's surface,
     * branching as it descends.
     */
    private static void tube(ChunkEdit edit, int cx, int cz, long seed) {
        int surface = Basin.surface(edit, cx, cz);
        // Five blocks plus a roll times eight, rounded.
        int length = 5 + Math.round(Basin.roll(seed, cx, 1, cz) * 8f);
        grow(edit, cx, surface - 1, cz, length, seed, 0);
    }

    private static void grow(ChunkEdit edit, int x, int y, int z, int length,
                             long seed, int depth) {
        int px = x, pz = z;
        for (int i = 0; i < length; i++, y--) {
            // Stops two blocks above minY.
            if (y <= edit.minY + 1) return;
            // a downward walk: mostly straight, an occasional sideways nudge
            float wander = Basin.roll(seed, px, y, pz);
            // Rolls under 0.09 step +x, under 0.18 step −x, under 0.27 step +z and under 0.36 step
            // −z; the rest go straight down.
            if (wander < 0.18f) px += wander < 0.09f ? 1 : -1;
            else if (wander < 0.36f) pz += wander < 0.27f ? 1 : -1;
            // The walk ends at the chunk edge rather than writing into a neighbour.
            if (px < edit.minX || px >= edit.minX + 16 || pz < edit.minZ || pz >= edit.minZ + 16) return;
            class_2680 at = edit.get(px, y, pz);
            // Ends at the first unbreakable or fluid-holding block.
            if (!Basin.breakable(at) || !at.method_26227().method_15769()) return;
            edit.set(px, y, pz, ModBlocks.FULGURITE.method_9564());
            // branches nest at most two levels below the main tube
            if (depth < 2 && i > 1 && Basin.roll(seed, px, y, pz + 7) < 0.22f) {
                // No branch forms in the first two blocks; a branch starts one block diagonally
                // off and one lower.
                int bx = px + (Basin.roll(seed, px + 3, y, pz) < 0.5f ? 1 : -1);
                int bz = pz + (Basin.roll(seed, px, y + 3, pz) < 0.5f ? 1 : -1);
                // The changed seed keeps a branch's rolls from repeating its parent's at the same
                // positions. Its length is half of what remains, at least 2.
                grow(edit, bx, y - 1, bz, Math.max(2, (length - i) / 2), seed ^ 0x51ed3L, depth + 1);
            }
        }
    }

    /**
     * Bores a shaft: breakable blocks in columns inside {@code radius} are
     * cleared down to bedrock, and those in a 1.5-block shell around it turn to
     * fulgurite or charged stone.
     */
    public static void bore(ChunkEdit edit, double sx, double sz, float radius, long seed) {
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double dx = x + 0.5 - sx;
                double dz = z + 0.5 - sz;
                float d = (float) Math.sqrt(dx * dx + dz * dz);
                // Columns within radius are cleared; those in the next 1.5 blocks form the shell.
                if (d >= radius + 1.5f) continue;
                int top = edit.top(x, z);
                // minY itself is never touched.
                for (int y = top; y > edit.minY; y--) {
                    class_2680 state = edit.get(x, y, z);
                    if (state.method_26215() || !Basin.breakable(state)) continue;
                    if (d < radius) {
                        if (state.method_27852(class_2246.field_9987)) break; // stop at bedrock
                        edit.clear(x, y, z);
                    } else {
                        // the shell around the shaft
                        float roll = Basin.roll(seed, x, y, z);
                        // The shell has no bedrock stop: every breakable block down to minY + 1 is
                        // converted.
                        edit.set(x, y, z, roll < 0.55f
                            ? ModBlocks.FULGURITE.method_9564()
                            : ModBlocks.CHARGED_STONE.method_9564());
                    }
                }
            }
        }
    }
}
