// Stand-in for Minecraft's state/property/Properties (class_2741): shared property constants.
package net.minecraft;

public final class class_2741 {
	private class_2741() {}

	public static final class_2754<class_2350.class_2351> field_12496 = class_2754.of("axis", class_2350.class_2351.class);
	public static final class_2746 field_12514 = new class_2746("persistent");
	public static final class_2754<class_2756> field_12533 = class_2754.of("half", class_2756.class);
	/**
	 * Package-private here, unlike the game, where these are public constants.
	 */
	static final class_2758 LAYERS = class_2758.method_11867("layers", 1, 8);
	static final class_2758 LEVEL_15 = class_2758.method_11867("level", 0, 15);
	static final class_2746 WATERLOGGED = new class_2746("waterlogged");
}
