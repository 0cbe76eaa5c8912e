// Stand-in for Minecraft's world/PersistentState (class_18): saved data kept in memory. Its dirty flag tells the
// stand-in's PersistentStateManager what to write when the server saves.
package net.minecraft;

import java.util.function.Supplier;

public abstract class class_18 {
	private boolean dirty;

	public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries);

	public void method_80() { this.dirty = true; }

	boolean isDirty() { return dirty; }

	void markSaved() { this.dirty = false; }

	/** Stand-in for PersistentState$Type (class_8645): how to make a fresh state and how to read a saved one. */
	public record class_8645<T extends class_18>(Supplier<T> constructor, Reader<T> deserializer, Object type) {}

	/**
	 * How a saved state is read back. (The game's record holds a BiFunction here; the stand-in's own
	 * interface keeps the lambda's parameter types when the mod names the record as a raw type.)
	 */
	@FunctionalInterface
	public interface Reader<T> {
		T apply(class_2487 nbt, class_7225.class_7874 registries);
	}
}
