// Stand-in for Minecraft's world/chunk/ChunkSection (class_2826): 16x16x16 block states in a paletted
// container (a plain array, index y*256 + z*16 + x), the biomes passed along, and a count of non-air blocks.
package net.minecraft;

public class class_2826 {
	private final class_2841<class_2680> blocks;
	private final class_7522<class_6880<?>> biomes;
	private int nonEmpty;

	class_2826() {
		this(new class_2841<>(filled()), new class_7522<>());
	}

	public class_2826(class_2841<class_2680> blocks, class_7522<class_6880<?>> biomes) {
		this.blocks = blocks;
		this.biomes = biomes;
		for (Object s : blocks.values) {
			if (!((class_2680) s).method_26215()) nonEmpty++;
		}
	}

	private static Object[] filled() {
		Object[] a = new Object[4096];
		java.util.Arrays.fill(a, class_2246.field_10124.method_9564());
		return a;
	}

	class_2680 get(int x, int y, int z) { return (class_2680) blocks.values[y << 8 | z << 4 | x]; }

	/** Sets a state and returns the one that was there. */
	public class_2680 method_12256(int x, int y, int z, class_2680 state, boolean lock) {
		int i = y << 8 | z << 4 | x;
		class_2680 old = (class_2680) blocks.values[i];
		blocks.values[i] = state;
		if (!old.method_26215()) nonEmpty--;
		if (!state.method_26215()) nonEmpty++;
		return old;
	}

	public class_2841<class_2680> method_12265() { return blocks; }

	public class_7522<class_6880<?>> method_38294() { return biomes; }

	boolean isEmpty() { return nonEmpty == 0; }
}
