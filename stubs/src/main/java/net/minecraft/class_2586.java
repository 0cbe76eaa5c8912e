// Stand-in for Minecraft's block/entity/BlockEntity (class_2586): extra data kept at one block.
package net.minecraft;

import javax.annotation.Nullable;

public abstract class class_2586 {
	final class_2591<?> type;
	protected final class_2338 pos;
	private class_2680 cachedState;

	public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
		this.type = type;
		this.pos = pos;
		this.cachedState = state;
	}

	class_2338 pos() { return pos; }

	class_2680 cachedState() { return cachedState; }

	/** This block entity's saved data with its type id and position, as the game writes it. */
	public class_2487 method_38242(class_7225.class_7874 registries) {
		class_2487 nbt = new class_2487();
		method_11007(nbt, registries);
		class_2960 id = class_7923.field_41181.method_10221(type);
		if (id != null) nbt.method_10566("id", new class_2520.Value(id.toString()));
		nbt.method_10566("x", new class_2520.Value(pos.method_10263()));
		nbt.method_10566("y", new class_2520.Value(pos.method_10264()));
		nbt.method_10566("z", new class_2520.Value(pos.method_10260()));
		return nbt;
	}

	/** Makes the block entity the saved data's type id names, if that type is registered and fits the state. */
	@Nullable
	public static class_2586 method_11005(class_2338 pos, class_2680 state, class_2487 nbt, class_7225.class_7874 registries) {
		if (!(nbt.method_10580("id") instanceof class_2520.Value v) || !(v.value instanceof String s)) return null;
		class_2591<?> type = ((class_2378.StandInRegistry<class_2591<?>>) class_7923.field_41181).get(class_2960.method_60654(s));
		if (type == null || !type.blocks.contains(state.method_26204())) return null;
		// Failures in the factory or in the read are not caught here; the game logs them and
		// returns null.
		class_2586 entity = type.factory.create(pos, state);
		entity.method_11014(nbt, registries);
		return entity;
	}

	/** Writes this block entity's own data (none unless a subclass keeps some). */
	protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {}

	/** Reads back what method_11007 wrote. */
	protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {}
}
