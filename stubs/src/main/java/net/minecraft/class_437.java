// Stand-in for Minecraft's client/gui/screen/Screen (class_437): a full-screen GUI with a title. The client
// sets its client, text renderer and size when it is opened; Escape closes it (back to no screen).
package net.minecraft;

public abstract class class_437 implements class_364, class_4068 {
	protected final class_2561 title;
	protected class_310 field_22787;
	protected class_327 field_22793;
	public int field_22789;
	public int field_22790;

	protected class_437(class_2561 title) { this.title = title; }

	/** Stand-in for the client opening the screen at the given size (the game's Screen.init(client, w, h)). */
	public final void standInOpen(class_310 client, int width, int height) {
		this.field_22787 = client;
		this.field_22793 = client.field_1772;
		this.field_22789 = width;
		this.field_22790 = height;
		method_25426();
	}

	protected void method_25426() {}

	public void method_25393() {}

	public boolean method_25421() { return true; }

	public void method_25419() { field_22787.method_1507(null); }

	@Override
	public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {}

	public void method_52752(class_332 context) {}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// This closes on Escape even when method_25421 is false; the game's Screen checks
		// shouldCloseOnEsc first.
		if (keyCode == 256) {
			method_25419();
			return true;
		}
		return false;
	}
}
