// Stand-in for Minecraft's entity/EquipmentSlot (class_1304). Only the four armour slots the mod names.
package net.minecraft;

public enum class_1304 {
	field_6166, // feet
	field_6172, // legs
	field_6174, // chest
	field_6169  // head
}
