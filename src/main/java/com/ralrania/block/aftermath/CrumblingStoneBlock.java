/*
 * Declares a block with no fields and no behaviour beyond a codec that recreates it from its
 * properties alone.
 */
package com.ralrania.block.aftermath;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_2248;
import net.minecraft.class_4970;

/**
 * Stone, cobble and bricks aged to crumbling by the Last Hour. Everything it does comes from its
 * settings.
 */
public class CrumblingStoneBlock extends class_2248 {
    public CrumblingStoneBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends CrumblingStoneBlock> method_53969() {
        return method_54094(CrumblingStoneBlock::new);
    }
}
