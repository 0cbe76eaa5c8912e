package com.ralrania.strike;

import com.ralrania.Downfall;
import com.ralrania.network.Net;
import com.ralrania.registry.ModBlocks;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.skill.Timings;
import com.ralrania.world.Basin;
import com.ralrania.world.ChunkEdit;
import com.ralrania.world.Gusts;
import com.ralrania.world.Reaper;
import com.ralrania.world.UndoLog;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2465;
import net.minecraft.class_2488;
import net.minecraft.class_2504;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * The {@link Skill#TSAR_BOMBA} strike: a thermal flash, a spreading
 * shockwave and late ashfall, applied chunk by chunk around the target.
 * Distances are measured as ratios of the strike radius.
 */
public final class TsarBombaStrike extends Strike {
	public static final float GROUND_ZERO = 0.36f;
	public static final float INNER = 0.68f;
	public static final float MID = 1.0f;
	/** Outer edge of the shockwave's block and damage effects. */
	public static final float OUTER = 2.0f;

	/** Outer edge of the thermal flash. */
	public static final float THERMAL = 1.25f;

	/** Outer edge of the ashfall. */
	public static final float ASHFALL = 1.30f;

	public static final float BURST = 0.50f;

	private static final class_2680 AIR = class_2246.field_10124.method_9564();

	private static final double FORCED = 600.0;

	/** Largest offset of the film centre from the target. */
	public static final double FILM_VIEW = 470.0;

	/** Strike radius in blocks (params.size). */
	private final float radius;
	private final class_5819 random;

	/** Chunks within this distance are planned up front in start(); further
	    ones are scheduled as the front reaches loaded chunks. */
	private final double forced;

	/**
	 * Chunk keys from pack(). A chunk gets its shock (or farShock) and its flash at most once
	 * each, whether it was planned in start(), reachLoaded() or farForests().
	 */
	private final LongOpenHashSet shocked = new LongOpenHashSet();
	private final LongOpenHashSet flashed = new LongOpenHashSet();
	/** Players the front has not reached yet. */
	private final Set<UUID> ahead = new HashSet<>();
	private boolean passedEveryone;

	public TsarBombaStrike(
		int id, class_3218 level, class_3222 caster, class_243 target, float yaw,
		StrikeParams params, long seed, @Nullable UndoLog undo
	) {
		super(id, Skill.TSAR_BOMBA, level, caster, target, yaw, params, seed, undo);
		this.radius = params.size();
		// Seeded from the strike seed. Its draws depend on call order, unlike roll(), which
		// depends only on position.
		this.random = class_5819.method_43049(seed);
		// Up-front planning never covers more than 600 blocks. For example, radius 1000 plans out
		// to 600 and radius 400 out to 400.
		this.forced = Math.min(radius * MID, FORCED);
	}

	/** Horizontal unit vector for the given yaw. */
	public static class_243 farDirection(float yaw) {
		// Degrees to radians. Yaw 0 points to −Z and yaw 90 to +X.
		float r = yaw * 0.017453292F;
		return new class_243(class_3532.method_15374(r), 0.0, -class_3532.method_15362(r));
	}

	/** The film centre: the target moved along {@link #farDirection} by
	    0.95 radii, at most {@link #FILM_VIEW} blocks. */
	public static class_243 filmCentre(class_243 target, float yaw, float radius) {
		// 1.90 × BURST is 0.95 radii. For example, radius 400 gives 380 blocks and radius 600
		// gives 570, capped to 470.
		double offset = Math.min(radius * 1.90f * BURST, FILM_VIEW);
		return target.method_1019(farDirection(yaw).method_1021(offset));
	}

	@Override
	public class_243 filmCentre() {
		return filmCentre(target, yaw, radius);
	}

	@Override
	public double reach() {
		return Double.MAX_VALUE;
	}

	/** Done once the base schedule is over and the front has passed every
	    player or run far out. */
	@Override
	public boolean isDone() {
		if (!super.isDone()) return false;
		// Seconds since the shock tick, scaled by speed. 3.0e7 blocks ends the strike even if some
		// player is never passed.
		float since = (age - at(27.5f)) / 20f * params.speed();
		return passedEveryone || Timings.TsarBomba.frontAt(since, radius) > 3.0e7;
	}

	@Override
	public void start() {
		// The extra 16 blocks make sure every chunk whose nearest point lies within forced is
		// inside the loop. The shift floors negative coordinates too.
		int margin = class_3532.method_15384(forced) + 16;
		int minCx = class_3532.method_15357(target.field_1352 - margin) >> 4;
		int maxCx = class_3532.method_15357(target.field_1352 + margin) >> 4;
		int minCz = class_3532.method_15357(target.field_1350 - margin) >> 4;
		int maxCz = class_3532.method_15357(target.field_1350 + margin) >> 4;
		for (int cx = minCx; cx <= maxCx; cx++) {
			for (int cz = minCz; cz <= maxCz; cz++) {
				class_1923 pos = new class_1923(cx, cz);
				double nearest = nearest(pos, target.field_1352, target.field_1350);
				// Filters the square of chunks down to a disc.
				if (nearest > forced) continue;
				flashed.add(pack(cx, cz));
				shocked.add(pack(cx, cz));
				plan(pos, nearest);
			}
		}
	}

	/** Schedules one chunk's flash, shock, ignition and ashfall events. */
	private void plan(class_1923 pos, double nearest) {
		float ratio = (float) (nearest / radius);
		// The flash starts at 26.55 s and comes later with distance: 600 blocks adds 0.1 s.
		if (ratio <= THERMAL) schedule(pos, 26.55f + (float) (nearest / 6000.0), nearest, this::flash);

		float when = 27.5f + Timings.TsarBomba.arrival(ratio);
		schedule(pos, when, nearest + 0.5, this::shock);

		// Salts 5 and 9 give ignition and ashfall separate per-chunk delays. reachLoaded() uses
		// salt 9 too, so a chunk's ash time is the same whichever path planned it.
		if (ratio < MID) schedule(pos, when + 2f + hash(key(pos.field_9181, 5, pos.field_9180)) * 3f, nearest + 1, this::ignite);
		if (ratio < ASHFALL) schedule(pos, 43.5f + hash(key(pos.field_9181, 9, pos.field_9180)) * 55f, nearest + 2, this::ashfall);
	}

	private static long pack(int cx, int cz) {
		// cx fills the low 32 bits and cz the high 32. The masks stop a negative cx from
		// sign-extending over cz: cx = -1 packs to 0x00000000FFFFFFFF.
		return (cx & 0xFFFFFFFFL) | ((cz & 0xFFFFFFFFL) << 32);
	}

	/** Horizontal distance from the point (x, z) to the nearest point of the chunk. */
	private static double nearest(class_1923 pos, double x, double z) {
		// Clamping to [start, end + 1] measures to the outer edge of the chunk's last block. A
		// target inside the chunk gives 0.
		double nx = class_3532.method_15350(x, pos.method_8326(), pos.method_8327() + 1);
		double nz = class_3532.method_15350(z, pos.method_8328(), pos.method_8329() + 1);
		return Math.sqrt((nx - x) * (nx - x) + (nz - z) * (nz - z));
	}

	private double distance(int x, int z) {
		double dx = x + 0.5 - target.field_1352;
		double dz = z + 0.5 - target.field_1350;
		return Math.sqrt(dx * dx + dz * dz);
	}

	/** Thermal strength: full inside {@link #GROUND_ZERO}, easing down to a
	    quarter at the radius and to zero at {@link #THERMAL}. */
	private static float heat(float ratio) {
		if (ratio <= GROUND_ZERO) return 1f;
		if (ratio <= MID) {
			float t = (ratio - GROUND_ZERO) / (MID - GROUND_ZERO);
			// Smoothstep from 1 at GROUND_ZERO to 0.25 at the radius. Ratio 0.68 gives t = 0.5 and
			// heat 0.625, and 1.125 gives 0.125 below.
			return 1f - 0.75f * t * t * (3f - 2f * t);
		}
		return Math.max(0f, 0.25f * (1f - (ratio - MID) / (THERMAL - MID)));
	}

	/** Knockdown strength: full inside the radius, fading to zero by four radii. */
	private static float knocked(float ratio) {
		if (ratio <= 1f) return 1f;
		float t = class_3532.method_15363((ratio - 1f) / 3f, 0f, 1f);
		// Ratio 2.5 gives t = 0.5 and strength 0.5.
		return 1f - t * t * (3f - 2f * t);
	}

	/** Overpressure: full inside {@link #INNER}, 0.6 at the radius, then
	    dropping by 0.5 per radius. */
	private static float pressure(float ratio) {
		if (ratio <= INNER) return 1f;
		// Ratio 0.84 gives 0.8. At OUTER the pressure is 0.1.
		if (ratio <= MID) return 1f - 0.4f * (ratio - INNER) / (MID - INNER);
		return Math.max(0f, 0.6f - 0.5f * (ratio - MID) / (OUTER - MID));
	}

	private float roll(int salt, int x, int y, int z) {
		// Multiplying the salt by the 64-bit golden-ratio constant spreads small salts across the
		// seed. Each effect then draws its own repeatable roll per block.
		return Basin.roll(seed ^ ((long) salt * 0x9E3779B97F4A7C15L), x, y, z);
	}

	// ---- thermal flash ------------------------------------------------

	private void flash(ChunkEdit edit) {
		for (int x = edit.minX; x < edit.minX + 16; x++) {
			for (int z = edit.minZ; z < edit.minZ + 16; z++) {
				float ratio = (float) (distance(x, z) / radius);
				if (ratio > THERMAL) continue;
				float warmth = heat(ratio) * (0.75f + 0.5f * roll(1, x, 0, z));
				int top = edit.top(x, z);
				int ground = Basin.surface(edit, x, z);
				// The ground block is left out of this loop and handled after it.
				for (int y = top; y > ground; y--) {
					class_2680 at = edit.get(x, y, z);
					if (at.method_26215() || !at.method_26227().method_15769()) continue;
					float roll = roll(2, x, y, z);
					if (at.method_26164(class_3481.field_15503)) {
						if (roll < warmth * 1.4f) edit.set(x, y, z, AIR);
					} else if (at.method_26164(class_3481.field_15475)) {
						// The axis is kept when the state has one, otherwise Y is used.
						if (ratio < GROUND_ZERO) {
							edit.set(x, y, z, ModBlocks.FLATTENED_TIMBER.method_9564().method_11657(
								class_2465.field_11459,
								at.method_28498(class_2465.field_11459)
									? at.method_11654(class_2465.field_11459)
									: class_2350.class_2351.field_11052));
						}
					} else if (at.method_45474()
						|| at.method_26164(class_3481.field_20339)
						|| at.method_26164(class_3481.field_15462)
						|| at.method_26164(class_3481.field_20341)
						|| at.method_26204() instanceof class_2488) {
						if (roll < warmth * 1.6f) edit.set(x, y, z, AIR);
					} else if (at.method_50011() && ratio < MID && roll < warmth * 0.05f && edit.get(x, y + 1, z).method_26215()) {
						edit.set(x, y + 1, z, class_2246.field_10036.method_9564());
					}
				}
				class_2680 base = edit.get(x, ground, z);
				if (!base.method_26227().method_15769()) continue;
				float roll = roll(3, x, ground, z);
				class_2680 cooked = cooked(base, ratio, warmth, roll);
				if (cooked != null) edit.set(x, ground, z, cooked);
				// Cinders only replace ground that was just cooked, and never bleached rock,
				// inside INNER.
				if (ratio < INNER && roll(4, x, ground, z) < 0.018f * warmth
					&& cooked != null && !cooked.method_27852(ModBlocks.HEAT_BLEACHED_ROCK)) {
					edit.set(x, ground, z, ModBlocks.CINDER_PATCH.method_9564());
				}
			}
		}
	}

	@Nullable
	private class_2680 cooked(class_2680 base, float ratio, float warmth, float roll) {
		if (base.method_27852(class_2246.field_10219)
			|| base.method_27852(class_2246.field_10520)
			|| base.method_27852(class_2246.field_10402)
			|| base.method_27852(class_2246.field_28681)) {
			// These cut-offs are fractions of GROUND_ZERO written as literals: 0.198 is 0.55 ×
			// 0.36, 0.162 is 0.45 × 0.36 and 0.252 is 0.7 × 0.36. They do not follow a change to
			// GROUND_ZERO.
			if (ratio < 0.19800001f) return ModBlocks.CHARRED_SOIL.method_9564();
			if (ratio < GROUND_ZERO || roll < warmth * 0.9f) {
				return (warmth > 0.55f ? ModBlocks.BURNED_TURF : ModBlocks.FLASH_BURNED_DIRT).method_9564();
			}
		} else if (base.method_27852(class_2246.field_10566)
			|| base.method_27852(class_2246.field_10253)
			|| base.method_27852(class_2246.field_28685)
			|| base.method_27852(class_2246.field_37576)
			|| base.method_27852(class_2246.field_10194)
			|| base.method_27852(class_2246.field_10362)) {
			if (ratio < 0.162f) return ModBlocks.SEARED_EARTH.method_9564();
			if (ratio < GROUND_ZERO) return ModBlocks.CHARRED_SOIL.method_9564();
			if (roll < warmth * 0.9f) return ModBlocks.FLASH_BURNED_DIRT.method_9564();
		} else if (base.method_26164(class_3481.field_15466)
			|| base.method_27852(class_2246.field_10255)
			|| base.method_27852(class_2246.field_10460)) {
			if (ratio < 0.162f && roll < 0.8f) return ModBlocks.SEARED_EARTH.method_9564();
		} else if (base.method_26164(class_3481.field_25806)
			|| base.method_27852(class_2246.field_10445)
			|| base.method_27852(class_2246.field_9989)
			|| base.method_26164(class_3481.field_36265)) {
			if (ratio < 0.252f) {
				return (roll < 0.75f ? ModBlocks.HEAT_BLEACHED_ROCK : ModBlocks.SCORCHED_STONE).method_9564();
			}
			if (ratio < GROUND_ZERO || roll < warmth * 0.6f) return ModBlocks.SCORCHED_STONE.method_9564();
		} else if (base.method_27852(class_2246.field_10491) || base.method_27852(class_2246.field_27879)) {
			if (ratio < INNER) return ModBlocks.FLASH_BURNED_DIRT.method_9564();
		} else if (base.method_27852(class_2246.field_10295) || base.method_27852(class_2246.field_10225)) {
			if (ratio < INNER) return class_2246.field_10382.method_9564();
		}
		return null;
	}

	// ---- overpressure -------------------------------------------------

	private void shock(ChunkEdit edit) {
		class_1923 pos = edit.chunk.method_12004();
		double awayX = pos.method_8326() + 8.0 - target.field_1352;
		double awayZ = pos.method_8328() + 8.0 - target.field_1350;
		double length = Math.sqrt(awayX * awayX + awayZ * awayZ);
		// Falls back to +X when the chunk centre sits on the target, avoiding a division by zero.
		float ux = length < 1e-6 ? 1f : (float) (awayX / length);
		float uz = length < 1e-6 ? 0f : (float) (awayZ / length);
		float kChunk = (float) (nearest(pos, target.field_1352, target.field_1350) / radius);

		// Gusts knock things over outside the core; nearer chunks also get a
		// later timber pass.
		if (kChunk >= 0.324f) {
			Gusts.blow(level, undo, random, edit, awayX, awayZ, knocked(kChunk));
			if (kChunk < 1.15f)
				schedule(pos, (age + 40) / 20f * params.speed() + 0.5f, kChunk, this::timber);
		}

		List<Net.Piece> pieces = new ArrayList<>();
		for (int x = edit.minX; x < edit.minX + 16; x++) {
			for (int z = edit.minZ; z < edit.minZ + 16; z++) {
				float ratio = (float) (distance(x, z) / radius);
				if (ratio > OUTER) continue;
				float press = pressure(ratio);
				int top = edit.top(x, z);
				int ground = Basin.surface(edit, x, z);
				boolean fell = tearDown(edit, x, z, top, ground, ratio, press, ux, uz, pieces);
				land(edit, x, z, ground, ratio, press, ux, uz, fell, pieces);
			}
		}
		if (!pieces.isEmpty())
			Gusts.send(level, new Net.BlastPayload(
				4, new class_243(edit.minX, 0, edit.minZ), 1f, random.method_43055(), pieces),
				new class_243(edit.minX + 8.0, surfaceY, edit.minZ + 8.0), 256.0);
	}

	/** Clears blocks above the ground in one column. Returns whether any
	    loose shell block fell, so land() may leave debris there. */
	private boolean tearDown(
		ChunkEdit edit, int x, int z, int top, int ground, float ratio, float press,
		float ux, float uz, List<Net.Piece> pieces
	) {
		float tear = ratio < INNER ? 0.92f : ratio < MID ? 0.75f * press : 0.5f * press;
		boolean fell = false;
		for (int y = top; y > ground; y--) {
			class_2680 at = edit.get(x, y, z);
			if (at.method_26215() || !at.method_26227().method_15769() || !Basin.breakable(at) || at.method_31709())
				continue;
			float roll = roll(20, x, y, z);
			if (at.method_26164(class_3481.field_15490)
				|| at.method_27852(class_2246.field_10285)
				|| at.method_26204() instanceof class_2504) {
				// Always removed within the radius. Beyond it the chance is 0.85 × press + 0.3,
				// which is 0.385 at OUTER.
				if (roll < (ratio < MID ? 1f : 0.85f * press + 0.3f)) edit.set(x, y, z, AIR);
			} else if (at.method_45474()
				|| at.method_26164(class_3481.field_20339)
				|| at.method_26164(class_3481.field_15462)
				|| at.method_26164(class_3481.field_20341)
				|| at.method_26204() instanceof class_2488) {
				// The chance reaches 1 wherever press is at least 0.75.
				if (roll < 0.25f + press) edit.set(x, y, z, AIR);
			} else if (!at.method_26164(class_3481.field_15503)
				&& !at.method_26164(class_3481.field_15475)
				&& !at.method_27852(ModBlocks.FLATTENED_TIMBER)
				&& !at.method_27852(ModBlocks.ASH_COAT)) {
				// The two lowest blocks above the ground hold better.
				boolean course = y <= ground + 2;
				// Inside INNER a block falls with chance 0.92, the two lowest with 0.368.
				if (roll < (course ? tear * 0.4f : tear)) {
					edit.set(x, y, z, AIR);
					fell = true;
					// Some of the fallen blocks are thrown as visual pieces, capped per chunk.
					if (pieces.size() < 24 && roll(21, x, y, z) < 0.08f)
						pieces.add(flung(at, x, y, z, edit, ux, uz, press));
				}
			}
		}
		return fell;
	}

	/** A thrown fragment moving away from the blast with some sideways spread. */
	private Net.Piece flung(class_2680 state, int x, int y, int z, ChunkEdit edit, float ux, float uz, float press) {
		// At full pressure speeds run 23 to 49.
		float speed = 10f + 26f * press * (0.5f + random.method_43057());
		float side = (random.method_43057() - 0.5f) * 6f;
		// Positions are relative to the chunk's min corner, the payload origin. The side spread
		// runs along the perpendicular (−uz, ux).
		return new Net.Piece(class_2248.method_9507(state),
			x + 0.5f - edit.minX, y + 0.5f, z + 0.5f - edit.minZ,
			ux * speed - uz * side, 3f + random.method_43057() * 9f,
			uz * speed + ux * side,
			0.45f + random.method_43057() * 0.45f, 2.2f + random.method_43057() * 1.6f);
	}

	/** Marks the ground of one column by distance: ledge spall, stripped and
	    dusted ground, debris, ash and fires. */
	private void land(
		ChunkEdit edit, int x, int z, int ground, float ratio, float press,
		float ux, float uz, boolean fell, List<Net.Piece> pieces
	) {
		class_2680 base = edit.get(x, ground, z);
		if (!base.method_26227().method_15769()) return;
		float roll = roll(30, x, ground, z);
		boolean soil = base.method_27852(class_2246.field_10219)
			|| base.method_26164(class_3481.field_29822)
			|| base.method_27852(ModBlocks.BURNED_TURF)
			|| base.method_27852(ModBlocks.FLASH_BURNED_DIRT)
			|| base.method_27852(ModBlocks.CHARRED_SOIL);
		boolean rock = base.method_26164(class_3481.field_25806)
			|| base.method_27852(class_2246.field_10445)
			|| base.method_27852(ModBlocks.SCORCHED_STONE);

		// A ledge facing the blast loses its top blocks, which heap up at its foot.
		if (ratio >= GROUND_ZERO && ratio < MID && facesBlast(edit, x, z, ground, ux, uz)) {
			int drop = cliff(edit, x, z, ground, ux, uz);
			if (drop > 0) {
				// Removes drop blocks going down from the ground. The column then gets no other
				// marking.
				for (int y = ground; y > ground - drop; y--) {
					class_2680 lost = edit.get(x, y, z);
					edit.set(x, y, z, AIR);
					if (pieces.size() < 24 && roll(31, x, y, z) < 0.2f)
						pieces.add(flung(lost, x, y, z, edit, ux, uz, press));
				}
				// The heap lands on the lower column that facesBlast() compared against.
				heap(edit, x - Math.round(ux * 2f), z - Math.round(uz * 2f));
				return;
			}
			if (soil && roll < 0.85f) {
				edit.set(x, ground, z, ModBlocks.BLAST_STRIPPED_DIRT.method_9564());
				return;
			}
		}

		class_2680 above = edit.get(x, ground + 1, z);
		// && binds tighter than ||: open means air, or a state passing the second check with no
		// fluid.
		boolean open = above.method_26215()
			|| above.method_45474() && above.method_26227().method_15769();

		if (ratio < GROUND_ZERO) { // ground zero: ash
			if (open && roll < 0.6f) ash(edit, x, ground + 1, z, roll < 0.2f ? 2 : 1);
		} else if (ratio < INNER) { // inner ring: sooted stone, stripped dirt, debris, ash
			if (rock && roll < 0.55f) edit.set(x, ground, z, ModBlocks.SOOTED_STONE.method_9564());
			else if (soil && roll < 0.30f) edit.set(x, ground, z, ModBlocks.BLAST_STRIPPED_DIRT.method_9564());
			float second = roll(32, x, ground, z);
			if (open && (second < 0.05f || (fell && second < 0.30f)))
				edit.set(x, ground + 1, z, ModBlocks.DEBRIS_FIELD.method_9564());
			else if (open && second < 0.40f) ash(edit, x, ground + 1, z, 1);
		} else if (ratio < MID) { // within the radius: dusted ground, rare cinders and fires
			if (soil && roll < 0.20f) edit.set(x, ground, z, ModBlocks.BLAST_STRIPPED_DIRT.method_9564());
			else if (soil || rock) {
				if (roll < 0.42f) edit.set(x, ground, z, ModBlocks.DUSTED_GROUND.method_9564());
			}
			float second = roll(33, x, ground, z);
			// The cinder replaces the ground itself, not the block above.
			if (open && second < 0.012f) edit.set(x, ground, z, ModBlocks.CINDER_PATCH.method_9564());
			else if (open && (second < 0.04f || (fell && second < 0.25f)))
				edit.set(x, ground + 1, z, ModBlocks.DEBRIS_FIELD.method_9564());
			else if (open && second < 0.05f && base.method_26206(level, class_2338.method_49637(x, ground, z), class_2350.field_11036))
				edit.set(x, ground + 1, z, class_2246.field_10036.method_9564());
		} else { // outer ring: dusting and debris fading with distance
			// Fade is 1 at the radius and 0 at OUTER; ratio 1.5 gives 0.5.
			float fade = 1f - (ratio - MID) / (OUTER - MID);
			if ((soil || rock) && roll < 0.22f * fade) edit.set(x, ground, z, ModBlocks.DUSTED_GROUND.method_9564());
			float second = roll(34, x, ground, z);
			if (open && (second < 0.010f * fade || (fell && second < 0.20f)))
				edit.set(x, ground + 1, z, ModBlocks.DEBRIS_FIELD.method_9564());
			else if (open && second < 0.013f * fade
				&& (base.method_27852(class_2246.field_10219) || base.method_27852(ModBlocks.DUSTED_GROUND)))
				edit.set(x, ground + 1, z, class_2246.field_10036.method_9564());
		}
	}

	// ---- terrain helpers ----------------------------------------------

	/** Whether the column two blocks toward the blast lies in this chunk and
	    at least two blocks lower. */
	private boolean facesBlast(ChunkEdit edit, int x, int z, int ground, float ux, float uz) {
		int tx = x - Math.round(ux * 2f);
		int tz = z - Math.round(uz * 2f);
		// The column must lie in this chunk, since the edit covers only this chunk.
		if (tx < edit.minX || tx >= edit.minX + 16 || tz < edit.minZ || tz >= edit.minZ + 16) return false;
		return ground - Basin.surface(edit, tx, tz) >= 2;
	}

	/** How many blocks a ledge facing the blast loses: none under four blocks
	    of height, otherwise usually one, sometimes two on ledges over seven. */
	private int cliff(ChunkEdit edit, int x, int z, int ground, float ux, float uz) {
		int tx = x - Math.round(ux * 2f);
		int tz = z - Math.round(uz * 2f);
		int below = Basin.surface(edit, tx, tz);
		int height = ground - below;
		if (height < 4) return 0;
		// Height 8 loses at least one block 65% of the time, and two 32.5% of the time.
		return roll(35, x, ground, z) < 0.65f ? 1 + (height > 7 && roll(36, x, ground, z) < 0.5f ? 1 : 0) : 0;
	}

	/** Places a debris block on the surface of the column if it lies in this chunk. */
	private void heap(ChunkEdit edit, int x, int z) {
		if (x < edit.minX || x >= edit.minX + 16 || z < edit.minZ || z >= edit.minZ + 16) return;
		int y = Basin.surface(edit, x, z) + 1;
		class_2680 at = edit.get(x, y, z);
		if (at.method_26215() || at.method_45474() && at.method_26227().method_15769())
			edit.set(x, y, z, ModBlocks.DEBRIS_FIELD.method_9564());
	}

	private void ash(ChunkEdit edit, int x, int y, int z, int layers) {
		class_2680 at = edit.get(x, y, z);
		class_2680 below = edit.get(x, y - 1, z);
		// Adds onto an existing coat below, up to 4 layers. A full coat is left as is.
		if (below.method_27852(ModBlocks.ASH_COAT)) {
			int now = below.method_11654(class_2488.field_11518);
			if (now < 4) edit.set(x, y - 1, z, below.method_11657(class_2488.field_11518, Math.min(4, now + layers)));
			return;
		}
		if (!(at.method_26215() || at.method_45474() && at.method_26227().method_15769())) return;
		// Ash needs a solid top face beneath it.
		if (!below.method_26206(level, class_2338.method_49637(x, y - 1, z), class_2350.field_11036)) return;
		edit.set(x, y, z, ModBlocks.ASH_COAT.method_9564().method_11657(class_2488.field_11518, layers));
	}

	/** Turns logs lying along X or Z into {@link ModBlocks#FLATTENED_TIMBER},
	    keeping their axis. */
	private void timber(ChunkEdit edit) {
		// Scans from one above the top down to 48 below surfaceY, never under the edit's floor.
		int bottom = Math.max(edit.minY, surfaceY - 48);
		for (int x = edit.minX; x < edit.minX + 16; x++) {
			for (int z = edit.minZ; z < edit.minZ + 16; z++) {
				int top = Math.min(edit.maxY, edit.top(x, z) + 1);
				for (int y = top; y >= bottom; y--) {
					class_2680 at = edit.get(x, y, z);
					if (at.method_26164(class_3481.field_15475) && at.method_28498(class_2465.field_11459)
						&& at.method_11654(class_2465.field_11459) != class_2350.class_2351.field_11052) {
						edit.set(x, y, z, ModBlocks.FLATTENED_TIMBER.method_9564().method_11657(
							class_2465.field_11459, at.method_11654(class_2465.field_11459)));
					}
				}
			}
		}
	}

	// ---- fires and ashfall --------------------------------------------

	/** Sets scattered fires on solid tops within the radius, more often
	    where the heat was stronger. */
	private void ignite(ChunkEdit edit) {
		for (int x = edit.minX; x < edit.minX + 16; x++) {
			for (int z = edit.minZ; z < edit.minZ + 16; z++) {
				float ratio = (float) (distance(x, z) / radius);
				if (ratio > MID) continue;
				// At most 3% of columns, scaled by heat.
				if (roll(40, x, 1, z) >= 0.03f * heat(ratio)) continue;
				int top = edit.top(x, z);
				class_2680 below = edit.get(x, top, z);
				class_2680 above = edit.get(x, top + 1, z);
				if (!above.method_26215() || below.method_26215() || !below.method_26227().method_15769()) continue;
				if (below.method_27852(ModBlocks.ASH_COAT)) continue;
				if (below.method_26206(level, class_2338.method_49637(x, top, z), class_2350.field_11036))
					edit.set(x, top + 1, z, class_2246.field_10036.method_9564());
			}
		}
	}

	/** Settles a layer of ash out to {@link #ASHFALL} radii, denser toward
	    ground zero. */
	private void ashfall(ChunkEdit edit) {
		for (int x = edit.minX; x < edit.minX + 16; x++) {
			for (int z = edit.minZ; z < edit.minZ + 16; z++) {
				float ratio = (float) (distance(x, z) / radius);
				if (ratio > ASHFALL) continue;
				// Ratio 0 gives 0.85; ratio 0.65 gives about 0.37.
				float chance = 0.85f * (float) Math.pow(1f - ratio / ASHFALL, 1.2);
				if (roll(50, x, 2, z) >= chance) continue;
				int top = edit.top(x, z);
				class_2680 at = edit.get(x, top, z);
				if (at.method_26164(class_3481.field_15503) || !at.method_26227().method_15769()) continue;
				if (at.method_27852(class_2246.field_10036)) continue;
				ash(edit, x, top + 1, z, 1);
			}
		}
	}

	// ---- live play (server tick) ---------------------------------------

	@Override
	protected void onTick() {
		// Runs on exactly one tick.
		int flash = at(26.5f);
		if (age == flash) burn();

		// Entities in the ring the front crossed since the last tick are hit.
		int shock = at(27.5f);
		// The first shock tick has before = 0.
		if (age > shock) {
			float now = (age - shock) / 20f * params.speed();
			float before = (age - 1 - shock) / 20f * params.speed();
			double outer = Timings.TsarBomba.front(now) * radius;
			double inner = Timings.TsarBomba.front(before) * radius;
			// Stops once the previous front passes OUTER radii. The outer edge is clamped so
			// damage never reaches past OUTER.
			if (inner < radius * OUTER) hit(inner, Math.min(outer, radius * OUTER));
			wave(Timings.TsarBomba.frontAt(now, radius));
			// Every 10 ticks until the strike's length.
			if (age % 10 == 0 && age <= at(Timings.strikeLength(skill))) farForests(now);
		}

		// Once a second, schedule loaded chunks the front is about to reach.
		if (age >= flash - 20 && age % 20 == 0 && age <= at(Timings.strikeLength(skill)))
			reachLoaded();
	}

	/** Hurts and shoves players beyond the damage ring as the front passes
	    them, and records whether anyone is still ahead of it. */
	private void wave(double front) {
		boolean anyAhead = false;
		for (class_3222 player : level.method_18456()) {
			double dx = player.method_23317() - target.field_1352;
			double dz = player.method_23321() - target.field_1350;
			double d = Math.sqrt(dx * dx + dz * dz);
			if (d > front) {
				ahead.add(player.method_5667());
				anyAhead = true;
				continue;
			}
			// A player is handled only on the first tick the front is past them after being seen
			// ahead. Players already inside the front on the first wave tick are never added to
			// ahead, so they are left to hit().
			if (!ahead.remove(player.method_5667())) continue;
			// Only beyond OUTER radii, since hit() covers the ring inside.
			if (d > radius * OUTER && !player.method_7337() && !player.method_7325()) {
				// At four radii fade is about 0.435.
				float fade = (float) Math.pow(radius * OUTER / d, 1.2);
				// pressure(OUTER) is 0.1, so press is 0.1 × fade and damage is base × 0.01 ×
				// fade². It only passes the 0.5 floor when base × fade² is at least 50. With the
				// lethal base of 36 that is 0.36, so no damage is dealt here.
				float press = pressure(OUTER) * fade;
				float damage = (params.lethal() ? 36f : params.damage() * 2f) * press * press;
				if (damage >= 0.5f)
					player.method_5643(Reaper.source(level, Reaper.SHOCKWAVE, casterPlayer()), damage);
				// At fade 1 the push is 1.16.
				double push = (0.8 + 3.6 * pressure(OUTER)) * fade;
				if (push > 0.02) {
					player.method_5762(dx / d * push, (0.4 + 1.2 * pressure(OUTER)) * fade * 0.6, dz / d * push);
					player.field_6037 = true;
				}
				Downfall.LOGGER.info("DF-21: the wave reached {} {} blocks out (shoved {}, hurt {})",
					player.method_5477().getString(), Math.round(d),
					String.format(Locale.ROOT, "%.3f", push), damage >= 0.5f ? damage : 0f);
			}
		}
		passedEveryone = !anyAhead;
	}

	/** Between two and four radii, queues a knockdown for loaded chunks near
	    players shortly before the front reaches them. */
	private void farForests(float since) {
		double from = radius * 2f;
		double to = radius * 4f;
		// The front as it will be 2 s from now, capped at four radii, where knocked() reaches
		// zero.
		double ahead = Math.min(to, Timings.TsarBomba.frontAt(since + 2f, radius));
		if (ahead <= from) return;
		// Covers each player's view distance plus one chunk.
		int view = level.method_8503().method_3760().method_14568() + 1;
		for (class_3222 player : level.method_18456()) {
			class_1923 home = player.method_31476();
			for (int cx = home.field_9181 - view; cx <= home.field_9181 + view; cx++) {
				for (int cz = home.field_9180 - view; cz <= home.field_9180 + view; cz++) {
					long key = pack(cx, cz);
					if (shocked.contains(key)) continue;
					class_1923 pos = new class_1923(cx, cz);
					double nearest = nearest(pos, target.field_1352, target.field_1350);
					if (nearest <= from || nearest > ahead) continue;
					// Unloaded chunks are not added to shocked, so a later pass can still pick
					// them up.
					if (level.method_14178().method_21730(cx, cz) == null) continue;
					shocked.add(key);
					// Not earlier than the current time, so a chunk found late runs at once rather
					// than being scheduled in the past.
					float when = Math.max(27.5f + Timings.TsarBomba.arrivalAt(nearest, radius), age / 20f * params.speed());
					schedule(pos, when, nearest + 0.5, this::farShock);
				}
			}
		}
	}

	/** Knockdown only, for chunks beyond the shock ring. */
	private void farShock(ChunkEdit edit) {
		class_1923 pos = edit.chunk.method_12004();
		double awayX = pos.method_8326() + 8.0 - target.field_1352;
		double awayZ = pos.method_8328() + 8.0 - target.field_1350;
		float ratio = (float) (nearest(pos, target.field_1352, target.field_1350) / radius);
		Gusts.blow(level, undo, random, edit, awayX, awayZ, knocked(ratio));
	}

	/** Sets living entities under open sky alight at the flash; those near
	    ground zero are also burned. */
	private void burn() {
		// The box spans the full build height plus 64 blocks above it.
		double reach = radius * THERMAL;
		class_238 box = new class_238(
			target.field_1352 - reach, level.method_31607(), target.field_1350 - reach,
			target.field_1352 + reach, level.method_31600() - 1 + 64, target.field_1350 + reach);
		class_1282 source = level.method_48963().method_48794();
		for (class_1297 entity : level.method_8333(null, box,
			e -> e instanceof class_1309 && !e.method_31481())) {
			if (entity instanceof class_1657 player && (player.method_7337() || player.method_7325())) continue;
			double dx = entity.method_23317() - target.field_1352;
			double dz = entity.method_23321() - target.field_1350;
			float ratio = (float) (Math.sqrt(dx * dx + dz * dz) / radius);
			if (ratio > THERMAL || !level.method_8311(entity.method_24515().method_10084())) continue;
			float warmth = heat(ratio);
			// 14 seconds at full heat, and 7 at heat 0.25.
			entity.method_5639((int) Math.ceil(4f + 10f * warmth));
			// Heat is 1 here, so this is always 8 damage.
			if (ratio < GROUND_ZERO) entity.method_5643(source, 8f * warmth);
		}
	}

	/** Applies the front between two distances: inside {@link #INNER} the
	    reaper takes entities and items are removed; beyond it entities take
	    pressure damage and knockback. */
	private void hit(double inner, double outer) {
		double near = radius * INNER;
		if (inner < near) {
			double o = Math.min(outer, near);
			class_238 box = new class_238(
				target.field_1352 - o, level.method_31607(), target.field_1350 - o,
				target.field_1352 + o, level.method_31600() - 1 + 64, target.field_1350 + o);
			Reaper.reap(level, box, victim -> {
				double d = Math.sqrt((victim.field_1352 - target.field_1352) * (victim.field_1352 - target.field_1352)
					+ (victim.field_1350 - target.field_1350) * (victim.field_1350 - target.field_1350));
				// Only the ring (inner, o] crossed this tick counts, so each distance is handled
				// on exactly one tick.
				return d > inner && d <= o;
			}, params, casterPlayer(), Reaper.Spare.STAY, victim -> victim);
			// Item entities inside the crossed ring are removed.
			for (class_1297 item : level.method_8333(null, box, e -> e instanceof class_1542)) {
				double d = Math.sqrt((item.method_23317() - target.field_1352) * (item.method_23317() - target.field_1352)
					+ (item.method_23321() - target.field_1350) * (item.method_23321() - target.field_1350));
				if (d > inner && d <= o) item.method_31472();
			}
		}
		if (outer <= near) return;
		// Starting at max(inner, near) keeps entities already taken inside INNER from also getting
		// pressure damage.
		double from = Math.max(inner, near);
		class_1282 source = Reaper.source(level, Reaper.SHOCKWAVE, casterPlayer());
		class_238 box = new class_238(
			target.field_1352 - outer, level.method_31607(), target.field_1350 - outer,
			target.field_1352 + outer, level.method_31600() - 1 + 64, target.field_1350 + outer);
		for (class_1297 entity : level.method_8333(null, box,
			e -> e instanceof class_1309 && !e.method_31481())) {
			double dx = entity.method_23317() - target.field_1352;
			double dz = entity.method_23321() - target.field_1350;
			double d = Math.sqrt(dx * dx + dz * dz);
			if (d <= from || d > outer) continue;
			if (entity instanceof class_1657 player && (player.method_7337() || player.method_7325())) continue;
			float press = pressure((float) (d / radius));
			// With the lethal base this is 36 at INNER and about 13 at the radius.
			entity.method_5643(source, (params.lethal() ? 36f : params.damage() * 2f) * press * press);
			double push = 0.8 + 3.6 * press;
			entity.method_5762(dx / d * push, 0.4 + 1.2 * press, dz / d * push);
			if (entity instanceof class_3222) entity.field_6037 = true;
		}
	}

	/** Schedules flash, shock and ashfall for loaded chunks within
	    {@link #OUTER} radii that start() did not cover, once the front is
	    close to them. Each chunk is scheduled at most once. */
	private void reachLoaded() {
		double outer = radius * OUTER;
		float since = (age - at(27.5f)) / 20f * params.speed();
		// Looks 2.5 s ahead plus one chunk (16 blocks), capped at OUTER radii.
		double ahead = Math.min(outer, Timings.TsarBomba.front(Math.max(0f, since) + 2.5f) * radius + 16.0);
		// The margin is at least the thermal reach, so flash chunks are found even while the front
		// is still small.
		int margin = class_3532.method_15384(Math.max(ahead, Math.min(outer, radius * THERMAL)));
		int minCx = class_3532.method_15357(target.field_1352 - margin) >> 4;
		int maxCx = class_3532.method_15357(target.field_1352 + margin) >> 4;
		int minCz = class_3532.method_15357(target.field_1350 - margin) >> 4;
		int maxCz = class_3532.method_15357(target.field_1350 + margin) >> 4;
		for (int cx = minCx; cx <= maxCx; cx++) {
			for (int cz = minCz; cz <= maxCz; cz++) {
				long key = pack(cx, cz);
				// Chunks already in both sets need nothing more.
				if (shocked.contains(key) && flashed.contains(key)) continue;
				class_1923 pos = new class_1923(cx, cz);
				double nearest = nearest(pos, target.field_1352, target.field_1350);
				if (nearest > outer) continue;
				if (level.method_14178().method_21730(cx, cz) == null) continue;

				float ratio = (float) (nearest / radius);
				if (!flashed.contains(key) && ratio <= THERMAL) {
					flashed.add(key);
					// Never earlier than the flash time and never in the past.
					schedule(pos, Math.max(26.5f, age / 20f * params.speed()), nearest, this::flash);
				}
				if (!shocked.contains(key) && nearest <= ahead) {
					shocked.add(key);
					float when = Math.max(27.5f + Timings.TsarBomba.arrival(ratio), age / 20f * params.speed());
					schedule(pos, when, nearest + 0.5, this::shock);
					// Ashfall hangs off the shocked check, so it is scheduled at most once per
					// chunk. It uses the same salt 9 and 43.5 s base as plan().
					if (ratio < ASHFALL) schedule(pos, 43.5f + hash(key(cx, 9, cz)) * 55f, nearest + 2, this::ashfall);
				}
			}
		}
	}
}
