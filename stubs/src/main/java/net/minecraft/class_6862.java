// Stand-in for Minecraft's registry/tag/TagKey (class_6862): a tag's id in a registry, with the values it
// holds. The stand-in reads no data packs: a tag holds only what the stand-in itself put in it.
package net.minecraft;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class class_6862<T> {
	private static final Map<class_6862<?>, Set<Object>> CONTENTS = new HashMap<>();

	private final class_2960 registry;
	private final class_2960 id;

	private class_6862(class_2960 registry, class_2960 id) { this.registry = registry; this.id = id; }

	public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
		return new class_6862<>(registry.method_29177(), id);
	}

	boolean contains(Object value) {
		synchronized (CONTENTS) {
			Set<Object> set = CONTENTS.get(this);
			return set != null && set.contains(value);
		}
	}

	void add(T value) {
		synchronized (CONTENTS) {
			CONTENTS.computeIfAbsent(this, k -> Collections.newSetFromMap(new java.util.IdentityHashMap<>())).add(value);
		}
	}

	@Override
	public boolean equals(Object o) { return this == o || o instanceof class_6862<?> t && t.registry.equals(registry) && t.id.equals(id); }

	@Override
	public int hashCode() { return 31 * registry.hashCode() + id.hashCode(); }

	@Override
	public String toString() { return "TagKey[" + registry + " / " + id + "]"; }
}
