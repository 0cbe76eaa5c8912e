package com.ralrania.client.mixin;

import com.ralrania.client.atmosphere.Atmosphere;
import com.ralrania.client.film.FilmPlayer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SkyRenderer;
import net.minecraft.client.renderer.state.level.SkyRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SkyRenderer.class)
public abstract class SkyRendererMixin {
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void downfall$sky(GpuBufferSlice skyFog, SkyRenderState state, CallbackInfo ci) {
        // Cancelling at HEAD skips all vanilla sky drawing, and the RETURN hook below then does
        // not run.
        if (Atmosphere.renderSky(skyFog, state)) ci.cancel();
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void downfall$afterSky(GpuBufferSlice skyFog, SkyRenderState state, CallbackInfo ci) {
        // This is reached only when vanilla's render ran to the end, not when renderSky took over.
        Atmosphere.afterGameSky(state);
    }

    @Inject(method = "renderSun", at = @At("HEAD"), cancellable = true)
    private void downfall$sun(CallbackInfo ci) {
        // Sun and moon are cancelled separately, so each must check the same flag.
        if (Atmosphere.replacesVanillaSunAndMoon()) ci.cancel();
    }

    @Inject(method = "renderMoon", at = @At("HEAD"), cancellable = true)
    private void downfall$moon(CallbackInfo ci) {
        if (Atmosphere.replacesVanillaSunAndMoon()) ci.cancel();
    }

    @Inject(method = "shouldRenderDarkDisc", at = @At("HEAD"), cancellable = true)
    private void downfall$darkDisc(float partialTick, ClientLevel level, CallbackInfoReturnable<Boolean> cir) {
        // While a film plays, draw the dark disc only when the camera is below the horizon.
        if (FilmPlayer.isPlaying()) {
            double eyeY = Minecraft.getInstance().gameRenderer.mainCamera().position().y;
            // When no film is playing, vanilla's own check decides the result.
            cir.setReturnValue(eyeY - level.getLevelData().getHorizonHeight(level) < 0.0);
        }
    }
}
