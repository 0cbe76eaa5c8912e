// Stand-in for Minecraft's entity/player/PlayerModelPart (class_1664), in declaration order: cape, jacket (#1),
// left sleeve (#2), right sleeve (#3), left pants leg (#4), right pants leg (#5), hat. Constants the mod does
// not name carry readable stand-in names.
package net.minecraft;

public enum class_1664 {
	CAPE,
	field_7564,
	field_7568,
	field_7570,
	field_7566,
	field_7565,
	HAT
}
