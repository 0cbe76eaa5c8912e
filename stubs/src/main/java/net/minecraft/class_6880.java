// Stand-in for Minecraft's registry/entry/RegistryEntry (class_6880): a value, directly or as a registry reference.
package net.minecraft;

public interface class_6880<T> {
	T comp_349();

	static <T> class_6880<T> method_40223(T value) { return new class_6881<>(value); }

	/** Stand-in for RegistryEntry$Direct (class_6881). */
	record class_6881<T>(T comp_349) implements class_6880<T> {}

	/** Stand-in for RegistryEntry$Reference (class_6883): a registered value under its key. */
	final class class_6883<T> implements class_6880<T> {
		private final class_5321<T> key;
		private T value;

		class_6883(class_5321<T> key, T value) { this.key = key; this.value = value; }

		@Override
		public T comp_349() {
			if (value == null) throw new IllegalStateException("Trying to access unbound value '" + key + "'");
			return value;
		}

		class_5321<T> key() { return key; }

		void bind(T value) { this.value = value; }

		@Override
		public String toString() { return "Reference{" + key + "=" + value + "}"; }
	}
}
