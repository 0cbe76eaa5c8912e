package com.ralrania.client.mixin;

import com.ralrania.client.render.fx.LastHourSky;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Lets the Last Hour shift the client day-clock (see
 * {@link com.ralrania.client.render.fx.LastHourSky#shift}). Targeted by name because the class
 * is not accessible.
 */
@Mixin(targets = "net.minecraft.client.ClientClockManager$ClientClockInstance")
public abstract class ClientClockInstanceMixin {
    /**
     * This runs at RETURN so the shift applies to the tick total vanilla has already computed.
     */
    @Inject(method = "totalTicks", at = @At("RETURN"), cancellable = true)
    private void downfall$lastHour(CallbackInfoReturnable<Long> cir) {
        long real = cir.getReturnValue();
        long shifted = LastHourSky.shift(real);
        // The return value is replaced only when the shift changed it.
        if (shifted != real) cir.setReturnValue(shifted);
    }
}
