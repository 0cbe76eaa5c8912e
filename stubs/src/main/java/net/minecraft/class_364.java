// Stand-in for Minecraft's client/gui/Element (class_364): input handlers of a GUI element; by default none
// takes the input.
package net.minecraft;

public interface class_364 {
	default boolean method_25402(double mouseX, double mouseY, int button) { return false; }
	default boolean method_25406(double mouseX, double mouseY, int button) { return false; }
	default boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) { return false; }
	default boolean method_25404(int keyCode, int scanCode, int modifiers) { return false; }
}
