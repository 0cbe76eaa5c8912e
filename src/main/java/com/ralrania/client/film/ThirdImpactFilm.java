package com.ralrania.client.film;

import com.ralrania.Downfall;
import com.ralrania.client.Keys;
import com.ralrania.client.render.CrossField;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SkinnedMesh;
import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.Textures;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.skill.Timings;

import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_5819;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;

/**
 * The Third Impact film, drawn in planet space: the giant body on the globe, the cross field
 * of the dead, the fly-through over the pan and, at the end, the head on the horizon over a
 * red sea.
 */
public final class ThirdImpactFilm extends Film {
	private static final float R = 100f, S = 50f, GROUND = 0.06f;
	/** Model units: the centre of the planet as seen from the body model. */
	private static final Vector3f EARTH_CENTRE = new Vector3f(0.0f, -1.94f, 0.11f), ORIGIN = new Vector3f(EARTH_CENTRE).mul(-S);
	/** The sphere the body is cut against, in model units: centre and radius. */
	private static final Vector4f EARTH_CUT = new Vector4f(EARTH_CENTRE.x, EARTH_CENTRE.y, EARTH_CENTRE.z, 1.83f);
	/** Direction to the sun, shared by the sky, the lighting and the shells. */
	private static final Vector3f TO_SUN = new Vector3f(-0.6f, 0.45f, 0.66f).normalize();
	private static final class_2960 EARTH_RED = Downfall.id("textures/space/earth_red.png");
	/** End of the front shot, start of the side shot. */
	private static final float SIDE = 7.0499997f;

	/**
	 * 420000 / 105 gives at most 4000 soul beams.
	 */
	private static final int SOULS = 420000, SOUL_EVERY = 105;

	/** Pan travel: the camera's local X/Y path and the emitted crossmen along it. */
	private static final float PAN_A0 = -5f, PAN_A1 = 11f, PAN_B0 = -23f, PAN_B1 = -12f;
	private static final int PAN_SOULS = 700;
	private static final float PAN_GROWTH = 5.5f;
	/**
	 * Must not exceed PAN_SOULS; only these first pan crossmen burst.
	 */
	private static final int PAN_EXPLOSIONS = 120;

	private static final int FIRE = 0xFFB45A, FIRE_HOT = 0xFFF0C8, SMOKE = 0x3A322E, CROSS_CORE = 0xF0FFE6, CROSS_GLOW = 0x7DFF9C,
			SOUL = 0xFF4A38, BALL = 0xE0182A, BLOOD = 0x8E0610, BLOOD_DARK = 0x4A0206, DUST = 0x6E5E4E;

	private static final float HEAD_SCALE = 15f, HEAD_SEA = 0.56f;
	private static final int SEA_NEAR = 0x8E2028, SEA_FAR = 0xD8707A, SKY_VIOLET = 0x4A30A0, SKY_PINK = 0xC0508A;
	private static final class_2960 SKY_GLOW = Downfall.id("textures/space/sky_glow.png");

	private final SkinnedMesh body = SkinnedMesh.get("lilith_body");
	private final SkinnedMesh head = SkinnedMesh.get("lilith_head");
	private final Vector3f site, e1, e2;
	private final Quaternionf planet;
	private final ThirdImpactGround ground;
	private final ThirdImpactPan pan;
	/**
	 * Per crossman k: the first SOULS lie on the globe, the next PAN_SOULS on the pan. Dir and
	 * base hold three floats each.
	 */
	private final float[] crossDir = new float[(SOULS + PAN_SOULS) * 3];
	private final float[] crossBase = new float[(SOULS + PAN_SOULS) * 3];
	private final float[] crossBorn = new float[SOULS + PAN_SOULS];
	private final float[] crossHeight = new float[SOULS + PAN_SOULS];
	private final CrossField field;
	private final Vector3f headAt, headFront;

	public ThirdImpactFilm(ClientStrike strike) {
		super(strike);
		// With EARTH_CENTRE as given, site is (0, 2.0, -0.11) normalized ≈ (0, 0.9985, -0.055).
		this.site = new Vector3f(0, GROUND, 0).sub(EARTH_CENTRE).normalize();
		// The X axis with its component along site removed. Here site.x is 0, so e1 is (1, 0, 0).
		this.e1 = new Vector3f(1, 0, 0).sub(new Vector3f(site).mul(site.x)).normalize();
		// e2 = site × e1 completes a right-handed unit frame at the site.
		this.e2 = new Vector3f(site).cross(e1).normalize();
		this.planet = planetTurn(site, e1, e2);

		this.ground = new ThirdImpactGround(R, site, e1, e2, strike.seed);
		this.pan = new ThirdImpactPan(R, site, e1, e2, TO_SUN);
		class_5819 random = class_5819.method_43049(strike.seed ^ 0x3D1A7L);
		// Thresholds on the dot product with site: above near a direction is redrawn, above cap
		// the crossman stands on the torn ground.
		float near = class_3532.method_15362(0.14f), cap = class_3532.method_15362(0.5f);

		float[] seeds = new float[SOULS + PAN_SOULS];
		// Called before any heightAt below; fall is called only after every crossman has its lift.
		ground.shape(8.299999f);
		Vector3f d = new Vector3f();
		for (int k = 0; k < SOULS; k++) {
			// The normalize inside the condition runs only once the length tests pass, so on exit
			// d is always unit length; moving it out of the condition would leave later passes
			// with a raw vector. Points outside the unit ball or too close to its centre are
			// redrawn, and so is any direction whose dot with site exceeds near.
			do d.set(random.method_43057() * 2 - 1, random.method_43057() * 2 - 1, random.method_43057() * 2 - 1);
			while (d.lengthSquared() > 1 || d.lengthSquared() < 0.01f || d.normalize().dot(site) > near);
			/** On her dome the crossman stands on the torn ground; elsewhere only
			 *  inside the pan's rim does he get lifted onto the pan. */
			float lift = 0;
			if (d.dot(site) > cap) {
				float[] p = ground.toPlane(d);
				lift = ground.heightAt(p[0], p[1]);
			}
			else {
				float[] l = pan.toLocal(d);
				// Only within ±32 of the pan's local centre; the small 0.02 keeps the crossman
				// just above the surface.
				if (Math.abs(l[0]) <= 32f && Math.abs(l[1]) <= 32f)
					lift = 0.02f + pan.heightAt(l[0], l[1]);
			}
			stand(k, d, lift);
			crossBorn[k] = Timings.ThirdImpact.deathAt(k, SOULS);
			// A product of two uniforms leans low: 1.2 to 2.6, mean 1.55.
			crossHeight[k] = 1.2f + 1.4f * random.method_43057() * random.method_43057();
			seeds[k] = random.method_43057();
		}

		/** The pan's crossmen: born on a logarithmic curve along the camera's
		 *  path, scattered ahead of it and wider as the path goes on. */
		Vector3f p = new Vector3f();
		for (int i = 0; i < PAN_SOULS; i++) {
			int k = SOULS + i;
			// Strictly between 0 and 1: the first is 0.5/700, the last 699.5/700.
			float share = (i + 0.5f) / PAN_SOULS;
			// The log curve maps share 0..1 onto 0..1, so births span 8.45 to 16.8 and rise with
			// i. Births crowd toward the end: at share 0.5, log1p(0.5 × 243.7) / 5.5 ≈ 0.875, so
			// born ≈ 15.75. For i = 0 born ≈ 8.69, which pan() reads as crossBorn[SOULS] for its
			// first jolt.
			float born = 8.449999f + 8.35f * (float) (Math.log1p(share * Math.expm1(PAN_GROWTH)) / PAN_GROWTH);
			float[] at = panPlace(born);
			float heading = panHeading(born);
			float wide = (float) Math.sqrt(share);
			/** The first one lands straight ahead of the camera. */
			float ang = i == 0 ? -0.06f
					: 0.08f + (random.method_43057() * 2 - 1) * class_3532.method_16439(wide, 0.22f, 0.95f);
			float reach = class_3532.method_16439(wide, 7f, 30f);
			// The exponent 1.3 leans toward the near end; the first crossman is fixed at 4.6,
			// straight ahead.
			float dist = i == 0 ? 4.6f : 3.4f + (reach - 3.4f) * (float) Math.pow(random.method_43057(), 1.3f);
			float lx = at[0] + (float) Math.sin(heading + ang) * dist;
			float ly = at[1] + (float) Math.cos(heading + ang) * dist;
			pan.at(lx, ly, 0, p);
			stand(k, p.normalize(), 0.02f + pan.heightAt(lx, ly));
			crossBorn[k] = born;
			crossHeight[k] = 1.2f + 1.4f * random.method_43057() * random.method_43057();
			seeds[k] = random.method_43057();
		}
		field = new CrossField(crossBase, crossBorn, crossHeight, seeds, SOULS);
		/** The body's limbs as it lies: two sockets each, carried onto the ground
		 *  plane, with a weight per piece. */
		String[][] cutSpec = {{"pelvis", "chest", "7.0"}, {"chest", "neck", "6.0"}, {"neck", "crown", "5.0"},
				{"chest", "palm.L", "3.2"}, {"chest", "palm.R", "3.2"}};
		// Five floats per cut: from x, y, to x, y, weight. parseFloat throws on a malformed
		// weight.
		float[] cuts = new float[cutSpec.length * 5];
		for (int i = 0; i < cutSpec.length; i++) {
			float[] from = ground.toPlane(socket(cutSpec[i][0], Timings.ThirdImpact.LAID).normalize());
			float[] to = ground.toPlane(socket(cutSpec[i][1], Timings.ThirdImpact.LAID).normalize());
			cuts[i * 5] = from[0];
			cuts[i * 5 + 1] = from[1];
			cuts[i * 5 + 2] = to[0];
			cuts[i * 5 + 3] = to[1];
			cuts[i * 5 + 4] = Float.parseFloat(cutSpec[i][2]);
		}
		float[] hip = ground.toPlane(socket("chest", Timings.ThirdImpact.LAID).normalize());
		ground.fall(cuts, hip[0], hip[1], strike.seed);

		/** Where the head stands at the end: a fixed angle from the site along e2. */
		this.headAt = new Vector3f(site).mul(class_3532.method_15362(0.36f))
				.add(new Vector3f(e2).mul(class_3532.method_15374(0.36f))).normalize();
		this.headFront = new Vector3f(e1).negate();
	}

