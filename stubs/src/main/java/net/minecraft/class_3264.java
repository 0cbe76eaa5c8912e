// Stand-in for Minecraft's resource/ResourceType (class_3264), in declaration order: client resources (#0),
// server data. The second carries a readable stand-in name.
package net.minecraft;

public enum class_3264 {
	field_14188,
	SERVER_DATA
}
