// Stand-in for Minecraft's registry/Registry (class_2378): ids to values and back, holding what is registered.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Function;

public interface class_2378<T> extends Iterable<T> {
	static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
		((StandInRegistry<V>) registry).add(id, value);
		return value;
	}

	class_2960 method_10221(T value);

	class_6880.class_6883<T> method_40290(class_5321<T> key);

	class_6880<T> method_47983(T value);

	/** The stand-in's registry: an insertion-ordered map of ids to values, with a reference per key. */
	class StandInRegistry<T> implements class_7922<T> {
		final class_5321<? extends class_2378<T>> key;
		private final Map<class_2960, T> byId = new LinkedHashMap<>();
		private final Map<T, class_2960> ids = new IdentityHashMap<>();
		private final Map<class_2960, class_6880.class_6883<T>> references = new LinkedHashMap<>();
		private final Function<class_5321<T>, T> missing;

		/** missing makes a value for a key that was never registered (null: such a key stays unbound). */
		StandInRegistry(class_5321<? extends class_2378<T>> key, Function<class_5321<T>, T> missing) {
			this.key = key;
			this.missing = missing;
		}

		synchronized void add(class_2960 id, T value) {
			// There is no frozen check here, while Minecraft's registries throw on any addition
			// after freezing.
			if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key);
			if (ids.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key);
			byId.put(id, value);
			ids.put(value, id);
			class_6880.class_6883<T> ref = references.get(id);
			if (ref == null) references.put(id, new class_6880.class_6883<>(class_5321.method_29179(key, id), value));
			else ref.bind(value);
		}

		T get(class_2960 id) { return byId.get(id); }

		@Override
		public synchronized class_2960 method_10221(T value) { return ids.get(value); }

		@Override
		public synchronized class_6880.class_6883<T> method_40290(class_5321<T> entryKey) {
			class_2960 id = entryKey.method_29177();
			class_6880.class_6883<T> ref = references.get(id);
			// Minecraft throws for a key that was never registered, while this first registers the
			// value that missing makes.
			if (ref == null && missing != null) {
				add(id, missing.apply(entryKey));
				ref = references.get(id);
			}
			if (ref == null) throw new IllegalStateException("Missing key in " + key + ": " + entryKey);
			return ref;
		}

		@Override
		public synchronized class_6880<T> method_47983(T value) {
			class_2960 id = ids.get(value);
			return id == null ? class_6880.method_40223(value) : references.get(id);
		}

		@Override
		public java.util.Iterator<T> iterator() { return java.util.List.copyOf(byId.values()).iterator(); }
	}
}