	/**
	 * dir must be unit length; base is dir scaled to R + lift.
	 */
	private void stand(int k, Vector3fc dir, float lift) { crossDir[k*3] = dir.x(); crossDir[k*3+1] = dir.y(); crossDir[k*3+2] = dir.z();
			crossBase[k*3] = dir.x()*(R + lift); crossBase[k*3+1] = dir.y()*(R + lift); crossBase[k*3+2] = dir.z()*(R + lift); }

	/** Progress along the pan shot, 0 to 1. The camera and the pan's crossmen
	 *  read the same progress, so the shot and the scatter agree. */
	private static float panU(float t) { return class_3532.method_15363((t - 8.299999f) / 10.1f, 0, 1); }

	/** (local X, local Y, height) of the camera over the pan, easing in quadratically. */
	private static float[] panPlace(float t) {
		float u = panU(t);
		// q runs 0 to 1 with a small linear start: u = 0.5 gives 0.3375. Height holds at 1.3 until
		// u = 0.45, then eases up to 3.7.
		float q = 0.35f * u + 0.65f * u * u;
		return new float[]{ class_3532.method_16439(q, PAN_A0, PAN_A1),
				class_3532.method_16439(q, PAN_B0, PAN_B1), 1.3f + 2.4f * Ease.in(Ease.span(u, 0.45f, 1f)) };
	}

	/** The camera's yaw over the pan. */
	private static float panHeading(float t) { return class_3532.method_16439(Ease.smooth(panU(t)), -0.12f, 0.62f); }

	/** The model-to-world turn for the Earth: a fixed direction on the globe is
	 *  carried onto the site, with its tangent frame onto e1/e2. */
	private static Quaternionf planetTurn(Vector3fc site, Vector3fc e1, Vector3fc e2) {
		float lon = 2.607522f, lat = -0.2984513f;
		Vector3f d = new Vector3f(class_3532.method_15362(lon) * class_3532.method_15362(lat), -class_3532.method_15374(lat),
				class_3532.method_15374(lon) * class_3532.method_15362(lat));
		// t1 needs d not parallel to +Y, or the cross product is zero.
		Vector3f t1 = new Vector3f(0, 1, 0).cross(d).normalize(), t2 = new Vector3f(d).cross(t1).normalize();
		Matrix3f from = new Matrix3f(t1, d, t2), to = new Matrix3f(e1, site, e2);
		// from is orthonormal, so its transpose is its inverse. turn carries t1 onto e1, d onto
		// site and t2 onto e2. setFromNormalized expects exactly such a pure rotation.
		Matrix3f turn = to.mul(new Matrix3f(from).transpose());
		return new Quaternionf().setFromNormalized(turn);
	}

	// ----- the film ------------------------------------------------------------------------------

	@Override public float length() { return Timings.ThirdImpact.FILM_END; }

	/**
	 * Releases the cross field.
	 */
	@Override public void close() { field.close(); }

	@Override public void cues(float from, float to) {
		if (crossed(from, to, 8.299999f))
			FilmSounds.play(ModSounds.THIRD_IMPACT_SCREAMS, 1, 1);
	}

	/** The body's animation time for film time {@code t}, held within the clip. */
	private float clip(float t) { return class_3532.method_15363(Timings.ThirdImpact.clip(t), 0, body.duration()); }

	/** The world-space point just above the site. */
	Vector3f breakPoint() { return surface(site, 1); }

	/** Where the chest comes to rest. */
	Vector3f landPoint() { return socket("chest", Timings.ThirdImpact.LAID); }

	/** The energy ball in world space: midway between the palms. */
	Vector3f ballAt(float t) { return new Vector3f(socket("palm.L", t)).add(socket("palm.R", t)).mul(0.5f); }

	/** A socket in world space (model units to world units, centred on the site). */
	private Vector3f socket(String name, float t) {
		Vector3f p = body.socket(name, clip(t), new Vector3f());
		// Add the pivot, scale by S, then shift by ORIGIN; this order matches the figure call in
		// her().
		return p.add(body.pivot()).mul(S).add(ORIGIN);
	}

	/** A point at altitude {@code h} over a surface direction. */
	private static Vector3f surface(Vector3fc dir, float h) {
		// dir is normalized here, so any length will do; a zero dir gives NaN.
		return new Vector3f(dir).normalize().mul(R + h); }

	private Vector3f round(Vector3fc toward, float angle) {
		// toward should be perpendicular to site, as -e1 and -e2 are, so the blend stays on the
		// great circle through both.
		return new Vector3f(site).mul(class_3532.method_15362(angle)).add(new Vector3f(toward).mul(class_3532.method_15374(angle))).normalize(); }

