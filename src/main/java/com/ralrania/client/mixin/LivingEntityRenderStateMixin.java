package com.ralrania.client.mixin;

import com.ralrania.client.mutant.MutantLook;
import com.ralrania.client.mutant.MutantState;
import com.ralrania.client.mutant.Mutants;

import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_583;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Carries the mutant factor of the living entity being drawn on its {@link class_922} renderer (1.21.1 has no
 * per-frame render state), and gives a mutant its size and skin.
 */
@Mixin(class_922.class)
public abstract class LivingEntityRenderStateMixin<T extends class_1309, M extends class_583<T>> implements MutantState {
    /**
     * This is 0 on every new render state until downfall$setMutant writes it.
     */
    @Unique private int downfall$mutant;

    @Shadow protected M field_4737;

    @Override public int downfall$mutant() { return downfall$mutant; }
    @Override public void downfall$setMutant(int mutant) { downfall$mutant = mutant; }

    /** Written for each entity as its drawing starts; a mutant is scaled about its feet. */
    @Inject(method = "method_4054", at = @At("HEAD"))
    private void downfall$mutate(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 buffers, int light, CallbackInfo ci) {
        downfall$setMutant(Mutants.of(entity));
        if (downfall$mutant != 0) {
            float size = Mutants.size(downfall$mutant);
            matrices.method_22905(size, size, size);
        }
    }

    /** A mutant's model is drawn with the mutated skin of its texture. */
    @ModifyVariable(method = "method_24302", at = @At("STORE"))
    private class_2960 downfall$skin(class_2960 texture) {
        return downfall$mutant != 0 ? MutantLook.skin(texture, field_4737) : texture;
    }
}
