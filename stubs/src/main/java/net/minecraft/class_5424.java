// Stand-in for Minecraft's world/LunarWorldView (class_5424): the sun and moon from the time of day, with the
// overworld's sky-angle curve (noon at 0, sunset at 0.25, midnight at 0.5).
package net.minecraft;

public interface class_5424 {
	long method_8532();

	default float method_30274(float tickDelta) {
		double d = class_3532.method_15385(method_8532() / 24000.0 - 0.25);
		double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
		return (float) (d * 2.0 + e) / 3.0F;
	}

	default int method_30273() { return (int) Math.floorMod(method_8532() / 24000L, 8L); }
}
