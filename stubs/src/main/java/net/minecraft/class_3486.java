// Stand-in for Minecraft's registry/tag/FluidTags (class_3486).
package net.minecraft;

public final class class_3486 {
	private class_3486() {}

	/** The water tag: holds water. */
	public static final class_6862<class_3611> field_15517 = class_6862.method_40092(class_7924.FLUID, class_2960.method_60655("minecraft", "water"));

	static {
		field_15517.add(class_3612.field_15910);
	}
}
