// Stand-in for Minecraft's block/enums/DoubleBlockHalf (class_2756). UPPER has no intermediary name in the
// name table; it keeps its readable name so the property has both of its values.
package net.minecraft;

/**
 * This enum has no string names; the game's halves print as upper and lower.
 */
public enum class_2756 {
	UPPER,
	field_12607
}
