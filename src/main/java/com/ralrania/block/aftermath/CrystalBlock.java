/*
 * Declares a block that, on each method_9514 call, may replace itself with the default state of
 * growsInto with probability growChance. Both values are fixed at construction and passed through
 * the codec, so decoded blocks grow the same way. A null growsInto makes the block inert.
 */
package com.ralrania.block.aftermath;

import com.mojang.serialization.MapCodec;

import javax.annotation.Nullable;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/**
 * A crystal that may grow into another block on random ticks. Without a block to grow into it is
 * inert.
 */
public class CrystalBlock extends class_2248 {
    /** On growth this block's default state is placed, so no state properties carry over. */
    @Nullable
    private final class_2248 growsInto;
    /**
     * Read as a probability for each call: 0.05 grows about once in twenty calls, and larger
     * values grow sooner.
     */
    private final float growChance;

    public CrystalBlock(@Nullable class_2248 growsInto, float growChance, class_4970.class_2251 properties) {
        super(properties);
        this.growsInto = growsInto;
        this.growChance = growChance;
    }

    @Override
    protected MapCodec<? extends CrystalBlock> method_53969() {
        return method_54094(properties -> new CrystalBlock(this.growsInto, this.growChance, properties));
    }

    @Override
    public void method_9514(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) {
        // growChance is a per-call probability, like CoolingBlock's coolChance.
        if (this.growsInto != null && random.method_43057() < this.growChance) {
            // Reached only when growsInto is set; the null test comes first, so an inert crystal
            // never draws a random number.
            level.method_8652(pos, this.growsInto.method_9564(), 3);
        }
    }
}
