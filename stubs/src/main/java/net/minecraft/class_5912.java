// Stand-in for Minecraft's resource/ResourceFactory (class_5912): finds a resource by id.
package net.minecraft;

import java.util.Optional;

@FunctionalInterface
public interface class_5912 {
	Optional<class_3298> method_14486(class_2960 id);

	/** Opens a resource's bytes; a missing resource is a FileNotFoundException. */
	default java.io.InputStream open(class_2960 id) throws java.io.IOException {
		return method_14486(id).orElseThrow(() -> new java.io.FileNotFoundException(id.toString())).method_14482();
	}
}
