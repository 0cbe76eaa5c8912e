package com.ralrania.client.mixin;

import com.ralrania.client.mutant.MutantState;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Carries the mutant factor on the per-frame {@link LivingEntityRenderState}.
 */
@Mixin(LivingEntityRenderState.class)
public abstract class LivingEntityRenderStateMixin implements MutantState {
    /**
     * This is 0 on every new render state until downfall$setMutant writes it.
     */
    @Unique private int downfall$mutant;

    @Override public int downfall$mutant() { return downfall$mutant; }
    @Override public void downfall$setMutant(int mutant) { downfall$mutant = mutant; }
}
