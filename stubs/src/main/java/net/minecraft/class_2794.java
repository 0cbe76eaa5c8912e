// Stand-in for Minecraft's world/gen/chunk/ChunkGenerator (class_2794): the stand-in's flat generator
// (bedrock at the bottom, stone, three dirt, one grass block on top).
package net.minecraft;

public class class_2794 {
	/** The y of the grass block layer. */
	static final int SURFACE_Y = 63;

	class_2794() {}

	class_2680 stateAt(int y, int bottomY) {
		if (y == bottomY) return class_2246.field_9987.method_9564();
		if (y < SURFACE_Y - 3) return class_2246.field_10340.method_9564();
		if (y < SURFACE_Y) return class_2246.field_10566.method_9564();
		if (y == SURFACE_Y) return class_2246.field_10219.method_9564();
		return class_2246.field_10124.method_9564();
	}

	void populate(class_2791 chunk) {
		int bottom = chunk.method_31607();
		for (int y = bottom; y <= SURFACE_Y; y++) {
			class_2680 s = stateAt(y, bottom);
			class_2826 section = chunk.method_38259((y - bottom) >> 4);
			for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) section.method_12256(x, y & 15, z, s, false);
		}
	}

	/** The height the generator gives a column before anything is changed. */
	public int method_16397(int x, int z, class_2902.class_2903 heightmap, class_5539 world, class_7138 noiseConfig) {
		int bottom = world.method_31607();
		for (int y = Math.min(SURFACE_Y, world.method_31600() - 1); y >= bottom; y--) {
			if (heightmap.counts.test(stateAt(y, bottom))) return y + 1;
		}
		return bottom;
	}
}