	@Override public void frame(Frame f, float t) {
		f.space = true; f.liftCamera = false;
		// The gaps SIDE to 8.3 and 18.4 to HEAD fall through to side().
		if (t < SIDE) front(f, t);
		else if (t >= 8.299999f && t < 18.4f) pan(f, t);
		else if (t < Timings.ThirdImpact.HEAD) side(f, t);
		else end(f, t);
		/** The film opens from white. */
		f.flash = Math.max(f.flash, 1 - Ease.span(t, 0, 0.9f));
		f.fade = Ease.span(t, Timings.ThirdImpact.FILM_END - 1.2f, Timings.ThirdImpact.FILM_END);
	}

	/** Front shot: the eye sinks slowly while the aim rises from the ground to her chest. */
	private void front(Frame f, float t) {
		float u = Ease.smooth(Ease.span(t, 0, SIDE));
		Vector3f front = new Vector3f(e2).negate();
		Vector3f eye = surface(round(front, class_3532.method_16439(u, 0.27f, 0.23f)), class_3532.method_16439(u, 22f, 19f));
		Vector3f ground = surface(site, 1);
		Vector3f chest = socket("chest", 6.7999997f);
		float tilt = Ease.smooth(Ease.span(t, 2.4499998f, 6.7999997f));
		// The aim is lerped toward the chest as posed at 6.8, a fixed point, so the target doesn't
		// wander with the animation.
		Vector3f at = new Vector3f(ground).lerp(chest, tilt);
		f.spacePos.set(eye.x, eye.y, eye.z);
		f.spaceLookAt(at.x, at.y, at.z, eye, 0);
		f.spaceFov = 62;
		// A rumble that builds and dies away, plus one jolt.
		f.shake = 0.35f * (Ease.span(t, 0.4f, ThirdImpactGround.BREAK) * (1 - Ease.span(t, 5.7999997f, 7.1f)))
				+ 0.6f * Ease.pulse(t, ThirdImpactGround.BREAK, 0.05f, 1.2f);
	}

	/** Side shot: the eye follows a keyed path over the globe, segment by segment,
	 *  while the aim slides from chest toward pelvis as she falls. */
	private void side(Frame f, float t) {
		Vector3f left = new Vector3f(e1).negate();
		Vector3d[] run = {
			FilmKit.v(0.52, 10, 0),
			FilmKit.v(0.55, 12, 0),
			FilmKit.v(0.82, 50, 0.1),
			FilmKit.v(0.60, 20, 0.03),
			FilmKit.v(0.64, 30, 0),
			FilmKit.v(0.60, 24, 0.2),
			FilmKit.v(0.76, 44, -0.08),
		};
		// Keys must ascend. The 8.3 to 18.4 segment belongs to the pan shot and frame() never
		// calls side() there, but it still counts, so side resumes at key 2 after the pan.
		float[] beat = {SIDE, 8.299999f, 18.4f, Timings.ThirdImpact.LEAN + 1.2f,
				Timings.ThirdImpact.DEATH + 0.6f, ThirdImpactGround.LAND + 0.8f, Timings.ThirdImpact.HEAD};
		int seg = 0;
		while (seg < beat.length - 2 && t >= beat[seg + 1]) seg++;
		float u = (seg + Ease.smooth(Ease.span(t, beat[seg], beat[seg + 1]))) / (run.length - 1f);
		Vector3d k = FilmKit.path(u, run);
		Vector3f dir = round(left, (float) k.x).add(new Vector3f(e2).mul((float) k.z)).normalize();
		Vector3f eye = surface(dir, (float) k.y);
		Vector3f chest = socket("chest", t), pelvis = socket("pelvis", t);
		float fall = Ease.smooth(Ease.span(t, Timings.ThirdImpact.DEATH + 1.0f, Timings.ThirdImpact.LAID));
		Vector3f at = new Vector3f(chest).lerp(pelvis, 0.25f + 0.35f * fall);
		f.spacePos.set(eye.x, eye.y, eye.z);
		f.spaceLookAt(at.x, at.y, at.z, eye, 0);
		f.spaceFov = 56 - 6 * Ease.window(t, Timings.ThirdImpact.DEATH - 0.5f, Timings.ThirdImpact.DEATH + 1.5f, 1);
		/** A jolt at her death and a heavier one when the body lands. */
		f.shake = 0.5f * Ease.pulse(t, Timings.ThirdImpact.DEATH, 0.05f, 1)
				+ 1.1f * Ease.pulse(t, ThirdImpactGround.LAND, 0.05f, 2.2f);
	}

	/**
	 * The pan shot: the eye flies low over the pan along {@link #panPlace}, never
	 * below 0.8 over its surface, looking along the heading and slightly down.
	 */
	private void pan(Frame f, float t) {
		float[] at = panPlace(t);
		// Never lower than 0.8 over the pan surface at the camera's spot.
		float rise = Math.max(at[2], pan.heightAt(at[0], at[1]) + 0.8f);
		Vector3f eye = pan.at(at[0], at[1], rise, new Vector3f());
		Vector3f behind = new Vector3f(eye).normalize();
		Vector3f surf = pan.at(at[0], at[1], 0, new Vector3f());
		// Finite-difference tangents along the pan's local X and Y, 0.05 apart.
		Vector3f ea = pan.at(at[0] + 0.05f, at[1], 0, new Vector3f()).sub(surf).normalize();
		Vector3f eb = pan.at(at[0], at[1] + 0.05f, 0, new Vector3f()).sub(surf).normalize();
		float yaw = panHeading(t);
		float pitch = class_3532.method_16439(Ease.smooth(panU(t)), 0.15f, 0.13f);
		// Yaw 0 looks along local Y; positive yaw turns toward local X.
		Vector3f hard = new Vector3f(ea).mul((float) Math.sin(yaw)).add(new Vector3f(eb).mul((float) Math.cos(yaw)));
		// Pitch tilts the view down by leaning it against the radial up.
		Vector3f dir = new Vector3f(hard).mul(class_3532.method_15362(pitch)).sub(new Vector3f(behind).mul(class_3532.method_15374(pitch)));
		Vector3f aim = new Vector3f(dir).add(eye);
		f.spacePos.set(eye.x, eye.y, eye.z);
		f.spaceLookAt(aim.x, aim.y, aim.z, eye, 0);
		f.spaceFov = 60;
		/** A steady tremble that grows, plus a jolt at the first pan blast. */
		f.shake = 0.12f + 0.30f * Ease.smooth(Ease.span(t, 11.299999f, 16.8f))
				+ 0.50f * Ease.pulse(t, crossBorn[SOULS], 0.03f, 0.7f);
	}

	/** Epilogue: a slow drift toward the head on the horizon. */
	private void end(Frame f, float t) {
		float k = Ease.smooth(Ease.span(t, Timings.ThirdImpact.HEAD, Timings.ThirdImpact.FILM_END));
		Vector3f eye = endEye(t);
		// Aims below the head centre along headAt, 1.4 units at first and 1.1 at the end.
		Vector3f at = headCentre().sub(new Vector3f(headAt).mul(1.4f - 0.3f * k));
		Vector3f sway = new Vector3f(at).sub(eye).cross(new Vector3f(eye).normalize()).normalize();
		// A one-unit sideways shift, perpendicular to both the line of sight and the radial up,
		// sets the head off centre.
		at.sub(sway.mul(1.0f));
		f.spacePos.set(eye.x, eye.y, eye.z);
		f.spaceLookAt(at.x, at.y, at.z, eye, 0);
		f.spaceFov = 40;
	}

