package com.ralrania.strike.clarke;

import com.ralrania.skill.Timings;
import com.ralrania.world.ChunkEdit;
import com.ralrania.world.ClarkeWorld;
import com.ralrania.world.TerrainEngine;
import com.ralrania.world.UndoLog;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1923;
import net.minecraft.class_3218;
import net.minecraft.class_3532;

/**
 * One encounter's timeline of physical events, and the rule for replaying
 * them on demand.
 */
public final class ClarkeImpacts {

	// The five things a landing does to a place. `when` decides which of
	// them apply to a given position.
	public static final int CARVE = 0;
	public static final int FLASH = 1;
	public static final int SHOCK = 2;
	public static final int IGNITE = 3;
	public static final int ASH = 4;

	public record Impact(
			int index,
			float time,
			float front,
			double x,
			double z,
			@Nullable ClarkeCrater crater,
			float blast,
			boolean main
	) {
		public double reach() {
			// Covers the farthest phase that can apply: five blast radii for shock, six for the
			// main impact's ash. The crater reach is used if it is larger. Example: blast 200
			// gives 1000, or 1200 for the main impact.
			return Math.max(crater == null ? 0 : crater.reach(), blast * Math.max(5f, main ? 6f : 0));
		}

		/**
		 * Scripted arrival of this impact's front at a range measured from
		 * its epicentre.
		 */
		public float arrival(double blocks) {
			return front + (main
					? Timings.Clarke.arrivalAt(blocks, blast)
					: Timings.Clarke.smallArrival(blocks));
		}
	}

	public final ClarkePlan plan;
	public final int groundY;

	public final List<Impact> impacts;

	private final ClarkeBlast[] blasts;
	@Nullable
	private final UndoLog undo;

	public ClarkeImpacts(class_3218 level, ClarkePlan plan, int groundY, @Nullable UndoLog undo, long start) {
		this.plan = plan;
		this.groundY = groundY;
		this.undo = undo;

		var list = new ArrayList<Impact>();
		double tx = plan.travel.field_1352, tz = plan.travel.field_1350;

		var main = plan.target;
		// The main impact lands at 136 s, and its front is scripted 0.3 s later.
		list.add(new Impact(0, 136f, 136.3f, main.field_1352, main.field_1350,
				new ClarkeCrater(main.field_1352, main.field_1350, plan.radius, 0.24f, true, 1f, plan.seed ^ 0xc1a2eL, tx, tz),
				plan.radius,
				true
		));

		// The precursor fragment.
		var first = plan.first;
		list.add(new Impact(1, first.time(), first.time(), first.x(), first.z(),
				new ClarkeCrater(first.x(), first.z(), first.crater(), 0.28f, true, 0.8f, plan.seed ^ 0xf1257L, tx, tz),
				first.crater(),
				false
		));

		for (var frag : plan.fragments) {
			// Each impact's index equals its position in the list. `blasts` is indexed by it, so
			// impacts must only be appended in this order.
			int index = list.size();
			// An airburst leaves no crater, only a blast.
			if (frag.airburst()) {
				list.add(new Impact(index, frag.time(), frag.time(), frag.x(), frag.z(),
						null, 10f + frag.body() * 1.2f, false
				));
				continue;
			}
			// The xor with an index-scaled constant gives each fragment its own crater seed.
			list.add(new Impact(index, frag.time(), frag.time(), frag.x(), frag.z(),
					new ClarkeCrater(frag.x(), frag.z(), frag.crater(), 0.34f, frag.crater() > 40f, 0.55f, plan.seed ^ (62630L + index * -7046029254386353131L), tx, tz),
					frag.crater(),
					false
			));
		}

		this.impacts = Collections.unmodifiableList(list);

		// Holds one blast per impact, including airbursts, so `blast(impact)` never misses.
		this.blasts = new ClarkeBlast[list.size()];
		for (var impact : list) {
			blasts[impact.index] = new ClarkeBlast(level, undo,
					plan.seed ^ (727639L + impact.index * 7146057691288625177L),
					impact.x, impact.z, impact.blast, groundY,
					(pos, editor) -> TerrainEngine.schedule(level, pos,
							level.method_8510() + 40, 5_000, undo, editor::accept));
		}
	}

