package com.ralrania.strike.clarke;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * The whole story of one encounter, laid out in blocks.
 *
 * <p>
 * Everything here is a straight-line trajectory. Three kinds of body
 * matter: the main sphere, the precursor fragment, and the bombardment
 * fragments.</p>
 *
 * <p>
 * Parameters are seeded.</p>
 */
public final class ClarkePlan {

	/** Entry angle in degrees. */
	public static final float ENTRY_ANGLE = 34f;

	public static final float FRAGMENT_SPEED = 1600f;

	public static final float FIRST_SPEED = 0.35f;

	public static final float BURN = 5f;

	public static final double DESCENT_DISTANCE = 60000.0;

	private static final double DESCENT_POWER = 2.2;

	public record Fragment(
			int index,
			float time,
			double x,
			double z,
			float crater,
			float burst,
			float body
	) {
		public boolean airburst() { return crater <= 0; }
	}

	public final class_243 target;
	public final float radius;
	public final long seed;

	/** Horizontal facing direction from the yaw. */
	public final class_243 forward;
	/** Direction of travel of the falling bodies. */
	public final class_243 travel;

	public final Fragment first;
	public final List<Fragment> fragments;

	public ClarkePlan(class_243 target, float yaw, float radius, long seed) {
		this.target = target;
		this.radius = radius;
		this.seed = seed;

		// yaw 0 faces +Z
		float r = yaw * 0.017453292f;
		this.forward = new class_243(-class_3532.method_15374(r), 0, class_3532.method_15362(r));
		// ENTRY_ANGLE in radians; the travel line comes in from behind and
		// a little to the side.
		float e = 0.5934119f;
		var side = new class_243(-forward.field_1350, 0, forward.field_1352);
		// Backwards from forward, plus 0.32 of the side vector, normalised.
		var h = forward.method_1021(-1).method_1019(side.method_1021(0.32)).method_1029();
		// A unit vector, since h is normalised. It descends at the entry angle because its y is
		// negative.
		this.travel = new class_243(h.field_1352 * class_3532.method_15362(e), -class_3532.method_15374(e), h.field_1350 * class_3532.method_15362(e));

		// The precursor fragment lands 3500 blocks off to one side of the
		// target.
		var side2 = rotate(forward, 24f + 14f * unit(1 ));
		// Index -1 keeps the precursor apart from the bombardment indices 0 to 39.
		this.first = new Fragment(-1, 33f, target.field_1352 + side2.field_1352 * 3500, target.field_1350 + side2.field_1350 * 3500, radius * 0.55f, 0, radius * 0.22f);

		var list = new ArrayList<Fragment>();
		list.addAll(bombardment());
		this.fragments = Collections.unmodifiableList(list);
	}

	private static class_243 rotate(class_243 v, float degrees) {
		float a = degrees * 0.017453292f;
		return new class_243(v.field_1352 * class_3532.method_15362(a) - v.field_1350 * class_3532.method_15374(a), 0, v.field_1352 * class_3532.method_15374(a) + v.field_1350 * class_3532.method_15362(a));
	}

	public float unit(long key) {
		// Multiplication binds tighter than xor, so only the key is scaled.
		long h = seed ^ key * -7046029254386353131L ^ 0xc1a24e00L;
		h ^= h >>> 33;
		h *= -49064778989728563L;
		h ^= h >>> 33;
		h *= -4265267296055464877L;
		h ^= h >>> 33;
		return (h >>> 40) / (float) (1 << 24);
	}

	// ---------------------------------------------------------------------
	// Fragments
	// ---------------------------------------------------------------------

