/*
 * Cancels a change of camera type at its head when the target is any type other than field_26664
 * and SolitudeStretch asks for first person only, so the current type is kept.
 */
package com.ralrania.client.mixin;

import com.ralrania.client.solitude.SolitudeStretch;

import net.minecraft.class_315;
import net.minecraft.class_5498;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The camera type cannot leave first person while Solitude asks for it. */
@Mixin(class_315.class)
public abstract class OptionsCameraMixin {

    @Inject(method = "method_31043", at = @At("HEAD"), cancellable = true)
    private void downfall$firstPersonOnly(class_5498 target, CallbackInfo ci) {
        if (target != class_5498.field_26664 && SolitudeStretch.firstPersonOnly()) ci.cancel();
    }
}
