package com.ralrania.strike.unit01;

import com.ralrania.registry.ModBlocks;
import com.ralrania.world.Basin;
import com.ralrania.world.ChunkEdit;

import net.minecraft.class_2246;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3532;

/**
 * Per-chunk terrain sculpting for the Unit-01 strike. Excavation only removes
 * blocks that {@code Basin.breakable} allows.
 */
public final class Unit01Terrain {
	private static final class_2680 AIR = class_2246.field_10124.method_9564();
	private Unit01Terrain() {
	}

	/** 3-d hashed float in [0,1)—deterministic stratigraphic dither. */
	static float roll(long seed, int x, int y, int z) {
		// The same seed and coordinates always give the same value, so the sculpting does not
		// depend on the order chunks are edited.
		long h = seed ^ (x * -7046029254386353131L) ^ (y * -4417276706812531889L) ^ (z * 1609587929392839161L);
		h ^= (h >>> 33);
		h *= -49064778989728563L;
		h ^= (h >>> 33);
		// The top 24 bits over 2^24 stay below 1, so the result lies in [0, 1).
		return (h >>> 40) / 16777216f;
	}

	/** Lowers the column to {@code target}, dressing the new face; never raises terrain. */
	private static void lower(ChunkEdit edit, int x, int z, int surface, int target, class_2680 top) {
		// Returns without writing when the target is not below the surface, so callers may pass
		// any target.
		if (target >= surface) return;
		// Starting from the higher of top and surface also clears breakable blocks standing above
		// the surface.
		for (int y = Math.max(edit.top(x, z), surface); y > target; y--) {
			class_2680 s = edit.get(x, y, z);
			if (!s.method_26215() && Basin.breakable(s)) edit.set(x, y, z, AIR);
		}
		// The target layer takes the dressing block, but never at or below edit.minY.
		if (target > edit.minY) edit.set(x, target, z, top);
	}

	/** Excavates a bowl crater inside {@code radius}, scattering loose cover just beyond it up to the lip. */
	public static void footprint(ChunkEdit edit, double x, double z, float radius, float depth, long seed) {
		float lip = radius * 1.35f;
		for (int bx = edit.minX; bx < edit.minX + 16; bx++) {
			for (int bz = edit.minZ; bz < edit.minZ + 16; bz++) {
				double dx = bx + 0.5 - x, dz = bz + 0.5 - z;
				float d = (float) Math.sqrt(dx * dx + dz * dz);
				if (d >= lip) continue;
				int surface = Basin.surface(edit, bx, bz);
				// Columns whose surface lies within two blocks of minY are left untouched.
				if (surface <= edit.minY + 2) continue;
				if (d < radius) {
					float k = d / radius;
					// Parabolic bowl, full depth at the centre and none at the rim; depth 6 at k =
					// 0.5 gives round(4.5) = 5.
					int target = surface - Math.round(depth * (1f - k * k));
					// Each use passes a different y channel so the face, scatter and shoulder
					// rolls of one column are independent.
					float r = roll(seed, bx, 0, bz);
					lower(edit, bx, bz, surface, target, (r < 0.5f ? class_2246.field_10253 : r < 0.8f ? class_2246.field_28685 : class_2246.field_37556).method_9564());
				} else if (roll(seed, bx, 1, bz) < 0.55f) {
					class_2680 above = edit.get(bx, surface + 1, bz);
					if (above.method_26215() || (Basin.breakable(above) && above.method_26227().method_15769())) {
						edit.set(bx, surface + 1, bz, class_2246.field_10253.method_9564());
					}
				}
			}
		}
	}

	/** Returns the plan distance from the point to the segment and the clamped position along it. */
	private static double[] toSegment(double px, double pz, double ax, double az, double bx, double bz) {
		double vx = bx - ax, vz = bz - az, len2 = vx * vx + vz * vz;
		// Clamping u to 0..1 makes points past either end measure to the nearest endpoint; a
		// degenerate segment measures to a.
		double u = len2 > 1e-9 ? class_3532.method_15350(((px - ax) * vx + (pz - az) * vz) / len2, 0, 1) : 0;
		double cx = ax + vx * u - px, cz = az + vz * u - pz;
		return new double[] { Math.sqrt(cx * cx + cz * cz), u };
	}

