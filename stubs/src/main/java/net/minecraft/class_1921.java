// Stand-in for Minecraft's client/render/RenderLayer (class_1921): a named render layer. Layers are only
// named and passed along; there is no renderer.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Layers here carry just a name and optional texture, with none of the vertex format, shader or
 * draw state the game's layers hold.
 */
public class class_1921 {
	private static final class_1921 CUTOUT = new class_1921("cutout", null);
	private static final class_1921 TRANSLUCENT = new class_1921("translucent", null);
	private static final Map<String, class_1921> TEXTURED = new ConcurrentHashMap<>();

	private final String name;
	private final class_2960 texture;

	class_1921(String name, class_2960 texture) {
		this.name = name;
		this.texture = texture;
	}

	public static class_1921 method_23581() { return CUTOUT; }
	public static class_1921 method_23583() { return TRANSLUCENT; }
	public static class_1921 method_23576(class_2960 texture) { return textured("entity_cutout", texture); }
	public static class_1921 method_23026(class_2960 texture) { return textured("eyes", texture); }

	private static class_1921 textured(String name, class_2960 texture) {
		return TEXTURED.computeIfAbsent(name + ":" + texture, k -> new class_1921(name, texture));
	}

	@Override
	public String toString() { return texture == null ? name : name + "[" + texture + "]"; }
}
