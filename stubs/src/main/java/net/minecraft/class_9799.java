// Stand-in for Minecraft's client/util/BufferAllocator (class_9799): the memory a buffer builder writes into.
// Only its size is kept; nothing is drawn.
package net.minecraft;

public class class_9799 implements AutoCloseable {
	final int size;

	public class_9799(int size) { this.size = size; }

	/**
	 * Empty here; Minecraft's allocator frees its native memory when closed.
	 */
	@Override
	public void close() {}
}