	/** Carves a corridor of {@code width} along the segment, deepening over its first quarter, with debris scattered on the shoulders. */
	public static void furrow(ChunkEdit edit, double ax, double az, double bx, double bz, float width, float depth, long seed) {
		float half = width * 0.5f;
		for (int x = edit.minX; x < edit.minX + 16; x++) {
			for (int z = edit.minZ; z < edit.minZ + 16; z++) {
				double[] s = toSegment(x + 0.5, z + 0.5, ax, az, bx, bz);
				float d = (float) s[0];
				if (d >= half * 1.5f) continue;
				int surface = Basin.surface(edit, x, z);
				if (surface <= edit.minY + 2) continue;
				// Depth ramps linearly over the first quarter of the segment: u = 0.1 gives 0.4 of
				// depth, and from u = 0.25 on it is full.
				float along = (float) Math.min(1.0, s[1] * 4.0);
				if (d < half) {
					float k = d / half;
					int target = surface - Math.round(depth * along * (1f - k * k));
					float r = roll(seed, x, 0, z);
					lower(edit, x, z, surface, target, (r < 0.45f ? class_2246.field_10253 : r < 0.75f ? com.ralrania.registry.ModBlocks.RUBBLE : class_2246.field_10255).method_9564());
				} else if (roll(seed, x, 2, z) < 0.6f) {
					class_2680 above = edit.get(x, surface + 1, z);
					if (above.method_26215()) edit.set(x, surface + 1, z, (roll(seed, x, 3, z) < 0.5f ? class_2246.field_10253 : com.ralrania.registry.ModBlocks.RUBBLE).method_9564());
				}
			}
		}
	}

	/** Tunnels a tube of {@code radius} between two world points, lining its floor with impact stone. */
	public static void bore(ChunkEdit edit, class_243 start, class_243 end, float radius, long seed) {
		class_243 span = end.method_1020(start);
		double len2 = span.method_1027();
		for (int x = edit.minX; x < edit.minX + 16; x++) {
			for (int z = edit.minZ; z < edit.minZ + 16; z++) {
				double px = x + 0.5, pz = z + 0.5;
				double u = len2 > 1e-9 ? class_3532.method_15350(((px - start.field_1352) * span.field_1352 + (pz - start.field_1350) * span.field_1350)
						/ (span.field_1352 * span.field_1352 + span.field_1350 * span.field_1350 + 1e-9), 0, 1) : 0;
				double cx = start.field_1352 + span.field_1352 * u - px, cz = start.field_1350 + span.field_1350 * u - pz;
				double plan = Math.sqrt(cx * cx + cz * cz);
				if (plan >= radius + 1.5) continue;
				double cy = start.field_1351 + span.field_1351 * u;
				int top = edit.top(x, z);
				if (cy - radius > top + 1) continue;
				// Half-chord of the tube at this plan distance: radius 3, plan 1.8 gives sqrt(9 -
				// 3.24) = 2.4.
				double half = Math.sqrt(Math.max(0, radius * radius - plan * plan));
				// The lowest layer, edit.minY, is never cleared.
				int y0 = Math.max(edit.minY + 1, class_3532.method_15357(cy - half));
				int y1 = Math.min(top, class_3532.method_15384(cy + half));
				for (int y = y0; y <= y1; y++) {
					class_2680 s = edit.get(x, y, z);
					if (!s.method_26215() && Basin.breakable(s)) edit.set(x, y, z, AIR);
				}
				// The lining goes only under columns inside the tube radius and stays above minY.
				if (plan < radius && y0 > edit.minY + 1) {
					class_2680 under = edit.get(x, y0 - 1, z);
					if (!under.method_26215() && Basin.breakable(under)) {
						float r = roll(seed, x, y0, z);
						edit.set(x, y0 - 1, z, (r < 0.3f ? com.ralrania.registry.ModBlocks.MOLTEN_IMPACT_STONE : r < 0.7f ? com.ralrania.registry.ModBlocks.FUSED_CRATER_GLASS : com.ralrania.registry.ModBlocks.SCORCHED_STONE).method_9564());
					}
				}
			}
		}
	}

