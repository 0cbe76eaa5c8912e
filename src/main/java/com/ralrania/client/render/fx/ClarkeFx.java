package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceMesh;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.skill.Timings;
import com.ralrania.strike.clarke.ClarkePlan;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-side effects of the Clarke strike: the cold comet on approach, the
 * burning body with its wake and breakup pieces, the fragments and their
 * craters, and the main impact.
 */
public final class ClarkeFx {
	private ClarkeFx() {}

	/**
	 * Colours are 0xRRGGBB with no alpha; they are always passed through Geo.argb with an alpha
	 * before drawing.
	 */
	public   static final int WHITE_HOT  = 0xFFF6E8, PLASMA = 0xFFB050, EMBER = 0xFF7A26;
	public   static final int COMA       = 0xBFE8FF, ICE    = 0xF2FBFF;
	public   static final int SMOKE_DARK = 0x16130F, SMOKE_LIT = 0x5E554C,
			TRAIL = 0x7E857A, DUST = 0x8C6A4C, FIRE_WALL = 0xFF8A34;

	/** Range past which points are pulled onto a sphere around the camera,
	 *  scaled down so they keep their apparent size and direction. */
	public   static final double FAR = 1400;

	private static final Int2ObjectOpenHashMap<ClarkePlan> PLANS = new Int2ObjectOpenHashMap<>();

	public static ClarkePlan plan(ClientStrike s) {
		ClarkePlan plan = PLANS.get(s.id);
		if (plan == null) {
			// Holds at most nine plans: a tenth distinct strike id clears them all, and any
			// dropped plan is rebuilt here from the strike's target, yaw, size and seed.
			if (PLANS.size() > 8) PLANS.clear();
			plan = new ClarkePlan(s.target, s.yaw, s.params.size(), s.seed);
			PLANS.put(s.id, plan);
		}
		return plan;
	}

	public static class_243 base(ClientStrike s) {
		return new class_243(s.target.field_1352, s.surfaceY, s.target.field_1350);
	}

	/** Scale that holds a point past {@link #FAR} on the far sphere. */
	static double near(WorldCanvas c, class_243 p) {
		double d = c.camera.method_1022(p);
		// At 2800 blocks this gives 0.5: the point is drawn halfway to the camera, exactly FAR
		// out, and its size is halved so its apparent size is unchanged.
		return d > FAR ? FAR / d : 1.0;
	}

	/** Puts a point on that far sphere, direction-correct. */
	static class_243 place(WorldCanvas c, class_243 p, double k) {
		// Moves the point along the camera ray to k times its offset; a k of 1 or more returns the
		// point as given.
		return k >= 1 ? p : c.camera.method_1019(p.method_1020(c.camera).method_1021(k));
	}

	/** A dot that always reads: world-sized up close, at least {@code minAngle}
	 *  radians however far out it is. */
	static void dot(WorldCanvas c, class_243 p, float size, float minAngle, int argb) {
		double k = near(c, p);
		class_243 q = place(c, p, k);
		// The size floor is distance times angle: at 1400 blocks with 0.0035 radians the dot is at
		// least 4.9 blocks wide.
		float sz = (float) Math.max(size * k, c.camera.method_1022(q) * minAngle);
		c.glow(q, sz, argb);
	}

	/** A glow kept on the far sphere at its real apparent size. */
	static void glow(WorldCanvas c, class_243 p, float size, int argb) {
		double k = near(c, p);
		c.glow(place(c, p, k), (float) (size * k), argb);
	}

	static void smoke(WorldCanvas c, class_243 p, float size, float angle, int variant, int top, int bottom) {
		double k = near(c, p);
		class_243 q = place(c, p, k);
		c.billows.smoke(c, q.field_1352, q.field_1351, q.field_1350, (float) (size * k), angle, variant, top, bottom);
	}

	static void fire(WorldCanvas c, class_243 p, float size, float angle, int variant, int argb) {
		double k = near(c, p);
		class_243 q = place(c, p, k);
		c.billows.fire(c, q.field_1352, q.field_1351, q.field_1350, (float) (size * k), angle, variant, argb);
	}

	/** A tapered shaft whose two ends each ride the far sphere. */
	static void beam(WorldCanvas c, class_243 a, class_243 b, float wa, float wb, int argbA, int argbB) {
		double ka = near(c, a), kb = near(c, b);
		c.beam(place(c, a, ka), place(c, b, kb), (float) (wa * ka), (float) (wb * kb), argbA, argbB);
	}

	private static double groundAt(WorldCanvas c, ClientStrike s, double x, double z) {
		return c.ground(x, z, s.surfaceY);
	}

	/**
	 * The comet stops at 136 (see comet), and the impact takes over there with its time counted
	 * from that moment.
	 */
	public static void draw(WorldCanvas c, ClientStrike s, float t) {
		ClarkePlan plan = plan(s);
		comet(c, s, plan, t);
		fragment(c, s, plan, plan.first, t, true);
		for (ClarkePlan.Fragment f : plan.fragments) fragment(c, s, plan, f, t, false);
		if (t >= 136.0f) impact(c, s, plan, t - 136.0f);
	}

