/*
 * Picks a crater block state for one position from its zone, whether it is the surface layer
 * (depth 0), and the facing and roll values passed in. Each threshold compared with roll is that
 * block's share of the band, assuming roll is spread evenly over 0 to 1. The last variant changes
 * only the core surface mix.
 */
package com.ralrania.strike.unit01;

import com.ralrania.registry.ModBlocks;
import com.ralrania.world.CraterPalette;

import javax.annotation.Nullable;

import net.minecraft.class_2246;
import net.minecraft.class_2680;

/** Crater materials by zone. The last variant's core surface carries more
 *  {@link ModBlocks#FUSED_CRATER_GLASS}. */
public final class Unit01Palette implements CraterPalette {
    /**
     * Fixed at construction; when true, the core surface puts fused crater glass below a roll of
     * 0.55 instead of using the molten and impact stone split.
     */
    private final boolean last;

    public Unit01Palette(boolean last) {
        this.last = last;
    }

    @Override
    @Nullable
    public class_2680 block(Zone zone, float fromCenter, int depth, float facing, float power, float roll) {
        return switch (zone) {
            // Example: with last set, depth 0 and roll 0.4, the result is fused crater glass, and
            // roll 0.7 gives molten impact stone. Below the surface, half of the core is impact
            // stone whatever the variant.
            case CORE -> depth == 0
                    ? (last
                        ? (roll < 0.55F ? ModBlocks.FUSED_CRATER_GLASS : ModBlocks.MOLTEN_IMPACT_STONE).method_9564()
                        : (roll < 0.3F ? ModBlocks.MOLTEN_IMPACT_STONE : ModBlocks.IMPACT_STONE).method_9564())
                    : (roll < 0.5F ? ModBlocks.IMPACT_STONE : class_2246.field_23869).method_9564();
            case FLOOR -> depth == 0
                    ? (roll < 0.2F ? ModBlocks.COOLING_IMPACT_STONE
                        : roll < 0.6F ? ModBlocks.IMPACT_STONE : ModBlocks.SCORCHED_STONE).method_9564()
                    : (roll < 0.5F ? ModBlocks.PRESSURE_FRACTURED_ROCK : class_2246.field_27165).method_9564();
            // Wall ignores depth. Facing picks one of three bands (below 0.33, below 0.66, and the
            // rest), and only the upper two bands consult roll.
            case WALL -> facing < 0.33F
                    ? ModBlocks.PRESSURE_FRACTURED_ROCK.method_9564()
                    : facing < 0.66F
                        ? (roll < 0.5F ? ModBlocks.SCORCHED_STONE : class_2246.field_27165).method_9564()
                        : (roll < 0.6F ? ModBlocks.SOOTED_STONE : ModBlocks.HEAT_BLEACHED_ROCK).method_9564();
            case RIM -> depth == 0
                    ? (roll < 0.35F ? ModBlocks.RUBBLE
                        : roll < 0.7F ? ModBlocks.BLAST_STRIPPED_DIRT : class_2246.field_10253).method_9564()
                    : (roll < 0.5F ? class_2246.field_10253 : class_2246.field_10255).method_9564();
            // Ejecta is the only zone that can return null: always below the surface, and on the
            // surface for rolls of 0.7 or more.
            case EJECTA -> depth == 0
                    ? (roll < 0.4F ? ModBlocks.DEBRIS_FIELD.method_9564()
                        : roll < 0.7F ? ModBlocks.RUBBLE.method_9564() : null)
                    : null;
        };
    }
}
