/*
 * Cancels the HUD render method at its head whenever SolitudeBlink reports the HUD hidden, so no
 * HUD is drawn that frame.
 */
package com.ralrania.client.mixin;

import com.ralrania.client.solitude.SolitudeBlink;

import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The HUD is skipped while Solitude hides it. */
@Mixin(class_329.class)
public abstract class GuiSolitudeMixin {

    @Inject(method = "method_1753", at = @At("HEAD"), cancellable = true)
    private void downfall$hidden(CallbackInfo ci) {
        if (SolitudeBlink.hudHidden()) ci.cancel();
    }
}
