// Stand-in for Minecraft's nbt/NbtElement (class_2520): a value in an NBT tree.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public interface class_2520 {
	/** A number, string or array element (the game's NbtByte, NbtInt, ..., NbtString, NbtLongArray). */
	final class Value implements class_2520 {
		final Object value;

		Value(Object value) { this.value = value; }

		@Override
		public boolean equals(Object o) { return o instanceof Value v && java.util.Objects.deepEquals(v.value, value); }

		@Override
		public int hashCode() { return java.util.Arrays.deepHashCode(new Object[] {value}); }

		@Override
		public String toString() { return value instanceof long[] a ? java.util.Arrays.toString(a) : value instanceof int[] a ? java.util.Arrays.toString(a) : String.valueOf(value); }
	}

	/** A list element (the game's NbtList). */
	final class ListValue implements class_2520 {
		final List<class_2520> items = new ArrayList<>();

		@Override
		public boolean equals(Object o) { return o instanceof ListValue l && l.items.equals(items); }

		@Override
		public int hashCode() { return items.hashCode(); }

		@Override
		public String toString() { return items.toString(); }
	}
}
