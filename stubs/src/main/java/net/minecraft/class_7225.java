// Stand-in for Minecraft's registry/RegistryWrapper (class_7225). Passed along only.
package net.minecraft;

public interface class_7225<T> {
	/** Stand-in for RegistryWrapper$WrapperLookup (class_7874). */
	interface class_7874 {
		class_7874 EMPTY = new class_7874() {};
	}
}
