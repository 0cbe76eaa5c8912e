package com.ralrania.strike.clarke;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_243;

/**
 * The camera's script for the whole descent, as a list of placed shots.
 *
 * <p>
 * The shot is decided by time alone (at): nothing depends on where the
 * viewer is standing.</p>
 */
public final class ClarkeShots {

	public enum Kind {
		PRESS,
		RISE,
		SPACE_COMET,
		SPACE_NUCLEUS,
		SKY_LOOK,
		SPACE_SHED,
		COUNTRY,
		SPACE_ENTRY,
		ENTRY_TRACK,
		CHASE_FIRST,
		FIRST_HORIZON,
		SPACE_FIRST,
		SPACE_SHOWER,
		BOMBARD_STREAKS,
		BOMBARD_HIT,
		CHASE_FRAGMENT,
		BOMBARD_AERIAL,
		SPACE_KILLER,
		DESCENT_LOW,
		BREAKUP_BESIDE,
		APPROACH_WIDE,
		APPROACH_UNDER,
		CHASE_KILLER,
		CROWN_WIDE,
		CROWN_LOW,
		IMPACT_DISTANT,
		FRONT_FLY,
		PLUME_AERIAL,
		SPACE_IMPACT,
		AFTERMATH;
	}

	/**
	 * subject is the fragment index for fragment shots, otherwise -1.
	 */
	public record Shot(
			float start,
			Kind kind,
			class_243 spot,
			int subject
	) {}

	public final List<Shot> shots;

