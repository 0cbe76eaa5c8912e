// Stand-in for Minecraft's block/SugarCaneBlock (class_2523).
package net.minecraft;

/**
 * Cane here has no age property and does not grow, unlike the game's sugar cane.
 */
public class class_2523 extends class_2248 {
	protected class_2523(class_4970.class_2251 settings) { super(settings.partial()); }
}
