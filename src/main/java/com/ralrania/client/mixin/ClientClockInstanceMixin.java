package com.ralrania.client.mixin;

import com.ralrania.client.render.fx.LastHourSky;
import com.ralrania.client.render.fx.Skies;

import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the Last Hour shift the client day-clock (see
 * {@link com.ralrania.client.render.fx.LastHourSky#shift}), and the skies set it to their sun or
 * moon angle ({@link Skies#dayTime}): the client world's time of day, which its sky angle follows.
 */
@Mixin(class_638.class_5271.class)
public abstract class ClientClockInstanceMixin {
    /**
     * This runs at RETURN so the shift applies to the tick total vanilla has already computed.
     */
    @Inject(method = "method_217", at = @At("RETURN"), cancellable = true)
    private void downfall$lastHour(CallbackInfoReturnable<Long> cir) {
        long real = cir.getReturnValue();
        // Skies runs last, so an overridden sun or moon angle has the final say within the day.
        long shifted = Skies.dayTime(LastHourSky.shift(real));
        // The return value is replaced only when the shift changed it.
        if (shifted != real) cir.setReturnValue(shifted);
    }
}
