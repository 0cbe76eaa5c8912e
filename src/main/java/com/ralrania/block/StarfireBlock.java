/*
 * Declares a block whose codec needs only its properties and whose method_9514 always replaces it
 * with the default state of class_2246.field_10124.
 */
package com.ralrania.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/**
 * The fire left in the trenches between Rain of Suns craters. Like fire, it does not last: it
 * burns out on its first random tick.
 */
public class StarfireBlock extends class_2248 {
    public StarfireBlock(class_4970.class_2251 properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends StarfireBlock> method_53969() {
        return method_54094(StarfireBlock::new);
    }

    @Override
    public void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        // No chance check and no use of state or random, so the first call always removes the
        // block at pos.
        level.method_8652(pos, class_2246.field_10124.method_9564(), 3);
    }
}
