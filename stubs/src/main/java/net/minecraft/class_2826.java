// Stand-in for Minecraft's world/chunk/ChunkSection (class_2826): 16x16x16 block states, stored as a plain
// array (index y*256 + z*16 + x), with a count of non-air blocks.
package net.minecraft;

public class class_2826 {
	private final class_2680[] states = new class_2680[4096];
	private int nonEmpty;

	class_2826() {
		java.util.Arrays.fill(states, class_2246.field_10124.method_9564());
	}

	class_2680 get(int x, int y, int z) { return states[y << 8 | z << 4 | x]; }

	/** Sets a state and returns the one that was there. */
	public class_2680 method_12256(int x, int y, int z, class_2680 state, boolean lock) {
		int i = y << 8 | z << 4 | x;
		class_2680 old = states[i];
		states[i] = state;
		if (!old.method_26215()) nonEmpty--;
		if (!state.method_26215()) nonEmpty++;
		return old;
	}

	boolean isEmpty() { return nonEmpty == 0; }

	/** A copy of this section's blocks. */
	class_2826 copy() {
		class_2826 c = new class_2826();
		System.arraycopy(states, 0, c.states, 0, states.length);
		c.nonEmpty = nonEmpty;
		return c;
	}
}