	/** Cuts a trench along the segment lined with impact stone, with scorch/cinder on the shoulders. */
	public static void trench(ChunkEdit edit, double ax, double az, double bx, double bz, float width, float depth, long seed) {
		float half = width * 0.5f;
		for (int x = edit.minX; x < edit.minX + 16; x++) {
			for (int z = edit.minZ; z < edit.minZ + 16; z++) {
				double[] s = toSegment(x + 0.5, z + 0.5, ax, az, bx, bz);
				float d = (float) s[0];
				if (d >= half * 2.0f) continue;
				int surface = Basin.surface(edit, x, z);
				if (surface <= edit.minY + 2) continue;
				float r = roll(seed, x, 7, z);
				if (d < half) {
					float k = d / half;
					// A cubic keeps the floor flatter than crater bowls: k = 0.5 gives 0.875 of
					// depth against 0.75 for a square.
					int target = surface - Math.round(depth * (1f - k * k * k));
					lower(edit, x, z, surface, target, (r < 0.35f ? com.ralrania.registry.ModBlocks.MOLTEN_IMPACT_STONE : r < 0.8f ? com.ralrania.registry.ModBlocks.FUSED_CRATER_GLASS : com.ralrania.registry.ModBlocks.COOLING_IMPACT_STONE).method_9564());
				} else {
					class_2680 top = edit.get(x, surface, z);
					if (Basin.breakable(top) && top.method_26227().method_15769()) {
						edit.set(x, surface, z, (r < 0.4f ? com.ralrania.registry.ModBlocks.CINDER_PATCH : r < 0.8f ? com.ralrania.registry.ModBlocks.SCORCHED_STONE : com.ralrania.registry.ModBlocks.CHARRED_SOIL).method_9564());
						// Since r < 0.12 is also below 0.4, this extra block only ever lands on a
						// cinder patch.
						if (r < 0.12f && edit.get(x, surface + 1, z).method_26215()) edit.set(x, surface + 1, z, class_2246.field_10036.method_9564());
					}
				}
			}
		}
	}

	/** Levels a disc to exactly {@code y} with a smooth {@code blend}d skirt onto the natural terrain. */
	public static void pad(ChunkEdit edit, double cx, double cz, float r, float blend, int y) {
		for (int x = edit.minX; x < edit.minX + 16; x++) {
			for (int z = edit.minZ; z < edit.minZ + 16; z++) {
				double dx = x + 0.5 - cx, dz = z + 0.5 - cz;
				float d = (float) Math.sqrt(dx * dx + dz * dz);
				if (d >= r + blend) continue;
				int natural = Basin.surface(edit, x, z);
				if (natural <= edit.minY + 2) continue;
				float k = d <= r ? 0f : (d - r) / blend;
				// Smoothstep of the skirt fraction, so the slope eases at both the pad edge and
				// the natural ground.
				k = k * k * (3f - 2f * k);
				// k = 0 gives y and k = 1 gives natural; y = 64, natural = 70, k = 0.5 gives 67.
				int target = Math.round(class_3532.method_16439(k, y, natural));
				class_2680 top = edit.get(x, natural, z);
				if (!Basin.groundLike(top) || top.method_27852(class_2246.field_9987)) top = class_2246.field_10219.method_9564();
				if (target < natural) {
					lower(edit, x, z, natural, target, top);
				} else if (target > natural) {
					// Fill keeps blocks that are unbreakable or already ground-like, except the
					// old surface layer at natural, which always becomes field_10566 so it is not
					// left buried.
					for (int fy = natural; fy < target; fy++) {
						class_2680 was = edit.get(x, fy, z);
						if (!was.method_26215() && (!Basin.breakable(was) || Basin.groundLike(was))) {
							if (fy == natural) edit.set(x, fy, z, class_2246.field_10566.method_9564());
							continue;
						}
						edit.set(x, fy, z, class_2246.field_10566.method_9564());
					}
					edit.set(x, target, z, top);
				}
				// clear breakable blocks above the pad
				if (d < r + 1f) {
					// Runs even when target == natural, and only out to r + 1, so the outer skirt
					// keeps what stands above it.
					for (int cy = target + 1; cy <= edit.top(x, z); cy++) {
						class_2680 above = edit.get(x, cy, z);
						if (!above.method_26215() && Basin.breakable(above)) edit.set(x, cy, z, AIR);
					}
				}
			}
		}
	}

