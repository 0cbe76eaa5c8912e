package com.ralrania.strike;

import com.ralrania.network.Net;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.world.ChunkEdit;
import com.ralrania.world.Gusts;
import com.ralrania.world.Landings;
import com.ralrania.world.Reaper;
import com.ralrania.world.Shears;
import com.ralrania.world.TerrainEngine;
import com.ralrania.world.UndoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_2248;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * The guillotine shears the ground at the surface across a disc, the cut sweeping round from the
 * caster's facing. Cut blocks burst outward as pieces ({@link Shears}) that land back into the
 * terrain where they come down ({@link Landings}), gusts and a shock follow, and bodies above the
 * cut are flung outward.
 */
public class GuillotineStrike extends Strike {
	/**
	 * Zero puts the cut plane exactly at the surface.
	 */
	public static final int CUT_ABOVE = 0;
	/** Reach of the shock after the cut, in multiples of radius. */
	public static final float SCATTER_REACH = 2.5F;
	public static final float GUST_REACH = 2.2F;
	/**
	 * Gusts move outward from the cut edge at 220 blocks per time unit.
	 */
	public static final float RING_SPEED = 220.0F;
	/** Total pieces thrown, spread over the zone's chunks. */
	private static final int PIECES = 1400;
	/** Fraction of the pieces that are big. */
	private static final float BIG_SHARE = 0.3F;
	private final double cx, cz;
	private final float radius;
	private final int cutY;
	private final class_5819 random;
	/** Pieces in flight, waiting to land. */
	private final Landings landings = new Landings(level);

	public GuillotineStrike(int id, class_3218 level, class_3222 caster, class_243 hit, float yaw,
			StrikeParams params, long seed, @Nullable UndoLog undo) {
		super(id, Skill.GUILLOTINE, level, caster, hit, yaw, params, seed, undo);
		this.cx = class_3532.method_15357(hit.field_1352) + 0.5;
		this.cz = class_3532.method_15357(hit.field_1350) + 0.5;
		this.radius = params.size();
		this.cutY = cutHeight(surfaceY);
		this.random = class_5819.method_43049(seed);
	}

	/** Height of the cut plane: the surface plus {@link #CUT_ABOVE}. */
	public static int cutHeight(int surfaceY) {
		return surfaceY + CUT_ABOVE;
	}

	/** The sweep's starting angle, given the strike's yaw. */
	public static float startAngle(float yaw) {
		float r = yaw * 0.017453292F;
		// Yaw in degrees becomes radians; the facing direction (-sin, cos) is turned into an
		// atan2(dz, dx) angle, the frame burstDelay uses.
		return (float) Math.atan2(class_3532.method_15362(r), -class_3532.method_15374(r));
	}

	/** Delay of a burst as the cut sweeps round from the start angle; the centre goes at half a sweep. */
	public static float burstDelay(double dx, double dz, float yaw) {
		if (dx * dx + dz * dz < 1.0) return 0.175F;
		float angle = (float) Math.atan2(dz, dx) - startAngle(yaw);
		// Java's % keeps the sign, so a negative fraction is wrapped up into 0..1; a point 90
		// degrees past the start bursts at 0.25 * 0.35 = 0.0875.
		float turn = (angle / (float) (Math.PI * 2.0)) % 1.0F;
		return (turn < 0.0F ? turn + 1.0F : turn) * 0.35F;
	}

	@Override
	public double reach() {
		return radius * SCATTER_REACH + 600.0;
	}

