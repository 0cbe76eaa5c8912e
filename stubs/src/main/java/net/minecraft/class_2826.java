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
		// lock is ignored in this stub. The game's section uses it to lock its container while
		// writing, and it also keeps counts of random-ticking blocks and fluids, which this stub
		// does not track.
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

	/** The blocks as saved with the world: the states present, by name, and each cell's index among them (left
	 * out when there is one state). */
	class_2487 blocksNbt() {
		java.util.Map<Object, Integer> palette = new java.util.LinkedHashMap<>();
		int[] cells = new int[blocks.values.length];
		for (int i = 0; i < cells.length; i++) cells[i] = palette.computeIfAbsent(blocks.values[i], s -> palette.size());
		class_2520.ListValue names = new class_2520.ListValue();
		for (Object state : palette.keySet()) names.items.add(new class_2520.Value(state.toString()));
		class_2487 nbt = new class_2487();
		nbt.method_10566("palette", names);
		if (palette.size() > 1) nbt.method_10566("cells", new class_2520.Value(cells));
		return nbt;
	}

	/** A section of the blocks saved by {@link #blocksNbt}. */
	static class_2826 fromNbt(class_2487 nbt) {
		Object[] palette = ((class_2520.ListValue) nbt.method_10580("palette")).items.stream().map(n -> class_2248.stateNamed(n.toString())).toArray();
		int[] cells = nbt.method_10580("cells") instanceof class_2520.Value v ? (int[]) v.value : new int[4096];
		Object[] values = new Object[cells.length];
		for (int i = 0; i < cells.length; i++) values[i] = palette[cells[i]];
		return new class_2826(new class_2841<>(values), new class_7522<>());
	}
}
