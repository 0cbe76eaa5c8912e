// Stand-in for Minecraft's client/texture/AbstractTexture (class_1044): a texture's GL id (a plain number; no GL
// context) and its filter settings.
package net.minecraft;

import com.mojang.blaze3d.platform.TextureUtil;

public abstract class class_1044 implements AutoCloseable {
	private int glId = -1;
	private boolean bilinear;
	private boolean mipmap;

	public int method_4624() {
		if (glId == -1) glId = TextureUtil.generateTextureId();
		return glId;
	}

	/**
	 * The filter settings are only stored here, while the game binds the texture and sets its
	 * OpenGL filter parameters.
	 */
	public void method_4527(boolean bilinear, boolean mipmap) {
		this.bilinear = bilinear;
		this.mipmap = mipmap;
	}

	@Override
	public void close() {
		if (glId != -1) TextureUtil.releaseTextureId(glId);
		glId = -1;
	}
}
