/*
 * Injects into class_757 at three points. At HEAD of method_3188 it hands the tick progress to
 * FilmPlayer.beginFrame. At the RETURN of method_3196 it replaces the computed value with the fov
 * of FilmPlayer.currentFrame. After the main target's method_1235 call inside method_3192 it runs
 * DownfallClient.afterPostEffects. With no current frame, the game's own fov stands.
 */
package com.ralrania.client.mixin;

import com.ralrania.client.DownfallClient;
import com.ralrania.client.film.FilmPlayer;
import com.ralrania.client.film.Frame;

import net.minecraft.class_4184;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** The film's frame and field of view, and the passes drawn over the finished picture. */
@Mixin(class_757.class)
public abstract class GameRendererMixin {

    /**
     * This runs at HEAD, before the camera is placed, so CameraMixin poses it from this frame.
     */
    @Inject(method = "method_3188", at = @At("HEAD"))
    private void downfall$filmFrame(class_9779 deltaTracker, CallbackInfo ci) {
        FilmPlayer.beginFrame(deltaTracker.method_60637(true));
    }

    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void downfall$filmFov(class_4184 camera, float partialTick, boolean changingFov, CallbackInfoReturnable<Double> cir) {
        Frame frame = FilmPlayer.currentFrame();
        // The float fov is widened to double to fit the Double return type.
        if (frame != null) cir.setReturnValue((double) frame.camera.fov);
    }

    /**
     * After the game's post effects the main target is bound again; the impact frames and the
     * Solitude view are drawn over it there, under the HUD.
     */
    @Inject(method = "method_3192", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_276;method_1235(Z)V", shift = At.Shift.AFTER))
    private void downfall$afterPostEffects(class_9779 deltaTracker, boolean tick, CallbackInfo ci) {
        // Placed after the call rather than before it, so whatever afterPostEffects draws goes to
        // the target that method_1235 has just bound.
        DownfallClient.afterPostEffects();
    }
}