	/** The epilogue eye: just in front of the head, rising and backing off as it drifts. */
	private Vector3f endEye(float t) {
		float k = Ease.smooth(Ease.span(t, Timings.ThirdImpact.HEAD, Timings.ThirdImpact.FILM_END));
		// Drifts from 0.19 to 0.22 toward headFront while the altitude rises from 1.2 to 1.7.
		float ang = 0.19f + 0.03f * k;
		return surface(new Vector3f(headAt).mul(class_3532.method_15362(ang)).add(new Vector3f(headFront).mul(class_3532.method_15374(ang))).normalize(), 1.2f + 0.5f * k);
	}

	/** The head's pose: radial up, front carried onto the tangent plane. */
	private Quaternionf headTurn() {
		// e1 is perpendicular to both site and e2, so headFront is already perpendicular to headAt
		// and this projection removes nothing. It keeps the frame orthonormal should either
		// change.
		Vector3f up = new Vector3f(headAt), fwd = new Vector3f(headFront).sub(new Vector3f(up).mul(headFront.dot(up))).normalize();
		Vector3f right = new Vector3f(up).cross(fwd).normalize();
		// Columns: model X goes to right, Y to up, Z to fwd.
		return new Quaternionf().setFromNormalized(new Matrix3f(right, up, fwd));
	}

	/** The head model's origin, sunk below the surface. */
	private Vector3f headBase() { return surface(headAt, -8.4f); }

	/** The centre of the head's visible part (above the sea line) in world space. */
	private Vector3f headCentre() {
		Vector3f min = new Vector3f(), max = new Vector3f();
		head.extent(0, min, max);
		Vector3f p = head.pivot();
		// The bottom is raised to the sea line HEAD_SEA, so the centre is taken over the part
		// above the water only.
		float top = max.y + p.y, crop = Math.max(min.y + p.y, HEAD_SEA);
		Vector3f centre = new Vector3f((min.x + max.x) * 0.5f + p.x, (top + crop) * 0.5f, (min.z + max.z) * 0.5f + p.z);
		// Uniform scale commutes with the rotation, so scaling after the turn gives the same
		// point.
		return headTurn().transform(centre).mul(HEAD_SCALE).add(headBase());
	}

	// --- space -----------------------------------------------------------------------------------

	@Override public void drawSpace(SpaceCanvas c, Frame f, float t) {
		FilmKit.milkyWay(c, 0.75f);
		/** How far the planet has turned red. */
		float red = Ease.smooth(Ease.span(t, 11.799999f, 18.8f));
		c.lighting.sun(TO_SUN, 3.1f, 0xFFFFFF);
		c.lighting.fill(new Vector3f(site).negate(), 0.3f, Geo.mix(0xC8D4EC, 0xD06060, red));
		c.lighting.ambient = 0.10f;
		moon(c, t);
		planet(c, t, red);
		/** Before the epilogue the torn ground is drawn; after it, the sea. */
		if (t < Timings.ThirdImpact.HEAD) ground.draw(c, t, red, TO_SUN);
		else sea(c, t);
		// Starts 0.1 before the pan shot does.
		if (t >= 8.199999f && t < 18.4f) pan.draw(c, red);
		if (t < Timings.ThirdImpact.HEAD) {
			her(c, t);
			dust(c, t);
			debris(c, t);
			fallDebris(c, t);
		} else headOnTheHorizon(c);
		crosses(c, t);
		explosions(c, t);
		souls(c, t);
		blood(c, t);
	}

	// ----- the planet ----------------------------------------------------------------------------

	private void moon(SpaceCanvas c, float t) {
		Vector3f m = new Vector3f(site).mul(240f).add(new Vector3f(e1).mul(520f)).add(new Vector3f(e2).mul(-260f));
		FilmKit.moon(c, m.x, m.y, m.z, 26f);
	}

	private void planet(SpaceCanvas c, float t, float red) {
		/** Cosine of the cap around the site left out of the globe; no cap in the epilogue. */
		float axis = t < Timings.ThirdImpact.HEAD ? class_3532.method_15362(0.488f) : 2f;
		class_4588 vc = c.solidTexAt(Textures.EARTH, 0, 0, 0, planet, 1f);
		sphere(vc, axis, 1f);
		/** The red Earth fades in over the true one. */
		if (red > 0.004f) sphere(c.translucentTexAt(EARTH_RED, 0, 0, 0, planet, 1f), axis, red);
		/** Clouds fade with the red, thin out around the site and around the pan,
		 *  and are dimmed on the night side. */
		float clouds = 0.85f * (1 - red);
		if (clouds > 0.01f) {
			// The mask lambda gets model-space points, so site, sun and the pan centre are turned
			// back by the inverse of planet. This local site shadows the field.
			Quaternionf iv = new Quaternionf(planet).conjugate();
			Vector3f site = iv.transform(new Vector3f(this.site)), sun = iv.transform(new Vector3f(TO_SUN));
			Vector3f front = iv.transform(new Vector3f(pan.centre));
			c.shellMasked(Textures.EARTH_CLOUDS, 0, 0, 0, 101.2f, 0, planet, 0xFFFFFF, false, (x, y, z) -> {
				// The clamp keeps rounding just past ±1 from turning acos into NaN.
				float aimed = Ease.smooth(((float) Math.acos(class_3532.method_15363(x * site.x + y * site.y + z * site.z, -1, 1)) - 0.55f) / 0.25f);
				aimed *= Ease.smooth(((float) Math.acos(class_3532.method_15363(x * front.x + y * front.y + z * front.z, -1, 1)) - 0.42f) / 0.2f);
				// Floored at 0.08, so clouds on the night side stay faint instead of vanishing.
				float sunF = class_3532.method_15363((x * sun.x + y * sun.y + z * sun.z) * 1.4f + 0.25f, 0.08f, 1);
				return clouds * aimed * sunF;
			});
		}
		/** The atmosphere shows only once the camera is high enough. */
		float alt = (float) c.cameraPos().length() - R;
		// Starts at altitude 18 and ramps over the next 50 units.
		float threshold = Ease.smooth((alt - 18f) / 50f);
		if (threshold > 0)
			c.atmosphere(0, 0, 0, R, Geo.mix(0x6FA8FF, 0xD0303A, red), 0.7f * threshold);
	}

