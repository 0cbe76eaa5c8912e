/*
 * Two tail hooks rewrite fog that the original methods have just set. The colour hook reads the
 * three static colour channels, tints them by eye medium and writes them back, together with the
 * clear colour, only if something changed. The distance hook reads the shader fog end and start,
 * lets DeadSky and Skies adjust them in air and water only, and sets them again only on a change.
 */
package com.ralrania.client.mixin;

import com.ralrania.client.render.fx.Attr;
import com.ralrania.client.render.fx.LastHourSky;
import com.ralrania.client.render.fx.RamielSky;
import com.ralrania.client.render.fx.Skies;
import com.ralrania.client.sunray.DeadSky;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.class_4184;
import net.minecraft.class_5636;
import net.minecraft.class_638;
import net.minecraft.class_758;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** How far the eye can see, and what colour it is seen in. */
@Mixin(class_758.class)
public abstract class FogRendererMixin {

    @Shadow private static float field_4034;
    @Shadow private static float field_4033;
    @Shadow private static float field_4032;

    @Inject(method = "method_3210", at = @At("TAIL"))
    private static void downfall$fogColor(class_4184 camera, float partialTick, class_638 level, int renderDistance, float bossColorModifier, CallbackInfo ci) {
        boolean water = camera.method_19334() == class_5636.field_27886;
        Vector3f c = new Vector3f(field_4034, field_4033, field_4032);
        c = DeadSky.fogColor(c, water);
        // Air gets the LastHourSky, RamielSky and Skies fog chain, water gets only the Skies water
        // fog colour, and other media keep just DeadSky's result.
        if (!water && camera.method_19334() == class_5636.field_27888) {
            c = LastHourSky.color(c, true);
            c = RamielSky.fog(c);
            c = Skies.color(Attr.FOG_COLOR, c);
        } else if (water) {
            c = Skies.color(Attr.WATER_FOG_COLOR, c);
        }
        // The clear colour is reset along with the fog so the cleared background matches the
        // rewritten fog colour.
        if (c.x != field_4034 || c.y != field_4033 || c.z != field_4032) {
            field_4034 = c.x; field_4033 = c.y; field_4032 = c.z;
            RenderSystem.clearColor(field_4034, field_4033, field_4032, 0f);
        }
    }

    @Inject(method = "method_3211", at = @At("TAIL"))
    private static void downfall$fogEnd(class_4184 camera, class_758.class_4596 mode, float farPlaneDistance, boolean thickFog, float partialTick, CallbackInfo ci) {
        class_5636 eye = camera.method_19334();
        if (eye != class_5636.field_27888 && eye != class_5636.field_27886) return;
        float end = RenderSystem.getShaderFogEnd();
        float far = DeadSky.fogEnd(end, eye == class_5636.field_27886);
        float start = RenderSystem.getShaderFogStart();
        if (eye == class_5636.field_27886) {
            far = Skies.value(Attr.WATER_FOG_END_DISTANCE, far);
        } else if (mode == class_758.class_4596.field_20946) {
            far = Skies.value(Attr.FOG_END_DISTANCE, far);
            start = Skies.value(Attr.FOG_START_DISTANCE, start);
        }
        // The start is clamped when set: with a far of 100 and a requested start of 120, the start
        // becomes 90.
        if (far != end || start != RenderSystem.getShaderFogStart()) {
            RenderSystem.setShaderFogEnd(far);
            // The fog never starts past nine tenths of its end.
            RenderSystem.setShaderFogStart(Math.min(start, far * 0.9F));
        }
    }
}
