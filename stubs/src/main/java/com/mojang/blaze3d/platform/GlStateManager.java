// Stand-in for Minecraft's com.mojang.blaze3d.platform.GlStateManager: the thin layer over GL calls. There is no
// GL context: object ids are handed out as plain increasing numbers and every other call does nothing.
package com.mojang.blaze3d.platform;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public final class GlStateManager {
	private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

	private GlStateManager() {}

	static int nextId() { return NEXT_ID.getAndIncrement(); }

	public static int _genTexture() { return nextId(); }
	public static void _bindTexture(int texture) {}
	public static void _activeTexture(int texture) {}
	public static void _texParameter(int target, int name, int param) {}
	public static void _viewport(int x, int y, int width, int height) {}
	public static void _clear(int mask, boolean getError) {}
	public static void _glUseProgram(int program) {}

	public static int _glGenBuffers() { return nextId(); }
	public static void _glBindBuffer(int target, int buffer) {}
	public static void _glBufferData(int target, ByteBuffer data, int usage) {}
	public static void _glDeleteBuffers(int buffer) {}

	public static int _glGenVertexArrays() { return nextId(); }
	public static void _glBindVertexArray(int array) {}
	public static void _glDeleteVertexArrays(int array) {}

	public static int glGenFramebuffers() { return nextId(); }
	public static void _glBindFramebuffer(int target, int framebuffer) {}
	public static void _glDeleteFramebuffers(int framebuffer) {}
	public static void _glBlitFrameBuffer(int srcX0, int srcY0, int srcX1, int srcY1, int dstX0, int dstY0, int dstX1, int dstY1,
			int mask, int filter) {}

	/** Stand-in for GlStateManager$SrcFactor (class_4535), in declaration order (readable names, as the game keeps them). */
	public enum class_4535 {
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
