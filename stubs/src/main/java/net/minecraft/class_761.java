// Stand-in for Minecraft's client/render/WorldRenderer (class_761): draws the world. There is no renderer, so
// reloading rebuilds nothing.
package net.minecraft;

public class class_761 {
	public void method_3279() {}
}
