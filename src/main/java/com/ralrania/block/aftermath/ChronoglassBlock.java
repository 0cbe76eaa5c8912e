/*
 * Extends class_8923 with no added behaviour; the codec override rebuilds a ChronoglassBlock
 * rather than the parent class, so decoding keeps the subclass.
 */
package com.ralrania.block.aftermath;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_4970;
import net.minecraft.class_8923;

/**
 * Glass aged by the Last Hour; a transparent block like the other strike glasses. Everything it
 * does comes from its settings.
 */
public class ChronoglassBlock extends class_8923 {
    public ChronoglassBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    // Typed as the parent's own codec, public, so that it overrides class_8923's version whichever
    // access and type argument that one declares.
    @Override
    public MapCodec<class_8923> method_53969() {
        return method_54094(ChronoglassBlock::new);
    }
}
