// Stand-in for Minecraft's world/HeightLimitView (class_5539): the vertical extent of a world or chunk.
package net.minecraft;

public interface class_5539 {
	int method_31607();

	/** One above the highest block y. */
	default int method_31600() { return method_31607() + method_31605(); }

	/**
	 * An implementation must override this or method_31600, since each default calls the other; in
	 * the game this one is abstract.
	 */
	default int method_31605() { return method_31600() - method_31607(); }

	/** The index of the section holding that block y. */
	default int method_31602(int y) { return (y >> 4) - (method_31607() >> 4); }

	default int method_31604(int index) { return index + (method_31607() >> 4); }
}
