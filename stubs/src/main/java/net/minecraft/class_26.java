// Stand-in for Minecraft's world/PersistentStateManager (class_26): each world's saved data by name, read
// from its data folder on first use and written back there when the server saves.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class class_26 {
	private final Map<String, class_18> loaded = new HashMap<>();
	/** The world's data folder; null keeps the data in memory only. */
	@Nullable
	private final Path dir;

	class_26(@Nullable Path dir) { this.dir = dir; }

	/** The saved state of that name: read from disk the first time, or made fresh. (Declared with a raw type
	 * parameter so that the result takes the caller's type when the mod passes a raw class_8645.) */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public synchronized <T extends class_18> T method_17924(class_18.class_8645 type, String id) {
		return (T) loaded.computeIfAbsent(id, k -> {
			Path file = dir == null ? null : dir.resolve(id + ".dat");
			if (file == null || !Files.exists(file)) return (class_18) type.constructor().get();
			try {
				return (class_18) type.deserializer().apply(NbtFiles.read(file).method_10562("data"), class_5455.SHARED);
			} catch (IOException e) {
				// A read failure throws here; the game logs it and makes a fresh state instead.
				throw new UncheckedIOException(e);
			}
		});
	}

	/** Writes each changed state to the data folder. */
	synchronized void save() throws IOException {
		if (dir == null) return;
		for (Map.Entry<String, class_18> e : loaded.entrySet()) {
			if (!e.getValue().isDirty()) continue;
			class_2487 root = new class_2487();
			// Only the data compound is written; the game's file also records a DataVersion
			// number.
			root.method_10566("data", e.getValue().method_75(new class_2487(), class_5455.SHARED));
			NbtFiles.write(dir.resolve(e.getKey() + ".dat"), root);
			e.getValue().markSaved();
		}
	}
}
