// Stand-in for Minecraft's client/Mouse (class_312): the mouse handler. The window's cursor and wheel callbacks
// land in onCursorPos (method_1600) and onMouseScroll (method_1598); there is no window, so the stand-in client
// calls them through standInMove and standInScroll. The cursor position is kept; turning the player by the
// cursor's movement and scrolling the hotbar by the wheel are not stood in.
package net.minecraft;

public class class_312 {
	private final class_310 field_1779;
	private double field_1795;
	private double field_1794;

	public class_312(class_310 client) { this.field_1779 = client; }

	/** The cursor moved to x, y (window pixels). */
	private void method_1600(long window, double x, double y) {
		this.field_1795 = x;
		this.field_1794 = y;
	}

	/** The wheel turned (by vertical notches; horizontal for a sideways wheel). */
	private void method_1598(long window, double horizontal, double vertical) {}

	/** Stand-in: the cursor moves by dx, dy pixels (there is no window: handle 0). */
	public void standInMove(double dx, double dy) { method_1600(0L, field_1795 + dx, field_1794 + dy); }

	/** Stand-in: the wheel turns by the given notches. */
	public void standInScroll(double amount) { method_1598(0L, 0.0, amount); }
}
