// Stand-in for Minecraft's client/color/world/BiomeColors (class_1163): biome tints at a position; the water
// colour of the plains biome everywhere.
package net.minecraft;

public class class_1163 {
	private class_1163() {}

	public static int method_4961(class_1920 world, class_2338 pos) { return 0x3F76E4; }
}
