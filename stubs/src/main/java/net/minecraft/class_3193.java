// Stand-in for Minecraft's server/world/ChunkHolder (class_3193).
package net.minecraft;

import java.util.List;

public class class_3193 {
	private class_3193() {}

	/** Stand-in for ChunkHolder$PlayersWatchingChunkProvider (class_3897). */
	public interface class_3897 {
		List<class_3222> method_17210(class_1923 chunkPos, boolean onlyOnWatchDistanceEdge);
	}
}
