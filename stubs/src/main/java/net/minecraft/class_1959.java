// Stand-in for Minecraft's world/biome/Biome (class_1959): a biome's colours (plains values).
package net.minecraft;

public class class_1959 {
	public int method_8711(double x, double z) { return 0x91BD59; }
	public int method_8698() { return 0x77AB2F; }
	public int method_8687() { return 0x3F76E4; }
}
