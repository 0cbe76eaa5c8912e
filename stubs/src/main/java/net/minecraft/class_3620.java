// Stand-in for Minecraft's block/MapColor (class_3620): the map colours blocks are given. The stand-in
// does not draw maps, so field_16011 (the RGB colour) is 0 for every entry.
package net.minecraft;

public class class_3620 {
	public final int field_16011;
	final String name;

	private class_3620(String name) { this.name = name; this.field_16011 = 0; }

	public static final class_3620 field_15977 = new class_3620("BROWN");
	public static final class_3620 field_15978 = new class_3620("GRAY");
	public static final class_3620 field_15981 = new class_3620("TERRACOTTA_ORANGE");
	public static final class_3620 field_15983 = new class_3620("DIAMOND_BLUE");
	public static final class_3620 field_15986 = new class_3620("PALE_YELLOW");
	public static final class_3620 field_15987 = new class_3620("ORANGE");
	public static final class_3620 field_15992 = new class_3620("TERRACOTTA_BROWN");
	public static final class_3620 field_15993 = new class_3620("LIGHT_GRAY");
	public static final class_3620 field_15998 = new class_3620("MAGENTA");
	public static final class_3620 field_16000 = new class_3620("DIRT_BROWN");
	public static final class_3620 field_16003 = new class_3620("TERRACOTTA_WHITE");
	public static final class_3620 field_16009 = new class_3620("BLACK");
	public static final class_3620 field_16012 = new class_3620("DARK_RED");
	public static final class_3620 field_16014 = new class_3620("PURPLE");
	public static final class_3620 field_16016 = new class_3620("PALE_PURPLE");
	public static final class_3620 field_16020 = new class_3620("RED");
	public static final class_3620 field_16022 = new class_3620("WHITE");
	public static final class_3620 field_16023 = new class_3620("STONE_GRAY");
	public static final class_3620 field_16024 = new class_3620("LIGHT_BLUE");
	public static final class_3620 field_16025 = new class_3620("OFF_WHITE");
	public static final class_3620 field_16029 = new class_3620("TERRACOTTA_PURPLE");
	public static final class_3620 field_33532 = new class_3620("DEEPSLATE_GRAY");
	/**
	 * Package-private here, while the game's MapColor.CLEAR is public; it is also the colour new
	 * block settings start with in class_4970.
	 */
	static final class_3620 CLEAR = new class_3620("CLEAR");
}