	@Override
	public void start() {
		List<class_1923> zone = new ArrayList<>();
		for (int chunkX = class_3532.method_15357(cx - radius) >> 4; chunkX <= (class_3532.method_15357(cx + radius) >> 4); chunkX++) {
			for (int chunkZ = class_3532.method_15357(cz - radius) >> 4; chunkZ <= (class_3532.method_15357(cz + radius) >> 4); chunkZ++) {
				class_1923 pos = new class_1923(chunkX, chunkZ);
				if (nearest(pos, cx, cz) <= radius) zone.add(pos);
			}
		}
		// With 200 chunks each throws 7 pieces; 50 chunks would give 28, held to 16.
		int perChunk = class_3532.method_15340(PIECES / Math.max(1, zone.size()), 2, 16);
		// Each chunk in the zone is cut and bursts as the sweep reaches it.
		for (class_1923 pos : zone) {
			float delay = burstDelay(pos.method_33940() + 0.5 - cx, pos.method_33942() + 0.5 - cz, yaw);
			// Keys rank chunks first by sweep position (delay * 1000 stays below 350), then by
			// distance.
			schedule(pos, 16.09F + delay, delay * 1000.0 + nearest(pos, cx, cz),
					edit -> burst(edit, Shears.cut(edit, cx, cz, radius, cutY, seed), perChunk, delay));
		}
		// Gusts ring outward from the cut edge.
		for (Gusts.Target target : Gusts.loadedChunksAround(level, cx, cz, radius * 0.95, radius * GUST_REACH)) {
			// 16.265 is 16.09 plus 0.175, so gusts start at the half-sweep mark.
			float when = 16.265F + (float) (Math.max(0.0, target.distance() - radius) / RING_SPEED);
			// The 5000 offset keeps these keys above the burst keys, which stay under 350 plus the
			// radius.
			schedule(target.pos(), when, target.distance() + 5000.0,
					edit -> Gusts.blow(level, undo, random, edit, target.awayX(), target.awayZ()));
		}
	}

	private static double nearest(class_1923 pos, double x, double z) {
		double dx = Math.max(Math.max(pos.method_8326() - x, 0.0), x - (pos.method_8327() + 1));
		double dz = Math.max(Math.max(pos.method_8328() - z, 0.0), z - (pos.method_8329() + 1));
		return Math.sqrt(dx * dx + dz * dz);
	}

	private void burst(ChunkEdit edit, List<Shears.Column> cut, int count, float delay) {
		List<int[]> candidates = new ArrayList<>();
		for (Shears.Column column : cut) {
			class_2680[] blocks = column.blocks();
			for (int i = 0; i < blocks.length; i++) {
				if (blocks[i] != null) candidates.add(new int[] {column.x(), cutY + i, column.z(), class_2248.method_9507(blocks[i])});
			}
		}
		// A chunk whose cut removed nothing throws no pieces and sends no payload.
		if (candidates.isEmpty()) return;
		class_243 center = new class_243(cx, cutY, cz);
		List<Net.Piece> pieces = new ArrayList<>();
		int n = Math.min(count, candidates.size());
		for (int k = 0; k < n; k++) {
			// Picks are drawn with replacement, so one block can be thrown more than once.
			int[] c = candidates.get(random.method_43048(candidates.size()));
			double px = c[0] + 0.5, py = c[1] + 0.5, pz = c[2] + 0.5;
			double dx = px - cx, dz = pz - cz, d = Math.sqrt(dx * dx + dz * dz);
			// Pieces fly outward within about 0.55 radians either side; right at the centre the
			// direction is random.
			float azimuth = d < 1.0 ? random.method_43057() * (float) (Math.PI * 2.0)
					: (float) Math.atan2(dz, dx) + (random.method_43057() - 0.5F) * 1.1F;
			boolean big = random.method_43057() < BIG_SHARE;
			// Big pieces all land together; small ones land spread over the second before.
			float landAt = big ? 26.112F : 25.003F + random.method_43057() * 1.0289993F;
			// A chunk bursting at 16.44 sends its big pieces on a 9.672 flight; no flight is
			// shorter than 2.
			float flightTime = Math.max(2.0F, landAt - (16.09F + delay));
			float across = big ? 3.0F + random.method_43057() * 9.0F : 4.0F + random.method_43057() * 16.0F;
			float vx = class_3532.method_15362(azimuth) * across, vz = class_3532.method_15374(azimuth) * across;
			float vy = launch(px, py, pz, vx, vz, flightTime);
			float scale = big ? 1.9F + random.method_43057() * 1.0F : 0.7F + random.method_43057() * 0.6F;
			// This flight time is worked out against the terrain and can differ from the planned
			// one.
			float seconds = Landings.flight(level, px, py, pz, vx, vy, vz, -14.0F);
			pieces.add(new Net.Piece(c[3], (float) (px - center.field_1352), (float) (py - center.field_1351),
					(float) (pz - center.field_1350), vx, vy, vz, scale, seconds));
		}
		landings.addFlights(age, center, pieces);
		Gusts.send(level, new Net.BlastPayload(10, center, this.radius,
				random.method_43055(), pieces), center, reach());
	}

