/*
 * Declares a block with no fields and no behaviour beyond a codec that recreates it from its
 * properties alone.
 */
package com.ralrania.block.aftermath;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_2248;
import net.minecraft.class_4970;

/**
 * Stone charged by a lightning strike, left on the floors and shaft walls of its marks. Everything
 * it does comes from its settings.
 */
public class ChargedBlock extends class_2248 {
    public ChargedBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends ChargedBlock> method_53969() {
        return method_54094(ChargedBlock::new);
    }
}
