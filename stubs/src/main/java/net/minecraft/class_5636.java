// Stand-in for Minecraft's block/enums/CameraSubmersionType (class_5636), in declaration order (lava, water,
// powder snow, none).
package net.minecraft;

public enum class_5636 {
	field_27885,
	field_27886,
	field_27887,
	field_27888
}
