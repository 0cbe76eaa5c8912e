package com.ralrania.client.render;

import com.ralrania.Downfall;
import com.ralrania.client.film.Frame;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import javax.annotation.Nullable;

import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5944;
import net.minecraft.class_6367;

/**
 * Renders "impact frames": a full-screen layer drawn directly over the main target.
 *
 * One fragment program ({@link FxShaders#impact()}) does all of it. The main target is copied into a private buffer;
 * the shader samples that buffer and writes the impact over the main target with blending disabled. A frame-hold
 * simply skips the re-copy, freezing the previous snapshot.
 */
public final class ImpactFrames {

	/** Private snapshot of the main target, recreated if its size changes. */
	@Nullable
	private static class_6367 copy;
	/** Whether {@link #copy} currently holds the picture being impacted. */
	private static boolean copied;
	/** Latches after a runtime failure so a broken feature cannot crash every later frame. */
	private static boolean failed;
	/** Warn-log budget for frames skipped because of non-finite parameters. */
	private static int logged;

	private ImpactFrames() {}

	/** Draws any active impact effects of {@code frame} at {@code time} over the main target. */
	public static void apply(@Nullable Frame frame, float time) {
		// failed is never cleared in this class, so one exception disables impact frames for the
		// rest of the session.
		if (frame == null || failed || !active(frame)) return;
		try {
			draw(frame, time);
		} catch (RuntimeException e) {
			failed = true;
			Downfall.LOGGER.error("Impact frames failed; turning them off", e);
		}
	}

	/** Whether any visual impact effect contributes this frame. */
	public static boolean active(Frame frame) {
		return frame.impact > 0.001F || frame.speedLines > 0.001F || frame.impactRing > 0.001F
				|| (frame.impactCracks > 0.001F && frame.impactCrackAlpha > 0.001F) || frame.impactZoom > 0.001F
				|| frame.impactChroma > 0.001F || frame.impactPunch > 0.001F || Math.abs(frame.impactWarp) > 0.001F
				|| frame.impactHold || frame.impactRipple > 0.001F
				|| frame.impactDarkRing > 0.001F || frame.shimmer > 0.001F
				|| frame.defocus > 0.001F || frame.glare > 0.001F;
	}

	private static void draw(Frame frame, float time) {
		class_5944 shader = FxShaders.impact();
		if (shader == null) {
			return;
		}
		if (!finite(frame.impactX, frame.impactY, frame.impactRing, frame.impactZoom, frame.impactChroma,
				frame.impactPunch, frame.impactCracks, time)) {
			// At most 20 warnings are logged. Later skips are silent while the counter keeps
			// counting.
			if (logged++ < 20) {
				Downfall.LOGGER.warn(
						"Impact frame skipped: center {},{} ring {} zoom {} chroma {} punch {} cracks {} time {}",
						frame.impactX, frame.impactY, frame.impactRing, frame.impactZoom, frame.impactChroma,
						frame.impactPunch, frame.impactCracks, time);
			}
			return;
		}
		class_276 main = class_310.method_1551().method_1522();
		int width = main.field_1482;
		int height = main.field_1481;
		// A new buffer holds no picture, so copied is reset, which forces a fresh snapshot even if
		// a hold is requested.
		if (copy == null || copy.field_1482 != width || copy.field_1481 != height) {
			if (copy != null) copy.method_1238();
			copy = new class_6367(width, height, false, class_310.field_1703);
			copy.method_58226(9729); // GL_LINEAR
			copied = false;
		}
		// A hold freezes only an existing snapshot. The first held frame still copies.
		boolean hold = frame.impactHold && copied;
		if (!hold) {
			// Snapshot the main target into the private copy (GL_READ_FRAMEBUFFER / GL_DRAW_FRAMEBUFFER).
			GlStateManager._glBindFramebuffer(36008, main.field_1476);
			GlStateManager._glBindFramebuffer(36009, copy.field_1476);
			// GL_COLOR_BUFFER_BIT, GL_NEAREST
			GlStateManager._glBlitFrameBuffer(0, 0, width, height, 0, 0, width, height,
					16384, 9728);
			copied = true;
		}

		// Bind the snapshot and the effect parameters.
		main.method_1235(true);
		shader.method_34583("InSampler", copy.method_30277());
		shader.method_35785("Params").method_1254(Math.min(1f, frame.impact), frame.impactInvert ? 1f : 0f,
				time, frame.speedLines);
		// impactY is flipped. Height is floored at 1 to avoid dividing by zero in the aspect
		// ratio. The last value steps three times per time unit and wraps after 97 steps, so time
		// 10.5 gives 31.
		shader.method_35785("Center").method_1254(frame.impactX, 1f - frame.impactY,
				(float) width / Math.max(1, height), (float) (Math.floor(time * 3f) % 97.0));
		setColor(shader, "Dark", frame.impactDark);
		setColor(shader, "Mid", frame.impactMid);
		setColor(shader, "Light", frame.impactLight);
		shader.method_35785("Extra").method_1254(frame.impactStyle, frame.impactRing,
				Math.min(1f, frame.impactCracks), Math.min(1f, frame.impactZoom));
		shader.method_35785("Extra2").method_1254(Math.min(1f, frame.impactChroma), frame.impactSeed,
				Math.min(1f, frame.impactCrackAlpha), Math.min(0.3f, frame.impactPunch));
		shader.method_35785("Extra3").method_1254(
				class_3532.method_15363(frame.impactWarp, -1f, 1f),
				Math.min(1f, frame.impactRipple), Math.min(1f, frame.impactDarkRing),
				Math.min(1f, frame.shimmer));
		shader.method_35785("Extra4").method_1254(
				class_3532.method_15363(frame.defocus, 0f, 1f), class_3532.method_15363(frame.glare, 0f, 1f),
				0f, 0f);
		shader.method_34586();
		// The shader writes the final picture from the snapshot, so blending would mix it with
		// what it replaces. Depth is off and unwritten, so the quad covers everything. Depth state
		// is restored below, but blending is not.
		RenderSystem.disableBlend();
		RenderSystem.disableDepthTest();
		RenderSystem.depthMask(false);

		// One fullscreen quad in clip space; the shader does all the work.
		class_287 builder = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1592);
		builder.method_22912(-1f, -1f, 0f);
		builder.method_22912(1f, -1f, 0f);
		builder.method_22912(1f, 1f, 0f);
		builder.method_22912(-1f, 1f, 0f);
		class_286.method_43437(builder.method_60800());
		shader.method_34585();

		RenderSystem.depthMask(true);
		RenderSystem.enableDepthTest();
	}

	/** Rejects NaN/infinity before they reach the fullscreen pass. */
	private static boolean finite(float... values) {
		for (float value : values) {
			if (!Float.isFinite(value)) return false;
		}
		return true;
	}

	private static void setColor(class_5944 shader, String name, int rgb) {
		// The top byte of rgb is ignored, and alpha is always sent as 1.
		shader.method_35785(name).method_1254((rgb >> 16 & 255) / 255f, (rgb >> 8 & 255) / 255f,
				(rgb & 255) / 255f, 1f);
	}
}