	private static float cold(ClarkePlan plan, float t) {
		double d = plan.bodyDistance(t);
		// Zero within 20000 blocks, full at 50000 or beyond, and faded in over t 0 to 6; at 35000
		// blocks the value is 0.5.
		return (float) class_3532.method_15350((d - 20000.0) / 30000.0, 0.0, 1.0) * Ease.span(t, 0, 6);
	}

	/** Heat on the body: none outside the burning window, rising as the body
	 *  closes from 26000 to 4000 blocks out. */
	public static float heat(ClarkePlan plan, float t) {
		// Zero from 136 on, so the body's glow and wake stop when the impact starts. At 15000
		// blocks out the heat is 0.5.
		if (t < 114.0f || t >= 136.0f) return 0f;
		double d = plan.bodyDistance(t);
		return (float) class_3532.method_15350((26000.0 - d) / 22000.0, 0.0, 1.0);
	}

	/** The main body: a cold comet far out, then the burning mesh with its
	 *  wake, then the pieces breaking away from it. */
	private static void comet(WorldCanvas c, ClientStrike s, ClarkePlan plan, float t) {
		if (t >= 136.0f) return;
		double groundY = s.surfaceY;
		class_243 p = plan.bodyAt(groundY, t);
		float R = plan.bodyRadius();
		class_243 back = plan.travel.method_1021(-1);

		// ── cold: coma + a fan of tail rays, drawn on the far sphere ──
		float cold = cold(plan, t);
		if (cold > 0) {
			class_243 dir = p.method_1020(c.camera).method_1029();
			// Sits below FAR, so the coma and tail are drawn in front of anything held on the far
			// sphere.
			final double D = 1330; // just inside the far sphere
			class_243 head = c.camera.method_1019(dir.method_1021(D));
			// the coma's angular radius swells as the body approaches
			float grow = Ease.span(t, 0, 114);
			// Converts degrees to radians: the coma spans 1 degree at the start and 4.2 degrees
			// once grow reaches 1; at 1 degree the coma radius is about 23 blocks.
			float theta = (1f + 3.2f * grow * grow) * 0.017453292f;
			float coma = (float) (D * Math.tan(theta));
			c.disc(head, coma * 1.1f, Geo.argb(0.5f * cold, 0xB8DCF4));
			c.glow(head, coma * 1.8f, Geo.argb(0.35f * cold, 0x8CC8F0));
			c.disc(head, coma * 0.28f, Geo.argb(cold, 0xFFFFFF));
			c.glow(head, coma * 0.45f, Geo.argb(0.9f * cold, ICE));

			// tail: a fan of rays pointing back along the travel, bent upward
			float tailAngle = (26 + 30 * grow) * 0.017453292f;
			Vector3f along = new Vector3f((float) back.field_1352, (float) back.field_1351, (float) back.field_1350);
			// The absolute value plus 0.25 keeps the tail tilted upward even when the body travels
			// downward.
			class_243 tailDir = new class_243(along.x, Math.abs(along.y) + 0.25, along.z).method_1029();
			// Reseeded from the strike each frame, so the rays keep the same layout. Changing the
			// order or number of draws rearranges them.
			class_5819 r = class_5819.method_43049(s.seed ^ 0x7a11L);
			class_243 side = new class_243(-tailDir.field_1350, 0, tailDir.field_1352).method_1029();
			for (int i = 0; i < 22; i++) {
				float spread = (r.method_43057() - 0.5f) * 0.3f;
				float len = 0.35f + 0.65f * r.method_43057();
				class_243 tipDir = dir.method_1019(tailDir.method_1021(Math.tan(tailAngle * len))).method_1019(side.method_1021(spread * Math.tan(tailAngle))).method_1029();
				class_243 tip = c.camera.method_1019(tipDir.method_1021(D));
				float w = coma * (0.2f + 0.3f * r.method_43057());
				// The first six rays are drawn brighter than the rest.
				float a = (i < 6 ? 0.7f : 0.38f) * cold;
				c.tint(head, tip, w, w * (3 + 3 * r.method_43057()), Geo.argb(a, 0xE6F2FF), Geo.argb(0, 0xC8E0F8));
				c.beam(head, tip, w, w * 3, Geo.argb(0.18f * cold, COMA), Geo.argb(0, COMA));
			}
			// bright knots drifting out along the tail
			float shed = Ease.span(t, 10, 30);
			for (int i = 0; i < 7 && shed > 0; i++) {
				// Age wraps from 1 back to 0, so each knot drifts out, fades, and starts again at
				// the head.
				float age = (t * (0.02f + 0.01f * i) + i * 0.13f) % 1f;
				class_243 off = tailDir.method_1021(Math.tan(tailAngle * 0.4f * age) * D).method_1019(new class_243(-tailDir.field_1350, 0, tailDir.field_1352).method_1021((i - 3) * coma * 0.4f * age));
				c.glow(head.method_1019(off), coma * 0.35f, Geo.argb(0.7f * shed * (1 - age), ICE));
			}
		}

		// The burning mesh, wake and breakup start only at 114.
		if (t < 114.0f) return;
		float heat = heat(plan, t);
		double k = near(c, p);
		class_243 at = place(c, p, k);
		float size = (float) (R * k);
		Quaternionf spin = new Quaternionf().rotateY(t * 0.05f).rotateX(0.4f + t * 0.021f).rotateZ(0.2f);
		Vector3f front = new Vector3f((float) plan.travel.field_1352, (float) plan.travel.field_1351, (float) plan.travel.field_1350);

		// lighting: a sun that weakens as the body heats, plus a warm fill
		// from the leading face that strengthens with heat
		c.lighting.sun(new Vector3f(-0.4f, 0.7f, 0.3f).normalize(), 1.4f + 1.0f * (1 - heat), 0xFFF0E0);
		c.lighting.fill(new Vector3f(front).negate(), 1f + 4f * heat, 0xFF7A30);

		// 3D mesh body, warming to a glow
		c.model(SpaceMesh.get("clarke"), at, spin, size, (part, pose) -> pose.heat(0.25f + 1.1f * heat).lights(0));

		if (heat > 0) {
			// flare at the nose, then the plasma shroud and an outer corona
			class_243 nose = p.method_1019(plan.travel.method_1021(R * 0.95));
			glow(c, nose, R * (1.3f + 1.2f * heat), Geo.argb(0.9f * heat, WHITE_HOT));
			glow(c, p, R * (2f + 1.4f * heat), Geo.argb(0.55f * heat, PLASMA));
			glow(c, p, R * 4.5f, Geo.argb(0.22f * heat, EMBER));

			// wake: puffs at earlier body positions, older ones larger and
			// more spread, fading with age and with the heat they were laid at
			class_5819 r = class_5819.method_43049(s.seed ^ 0x5a0eL);
			for (int i = 0; i < 46; i++) {
				float age = 0.15f + i * 0.32f;
				// Older samples fall earlier in time, so once one is before the burn or too cool,
				// the ones after it are skipped as well.
				if (t - age < 114.0f) break;
				float h = heat(plan, t - age);
				if (h <= 0.02f) break;
				class_243 q = plan.bodyAt(groundY, t - age).method_1031(
						(r.method_43057() - 0.5f) * R * 0.6 * age,
						(r.method_43057() - 0.5f) * R * 0.5 * age,
						(r.method_43057() - 0.5f) * R * 0.6 * age);
				float puff = R * (0.9f + 0.42f * age);
				// fire core in the youngest puffs
				if (i < 5) fire(c, q, puff * 0.9f, r.method_43057() * 6.2831855f + t, r.method_43048(16),
						Geo.argb(0.75f * heat * (1 - i / 5f), i < 2 ? WHITE_HOT : PLASMA));
				// The largest age stays below 16, so this alpha never goes negative.
				float a = 0.85f * h * (1 - age / 16f);
				smoke(c, q, puff, r.method_43057() * 0.6f, r.method_43048(16), Geo.argb(a, i < 9 ? Geo.mix(EMBER, SMOKE_LIT, i / 9f) : SMOKE_LIT), Geo.argb(a, SMOKE_DARK));
			}
			// the ground below lights up as the body comes down, capped in size
			c.flatGlow(base(s), Math.min(4000, R * 14 * heat), Geo.argb(0.35f * heat * heat, EMBER));
		}

		// breakup pieces leaving the body one after another, each with a smoke tail
		if (t >= 122.0f) {
			class_5819 r = class_5819.method_43049(s.seed ^ 0xb4eaL);
			for (int i = 0; i < 16; i++) {
				// Departures are 1.4 apart, each with up to 1 of jitter.
				float leave = 122.0f + i * 1.4f + r.method_43057();
				float pieceSize = R * (0.05f + 0.12f * r.method_43057());
				class_243 side = new class_243(r.method_43057() - 0.5, (r.method_43057() - 0.5) * 0.4, r.method_43057() - 0.5).method_1029();
				// All of this piece's random values are drawn before this check, so pieces that
				// have not left yet still consume theirs and later pieces keep the same values
				// from frame to frame.
				if (t < leave) continue;
				float since = t - leave;
				class_243 q = plan.bodyAt(groundY, t).method_1019(plan.travel.method_1021(R * 1.1 + since * (90 + 60 * r.method_43057()))).method_1019(side.method_1021(R * (0.8 + since * 0.18)));
				// A piece that has gone below the surface is not drawn.
				if (q.field_1351 < groundY) continue;
				double kq = near(c, q);
				c.model(SpaceMesh.get("clarke"), place(c, q, kq), new Quaternionf().rotateXYZ(i, t * 0.3f + i, i * 2), (float) (pieceSize * kq), (part, pose) -> pose.heat(1.2f).lights(0));
				glow(c, q, pieceSize * 2.6f, Geo.argb(0.8f, PLASMA));
				for (int j = 1; j < 10; j++) {
					class_243 tail = q.method_1020(plan.travel.method_1021(pieceSize * 2.5 * j));
					smoke(c, tail, pieceSize * (1 + 0.35f * j), j * 0.7f, (i + j) & 15, Geo.argb(0.6f * (1 - j / 10f), SMOKE_LIT), Geo.argb(0.6f * (1 - j / 10f), SMOKE_DARK));
				}
			}
		}
	}

