/*
 * Cancels the random tick of a block state once the Third Impact has happened in that level, but
 * only for states that ThirdImpactWorld marks as no longer growing.
 */
package com.ralrania.mixin;

import com.ralrania.world.ThirdImpactWorld;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4970.class_4971.class)
public abstract class BlockGrowthMixin {
    /**
     * Once the Third Impact has happened, blocks that stop growing skip their random ticks.
     */
    @Inject(method = "method_26199", at = @At("HEAD"), cancellable = true)
    private void downfall$nothingGrows(class_3218 level, class_2338 pos, class_5819 random, CallbackInfo ci) {
        // The state check comes first. Because of the short-circuit, the level lookup in happened
        // runs only for states that stop growing.
        if (ThirdImpactWorld.stopsGrowing((class_2680) (Object) this) && ThirdImpactWorld.happened(level)) {
            ci.cancel();
        }
    }
}
