// Stand-in for Minecraft's item/ItemGroups (class_7706).
package net.minecraft;

/**
 * Only the combat tab's key exists here.
 */
public final class class_7706 {
	private class_7706() {}

	public static final class_5321<class_1761> field_40202 = class_5321.method_29179(class_7924.ITEM_GROUP, class_2960.method_60656("combat"));
}