	private static void fragment(WorldCanvas c, ClientStrike s, ClarkePlan plan, ClarkePlan.Fragment f, float t, boolean first) {
		float since = t - f.time();
		// seconds of visible burning before the fragment lands
		float burn = first ? 9 : 5;
		// A fragment stops drawing 400 (first) or 220 (others) after it lands.
		if (since > (first ? 400 : 220)) return;
		double gy = groundAt(c, s, f.x(), f.z());
		class_243 ground = new class_243(f.x(), gy, f.z());
		float body = f.body();

		// far approach: a small bright dot with a faint tail
		if (since < -burn) {
			// Appears 75 before landing, but never before t = 10, and fades in over 4.
			float from = Math.max(10, f.time() - 75);
			if (t < from) return;
			float on = Ease.span(t, from, from + 4);
			double atBurn = first ? 560f * burn : 1600f * burn;
			// The distance back along the travel is 560 * 9 = 5040 (first) or 1600 * 5 = 8000 when
			// burning begins, plus 2560 for each unit further out. For example, a later fragment
			// at since = -20 is 8000 + 2560 * 15 = 46400 back.
			double back = atBurn + 2560 * (-since - burn);
			class_243 p = ground.method_1020(plan.travel.method_1021(back));
			dot(c, p, body * 2, 0.0035f, Geo.argb(0.9f * on, ICE));
			dot(c, p, body * 5, 0.008f, Geo.argb(0.3f * on, COMA));
			class_243 tailEnd = p.method_1020(plan.travel.method_1021(Math.max(body * 60, back * 0.05)));
			double k = near(c, p);
			// The tail width is at least 0.002 radians as seen from the camera.
			float w = (float) Math.max(body * k, c.camera.method_1022(place(c, p, k)) * 0.002);
			beam(c, p, tailEnd, w, w * 2.5f, Geo.argb(0.35f * on, COMA), Geo.argb(0, COMA));
			return;
		}
		// burning descent
		if (since < 0) {
			// The first fragment comes in along a straight line at 560 per unit of time, matching
			// the 5040 used at the start of the burn; other fragments follow the plan.
			class_243 head = first ? ground.method_1020(plan.travel.method_1021(560f * -since)) : plan.fragmentAt(f, gy, t);
			float on = Ease.span(since, -burn, -burn + 1.5f);
			double k = near(c, head);
			c.model(SpaceMesh.get("clarke"), place(c, head, k), new Quaternionf().rotateXYZ(f.index(), t * 0.4f, 1), (float) (body * k),
					(part, pose) -> pose.heat(1.1f).lights(0));
			dot(c, head.method_1019(plan.travel.method_1021(body)), body * (first ? 1.6f : 3), 0.012f, Geo.argb(0.95f, WHITE_HOT));
			dot(c, head, body * (first ? 3.2f : 6), 0.03f, Geo.argb(0.6f, PLASMA));
			if (first && t >= 28) {
				// two pieces spraying off to either side of the first fragment
				float sp = t - 28;
				for (int j = 0; j < 2; j++) {
					class_243 off = new class_243(j == 0 ? 1 : -1, 0.3, j == 0 ? -0.5 : 0.5).method_1029().method_1021(body * (1.5 + sp * 4));
					class_243 piece = head.method_1019(off).method_1020(plan.travel.method_1021(sp * 20 * (j + 1)));
					glow(c, piece, body * 2.5f, Geo.argb(0.85f, PLASMA));
					beam(c, piece, piece.method_1020(plan.travel.method_1021(body * 30)), body * 1.2f, body * 3, Geo.argb(0.6f, EMBER), Geo.argb(0, EMBER));
				}
			}
			// trailing beam, kept visible at angular size even far off
			float seen = (float) (c.camera.method_1022(head) * 0.006);
			beam(c, head, head.method_1020(plan.travel.method_1021(Math.max(body * 40, seen * 60))), Math.max(body * 1.6f, seen), Math.max(body * 4, seen * 3), Geo.argb(0.8f * on, PLASMA), Geo.argb(0, EMBER));
			// smoke trail behind the fragment, kept above ground
			int puffs = first ? 40 : 16;
			for (int j = 1; j <= puffs; j++) {
				class_243 q = head.method_1020(plan.travel.method_1021(body * (first ? 9 : 6) * j));
				// Trail puffs that would sit below the terrain at the landing point are skipped.
				if (q.field_1351 < gy) continue;
				float a = 0.55f * on * (1 - (float) j / puffs);
				smoke(c, q, body * (1.4f + 0.12f * j), j * 0.9f, (f.index() + j) & 15, Geo.argb(a, TRAIL), Geo.argb(a, Geo.scale(TRAIL, 0.5f)));
			}
			return;
		}

		// outcome
		class_243 burst = f.airburst() ? ground.method_1031(0, f.burst(), 0) : ground;
		float size = f.airburst() ? 12f + body * 1.2f : f.crater();
		float flash = Ease.pulse(since, 0, 0, first ? 2.5f : 1.2f);
		if (flash > 0)
			glow(c, burst.method_1031(0, size, 0), size * (first ? 30 : 14) * (0.5f + flash), Geo.argb(0.95f * flash, WHITE_HOT));
		// Precedence makes this seed ^ (0xf00 + index * 31), so each fragment gets its own stream
		// of random values.
		class_5819 r = class_5819.method_43049(s.seed ^ 0xf00L + f.index() * 31L);
		// fireball: white-hot at first, cooling toward dark red with age
		float fireLife = first ? 14 : 6;
		// Full until one fifth of the fire life, then fading to zero at the full fire life.
		float fire = 1f - Ease.span(since, fireLife * 0.2f, fireLife);
		if (fire > 0) {
			int n = first ? 60 : 14;
			for (int i = 0; i < n; i++) {
				Vector3f d = new Vector3f(r.method_43057() - 0.5f, r.method_43057() * 0.9f, r.method_43057() - 0.5f).normalize();
				// The first fragment's fireball reaches full spread at since 2.5; the others reach
				// it at 1.
				float reach = size * (0.3f + 1.4f * Ease.out(Math.min(1, since * (first ? 0.4f : 1)))) * (0.4f + r.method_43057() * 0.6f);
				class_243 q = burst.method_1031(d.x * reach, d.y * reach + since * size * 0.3, d.z * reach);
				int col = since < 0.4f ? WHITE_HOT : Geo.mix(PLASMA, 0xB02808, Math.min(1, since / fireLife));
				fire(c, q, size * (0.5f + 0.4f * r.method_43057()), r.method_43057() * 6.2831855f, r.method_43048(16), Geo.argb(0.85f * fire, col));
			}
		}
		// An airburst leaves no dust column, ring or ground fire.
		if (f.airburst()) return;

		float life = first ? 300 : 160;
		// The column height is capped at 2600 (first) or 900 (others).
		float top = first ? Math.min(2600, size * 16) : Math.min(900, size * 9);
		class_243 lean = new class_243(plan.travel.field_1352, 0, plan.travel.field_1350).method_1021(top * 0.35);
		int puffs = first ? 110 : 44;
		class_5819 seq = class_5819.method_43049(s.seed ^ 0xf00L + f.index() * 31L);
		// dust column leaning along the travel; on the first fragment the
		// highest puffs form a pale, spreading cap
		for (int i = 0; i < puffs; i++) {
			r = class_5819.method_43049(seq.method_43055());
			float delay = r.method_43057() * 3.0f;
			float local = since - delay;
			if (local < 0 || local > life) continue;
			// The puff rise completes 40 (first) or 18 (others) after the puff starts.
			float u = Math.min(1, local / (first ? 40.0f : 18.0f));
			float h = r.method_43057();
			boolean cap = first && h > 0.82f;
			float rise = Ease.out(u) * (cap ? 1 : h);
			class_243 q = ground.method_1019(lean.method_1021(rise)).method_1031((r.method_43057() - 0.5f) * size * (cap ? 3 * Ease.out(u) : 1),
					top * rise, (r.method_43057() - 0.5f) * size * (cap ? 3 * Ease.out(u) : 1));
			float puff = size * (cap ? 1.4f + 1.4f * u : 1.1f + 1.2f * h) * (0.8f + 0.5f * r.method_43057()) * (first ? 1 : 1.3f);
			float a = 0.85f * Ease.span(local, 0, 0.6f) * (1 - Ease.span(local, life * 0.6f, life));
			int litC = cap ? 0xE8E4DC : Geo.mix(0x8A6E58, 0x9A9086, h);
			smoke(c, q, puff, r.method_43057(), r.method_43048(16), Geo.argb(a, litC), Geo.argb(a, cap ? 0xA8A49C : 0x3A3029));
			// sparse fire seams between the puffs, young columns
			if (!cap && r.method_43057() < 0.35f && local < life * 0.4f)
				glow(c, q.method_1031(r.method_43057() * size - size * 0.5, 0, r.method_43057() * size - size * 0.5), size * 0.18f, Geo.argb(0.9f * (1 - local / (life * 0.4f)), EMBER));
		}
		// expanding blast ring, fading out toward its full reach
		float reach = first ? size * 9 : size * 5;
		// The ring grows at 220 or 300 per unit of time and fades between 60% and 100% of its
		// reach. With a size of 20 on a later fragment, it fades from 60 to 100 and is gone after
		// about a third of a unit.
		float rr = since * (first ? 220 : 300);
		float ringFade = 1 - Ease.span(rr, reach * 0.6f, reach);
		// Rings of 3 blocks or less are not drawn.
		if (ringFade > 0 && rr > 3) ring(c, ground, rr, size * (first ? 1.1f : 0.6f), ringFade, first, s, f.index());
		// ground fire under the column
		float hot = 1 - Ease.span(since, 10, life);
		if (hot > 0) glow(c, ground.method_1031(0, 2, 0), size * 1.4f, Geo.argb(0.5f * hot, EMBER));
	}

