// Stand-in for Minecraft's util/math/Box (class_238): an axis-aligned box.
package net.minecraft;

public class class_238 {
	final double minX, minY, minZ, maxX, maxY, maxZ;

	public class_238(double x1, double y1, double z1, double x2, double y2, double z2) {
		this.minX = Math.min(x1, x2); this.minY = Math.min(y1, y2); this.minZ = Math.min(z1, z2);
		this.maxX = Math.max(x1, x2); this.maxY = Math.max(y1, y2); this.maxZ = Math.max(z1, z2);
	}

	public class_238(class_243 a, class_243 b) { this(a.field_1352, a.field_1351, a.field_1350, b.field_1352, b.field_1351, b.field_1350); }

	public class_238(class_2338 pos) { this(pos.method_10263(), pos.method_10264(), pos.method_10260(), pos.method_10263() + 1, pos.method_10264() + 1, pos.method_10260() + 1); }

	/** Grows by the given amounts on both sides of each axis. */
	public class_238 method_1009(double x, double y, double z) { return new class_238(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z); }

	public class_238 method_1014(double v) { return method_1009(v, v, v); }

	/** Extends toward the signed amounts on one side of each axis. */
	public class_238 method_1012(double x, double y, double z) {
		double x1 = minX, y1 = minY, z1 = minZ, x2 = maxX, y2 = maxY, z2 = maxZ;
		if (x < 0) x1 += x; else x2 += x;
		if (y < 0) y1 += y; else y2 += y;
		if (z < 0) z1 += z; else z2 += z;
		return new class_238(x1, y1, z1, x2, y2, z2);
	}

	/** Whether the boxes overlap (used by the stand-in's entity queries). */
	boolean intersects(class_238 o) {
		return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
	}
}
