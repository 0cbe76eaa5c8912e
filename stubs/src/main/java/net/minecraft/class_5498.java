// Stand-in for Minecraft's client/option/Perspective (class_5498), in declaration order: first person (#0),
// third person back, third person front. Only first person is named by the mod; the others carry readable
// stand-in names.
package net.minecraft;

public enum class_5498 {
	field_26664,
	THIRD_PERSON_BACK,
	THIRD_PERSON_FRONT
}
