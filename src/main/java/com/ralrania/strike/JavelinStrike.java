package com.ralrania.strike;

import com.ralrania.registry.ModBlocks;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.world.ChunkEdit;
import com.ralrania.world.Reaper;
import com.ralrania.world.UndoLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/**
 * Javelin: drives a banded needle through the full height of the world at the target and carves a
 * slag-floored plane around it, reaping everything the spreading plane reaches and ending with a
 * shock wave.
 */
public class JavelinStrike extends Strike {

	private static final class_2680 AIR = class_2246.field_10124.method_9564();

	/** Half-width of the needle column: 1 means 3×3. */
	public static final int NEEDLE_HALF = 1;

	private final double cx, cz;
	private final int nx, nz;
	private final double radius;
	private int planeY;
	private final double depth;

	public JavelinStrike(int id, class_3218 level, class_3222 caster,
						 class_243 target, float yaw, StrikeParams params, long seed, @Nullable UndoLog undo) {
		super(id, Skill.JAVELIN, level, caster, target, yaw, params, seed, undo);
		this.nx = class_3532.method_15357(target.field_1352);
		this.nz = class_3532.method_15357(target.field_1350);
		this.cx = nx + 0.5;
		this.cz = nz + 0.5;
		this.radius = params.size();
		this.planeY = surfaceY - 1;
		// Maximum sag of the plane below planeY, at its centre.
		this.depth = class_3532.method_15350(radius * 0.06, 4, 26);
	}

	/** The floor height at distance d from the centre: a shallow bowl, deepest at the centre. */
	private int floorAt(double d) {
		// Past the radius, t stays at 1, so the sag is 0. For example, depth 6 and d = radius / 2
		// give a sag of 6 × 0.75 = 4.5 below planeY.
		double t = Math.min(1.0, d / radius);
		double sag = depth * (1 - t * t);
		return class_3532.method_15357(planeY - sag);
	}

	/**
	 * The plane height: the lower-third ground height sampled on a grid around the target (loaded
	 * chunks only), never above the surface under the target.
	 */
	private int choosePlane() {
		List<Integer> gs = new ArrayList<>();
		int probe = (int) Math.min(radius * 0.6, 96);
		for (int dx = -probe; dx <= probe; dx += 4) {
			for (int dz = -probe; dz <= probe; dz += 4) {
				if (dx * dx + dz * dz > probe * probe) continue;
				int gx = nx + dx, gz = nz + dz;
				if (level.method_14178().method_21730(gx >> 4, gz >> 4) == null) continue;
				// Minus one to match planeY, which sits one block below the surface it stands for.
				gs.add(level.method_8624(class_2902.class_2903.field_13200, gx, gz) - 1);
			}
		}
		// With no loaded samples, this keeps the constructor's default.
		if (gs.isEmpty()) return surfaceY - 1;
		Collections.sort(gs);
		// This picks the lower-third sample: with 10 samples, index 3, the fourth lowest. It is
		// capped at one block below the target's surface.
		return Math.min(surfaceY - 1, gs.get(gs.size() / 3));
	}

	public int planeY() { return planeY; }

	@Override
	protected int clientSurfaceY() { return planeY + 1; }

	@Override
	public void start() {
		// This must run before scheduling, because the floor in planeColumn and the needle bands
		// both read planeY.
		this.planeY = choosePlane();
		int mnx = class_3532.method_15357(cx - radius) >> 4, mxx = class_3532.method_15357(cx + radius) >> 4;
		int mnz = class_3532.method_15357(cz - radius) >> 4, mxz = class_3532.method_15357(cz + radius) >> 4;
		for (int ccx = mnx; ccx <= mxx; ccx++)
		for (int ccz = mnz; ccz <= mxz; ccz++) {
			class_1923 cp = new class_1923(ccx, ccz);
			double nd = nearest(cp);
			if (nd > radius) continue;
			// The plane spreads outward from the needle.
			float when = 15f + (float) (nd / radius) * 2.6f;
			schedule(cp, when, nd, this::plane);
		}
	}

	/** Distance from the centre to the nearest point of the chunk. */
	private double nearest(class_1923 cp) {
		// Each axis term is 0 when the centre lies within the chunk's span on that axis, so the
		// chunk holding the centre gets distance 0.
		double dx = Math.max(Math.max(cp.method_8326() - cx, 0), cx - (cp.method_8327() + 1));
		double dz = Math.max(Math.max(cp.method_8328() - cz, 0), cz - (cp.method_8329() + 1));
		return Math.sqrt(dx * dx + dz * dz);
	}

