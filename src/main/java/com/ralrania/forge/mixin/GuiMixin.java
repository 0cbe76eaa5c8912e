package com.ralrania.forge.mixin;

import com.ralrania.client.DownfallClient;
import com.ralrania.client.film.FilmHud;
import com.ralrania.client.film.FilmPlayer;
import com.ralrania.client.visor.TargetingMode;
import com.ralrania.client.visor.VisorHud;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Gui.class)
public abstract class GuiMixin {

    /**
     * While the film plays (or the targeting visor is active) the
     * entire Minecraft interface gives way to the film and visor overlays.
     * Everything else is cancelled.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void downfall$filmOverlay(GuiGraphics graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        // Either condition alone hides the whole vanilla interface and the registered HUD layers.
        if (FilmPlayer.isPlaying() || TargetingMode.active()) {
            FilmHud.draw(graphics, deltaTracker.getGameTimeDeltaPartialTick(true));
            VisorHud.draw(graphics, deltaTracker.getGameTimeDeltaPartialTick(false));
            // Cancelling at HEAD skips the rest of render, including the TAIL hook below, so the
            // visor is drawn only once per frame here.
            ci.cancel();
        }
    }

    /** Draws the registered HUD layers on top of the vanilla interface. */
    @Inject(method = "render", at = @At("TAIL"))
    private void downfall$hud(GuiGraphics graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        float pt = deltaTracker.getGameTimeDeltaPartialTick(true);
        // Layers draw in list order, so a later entry paints over an earlier one.
        for (DownfallClient.HudLayer layer : DownfallClient.HUD) {
            layer.drawer().render(graphics, pt);
        }
        // The visor overlay goes above the HUD layers
        VisorHud.draw(graphics, deltaTracker.getGameTimeDeltaPartialTick(false));
    }
}
