// Stand-in for Minecraft's com.mojang.blaze3d.platform.TextureUtil: texture ids and storage. Ids are the window's
// OpenGL context's; storage is not allocated, as nothing of the game's is drawn.
package com.mojang.blaze3d.platform;

import net.minecraft.class_1011;

import org.lwjgl.opengl.GL11;

public final class TextureUtil {
	private TextureUtil() {}

	public static int generateTextureId() { return GlStateManager._genTexture(); }

	public static void releaseTextureId(int id) { GL11.glDeleteTextures(id); }

	public static void prepareImage(int id, int width, int height) {}

	/**
	 * The game's version also binds the id and sets its mipmap level parameters.
	 */
	public static void prepareImage(class_1011.class_1013 internalFormat, int id, int maxLevel, int width, int height) {}
}
