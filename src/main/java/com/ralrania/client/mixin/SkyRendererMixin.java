package com.ralrania.client.mixin;

import com.ralrania.client.atmosphere.Atmosphere;
import com.ralrania.client.film.FilmPlayer;

import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_746;
import net.minecraft.class_761;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_761.class)
public abstract class SkyRendererMixin {
    @Inject(method = "method_3257", at = @At("HEAD"), cancellable = true)
    private void downfall$sky(Matrix4f view, Matrix4f projection, float partialTick, class_4184 camera, boolean foggy, Runnable skyFog, CallbackInfo ci) {
        // The sky is drawn once a frame, so its matrices are the level's for this frame.
        Atmosphere.levelProjection(projection);
        Atmosphere.levelView(view);
        // Cancelling at HEAD skips all vanilla sky drawing, and the RETURN hook below then does
        // not run.
        if (Atmosphere.renderSky(skyFog, foggy)) ci.cancel();
    }

    @Inject(method = "method_3257", at = @At("RETURN"))
    private void downfall$afterSky(Matrix4f view, Matrix4f projection, float partialTick, class_4184 camera, boolean foggy, Runnable skyFog, CallbackInfo ci) {
        // This is reached only when vanilla's render ran to the end, not when renderSky took over.
        Atmosphere.afterGameSky();
    }

    @Redirect(method = "method_3257", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_286;method_43433(Lnet/minecraft/class_9801;)V", ordinal = 1))
    private void downfall$sun(class_9801 sun) {
        // Sun and moon are cancelled separately, so each must check the same flag.
        if (Atmosphere.replacesVanillaSunAndMoon()) sun.close();
        else class_286.method_43433(sun);
    }

    @Redirect(method = "method_3257", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_286;method_43433(Lnet/minecraft/class_9801;)V", ordinal = 2))
    private void downfall$moon(class_9801 moon) {
        if (Atmosphere.replacesVanillaSunAndMoon()) moon.close();
        else class_286.method_43433(moon);
    }

    @Redirect(method = "method_3257", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_746;method_5836(F)Lnet/minecraft/class_243;"))
    private class_243 downfall$darkDisc(class_746 player, float partialTick) {
        // While a film plays, draw the dark disc only when the camera is below the horizon.
        // When no film is playing, vanilla's own check (the player's eye) decides the result.
        return FilmPlayer.isPlaying() ? class_310.method_1551().field_1773.method_19418().method_19326() : player.method_5836(partialTick);
    }

    @Inject(method = "method_3259", at = @At("HEAD"), cancellable = true)
    private void downfall$clouds(class_4587 matrices, Matrix4f view, Matrix4f projection, float partialTick, double cameraX, double cameraY, double cameraZ, CallbackInfo ci) {
        // Vanilla's flat clouds stop only when the marched deck was drawn this frame.
        if (Atmosphere.cancelVanillaClouds()) ci.cancel();
    }
}
