/*
 * Decides, block by block, what a state becomes when the world dies. `of` tries its groups in a
 * fixed order, and the first group that matches wins: first the states it never touches, then
 * field_15475, then removals, then the charred wood tags, then the containers matched by id, and
 * last the ground, which may change only when the caller passes exposed. `natural` lets a caller
 * find a column's ground and also accepts the blocks `of` produces. `hash` gives a repeatable
 * number per position, so the split between ash soil and field_10253 is the same on every pass.
 */
package com.ralrania.world;

import com.ralrania.registry.ModBlocks;

import javax.annotation.Nullable;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2261;
import net.minecraft.class_2465;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3481;
import net.minecraft.class_7923;

/**
 * What the dead world makes of each block: wood chars, logs die, leaves and plants burn away,
 * chests and furnaces become ruins that keep what they held, and open soil and sand are scorched.
 */
public final class Decay {

    private Decay() {}

    /**
     * Built once when the class loads and shared by every removal `of` returns.
     */
    private static final class_2680 AIR = class_2246.field_10124.method_9564();

    /**
     * A block's replacement, and whether the block entity's contents go with it (the ruin
     * containers).
     */
    public record Change(class_2680 state, boolean keepContents) {}

    /** Natural ground: soil, sand, gravel, clay and the common stones, scorched or not. */
    public static boolean natural(class_2680 s) {
        // The ModBlocks ash and scorched blocks are outputs of `of`, so ground that has already
        // been turned still counts as natural. Red sandstone is matched by id path, the same way
        // `of` matches it at its last step.
        return s.method_27852(class_2246.field_10340)
            || s.method_27852(class_2246.field_10566)
            || s.method_27852(class_2246.field_10219)
            || s.method_27852(class_2246.field_10253)
            || s.method_27852(class_2246.field_28685)
            || s.method_27852(class_2246.field_10194)
            || s.method_27852(class_2246.field_10362)
            || s.method_27852(class_2246.field_37576)
            || s.method_27852(class_2246.field_10460)
            || s.method_27852(class_2246.field_10255)
            || s.method_27852(class_2246.field_10102)
            || s.method_27852(class_2246.field_10534)
            || s.method_27852(class_2246.field_9979)
            || s.method_27852(class_2246.field_28888)
            || s.method_27852(class_2246.field_27165)
            || s.method_27852(class_2246.field_10115)
            || s.method_27852(ModBlocks.ASH_SOIL)
            || s.method_27852(ModBlocks.SCORCHED_SAND)
            || s.method_27852(ModBlocks.SCORCHED_RED_SAND)
            || s.method_27852(ModBlocks.SCORCHED_SANDSTONE)
            || s.method_27852(ModBlocks.SCORCHED_RED_SANDSTONE)
            || id(s).equals("red_sandstone");
    }

    /** The block's id path; for the few vanilla blocks only known here by name. */
    private static String id(class_2680 s) {
        // Looks the block up in the class_7923.field_41175 registry and keeps only the path, so
        // the string tests in `of` and `natural` compare against bare names such as "chest".
        return class_7923.field_41175.method_10221(s.method_26204()).method_12832();
    }

    /** A value in [0, 1) that depends only on the three numbers. */
    public static float hash(int a, int b, int c) {
        // Each number is multiplied by its own constant in 64-bit arithmetic, which wraps on
        // overflow, and the three products are XORed together. No state is kept, so the same (a,
        // b, c) always gives the same value.
        long h = ((long) a * 0x9E3779B97F4A7C15L) ^ ((long) b * 0xC2B2AE3D27D4EB4FL) ^ ((long) c * 0x165667B19E3779F9L);
        // Shifts and multiplies spread every input bit across the whole word, so neighbouring
        // coordinates give unrelated results. Worked example of the division below: if the top 24
        // bits are 0xE00000 (14680064), the result is 14680064 / 16777216 = 0.875.
        h ^= h >>> 33; h *= 0xff51afd7ed558ccdL; h ^= h >>> 33; h *= 0xc4ceb9fe1a85ec53L; h ^= h >>> 33;
        // The top 24 bits fit a float mantissa exactly, so 1 is never reached.
        return (h >>> 40) / (float) (1 << 24);
    }

