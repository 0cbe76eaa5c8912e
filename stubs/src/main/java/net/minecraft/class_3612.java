// Stand-in for Minecraft's fluid/Fluids (class_3612).
package net.minecraft;

public final class class_3612 {
	private class_3612() {}

	static final class_3611 EMPTY = new class_3611("empty") {};
	public static final class_3609 field_15910 = new class_3609("water", 5);
	/**
	 * Always 30 here; the game's lava uses 10 ticks in ultrawarm dimensions.
	 */
	public static final class_3609 field_15908 = new class_3609("lava", 30);
}
