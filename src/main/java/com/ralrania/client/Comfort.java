/*
 * Scales shake and flash strengths by the comfort settings, reading ClientConfig.get() on each
 * call so changes apply at once.
 */
package com.ralrania.client;

import net.minecraft.class_3532;

/** Scales every shake and flash through the comfort settings. */
public final class Comfort {
	private Comfort() {}

	public static float shake(float shake) {
		ClientConfig c = ClientConfig.get();
		// Example: shake 10 with intensity 1.5, clamped to 1, and reduced motion gives 10 × 1 ×
		// 0.2 = 2.
		return shake * class_3532.method_15363(c.shakeIntensity, 0, 1) * (c.reducedMotion ? 0.2f : 1f);
	}

	public static float flash(float flash) {
		ClientConfig c = ClientConfig.get();
		float f = flash * class_3532.method_15363(c.flashIntensity, 0, 1);
		return c.reducedFlashing ? Math.min(f, 0.3f) : f;
	}

	public static boolean strobes() {
		return !ClientConfig.get().reducedFlashing;
	}
}
