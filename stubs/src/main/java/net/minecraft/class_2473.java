// Stand-in for Minecraft's block/SaplingBlock (class_2473).
package net.minecraft;

/**
 * No STAGE property, unlike Minecraft's sapling.
 */
public class class_2473 extends class_2261 {
	protected class_2473(class_4970.class_2251 settings) { super(settings); }
}
