// Stand-in for Minecraft's client/color/block/BlockColors (class_324): tint colours of blocks. The stand-in
// tints none: every block is -1 (untinted).
package net.minecraft;

public class class_324 {
	public int method_1697(class_2680 state, class_1920 world, class_2338 pos, int tintIndex) { return -1; }
}
