// Stand-in for Minecraft's block/SpreadableBlock (class_2500).
package net.minecraft;

/**
 * Grass-like blocks never spread or decay to dirt here, unlike the game's random tick.
 */
public class class_2500 extends class_2248 {
	protected class_2500(class_4970.class_2251 settings) { super(settings); }
}
