/*
 * Declares a block with no fields and no behaviour beyond a codec that recreates it from its
 * properties.
 */
package com.ralrania.block.aftermath;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_2248;
import net.minecraft.class_4970;

/**
 * Ground that the Pale Choir turned hollow. Everything it does comes from its settings.
 */
public class HollowstoneBlock extends class_2248 {
    public HollowstoneBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HollowstoneBlock> method_53969() {
        return method_54094(HollowstoneBlock::new);
    }
}
