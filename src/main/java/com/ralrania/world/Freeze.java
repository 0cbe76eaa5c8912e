/*
 * Freezes a chunk column by column, measuring each column's distance from the centre as a fraction
 * k of the radius and skipping columns at or past the rim. Each remaining column is handled in two
 * passes. First, a vertical band is scanned from a few blocks below the surface up to the column
 * top, converting water, lava, magma, existing ice and ground by block type. Second, frost is
 * placed on the highest sturdy upward face. All random choices use Basin.roll keyed by seed and
 * block position, so the same inputs give the same result.
 */
package com.ralrania.world;

import com.ralrania.block.aftermath.FrostBlock;
import com.ralrania.registry.ModBlocks;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2488;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_3612;

/**
 * Freezes the columns of a chunk that lie within {@code radius} of a centre:
 * water near the top turns to ice, lava is quenched, ground at the surface
 * turns to frozen variants, and frost is laid on the highest sturdy face.
 */
public final class Freeze {

    private Freeze() {}

    public static void freeze(ChunkEdit edit, double cx, double cz, float radius, long seed) {
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double dx = x + 0.5 - cx;
                double dz = z + 0.5 - cz;
                // Normalised distance, e.g. 10 blocks out with radius 20 gives k = 0.5.
                float k = (float) Math.sqrt(dx * dx + dz * dz) / radius;
                if (k >= 1f) continue;
                int surface = Basin.surface(edit, x, z);
                // Columns whose surface is within four blocks of minY are left untouched.
                if (surface <= edit.minY + 4) continue;
                // Deeper reach toward the centre.
                int top = Math.max(edit.top(x, z), surface);
                // Ranges from 3 at the rim to 6 at the centre; k = 0.5 gives 3 + round(1.5) = 5.
                int reach = 3 + Math.round((1f - k) * 3f);
                for (int y = Math.max(edit.minY + 1, surface - reach); y <= top; y++) {
                    class_2680 state = edit.get(x, y, z);
                    if (state.method_26215()) continue;
                    float roll = Basin.roll(seed, x, y, z);
                    // Branches are tried in order, so the first matching block type decides a
                    // block's fate.
                    if (state.method_26227().method_15771()
                        && state.method_26227().method_39360(class_3612.field_15910)) {
                        // Only water within two blocks of the column top is frozen; deeper water
                        // stays liquid.
                        if (y >= top - 2) edit.set(x, y, z, ModBlocks.CRYSTALLINE_ICE.method_9564());
                    } else if (state.method_26227().method_39360(class_3612.field_15908)
                        || state.method_27852(class_2246.field_10092)) {
                        edit.set(x, y, z, ModBlocks.QUENCHED_STONE.method_9564());
                    } else if (state.method_27852(class_2246.field_10382) || state.method_27852(class_2246.field_10295)
                        || state.method_27852(class_2246.field_10110) || state.method_27852(class_2246.field_10491)) {
                        edit.set(x, y, z, ModBlocks.CRYSTALLINE_ICE.method_9564());
                    } else if (y == surface
                        || (y == surface - 1 && roll < 0.5f)) {
                        if (state.method_26164(class_3481.field_29822) || state.method_26164(class_3481.field_15466)
                            || state.method_27852(class_2246.field_10255)
                            || state.method_27852(class_2246.field_10460)
                            || state.method_27852(class_2246.field_37576)) {
                            edit.set(x, y, z, ModBlocks.FROZEN_GROUND.method_9564());
                        } else if (state.method_26164(class_3481.field_25806) || state.method_26164(class_3481.field_36265)
                            || state.method_27852(class_2246.field_9979)
                            || Decay.natural(state)) {
                            // Stone-like blocks turn to rime stone with 80% chance; the rest stay
                            // unchanged.
                            if (roll < 0.8f) edit.set(x, y, z, ModBlocks.RIME_STONE.method_9564());
                        }
                    }
                }
                // Frost on the highest sturdy upward face, searched from the top down.
                int exposed = top;
                // The search stops at the surface even when that block has no sturdy top.
                while (exposed > surface && !edit.get(x, exposed, z)
                    .method_26206(edit.level, new class_2338(x, exposed, z), class_2350.field_11036))
                    exposed--;
                class_2680 over = edit.get(x, exposed + 1, z);
                // Re-checks sturdiness because the search can end on a non-sturdy surface; the
                // maxY bound keeps exposed + 1 in range.
                if (exposed < edit.maxY - 1 && (over.method_26215() || over.method_45474())
                    && over.method_26227().method_15769()
                    && edit.get(x, exposed, z)
                    .method_26206(edit.level, new class_2338(x, exposed, z), class_2350.field_11036)) {
                    // One to three layers: a roll under 0.35 adds one, and k below 0.4 adds
                    // another.
                    int layers = 1 + (Basin.roll(seed, x, exposed + 1, z) < 0.35f ? 1 : 0)
                        + (k < 0.4f ? 1 : 0);
                    // SPREAD is 3 on the outer fifth of the radius (k > 0.8) and 1 elsewhere.
                    edit.set(x, exposed + 1, z,
                        ModBlocks.FROST.method_9564()
                            .method_11657(class_2488.field_11518, layers)
                            .method_11657(FrostBlock.SPREAD, k > 0.8f ? 3 : 1));
                }
            }
        }
    }
}
