// Stand-in for Minecraft's com.mojang.blaze3d.platform.GlStateManager: the thin layer over GL calls, made in the
// window's OpenGL context (class_1041) without the game's state caching.
package com.mojang.blaze3d.platform;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;

public final class GlStateManager {
	private GlStateManager() {}

	public static int _genTexture() { return GL11.glGenTextures(); }
	public static void _bindTexture(int texture) { GL11.glBindTexture(GL11.GL_TEXTURE_2D, texture); }
	public static void _activeTexture(int texture) { GL13.glActiveTexture(texture); }
	public static void _texParameter(int target, int name, int param) { GL11.glTexParameteri(target, name, param); }
	public static void _viewport(int x, int y, int width, int height) { GL11.glViewport(x, y, width, height); }
	/**
	 * getError is ignored here. The game's version also calls glGetError after the clear when it
	 * is true.
	 */
	public static void _clear(int mask, boolean getError) { GL11.glClear(mask); }
	public static void _glUseProgram(int program) { GL20.glUseProgram(program); }

	public static int _glGenBuffers() { return GL15.glGenBuffers(); }
	public static void _glBindBuffer(int target, int buffer) { GL15.glBindBuffer(target, buffer); }
	public static void _glBufferData(int target, ByteBuffer data, int usage) { GL15.glBufferData(target, data, usage); }
	public static void _glDeleteBuffers(int buffer) { GL15.glDeleteBuffers(buffer); }

	public static int _glGenVertexArrays() { return GL30.glGenVertexArrays(); }
	public static void _glBindVertexArray(int array) { GL30.glBindVertexArray(array); }
	public static void _glDeleteVertexArrays(int array) { GL30.glDeleteVertexArrays(array); }

	public static int glGenFramebuffers() { return GL30.glGenFramebuffers(); }
	public static void _glBindFramebuffer(int target, int framebuffer) { GL30.glBindFramebuffer(target, framebuffer); }
	public static void _glDeleteFramebuffers(int framebuffer) { GL30.glDeleteFramebuffers(framebuffer); }
	public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0, int dstX1, int dstY1,
			int mask, int filter) {
		GL30.glBlitFramebuffer(srcX0, srcY0, srcX1, srcY1, dstX0, dstY0, dstX1, dstY1, mask, filter);
	}

	/** Stand-in for GlStateManager$SrcFactor (class_4535), in declaration order (readable names, as the game keeps them). */
	public enum class_4535 {
		/**
		 * These constants carry no GL value, unlike the game's, where each holds its GL blend
		 * constant.
		 */
		CONSTANT_ALPHA,
		CONSTANT_COLOR,
		DST_ALPHA,
		DST_COLOR,
		ONE,
		ONE_MINUS_CONSTANT_ALPHA,
		ONE_MINUS_CONSTANT_COLOR,
		ONE_MINUS_DST_ALPHA,
		ONE_MINUS_DST_COLOR,
		ONE_MINUS_SRC_ALPHA,
		ONE_MINUS_SRC_COLOR,
		SRC_ALPHA,
		SRC_ALPHA_SATURATE,
		SRC_COLOR,
		ZERO
	}

	/** Stand-in for GlStateManager$DstFactor (class_4534), in declaration order (readable names, as the game keeps them). */
	public enum class_4534 {
		CONSTANT_ALPHA,
		CONSTANT_COLOR,
		DST_ALPHA,
		DST_COLOR,
		ONE,
		ONE_MINUS_CONSTANT_ALPHA,
		ONE_MINUS_CONSTANT_COLOR,
		ONE_MINUS_DST_ALPHA,
		ONE_MINUS_DST_COLOR,
		ONE_MINUS_SRC_ALPHA,
		ONE_MINUS_SRC_COLOR,
		SRC_ALPHA,
		SRC_COLOR,
		ZERO
	}
}
