// Stand-in for Minecraft's client/render/BackgroundRenderer (class_758): the fog colour and fog range. The
// colour is the world's sky colour at the camera; fog ranges are set into RenderSystem.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_758 {
	private static float field_4034;
	private static float field_4033;
	private static float field_4032;

	private class_758() {}

	public static void method_3210(class_4184 camera, float tickDelta, class_638 world, int viewDistance, float skyDarkness) {
		class_243 sky = world.method_23777(camera.method_19326(), tickDelta);
		field_4034 = (float) sky.field_1352;
		field_4033 = (float) sky.field_1351;
		field_4032 = (float) sky.field_1350;
		RenderSystem.clearColor(field_4034, field_4033, field_4032, 0.0F);
	}

	public static void method_3211(class_4184 camera, class_4596 fogType, float viewDistance, boolean thickFog, float tickDelta) {
		// thickFog and submersion are ignored; the game's thick fog spans 5% of viewDistance to
		// half of min(viewDistance, 192).
		RenderSystem.setShaderFogStart(fogType == class_4596.SKY ? 0.0F : viewDistance - class_3532.method_15363(viewDistance / 10.0F, 4.0F, 64.0F));
		RenderSystem.setShaderFogEnd(viewDistance);
	}

	/**
	 * Stand-in for BackgroundRenderer$FogType (class_4596), in declaration order: sky fog, terrain fog (#1).
	 * The sky fog carries a readable stand-in name.
	 */
	public enum class_4596 {
		SKY,
		field_20946
	}
}
