// Stand-in for Minecraft's client/render/OverlayTexture (class_4608): the packed overlay coordinate of
// "no overlay" (u 0, v 10).
package net.minecraft;

public class class_4608 {
	public static final int field_21444 = 10 << 16;

	private class_4608() {}
}
