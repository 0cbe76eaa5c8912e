/*
 * Maps a crater zone and a roll in 0..1 to a block state, and for FLOOR and RIM the depth as well;
 * RIM returns null except at depth 0 with a roll below 0.5.
 */
package com.ralrania.strike;

import com.ralrania.registry.ModBlocks;
import com.ralrania.world.CraterPalette;

import javax.annotation.Nullable;

import net.minecraft.class_2680;

/**
 * Atlas Collapse's crater palette: compressed and fractured stone, polished walls and rubble.
 */
public final class AtlasPalette implements CraterPalette {

    @Override
    @Nullable
    public class_2680 block(Zone zone, float k, int depth, float band, float power, float roll) {
        // Only zone, depth and roll affect the result. For FLOOR, depth 0 gives compressed stone
        // at rolls below 0.7 and fractured rock otherwise, while any other depth gives compressed
        // stone.
        return switch (zone) {
            case CORE -> roll < 0.6f ? ModBlocks.FRACTURED_BEDROCK.method_9564()
                    : ModBlocks.COMPRESSED_STONE.method_9564();
            case FLOOR -> depth == 0
                    ? (roll < 0.7f ? ModBlocks.COMPRESSED_STONE.method_9564()
                    : ModBlocks.PRESSURE_FRACTURED_ROCK.method_9564())
                    : ModBlocks.COMPRESSED_STONE.method_9564();
            case WALL -> roll < 0.8f ? ModBlocks.SHEAR_POLISHED_STONE.method_9564()
                    : ModBlocks.PRESSURE_FRACTURED_ROCK.method_9564();
            case RIM -> depth == 0 ? (roll < 0.5f ? ModBlocks.RUBBLE.method_9564() : null) : null;
            case EJECTA -> roll < 0.75f ? ModBlocks.RUBBLE.method_9564()
                    : ModBlocks.PRESSURE_FRACTURED_ROCK.method_9564();
        };
    }
}
