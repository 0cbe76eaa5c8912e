/*
 * Draws a far ring of rising landforms around the camera between seconds 75 and 132 of a strike. A
 * fixed set of island shapes is generated from hash noise and meshed once on the first draw. Every
 * frame, draw walks a grid around the eye and uses per-cell hashes of the strike seed to pick each
 * cell's position, shape, lift time, size and spin. Placement goes through the canvas, and each
 * instance is rescaled so its on-screen size matches its real distance.
 */
package com.ralrania.client.solitude;

import com.ralrania.Downfall;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.strike.solitude.SolitudeLand;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import javax.annotation.Nullable;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * The far field of lifting land, beyond the view distance.
 *
 * A handful of landforms, generated from noise on the client, are scattered
 * over a grid around the camera. Each one rises out of the ground at its own
 * lift time, turns, and drifts towards the hole as it climbs.
 */
public final class SolitudeFar {
	private static final int SHAPES = 6;
	/** The far field is a grid; each cell may hold one landform. */
	private static final float GRID = 110.0F;
	/** Beyond this there is nothing to show. */
	private static final float OUT = 2600.0F;

	/** Built once, on first use, and kept. */
	@Nullable private static final SolitudeMesher.Mesh[] MESHES = new SolitudeMesher.Mesh[SHAPES];
	/**
	 * Set before meshing starts, so build runs at most once even if it throws.
	 */
	private static boolean built;
	/**
	 * Once true, draw returns at once for the rest of the session.
	 */
	private static boolean failed;

	private SolitudeFar() {}

	/** A deterministic 0..1 from an integer key; same world, same rock. */
	private static float hash(long seed, long x, long z, long salt) {
		// Each input is mixed with its own odd multiplier, so swapping x and z, or changing salt,
		// gives unrelated results.
		long h = seed ^ (x * 0x9E3779B97F4A7C15L) ^ (z * 0xC2B2AE3D27D4EB4FL) ^ (salt * 0x165667B19E3779F9L);
		h ^= h >>> 33;
		h *= 0xFF51AFD7ED558CCDL;
		h ^= h >>> 33;
		h *= 0xC4CEB9FE1A85EC55L;
		h ^= h >>> 33;
		// Keeps the top 24 bits over 2^24, giving [0, 1); 1.0 itself is never returned.
		return (h >>> 40) / (float) (1 << 24);
	}

	/** One landform, in a bounding box of a few dozen cells, from noise alone. */
	private static Long2ObjectOpenHashMap<class_2680> island(int shape) {
		Long2ObjectOpenHashMap<class_2680> blocks = new Long2ObjectOpenHashMap<>();
		// Radius is 16, 21 or 26 for shape % 3 equal to 0, 1 or 2.
		int r = 16 + (shape % 3) * 5;
		float lobes = 2.0F + (shape % 3);

		for (int x = -r; x <= r; x++) {
			for (int z = -r; z <= r; z++) {
				float angle = (float) Math.atan2(z, x);
				// The rim radius wobbles with angle through two sine terms, so the outline lies
				// between 0.44r and r instead of forming a circle.
				float edge = r * (0.72F + 0.18F * class_3532.method_15374(angle * lobes + shape)
					+ 0.10F * class_3532.method_15374(angle * 5.0F + shape * 2.0F));
				float d = class_3532.method_15355(x * x + z * z);
				if (d > edge) continue;

				// The surface is at y 0 or 1, because 1.5 times a value below 1 truncates to 0 or
				// 1.
				int top = (int) (1.5F * hash(shape, x, z, 1));
				// The depth is thickest at the centre, up to 24 blocks, and tapers to 2 at the
				// rim.
				int depth = 2 + (int) ((1.0F - d / edge) * (14.0F + 8.0F * hash(shape, x, z, 2)));
				for (int y = top - depth; y <= top; y++) {
					// The top block and the two below it get fixed states; lower blocks take the
					// first rock state about 15% of the time.
					class_2680 state = y == top ? class_2246.field_10219.method_9564()
						: y >= top - 2 ? class_2246.field_10566.method_9564()
						: hash(shape, x * 7 + y, z, 3) < 0.15F ? class_2246.field_10115.method_9564() : class_2246.field_10340.method_9564();
					blocks.put(class_2338.method_10064(x, y, z), state);
				}
			}
		}

		// a few small trees on top
		int trees = 2 + shape % 4;
		for (int k = 0; k < trees; k++) {
			// Trees land within half a radius of the centre, so they stay on the island.
			int tx = (int) ((hash(shape, k, 0, 4) - 0.5F) * r);
			int tz = (int) ((hash(shape, k, 0, 5) - 0.5F) * r);
			int base = 2;
			for (int y = base; y < base + 5; y++) blocks.put(class_2338.method_10064(tx, y, tz), class_2246.field_10431.method_9564());
			for (int x = -2; x <= 2; x++) {
				for (int z = -2; z <= 2; z++) {
					for (int y = base + 3; y <= base + 6; y++) {
						// The leaf diamond narrows by two steps per layer above base + 5, leaving
						// a cap.
						if (Math.abs(x) + Math.abs(z) + Math.max(0, y - base - 5) * 2 > 3) continue;
						// The trunk column below base + 5 is left as trunk, not leaves.
						if (x == 0 && z == 0 && y < base + 5) continue;
						blocks.put(class_2338.method_10064(tx + x, y, tz + z), class_2246.field_10503.method_9564());
					}
				}
			}
		}
		return blocks;
	}

