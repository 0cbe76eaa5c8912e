// Stand-in for Minecraft's block/piston/PistonBehavior (class_3619). Only the constants the mod names.
package net.minecraft;

public enum class_3619 {
	field_15971,
	field_15972
}
