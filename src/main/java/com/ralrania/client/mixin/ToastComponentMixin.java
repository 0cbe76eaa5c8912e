/*
 * Cancels the injected method at its head whenever FilmPlayer reports a film playing, so toasts
 * stay undrawn until playback ends.
 */
package com.ralrania.client.mixin;

import com.ralrania.client.film.FilmPlayer;

import net.minecraft.class_332;
import net.minecraft.class_374;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_374.class)
public abstract class ToastComponentMixin {

    /**
     * Toasts are not drawn while a film plays.
     */
    @Inject(method = "method_1996", at = @At("HEAD"), cancellable = true)
    private void downfall$holdDuringFilm(class_332 graphics, CallbackInfo callbackInfo) {
        // Checked on each call and never cached, so drawing resumes on the first call after
        // playback stops.
        if (FilmPlayer.isPlaying()) {
            callbackInfo.cancel();
        }
    }
}
