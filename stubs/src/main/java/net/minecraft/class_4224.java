// Stand-in for Minecraft's client/sound/Source (class_4224): one OpenAL source, by its id.
package net.minecraft;

public class class_4224 {
	private final int field_18893;

	class_4224(int pointer) { this.field_18893 = pointer; }
}
