// Stand-in for Minecraft's world/chunk/PalettedContainer (class_2841): the values of a chunk section's
// cells, kept as a plain array (index y*256 + z*16 + x).
package net.minecraft;

public class class_2841<T> {
	final Object[] values;

	class_2841(Object[] values) {
		this.values = values;
	}

	/** An independent copy of the values. */
	public class_2841<T> method_39957() {
		return new class_2841<>(values.clone());
	}
}
