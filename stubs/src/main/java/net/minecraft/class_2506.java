// Stand-in for Minecraft's block/StainedGlassBlock (class_2506).
package net.minecraft;

public class class_2506 extends class_8923 {
	/**
	 * This takes no dye colour, unlike the game's constructor.
	 */
	protected class_2506(class_4970.class_2251 settings) { super(settings); }
}
