// Stand-in for Minecraft's util/math/BlockPos (class_2338): an immutable block position with
// the game's 26/12/26-bit long packing.
package net.minecraft;

public class class_2338 extends class_2382 {
	private static final int SIZE_BITS_XZ = 26;
	private static final int SIZE_BITS_Y = 12;
	private static final long BITS_X = (1L << SIZE_BITS_XZ) - 1L;
	private static final long BITS_Y = (1L << SIZE_BITS_Y) - 1L;
	private static final long BITS_Z = (1L << SIZE_BITS_XZ) - 1L;
	private static final int BIT_SHIFT_Z = SIZE_BITS_Y;
	private static final int BIT_SHIFT_X = SIZE_BITS_Y + SIZE_BITS_XZ;

	public static final class_2338 field_10980 = new class_2338(0, 0, 0);

	public class_2338(int x, int y, int z) { super(x, y, z); }

	public static long method_10064(int x, int y, int z) {
		return ((long) x & BITS_X) << BIT_SHIFT_X | ((long) y & BITS_Y) | ((long) z & BITS_Z) << BIT_SHIFT_Z;
	}

	public static int method_10061(long packed) { return (int) (packed << 64 - BIT_SHIFT_X - SIZE_BITS_XZ >> 64 - SIZE_BITS_XZ); }
	public static int method_10071(long packed) { return (int) (packed << 64 - SIZE_BITS_Y >> 64 - SIZE_BITS_Y); }
	public static int method_10083(long packed) { return (int) (packed << 64 - BIT_SHIFT_Z - SIZE_BITS_XZ >> 64 - SIZE_BITS_XZ); }

	public static class_2338 method_10092(long packed) {
		return new class_2338(method_10061(packed), method_10071(packed), method_10083(packed));
	}

	public static class_2338 method_49637(double x, double y, double z) {
		return new class_2338(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z));
	}

	public static class_2338 method_49638(class_2374 pos) {
		// Any Position that is not a Vec3d throws ClassCastException here, while Minecraft reads
		// the coordinates through the Position interface.
		class_243 v = (class_243) pos;
		return method_49637(v.field_1352, v.field_1351, v.field_1350);
	}

	public long method_10063() { return method_10064(x, y, z); }

	/** Offset by one in the given direction. */
	public class_2338 method_10093(class_2350 direction) {
		return new class_2338(x + direction.method_10148(), y + direction.method_10164(), z + direction.method_10165());
	}

	public class_2338 method_10084() { return new class_2338(x, y + 1, z); }
	public class_2338 method_10086(int distance) { return distance == 0 ? this : new class_2338(x, y + distance, z); }
	/** One block down. */
	public class_2338 method_10074() { return new class_2338(x, y - 1, z); }

	/** Stand-in for BlockPos$Mutable (class_2339): a position that can be moved in place. */
	public static class class_2339 extends class_2338 {
		public class_2339() { super(0, 0, 0); }
		public class_2339(int x, int y, int z) { super(x, y, z); }

		public class_2339 method_10103(int x, int y, int z) { this.x = x; this.y = y; this.z = z; return this; }
		/** Sets y only. */
		public class_2339 method_33098(int y) { this.y = y; return this; }
		public class_2339 method_10102(double x, double y, double z) { return method_10103(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z)); }
	}

	public static long method_10060(long packed, class_2350 direction) {
		return method_10064(method_10061(packed) + direction.method_10148(), method_10071(packed) + direction.method_10164(), method_10083(packed) + direction.method_10165());
	}
}