	/** A blast ring: far off just a glow; near, a dust wall with billows of
	 *  smoke (and fire on fiery rings) along the arc. */
	private static void ring(WorldCanvas c, class_243 center, float radius, float height, float fade, boolean fiery, ClientStrike s, int salt) {
		double k = near(c, center);
		// A centre pulled onto the far sphere gets only a glow; walls and billows are drawn only
		// within FAR.
		if (k < 1) {
			glow(c, center.method_1031(0, height, 0), radius * 1.1f, Geo.argb(0.25f * fade, fiery ? FIRE_WALL : DUST));
			return;
		}
		// One segment per 2 blocks of radius, held between 32 and 256; a radius of 200 gives 100.
		int segments = class_3532.method_15340((int) (radius * 0.5f), 32, 256);
		double gy = center.field_1351;
		c.wall(Textures.DUST, center, radius * 1.01f, gy - 3, gy + height * 2.4, segments,
				Geo.argb(0.85f * fade, fiery ? Geo.mix(DUST, FIRE_WALL, 0.5f) : DUST), Geo.argb(0, DUST), 0.02f, radius * 0.001f);
		// One puff per 6 blocks of radius, held between 16 and 180.
		int puffs = class_3532.method_15340((int) (radius / 6), 16, 180);
		for (int i = 0; i < puffs; i++) {
			// The salt separates rings that share the same puff indices.
			float angle = (i + s.hash(i * 3L + salt)) / puffs * 6.2831855f;
			double x = center.field_1352 + Math.cos(angle) * radius, z = center.field_1350 + Math.sin(angle) * radius;
			double y = c.ground(x, z, gy) + s.hash(i * 9L + salt) * height;
			if (fiery) c.billows.fire(c, x, y + height * 0.3, z, height * 0.8f, angle, i & 15, Geo.argb(0.7f * fade, FIRE_WALL));
			c.billows.smoke(c, x, y + height * 0.8, z, height * 1.2f, angle, (i + 3) & 15, Geo.argb(0.6f * fade, Geo.mix(DUST, 0xC8A080, 0.3f)), Geo.argb(0.6f * fade, Geo.scale(DUST, 0.5f)));
		}
	}

