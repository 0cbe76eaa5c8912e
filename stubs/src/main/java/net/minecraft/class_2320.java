// Stand-in for Minecraft's block/TallPlantBlock (class_2320).
package net.minecraft;

/**
 * No HALF property, unlike Minecraft's tall plant.
 */
public class class_2320 extends class_2261 {
	protected class_2320(class_4970.class_2251 settings) { super(settings); }
}
