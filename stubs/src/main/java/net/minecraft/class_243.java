// Stand-in for Minecraft's util/math/Vec3d (class_243): an immutable double vector with real math.
package net.minecraft;

public class class_243 implements class_2374 {
	public static final class_243 field_1353 = new class_243(0.0, 0.0, 0.0);

	public final double field_1352;
	public final double field_1351;
	public final double field_1350;

	public class_243(double x, double y, double z) { this.field_1352 = x; this.field_1351 = y; this.field_1350 = z; }
	public class_243(org.joml.Vector3f v) { this(v.x(), v.y(), v.z()); }

	/** The unit vector a look with this pitch and yaw (degrees) points along. */
	public static class_243 method_1030(float pitch, float yaw) {
		float f = class_3532.method_15362(-yaw * 0.017453292F - (float) Math.PI);
		float g = class_3532.method_15374(-yaw * 0.017453292F - (float) Math.PI);
		float h = -class_3532.method_15362(-pitch * 0.017453292F);
		float i = class_3532.method_15374(-pitch * 0.017453292F);
		return new class_243(g * h, i, f * h);
	}

	public class_243 method_1019(class_243 v) { return method_1031(v.field_1352, v.field_1351, v.field_1350); }
	public class_243 method_1031(double x, double y, double z) { return new class_243(field_1352 + x, field_1351 + y, field_1350 + z); }
	public class_243 method_1020(class_243 v) { return new class_243(field_1352 - v.field_1352, field_1351 - v.field_1351, field_1350 - v.field_1350); }
	public class_243 method_1021(double f) { return new class_243(field_1352 * f, field_1351 * f, field_1350 * f); }
	public class_243 method_18805(double x, double y, double z) { return new class_243(field_1352 * x, field_1351 * y, field_1350 * z); }
	public double method_1026(class_243 v) { return field_1352 * v.field_1352 + field_1351 * v.field_1351 + field_1350 * v.field_1350; }

	public class_243 method_1036(class_243 v) {
		return new class_243(field_1351 * v.field_1350 - field_1350 * v.field_1351,
				field_1350 * v.field_1352 - field_1352 * v.field_1350,
				field_1352 * v.field_1351 - field_1351 * v.field_1352);
	}

	public double method_1027() { return field_1352 * field_1352 + field_1351 * field_1351 + field_1350 * field_1350; }
	public double method_1033() { return Math.sqrt(method_1027()); }

	public class_243 method_1029() {
		double d = method_1033();
		return d < 1.0E-5F ? field_1353 : new class_243(field_1352 / d, field_1351 / d, field_1350 / d);
	}

	public double method_1025(class_243 v) {
		double dx = v.field_1352 - field_1352, dy = v.field_1351 - field_1351, dz = v.field_1350 - field_1350;
		return dx * dx + dy * dy + dz * dz;
	}

	public double method_1022(class_243 v) { return Math.sqrt(method_1025(v)); }

	public class_243 method_35590(class_243 to, double delta) {
		return new class_243(class_3532.method_16436(delta, field_1352, to.field_1352),
				class_3532.method_16436(delta, field_1351, to.field_1351),
				class_3532.method_16436(delta, field_1350, to.field_1350));
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof class_243 v && Double.compare(v.field_1352, field_1352) == 0
				&& Double.compare(v.field_1351, field_1351) == 0 && Double.compare(v.field_1350, field_1350) == 0;
	}

	@Override
	public int hashCode() { return Double.hashCode(field_1352) * 961 + Double.hashCode(field_1351) * 31 + Double.hashCode(field_1350); }

	@Override
	public String toString() { return "(" + field_1352 + ", " + field_1351 + ", " + field_1350 + ")"; }

	public class_243 method_1023(double x, double y, double z) { return method_1031(-x, -y, -z); }
	public org.joml.Vector3f method_46409() { return new org.joml.Vector3f((float) field_1352, (float) field_1351, (float) field_1350); }
}
