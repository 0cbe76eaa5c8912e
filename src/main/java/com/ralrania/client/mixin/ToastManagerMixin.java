/*
 * Cancels ToastManager's update and extractRenderState whenever FilmPlayer reports a film playing,
 * so toasts neither advance nor draw.
 */
package com.ralrania.client.mixin;

import com.ralrania.client.film.FilmPlayer;

import net.minecraft.client.gui.components.toasts.ToastManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Holds toast updates and rendering while a film plays.
 */
@Mixin(ToastManager.class)
public abstract class ToastManagerMixin {
    /**
     * Both methods share one handler, each stopped at its start before vanilla does any work.
     */
    @Inject(method = {"update", "extractRenderState"}, at = @At("HEAD"), cancellable = true)
    private void downfall$holdDuringFilm(CallbackInfo ci) {
        if (FilmPlayer.isPlaying()) ci.cancel();
    }
}