	/** A lit globe whose quads lying fully inside the cap around the site
	 *  (cosine above {@code axis}) are left out. */
	private void sphere(class_4588 vc, float axis, float alpha) {
		// A (rings+1) × (seg+1) grid. The last column repeats the first with texture u = 1, so the
		// texture wraps without a seam.
		int rings = 128, seg = 256;
		/** World to model: the inverse turn. */
		Quaternionf iv = new Quaternionf(planet).conjugate();
		// hidden is tested in model space, where the grid lies, so site is turned back first.
		Vector3f site = iv.transform(new Vector3f(this.site)), sun = iv.transform(new Vector3f(TO_SUN));
		float[] mx = new float[(rings + 1) * (seg + 1)], my = new float[mx.length], mz = new float[mx.length];
		int[] colors = new int[mx.length];
		boolean[] hidden = new boolean[mx.length];
		for (int i = 0; i <= rings; i++) {
			float lat = ((float) i / rings - 0.5f) * 3.1415927f;
			for (int j = 0; j <= seg; j++) {
				float lon = (float) j / seg * 6.2831855f;
				int k = i * (seg + 1) + j;
				float x = class_3532.method_15362(lon) * class_3532.method_15362(lat), y = -class_3532.method_15374(lat),
						z = class_3532.method_15374(lon) * class_3532.method_15362(lat);
				mx[k] = x; my[k] = y; mz[k] = z;
				float ndl = x * sun.x + y * sun.y + z * sun.z;
				// Broad terminator, the night side held just above black.
				colors[k] = Geo.argb(alpha, Geo.scale(0xFFFFFF, 0.04f + 0.96f * class_3532.method_15363(ndl * 1.2f + 0.1f, 0, 1)));
				hidden[k] = x * site.x + y * site.y + z * site.z > axis;
			}
		}
		Vector3f p = new Vector3f();
		for (int i = 0; i < rings; i++) for (int j = 0; j < seg; j++) {
			int a = i * (seg + 1) + j, b = a + 1, cI = a + seg + 1, dI = cI + 1;
			// A quad is dropped only when all four corners are hidden, so the cut edge follows the
			// grid.
			if (hidden[a] && hidden[b] && hidden[cI] && hidden[dI]) continue;
			for (int k : new int[] { a, b, dI, cI }) {
				p.set(mx[k], my[k], mz[k]).mul(R);
				Geo.vertex(vc, p.x, p.y, p.z, (float) (k % (seg + 1)) / seg, (float) (k / (seg + 1)) / rings, colors[k]);
			}
		}
	}

	// ----- her -----------------------------------------------------------------------------------

	private void her(SpaceCanvas c, float t) {
		float clip = clip(t);
		/** The body is cut against the planet sphere. */
		c.figure(body, ORIGIN.x, ORIGIN.y, ORIGIN.z, new Quaternionf(), S, clip, EARTH_CUT);
		// From 2.85 the glow's radius grows to 42 by 6.8.
		if (t > 2.85f) {
			Vector3f c0 = socket("chest", t);
			float k = Ease.span(t, 2.85f, 6.7999997f);
			/** Dimmed as she dies. */
			float dim = 1 - 0.6f * Ease.span(t, Timings.ThirdImpact.DEATH, Timings.ThirdImpact.LAID);
			c.glow(c0.x, c0.y, c0.z, 42f * k, Geo.argb(0.05f * k * dim, 0xE8E4FF));
		}
		ball(c, t);
	}

	/** The ball between her palms: grows in around the souls, gone at her death. */
	private void ball(SpaceCanvas c, float t) {
		float grow = Ease.smooth(Ease.span(t, Timings.ThirdImpact.SOULS - 0.6f, Timings.ThirdImpact.SOULS + 2.5f));
		float out = 1 - Ease.span(t, Timings.ThirdImpact.DEATH, Timings.ThirdImpact.DEATH + 0.8f);
		float a = grow * out;
		if (a <= 0) return;
		Vector3f l = socket("palm.L", t), r = socket("palm.R", t), m = new Vector3f(l).add(r).mul(0.5f);
		// At least 0.5, else 0.45 × the palm gap, scaled from half to full by grow.
		float size = Math.max(0.5f, l.distance(r) * 0.5f * 0.9f) * (0.5f + 0.5f * grow);
		/** A fast, fine flicker. */
		float flick = 0.9f + 0.1f * class_3532.method_15374(t * 7f);
		/** Beams from the ground below up to the ball, then glows and a bloom shell. */
		Vector3f below = surface(m, 0);
		c.beam(below.x, below.y, below.z, m.x, m.y, m.z, size * 7f, size * 1.6f, Geo.argb(0f, BALL), Geo.argb(0.35f * a, BALL));
		c.beam(below.x, below.y, below.z, m.x, m.y, m.z, size * 2.5f, size * 0.8f, Geo.argb(0.1f * a, SOUL), Geo.argb(0.5f * a, SOUL));
		c.glow(m.x, m.y, m.z, size * 9f, Geo.argb(0.22f * a, BALL));
		c.glow(m.x, m.y, m.z, size * 3.2f, Geo.argb(0.75f * a * flick, BALL));
		c.glow(m.x, m.y, m.z, size * 1.6f, Geo.argb(0.9f * a, 0xFF6A5A));
		c.atmosphere(m.x, m.y, m.z, size, BALL, 0.8f * a);
		/** Small sparks orbiting inside the ball. */
		class_5819 sh = class_5819.method_43049(strike.seed ^ 0xBA11L);
		for (int i = 0; i < 46; i++) {
			float th = sh.method_43057() * 6.2831855f + t * (0.6f + sh.method_43057());
			float ph = (sh.method_43057() - 0.5f) * 3.1415927f;
			float rr = size * 0.85f * (float) Math.sqrt(sh.method_43057());
			float x = m.x + class_3532.method_15362(th) * class_3532.method_15362(ph) * rr, y = m.y + class_3532.method_15374(ph) * rr,
					z = m.z + class_3532.method_15374(th) * class_3532.method_15362(ph) * rr;
			c.glow(x, y, z, size * 0.35f, Geo.argb(0.8f * a, 0xFFC0B0));
		}
	}

	// ----- the crosses ---------------------------------------------------------------------------

	/**
	 * The cross field: bright during the pan shot and dimming there in two
	 * steps, faint afterwards and fading out before the epilogue.
	 */
	private void crosses(SpaceCanvas c, float t) {
		if (t < 8.299999f) return;
		float dying = 1 - Ease.smooth(Ease.span(t, Timings.ThirdImpact.LAID - 4f, Timings.ThirdImpact.HEAD));
		float bright = 0.16f * dying, eat = 1;
		if (t < 18.4f) {
			bright = class_3532.method_16439(Ease.smooth(Ease.span(t, 10.299999f, 13.299999f)), 0.5f, 0.26f);
			bright = class_3532.method_16439(Ease.smooth(Ease.span(t, 13.799999f, 16.5f)), bright, 0.10f);
			eat = 1 - 0.75f * Ease.smooth(Ease.span(t, 10.799999f, 13.299999f));
			eat *= 1 - 0.65f * Ease.smooth(Ease.span(t, 13.799999f, 16.199999f));
		}
		if (bright > 0) c.crossField(field, t, bright, 1, eat, CROSS_CORE, Geo.scale(CROSS_GLOW, 0.45f));
	}

