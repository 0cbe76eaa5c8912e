// Stand-in for Minecraft's server/world/ServerChunkManager (class_3215): a world's loaded chunks. A chunk
// loads where the game loads it (around each player within the view distance, by a ticket, by a chunk lookup
// that asks to create), made by the flat generator. The world-chunk lookup answers null for a chunk that is
// not loaded. Loaded chunks stay loaded.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3215 extends class_2802 {
	public final class_3898 field_17254;
	private final class_3218 world;
	private final class_2794 generator = new class_2794();
	private final class_3227 lightingProvider = new class_3227();
	private final class_7138 noiseConfig = new class_7138();
	private final Map<Long, class_2818> chunks = new HashMap<>();
	private final Map<Long, Integer> tickets = new HashMap<>();

	class_3215(class_3218 world) {
		this.world = world;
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
			generator.populate(chunk);
			chunk.method_12008(false);
			chunks.put(key, chunk);
			net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(world, chunk);
		}
		return chunk;
	}

	synchronized boolean isLoaded(int chunkX, int chunkZ) { return chunks.containsKey(class_1923.method_8331(chunkX, chunkZ)); }

	synchronized java.util.List<class_2818> loadedChunks() { return java.util.List.copyOf(chunks.values()); }

	public class_2794 method_12129() { return generator; }

	/** The lighting provider. */
	public class_3227 method_17293() { return lightingProvider; }

	public class_7138 method_41248() { return noiseConfig; }

	/** Adds a ticket: the chunks within the radius of the position load. */
	public synchronized <T> void method_17297(class_3230<T> type, class_1923 pos, int radius, T argument) {
		tickets.merge(pos.method_8324(), 1, Integer::sum);
		for (int dx = -radius; dx <= radius; dx++) {
			for (int dz = -radius; dz <= radius; dz++) load(pos.field_9181 + dx, pos.field_9180 + dz);
		}
	}

	public synchronized <T> void method_17300(class_3230<T> type, class_1923 pos, int radius, T argument) {
		tickets.computeIfPresent(pos.method_8324(), (k, n) -> n > 1 ? n - 1 : null);
	}
}
