// Stand-in for Minecraft's client/render/GameRenderer (class_757): holds the camera. There is no renderer:
// shader programs are not loaded.
package net.minecraft;

public class class_757 {
	private final class_310 client;
	private final class_4184 camera = new class_4184();

	public class_757(class_310 client) { this.client = client; }

	public class_4184 method_19418() { return camera; }

	/** The far plane: four times the view distance in blocks, as the game sets it. */
	public float method_32796() { return client.field_1690.method_38521() * 16 * 4.0F; }

	/** Loads the core shader programs; the stand-in has none to load. */
	public void method_34538(class_5912 factory) {}
}
