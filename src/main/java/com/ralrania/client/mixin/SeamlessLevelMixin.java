package com.ralrania.client.mixin;

import com.ralrania.client.solitude.SolitudeSeamless;

import net.minecraft.class_310;
import net.minecraft.class_434;
import net.minecraft.class_437;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * In Solitude the level switch does not draw its loading screen, so the world
 * changes while you are still standing in it.
 */
@Mixin(class_310.class)
public abstract class SeamlessLevelMixin {

    /** The level being switched to, while the switch runs. */
    @Inject(method = "method_1481", at = @At("HEAD"))
    private void downfall$next(class_638 level, class_434.class_9678 reason, CallbackInfo ci) {
        // This is set at HEAD and cleared at RETURN. If the switch throws, the RETURN hook does
        // not run, and the value stays set.
        SolitudeSeamless.next = level;
    }

    @Inject(method = "method_1481", at = @At("RETURN"))
    private void downfall$done(class_638 level, class_434.class_9678 reason, CallbackInfo ci) {
        SolitudeSeamless.next = null;
    }

    /** The loading screen the world switch draws — not shown in Solitude. */
    @Redirect(method = "method_1481", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_310;method_18098(Lnet/minecraft/class_437;)V"))
    private void downfall$seamless(class_310 mc, class_437 screen) {
        // When seamless, the draw and tick are skipped entirely. Otherwise the call passes through
        // unchanged.
        if (SolitudeSeamless.now(mc)) return;
        ((MinecraftInvoker) mc).downfall$updateScreenAndTick(screen);
    }
}