	/** The main impact: flash, fireball, dust curtain, plume, blast ring,
	 *  water surge, falling debris and ground heat. */
	private static void impact(WorldCanvas c, ClientStrike s, ClarkePlan plan, float since) {
		// Impact effects scale with the strike size, not the plan's body radius.
		float R = s.params.size();
		class_243 base = base(s);
		class_5819 r = class_5819.method_43049(s.seed ^ 0x1a2bL);

		float flash = Ease.pulse(since, 0, 0, 0.6f);
		if (flash > 0) glow(c, base.method_1031(0, R * 0.5, 0), R * 10 * (0.3f + flash), Geo.argb(flash, WHITE_HOT));

		// The slabs receive absolute time, not time since impact.
		ClarkeSlabs.draw(c, s, 136.0f + since);

		// fireball: grows fast, then spreads wider while cooling
		float fireLife = 40;
		float fire = 1f - Ease.span(since, 8, fireLife);
		if (fire > 0) {
			for (int i = 0; i < 140; i++) {
				Vector3f d = new Vector3f(r.method_43057() - 0.5f, r.method_43057() * 0.9f, r.method_43057() - 0.5f).normalize();
				float grow = Ease.out(Math.min(1, since / 5));
				float reach = R * (0.2f + 0.75f * grow + 1.6f * Ease.span(since, 6, 30)) * (0.35f + r.method_43057() * 0.65f);
				class_243 q = base.method_1031(d.x * reach, d.y * reach * 1.3 + since * R * 0.1, d.z * reach);
				int col = since < 0.3f ? WHITE_HOT : Geo.mix(PLASMA, 0x902006, Math.min(1, since / fireLife));
				fire(c, q, R * (0.22f + 0.25f * r.method_43057()) * (0.6f + grow),
						r.method_43057() * 6.2831855f + since * 0.1f, r.method_43048(16), Geo.argb(0.9f * fire, col));
			}
		}

		// dust curtain rising around the crater, only when seen up close
		float curtain = Ease.span(since, 6, 10) * (1 - Ease.span(since, 22, 45));
		// The curtain is drawn only while the crater is within FAR of the camera.
		if (curtain > 0 && near(c, base) >= 1) {
			float rise = Ease.out(Ease.span(since, 0.5f, 18));
			c.wall(Textures.DUST, base, R * (1 + 0.8f * rise), base.field_1351,
					base.field_1351 + R * (0.4f + 2.2f * rise), 128, Geo.argb(0.75f * curtain, 0x5A4232),
					Geo.argb(0, DUST), 0.01f, since * 0.05f);
		}

		// plume: a leaning column whose highest puffs spread into a head
		float plume = Ease.span(since, 0, 30);
		// The plume height is capped at 14000 blocks.
		float top = Math.min(14000, R * 36);
		class_243 lean = new class_243(plan.travel.field_1352, 0, plan.travel.field_1350).method_1021(top * 0.4);
		float life = 240;
		float fade = 1 - Ease.span(since, life * 0.6f, life);
		if (plume > 0 && fade > 0) {
			class_5819 pr = class_5819.method_43049(s.seed ^ 0x9105eL);
			for (int i = 0; i < 160; i++) {
				float h = pr.method_43057();
				// About 22% of the puffs are head puffs. They all rise to full height and widen
				// from 20 to 140.
				boolean head = h > 0.78f;
				float rise = Ease.out(plume) * (head ? 1 : h * 1.1f);
				float spread = R * (head ? 1 + 5 * Ease.out(Ease.span(since, 20, 140)) : 0.7f + 0.6f * h);
				class_243 q = base.method_1019(lean.method_1021(rise)).method_1031((pr.method_43057() - 0.5f) * spread * 2.0,
						top * rise, (pr.method_43057() - 0.5f) * spread * 2.0);
				float puff = R * (head ? 1.6f : 0.8f + 0.5f * h) * (0.7f + 0.6f * pr.method_43057());
				float a = 0.9f * plume * fade;
				smoke(c, q, puff, pr.method_43057(), pr.method_43048(16), Geo.argb(a, Geo.mix(0x5A4232, SMOKE_LIT, h)), Geo.argb(a, SMOKE_DARK));
				if (!head && pr.method_43057() < 0.4f)
					glow(c, q.method_1031((pr.method_43057() - 0.5f) * puff, 0, (pr.method_43057() - 0.5f) * puff),
							R * 0.16f, Geo.argb(0.9f * plume * (1 - Ease.span(since, 40, 160)), EMBER));
			}
		}

		// blast front, starting a moment after the impact
		float sinceShock = since - 0.30000305f;
		if (sinceShock > 0) {
			float rr = (float) Timings.Clarke.frontAt(sinceShock, R);
			float wallFade = 1 - Ease.span(rr, R * 9, R * 14);
			if (wallFade > 0) {
				float tall = R * (0.9f + 0.6f * Math.max(0, 1 - rr / (R * 8)));
				// The wall height ramps from 0.12 R at a radius of 1.4 R to its full height at 3
				// R; the ring is fiery while its radius is under 6 R.
				ring(c, base, rr, class_3532.method_16439(Ease.span(rr, R * 1.4f, R * 3), R * 0.12f, tall), wallFade, rr < R * ClarkeBlastZones.FIERY, s, 999);
			}
			// off land: a slower water surge following the blast front
			if (!c.onLand(base.field_1352, base.field_1350)) {
				// The surge runs at 0.45 of the blast radius. It is drawn only once past R, and it
				// fades out from 6 R to 10 R.
				float wave = rr * 0.45f;
				float waveFade = 1 - Ease.span(wave, R * 6, R * 10);
				if (waveFade > 0 && wave > R && near(c, base) >= 1) {
					c.wall(Textures.DUST, base, wave, base.field_1351 - 2, base.field_1351 + R * 0.35, 192,
							Geo.argb(0.8f * waveFade, 0xD8EEF2), Geo.argb(0, 0x7FA8B8), 0.02f, since * 0.2f);
				}
			}
		}

		// falling debris: streaks dropping around the camera, staggered in
		// cycles so not all of them are on screen at once
		float rain = Ease.span(since, 18, 30) * (1 - Ease.span(since, 120, 170));
		if (rain > 0) {
			class_5819 rr = class_5819.method_43049(s.seed ^ 0xe1ec7aL);
			for (int i = 0; i < 70; i++) {
				// Each streak falls over a period of 6 to 12.
				float period = 6 + rr.method_43057() * 6;
				float offset = rr.method_43057();
				float phase = (since / period + offset) % 1f;
				int cycle = (int) Math.floor(since / period + offset);
				// Seeded by streak and cycle, so a streak keeps its spot through one cycle and
				// moves when the next cycle starts.
				class_5819 cr = class_5819.method_43049(s.seed ^ i * 977L ^ cycle * 7919L);
				double x = c.camera.field_1352 + (cr.method_43057() - 0.5) * 2400, z = c.camera.field_1350 + (cr.method_43057() - 0.5) * 2400;
				double gy = c.ground(x, z, s.surfaceY);
				double startY = gy + 900 + cr.method_43057() * 600;
				class_243 dir = new class_243(plan.travel.field_1352 * 0.4 + (cr.method_43057() - 0.5) * 0.4, -1, plan.travel.field_1350 * 0.4 + (cr.method_43057() - 0.5) * 0.4).method_1029();
				// This is the length along dir from the start height down to the ground; the
				// divisor is never below 0.2.
				double fall = (startY - gy) / Math.max(0.2, -dir.field_1351);
				// The head is at the start height when the phase is 0 and reaches the ground as
				// the phase nears 1.
				class_243 head = new class_243(x, gy, z).method_1020(dir.method_1021(fall * (1 - phase)));
				float size = 2 + cr.method_43057() * 4;
				glow(c, head, size * 3, Geo.argb(0.85f * rain, PLASMA)); // bright rock streak
				// the beam: attached at the bright head, trailing up and
				// thinning to nothing
				beam(c, head, head.method_1020(dir.method_1021(size * 25)), size * 1.2f, size * 3, Geo.argb(0.6f * rain, EMBER), Geo.argb(0, SMOKE_LIT));
				// A landing flash is shown during the last 3% of each fall.
				if (phase > 0.97f) glow(c, new class_243(x, gy + 3, z), size * 6, Geo.argb(0.8f * rain, WHITE_HOT));
			}
		}

		// ground heat fading over the following minutes
		float hot = 1 - Ease.span(since, 20, 240);
		if (hot > 0) {
			c.flatGlow(base.method_1031(0, 2, 0), R * 1.3f, Geo.argb(0.5f * hot, EMBER));
			glow(c, base.method_1031(0, R * 0.2, 0), R * 1.5f, Geo.argb(0.35f * hot, EMBER));
		}
	}

