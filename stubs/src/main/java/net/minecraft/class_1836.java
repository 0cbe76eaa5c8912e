// Stand-in for Minecraft's item/tooltip/TooltipType (class_1836): whether a tooltip is the basic or the advanced
// (F3+H) one; only passed along here.
package net.minecraft;

public interface class_1836 {
	/** The basic tooltip. */
	class_1836 field_41070 = new class_1836() {};
}
