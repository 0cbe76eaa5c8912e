// Stand-in for Minecraft's util/math/MathHelper (class_3532): plain real math.
package net.minecraft;

public final class class_3532 {
	private class_3532() {}

	public static int method_15340(int value, int min, int max) { return value < min ? min : Math.min(value, max); }
	public static float method_15363(float value, float min, float max) { return value < min ? min : Math.min(value, max); }
	public static double method_15350(double value, double min, double max) { return value < min ? min : Math.min(value, max); }
	public static float method_15341(float dividend, float divisor) { return (dividend % divisor + divisor) % divisor; }
	/**
	 * Uses Math.atan2 directly, while the game's version is a table-based approximation, so
	 * results can differ slightly.
	 */
	public static double method_15349(double y, double x) { return Math.atan2(y, x); }
	public static float method_15355(float value) { return (float) Math.sqrt(value); }
	public static int method_15357(double value) { int i = (int) value; return value < i ? i - 1 : i; }
	public static int method_15375(float value) { int i = (int) value; return value < i ? i - 1 : i; }
	public static int method_15384(double value) { int i = (int) value; return value > i ? i + 1 : i; }
	public static int method_15386(float value) { int i = (int) value; return value > i ? i + 1 : i; }
	/**
	 * Exact here, while the game reads sine and cosine from a 65536-entry table, so its values
	 * differ slightly.
	 */
	public static float method_15374(float value) { return (float) Math.sin(value); }
	public static float method_15362(float value) { return (float) Math.cos(value); }
	/** The angle in degrees wrapped to [-180, 180). */
	public static double method_15338(double degrees) {
		double d = degrees % 360.0;
		if (d >= 180.0) d -= 360.0;
		if (d < -180.0) d += 360.0;
		return d;
	}

	public static double method_16436(double delta, double start, double end) { return start + delta * (end - start); }
	public static float method_16439(float delta, float start, float end) { return start + delta * (end - start); }

	public static double method_15385(double value) { return value - Math.floor(value); }
	public static double method_15367(double dividend, double divisor) { return (dividend % divisor + divisor) % divisor; }
	public static float method_15393(float degrees) {
		float f = degrees % 360.0F;
		if (f >= 180.0F) f -= 360.0F;
		if (f < -180.0F) f += 360.0F;
		return f;
	}
	public static float method_17821(float delta, float start, float end) { return start + delta * method_15393(end - start); }
	public static float method_15348(float from, float to, float step) {
		float d = to - from;
		return from + Math.signum(d) * Math.min(Math.abs(d), Math.abs(step));
	}
	public static int method_48781(float delta, int start, int end) { return start + (int) Math.floor(delta * (end - start)); }
}
