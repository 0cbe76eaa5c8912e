package com.ralrania.client.solitude;

import com.ralrania.client.strike.ClientStrike;
import com.ralrania.world.SolitudeRealm;

import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_3532;

/**
 * Holds the player on a scripted fall while the title plays: between t=144 and t=201.2 the position is
 * written from a curve every tick instead of being simulated.
 */
public final class SolitudeFall {

	private SolitudeFall() {}

	private static float ease(float x) {
		x = class_3532.method_15363(x, 0f, 1f);
		return x * x * (3 - 2 * x);
	}

	/**
	 * Height above y=65, in blocks, for a strike time.
	 */
	public static float height(float t) {
		// Height is 180 at t=144, 170 at t=162, 140 at t=177, 12 at t=197.05 and 0 from t=200.9,
		// with no jumps between segments.
		float fall = 180f;
		if (t < 162) {
			return fall - 10 * ease((t - 144) / 18f);
		} else if (t < 177) {
			return fall - 10 - 30 * ease((t - 162) / 15f);
		} else if (t < 197.05f) {
			float k = (t - 177) / (197.05f - 177);
			// The 0.8 power makes this drop start fast and ease slightly toward its end.
			return fall - 40 - (fall - 52) * (float) Math.pow(k, 0.8);
		} else {
			// Settles the last 12 blocks down to the floor, easing out.
			float k = class_3532.method_15363((t - 197.05f) / (200.9f - 197.05f), 0f, 1f);
			float out = 1 - (1 - k) * (1 - k);
			return 12 * (1 - out);
		}
	}

	public static void tick(ClientStrike s, float t) {
		class_310 mc = class_310.method_1551();
		class_746 player = mc.field_1724;
		if (player == null || mc.field_1687 == null || mc.field_1687.method_27983() != SolitudeRealm.LEVEL) {
			// Forget the centre so the next fall starts wherever the player stands.
			centreX = Double.NaN;
			return;
		}
		// Outside the window the centre is kept, so a later tick in the same fall reuses it.
		if (t < 144 || t > 201.2f) return;
		if (Double.isNaN(centreX)) {
			centreX = Math.floor(player.method_23317()) + 0.5;
			centreZ = Math.floor(player.method_23321()) + 0.5;
		}
		// A little sway so it reads as falling.
		double sway = Math.sin(t * 0.21) * 1.2;
		double x = centreX + sway;
		double z = centreZ + Math.cos(t * 0.17) * 0.8;
		player.method_5814(x, 65 + height(t), z);
		// Zeroed motion stops simulation between ticks from adding drift to the scripted position.
		player.method_18800(0, 0, 0);
		// The player counts as grounded only once the settle reaches the floor.
		player.method_24830(t >= 200.9f);
		player.method_38785();
	}

	private static double centreX = Double.NaN, centreZ;
}