	/** Clears breakable blocks and the shaft cap blocks over a disc from {@code capY - 2} upward. */
	public static void iris(ChunkEdit edit, double cx, double cz, float r, int capY) {
		for (int x = edit.minX; x < edit.minX + 16; x++) {
			for (int z = edit.minZ; z < edit.minZ + 16; z++) {
				double dx = x + 0.5 - cx, dz = z + 0.5 - cz;
				float d = (float) Math.sqrt(dx * dx + dz * dz);
				if (d >= r) continue;
				// The loop reaches at least capY even where the column top is lower.
				int top = Math.max(edit.top(x, z), capY);
				// Starting at capY - 2 reaches the cap layer that shaft writes at (capY - 3) + 1,
				// so an iris of the same capY opens that cap.
				for (int y = capY - 2; y <= top; y++) {
					class_2680 s = edit.get(x, y, z);
					// The two extra block checks match the two cap blocks placed by shaft, so the
					// cap is removed even where Basin.breakable rejects those blocks.
					if ((!s.method_26215() && Basin.breakable(s)) || s.method_27852(class_2246.field_10085) || s.method_27852(class_2246.field_23873)) edit.set(x, y, z, AIR);
				}
			}
		}
	}

	/** Lays a level round deck at {@code y} with a striped edge band. */
	public static void deck(ChunkEdit edit, double cx, double cz, float r, int y) {
		for (int x = edit.minX; x < edit.minX + 16; x++) {
			for (int z = edit.minZ; z < edit.minZ + 16; z++) {
				double dx = x + 0.5 - cx, dz = z + 0.5 - cz;
				float d = (float) Math.sqrt(dx * dx + dz * dz);
				if (d >= r) continue;
				// floorMod keeps the two-wide diagonal stripes continuous across negative
				// coordinates.
				boolean edge = d > r - 2.5f, stripe = Math.floorMod(x + z, 4) < 2;
				edit.set(x, y, z, (edge ? (stripe ? class_2246.field_10542 : class_2246.field_10458) : class_2246.field_28892).method_9564());
				// backing layer beneath the deck
				edit.set(x, y - 1, z, class_2246.field_10085.method_9564());
			}
		}
	}

	/**
	 * Gouges a rough spherical cavity around {@code centre}, turning ground-like blocks in the
	 * surrounding shell into fractured rock and rubble.
	 */
	public static void bite(ChunkEdit edit, class_243 centre, float radius, long seed) {
		float shell = radius + 2.5f;
		for (int x = edit.minX; x < edit.minX + 16; x++) {
			for (int z = edit.minZ; z < edit.minZ + 16; z++) {
				double dx = x + 0.5 - centre.field_1352, dz = z + 0.5 - centre.field_1350;
				double plan2 = dx * dx + dz * dz;
				if (plan2 >= shell * shell) continue;
				int top = edit.top(x, z);
				double half = Math.sqrt(shell * shell - plan2);
				int y0 = Math.max(edit.minY + 1, class_3532.method_15357(centre.field_1351 - half));
				int y1 = Math.min(top, class_3532.method_15384(centre.field_1351 + half));
				for (int y = y0; y <= y1; y++) {
					double dy = y + 0.5 - centre.field_1351;
					double d2 = plan2 + dy * dy;
					class_2680 s = edit.get(x, y, z);
					if (s.method_26215() || !Basin.breakable(s)) continue;
					// Radius wobbles by up to 1.5 either way, so radius 5 carves between 3.5 and
					// 6.5 and the edge stays inside shell.
					float rough = radius + (roll(seed, x, y, z) - 0.5f) * 3f; // ragged edge, not a ball
					if (d2 < rough * rough) {
						edit.set(x, y, z, AIR);
					} else if (d2 < shell * shell && Basin.groundLike(s)) {
						float r = roll(seed, x, y + 1, z);
						edit.set(x, y, z, (r < 0.4f ? com.ralrania.registry.ModBlocks.PRESSURE_FRACTURED_ROCK : r < 0.7f ? com.ralrania.registry.ModBlocks.RUBBLE : r < 0.85f ? class_2246.field_10445 : class_2246.field_10255).method_9564());
					}
				}
			}
		}
	}

