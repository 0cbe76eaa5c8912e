// Stand-in for Minecraft's client/render/BufferRenderer (class_286): draws a built buffer. There is no
// renderer, so drawing only releases the buffer.
package net.minecraft;

public class class_286 {
	private class_286() {}

	public static void method_43437(class_9801 buffer) { buffer.close(); }

	public static void method_43433(class_9801 buffer) { buffer.close(); }

	public static void method_43436() {}
}
