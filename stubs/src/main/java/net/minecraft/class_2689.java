// Stand-in for Minecraft's state/StateManager (class_2689): every state of an owner, one per combination
// of its properties' values; the first one is the default.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public class class_2689<O, S extends class_2688<O, S>> {
	private final O owner;
	private final List<S> states;

	private class_2689(O owner, List<class_2769<?>> properties, BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
		this.owner = owner;
		List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
		combos.add(new LinkedHashMap<>());
		// Properties combine in the order added; the game sorts them by name, so state order can
		// differ.
		for (class_2769<?> p : properties) {
			List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
			for (Map<class_2769<?>, Comparable<?>> c : combos) {
				for (Comparable<?> v : p.values()) {
					Map<class_2769<?>, Comparable<?>> m = new LinkedHashMap<>(c);
					m.put(p, v);
					next.add(m);
				}
			}
			combos = next;
		}
		Map<Map<class_2769<?>, Comparable<?>>, S> byEntries = new LinkedHashMap<>();
		List<S> list = new ArrayList<>();
		for (Map<class_2769<?>, Comparable<?>> c : combos) {
			S s = factory.apply(owner, Collections.unmodifiableMap(c));
			byEntries.put(c, s);
			list.add(s);
		}
		for (S s : list) s.createWithTable(byEntries);
		this.states = List.copyOf(list);
	}

	public S method_11664() { return states.get(0); }

	List<S> states() { return states; }

	O owner() { return owner; }

	/** Stand-in for StateManager$Builder (class_2690): collects the properties before the states are made. */
	public static class class_2690<O, S extends class_2688<O, S>> {
		private final O owner;
		private final List<class_2769<?>> properties = new ArrayList<>();

		public class_2690(O owner) { this.owner = owner; }

		public class_2690<O, S> method_11667(class_2769<?>... add) {
			for (class_2769<?> p : add) {
				for (class_2769<?> q : properties) {
					// Only duplicate names are rejected; the game also refuses invalid names and
					// properties with one value.
					if (q.toString().equals(p.toString())) throw new IllegalArgumentException(owner + " has duplicate property " + p);
				}
				properties.add(p);
			}
			return this;
		}

		class_2689<O, S> build(BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
			return new class_2689<>(owner, properties, factory);
		}
	}
}
