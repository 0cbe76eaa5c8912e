// Stand-in for Minecraft's client/render/VertexFormatElement (class_296): one element of a vertex format
// (id, index, component type, usage, count).
package net.minecraft;

public record class_296(int id, int index, class_297 type, class_298 usage, int count) {
	public static final class_296 field_52107 = new class_296(0, 0, class_297.field_1623, class_298.POSITION, 3);
	public static final class_296 field_52109 = new class_296(2, 0, class_297.field_1623, class_298.UV, 2);
	public static final class_296 field_52113 = new class_296(5, 0, class_297.BYTE, class_298.NORMAL, 3);

	/**
	 * Stand-in for VertexFormatElement$ComponentType (class_297), in declaration order. Constants the mod
	 * does not name carry readable stand-in names (their intermediary names are not in the name table).
	 */
	public enum class_297 {
		field_1623,
		field_1624,
		BYTE,
		field_1622,
		SHORT,
		UINT,
		INT
	}

	/**
	 * Stand-in for VertexFormatElement$Usage (class_298), in declaration order. Constants the mod does not
	 * name carry readable stand-in names.
	 */
	public enum class_298 {
		POSITION,
		NORMAL,
		COLOR,
		UV,
		field_20782
	}
}
