/*
 * Rewrites the float returned by method_4853 of class_1140 for each sound. A sound whose
 * method_4774 is class_3419.field_15253 is set to 0 while Skies.silence() holds. Every other case
 * has the computed value multiplied by SolitudeHush.factor for its category.
 */
package com.ralrania.client.mixin;

import com.ralrania.client.render.fx.Skies;
import com.ralrania.client.solitude.SolitudeHush;

import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_3419;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A sound's volume: background music off while the sky silences it, each category hushed during Solitude. */
@Mixin(class_1140.class)
public abstract class SoundSystemMixin {

    @Inject(method = "method_4853", at = @At("RETURN"), cancellable = true)
    private void downfall$volume(class_1113 sound, CallbackInfoReturnable<Float> cir) {
        if (sound.method_4774() == class_3419.field_15253 && Skies.silence()) {
            cir.setReturnValue(0f);
        } else {
            // When silence is off, field_15253 sounds land here too and are scaled like any other
            // category.
            cir.setReturnValue(cir.getReturnValue() * SolitudeHush.factor(sound.method_4774()));
        }
    }
}
