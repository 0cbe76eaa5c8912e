// Stand-in for Minecraft's client/render/Tessellator (class_289): the shared buffer for immediate drawing.
package net.minecraft;

public class class_289 {
	private static final class_289 INSTANCE = new class_289();
	private final class_9799 allocator = new class_9799(786432);

	public static class_289 method_1348() { return INSTANCE; }

	public class_287 method_60827(class_293.class_5596 drawMode, class_293 format) {
		return new class_287(allocator, drawMode, format);
	}
}