	/** A burst at each fresh death among the pan's first crossmen during the pan
	 *  shot: a white flash, warm fire and rising smoke. At most 16 a frame, only
	 *  near the camera. */
	private void explosions(SpaceCanvas c, float t) {
		if (t < 8.299999f || t >= 18.4f) return;
		Vector3f cam = new Vector3f((float) c.cameraPos().x, (float) c.cameraPos().y, (float) c.cameraPos().z);
		int drawn = 0;
		/** Birth is monotone in index: start from the youngest one already born. */
		int start = SOULS + PAN_EXPLOSIONS - 1;
		while (start >= SOULS && crossBorn[start] > t) start--;
		for (int k = start; k >= SOULS && drawn < 16; k--) {
			float age = t - crossBorn[k];
			// Walking backwards, every later index is older still, so the first one past 4.5 ends
			// the scan. Crossmen skipped for distance don't count toward the 16.
			if (age > 4.5f) break;
			Vector3f p = new Vector3f(crossBase[k * 3], crossBase[k * 3 + 1], crossBase[k * 3 + 2]);
			if (p.distance(cam) > 26f) continue;
			drawn++;
			/** Later bursts are fainter. */
			float cull = 1 - 0.6f * (k - SOULS) / PAN_EXPLOSIONS;
			Vector3f out = new Vector3f(p).normalize();
			float h = crossHeight[k];
			float seed = ThirdImpactGround.hash(k * 613 + 11);
			/** White flash, fast and gone. */
			float flash = (float) Math.exp(-age * 7f);
			if (flash > 0.02f) {
				float core = h * (0.6f + 0.8f * Ease.out(age / 0.2f));
				Vector3f p0 = new Vector3f(p).add(new Vector3f(out).mul(h * 0.25f));
				c.glow(p0.x, p0.y, p0.z, core, Geo.argb(0.32f * flash * cull, 0xF4FFE8));
			}
			/** Warm fire: rises, swells, dies. */
			float fire = Math.max(0, 1 - age / 1.6f);
			if (fire > 0) {
				float grow = Ease.out(age / 0.6f);
				Vector3f c1 = new Vector3f(p).add(new Vector3f(out).mul(h * (0.14f + 0.3f * age)));
				c.glow(c1.x, c1.y, c1.z, h * (0.26f + 0.36f * grow), Geo.argb(0.34f * fire * fire * cull, FIRE));
				c.glow(c1.x, c1.y, c1.z, h * (0.13f + 0.18f * grow), Geo.argb(0.42f * fire * fire * fire * cull, FIRE_HOT));
			}
			/** Dark smoke: rises and spreads, then fades. */
			float smoke = Math.min(1, age * 2.5f) * Math.max(0, 1 - age / 4.5f);
			if (smoke > 0 && age > 0.15f) {
				Vector3f c2 = new Vector3f(p).add(new Vector3f(out).mul(h * (0.20f + 0.30f * age)));
				c.haze(Textures.SMOKE, c2.x, c2.y, c2.z, h * (0.28f + 0.24f * age), seed * 6 + age * 0.2f, Geo.argb(0.30f * smoke * cull, SMOKE));
			}
		}
	}

	/**
	 * The souls flying to the ball, a beam each, sampled every
	 * {@link #SOUL_EVERY}th crossman.
	 */
	private void souls(SpaceCanvas c, float t) {
		if (t < Timings.ThirdImpact.SOULS - 1 || t > Timings.ThirdImpact.DEATH + 0.4f) return;
		float clean = 1 - Ease.span(t, Timings.ThirdImpact.DEATH - 0.2f, Timings.ThirdImpact.DEATH + 0.4f);
		Vector3f ball = new Vector3f(socket("palm.L", t)).add(socket("palm.R", t)).mul(0.5f);
		for (int k = 0; k < SOULS; k += SOUL_EVERY) {
			float birth = crossBorn[k];
			// The break treats births as rising with k, so once a sample is unborn or born too
			// close to the death, every later sample is skipped too. With SOUL_EVERY = 105 at most
			// 4000 beams are drawn.
			if (birth > t || birth > Timings.ThirdImpact.DEATH - 2) break;
			float h = ThirdImpactGround.hash(k * 911 + 17);
			/** Release times are spread over the charge, never before the death. */
			float start = Math.max(birth + 0.35f, class_3532.method_16439(h, Timings.ThirdImpact.SOULS - 0.4f, Timings.ThirdImpact.DEATH - 3f));
			float span = 2 + 2.2f * ThirdImpactGround.hash(k * 577 + 3);
			float u = (t - start) / span;
			if (u < 0 || u >= 1) continue;
			float nx = crossDir[k * 3], ny = crossDir[k * 3 + 1], nz = crossDir[k * 3 + 2], h0 = crossHeight[k];
			/** A curve rising off the cross and bending down into the ball. */
			Vector3f p0 = new Vector3f(nx, ny, nz).mul(R + h0 * 0.8f);
			// The control point sits above the cross by half the distance to the ball, so the path
			// arcs up before bending in.
			float rise = p0.distance(ball) * 0.5f;
			Vector3f p1 = new Vector3f(nx, ny, nz).mul(R + h0 * 0.8f + rise);
			float e = Ease.inOut(u);
			Vector3f p = bezier(p0, p1, ball, e);
			// The tail trails 0.04 behind in eased progress.
			Vector3f tail = bezier(p0, p1, ball, Math.max(0, e - 0.04f));
			// Ramps in over the first quarter of the flight and out over the last sixth, times
			// clean.
			float fade = Math.min(1, u * 4) * Math.min(1, (1 - u) * 6) * clean;
			c.beam(tail.x, tail.y, tail.z, p.x, p.y, p.z, 0.22f, 0.5f, Geo.argb(0f, SOUL), Geo.argb(0.55f * fade, SOUL));
			c.glow(p.x, p.y, p.z, 1.1f, Geo.argb(0.75f * fade, 0xFF8A70));
		}
	}

	/** Quadratic Bézier. */
	private static Vector3f bezier(Vector3fc a, Vector3fc b, Vector3fc c, float u) {
		float v = 1 - u;
		return new Vector3f(a).mul(v * v).add(new Vector3f(b).mul(2 * v * u)).add(new Vector3f(c).mul(u * u));
	}

	/** The blood thrown from her neck at her death. */
	private void blood(SpaceCanvas c, float t) {
		if (t < Timings.ThirdImpact.DEATH || t > Timings.ThirdImpact.HEAD) return;
		class_5819 br = class_5819.method_43049(strike.seed ^ 0xB100DL);
		int n = 900;
		for (int i = 0; i < n; i++) {
			float frac = (float) i / n;
			// Release times grow quadratically: the middle drop leaves at DEATH + 0.7, the last
			// near DEATH + 2.8.
			float born = Timings.ThirdImpact.DEATH + 2.8f * frac * frac;
			float speed = 16 + 24 * br.method_43057(), sx = (br.method_43057() - 0.5f) * 0.5f,
					sy = (br.method_43057() - 0.5f) * 0.5f, sz = (br.method_43057() - 0.5f) * 0.5f, drop = 0.25f + 0.55f * br.method_43057();
			// Every random draw for this drop happens before this skip, so each index reads the
			// same numbers on every frame no matter which drops are skipped.
			if (born > t || t - born > 4.5f) continue;
			float age = t - born, life = 4.5f;
			/** Thrown from the neck, away from the chest and along -e2, with some spread. */
			Vector3f origin = socket("neck", born);
			Vector3f chest0 = socket("chest", born);
			Vector3f dir = new Vector3f(origin).sub(chest0).normalize()
					.add(new Vector3f(e2).mul(-0.75f)).normalize()
					.add(sx, sy, sz).normalize();
			Vector3f vel = dir.mul(speed * (1 - 0.35f * frac));
			Vector3f head = new Vector3f(origin).add(new Vector3f(vel).mul(age));
			// The inward offset grows as 3·age²: 12 units at age 2.
			head.sub(new Vector3f(head).normalize().mul(3f * age * age)); // gravity toward the planet
			Vector3f tail = new Vector3f(head).sub(new Vector3f(vel).mul(0.06f));
			// Fades in over the first 1/12 s and out linearly to zero at life.
			float fade = (1 - age / life) * Math.min(1, age * 12);
			c.beam(tail.x, tail.y, tail.z, head.x, head.y, head.z, drop * 1.8f, drop, Geo.argb(0.5f * fade, BLOOD_DARK), Geo.argb(0.9f * fade, BLOOD));
		}
		/** A short red burst at the neck. */
		float pool = Ease.pulse(t, Timings.ThirdImpact.DEATH + 0.05f, 0.05f, 0.8f);
		if (pool > 0) {
			Vector3f c0 = socket("neck", t);
			c.glow(c0.x, c0.y, c0.z, 9f * pool, Geo.argb(0.6f * pool, 0xC0101C));
		}
	}