	/**
	 * Grades a bed of {@code width} along the segment to {@code top}, cutting at most
	 * {@code maxDig} blocks and filling at most {@code maxFill}; columns beyond those limits are left alone.
	 */
	public static void bed(ChunkEdit edit, double ax, double az, double bx, double bz, float width, int top, int maxDig, int maxFill, long seed) {
		float half = width * 0.5f;
		for (int x = edit.minX; x < edit.minX + 16; x++) {
			for (int z = edit.minZ; z < edit.minZ + 16; z++) {
				double[] s = toSegment(x + 0.5, z + 0.5, ax, az, bx, bz);
				float d = (float) s[0];
				if (d >= half) continue;
				int surface = Basin.surface(edit, x, z);
				if (surface <= edit.minY + 2) continue;
				float k = d / half;
				// k = 0.7 gives round(0.98) = 1 block above top.
				int target = top + Math.round(2f * k * k); // gentle shoulder rising up to 2 blocks at the edge
				if (surface > target) {
					if (surface - target > maxDig) continue; // too deep; leave it
					float r = roll(seed, x, 4, z);
					lower(edit, x, z, surface, target, (r < 0.4f ? class_2246.field_10253 : r < 0.75f ? com.ralrania.registry.ModBlocks.RUBBLE : class_2246.field_10255).method_9564());
				} else if (target > surface && target - surface <= maxFill) {
					for (int y = surface + 1; y <= target; y++) {
						class_2680 at = edit.get(x, y, z);
						// Fills only free spots, breakable blocks or blocks holding fluid;
						// anything else in the column is kept.
						if (at.method_26215() || Basin.breakable(at) || !at.method_26227().method_15769()) {
							float r = roll(seed, x, y, z);
							class_2680 fill = (y == target) ? (r < 0.5f ? class_2246.field_10253 : com.ralrania.registry.ModBlocks.RUBBLE).method_9564() : (r < 0.45f ? class_2246.field_10566 : r < 0.8f ? class_2246.field_10445 : class_2246.field_10255).method_9564();
							edit.set(x, y, z, fill);
						}
					}
				}
			}
		}
	}

	/**
	 * Sinks a vertical shaft of radius {@code r} from near the bottom of the world up to
	 * {@code capY - 3}, walled with rails every 45 degrees and periodic bands, with a sealed floor and cap.
	 */
	public static void shaft(ChunkEdit edit, double cx, double cz, float r, int capY, long seed) {
		int top = capY - 3, bottom = edit.minY + 4;
		for (int x = edit.minX; x < edit.minX + 16; x++) {
			for (int z = edit.minZ; z < edit.minZ + 16; z++) {
				double dx = x + 0.5 - cx, dz = z + 0.5 - cz;
				float d = (float) Math.sqrt(dx * dx + dz * dz);
				if (d >= r + 2f) continue;
				// rails every 45 degrees around the wall, a ring every 16 blocks and a band every 32
				float deg = (float) Math.toDegrees(Math.atan2(dz, dx));
				// Angular distance in degrees to the nearest 45-degree multiple, in [0, 22.5].
				float off = Math.abs(class_3532.method_15341(deg + 22.5f, 45f) - 22.5f);
				// Converts that angle to arc length at radius r, so rails keep about the same
				// width on any shaft: r = 8 and 10 degrees gives 0.1745 * 8 = 1.4 < 1.6, a rail.
				boolean rail = off * 0.017453292f * r < 1.6f;
				for (int y = bottom; y <= top; y++) {
					if (d < r) { edit.set(x, y, z, AIR); continue; } // the open throat
					// A ring at every 16th layer above bottom overrides rails, and a band sits at
					// 8 past each multiple of 32.
					int ring = Math.floorMod(y - bottom, 16);
					class_2680 wall = ring == 0 ? class_2246.field_23874.method_9564()
							: rail ? class_2246.field_10085.method_9564()
							: (Math.floorMod(y - bottom, 32) == 8) ? class_2246.field_22122.method_9564()
							: class_2246.field_28892.method_9564();
					edit.set(x, y, z, wall);
				}
				// seal the throat floor and cap it, with a different cap block on the outer ring
				if (d < r) {
					edit.set(x, bottom - 1, z, class_2246.field_28892.method_9564());
					// The cap sits at top + 1 = capY - 2, and only columns inside r get one.
					edit.set(x, top + 1, z, (d < r - 1f ? class_2246.field_10085 : class_2246.field_23873).method_9564());
				}
			}
		}
	}

	/** A footprint crater using a variant of {@code seed}. */
	public static void hollow(ChunkEdit edit, double x, double z, float radius, float depth, long seed) {
		// XOR gives a fixed variant of seed so a hollow and a footprint with the same seed roll
		// differently.
		footprint(edit, x, z, radius, depth, seed ^ 0x5eedL);
	}
}
