// Stand-in for Minecraft's registry/RegistryWrapper (class_7225). Passed along only.
package net.minecraft;

public interface class_7225<T> {
	/** Stand-in for RegistryWrapper$WrapperLookup (class_7874). */
	interface class_7874 {
		class_7874 EMPTY = new class_7874() {};

		/** The wrapper of a registry; the stand-in's lookups know none unless they say otherwise. */
		default <T> class_7226<T> method_46762(class_5321<? extends class_2378<? extends T>> registryRef) {
			// Always throws; the game's lookup throws only for registries it lacks.
			throw new IllegalStateException("Missing registry: " + registryRef);
		}
	}

	/** Stand-in for RegistryWrapper$Impl (class_7226): a wrapper over one registry. */
	interface class_7226<T> extends class_7225<T> {}
}
