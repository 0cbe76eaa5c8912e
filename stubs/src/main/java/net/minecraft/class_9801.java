// Stand-in for Minecraft's client/render/BuiltBuffer (class_9801): a finished batch of vertices (only its
// vertex count, draw mode and format are kept).
package net.minecraft;

public class class_9801 implements AutoCloseable {
	final int vertexCount;
	final class_293.class_5596 drawMode;
	final class_293 format;

	class_9801(int vertexCount, class_293.class_5596 drawMode, class_293 format) {
		this.vertexCount = vertexCount;
		this.drawMode = drawMode;
		this.format = format;
	}

	/**
	 * Empty here; Minecraft's BuiltBuffer releases its vertex memory when closed.
	 */
	@Override
	public void close() {}
}