	/** Dust rising from the tears, the ring and billows where the body lands,
	 *  and the smoke around the pit. */
	private void dust(SpaceCanvas c, float t) {
		if (t < 0.4f) return;
		Vector3f p = new Vector3f();
		int i = 0;
		for (float[] tear : ground.openTears(t)) {
			float age = t - tear[2];
			if (age < 0 || age > 6) continue;
			float a = Math.min(1, age * 3) * (1 - age / 6);
			ground.onPlane(tear[0], tear[1], 0.8f + 2.2f * age, p);
			// Every tear still counts toward i, so only every other one gets a puff.
			if (i % 2 == 0) c.haze(Textures.SMOKE, p.x, p.y, p.z, 2.5f + 2.2f * age, i * 1.7f + age * 0.3f, Geo.argb(0.22f * a, DUST));
			i++;
		}
		float since = t - ThirdImpactGround.LAND;
		/** The landing: a flash and a dust ring spreading from the chest. */
		if (since > 0 && since < 5) {
			Vector3f site = socket("chest", Timings.ThirdImpact.LAID);
			Vector3f normal = new Vector3f(site).normalize();
			Vector3f u = new Vector3f(normal).cross(e1).normalize(), v = new Vector3f(normal).cross(u).normalize();
			float glare = Ease.pulse(t, ThirdImpactGround.LAND, 0.04f, 0.9f);
			if (glare > 0) { Vector3f g = new Vector3f(normal).mul(R + 3.0f); c.glow(g.x, g.y, g.z, 30f + 30f * glare, Geo.argb(0.5f * glare, 0xFFE6D0)); }
			float ring = 6f + 34f * Ease.out(since / 5f);
			float mute = Math.min(1, since * 4) * (1 - Ease.span(since, 2.5f, 5));
			for (int k = 0; k < 64; k++) {
				float th = k / 64f * 6.2831855f;
				Vector3f dir = new Vector3f(u).mul(class_3532.method_15362(th)).add(new Vector3f(v).mul(class_3532.method_15374(th)));
				// ring / R is an angle, so ring is the arc length on the surface: the ring spreads
				// from 6 to 40 units.
				Vector3f q = new Vector3f(normal).mul(class_3532.method_15362(ring / R)).add(dir.mul(class_3532.method_15374(ring / R))).normalize().mul(101f + 1.5f * since);
				c.haze(Textures.SMOKE, q.x, q.y, q.z, 4f + 2.0f * since, k * 1.7f + since * 0.3f, Geo.argb(0.35f * mute, DUST));
			}
		}
		/** Billows rising along the fallen body. */
		if (since > 0 && since < 9) {
			class_5819 ds = class_5819.method_43049(strike.seed ^ 0xD057L);
			Vector3f center0 = socket("chest", Timings.ThirdImpact.LAID);
			Vector3f head0 = socket("crown", Timings.ThirdImpact.LAID);
			Vector3f hips0 = socket("pelvis", Timings.ThirdImpact.LAID);
			for (int k = 0; k < 40; k++) {
				float pick = ds.method_43057();
				Vector3f along = pick < 0.5f ? new Vector3f(hips0).lerp(center0, pick * 2) : new Vector3f(center0).lerp(head0, (pick - 0.5f) * 2);
				Vector3f normal = new Vector3f(along).normalize();
				float side = (ds.method_43057() - 0.5f) * 2;
				Vector3f u = new Vector3f(normal).cross(e1).normalize();
				float rise = 1 + 6 * since * (0.5f + 0.5f * ds.method_43057()) - 0.25f * since * since;
				p.set(normal).mul(R + Math.max(0.5f, rise)).add(new Vector3f(u).mul(side * (7 + 3 * since)));
				float mute = Math.min(1, since * 3) * (1 - Ease.span(since, 3, 9));
				c.haze(Textures.SMOKE, p.x, p.y, p.z, 5f + 3.5f * since, k * 1.3f + since * 0.2f, Geo.argb(0.30f * mute, DUST));
			}
		}
		/** A ring of smoke around the opening pit. */
		float opened = ThirdImpactGround.pit(t);
		if (opened > 0 && t < 12.35f) {
			float age = t - ThirdImpactGround.BREAK;
			for (int k = 0; k < 28; k++) {
				float ang = k / 28f * 6.2831855f + 0.3f * class_3532.method_15374(k * 3.1f), h = 1.5f + 4.5f * age * (0.6f + 0.4f * ThirdImpactGround.hash(k));
				ground.onPlane(class_3532.method_15362(ang) * (opened + 2 + age), class_3532.method_15374(ang) * (opened + 2 + age), h, p);
				float mute = Math.min(1, age * 2) * (1 - Ease.span(age, 3, 9));
				c.haze(Textures.SMOKE, p.x, p.y, p.z, 5f + 3f * age, k * 0.9f + age * 0.2f, Geo.argb(0.26f * mute, DUST));
			}
		}
	}

	/**
	 * Chunks thrown up on both sides of the body when it lands: 120 boxes along
	 * the body, launched outward, falling back and shrinking away.
	 */
	private void fallDebris(SpaceCanvas c, float t) {
		float age = t - ThirdImpactGround.LAND;
		if (age < 0 || age > 5f) return;
		class_5819 fr = class_5819.method_43049(strike.seed ^ 0xF411DL);
		Vector3f chest = socket("chest", Timings.ThirdImpact.LAID);
		Vector3f crown = socket("crown", Timings.ThirdImpact.LAID);
		Vector3f pelvis = socket("pelvis", Timings.ThirdImpact.LAID);
		for (int i = 0; i < 120; i++) {
			float pick = fr.method_43057();
			Vector3f along = pick < 0.5f ? new Vector3f(pelvis).lerp(chest, pick * 2)
					: new Vector3f(chest).lerp(crown, (pick - 0.5f) * 2);
			Vector3f normal = new Vector3f(along).normalize();
			Vector3f u = new Vector3f(normal).cross(e1).normalize();
			float side = fr.method_43056() ? 1 : -1;
			float age0 = fr.method_43057() * 0.4f, a = age - age0;
			if (a < 0) continue;
			float rise = (6f + 11f * fr.method_43057()) * a - 4.5f * a * a;
			if (rise < -1) continue;
			float out = 6f + 2f * fr.method_43057() + (4f + 8f * fr.method_43057()) * a;
			float scale = (0.4f + 0.9f * fr.method_43057()) * (1 - Ease.span(age, 4, 5));
			Vector3f p = new Vector3f(normal).mul(R + Math.max(0, rise)).add(new Vector3f(u).mul(side * out));
			float s0 = fr.method_43057() * 6;
			Quaternionf spin = new Quaternionf().rotateXYZ(s0 * a, s0 * 0.7f * a, s0 * 0.3f);
			int soil = 0x4A3A2E;
			class_4588 vc = c.solidAt(p.x, p.y, p.z, spin, scale);
			Geo.orientedBox(vc, new Vector3f(), new Vector3f(1, 0, 0), new Vector3f(0, 1, 0), new Vector3f(0, 0, 1), 1.0f, 0.70f, 0.85f, soil, 1f);
		}
	}