	public ClarkeShots(ClarkePlan plan) {
		var list = new ArrayList<Shot>();
		var target = plan.target;

		// Eight stations around the target.
		var fwd = plan.forward;
		var side = new class_243(-fwd.field_1350, 0, fwd.field_1352);
		double R = plan.radius;
		var around = new class_243[8];
		for (int i = 0; i < around.length; i++) {
			// Stations sit 45 degrees apart, offset by 0.4 rad.
			double a = Math.PI / 4 * i + 0.4;
			// Distance cycles through 0.8, 1.0 and 1.2 of the radius, capped at 460 blocks.
			double d = Math.min(R * (0.8 + (i % 3) * 0.2), 460);
			around[i] = target.method_1019(fwd.method_1021(-Math.cos(a) * d)).method_1019(side.method_1021(Math.sin(a) * d));
		}

		var first = new class_243(plan.first.x(), target.field_1351, plan.first.z());
		var down = target.method_1020(first).method_1029();
		// Moves from the precursor toward the target by min(1100, 7 * crater) blocks.
		var firstWatch = first.method_1019(down.method_1021(Math.min(1100.0, plan.first.crater() * 7.0)));

		// --- The approach
		list.add(new Shot(0,  Kind.PRESS,  target,                         -1));
		list.add(new Shot(1.6f,  Kind.RISE,  target,                         -1));
		list.add(new Shot(4.5f,  Kind.SPACE_COMET,   target, -1));
		list.add(new Shot(8.5f,  Kind.SPACE_NUCLEUS, target, -1));
		list.add(new Shot(12,  Kind.SKY_LOOK, around[0], -1));
		list.add(new Shot(15.5f, Kind.SPACE_SHED,    target, -1));
		list.add(new Shot(19,  Kind.COUNTRY,    around[1], -1));
		list.add(new Shot(21.5f, Kind.SPACE_ENTRY,   target, -1));

		// The first fragment

		list.add(new Shot(26,  Kind.ENTRY_TRACK,  firstWatch.method_1019(side.method_1021(500)), -1));
		list.add(new Shot(28,  Kind.CHASE_FIRST,  first, -1));
		list.add(new Shot(30.5f, Kind.FIRST_HORIZON, firstWatch, -1));

		list.add(new Shot(39,  Kind.SPACE_FIRST,   target, -1));
		list.add(new Shot(45,  Kind.SPACE_SHOWER,  target, -1));
		// Added out of order. The sort at the end places it before SPACE_SHOWER.
		list.add(new Shot(40, Kind.BOMBARD_STREAKS, around[2], -1));

		// --- The bombardment: a shot for each near cratering fragment
		// landing between 50 and 104, up to fourteen, with filler shots in
		// the longer gaps.
		var bulk = new ArrayList<ClarkePlan.Fragment>();
		for (var f : plan.fragments) {
			// Keeps only cratering fragments within 1100 blocks that land strictly between 50 and
			// 104 s.
			if (f.airburst() || plan.fromTarget(f.x(), f.z()) >= 1100 || f.time() <= 50 || f.time() >= 104) continue;
			bulk.add(f);
		}
		bulk.sort((a, b) -> Float.compare(a.time(), b.time()));

		float last = 47;
		int placed = 0;
		int fill = 0;
		Kind[] fillers = {Kind.BOMBARD_AERIAL, Kind.SPACE_SHOWER, Kind.BOMBARD_STREAKS, Kind.BOMBARD_AERIAL};
		for (var frag : bulk) {
			// A fragment too close after the previous shot is skipped.
			if (frag.time() - 6 < last + 2) continue;
			if (placed >= 14) break;

			// Fill the gap before this one with filler shots.
			for (float gap = frag.time() - 6 - last; gap > 8; gap -= 7) {
				list.add(new Shot(last + 1, fillers[fill % fillers.length], around[(fill + 3) % around.length], -1));
				last += 7;
				fill++;
			}

			var at = new class_243(frag.x(), target.field_1351, frag.z());
			var dive = target.method_1020(at).method_1029();
			// Alternates: even placements get a hit shot 6 s ahead, odd ones a chase 4 s ahead.
			boolean chase = placed % 2 == 1;
			// The camera stands back from the crater toward the target by at least 260 blocks, or
			// six crater radii.
			list.add(new Shot(frag.time() - (chase ? 4 : 6), chase ? Kind.CHASE_FRAGMENT : Kind.BOMBARD_HIT, at.method_1019(dive.method_1021(Math.max(260.0, frag.crater() * 6.0))).method_1019(dive.method_1036(new class_243(0, 1, 0)).method_1021(80)), frag.index()));
			last = frag.time() + 4;
			placed++;
		}
		// Fills up to 102 s, just before SPACE_KILLER at 103.
		for (float gap = 102 - last; gap > 8; gap -= 7) {
			list.add(new Shot(last + 1, fillers[fill % fillers.length], around[(fill + 5) % around.length], -1));
			last += 7;
			fill++;
		}
		list.add(new Shot(103, Kind.SPACE_KILLER, target, -1));

		// --- Final approach of the main body

		list.add(new Shot(118, Kind.DESCENT_LOW,    target.method_1020(fwd.method_1021(Math.min(R * 1.1, 440))), -1));
		list.add(new Shot(122, Kind.BREAKUP_BESIDE, target, -1));
		list.add(new Shot(126, Kind.APPROACH_WIDE,  around[6], -1));
		list.add(new Shot(129, Kind.APPROACH_UNDER, target.method_1020(fwd.method_1021(R * 3.2)).method_1019(side.method_1021(R * 0.8)), -1));
		list.add(new Shot(132, Kind.CHASE_KILLER,  target, -1));

		// --- The impact and after
		list.add(new Shot(136, Kind.CROWN_WIDE,    target.method_1020(fwd.method_1021(R * 1.0)).method_1019(side.method_1021(R * 0.2)), -1));
		list.add(new Shot(141, Kind.CROWN_LOW,     target.method_1019(side.method_1021(R * 1.2)), -1));
		list.add(new Shot(145.5f, Kind.IMPACT_DISTANT, target.method_1020(fwd.method_1021(R * 4.2)).method_1019(side.method_1021(R * 0.9)), -1));
		list.add(new Shot(152, Kind.FRONT_FLY,     target.method_1019(side.method_1021(-R * 3.0)), -1));
		list.add(new Shot(160, Kind.PLUME_AERIAL,  target.method_1020(fwd.method_1021(R * 9)).method_1019(side.method_1021(-R * 2.0)), -1));
		list.add(new Shot(166, Kind.SPACE_IMPACT,  target, -1));
		list.add(new Shot(172, Kind.AFTERMATH,     target.method_1020(fwd.method_1021(R * 1.1)).method_1019(side.method_1021(R * 0.3)), -1));

		// The sort is stable, so equal starts keep insertion order, and `at` then picks the later
		// one. Both `at` and `end` rely on this order.
		list.sort((a, b) -> Float.compare(a.start(), b.start()));
		this.shots = Collections.unmodifiableList(list);
	}

	/**
	 * The shot playing at time t.
	 */
	public Shot at(float t) {
		// Before the first start, the first shot is returned.
		Shot current = shots.get(0);
		for (var s : shots) {
			if (s.start() <= t) current = s;
			else break;
		}
		return current;
	}

	/** When the shot after this one begins; the end of the story if none. */
	public float end(Shot shot) {
		int i = shots.indexOf(shot);
		// indexOf compares records by value, so equal shots resolve to the first one. After the
		// last shot the story ends at 184 s.
		return i + 1 < shots.size() ? shots.get(i + 1).start() : 184f;
	}

	/** Whether a kind belongs to the space shots. */
	public static boolean space(Kind kind) {
		return switch (kind) {
			case SPACE_COMET, SPACE_NUCLEUS, SPACE_SHED, SPACE_ENTRY,
					CHASE_FIRST, SPACE_FIRST, SPACE_SHOWER, SPACE_KILLER,
					BREAKUP_BESIDE, CHASE_KILLER, SPACE_IMPACT -> true;
			// Any kind not listed, including new ones, is not a space shot.
			default -> false;
		};
	}
}
