// Stand-in for Minecraft's world/gen/chunk/ChunkGenerator (class_2794): the stand-in's flat generator
// (bedrock at the bottom, stone, three dirt, one grass block on top), with a little water: a pond two blocks
// deep at x and z 16 to 23.
package net.minecraft;

public class class_2794 {
	/** The y of the grass block layer. */
	static final int SURFACE_Y = 63;

	class_2794() {}

	class_2680 stateAt(int x, int y, int z, int bottomY) {
		if (y == bottomY) return class_2246.field_9987.method_9564();
		if (y >= SURFACE_Y - 1 && y <= SURFACE_Y && x >= 16 && x < 24 && z >= 16 && z < 24) return class_2246.field_10382.method_9564();
		if (y < SURFACE_Y - 3) return class_2246.field_10340.method_9564();
		if (y < SURFACE_Y) return class_2246.field_10566.method_9564();
		if (y == SURFACE_Y) return class_2246.field_10219.method_9564();
		return class_2246.field_10124.method_9564();
	}

	void populate(class_2791 chunk) {
		int bottom = chunk.method_31607();
		int x0 = chunk.method_12004().method_8326(), z0 = chunk.method_12004().method_8328();
		for (int y = bottom; y <= SURFACE_Y; y++) {
			class_2826 section = chunk.method_38259((y - bottom) >> 4);
			for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) section.method_12256(x, y & 15, z, stateAt(x0 + x, y, z0 + z, bottom), false);
		}
	}

	/** The height the generator gives a column before anything is changed. */
	public int method_16397(int x, int z, class_2902.class_2903 heightmap, class_5539 world, class_7138 noiseConfig) {
		// noiseConfig is never read. The height comes only from the fixed layers of stateAt, where
		// the game derives it from the generator's own terrain.
		int bottom = world.method_31607();
		for (int y = Math.min(SURFACE_Y, world.method_31600() - 1); y >= bottom; y--) {
			if (heightmap.counts.test(stateAt(x, y, z, bottom))) return y + 1;
		}
		return bottom;
	}
}
