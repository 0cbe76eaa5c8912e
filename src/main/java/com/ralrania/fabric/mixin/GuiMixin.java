/*
 * Hooks the start and end of method_1753 on class_329. At the start, while a film plays or
 * targeting is active, it draws the film HUD and then the visor HUD and cancels the rest of the
 * method. Otherwise the method runs normally and the visor HUD is drawn at its tail.
 */
package com.ralrania.fabric.mixin;

import com.ralrania.client.film.FilmHud;
import com.ralrania.client.film.FilmPlayer;
import com.ralrania.client.visor.TargetingMode;
import com.ralrania.client.visor.VisorHud;

import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class GuiMixin {
    @Inject(method = "method_1753", at = @At("HEAD"), cancellable = true)
    private void downfall$filmOverlay(class_332 graphics, class_9779 deltaTracker, CallbackInfo ci) {
        if (FilmPlayer.isPlaying() || TargetingMode.active()) {
            // During film playback or targeting, our overlays replace the vanilla ones.
            FilmHud.draw(graphics, deltaTracker.method_60637(true));
            VisorHud.draw(graphics, deltaTracker.method_60637(false));
            // Cancelling at HEAD also skips the TAIL hook, so in that frame the visor is drawn
            // once, here.
            ci.cancel();
        }
    }

    @Inject(method = "method_1753", at = @At("TAIL"))
    private void downfall$visor(class_332 graphics, class_9779 deltaTracker, CallbackInfo ci) {
        VisorHud.draw(graphics, deltaTracker.method_60637(false));
    }
}
