// Stand-in for Minecraft's state/State (class_2688): one combination of property values of an owner,
// linked to its neighbours so that with() really returns the matching state.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * There is no cycle or withIfExists here, unlike the game's State.
 */
public abstract class class_2688<O, S> {
	protected final O owner;
	private final Map<class_2769<?>, Comparable<?>> entries;
	private Map<class_2769<?>, Map<Comparable<?>, S>> withTable;

	protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> entries) {
		this.owner = owner;
		this.entries = entries;
	}

	public boolean method_28498(class_2769<?> property) { return entries.containsKey(property); }

	public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
		Comparable<?> value = entries.get(property);
		if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
		return cast(value);
	}

	@SuppressWarnings("unchecked")
	private static <T> T cast(Object o) { return (T) o; }

	public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
		Map<Comparable<?>, S> row = withTable.get(property);
		if (row == null) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
		S s = row.get(value);
		if (s == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner + ", it is not an allowed value");
		return s;
	}

	Map<class_2769<?>, Comparable<?>> entries() { return entries; }

	/** Links every state to the states that differ from it in one property (done once by the state manager). */
	void createWithTable(Map<Map<class_2769<?>, Comparable<?>>, S> states) {
		Map<class_2769<?>, Map<Comparable<?>, S>> table = new HashMap<>();
		for (class_2769<?> p : entries.keySet()) {
			Map<Comparable<?>, S> row = new HashMap<>();
			for (Comparable<?> v : p.values()) {
				Map<class_2769<?>, Comparable<?>> key = new LinkedHashMap<>(entries);
				key.put(p, v);
				row.put(v, states.get(key));
			}
			table.put(p, row);
		}
		this.withTable = table;
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(String.valueOf(owner));
		if (!entries.isEmpty()) {
			b.append('[');
			boolean first = true;
			for (Map.Entry<class_2769<?>, Comparable<?>> e : entries.entrySet()) {
				if (!first) b.append(',');
				first = false;
				b.append(e.getKey()).append('=').append(e.getValue());
			}
			b.append(']');
		}
		return b.toString();
	}
}
