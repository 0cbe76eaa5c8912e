// Stand-in for Minecraft's block/TrapdoorBlock (class_2533).
package net.minecraft;

public class class_2533 extends class_2248 {
	/**
	 * The block set type is ignored, and there are no open, facing, half or powered properties as
	 * in the game.
	 */
	public class_2533(class_8177 type, class_4970.class_2251 settings) { super(settings.partial()); }
}
