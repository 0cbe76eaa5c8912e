/*
 * Declares a block with no fields of its own, so its codec rebuilds it from properties alone.
 */
package com.ralrania.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_2248;
import net.minecraft.class_4970;

/**
 * The star core left at the centre of each Rain of Suns crater floor. Everything it does comes
 * from its settings.
 */
public class StarCoreBlock extends class_2248 {
    public StarCoreBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends StarCoreBlock> method_53969() {
        return method_54094(StarCoreBlock::new);
    }
}