	private static final class ClarkeBlastZones {
		static final float FIERY = 6f;
	}

	/** Camera shake: a rumble growing before impact, the impact jolt, the
	 *  blast arrival, a lingering tremor, and the shakes of the slabs and
	 *  fragment craters nearby. */
	public static float shake(ClientStrike s, float t, class_243 camera) {
		ClarkePlan plan = plan(s);
		float R = s.params.size();
		// Horizontal distance only; height does not weaken the shake.
		double d = Math.sqrt((camera.field_1352 - s.target.field_1352) * (camera.field_1352 - s.target.field_1352) + (camera.field_1350 - s.target.field_1350) * (camera.field_1350 - s.target.field_1350));
		float total = 0;
		// rumble building up from the breakup to the impact
		float rumble = (float) class_3532.method_15350(1.0 - d / (R * 20), 0.2, 1.0);
		total += 1.6f * Ease.in(Ease.span(t, 122.0f, 136.0f)) * rumble;
		if (t >= 136.0f) {
			// Full within R of the target, falling to 0.15 at 11 R.
			float near = (float) class_3532.method_15350(1.0 - (d - R) / (R * 10), 0.15, 1.0);
			total += 3.0f * near * Ease.pulse(t, 136.0f, 0.02f, 3.0f); // first arrival
			// blast front reaching the camera
			float arrival = 136.3f + Timings.Clarke.arrivalAt(d, R);
			// The blast strength is 1.6 at the target and 0.6 at 12 R, and never drops below 0.25.
			float strength = (float) class_3532.method_15350(1.6 - d / (R * 12), 0.25, 1.6);
			total += 3.2f * strength * Ease.pulse(t, arrival, 0.05f, 4f);
			total += 0.6f * near * Ease.window(t, 144.0f, 194.0f, 6f) * (0.5f + 0.5f * class_3532.method_15374(t * 3.1f));
		}
		total += ClarkeSlabs.shake(s, t, camera);
		// fragment craters shake nearby
		for (ClarkePlan.Fragment f : plan.craters()) {
			double fd = Math.sqrt((camera.field_1352 - f.x()) * (camera.field_1352 - f.x()) + (camera.field_1350 - f.z()) * (camera.field_1350 - f.z()));
			// Skips craters too far away to feel, and those that have not landed yet.
			if (fd > f.crater() * 30 + 1500 || t < f.time()) continue;
			float arrival = f.time() + Timings.Clarke.smallArrival(fd);
			total += (float) class_3532.method_15350(1.4 - fd / (f.crater() * 25 + 800), 0, 1.4) * Ease.pulse(t, arrival, 0.03f, 1.4f);
		}
		return total;
	}