	public ClarkeBlast blast(Impact impact) {
		return blasts[impact.index];
	}

	// ---------------------------------------------------------------------
	// Replay
	// ---------------------------------------------------------------------

	/**
	 * Deterministic per (place, impact, event).
	 */
	public static long key(long chunk, int index, int phase) {
		// index * 8 + phase keeps up to eight phases per impact distinct before mixing. Slab keys
		// offset the index by SLAB_KEYS so they stay apart from impact keys.
		long h = chunk * -7046029254386353131L + (index * 8L + phase) * -4417276706812531889L;
		h ^= h >>> 31;
		h *= -4658895280553007687L;
		h ^= h >>> 29;
		return h;
	}

	/**
	 * Must stay above the number of impacts, or slab keys could coincide with impact keys.
	 */
	private static final int SLAB_KEYS = 100_000;

	/**
	 * When, relative to the strike's start, this impact does this thing to
	 * a place — or NaN if it doesn't. Deterministic in its arguments.
	 */
	public float when(Impact impact, int phase, double nearest, class_1923 pos) {
		// Distance in blast radii. Example: blast 200 and nearest 700 give k = 3.5, which allows
		// flash only for the main impact, shock, and ash for the main impact, but not ignition. A
		// NaN k fails every comparison, so every phase yields NaN.
		float k = (float) (nearest / impact.blast);
		return switch (phase) {
			case CARVE -> {
				if (impact.crater == null || nearest > impact.crater.reach()) yield Float.NaN;
				// Carve just after the front arrives.
				yield impact.arrival(nearest) + 0.10f;
			}
			case FLASH -> {
				// The main impact flashes out to four blast radii, the
				// others to three.
				if (!(k <= 4f && (impact.main || k <= 3f))) yield Float.NaN;
				// The flash spreads at 6000 blocks/s, so 600 blocks out it comes 0.1 s later.
				yield impact.time + 0.05f + (float) (nearest / 6000.0);
			}
			case SHOCK -> k <= 5f ? impact.arrival(nearest) + 0.2f : Float.NaN;
			case IGNITE -> {
				if (!(k <= 3f)) yield Float.NaN;
				// Ignition follows the shock, with a per-place delay.
				yield impact.arrival(nearest) + 2.0f + 3.0f * unit(pos, impact.index, 5);
			}
			case ASH -> {
				// Only the main impact drops ash.
				if (!(impact.main && k <= 6f)) yield Float.NaN;
				// Ash falls between 158 and 228 s regardless of distance.
				yield 158f + 70f * unit(pos, 0, 9);
			}
			default -> Float.NaN;
		};
	}

	// Hash of (place, salt, salt2) to [0,1)
	private static float unit(class_1923 pos, int salt, int salt2) {
		long h = pos.field_9181 * 73856093L ^ pos.field_9180 * 19349663L ^ salt * 83492791L ^ salt2 * 81L;
		h *= -7046029254386353131L;
		h ^= h >>> 32;
		// Keeps 24 bits, so the result is at most (2^24 - 1) / 2^24, which stays below 1.
		return ((h >>> 40) & 0xffffffL) / (float) (1 << 24);
	}

	/**
	 * Apply one effect into an edit.
	 */
	public void run(Impact impact, int phase, ChunkEdit edit) {
		var blast = blast(impact);
		switch (phase) {
			case CARVE -> { if (impact.crater != null) impact.crater.carve(edit); }
			case FLASH -> blast.flash(edit);
			case SHOCK -> blast.shock(edit);
			case IGNITE -> blast.ignite(edit);
			case ASH -> blast.ashfall(edit);
		}
	}

