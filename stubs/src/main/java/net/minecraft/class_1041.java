// Stand-in for Minecraft's client/util/Window (class_1041): the window's size and GUI scale. There is no real
// window: a 1920x1080 frame at GUI scale 3 with a 120 fps limit, unless the stand-in client sets otherwise.
package net.minecraft;

public final class class_1041 {
	private int framebufferWidth = 1920;
	private int framebufferHeight = 1080;
	private double scaleFactor = 3.0;
	private int framerateLimit = 120;

	/** Stand-in: sets the frame size and GUI scale. */
	public void standInSet(int width, int height, double scaleFactor) {
		this.framebufferWidth = width;
		this.framebufferHeight = height;
		this.scaleFactor = scaleFactor;
	}

	public double method_4495() { return scaleFactor; }

	public int method_16000() { return framerateLimit; }

	/** Stand-in: the GUI width in scaled pixels (rounded up, as the game does). */
	public int standInScaledWidth() { return (int) Math.ceil(framebufferWidth / scaleFactor); }

	/** Stand-in: the GUI height in scaled pixels. */
	public int standInScaledHeight() { return (int) Math.ceil(framebufferHeight / scaleFactor); }

	/** Stand-in: the frame size in pixels. */
	public int standInWidth() { return framebufferWidth; }
	public int standInHeight() { return framebufferHeight; }
}
