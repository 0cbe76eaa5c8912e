// Stand-in for Minecraft's state/property/Property (class_2769): a named block-state property with a fixed value list.
package net.minecraft;

import java.util.List;
import java.util.Objects;

/**
 * Values cannot be parsed from or named as strings here, unlike the game's Property.
 */
public abstract class class_2769<T extends Comparable<T>> {
	private final String name;
	private final Class<T> type;

	protected class_2769(String name, Class<T> type) { this.name = name; this.type = type; }

	/** Every value, in order; the first is a fresh state's value. */
	abstract List<T> values();

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_2769<?> p && p.name.equals(name) && p.type == type && p.values().equals(values());
	}

	@Override
	public int hashCode() { return Objects.hash(name, type, values()); }

	@Override
	public String toString() { return name; }
}
