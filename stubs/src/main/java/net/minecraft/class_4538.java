// Stand-in for Minecraft's world/WorldView (class_4538).
package net.minecraft;

public interface class_4538 extends class_1920 {
	class_5455 method_30349();

	boolean method_8393(int chunkX, int chunkZ);

	/** One above the highest block of the column that the heightmap type counts (the bottom y if none). */
	int method_8624(class_2902.class_2903 heightmap, int x, int z);
}
