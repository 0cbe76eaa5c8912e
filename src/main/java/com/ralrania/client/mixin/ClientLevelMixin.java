/*
 * Four return hooks rewrite the level's sky colour, cloud colour, sky light factor and star
 * brightness. Both colours run through one fixed chain: DeadSky on the returned vector, then
 * LastHourSky, then a RamielSky step, then the Skies attribute override, so Skies has the last
 * word over all earlier tints. The two scalar values go through LastHourSky first and Skies
 * second.
 */
package com.ralrania.client.mixin;

import com.ralrania.client.render.fx.Attr;
import com.ralrania.client.render.fx.LastHourSky;
import com.ralrania.client.render.fx.RamielSky;
import com.ralrania.client.render.fx.Skies;
import com.ralrania.client.sunray.DeadSky;

import net.minecraft.class_243;
import net.minecraft.class_638;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Sky and cloud colours, sky light and star brightness under the mod's skies. */
@Mixin(class_638.class)
public abstract class ClientLevelMixin {

    @Inject(method = "method_23777", at = @At("RETURN"), cancellable = true)
    private void downfall$sky(class_243 pos, float partialTick, CallbackInfoReturnable<class_243> cir) {
        class_243 dead = DeadSky.skyColor(cir.getReturnValue());
        // DeadSky works on the double vector, while the later steps take a float Vector3f, so the
        // colour is converted once here and rebuilt as a double vector at the end.
        Vector3f c = dead.method_46409();
        // The false flag marks this as not a fog colour; the fog hook passes true to the same
        // method.
        c = LastHourSky.color(c, false);
        c = RamielSky.sky(c);
        c = Skies.color(Attr.SKY_COLOR, c);
        cir.setReturnValue(new class_243(c.x, c.y, c.z));
    }

    @Inject(method = "method_23785", at = @At("RETURN"), cancellable = true)
    private void downfall$clouds(float partialTick, CallbackInfoReturnable<class_243> cir) {
        class_243 dead = DeadSky.cloudColor(cir.getReturnValue());
        Vector3f c = dead.method_46409();
        c = LastHourSky.color(c, false);
        c = RamielSky.clouds(c);
        c = Skies.color(Attr.CLOUD_COLOR, c);
        cir.setReturnValue(new class_243(c.x, c.y, c.z));
    }

    @Inject(method = "method_23783", at = @At("RETURN"), cancellable = true)
    private void downfall$skyLight(float partialTick, CallbackInfoReturnable<Float> cir) {
        float light = LastHourSky.skyDarken(cir.getReturnValue());
        cir.setReturnValue(Skies.value(Attr.SKY_LIGHT_FACTOR, light));
    }

    @Inject(method = "method_23787", at = @At("RETURN"), cancellable = true)
    private void downfall$stars(float partialTick, CallbackInfoReturnable<Float> cir) {
        cir.setReturnValue(Skies.value(Attr.STAR_BRIGHTNESS, LastHourSky.starBrightness(cir.getReturnValue())));
    }
}
