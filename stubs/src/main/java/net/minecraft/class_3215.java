// Stand-in for Minecraft's server/world/ServerChunkManager (class_3215): a world's loaded chunks. A chunk
// loads where the game loads it (around each player within the view distance, by a ticket, by a chunk lookup
// that asks to create): read back from the world's saved chunks, or else made by the flat generator. The
// world-chunk lookup answers null for a chunk that is not loaded. Loaded chunks stay loaded; the changed ones
// are saved with the world.
package net.minecraft;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class class_3215 extends class_2802 {
	public final class_3898 field_17254;
	private final class_3218 world;
	private final class_2794 generator = new class_2794();
	private final class_3227 lightingProvider = new class_3227();
	private final class_7138 noiseConfig = new class_7138();
	private final Map<Long, class_2818> chunks = new HashMap<>();
	private final Map<Long, Integer> tickets = new HashMap<>();
	/** The folder of the world's saved chunks; null keeps them in memory only. */
	@Nullable
	private final Path regionDir;

	class_3215(class_3218 world, @Nullable Path regionDir) {
		this.world = world;
		this.regionDir = regionDir;
		this.field_17254 = new class_3898(world);
	}

	@Override
	public synchronized class_2818 method_21730(int chunkX, int chunkZ) { return chunks.get(class_1923.method_8331(chunkX, chunkZ)); }

	/** The chunk, loaded first if it is not (the game's chunk lookup that asks to create). */
	synchronized class_2818 load(int chunkX, int chunkZ) {
		long key = class_1923.method_8331(chunkX, chunkZ);
		class_2818 chunk = chunks.get(key);
		if (chunk == null) {
			chunk = new class_2818(world, new class_1923(chunkX, chunkZ));
			Path file = file(chunkX, chunkZ);
			try {
				if (file != null && Files.exists(file)) chunk.readBlocks(NbtFiles.read(file));
				else generator.populate(chunk);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			chunk.method_12008(false);
			chunks.put(key, chunk);
			net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(world, chunk);
		}
		return chunk;
	}

	/** Where a chunk's blocks are saved; null when the world has no folder. */
	@Nullable
	private Path file(int chunkX, int chunkZ) { return regionDir == null ? null : regionDir.resolve("c." + chunkX + "." + chunkZ + ".dat"); }

	/** Writes the blocks of each loaded chunk that changed since it was loaded or saved, one file a chunk. */
	synchronized void save() throws IOException {
		if (regionDir == null) return;
		for (class_2818 chunk : chunks.values()) {
			if (!chunk.needsSaving()) continue;
			class_1923 pos = chunk.method_12004();
			// Each chunk gets a file of its own here, while the game stores chunks in region files
			// that each hold many chunks.
			NbtFiles.write(file(pos.field_9181, pos.field_9180), chunk.blocksNbt());
			chunk.method_12008(false);
		}
	}

	synchronized boolean isLoaded(int chunkX, int chunkZ) { return chunks.containsKey(class_1923.method_8331(chunkX, chunkZ)); }

	synchronized java.util.List<class_2818> loadedChunks() { return java.util.List.copyOf(chunks.values()); }

	public class_2794 method_12129() { return generator; }

	/** The lighting provider. */
	public class_3227 method_17293() { return lightingProvider; }

	public class_7138 method_41248() { return noiseConfig; }

	/** Adds a ticket: the chunks within the radius of the position load. */
	public synchronized <T> void method_17297(class_3230<T> type, class_1923 pos, int radius, T argument) {
		// The type and argument are ignored here, and every chunk in the square loads at once. The
		// game keys its tickets by type and argument.
		tickets.merge(pos.method_8324(), 1, Integer::sum);
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dz = -radius; dz <= radius; dz++) load(pos.field_9181 + dx, pos.field_9180 + dz);
		}
	}

	/**
	 * Only lowers the position's count, and ignores the type, radius and argument. Chunks never
	 * unload here, while the game lets chunks unload once no ticket keeps them.
	 */
	public synchronized <T> void method_17300(class_3230<T> type, class_1923 pos, int radius, T argument) {
		tickets.computeIfPresent(pos.method_8324(), (k, n) -> n > 1 ? n - 1 : null);
	}
}
