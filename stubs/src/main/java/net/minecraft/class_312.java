// Stand-in for Minecraft's client/Mouse (class_312): the mouse handler. The window's cursor, button and wheel
// callbacks land in onCursorPos (method_1600), onMouseButton and onMouseScroll (method_1598); there is no window,
// so the stand-in client calls them through standInMove, standInButton and standInScroll. The cursor position is
// kept; with a screen open, buttons and drags go to it at the cursor, else a button presses its key bindings.
// Turning the player by the cursor's movement and scrolling the hotbar by the wheel are not stood in.
package net.minecraft;

public class class_312 {
	private final class_310 field_1779;
	private double field_1795;
	private double field_1794;
	private int activeButton = -1;

	public class_312(class_310 client) { this.field_1779 = client; }

	/** The cursor moved to x, y (window pixels); with a button held over a screen, that is a drag. */
	private void method_1600(long window, double x, double y) {
		// The window handle is not checked. The game ignores cursor events whose handle is not its
		// own window.
		if (field_1779.field_1755 != null && activeButton != -1) {
			field_1779.field_1755.method_25403(gui(x), gui(y), activeButton, gui(x - field_1795), gui(y - field_1794));
		}
		this.field_1795 = x;
		this.field_1794 = y;
	}

	/** The wheel turned (by vertical notches; horizontal for a sideways wheel). */
	private void method_1598(long window, double horizontal, double vertical) {}

	/** Window pixels to GUI (scaled) pixels, as screens take the cursor. */
	private double gui(double pixels) { return pixels / field_1779.method_22683().method_4495(); }

	/** Stand-in: the cursor moves by dx, dy pixels (there is no window: handle 0). */
	public void standInMove(double dx, double dy) { method_1600(0L, field_1795 + dx, field_1794 + dy); }

	/** Stand-in: the cursor moves to x, y in GUI coordinates. */
	public void standInMoveTo(double x, double y) {
		double scale = field_1779.method_22683().method_4495();
		method_1600(0L, x * scale, y * scale);
	}

	/** Stand-in: the cursor goes to the middle of the window, as when a screen opens or closes. */
	public void standInCentre() {
		this.field_1795 = field_1779.method_22683().standInWidth() / 2.0;
		this.field_1794 = field_1779.method_22683().standInHeight() / 2.0;
	}

	public double standInGuiX() { return gui(field_1795); }
	public double standInGuiY() { return gui(field_1794); }

	/**
	 * Stand-in for onMouseButton: a press goes to the open screen at the cursor, else to the bindings of that
	 * button; a release goes to the open screen and always lets go of the button's bindings.
	 */
	public void standInButton(int button, boolean down) {
		activeButton = down ? button : -1;
		class_437 screen = field_1779.field_1755;
		if (screen == null || !down) class_304.standInKey(class_3675.class_306.standInMouse(button), down);
		if (screen != null && down) screen.method_25402(standInGuiX(), standInGuiY(), button);
		else if (screen != null) screen.method_25406(standInGuiX(), standInGuiY(), button);
	}

	/** Stand-in: the wheel turns by the given notches. */
	public void standInScroll(double amount) { method_1598(0L, 0.0, amount); }
}