	/** Chunks thrown out of the opening pit during the front shot, falling back
	 *  and shrinking away before the shot ends. */
	private void debris(SpaceCanvas c, float t) {
		float burst = t - ThirdImpactGround.BREAK;
		if (burst < 0 || t > SIDE) return;
		class_5819 dr = class_5819.method_43049(strike.seed ^ 0xDEB815L);
		Vector3f p = new Vector3f(), shade = new Vector3f();
		for (int i = 0; i < 110; i++) {
			float ang = dr.method_43057() * 6.2831855f, age0 = dr.method_43057() * 1.4f,
					up = 8 + 13 * dr.method_43057(), out = 3 + 6 * dr.method_43057(),
					scale = (0.12f + 0.30f * dr.method_43057()) * (1 - Ease.span(t, 6.0499997f, SIDE));
			float s = dr.method_43057() * 6; // spin rate
			float a = burst - age0;
			if (a < 0) continue;
			// Back at ground height when a = up / 4.5; more than 1 below is dropped.
			float y = up * a - 4.5f * a * a; // thrown up, then gravity
			if (y < -1) continue;
			/** Launched from the pit's rim as it was when the chunk left. */
			float reach = ThirdImpactGround.pit(ThirdImpactGround.BREAK + age0) + 1 + out * a;
			ground.onPlane(class_3532.method_15362(ang) * reach, class_3532.method_15374(ang) * reach, y, p);
			shade.set(p).normalize();
			Quaternionf spin = new Quaternionf().rotateXYZ(s * a, s * 0.7f * a, s * 0.3f);
			class_4588 vc = c.solidAt(p.x, p.y, p.z, spin, scale);
			Geo.orientedBox(vc, new Vector3f(), new Vector3f(1, 0, 0), new Vector3f(0, 1, 0), new Vector3f(0, 0, 1), 1.0f, 0.70f, 0.85f, 0x4A3A2E, 1f);
		}
	}

	/** The head on the horizon, under its own lighting. */
	private void headOnTheHorizon(SpaceCanvas c) {
		Vector3f up = new Vector3f(headAt);
		Vector3f fwd = new Vector3f(headFront).sub(new Vector3f(up).mul(headFront.dot(up))).normalize();
		Vector3f right = new Vector3f(up).cross(fwd).normalize();
		Quaternionf turn = headTurn();
		Vector3f base = headBase();
		// Replaces the sun, fill and ambient set in drawSpace. It runs after planet and sea.
		c.lighting.sun(new Vector3f(up).mul(0.8f).add(new Vector3f(fwd).mul(0.45f)).add(new Vector3f(right).mul(0.35f)).normalize(), 2.3f, 0xFFFFFF);
		c.lighting.fill(new Vector3f(fwd).mul(0.6f).sub(new Vector3f(up).mul(0.4f)).normalize(), 0.35f, 0xC8B8FF);
		c.lighting.ambient = 0.20f;
		c.figure(head, base.x, base.y, base.z, turn, HEAD_SCALE, 0, new Vector4f(0, -39.44f, 0, 40f));
	}

	/** The sea around the head: a disc of rings on the globe, coloured by how
	 *  grazing the view is, and two glow bands on the horizon behind the head. */
	private void sea(SpaceCanvas c, float t) {
		Vector3d cam = c.cameraPos();
		Vector3f eye = new Vector3f((float) cam.x, (float) cam.y, (float) cam.z);
		Vector3f centre = new Vector3f(headAt);
		Vector3f su = new Vector3f(headFront).sub(new Vector3f(centre).mul(headFront.dot(centre))).normalize();
		Vector3f sv = new Vector3f(centre).cross(su).normalize();
		final float SHELF = 0.55f;
		int ring0 = 48, sec0 = 160;
		float[] sx = new float[(ring0 + 1) * (sec0 + 1) * 3];
		int[] sc = new int[(ring0 + 1) * (sec0 + 1)];
		Vector3f p = new Vector3f(), view = new Vector3f();
		for (int i = 0; i <= ring0; i++) {
			// Exponent 1.6 packs rings toward the head; the outer ring sits 0.55 from headAt.
			float bay = SHELF * (float) Math.pow((float) i / ring0, 1.6);
			for (int j = 0; j <= sec0; j++) {
				float lon = j * 6.2831855f / sec0;
				p.set(centre).mul(class_3532.method_15362(bay))
						.add(new Vector3f(su).mul(class_3532.method_15362(lon) * class_3532.method_15374(bay)))
						.add(new Vector3f(sv).mul(class_3532.method_15374(lon) * class_3532.method_15374(bay)));
				Vector3f n = new Vector3f(p);
				// Just above R, so the sea covers the globe surface under it.
				p.mul(100.04f);
				int k = i * (sec0 + 1) + j;
				sx[k * 3] = p.x();
				sx[k * 3 + 1] = p.y();
				sx[k * 3 + 2] = p.z();
				view.set(p).sub(eye).normalize();
				// 0 looking straight down, 1 at grazing. The sixth power keeps SEA_FAR to
				// near-grazing views only.
				float fresnel = 1 - Math.abs(view.dot(n));
				sc[k] = 0xFF000000 | Geo.mix(SEA_NEAR, SEA_FAR, (float) Math.pow(fresnel, 6));
			}
		}
		class_4588 vcS = c.solidAt(0.0, 0.0, 0.0, new Quaternionf(), 1);
		for (int i = 0; i < ring0; i++) for (int j = 0; j < sec0; j++) {
			int k = i * (sec0 + 1) + j;
			for (int q : new int[]{k, k + sec0 + 1, k + sec0 + 2, k + 1})
				Geo.vertex(vcS, sx[q * 3], sx[q * 3 + 1], sx[q * 3 + 2], sc[q]);
		}
		/** The sky glow: two billboards standing on the horizon point toward the head. */
		Vector3f up = new Vector3f(eye).normalize();
		Vector3f toHead = headCentre().sub(eye);
		Vector3f flat = new Vector3f(toHead).sub(new Vector3f(up).mul(toHead.dot(up))).normalize();
		Vector3f across = new Vector3f(flat).cross(up).normalize();
		float altitude = eye.length() - R;
		// Dip of the horizon below level. Altitude is clamped to at least 0.01, so an eye at or
		// below R never gives acos an argument above 1. At altitude 1.7, acos(100 / 101.7) ≈ 0.18.
		float dip = (float) Math.acos(R / (R + Math.max(altitude, 0.01f)));
		float far = 160f;
		// 160 units out along the dip, so the glow stands on the horizon line toward the head.
		Vector3f ahead = new Vector3f(eye).add(new Vector3f(flat).mul(far * class_3532.method_15362(dip))).sub(new Vector3f(up).mul(far * class_3532.method_15374(dip)));
		class_4588 vcG = c.glowTexAt(SKY_GLOW, 0.0, 0.0, 0.0, new Quaternionf(), 1);
		Geo.billboard(vcG, new Vector3f(ahead).add(new Vector3f(up).mul(85f)), across, up,
			300f, 85f, 0f, Geo.argb(0.9f, SKY_VIOLET), 0f, 0f, 1f, 1f);
		Geo.billboard(vcG, new Vector3f(ahead).add(new Vector3f(up).mul(22f)), across, up,
			300f, 22f, 0f, Geo.argb(0.7f, SKY_PINK), 0f, 0f, 1f, 1f);
	}

	// ----- overlay -------------------------------------------------------------------------------

	@Override public void drawOverlay(FilmOverlay o, Frame f, float t) {
		int col = 0xE0283C;
		o.brackets(col, 0.6f);
		o.uplink("DF-22", "THIRD IMPACT", t, col, 0.9f);
		o.bottomRight("", "[" + Keys.skipName() + "] skip", col, 0.8f);
	}
}
