// Stand-in for Minecraft's block/FenceBlock (class_2354).
package net.minecraft;

/**
 * No connection or waterlogged properties, unlike Minecraft's fence.
 */
public class class_2354 extends class_2248 {
	public class_2354(class_4970.class_2251 settings) { super(settings.partial()); }
}