	/**
	 * Queue everything this chunk should have by now, given how far the
	 * scripted wave is allowed to be ahead of it. Does not block.
	 *
	 * @return true if anything was queued by this call.
	 */
	public boolean consider(class_3218 level, class_1923 pos, float now, float lead, long start, LongSet done, LongOpenHashSet queued) {
		boolean any = false;
		for (var impact : impacts) {
			// Not even within the lead yet, so none of its phases can be due.
			if (impact.time > now + lead) continue;

			double nearest = ClarkeBlast.nearest(pos, impact.x, impact.z);
			if (nearest > impact.reach()) continue;

			// Relies on CARVE through ASH being the contiguous values 0 to 4.
			for (int phase = 0; phase <= ASH; phase++) {
				float when = when(impact, phase, nearest, pos);
				if (Float.isNaN(when) || when > now + lead) continue;

				long key = key(pos.method_8324(), impact.index, phase);
				// Skip what is already done or already queued.
				if (done.contains(key) || !queued.add(key)) continue;

				int ph = phase;
				// Times are in seconds at 20 ticks each. A time already past is clamped to now.
				// Within a place, each later phase gets a value 0.25 higher.
				TerrainEngine.schedule(level, pos, start + Math.round(Math.max(when, now) * 20f), nearest + ph * 0.25, undo,
						edit -> {
							// Cleared before `done.add`, so the key leaves `queued` even when
							// another path has already run it. `done.add` makes the effect run
							// once.
							queued.remove(key);
							if (done.add(key)) run(impact, ph, edit);
						});
				any = true;
			}
		}

		// Eruption slabs: holes and landings.
		any |= slabs(level, pos, now, lead, start, done, queued);
		return any;
	}

	private boolean slabs(class_3218 level, class_1923 pos, float now, float lead, long start, LongSet done, LongOpenHashSet queued) {
		var er = ClarkeWorld.eruption(level);
		// With no eruption there are no slab effects.
		if (er == null) return false;
		long packed = pos.method_8324();
		boolean any = false;

		// kind 0 carves the slab's hole; kind 1 lands the slab
		for (int kind = 0; kind < 2; kind++) {
			var list = kind == 0 ? er.holes() : er.landings();
			// Null when no slab touches this chunk.
			IntArrayList ids = list.get(packed);
			if (ids == null) continue;
			for (int i = 0; i < ids.size(); i++) {
				int index = ids.getInt(i);
				var slab = er.eruption().slabs.get(index);
				// A hole is carved 0.05 s after launch. A landing happens at the slab's landing
				// time.
				float when = kind == 0 ? slab.launch() + 0.05f : slab.lands();
				if (when > now + lead) continue;

				long key = key(packed, SLAB_KEYS + index, kind);
				if (done.contains(key) || !queued.add(key)) continue;

				int k = kind;
				var profile = er.profiles()[index];
				TerrainEngine.schedule(level, pos, start + Math.round(Math.max(when, now) * 20f),
						ClarkeBlast.nearest(pos, slab.x(), slab.z()), undo, edit -> {
							queued.remove(key);
							if (done.add(key)) {
								if (k == 0) ClarkeEruption.carve(edit, slab, profile, groundY);
								else ClarkeEruption.land(edit, slab, profile, groundY);
							}
						});
				any = true;
			}
		}

		return any;
	}

	/**
	 * The chunks an impact must eventually be applied over, nearest first.
	 */
	public List<class_1923> forced(Impact impact) {
		// Crater reach, capped by the blast and by a hard limit.
		double r = impact.crater == null ? 0 : impact.crater.reach();
		// Main impact: min(reach, 1.6 * blast, 700). Example: reach 600 and blast 300 give 480.
		// Others use 1.3 * blast and a cap of 400. An airburst gets 0, which leaves only the
		// chunks at that distance.
		r = Math.min(Math.min(r, impact.blast * (impact.main ? 1.6 : 1.3)), impact.main ? 700 : 400);

		var list = new ArrayList<class_1923>();
		// Flooring before the shift gives correct chunk coordinates for negative positions too.
		int minCx = class_3532.method_15357(impact.x - r) >> 4, maxCx = class_3532.method_15357(impact.x + r) >> 4;
		int minCz = class_3532.method_15357(impact.z - r) >> 4, maxCz = class_3532.method_15357(impact.z + r) >> 4;
		for (int cx = minCx; cx <= maxCx; cx++) {
			for (int cz = minCz; cz <= maxCz; cz++) {
				var pos = new class_1923(cx, cz);
				// Trims the bounding rectangle of chunks down to the circle.
				if (ClarkeBlast.nearest(pos, impact.x, impact.z) <= r) list.add(pos);
			}
		}
		list.sort((a, b) -> Double.compare(ClarkeBlast.nearest(a, impact.x, impact.z),
				ClarkeBlast.nearest(b, impact.x, impact.z)));
		return list;
	}
}
