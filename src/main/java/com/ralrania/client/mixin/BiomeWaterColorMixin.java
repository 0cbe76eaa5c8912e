/*
 * Each hook runs as a biome colour getter returns, reads the packed colour it computed and
 * replaces it with the result of the mod's effects, so the altered colour is what callers receive.
 */
package com.ralrania.client.mixin;

import com.ralrania.client.render.fx.ThirdImpactSky;
import com.ralrania.client.sunray.BoilingWaterFx;

import net.minecraft.class_1959;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The biome's grass, foliage and water colours, passed through the mod's
 * effects before they are used.
 */
@Mixin(class_1959.class)
public abstract class BiomeWaterColorMixin {

    @Inject(method = "method_8711", at = @At("RETURN"), cancellable = true)
    private void downfall$deadGrass(double x, double z, CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(ThirdImpactSky.grassColor(cir.getReturnValueI()));
    }

    @Inject(method = "method_8698", at = @At("RETURN"), cancellable = true)
    private void downfall$deadLeaves(CallbackInfoReturnable<Integer> cir) {
        cir.setReturnValue(ThirdImpactSky.foliageColor(cir.getReturnValueI()));
    }

    @Inject(method = "method_8687", at = @At("RETURN"), cancellable = true)
    private void downfall$murk(CallbackInfoReturnable<Integer> cir) {
        // Water goes through BoilingWaterFx first and ThirdImpactSky second, so the ThirdImpactSky
        // tint is applied on top of the boiling tint.
        cir.setReturnValue(ThirdImpactSky.waterColor(BoilingWaterFx.waterColor(cir.getReturnValueI())));
    }
}
