/*
 * Two return hooks. The sunrise colour array is passed through DeadSky, LastHourSky and Skies in
 * that order, each step taking the previous step's array. The cloud height is passed through
 * LastHourSky alone.
 */
package com.ralrania.client.mixin;

import com.ralrania.client.render.fx.LastHourSky;
import com.ralrania.client.render.fx.Skies;
import com.ralrania.client.sunray.DeadSky;

import net.minecraft.class_5294;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The sunrise colours on the horizon, and the height of the clouds. */
@Mixin(class_5294.class)
public abstract class DimensionSpecialEffectsMixin {

    @Inject(method = "method_28109", at = @At("RETURN"), cancellable = true)
    private void downfall$sunrise(float timeOfDay, float partialTick, CallbackInfoReturnable<float[]> cir) {
        // Whatever array the original method returned, null included, is handed to the first step
        // as it is.
        float[] rgba = cir.getReturnValue();
        rgba = DeadSky.sunrise(rgba);
        rgba = LastHourSky.sunrise(rgba);
        rgba = Skies.sunrise(rgba);
        cir.setReturnValue(rgba);
    }

    @Inject(method = "method_28108", at = @At("RETURN"), cancellable = true)
    private void downfall$clouds(CallbackInfoReturnable<Float> cir) {
        cir.setReturnValue(LastHourSky.cloudHeight(cir.getReturnValue()));
    }
}
