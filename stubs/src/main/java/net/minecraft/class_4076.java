// Stand-in for Minecraft's util/math/ChunkSectionPos (class_4076): a 16x16x16 section's coordinates.
package net.minecraft;

public class class_4076 extends class_2382 {
	private class_4076(int x, int y, int z) { super(x, y, z); }

	public static int method_18675(int coord) { return coord >> 4; }

	public static class_4076 method_18676(int x, int y, int z) { return new class_4076(x, y, z); }

	public static class_4076 method_42614(class_5568 entity) {
		class_2338 pos = entity.method_24515();
		return new class_4076(pos.method_10263() >> 4, pos.method_10264() >> 4, pos.method_10260() >> 4);
	}

	public int method_18683() { return y; }
}
