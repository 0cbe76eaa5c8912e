/*
 * Defines a block with a fixed outline that creates a RuinContainerBlockEntity at every position
 * it occupies, so each ruined container has a place to hold what it kept. The shape is the only
 * per-instance value, and the codec carries it over when the block is rebuilt.
 */
package com.ralrania.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2586;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

/**
 * The charred chest and the slagged furnace: a ruined container whose
 * {@link RuinContainerBlockEntity} keeps what the container it replaced held.
 */
public class RuinContainerBlock extends class_2248 implements class_2343 {
    /** The chest's smaller box or the furnace's full cube. */
    private final class_265 shape;

    public RuinContainerBlock(class_265 shape, class_4970.class_2251 properties) {
        super(properties);
        this.shape = shape;
    }

    @Override
    protected MapCodec<? extends RuinContainerBlock> method_53969() {
        return method_54094(properties -> new RuinContainerBlock(this.shape, properties));
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // A fresh entity starts with empty contents; until keep is called on it, it saves an empty
        // nested tag.
        return new RuinContainerBlockEntity(pos, state);
    }

    @Override
    protected class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // The same shape is returned for every state, position and context, so nothing about
        // placement changes the outline.
        return this.shape;
    }
}
