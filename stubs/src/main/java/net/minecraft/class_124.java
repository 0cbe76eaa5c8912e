// Stand-in for Minecraft's util/Formatting (class_124). Only the constants the mod names (declaration
// order kept among them).
package net.minecraft;

public enum class_124 {
	field_1079, // #4
	field_1065, // #6
	field_1080, // #7
	field_1063, // #8
	field_1061, // #12
	field_1067  // #17
}
