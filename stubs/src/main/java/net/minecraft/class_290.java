// Stand-in for Minecraft's client/render/VertexFormats (class_290): the game's built-in vertex formats.
package net.minecraft;

public class class_290 {
	/**
	 * The game defines these three elements as public constants of class_296 itself; here they are
	 * private to this class.
	 */
	private static final class_296 COLOR = new class_296(1, 0, class_296.class_297.field_1624, class_296.class_298.COLOR, 4);
	private static final class_296 UV1 = new class_296(3, 1, class_296.class_297.SHORT, class_296.class_298.UV, 2);
	private static final class_296 UV2 = new class_296(4, 2, class_296.class_297.SHORT, class_296.class_298.UV, 2);

	public static final class_293 field_1592 = class_293.method_60833().method_60842("Position", class_296.field_52107).method_60840();
	public static final class_293 field_1576 = class_293.method_60833().method_60842("Position", class_296.field_52107)
			.method_60842("Color", COLOR).method_60840();
	public static final class_293 field_1575 = class_293.method_60833().method_60842("Position", class_296.field_52107)
			.method_60842("UV0", class_296.field_52109).method_60842("Color", COLOR).method_60840();
	public static final class_293 field_1577 = class_293.method_60833().method_60842("Position", class_296.field_52107)
			.method_60842("UV0", class_296.field_52109).method_60842("Color", COLOR)
			.method_60842("Normal", class_296.field_52113).method_60840();
	public static final class_293 field_1580 = class_293.method_60833().method_60842("Position", class_296.field_52107)
			.method_60842("Color", COLOR).method_60842("UV0", class_296.field_52109).method_60842("UV1", UV1)
			.method_60842("UV2", UV2).method_60842("Normal", class_296.field_52113).method_60840();

	private class_290() {}
}
