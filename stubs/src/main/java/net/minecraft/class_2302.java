// Stand-in for Minecraft's block/CropBlock (class_2302).
package net.minecraft;

/**
 * No AGE property, unlike Minecraft's crop.
 */
public class class_2302 extends class_2261 {
	protected class_2302(class_4970.class_2251 settings) { super(settings); }
}
