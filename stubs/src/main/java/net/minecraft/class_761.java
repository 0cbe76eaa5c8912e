// Stand-in for Minecraft's client/render/WorldRenderer (class_761): draws the world. There is no renderer, so
// drawing a frame only goes through the game's steps (sky, block outline, clouds) and lets the mods draw theirs
// (their hooks there, with OpenGL in the window's context, and Fabric API's world render events), and reloading
// rebuilds nothing. The game's own sky and clouds draw nothing.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_761 {
	public void method_3279() {}

	/** Draws the world for a frame, seen from the camera. */
	public void method_22710(class_9779 tickCounter, class_4184 camera, class_757 gameRenderer) {
		float tickDelta = tickCounter.method_60637(false);
		Matrix4f view = new Matrix4f().rotation(camera.method_23767().conjugate(new Quaternionf()));
		Matrix4f projection = RenderSystem.getProjectionMatrix();
		WorldRenderContext context = () -> tickCounter;
		// The sky, with its fog (the stand-in's overworld has no thick fog, and there is no boss bar to thicken it).
		float viewDistance = class_310.method_1551().field_1690.method_38521() * 16.0F;
		method_3257(view, projection, tickDelta, camera, false,
				() -> class_758.method_3211(camera, class_758.class_4596.SKY, viewDistance, false, tickDelta));
		// entities
		class_310.method_1551().method_1561().standInRender(class_310.method_1551().field_1687, camera, tickDelta);
		// There is no crosshair target in the stand-in.
		WorldRenderEvents.BEFORE_BLOCK_OUTLINE.invoker().beforeBlockOutline(context, null);
		class_243 pos = camera.method_19326();
		method_3259(new class_4587(), view, projection, tickDelta, pos.field_1352, pos.field_1351, pos.field_1350);
		WorldRenderEvents.LAST.invoker().onLast(context);
	}

	/**
	 * Draws the sky: the sky fog first, then, unless the fog is thick, the sunrise band (when the sun is near the
	 * horizon), the sun, the moon, and the dark lower half while the eye is below the horizon.
	 */
	public void method_3257(Matrix4f view, Matrix4f projection, float tickDelta, class_4184 camera, boolean thickFog, Runnable fogCallback) {
		fogCallback.run();
		if (thickFog) return;
		class_310 client = class_310.method_1551();
		class_638 world = client.field_1687;
		if (world.method_28103().method_28109(world.method_30274(tickDelta), tickDelta) != null) class_286.method_43433(quad());
		class_286.method_43433(quad()); // the sun
		// No stars follow; the game draws them after the moon while their brightness is above
		// zero.
		class_286.method_43433(quad()); // the moon
		if (client.field_1724.method_5836(tickDelta).field_1351 - world.method_28104().method_28105(world) < 0.0) {
			// the dark lower half: a prebuilt buffer, nothing to release
		}
	}

	/** Draws the game's flat clouds around the camera. */
	public void method_3259(class_4587 matrices, Matrix4f view, Matrix4f projection, float tickDelta, double cameraX, double cameraY, double cameraZ) {}

	/** One quad, built to be drawn. */
	private static class_9801 quad() {
		class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1592);
		for (int i = 0; i < 4; i++) buffer.method_22912(0.0F, 100.0F, 0.0F);
		return buffer.method_60800();
	}
}
