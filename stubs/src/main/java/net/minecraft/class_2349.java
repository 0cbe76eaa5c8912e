// Stand-in for Minecraft's block/FenceGateBlock (class_2349).
package net.minecraft;

/**
 * Has no properties and ignores the wood type, unlike Minecraft's fence gate.
 */
public class class_2349 extends class_2248 {
	public class_2349(class_4719 type, class_4970.class_2251 settings) { super(settings.partial()); }
}
