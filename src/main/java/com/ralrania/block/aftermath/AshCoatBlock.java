/*
 * Extends class_2488 and keeps all of its behaviour, adding only a codec that rebuilds this
 * subclass from its properties, so a decoded block stays an AshCoatBlock.
 */
package com.ralrania.block.aftermath;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_2488;
import net.minecraft.class_4970;

/**
 * A coat of ash laid in layers like snow, through class_2488.field_11518. Callers thicken an
 * existing coat by setting more layers.
 */
public class AshCoatBlock extends class_2488 {
    public AshCoatBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    // Typed as the parent's own codec, public, so that it overrides class_2488's version whichever
    // access and type argument that one declares.
    @Override
    public MapCodec<class_2488> method_53969() {
        return method_54094(AshCoatBlock::new);
    }
}
