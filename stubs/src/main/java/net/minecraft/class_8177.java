// Stand-in for Minecraft's block/BlockSetType (class_8177).
package net.minecraft;

public final class class_8177 {
	public static final class_8177 field_42823 = new class_8177("oak");

	final String name;

	private class_8177(String name) { this.name = name; }
}
