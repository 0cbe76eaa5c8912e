// Stand-in for Minecraft's world/chunk/Chunk (class_2791): a column of sections that really store block
// states, with its block entities; heightmaps are computed from the blocks on each query.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_2791 implements class_1922 {
	protected final class_1923 pos;
	private final class_5539 heightLimit;
	protected final class_2826[] sections;
	protected final Map<class_2338, class_2586> blockEntities = new HashMap<>();
	private boolean needsSaving;

	class_2791(class_1923 pos, class_5539 heightLimit) {
		this.pos = pos;
		this.heightLimit = heightLimit;
		int count = (heightLimit.method_31600() - heightLimit.method_31607()) >> 4;
		this.sections = new class_2826[count];
		for (int i = 0; i < count; i++) sections[i] = new class_2826();
	}

	public class_1923 method_12004() { return pos; }

	@Override public int method_31607() { return heightLimit.method_31607(); }
	@Override public int method_31600() { return heightLimit.method_31600(); }

	public class_2826 method_38259(int index) { return sections[index]; }

	public void method_12008(boolean needsSaving) { this.needsSaving = needsSaving; }

	boolean needsSaving() { return needsSaving; }

	/** The blocks as saved with the world: each section under its index. */
	class_2487 blocksNbt() {
		class_2487 nbt = new class_2487();
		for (int i = 0; i < sections.length; i++) nbt.method_10566(Integer.toString(i), sections[i].blocksNbt());
		return nbt;
	}

	/** Puts back the blocks saved by {@link #blocksNbt}. */
	void readBlocks(class_2487 nbt) {
		for (int i = 0; i < sections.length; i++) sections[i] = class_2826.fromNbt(nbt.method_10562(Integer.toString(i)));
	}

	/**
	 * Stored by its position with no check; the game's world chunk refuses a block entity when the
	 * block at that spot has none, and marks any block entity it replaces as removed.
	 */
	public void method_12007(class_2586 blockEntity) { blockEntities.put(blockEntity.pos(), blockEntity); }

	@Override
	public class_2680 method_8320(class_2338 pos) {
		int y = pos.method_10264();
		if (y < method_31607() || y >= method_31600()) return class_2246.field_10124.method_9564();
		return sections[(y - method_31607()) >> 4].get(pos.method_10263() & 15, y & 15, pos.method_10260() & 15);
	}

	/** Sets a block and returns the old state (null when nothing changed). */
	class_2680 setState(class_2338 pos, class_2680 state) {
		int y = pos.method_10264();
		if (y < method_31607() || y >= method_31600()) return null;
		class_2680 old = sections[(y - method_31607()) >> 4].method_12256(pos.method_10263() & 15, y & 15, pos.method_10260() & 15, state, false);
		if (old == state) return null;
		if (old.method_31709() && !state.method_27852(old.method_26204())) blockEntities.remove(new class_2338(pos.method_10263(), y, pos.method_10260()));
		needsSaving = true;
		return old;
	}

	/** One above the highest block (local column x, z in 0..15) that the heightmap type counts. */
	int topY(class_2902.class_2903 type, int x, int z) {
		for (int i = sections.length - 1; i >= 0; i--) {
			if (sections[i].isEmpty()) continue;
			int baseY = method_31607() + (i << 4);
			for (int y = 15; y >= 0; y--) {
				if (type.counts.test(sections[i].get(x, y, z))) return baseY + y + 1;
			}
		}
		return method_31607();
	}
}
