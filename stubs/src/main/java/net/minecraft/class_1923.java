// Stand-in for Minecraft's util/math/ChunkPos (class_1923): a chunk column's coordinates.
package net.minecraft;

public class class_1923 {
	public final int field_9181;
	public final int field_9180;

	public class_1923(int x, int z) { this.field_9181 = x; this.field_9180 = z; }

	public class_1923(class_2338 pos) { this(pos.method_10263() >> 4, pos.method_10260() >> 4); }

	public class_1923(long packed) { this(method_8325(packed), method_8332(packed)); }

	public static long method_8331(int x, int z) { return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32; }
	public static int method_8325(long packed) { return (int) (packed & 0xFFFFFFFFL); }
	public static int method_8332(long packed) { return (int) (packed >>> 32 & 0xFFFFFFFFL); }

	public long method_8324() { return method_8331(field_9181, field_9180); }
	public int method_8326() { return field_9181 << 4; }
	public int method_8328() { return field_9180 << 4; }
	public int method_8327() { return (field_9181 << 4) + 15; }
	public int method_8329() { return (field_9180 << 4) + 15; }
	public int method_33940() { return (field_9181 << 4) + 8; }
	public int method_33942() { return (field_9180 << 4) + 8; }

	@Override
	public boolean equals(Object o) { return this == o || o instanceof class_1923 c && c.field_9181 == field_9181 && c.field_9180 == field_9180; }

	/**
	 * Hashes the packed long; the game's ChunkPos uses its own mixing formula, so hash values
	 * differ.
	 */
	@Override
	public int hashCode() { return Long.hashCode(method_8324()); }

	@Override
	public String toString() { return "[" + field_9181 + ", " + field_9180 + "]"; }
}
