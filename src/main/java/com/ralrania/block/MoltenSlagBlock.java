/*
 * Builds a block that passes its cooling target, its chance, true and the slag cooling sound to
 * CoolingBlock's constructor. It also keeps the target and the chance itself, so its codec can
 * rebuild an identical block.
 */
package com.ralrania.block;

import com.mojang.serialization.MapCodec;
import com.ralrania.block.aftermath.CoolingBlock;
import com.ralrania.registry.ModSounds;

import net.minecraft.class_2248;
import net.minecraft.class_4970;

/**
 * Molten slag: a hot {@link CoolingBlock} that cools into the given block at the given chance per
 * random tick, with the slag cooling sound.
 */
public class MoltenSlagBlock extends CoolingBlock {
    /** Kept only to rebuild the block in its codec; CoolingBlock does the cooling. */
    private final class_2248 coolsInto;
    private final float coolChance;

    public MoltenSlagBlock(class_2248 coolsInto, float coolChance, class_4970.class_2251 properties) {
        super(coolsInto, coolChance, true, ModSounds.SLAG_COOL, properties);
        this.coolsInto = coolsInto;
        this.coolChance = coolChance;
    }

    @Override
    protected MapCodec<? extends MoltenSlagBlock> method_53969() {
        // The codec supplies only new properties; the target and the chance come from this
        // instance, so every decoded block cools the same way.
        return method_54094(properties -> new MoltenSlagBlock(this.coolsInto, this.coolChance, properties));
    }
}
