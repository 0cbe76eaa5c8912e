package com.ralrania.neoforge.mixin;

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

/**
 * <p>While a film plays or targeting mode is active the vanilla HUD is replaced
 * by the film and visor overlays; otherwise the visor is drawn on top of the HUD.
 */
@Mixin(Gui.class)
public abstract class GuiMixin {

    /**
     * Cancelling here skips vanilla rendering and the TAIL hook below. The visor is therefore
     * drawn here as well, and never twice in one frame.
     */
    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void downfall$filmOverlay(GuiGraphics graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        if (FilmPlayer.isPlaying() || TargetingMode.active()) {
            FilmHud.draw(graphics, deltaTracker.getGameTimeDeltaPartialTick(true));
            VisorHud.draw(graphics, deltaTracker.getGameTimeDeltaPartialTick(false));
            ci.cancel();
        }
    }

    /**
     * Reached only when the HEAD hook did not cancel.
     */
    @Inject(method = "render", at = @At("TAIL"))
    private void downfall$visor(GuiGraphics graphics, DeltaTracker deltaTracker, CallbackInfo ci) {
        VisorHud.draw(graphics, deltaTracker.getGameTimeDeltaPartialTick(false));
    }
}
