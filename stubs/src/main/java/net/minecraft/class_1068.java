// Stand-in for Minecraft's client/util/DefaultSkinHelper (class_1068): the default player skin.
package net.minecraft;

public class class_1068 {
	private static final class_2960 TEXTURE = class_2960.method_60656("textures/entity/player/wide/steve.png");

	private class_1068() {}

	public static class_2960 method_4649() { return TEXTURE; }
}
