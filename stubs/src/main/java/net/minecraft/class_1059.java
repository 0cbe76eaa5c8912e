// Stand-in for Minecraft's client/texture/SpriteAtlasTexture (class_1059): the atlas textures; here only the
// block atlas's id.
package net.minecraft;

public class class_1059 extends class_1044 {
	public static final class_2960 field_5275 = class_2960.method_60656("textures/atlas/blocks.png");
}
