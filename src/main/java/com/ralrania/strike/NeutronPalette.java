/*
 * Picks crater block states by zone, depth below the surface and a random roll; k, signal and
 * power never affect the choice. strata reports three layers.
 */
package com.ralrania.strike;

import com.ralrania.registry.ModBlocks;
import com.ralrania.world.CraterPalette;

import javax.annotation.Nullable;

import net.minecraft.class_2680;

public final class NeutronPalette implements CraterPalette {
    @Override
    public int strata() {
        return 3;
    }

    @Override
    @Nullable
    public class_2680 block(CraterPalette.Zone zone, float k, int depth, float signal, float power, float rand) {
        // Rolls are compared with rising thresholds. A top RIM roll below 0.30 gives compressed
        // stone, 0.30 to 0.48 gives fractured rock, and anything else gives null, as do all deeper
        // RIM layers. CORE is 55% collapsed matter on top and 20% below.
        return switch (zone) {
            case RIM -> depth == 0
                    ? rand < 0.30f ? ModBlocks.COMPRESSED_STONE.method_9564()
                    : rand < 0.48f ? ModBlocks.PRESSURE_FRACTURED_ROCK.method_9564() : null
                    : null;
            case EJECTA -> rand < 0.6f ? ModBlocks.PRESSURE_FRACTURED_ROCK.method_9564()
                    : ModBlocks.COMPRESSED_STONE.method_9564();
            case WALL -> depth == 0
                    ? rand < 0.65f ? ModBlocks.PRESSURE_FRACTURED_ROCK.method_9564()
                    : ModBlocks.COMPRESSED_STONE.method_9564()
                    : ModBlocks.COMPRESSED_STONE.method_9564();
            case FLOOR -> depth == 0
                    ? rand < 0.7f ? ModBlocks.COMPRESSED_STONE.method_9564()
                    : ModBlocks.PRESSURE_FRACTURED_ROCK.method_9564()
                    : rand < 0.85f ? ModBlocks.COMPRESSED_STONE.method_9564()
                    : ModBlocks.PRESSURE_FRACTURED_ROCK.method_9564();
            case CORE -> depth == 0
                    ? rand < 0.55f ? ModBlocks.COLLAPSED_MATTER.method_9564()
                    : ModBlocks.COMPRESSED_STONE.method_9564()
                    : rand < 0.2f ? ModBlocks.COLLAPSED_MATTER.method_9564()
                    : ModBlocks.COMPRESSED_STONE.method_9564();
        };
    }
}
