/*
 * Cancels the static target method at its head for a given level and chunk whenever either Impact
 * world reports that place barren, so nothing is spawned there.
 */
package com.ralrania.mixin;

import com.ralrania.world.FirstImpactWorld;
import com.ralrania.world.ThirdImpactWorld;

import net.minecraft.class_1948;
import net.minecraft.class_2818;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1948.class)
public abstract class NaturalSpawnerMixin {

    /** No natural spawning of any kind where the Impact worlds are barren. */
    @Inject(method = "method_27821", at = @At("HEAD"), cancellable = true)
    private static void downfall$noSouls(class_3218 level, class_2818 chunk, class_1948.class_5262 state,
                                         boolean friendlies, boolean monsters, boolean persistent, CallbackInfo callbackInfo) {
        // ThirdImpactWorld judges by level alone and is asked first. FirstImpactWorld also
        // receives the chunk's two position coordinates, so it can decide chunk by chunk. The ||
        // skips that second call once the first returns true.
        if (ThirdImpactWorld.barren(level)
                || FirstImpactWorld.barren(level, chunk.method_12004().method_33940(), chunk.method_12004().method_33942())) {
            callbackInfo.cancel();
        }
    }
}
