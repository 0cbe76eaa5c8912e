// Stand-in for Minecraft's block/StairsBlock (class_2510).
package net.minecraft;

public class class_2510 extends class_2248 {
	/**
	 * The base state is ignored, and there are no facing, half or shape properties as in the game.
	 */
	public class_2510(class_2680 baseBlockState, class_4970.class_2251 settings) { super(settings.partial()); }
}
