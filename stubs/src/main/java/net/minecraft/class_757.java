// Stand-in for Minecraft's client/render/GameRenderer (class_757): holds the camera and draws a frame: the
// world (the camera placed, the projection set from the field of view, then the world renderer), the HUD and
// the open screen over it, whose text it keeps. There is no renderer: shader programs are not loaded.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import org.joml.Matrix4f;

public class class_757 {
	private final class_310 client;
	private final class_4184 camera = new class_4184();
	private java.util.List<String> lastHud = java.util.List.of();
	private java.util.List<String> lastScreen = java.util.List.of();

	public class_757(class_310 client) { this.client = client; }

	public class_4184 method_19418() { return camera; }

	/** The far plane: four times the view distance in blocks, as the game sets it. */
	public float method_32796() { return client.field_1690.method_38521() * 16 * 4.0F; }

	/** Loads the core shader programs: the mods register theirs; the stand-in loads none of them. */
	public void method_34538(class_5912 factory) {
		try {
			net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback.EVENT.invoker().registerShaders((id, format, loaded) -> {});
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	/** Draws one frame: the world when there is one, then the HUD, then the open screen with the cursor. */
	public void method_3192(class_9779 tickCounter, boolean tick) {
		if (client.field_1687 != null && client.field_1724 != null) {
			method_3188(tickCounter);
			// After the world (and the post effects, of which the stand-in has none) the main target is drawn to again.
			client.method_1522().method_1235(true);
		}
		class_332 context = new class_332(client);
		client.standInHud().method_1753(context, tickCounter);
		lastHud = context.standInDrawnText();
		class_332 screenContext = new class_332(client);
		if (client.field_1755 != null) client.field_1755.method_25394(screenContext, (int) client.field_1729.standInGuiX(),
				(int) client.field_1729.standInGuiY(), tickCounter.method_60638());
		lastScreen = screenContext.standInDrawnTextAt();
	}

	/**
	 * Draws the world: the camera is placed at the player, the projection is set from the field of view, then the
	 * world renderer draws from the camera.
	 */
	public void method_3188(class_9779 tickCounter) {
		float tickDelta = tickCounter.method_60637(true);
		camera.method_19321(client.field_1687, client.field_1724, false, false, tickDelta);
		double fov = method_3196(camera, tickDelta, true);
		class_276 target = client.method_1522();
		RenderSystem.setProjectionMatrix(new Matrix4f().perspective((float) Math.toRadians(fov),
				(float) target.field_1482 / target.field_1481, 0.05F, method_32796()), class_8251.field_43360);
		client.field_1769.method_22710(tickCounter, camera, this);
	}

	/** The field of view in degrees: the stand-in has no fov option, so the options' default, 70. */
	private double method_3196(class_4184 camera, float tickDelta, boolean changingFov) { return 70.0; }

	/** Stand-in: the text the HUD drew in the last frame. */
	public java.util.List<String> standInLastHud() { return lastHud; }

	/** Stand-in: the text the open screen drew in the last frame, each after its x and y. */
	public java.util.List<String> standInLastScreen() { return lastScreen; }
}