	/** Screen flash: the strongest of the main impact's and each crater's,
	 *  weaker with distance. */
	public static float flash(ClientStrike s, float t, class_243 camera) {
		ClarkePlan plan = plan(s);
		float R = s.params.size();
		double d = camera.method_1022(base(s));
		// The main flash keeps at least 0.3 of its strength at any distance.
		float main = (float) class_3532.method_15350(1.2 - d / (R * 40), 0.3, 1.0) * Ease.pulse(t, 136.0f, 0, 1.2f);
		float most = main;
		for (ClarkePlan.Fragment f : plan.craters()) {
			double fd = Math.sqrt((camera.field_1352 - f.x()) * (camera.field_1352 - f.x()) + (camera.field_1350 - f.z()) * (camera.field_1350 - f.z()));
			// A crater's flash is capped at 0.85 for the first fragment and 0.5 for the others.
			float near = (float) class_3532.method_15350(1.0 - fd / (f.crater() * 40 + 2500), 0.0,
					f == plan.first ? 0.85 : 0.5);
			most = Math.max(most, near * Ease.pulse(t, f.time(), 0, f == plan.first ? 1.6f : 0.6f));
		}
		return most;
	}

	/** Drop the cached plan for a strike id. */
	public static void forget(int strike) {
		// Frees the plan; a later plan() call for the same id rebuilds it.
		PLANS.remove(strike);
	}
}
