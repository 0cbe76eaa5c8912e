// Stand-in for Minecraft's client/util/Window (class_1041): the window's size and GUI scale. The window is a hidden
// GLFW window whose OpenGL context is current on the client's thread (a display is needed: xvfb-run -a); nothing of
// the game's is drawn to it. Its frame is 1920x1080 at GUI scale 3 with a 120 fps limit, unless the stand-in client
// sets otherwise.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.opengl.GL;

public final class class_1041 {
	private int framebufferWidth = 1920;
	private int framebufferHeight = 1080;
	private double scaleFactor = 3.0;
	/**
	 * The framerate limit stays 120 here, while the game takes it from the video options.
	 */
	private int framerateLimit = 120;

	/**
	 * Stand-in: opens the game's window, hidden, with the OpenGL context the game asks for (3.2 core, forward
	 * compatible), and makes that context current on this thread; the launcher calls it before the mods start.
	 */
	public static void standInOpen() {
		GLFWErrorCallback.createPrint(System.err).set();
		if (!GLFW.glfwInit()) throw new IllegalStateException("GLFW could not start: no display (run under xvfb-run -a)");
		GLFW.glfwDefaultWindowHints();
		GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
		GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 3);
		GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 2);
		GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
		GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
		long handle = GLFW.glfwCreateWindow(1920, 1080, "Minecraft 1.21.1", 0L, 0L);
		if (handle == 0L) throw new IllegalStateException("GLFW could not open a window with an OpenGL 3.2 core context");
		GLFW.glfwMakeContextCurrent(handle);
		GL.createCapabilities();
	}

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
