package com.ralrania.strike;

import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.world.Glassing;
import com.ralrania.world.Reaper;
import com.ralrania.world.UndoLog;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1923;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/**
 * Helios Array: a spot of sunbeams walks across the target area, turning the ground to glass as it
 * passes and setting fire to anything living under it. Spires rise where the walk starts and where
 * it ends.
 */
public class HeliosArrayStrike extends Strike {

	public static final float LINGER = 1.5f;

	/** Sample steps along the walk. */
	private static final int STEPS = 240;

	private final double cx, cz;
	private final float radius;
	/** Radius of the walking spot. */
	private final float spotR;

	public HeliosArrayStrike(int id, class_3218 level, class_3222 caster,
							 class_243 target, float yaw, StrikeParams params, long seed, @Nullable UndoLog undo) {
		super(id, Skill.HELIOS_ARRAY, level, caster, target, yaw, params, seed, undo);
		this.cx = class_3532.method_15357(target.field_1352) + 0.5;
		this.cz = class_3532.method_15357(target.field_1350) + 0.5;
		this.radius = params.size();
		this.spotR = Glassing.spotRadius(radius);
	}

	@Override
	public double reach() {
		// For a radius of 100 this gives 750.
		return radius * 1.5 + 600;
	}

	/** Walk progress from 0 to 1 at time t seconds. */
	public static float sweepU(float t) {
		// Progress is 0 until t = 23.5, climbs linearly and reaches 1 at t = 42 (23.5 + 18.5),
		// then holds; t = 32.75 gives 0.5.
		return class_3532.method_15363((t - 23.5f) / 18.5f, 0f, 1f);
	}

	/** Where the spot is on its path at time t seconds. */
	public static double[] spotAt(double cx, double cz, float radius, float t) {
		return Glassing.spot(cx, cz, radius, sweepU(t));
	}

	@Override
	public void start() {
		// Glass along the walk: one scheduled edit per chunk and step.
		Set<Long> done = new HashSet<>();
		for (int i = 0; i <= STEPS; i++) {
			float u = i / (float) STEPS;
			// This inverts sweepU, so each step's edit is timed for when the spot passes it; both
			// must change together.
			float t = 23.5f + 18.5f * u;
			double[] pos = Glassing.spot(cx, cz, radius, u);
			double span = spotR * 1.4;
			int mnx = class_3532.method_15357(pos[0] - span) >> 4, mxx = class_3532.method_15357(pos[0] + span) >> 4;
			int mnz = class_3532.method_15357(pos[1] - span) >> 4, mxz = class_3532.method_15357(pos[1] + span) >> 4;
			for (int ccx = mnx; ccx <= mxx; ccx++) for (int ccz = mnz; ccz <= mxz; ccz++) {
				class_1923 cp = new class_1923(ccx, ccz);
				// Packs the step index above bit 40 and the low 20 bits of each chunk coordinate
				// into separate fields, so negative coordinates cannot spill into the step bits.
				long key = ((long) i << 40) ^ (((long) ccx & 0xFFFFF) << 20) ^ ((long) ccz & 0xFFFFF);
				if (!done.add(key)) continue;
				// The lambda captures this step's spot position rather than reading it later.
				double sx = pos[0], sz = pos[1];
				schedule(cp, t, i, e -> Glassing.glass(e, sx, sz, spotR, seed));
			}
		}
		// Spires at the start and at the end of the walk.
		spiresAt(cx, cz, 23.7f, 7);
		double[] end = Glassing.spot(cx, cz, radius, 1f);
		spiresAt(end[0], end[1], 42.4f, 5);
	}

	/** Schedules spires in every chunk within the spot radius of (sx, sz). */
	private void spiresAt(double sx, double sz, float when, int count) {
		double span = spotR;
		int mnx = class_3532.method_15357(sx - span) >> 4, mxx = class_3532.method_15357(sx + span) >> 4;
		int mnz = class_3532.method_15357(sz - span) >> 4, mxz = class_3532.method_15357(sz + span) >> 4;
		for (int ccx = mnx; ccx <= mxx; ccx++) for (int ccz = mnz; ccz <= mxz; ccz++) {
			// Casting when to long gives 23 and 42 for the two spire sets, so their seeds differ.
			schedule(new class_1923(ccx, ccz), when, 250, e -> Glassing.spires(e, sx, sz, spotR, seed ^ (long) when, count));
		}
	}

	@Override
	protected void onTick() {
		// Sear under the spot every five ticks while it walks.
		int walkStart = at(22f);
		// The sear window runs from 22 s to 42 s; it starts before the walk does.
		int walkEnd = at(17f + 25f);
		if (age < walkStart || age > walkEnd) return;
		if ((age - walkStart) % 5 == 0) sear();
	}

	private void sear() {
		float t = (age - at(0f)) / 20f * params.speed();
		double[] pos = spotAt(cx, cz, radius, t);
		class_243 center = new class_243(pos[0], surfaceY, pos[1]);
		// Searing reaches 1.2× the spot radius and 64 blocks up and down from the surface.
		double r = spotR * 1.2;
		class_238 box = new class_238(center, center).method_1009(r, 64, r);
		for (class_1297 e : level.method_8333((class_1297) null, box,
				en -> en instanceof class_1309 && !en.method_7325())) {
			double dx = e.method_23317() - pos[0], dz = e.method_23321() - pos[1];
			// The query box is square, so this trims hits to a circle of radius r.
			if (dx * dx + dz * dz > r * r) continue;
			if (e instanceof class_3222 sp && sp.method_7337()) continue;
			// Keep them burning for at least ten seconds.
			e.method_20803(Math.max(e.method_20802(), 200));
			Reaper.strike(level, e, level.method_48963().method_48794(), params);
		}
	}
}
