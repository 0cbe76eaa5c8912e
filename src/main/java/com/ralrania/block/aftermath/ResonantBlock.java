/*
 * Declares a block with no fields and no behaviour beyond a codec that recreates it from its
 * properties alone.
 */
package com.ralrania.block.aftermath;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_2248;
import net.minecraft.class_4970;

/**
 * Stone of the Pale Choir's sinkhole floors, rings and core. Everything it does comes from its
 * settings.
 */
public class ResonantBlock extends class_2248 {
    public ResonantBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends ResonantBlock> method_53969() {
        return method_54094(ResonantBlock::new);
    }
}
