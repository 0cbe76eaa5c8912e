// Stand-in for Minecraft's com.mojang.blaze3d.systems.RenderSystem: the render state the drawing code sets and
// reads back (matrices, fog, shader colour). State changes are kept, not made in the window's OpenGL context: nothing of
// the game's is drawn.
package com.mojang.blaze3d.systems;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

import com.mojang.blaze3d.platform.GlStateManager;

import net.minecraft.class_8251;

public final class RenderSystem {
	private static Matrix4f projectionMatrix = new Matrix4f();
	private static Matrix4f savedProjectionMatrix = new Matrix4f();
	private static class_8251 vertexSorting = class_8251.field_43360;
	private static class_8251 savedVertexSorting = class_8251.field_43360;
	private static final Matrix4fStack modelViewStack = new Matrix4fStack(16);
	private static Matrix4f modelViewMatrix = new Matrix4f();
	private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
	private static final float[] shaderFogColor = {0.0F, 0.0F, 0.0F, 0.0F};
	private static float shaderFogStart;
	private static float shaderFogEnd = 1.0F;

	private RenderSystem() {}

	/**
	 * Checks nothing here. The game's version throws IllegalStateException when called off the
	 * render thread.
	 */
	public static void assertOnRenderThread() {}

	/**
	 * These calls keep no state and reach no GL, unlike the game's, which pass them on to
	 * GlStateManager.
	 */
	public static void enableBlend() {}
	public static void disableBlend() {}
	public static void defaultBlendFunc() {}
	public static void blendFunc(GlStateManager.class_4535 src, GlStateManager.class_4534 dst) {}
	public static void blendFuncSeparate(GlStateManager.class_4535 srcColor, GlStateManager.class_4534 dstColor,
			GlStateManager.class_4535 srcAlpha, GlStateManager.class_4534 dstAlpha) {}
	public static void enableDepthTest() {}
	public static void disableDepthTest() {}
	public static void depthFunc(int func) {}
	public static void depthMask(boolean mask) {}
	public static void enableCull() {}
	public static void disableCull() {}
	public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {}
	public static void activeTexture(int texture) {}
	public static void clearColor(float red, float green, float blue, float alpha) {}
	public static void clearDepth(double depth) {}
	public static void clear(int mask, boolean getError) {}

	public static void setShaderColor(float red, float green, float blue, float alpha) {
		shaderColor[0] = red;
		shaderColor[1] = green;
		shaderColor[2] = blue;
		shaderColor[3] = alpha;
	}

	public static void setShaderFogStart(float start) { shaderFogStart = start; }
	public static float getShaderFogStart() { return shaderFogStart; }
	public static void setShaderFogEnd(float end) { shaderFogEnd = end; }
	public static float getShaderFogEnd() { return shaderFogEnd; }
	public static float[] getShaderFogColor() { return shaderFogColor; }

	public static void setProjectionMatrix(Matrix4f matrix, class_8251 sorting) {
		projectionMatrix = new Matrix4f(matrix);
		vertexSorting = sorting;
	}

	public static Matrix4f getProjectionMatrix() { return projectionMatrix; }

	public static void backupProjectionMatrix() {
		savedProjectionMatrix = projectionMatrix;
		savedVertexSorting = vertexSorting;
	}

	public static void restoreProjectionMatrix() {
		projectionMatrix = savedProjectionMatrix;
		vertexSorting = savedVertexSorting;
	}

	public static Matrix4fStack getModelViewStack() { return modelViewStack; }

	public static void applyModelViewMatrix() { modelViewMatrix = new Matrix4f(modelViewStack); }

	public static Matrix4f getModelViewMatrix() { return modelViewMatrix; }
}
