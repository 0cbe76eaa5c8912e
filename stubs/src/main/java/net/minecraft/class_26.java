// Stand-in for Minecraft's world/PersistentStateManager (class_26): each world's saved data by name, in memory.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_26 {
	private final Map<String, class_18> loaded = new HashMap<>();

	class_26() {}

	/** The saved state of that name, made fresh on first use. (Declared with a raw type parameter so that the
	 * result takes the caller's type when the mod passes a raw class_8645.) */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public synchronized <T extends class_18> T method_17924(class_18.class_8645 type, String id) {
		return (T) loaded.computeIfAbsent(id, k -> (class_18) type.constructor().get());
	}
}
