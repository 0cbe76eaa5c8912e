package com.ralrania.strike;

import com.ralrania.registry.ModBlocks;
import com.ralrania.world.CraterPalette;

import javax.annotation.Nullable;

import net.minecraft.class_2246;
import net.minecraft.class_2680;

/**
 * <p><b>Core.</b> Mostly black regolith, with some fused glass and impact stone.
 *
 * <p><b>Floor and wall.</b> Loose regolith and glass on the surface of the floor, rock beneath; the wall is
 * banded, with a scattering of glass throughout.
 *
 * <p><b>Rim and ejecta.</b> Rubble, regolith and impact stone on top, mixed rather than banded.
 */
public final class FirstImpactPalette implements CraterPalette {

    @Override
    @Nullable
    public class_2680 block(Zone zone, float k, int depth, float band, float power, float roll) {
        return switch (zone) {
            // Thresholds are cumulative: roll below 0.7 gives regolith, 0.7 to 0.88 gives glass,
            // and anything higher gives impact stone.
            case CORE -> roll < 0.7f ? ModBlocks.BLACK_REGOLITH.method_9564()
                : roll < 0.88f ? ModBlocks.FUSED_CRATER_GLASS.method_9564()
                : ModBlocks.IMPACT_STONE.method_9564();
            case FLOOR -> floor(k, depth, roll);
            case WALL -> wall(depth, band, roll);
            // Only the top layer (depth 0) mixes four blocks; deeper layers split 60/40.
            case RIM -> depth == 0 ? roll < 0.35f ? ModBlocks.RUBBLE.method_9564()
                    : roll < 0.6f ? ModBlocks.BLACK_REGOLITH.method_9564()
                    : roll < 0.85f ? ModBlocks.IMPACT_STONE.method_9564()
                    : class_2246.field_29031.method_9564()
                : roll < 0.6f ? ModBlocks.IMPACT_STONE.method_9564()
                    : class_2246.field_29031.method_9564();
            case EJECTA -> roll < 0.45f ? ModBlocks.BLACK_REGOLITH.method_9564()
                : roll < 0.75f ? ModBlocks.RUBBLE.method_9564()
                : class_2246.field_29031.method_9564();
        };
    }

    private class_2680 floor(float k, int depth, float roll) {
        // Loose regolith on the surface thins out as k grows.
        float dust = 0.75f - 0.6f * k;
        return depth == 0
            ? roll < dust ? ModBlocks.BLACK_REGOLITH.method_9564()
                : roll < dust + 0.18f ? ModBlocks.FUSED_CRATER_GLASS.method_9564()
                : roll < dust + 0.30f ? class_2246.field_28888.method_9564()
                : ModBlocks.IMPACT_STONE.method_9564()
            : roll < 0.45f ? ModBlocks.IMPACT_STONE.method_9564()
                : roll < 0.65f ? ModBlocks.FUSED_CRATER_GLASS.method_9564()
                : class_2246.field_28888.method_9564();
    }

    private class_2680 wall(int depth, float band, float roll) {
        // Some glass anywhere in the wall; otherwise the block depends on the band.
        if (roll < 0.14f) {
            return ModBlocks.FUSED_CRATER_GLASS.method_9564();
        }
        if (band < 0.3f) {
            return roll < 0.8f ? class_2246.field_28888.method_9564() : ModBlocks.BLACK_REGOLITH.method_9564();
        }
        if (band < 0.5f) {
            return roll < 0.75f ? class_2246.field_27165.method_9564() : class_2246.field_28888.method_9564();
        }
        if (band < 0.75f) {
            return roll < 0.7f ? class_2246.field_10340.method_9564() : ModBlocks.IMPACT_STONE.method_9564();
        }
        // Rubble appears only in the outermost band, and only on the top layer.
        return depth == 0 ? roll < 0.5f ? ModBlocks.RUBBLE.method_9564() : ModBlocks.IMPACT_STONE.method_9564()
            : ModBlocks.IMPACT_STONE.method_9564();
    }

    @Override
    public int strata() {
        return 4;
    }
}