    /**
     * What the block at (x, y, z) turns into, or null when it stays. {@code exposed} marks the
     * column's first natural block under the open sky; only that one is scorched.
     */
    @Nullable
    public static Change of(class_2680 state, int x, int y, int z, boolean exposed) {
        // The first two checks return before any lookup, so these states never change, whatever
        // their position or exposure.
        if (state.method_26215()) return null;
        // Blocks holding fluid are left to it.
        if (!state.method_26227().method_15769()) return null;

        // field_15475 is tested first, so a state that also carries a later tag is treated here.
        if (state.method_26164(class_3481.field_15475)) {
            // When the old state has field_12496, its value is carried into the dead log's
            // field_11459. Otherwise the dead log's default state is used.
            return state.method_28498(class_2741.field_12496)
                    ? change(ModBlocks.DEAD_LOG.method_9564().method_11657(class_2465.field_11459, state.method_11654(class_2741.field_12496)))
                    : change(ModBlocks.DEAD_LOG.method_9564());
        }
        // Both kinds are removed outright, and keepContents is false.
        if (state.method_26164(class_3481.field_15503) || state.method_26204() instanceof class_2261) {
            return change(AIR);
        }
        // The charred wood set takes over the shape: facing, half, open and the like.
        if (state.method_26164(class_3481.field_15471)) return charred(ModBlocks.CHARRED_PLANKS, state);
        if (state.method_26164(class_3481.field_15502)) return charred(ModBlocks.CHARRED_STAIRS, state);
        if (state.method_26164(class_3481.field_15468)) return charred(ModBlocks.CHARRED_SLAB, state);
        if (state.method_26164(class_3481.field_17619)) return charred(ModBlocks.CHARRED_FENCE, state);
        if (state.method_26164(class_3481.field_25147)) return charred(ModBlocks.CHARRED_FENCE_GATE, state);
        if (state.method_26164(class_3481.field_15494)) return charred(ModBlocks.CHARRED_DOOR, state);
        if (state.method_26164(class_3481.field_15491)) return charred(ModBlocks.CHARRED_TRAPDOOR, state);

        // The id is looked up once and reused for the red sandstone test at the end.
        String id = id(state);
        if (id.equals("chest") || id.equals("trapped_chest")) {
            // keepContents true tells the caller that the old block entity's contents go with the
            // ruin.
            return new Change(ModBlocks.CHARRED_CHEST.method_9564(), true);
        }
        if (id.equals("furnace") || id.equals("blast_furnace") || id.equals("smoker")) {
            return new Change(ModBlocks.SLAGGED_FURNACE.method_9564(), true);
        }

        // Everything above applies whether or not the block is exposed. From here on, an unexposed
        // block changes only when it is field_10219.
        if (!exposed) {
            // Grass does not live on under cover either.
            return state.method_27852(class_2246.field_10219) ? change(class_2246.field_10566.method_9564()) : null;
        }
        // Worked case: a hash of 0.875 fails the 0.85 test and gives field_10253, while any value
        // below 0.85 gives ASH_SOIL. The hash depends only on the position, so the choice is fixed
        // per block.
        if (state.method_27852(class_2246.field_10219) || state.method_27852(class_2246.field_10566)
                || state.method_27852(class_2246.field_28685)
                || state.method_27852(class_2246.field_10194) || state.method_27852(class_2246.field_10362)) {
            // Most open soil turns to ash soil, the rest to coarse dirt.
            return change(hash(x, y, z) < 0.85f ? ModBlocks.ASH_SOIL.method_9564() : class_2246.field_10253.method_9564());
        }
        if (state.method_27852(class_2246.field_10102)) return change(ModBlocks.SCORCHED_SAND.method_9564());
        if (state.method_27852(class_2246.field_10534)) return change(ModBlocks.SCORCHED_RED_SAND.method_9564());
        if (state.method_27852(class_2246.field_9979)) return change(ModBlocks.SCORCHED_SANDSTONE.method_9564());
        if (id.equals("red_sandstone")) return change(ModBlocks.SCORCHED_RED_SANDSTONE.method_9564());
        // Exposed blocks not listed above, such as the stones that `natural` accepts, stay as they
        // are.
        return null;
    }

    /**
     * Every change except the two ruin containers drops the old contents.
     */
    private static Change change(class_2680 state) {
        return new Change(state, false);
    }

    private static Change charred(class_2248 block, class_2680 from) {
        return change(block.method_34725(from));
    }
}