	private static void build() {
		built = true;
		try {
			for (int i = 0; i < SHAPES; i++) {
				// Each shape is meshed around its centre voxel with a 20000 quad cap, and no world
				// is passed for lighting.
				MESHES[i] = SolitudeMesher.build(island(i), new Vector3d(0.5, 0.5, 0.5), null, 20000);
			}
		} catch (RuntimeException e) {
			failed = true;
			Downfall.LOGGER.error("DF-25's far land failed to build", e);
		}
	}

	/**
	 * Draw the far field. Instances are placed through
	 * {@link WorldCanvas#beyondLand} and scaled so they keep their apparent size.
	 */
	public static void draw(WorldCanvas c, ClientStrike s, float t) {
		if (failed || t < 75.0F || t > 132.0F) return;
		if (!built) build();

		class_310 mc = class_310.method_1551();
		class_243 eye = mc.field_1773.method_19418().method_19326();
		float near = (mc.field_1690.method_38521() + 1) * 16.0F;
		Vector3f toHole = SolitudeLand.holeDirection(s.yaw);
		float flat = class_3532.method_15355(toHole.x * toHole.x + toHole.z * toHole.z);
		// span is ceil(2600 / 110) = 24, so 49 by 49 cells are scanned.
		int span = class_3532.method_15386(OUT / GRID);
		int ci = class_3532.method_15357(eye.field_1352 / GRID);
		int cj = class_3532.method_15357(eye.field_1350 / GRID);
		double ground = s.surfaceY;
		Quaternionf turn = new Quaternionf();

		for (int i = ci - span; i <= ci + span; i++) {
			for (int j = cj - span; j <= cj + span; j++) {
				// Each cell's landform sits at a hashed point inside that cell.
				double x = (i + hash(s.seed, i, j, 11)) * GRID;
				double z = (j + hash(s.seed, i, j, 12)) * GRID;
				double dx = x - eye.field_1352;
				double dz = z - eye.field_1350;
				double d = Math.sqrt(dx * dx + dz * dz);
				if (d < near + 70.0 || d > OUT) continue;

				// The share of cells kept grows with distance: at 450 past near it is 0.5, and it
				// is clamped to 0.25–0.9.
				float share = (float) class_3532.method_15350((d - near) / 900.0, 0.25, 0.9);
				if (hash(s.seed, i, j, 13) > share) continue;

				float h = hash(s.seed, i, j, 14);
				// Lift times spread from second 76 to 91.
				float lift = 76.0F + 15.0F * h;
				float tau = t - lift;
				if (tau < 0.0F) continue;

				SolitudeMesher.Mesh mesh = MESHES[(int) (hash(s.seed, i, j, 15) * SHAPES) % SHAPES];
				if (mesh == null) continue;
				// Beyond 700 blocks the rock grows; at 1300 its scale is between 1.6 and 2.4.
				float scale = 1.0F + (float) Math.max(0.0, (d - 700.0) / 600.0) * (0.6F + 0.8F * hash(s.seed, i, j, 16));
				float accel = (2.4F + 1.6F * hash(s.seed, i, j, 17)) / (float) Math.sqrt(scale) * 1.4F;
				float free = Math.max(0.0F, tau - 2.0F);
				// For the first 2 seconds the rock rises from 10·scale below ground up to ground
				// level; after that it climbs with slightly growing acceleration.
				double y = ground - 10.0 * scale + 10.0 * scale * Math.min(1.0F, tau / 2.0F) + 0.5 * accel * free * free * (1.0 + 0.06 * free);
				double drift = (y - ground) * 0.35;
				// Drift is 35% of the height, spread along the unit horizontal direction to the
				// hole.
				double px = x + toHole.x / flat * drift;
				double pz = z + toHole.z / flat * drift;
				float spin = (4.0F + 10.0F * hash(s.seed, i, j, 18)) / scale * 3.0F * free * free / (free + 5.0F);
				turn.identity()
					.rotateY((float) (Math.PI * 2.0) * hash(s.seed, i, j, 19))
					.rotateAxis((2.0F * Math.min(1.0F, tau / 2.0F) + spin) * 0.017453292F,
						class_3532.method_15362(h * 9.0F), 0.0F, class_3532.method_15374(h * 9.0F));

				Vector3f rel = c.rel(px, y, pz);
				float real = rel.length();
				if (y - ground > 2200.0) continue;

				Vector3f drawn = c.beyondLand(new Vector3f(rel));
				// k is the ratio of the placed distance to the true distance; scaling by it keeps
				// the apparent size unchanged.
				float k = drawn.length() / Math.max(real, 1.0F);
				float haze = class_3532.method_15363((real - near) / 3000.0F, 0.0F, 0.4F);
				Matrix4f model = new Matrix4f().translate(drawn).rotate(turn).scale(scale * k);
				c.blockMesh(SolitudeGl.Kind.LAND, mesh.gpu(), model, new Vector4f(1.0F, 1.0F, 1.0F, haze));
			}
		}
	}
}