	/** Initial vertical speed that brings a piece down on the ground at its landing spot after the given time. */
	private float launch(double x, double y, double z, float vx, float vz, float seconds) {
		int ground = Landings.groundAt(level, class_3532.method_15357(x + vx * seconds), class_3532.method_15357(z + vz * seconds));
		// Solves y + vy * t - 7 * t^2 = ground, a gravity of 14 as in the flight above; y 70,
		// ground 64 and t 9 give 62.3.
		return (float) ((ground - y - -7.0 * seconds * seconds) / seconds);
	}

	@Override
	protected void onTick() {
		if (age == at(16.09F)) fling();
		// A shock through the cut zone shortly after the cut.
		if (age == at(16.465F)) {
			class_243 center = new class_243(cx, cutY, cz);
			double reach = radius * SCATTER_REACH;
			Reaper.shock(level, new class_238(center, center).method_1009(reach, 120.0, reach), center,
					radius * 0.9, reach, 14.0F, casterPlayer());
		}
		Map<class_1923, List<Landings.Landing>> due = new HashMap<>();
		// Landings are grouped by chunk so each chunk gets a single task per tick.
		landings.tick(age, landing -> due
				.computeIfAbsent(new class_1923(class_3532.method_15357(landing.x()) >> 4, class_3532.method_15357(landing.z()) >> 4), k -> new ArrayList<>())
				.add(landing));
		long now = level.method_8510();
		for (var entry : due.entrySet()) {
			// This local list is the one the task below captures, not the field of the same name.
			List<Landings.Landing> landings = entry.getValue();
			// Landed pieces are stamped into their chunk without delay.
			TerrainEngine.schedule(level, entry.getKey(), now, 0.0, undo, edit -> {
				for (Landings.Landing landing : landings) {
					Shears.landing(edit, class_3532.method_15357(landing.x()), class_3532.method_15357(landing.z()),
							class_2248.method_9531(landing.state()), landing.scale(), seed);
				}
			});
		}
	}

	private void fling() {
		class_243 center = new class_243(cx, cutY, cz);
		// The box reaches from the cut plane up 200 blocks over the disc's square.
		class_238 column = new class_238(center, center).method_1009(radius, 0.0, radius).method_1012(0.0, 200.0, 0.0);
		Reaper.reap(level, column, this::above, params, casterPlayer(), Reaper.Spare.STAY, p -> p);
		// Every other entity above the cut, creative players aside, is flung outward with a little sideways spin.
		for (class_1297 entity : level.method_8333((class_1297) null, column, e -> !e.method_7325() && !e.method_31481())) {
			if (!above(entity.method_19538()) || entity instanceof class_3222 player && player.method_7337()) continue;
			double dx = entity.method_23317() - cx, dz = entity.method_23321() - cz;
			// The distance is held at 1 or more so bodies near the centre are not flung too hard;
			// at the exact centre the push is only upward.
			double d = Math.max(1.0, Math.sqrt(dx * dx + dz * dz));
			double ax = dx / d, az = dz / d;
			float spin = random.method_43057() * 0.6F - 0.3F;
			// The outward push is 2.2 per tick with up to 0.3 of it turned sideways, plus 1.1..1.7
			// upward.
			entity.method_18800((ax - az * spin) * 2.2, 1.1 + random.method_43057() * 0.6, (az + ax * spin) * 2.2);
			// A zero push, so the new motion is sent on.
			entity.method_5762(0.0, 0.0, 0.0);
			entity.field_6017 = 0.0F;
		}
	}

	private boolean above(class_243 p) {
		double dx = p.field_1352 - cx, dz = p.field_1350 - cz;
		// Half a block of slack keeps bodies standing on the cut plane inside.
		return dx * dx + dz * dz <= radius * radius && p.field_1351 >= cutY - 0.5;
	}
}
