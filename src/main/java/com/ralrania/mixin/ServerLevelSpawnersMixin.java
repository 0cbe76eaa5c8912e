/*
 * Cancels method_29202 on the server level at its start whenever ThirdImpactWorld reports the
 * level barren.
 */
package com.ralrania.mixin;

import com.ralrania.world.ThirdImpactWorld;

import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3218.class)
public abstract class ServerLevelSpawnersMixin {
    /**
     * Skips the level's spawner tick while the level is barren.
     */
    @Inject(method = "method_29202", at = @At("HEAD"), cancellable = true)
    private void downfall$noSouls(boolean spawnEnemies, boolean spawnFriendlies, CallbackInfo ci) {
        // The check runs on every call, so spawning starts again on the first call after barren
        // returns false. Neither flag matters while the level is barren.
        if (ThirdImpactWorld.barren((class_3218) (Object) this)) {
            ci.cancel();
        }
    }
}
