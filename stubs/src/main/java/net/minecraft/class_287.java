// Stand-in for Minecraft's client/render/BufferBuilder (class_287): counts the vertices written into it and
// ends as a BuiltBuffer (none when nothing was written). The vertex data itself is not kept.
package net.minecraft;

public class class_287 implements class_4588 {
	private final class_293.class_5596 drawMode;
	private final class_293 format;
	private int vertexCount;
	private boolean ended;

	public class_287(class_9799 allocator, class_293.class_5596 drawMode, class_293 format) {
		this.drawMode = drawMode;
		this.format = format;
	}

	public class_9801 method_60794() {
		if (ended) throw new IllegalStateException("Not building!");
		ended = true;
		return vertexCount == 0 ? null : new class_9801(vertexCount, drawMode, format);
	}

	public class_9801 method_60800() {
		class_9801 built = method_60794();
		if (built == null) throw new IllegalStateException("BufferBuilder was empty");
		return built;
	}

	@Override
	public class_4588 method_22912(float x, float y, float z) {
		if (ended) throw new IllegalStateException("Not building!");
		// The vertex is counted without checking that the previous vertex got every element of the
		// format. The game's builder throws when an element is missing.
		vertexCount++;
		return this;
	}

	@Override public class_4588 method_1336(int red, int green, int blue, int alpha) { return this; }
	@Override public class_4588 method_22913(float u, float v) { return this; }
	@Override public class_4588 method_60796(int u, int v) { return this; }
	@Override public class_4588 method_22921(int u, int v) { return this; }
	@Override public class_4588 method_22914(float x, float y, float z) { return this; }
}
