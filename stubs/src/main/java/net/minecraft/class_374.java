// Stand-in for Minecraft's client/toast/ToastManager (class_374): the toasts in the corner. The stand-in shows
// none, so drawing them draws nothing.
package net.minecraft;

public class class_374 {
	public void method_1996(class_332 context) {}
}
