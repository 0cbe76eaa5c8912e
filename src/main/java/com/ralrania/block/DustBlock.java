/*
 * Block whose color, returned by the overridden method_10130, is fixed per instance when it is
 * constructed, and whose codec rebuilds it with the same color.
 */
package com.ralrania.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

public class DustBlock extends class_2346 {
    private final int dustColor;

    public DustBlock(int dustColor, class_4970.class_2251 properties) {
        super(properties);
        this.dustColor = dustColor;
    }

    @Override
    protected MapCodec<? extends DustBlock> method_53969() {
        // The codec supplies only properties, so the color comes from this instance and every
        // decoded block gets it.
        return method_54094(properties -> new DustBlock(this.dustColor, properties));
    }

    @Override
    public int method_10130(class_2680 state, class_1922 level, class_2338 pos) {
        return this.dustColor;
    }
}
