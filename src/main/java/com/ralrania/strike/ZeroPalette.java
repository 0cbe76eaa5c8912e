/*
 * Picks a block state for each crater zone from depth, roll and power, using crystalline ice, rime
 * stone and cryo crystals. At depth 0 the mix is varied, while deeper blocks lean towards stone,
 * and null is returned for some rim cells and all deeper rim cells.
 */
package com.ralrania.strike;

import com.ralrania.registry.ModBlocks;
import com.ralrania.world.CraterPalette;

import javax.annotation.Nullable;

import net.minecraft.class_2680;

/**
 * Crater palette of ice: crystalline ice and rime stone, with cryo crystals growing in the core.
 */
public final class ZeroPalette implements CraterPalette
{
    @Override
    @Nullable
    public class_2680 block(Zone zone, float k, int depth, float band, float power, float roll)
    {
        return switch (zone)
        {
            // The floor surface is 75% crystalline ice, and below it only 30%.
            case FLOOR -> depth == 0
                ? (roll < 0.75f ? ModBlocks.CRYSTALLINE_ICE.method_9564() : ModBlocks.RIME_STONE.method_9564())
                : (roll < 0.30f ? ModBlocks.CRYSTALLINE_ICE.method_9564() : ModBlocks.RIME_STONE.method_9564());

            case WALL -> depth == 0
                ? (roll < 0.5f ? ModBlocks.CRYSTALLINE_ICE.method_9564() : ModBlocks.RIME_STONE.method_9564())
                : ModBlocks.RIME_STONE.method_9564();

            // The crystal threshold grows with power, from 0.3 at power 0 to 0.5 at power 1, which
            // narrows the bud band (up to 0.65) from 0.35 to 0.15.
            case CORE -> depth == 0
                ? (roll < 0.3f + power * 0.2f ? ModBlocks.CRYO_CRYSTAL.method_9564()
                    : roll < 0.65f ? ModBlocks.CRYO_CRYSTAL_BUD.method_9564()
                    : ModBlocks.CRYSTALLINE_ICE.method_9564())
                : (roll < 0.7f ? ModBlocks.CRYSTALLINE_ICE.method_9564() : ModBlocks.RIME_STONE.method_9564());

            case RIM -> depth == 0
                ? (roll < 0.5f ? ModBlocks.RIME_STONE.method_9564() : null) : null;

            // shattered ice is mostly crystalline ice
            case EJECTA -> roll < 0.7f ? ModBlocks.CRYSTALLINE_ICE.method_9564() : ModBlocks.RIME_STONE.method_9564();
        };
    }
}
