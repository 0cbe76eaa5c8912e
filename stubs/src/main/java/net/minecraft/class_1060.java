// Stand-in for Minecraft's client/texture/TextureManager (class_1060): textures by id. A texture asked for but
// never registered is made on first use (the game would load it from the resources, or fall back to the
// missing texture).
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1060 {
	private final Map<class_2960, class_1044> textures = new HashMap<>();

	public void method_4616(class_2960 id, class_1044 texture) {
		class_1044 old = textures.put(id, texture);
		if (old != null && old != texture) old.close();
	}

	public class_1044 method_4619(class_2960 id) {
		return textures.computeIfAbsent(id, k -> new class_1044() {});
	}
}
