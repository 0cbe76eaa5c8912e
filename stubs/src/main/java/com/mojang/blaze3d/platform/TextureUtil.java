// Stand-in for Minecraft's com.mojang.blaze3d.platform.TextureUtil: texture ids and storage. There is no GL
// context: ids are plain numbers and storage is not allocated.
package com.mojang.blaze3d.platform;

import net.minecraft.class_1011;

public final class TextureUtil {
	private TextureUtil() {}

	public static int generateTextureId() { return GlStateManager.nextId(); }

	public static void releaseTextureId(int id) {}

	public static void prepareImage(int id, int width, int height) {}

	public static void prepareImage(class_1011.class_1013 internalFormat, int id, int maxLevel, int width, int height) {}
}
