// Stand-in for Minecraft's block/VineBlock (class_2541).
package net.minecraft;

/**
 * Vines here have no side properties and do not spread, unlike the game's vines.
 */
public class class_2541 extends class_2248 {
	protected class_2541(class_4970.class_2251 settings) { super(settings.partial()); }
}