	/**
	 * Forty fragments landing between 42 and 110 seconds, sorted by time.
	 * Some land near the target, the rest far out; a quarter burst in the
	 * air and the others dig craters.
	 */
	private List<Fragment> bombardment() {
		var list = new ArrayList<Fragment>();
		int count = 40;
		float begin = 42f;
		float span = 68f;

		for (int i = 0; i < count; i++) {
			// Place in the descent, slightly front-loaded.
			float u = (i + 0.3f + 0.4f * unit(100 + i)) / count;
			float time = begin + span * (float) Math.pow(u, 0.72);

			// Two populations: a near group around the target and a far
			// group out toward the horizon.
			boolean near = unit(200 + i) < 0.36f;
			double distance;
			if (near) {
				// Near fragments land 320 to 4920 blocks out, with the square root pushing draws
				// outward. Far fragments land 5000 to 11000 blocks out.
				distance = 320 + 4600 * Math.sqrt(unit(300 + i));
			} else {
				distance = 5000 + 6000 * (double) unit(300 + i);
			}
			float angle = 6.2831855f * unit(400 + i);
			double x = target.field_1352 + class_3532.method_15362(angle) * distance;
			double z = target.field_1350 + class_3532.method_15374(angle) * distance;

			// A quarter burst in the air; the rest dig modest craters.
			boolean burst = unit(500 + i) < 0.25f;
			// Later fragments tend to be larger.
			float size = unit(600 + i) * (0.35f + 0.65f * u);
			// Floor of 40 blocks and a cap of 0.33 * radius. The cap wins when it is smaller.
			// Example: radius 300, u 0.5 and size 0.5 give 45, within the cap of 99.
			float crater = burst ? 0 : Math.min(radius * 0.55f * 0.6f, Math.max(40f, radius * (0.08f + 0.08f * u + 0.12f * size * size)));
			// An airburst goes off 120 to 500 blocks up.
			float height = burst ? 120 + 380 * unit(700 + i) : 0;

			// Body sizes span 3 to 25.
			list.add(new Fragment(i, time, x, z, crater, height, 3 + 22 * size));
		}

		list.sort((a, b) -> Float.compare(a.time, b.time));
		return list;
	}

	// ---------------------------------------------------------------------
	// Positions
	// ---------------------------------------------------------------------

	// groundY is where the fragment is heading; an airburst goes off in
	// the sky above it.
	public class_243 fragmentAt(Fragment frag, double groundY, float t) {
		double end = groundY + (frag.airburst() ? frag.burst : 0);
		// Not clamped, so after the fragment's time the point carries on past its end along the
		// travel line.
		double back = FRAGMENT_SPEED * (frag.time - t);
		// travel's y is negative, so earlier positions sit higher.
		return new class_243(frag.x - travel.field_1352 * back, end - travel.field_1351 * back, frag.z - travel.field_1350 * back);
	}

	public class_243 firstAt(double groundY, float t) {
		// 1600 * 0.35 = 560 blocks/s. The clamp holds the precursor at its landing point after it
		// lands.
		double back = FRAGMENT_SPEED * FIRST_SPEED * Math.max(0, first.time - t);
		return new class_243(first.x - travel.field_1352 * back, groundY - travel.field_1351 * back, first.z - travel.field_1350 * back);
	}

	/**
	 * Distance of the main body from its landing point along the travel
	 * line: falls geometrically to DESCENT_DISTANCE by 114 seconds, then
	 * down to zero at 136.
	 */
	public double bodyDistance(float t) {
		if (t >= 136f) {
			return 0;
		}
		if (t < 114f) {
			float u = class_3532.method_15363((t - 0f) / 114f, 0, 1);
			// 2,400,000 blocks at t = 0, or earlier since u is clamped. It reaches 60000 at 114 s,
			// where the next segment starts without a jump.
			return DESCENT_DISTANCE * Math.pow(40.0, 1.0 - u);
		}
		double u = (136f - t) / 22f;
		// Example: t = 125 gives u = 0.5, so 60000 * 0.5^2.2 ≈ 13,060 blocks.
		return DESCENT_DISTANCE * Math.pow(u, DESCENT_POWER);
	}

	/**
	 * The main body's position at time t.
	 */
	public class_243 bodyAt(double groundY, float t) {
		double back = bodyDistance(t);
		return new class_243(target.field_1352 - travel.field_1352 * back, groundY - travel.field_1351 * back + bodyRadius() * 0.6, target.field_1350 - travel.field_1350 * back);
	}

	public float bodyRadius() { return radius * 0.55f; }

	// ---------------------------------------------------------------------
	// Craters
	// ---------------------------------------------------------------------

	/**
	 * Everything that carves: the precursor, then the cratering fragments.
	 */
	public List<Fragment> craters() {
		var list = new ArrayList<Fragment>();
		// The precursor comes first, with index -1.
		list.add(first);
		for (var fragment : fragments) if (!fragment.airburst()) list.add(fragment);
		return list;
	}

	/** Horizontal distance from where the main body is going to land. */
	public double fromTarget(double x, double z) {
		double dx = x - target.field_1352, dz = z - target.field_1350;
		return Math.sqrt(dx * dx + dz * dz);
	}
}
