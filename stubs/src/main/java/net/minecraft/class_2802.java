// Stand-in for Minecraft's world/chunk/ChunkManager (class_2802).
package net.minecraft;

import javax.annotation.Nullable;

public abstract class class_2802 {
	@Nullable
	public abstract class_2818 method_21730(int chunkX, int chunkZ);

	public boolean method_12123(int chunkX, int chunkZ) { return method_21730(chunkX, chunkZ) != null; }
}
