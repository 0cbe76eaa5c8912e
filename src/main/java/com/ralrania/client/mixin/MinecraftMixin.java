package com.ralrania.client.mixin;

import com.ralrania.client.film.FilmPlayer;
import com.ralrania.client.visor.TargetingMode;
import com.ralrania.client.visor.VisorMenu;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Key handling while a film plays, while targeting is active and while the Visor menu is open. */
@Mixin(class_310.class)
public abstract class MinecraftMixin {

    /** Keys do nothing while a film plays. */
    @Inject(method = "method_1508", at = @At("HEAD"), cancellable = true)
    private void downfall$filmKeys(CallbackInfo ci) {
        // The whole key handling is cancelled, so vanilla sees no key presses during a film.
        if (FilmPlayer.isPlaying()) {
            ci.cancel();
            return;
        }
        // Attack fires, use leaves targeting, and the third key is swallowed.
        if (TargetingMode.active()) {
            // Each loop drains every queued press, so two quick attack presses fire twice.
            // Draining happens before vanilla's handling, so these presses never reach the world.
            while (((class_310) (Object) this).field_1690.field_1886.method_1436()) {
                TargetingMode.fire(((class_310) (Object) this).field_1724);
            }
            while (((class_310) (Object) this).field_1690.field_1904.method_1436()) TargetingMode.exit(true);
            // This press is only drained, so it cannot act once targeting ends.
            while (((class_310) (Object) this).field_1690.field_1871.method_1436()) {}
        } else if (VisorMenu.isOpen()) {
            // In the menu, attack presses are dropped and use presses close it.
            while (((class_310) (Object) this).field_1690.field_1886.method_1436()) {}
            while (((class_310) (Object) this).field_1690.field_1904.method_1436()) VisorMenu.close(true);
        }
    }
}
