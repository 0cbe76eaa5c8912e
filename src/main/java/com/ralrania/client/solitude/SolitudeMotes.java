/*
 * Draws a seeded field of dust sprites each frame from the strike's seed, yaw and clock alone,
 * with no stored particle state. Each mote's base position, speed, alpha, size and colour come
 * from hash with its own salt. drift and SolitudeLand's hole direction move each mote, and
 * floorMod wraps it into the box around the eye. The same t therefore always gives the same
 * picture.
 */
package com.ralrania.client.solitude;

import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.strike.solitude.SolitudeLand;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.joml.Vector3f;

/**
 * Dust in the air around the player while the land bends, t=38.2 to 144: motes drift toward the
 * hole, slowly at first and faster as its pull grows. The field is a box of motes that wraps around
 * the eye, so it never runs out.
 */
public final class SolitudeMotes {
	/** How many motes the box holds. */
	private static final int COUNT = 700;
	/** Edge of the box around the eye. */
	private static final float BOX = 40.0F;

	private SolitudeMotes() {}

	private static float ease(float x) {
		x = class_3532.method_15363(x, 0.0F, 1.0F);
		return x * x * (3.0F - 2.0F * x);
	}

	/** A deterministic 0..1 per mote and salt; the same strike gives the same dust. */
	private static float hash(long seed, long i, long salt) {
		// Each input is spread by a large odd multiplier before they are combined, and two
		// shift-and-multiply rounds then mix the bits, so neighbouring indices give unrelated
		// values.
		long h = seed ^ i * 0x9E3779B97F4A7C15L ^ salt * 0xC2B2AE3D27D4EB4FL;
		h ^= h >>> 33;
		h *= 0xFF51AFD7ED558CCDL;
		h ^= h >>> 33;
		// The top 24 bits divided by 2^24 give a value in [0, 1).
		return (h >>> 40) / 16777216f;
	}

	/**
	 * How far the dust has drifted along the hole's direction by time t. The pull only grows, so
	 * the drift never runs back.
	 */
	private static float drift(float t) {
		float since = Math.max(0.0F, t - 38.2F);
		// Example: at t 48.2 with a pull of 0.5 this gives 10 * (0.6 + 1.5) = 21 units along the
		// hole.
		return since * (0.6F + 3.0F * SolitudeDeform.pull(t));
	}

	public static void draw(WorldCanvas c, ClientStrike s, float t) {
		// Fades in with the bending, 38.2 to 44, and out before the eyes close at 144.
		float shown = ease((t - 38.2F) / 5.8F) * (1.0F - ease((t - 138.0F) / 6.0F));
		// Before 38.2 the first ease gives 0, and from 144 the second factor does, so the loop is
		// skipped outside that window.
		if (shown <= 0.001F) return;
		class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
		Vector3f hole = SolitudeLand.holeDirection(s.yaw);
		float along = drift(t);
		float half = BOX * 0.5F;
		for (int i = 0; i < COUNT; i++) {
			// Each mote keeps its own speed, so the field shears as it streams.
			float own = along * (0.7F + 0.6F * hash(s.seed, i, 3));
			// Seeded base in 0..BOX, plus the drift along the hole, plus a small sway whose phase
			// depends on the index, so the motes do not move in step.
			double x = hash(s.seed, i, 0) * BOX + hole.x * own + 0.6 * Math.sin(t * 0.7 + i);
			double y = hash(s.seed, i, 1) * BOX + hole.y * own + 0.4 * Math.sin(t * 0.5 + i * 1.7);
			double z = hash(s.seed, i, 2) * BOX + hole.z * own + 0.6 * Math.cos(t * 0.6 + i * 0.9);
			// Wrapped into the box around the eye; floorMod keeps negative offsets inside.
			float rx = (float) (floorMod(x - eye.field_1352, BOX) - half);
			float ry = (float) (floorMod(y - eye.field_1351, BOX) - half);
			float rz = (float) (floorMod(z - eye.field_1350, BOX) - half);
			// Motes fade toward the box's faces, so none pops in or out where it wraps.
			float edge = 1.0F - Math.max(Math.abs(rx), Math.max(Math.abs(ry), Math.abs(rz))) / half;
			// edge * 4 reaches 1 once a mote is 15 units from the centre or closer, so the fade
			// covers the outer 5 units; each mote's own alpha is 0.25 to 0.6 of shown.
			float fade = shown * class_3532.method_15363(edge * 4.0F, 0.0F, 1.0F) * (0.25F + 0.35F * hash(s.seed, i, 4));
			if (fade <= 0.01F) continue;
			// Sizes range from 0.05 to 0.17.
			float size = 0.05F + 0.12F * hash(s.seed, i, 5);
			// Dust lit by the hole, or pale grit.
			int shade = hash(s.seed, i, 6) < 0.6F ? 0xFFD9A8 : 0xB8C4D0;
			// Placed at the eye plus the wrapped offset, so the field moves with the camera.
			c.sprite(Textures.DUST, new class_243(eye.field_1352 + rx, eye.field_1351 + ry, eye.field_1350 + rz),
				size, i + t * 0.2F, Geo.argb(fade, shade));
		}
	}

	private static double floorMod(double v, double m) {
		// Unlike the % operator, this stays in 0..m for negative v: -5 with m 40 gives -5 + 40 =
		// 35.
		return v - Math.floor(v / m) * m;
	}
}
