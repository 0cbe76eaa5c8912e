// Stand-in for Minecraft's state/property/EnumProperty (class_2754): the constants of an enum.
package net.minecraft;

import java.util.List;

/**
 * Any enum is accepted here; the game's enum property needs StringIdentifiable constants.
 */
public class class_2754<T extends Enum<T>> extends class_2769<T> {
	private final List<T> values;

	protected class_2754(String name, Class<T> type, List<T> values) {
		super(name, type);
		this.values = List.copyOf(values);
	}

	static <T extends Enum<T>> class_2754<T> of(String name, Class<T> type) {
		return new class_2754<>(name, type, List.of(type.getEnumConstants()));
	}

	@Override
	List<T> values() { return values; }
}
