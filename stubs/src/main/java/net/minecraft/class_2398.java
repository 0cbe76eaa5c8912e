// Stand-in for Minecraft's particle/ParticleTypes (class_2398). Only the particles the mod names (no
// readable names in the name table; each is named after its field). Nothing is drawn.
package net.minecraft;

public final class class_2398 {
	private class_2398() {}

	/**
	 * None of these is put in a registry, while Minecraft's ParticleTypes registers each one under
	 * its id.
	 */
	public static final class_2400 field_11247 = new class_2400("field_11247"); // #1
	public static final class_2400 field_11204 = new class_2400("field_11204"); // #2
	public static final class_2400 field_11239 = new class_2400("field_11239"); // #41
	public static final class_2400 field_11203 = new class_2400("field_11203"); // #44
	public static final class_2400 field_11251 = new class_2400("field_11251"); // #47
	public static final class_2400 field_11241 = new class_2400("field_11241"); // #57
	public static final class_2400 field_22247 = new class_2400("field_22247"); // #69
	public static final class_2400 field_23956 = new class_2400("field_23956"); // #77
	public static final class_2400 field_27783 = new class_2400("field_27783"); // #78
}
