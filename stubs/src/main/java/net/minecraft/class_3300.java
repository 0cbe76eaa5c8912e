// Stand-in for Minecraft's resource/ResourceManager (class_3300): the client's assets. The stand-in's manager
// reads assets/<namespace>/<path> from a class loader (the game's and mods' jars and folders).
package net.minecraft;

import java.net.URL;
import java.util.Optional;

public interface class_3300 extends class_5912 {
	/** Stand-in: a resource manager over a class loader's assets. */
	static class_3300 standInClassPath(ClassLoader loader) {
		return id -> {
			URL url = loader.getResource("assets/" + id.method_12836() + "/" + id.method_12832());
			return url == null ? Optional.empty() : Optional.of(new class_3298(url::openStream));
		};
	}
}
