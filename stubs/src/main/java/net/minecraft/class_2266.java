// Stand-in for Minecraft's block/CactusBlock (class_2266).
package net.minecraft;

/**
 * No AGE property, unlike Minecraft's cactus.
 */
public class class_2266 extends class_2248 {
	protected class_2266(class_4970.class_2251 settings) { super(settings.partial()); }
}
