// Stand-in for Minecraft's entity/effect/StatusEffects (class_1294). Only the effects the mod names; the
// name table gives no readable names, so each carries its declaration index.
package net.minecraft;

public final class class_1294 {
	private class_1294() {}

	public static final class_6880<class_1291> field_5909 = of("#1");  // #1
	public static final class_6880<class_1291> field_5901 = of("#3");  // #3
	public static final class_6880<class_1291> field_5913 = of("#7");  // #7
	public static final class_6880<class_1291> field_5916 = of("#8");  // #8
	public static final class_6880<class_1291> field_5903 = of("#16"); // #16
	public static final class_6880<class_1291> field_5911 = of("#17"); // #17
	public static final class_6880<class_1291> field_5919 = of("#14"); // #14
	public static final class_6880<class_1291> field_38092 = of("#32"); // #32

	private static class_6880<class_1291> of(String id) { return class_6880.method_40223(new class_1291(id)); }
}
