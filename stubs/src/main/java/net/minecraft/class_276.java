// Stand-in for Minecraft's client/gl/Framebuffer (class_276): a render target's size and ids. Nothing of the game's
// is drawn, so ids are plain numbers (not names made in the window's OpenGL context) and binding or copying does
// nothing.
package net.minecraft;

public abstract class class_276 {
	private static int nextId = 1;

	public int field_1482;
	public int field_1481;
	public int field_1476 = -1;
	private final boolean useDepth;
	private int colorAttachment = -1;
	private int depthAttachment = -1;

	protected class_276(boolean useDepth) { this.useDepth = useDepth; }

	/**
	 * Any size is taken here; the game throws when a size is outside one to the maximum texture
	 * size.
	 */
	public void method_1234(int width, int height, boolean getError) {
		field_1482 = width;
		field_1481 = height;
		field_1476 = nextId++;
		colorAttachment = nextId++;
		if (useDepth) depthAttachment = nextId++;
	}

	public void method_1238() {
		field_1476 = -1;
		colorAttachment = -1;
		depthAttachment = -1;
	}

	public void method_1235(boolean setViewport) {}
	public void method_29329(class_276 other) {}
	public void method_58226(int filter) {}
	public int method_30277() { return colorAttachment; }
	public int method_30278() { return depthAttachment; }
}
