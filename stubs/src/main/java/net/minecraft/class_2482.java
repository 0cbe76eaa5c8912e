// Stand-in for Minecraft's block/SlabBlock (class_2482).
package net.minecraft;

/**
 * No type or waterlogged property, unlike Minecraft's slab.
 */
public class class_2482 extends class_2248 {
	public class_2482(class_4970.class_2251 settings) { super(settings.partial()); }
}