	/** Carves one chunk: the needle at the centre, the plane around it. */
	private void plane(ChunkEdit e) {
		for (int gx = e.minX; gx < e.minX + 16; gx++)
		for (int gz = e.minZ; gz < e.minZ + 16; gz++) {
			// Needle columns take precedence and never get a plane floor.
			if (Math.abs(gx - nx) <= NEEDLE_HALF && Math.abs(gz - nz) <= NEEDLE_HALF) { needle(e, gx, gz); continue; }
			double d = Math.sqrt((gx + 0.5 - cx) * (gx + 0.5 - cx) + (gz + 0.5 - cz) * (gz + 0.5 - cz));
			if (d > radius) continue;
			planeColumn(e, gx, gz, d);
		}
	}

	private void planeColumn(ChunkEdit e, int gx, int gz, double d) {
		int top = e.top(gx, gz);
		int floor = floorAt(d);
		// Never raise the floor above the existing ground.
		floor = Math.min(floor, e.ground(gx, gz));
		// Sink the floor below any fluid in the column.
		while (floor > e.minY && !e.get(gx, floor, gz).method_26227().method_15769()) floor--;
		if (top > floor) e.clearColumn(gx, gz, floor + 1, top + 1);
		// Keyed with y = 0, so the floor block depends only on the column.
		float h = hash(key(gx, 0, gz));
		// Within 5 blocks of the centre the floor block is always field_10092. Farther out the
		// split is 86%, 9% and 5%.
		class_2680 floorBlock =
			d < 5 ? class_2246.field_10092.method_9564()
			: h < 0.86f ? ModBlocks.MOLTEN_SLAG.method_9564()
			: h < 0.95f ? class_2246.field_10092.method_9564() : ModBlocks.COOLED_SLAG.method_9564();
		e.set(gx, floor, gz, floorBlock);
		// Three layers under the floor, stopping at minY.
		for (int y = floor - 1; y >= floor - 3 && y >= e.minY; y--) {
			float f = hash(key(gx, y, gz));
			e.set(gx, y, gz, f < 0.55f ? ModBlocks.COOLED_SLAG.method_9564()
				: f < 0.8f ? class_2246.field_22091.method_9564() : class_2246.field_23869.method_9564());
		}
		// Near the rim, wake fluids so they can flow into the plane.
		if (d > radius - 2) for (int y = floor; y <= Math.min(top, floor + 24); y++) e.wakeFluid(gx, y, gz);
	}

	/** The needle: a full-height column, banded at the top and for two of every twelve blocks from the plane. */
	private void needle(ChunkEdit e, int gx, int gz) {
		class_2680 spire = ModBlocks.JAVELIN_SPIRE.method_9564();
		class_2680 band = ModBlocks.JAVELIN_BAND.method_9564();
		for (int y = e.minY; y < e.maxY; y++) {
			int fromTop = (e.maxY - 1) - y;
			int fromFloor = y - planeY;
			// floorMod keeps offsets below the plane in 0..11, so bands continue downward. With
			// planeY 64, bands sit at y 52–53, 64–65, 76–77 and so on.
			boolean bandTone = fromTop < 3 || Math.floorMod(fromFloor, 12) < 2;
			e.set(gx, y, gz, bandTone ? band : spire);
		}
	}

	@Override
	protected void onTick() {
		int strikeTick = at(15f);
		int settled = at(17.6f);
		// Every two ticks, reap everything inside the growing ring.
		if (age >= strikeTick && age <= settled + 1 && (age - strikeTick) % 2 == 0) {
			// The ring grows linearly from 0 at 15 s to the full radius at 17.6 s. The max(1, …)
			// avoids dividing by zero if both times fall on one tick.
			double r = radius * class_3532.method_15350((age - strikeTick) / (double) Math.max(1, settled - strikeTick), 0, 1);
			// The first pulses would otherwise have a radius near 0, so the ring is at least 6
			// blocks.
			r = Math.max(6, r);
			class_238 reach = new class_238(cx - r, level.method_31607() - 64, cz - r, cx + r, level.method_31600() + 128, cz + r);
			double r2 = r * r;
			Reaper.reap(level, reach,
				p -> (p.field_1352 - cx) * (p.field_1352 - cx) + (p.field_1350 - cz) * (p.field_1350 - cz) <= r2,
				params, casterPlayer(), Reaper.Spare.STAY, item -> item);
		}
		// Once the ring is complete, a shock wave around the plane.
		if (age == settled) {
			double pad = radius * 1.6;
			class_238 vic = new class_238(cx - pad, planeY - 64, cz - pad, cx + pad, planeY + 160, cz + pad);
			Reaper.shock(level, vic, new class_243(cx, planeY, cz), radius, pad, 12f, casterPlayer());
		}
	}
}
