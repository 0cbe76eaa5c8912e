package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceMesh;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.strike.LastHourStrike;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client effects for the Last Hour: the three rings (mesh "chrono_ring"), the
 * ground marks, the smoke over the area, the dust of the collapse, and the
 * sound cues, screen-shake and flash amounts that the screen layer applies.
 */
public final class LastHourFx {
	/**
	 * Holds only constants and static helpers; the private constructor keeps it from being
	 * created.
	 */
	private LastHourFx() {}

	/** Warm amber tint. */
	public static final int AMBER = 0xE8C48A;
	public static final int SEPIA = 0xB89A6A;
	public static final int DUST = 0xA8987C;
	public static final int CREAM = 0xF4E4C4;

	/** Model radius of the chrono_ring mesh; ring scales are relative to it. */
	public static final float MODEL_RADIUS = 100f;

	/** Base point of the effects: the struck ground. */
	public static class_243 base(ClientStrike s) {
		return new class_243(s.target.field_1352, s.surfaceY, s.target.field_1350);
	}

	/**
	 * Effect time with the hold at t=29 taken out: time stands still at 29
	 * until 29.6, then runs on 0.6s behind.
	 */
	public static float worldTime(float t) {
		// Example: t=29.3 gives 29, and t=30 gives 29.4. Anything fed ft instead of t therefore
		// pauses for 0.6s.
		if (t < 29f) return t;
		if (t < 29.6f) return 29f;
		return t - (29.6f - 29.0f);
	}

	// ---- Rings -------------------------------------------------------------

	/** Lock-in time of each ring. */
	public static float lockTime(int ring) {
		// Any index other than 0 or 1 gets 8.0. Each lock is 1.5s after the one before.
		return ring == 0 ? 5.0f : (ring == 1 ? 6.5f : 8.0f);
	}

	/** World radius of a ring, scaled by strike size. */
	public static float ringRadius(ClientStrike s, int ring) {
		return LastHourStrike.RINGS[ring] * s.params.size();
	}

	/** Hover height per ring above the surface, scaled with strike size. */
	private static final float[] HEIGHTS = {95f, 135f, 175f};

	/** Turns per sky day for each ring; opposite signs keep them out of step. */
	private static final float[] TURNS = {0.06f, -0.12f, 0.25f};

	public static class_243 ringCentre(ClientStrike s, int ring, float t) {
		// Small strikes keep at least 0.6 of the base heights. Size 90 gives hovers of 57, 81 and
		// 105 above the surface.
		float scale = Math.max(0.6f, s.params.size() / 180f);
		double y = s.surfaceY + HEIGHTS[ring] * scale;
		// From 2.4s before its lock time each ring drops in from 600 blocks up,
		// landing on the lock.
		float lock = lockTime(ring);
		float down = Ease.span(t, lock - 2.4f, lock);
		// The cube makes the ring slow near the lock. Halfway through the drop (down=0.5) it is
		// still 75 blocks above its hover height.
		y += 600.0 * Math.pow(1.0 - down, 3);
		// t=31.6–36.1: the rings lift away.
		float shatter = Ease.span(t, 31.6f, 36.1f);
		y += 900.0 * shatter * shatter;
		return new class_243(s.target.field_1352, y, s.target.field_1350);
	}

	/** Show window: from its drop-in until t=36.1. */
	public static boolean ringShown(int ring, float t) {
		// This must start at the same lock-2.4 as the drop in ringCentre, or the ring would appear
		// mid-fall or hang hidden. Ring 0 shows from t=2.6.
		return t >= lockTime(ring) - 2.4f && t < 36.1f;
	}

	/** Ring spin angle: follows the sky's elapsed days, frozen from t=29. */
	public static float ringAngle(int ring, float t) {
		// The ring*0.7 rad offset keeps the three rings from starting in line.
		return (float) (LastHourSky.daysAt(Math.min(t, 29f)) * ((float) Math.PI * 2f)
				* TURNS[ring]) + ring * 0.7f;
	}

	/** Lamp energy: click-flash at lock-in, a pulse train that quickens with
	 * the sky's rate (t=9–29), dimmed after the collapse. */
	public static float ringLights(int ring, float t) {
		float lock = lockTime(ring);
		float settle = Ease.span(t, lock - 0.1f, lock + 0.25f);
		float flash = Ease.pulse(t, lock, 0f, 0.6f) * 1.6f;
		float preload = 1f;
		if (t >= 9f && t < 29f) {
			// This is the pulse frequency in Hz: 2.2 at t=9 (rate 0.08), rising to 19 once the
			// rate tops at 1.2.
			double rate = 1.0 + 15.0 * LastHourSky.rate(t);
			// Negative half-waves are cut to 0, so preload stays within 0.75..1.
			preload = 0.75f + 0.25f * (float) Math.max(0,
					Math.sin(t * rate * ((float) Math.PI * 2f)));
		}
		// The lamps dim over the collapse.
		float dim = 1f - 0.7f * Ease.span(t, 29.6f, 32.6f);
		return (settle * preload + flash) * dim;
	}

	/** A brief wobble after lock-in that dies out quickly, on top of the spin. */
	public static Quaternionf ringOrientation(int ring, float t) {
		float age = t - lockTime(ring);
		// The envelope decays by exp(-2.2) per second, to about 11% one second after lock.
		float tilt = age > 0 ? 0.035f * class_3532.method_15374(age * 11f)
				* (float)Math.exp(-age * 2.2f) : 0f;
		return new Quaternionf().rotateY(ringAngle(ring, t)).rotateX(tilt).rotateZ(tilt * 0.6f);
	}

	public static void poseRing(SpaceMesh.Part part, SpaceMesh.Pose pose, int ring, float t) {
		switch (part.group()) {
			// Even and odd gears turn opposite ways at different multiples of the ring angle, so
			// neighbouring gears counter-rotate.
			case "gear" -> pose.rotate(new Vector3f(0, 1, 0), ringAngle(ring, t)
					* (part.index() % 2 == 0 ? 9f : -7f));
			case "lamp" -> pose.lights(ringLights(ring, t) * 1.4f);
			default -> {}
		}
	}

	// ---- Main draw ---------------------------------------------------------

	public static void draw(WorldCanvas c, ClientStrike s, float t) {
		float R = s.params.size();
		class_243 core = base(s);
		double gy = s.surfaceY;
		// ft pauses through the 29–29.6 hold. The shadow angle and the smoke use it so they stop
		// with the sky.
		float ft = worldTime(t);

		// 1) Ground mark: amber circle at the strike radius and a small cream core.
		if (t >= 0.35f && t < 15.5f) {
			float mark = Ease.span(t, 0.35f, 0.75f);
			float hold = Ease.out(Ease.span(t, 0.55f, 1.95f));
			// The line width grows with strike size: size 200 gives 1.05.
			c.groundCircle(core, R, 0.45f + R * 0.003f, Geo.argb(0.45f * mark * hold, AMBER),
				0.25, 60, 0.55f * hold + 0.001f, t * 0.004f);
			c.groundCircle(core, 3f, 0.35f, Geo.argb(0.6f * mark, CREAM), 0.15, 12,
				0.5f, t * 0.25f);
		}

		// Sun trail across the sky while the blur is up.
		float nova = LastHourSky.blur(c.partialTick);
		// This runs whenever the blur is above 0, independent of the strike's own time.
		if (nova > 0f) sunTrail(c, nova);

		// 2) The rings.
		rings(c, s, t);

		// 3) Ring shadows (t=9–30.6): an amber circle under each ring, turning with it
		if (t >= 9f && t < 30.6f) {
		// The shadows fade in over 9–11 and out over the 0.6s after the hold ends.
		float shadow = Ease.span(t, 9f, 11f) * (1f - Ease.span(t, 29.6f, 30.6f));
		for (int i = 0; i < 3; i++) {
			float r = ringRadius(s, i);
			c.groundCircle(core, r, 0.8f, Geo.argb(0.3f * shadow, AMBER), 0.2, 36 + 18 * i,
				0.68f, ringAngle(i, ft) / ((float) Math.PI * 2f));
		}
		}

		// 4) Smoke over the area (t=15–29.6), growing as the days pass
		if (t >= 15f && t < 29.6f) {
			float grow = Ease.span(ft, 15.5f, 29.0f);
			float born = Ease.span(t, 15f, 16.5f);
			// the wind direction turns with the sky's days
			double days = LastHourSky.daysAt(ft);
			// The wind heading turns 2.4 rad per elapsed sky day.
			float drift = (float) (days * 2.4);
			double wxx = Math.cos(drift), wzz = Math.sin(drift);
			// The puff count scales with size and is kept within 30..260; size 180 gives 112.
			int n = class_3532.method_15340((int)(R / 1.6f), 30, 260);
			for (int i = 0; i < n; i++) {
				// Each property takes its hash from a different multiplier, so position, speed,
				// phase and spin do not move together.
				float a = s.hash(i * 7L) * ((float) Math.PI * 2f);
				// The square root pushes puffs outward so they do not bunch at the centre.
				double dist = R * Math.sqrt(s.hash(i * 11L));
				// Each puff loops through its life (0..1) at its own speed and phase. It pauses
				// while ft is held.
				float rise = (ft * (0.18f + 0.1f * s.hash(i * 13L)) + s.hash(i * 17L)) % 1.0f;
				// each puff rises and drifts downwind over its life
				double along = 26.0 * rise;
				class_243 at = new class_243(core.field_1352 + Math.cos(a) * dist + wxx * along,
					gy + 1.5 + rise * (6.0 + 10.0 * grow),
					core.field_1350 + Math.sin(a) * dist + wzz * along);
				float size = 6f + 9f * rise + 5f * grow;
				c.smoke(at, size, s.hash(i * 19L) * 6f + ft * 0.2f,
					Geo.argb((0.10f + 0.22f * grow) * class_3532.method_15374(rise * (float) Math.PI) * born, DUST));
			}
			// a warm glow pooled over the ground
			c.flatGlow(core.method_1031(0, 2, 0), R * 0.95f,
				Geo.argb((0.06f * grow + 0.05f * nova) * born, SEPIA));
		}

		// 5) Collapse (t>=29.6): a dust wall races outward, a dust cloud rises
		// over the area, then dust settles back down.
		if (t >= 29.6f) {
			float cs = t - 29.6f;
			float rr = 140f * cs;
			// The wall travels at 140 blocks/s and is dropped at 1.4R. For size 180 that is 252
			// blocks, reached 1.8s after the collapse.
			float reach = R * LastHourStrike.SHOCK_REACH;
			if (rr < reach) {
				// The wall fades across the last 40% of its travel.
				float faded = 1f - Ease.span(rr, reach * 0.6f, reach);
				int seg = class_3532.method_15340((int)(rr * 0.6f), 32, 256);
				c.wall(Textures.DUST, core, rr, gy - 2, gy + 10 + R * 0.05, seg,
					Geo.argb(0.55f * faded, DUST), Geo.argb(0f, DUST),
					0.02f, t * 0.25f);
			}
			// the dust cloud: plumes rise over the first seconds and thin out
			float pillar = Ease.span(cs, 0f, 1.2f) * (1f - Ease.span(cs, 8f, 20f));
			if (pillar > 0f) {
				int plumes = class_3532.method_15340((int)(R / 1.6f), 40, 220);
				for (int i = 0; i < plumes; i++) {
					float a = s.hash(i * 41L) * ((float) Math.PI * 2f);
					double rad = R * Math.sqrt(s.hash(i * 43L));
					// Each plume starts up to 0.8s late, so the cloud billows rather than rising
					// as one sheet.
					float rise = Ease.out(Ease.span(cs - s.hash(i * 47L) * 0.8f, 0f, 4.5f));
					class_243 at = new class_243(core.field_1352 + Math.cos(a) * rad,
						gy + 1 + rise * (14.0 + 22.0 * s.hash(i * 49L)),
						core.field_1350 + Math.sin(a) * rad);
					c.smoke(at, 8f + 14f * rise, s.hash(i * 53L) * 6f + t * 0.04f,
						Geo.argb(0.42f * pillar * (1f - 0.5f * rise), DUST));
				}
			}
			// settling dust: falls back down once the cloud starts to thin
			float ashT = Ease.span(cs, 2.5f, 5f) * (1f - Ease.span(cs, 16f, 26f));
			if (ashT > 0) {
				int motes = class_3532.method_15340((int)(R / 2.5f), 30, 140);
				for (int i = 0; i < motes; i++) {
					float a = s.hash(i * 59L) * ((float) Math.PI * 2f);
					double rad = R * 0.95 * Math.sqrt(s.hash(i * 61L));
					// One fall cycle lasts 25s (t·0.04). The sine fades each mote in at the top
					// and out at the bottom.
					float fall = (t * 0.04f + s.hash(i * 67L)) % 1f;
					class_243 at = new class_243(core.field_1352 + Math.cos(a) * rad,
						gy + 2 + (1f - fall) * 20.0,
						core.field_1350 + Math.sin(a) * rad);
					c.smoke(at, 7f + 9f * (1f - fall), s.hash(i * 71L) * 6f,
						Geo.argb(0.18f * ashT * class_3532.method_15374(fall * (float) Math.PI), SEPIA));
				}
				c.flatGlow(core.method_1031(0, 2, 0), R, Geo.argb(0.05f * ashT, SEPIA));
			}
		}
	}

	private static void rings(WorldCanvas c, ClientStrike s, float t) {
		boolean any = false;
		for (int i = 0; i < 3; i++) any |= ringShown(i, t);
		// Returning here skips loading the mesh and setting the lighting when no ring is visible.
		if (!any) return;

		SpaceMesh mesh = SpaceMesh.get("chrono_ring");
		light(c);
		float wt = worldTime(t);
		for (int i = 0; i < 3; i++) {
			if (!ringShown(i, t)) continue;
			// A lambda may capture only effectively final locals, so the loop index is copied.
			int ring = i;
			float scale = ringRadius(s, i) / MODEL_RADIUS;
			// The orientation uses world time, so spin and wobble pause through the hold, while
			// the position still follows raw t.
			c.model(mesh, ringCentre(s, i, t), ringOrientation(i, wt), scale,
				(part, pose) -> poseRing(part, pose, ring, t));
			// flash at lock-in
			float lock = Ease.pulse(t, lockTime(i), 0f, 0.8f);
			if (lock > 0) c.glow(ringCentre(s, i, t), ringRadius(s, i) * 0.5f * lock + 10f,
				Geo.argb(0.4f * lock, AMBER));
		}
	}

	private static void light(WorldCanvas c) {
		// While the blur is up, light comes from a fixed high sun; otherwise it
		// follows the world's sun.
		float b = LastHourSky.blur(c.partialTick);
		// Above half blur the world's sun position is ignored.
		if (b > 0.5f) {
			c.lighting.sun(new Vector3f(0.15f, 1.0f, 0.1f), 1.6f, 0xFFE8C8);
			c.lighting.fill(new Vector3f(0, -1, 0), 0.45f, 0x8A7658);
			c.lighting.ambient = 0.16f;
			return;
		}
		class_638 level = class_310.method_1551().field_1687;
		float angle = level == null ? 0f : level.method_8442(c.partialTick);
		Vector3f sun = new Vector3f(-class_3532.method_15374(angle), class_3532.method_15362(angle), 0f);
		// daylight is 0.3 with the sun on the horizon, reaches 1 at sun.y=0.175, and drops to 0
		// below sun.y=-0.075, where moonlight takes over.
		float daylight = class_3532.method_15363(sun.y * 4f + 0.3f, 0f, 1f);
		if (daylight > 0f) {
			c.lighting.sun(sun, 0.4f + 2.6f * daylight, daylight > 0.6f ? 0xFFF2DC : 0xFFB070);
		} else { // night: moonlight from the opposite side
			c.lighting.sun(new Vector3f(sun).negate(), 0.45f, 0x9AB0E0);
		}
		c.lighting.fill(new Vector3f(0, -1, 0), 0.25f + 0.35f * daylight, 0x8A7658);
		c.lighting.ambient = 0.04f + 0.12f * daylight;
	}

	private static void sunTrail(WorldCanvas c, float alpha) {
		double r = 380.0;
		// Glowing band along a tilted arc around the camera, faded below the horizon.
		float tilt = 0.61086524f; // 35°
		float ci = class_3532.method_15362(tilt), si = class_3532.method_15374(tilt);
		class_243 prev = null;
		float prevM = 0;
		// There are 65 points, 3.125° apart, spanning -100° to +100° along the arc.
		for (int i = 0; i <= 64; i++) {
			float ang = (-100f + i * 200f / 64) * ((float)Math.PI / 180f);
			double el = class_3532.method_15362(ang), az = class_3532.method_15374(ang);
			class_243 p = c.camera.method_1031(-az * r, el * ci * r, el * si * r);
			// The mask is 0 where the arc sits 0.06·r below camera height and full at 0.14·r above
			// it.
			float m = class_3532.method_15363((float)(el * ci + 0.06) * 5f, 0f, 1f);
			if (prev != null) {
				// Each segment takes the dimmer end, so segments crossing the horizon fade out
				// rather than poke through.
				float mm = Math.min(m, prevM);
				// Three nested beams get narrower and brighter toward the core of the band.
				c.beam(prev, p, (float)(r * 0.42), Geo.argb(0.14f * alpha * mm, 0xFFD8A0));
				c.beam(prev, p, (float)(r * 0.16), Geo.argb(0.26f * alpha * mm, 0xFFE8C4));
				c.beam(prev, p, (float)(r * 0.05), Geo.argb(0.4f * alpha * mm, 0xFFF6E4));
			}
			prev = p;
			prevM = m;
		}
	}

	/** Sound cues for the strike time stepping from {@code from} to {@code to}. */
	public static void cues(ClientStrike s, float from, float to, boolean filming) {
		class_243 core = base(s);
		float R = s.params.size();
		// Hearing range grows with strike size: size 200 gives 1200.
		double listenR = R * 3.0 + 600.0;

		if (crossed(from, to, 0.35f)) {}

		class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
		boolean near = eye.method_1022(core) < R * 2.0 + 400.0;
		// The world cue at 4.4 is skipped while filming and for far listeners.
		if (!filming && near && crossed(from, to, 4.4f)) {
			FilmSounds.world(ModSounds.LASTHOUR_WORLD, core.method_1031(0, 40, 0), 2.6f, 1.0f, listenR * 1.5);
		}

		// Crumbling at points spread over the area
		for (int i = 0; i < 6; i++) {
			// There are six crumbles, 2.1s apart, from 16.7 to 27.2. Each fires once, when time
			// steps over it.
			if (!crossed(from, to, 16.7f + i * 2.1f)) continue;
			float a = s.hash(i * 83L) * ((float) Math.PI * 2f);
			double d = R * (0.2 + 0.7 * s.hash(i * 89L));
			FilmSounds.world(ModSounds.LASTHOUR_CRUMBLE,
				new class_243(core.field_1352 + Math.cos(a) * d, core.field_1351 + 4.0,
					core.field_1350 + Math.sin(a) * d), 1.4f, 0.85f + 0.3f * s.hash(i), listenR);
		}

		// Collapse
		if (!near && crossed(from, to, 29.6f)) {
			FilmSounds.world(ModSounds.LASTHOUR_COLLAPSE, core, 2.4f, 1.0f, listenR * 2.0);
		}
	}

	static boolean crossed(float from, float to, float at) {
		// The strict from<at stops a cue firing twice when one step ends exactly on it and the
		// next begins there.
		return from < at && to >= at;
	}

	/** Screen-shake amplitude for a camera: a tremor that builds through
	 * t=15.5–29 and a jolt at the collapse, fading with horizontal distance. */
	public static float shake(ClientStrike s, float t, class_243 camera) {
		class_243 core = base(s);
		float R = s.params.size();
		double d = Math.sqrt((camera.field_1352 - core.field_1352) * (camera.field_1352 - core.field_1352)
			+ (camera.field_1350 - core.field_1350) * (camera.field_1350 - core.field_1350));
		// Full strength within the strike radius, falling to 0 at 500 blocks beyond it. Only
		// horizontal distance counts.
		float near = (float)class_3532.method_15350(1.0 - (d - R) / 500.0, 0.0, 1.0);
		// The tremor rises from 0.12 to 0.47 and stops at 29, before the collapse jolt.
		float tremor = t >= 15.5f && t < 29f ? 0.12f + 0.35f * Ease.span(t, 15.5f, 29f) : 0f;
		float collapse = 2.8f * Ease.pulse(t, 29.6f, 0.02f, 1.6f);
		return near * (tremor * (0.7f + 0.3f * class_3532.method_15374(t * 40f)) + collapse);
	}

	/** Whiteout amount for the screen layer: at t=15.5 and at the collapse. */
	public static float flash(ClientStrike s, float t, class_243 camera) {
		double d = camera.method_1022(base(s));
		// This falls off over 900 blocks beyond the strike radius, a wider reach than the shake.
		float near = (float) class_3532.method_15350(1.0 - (d - s.params.size()) / 900.0, 0.0, 1.0);
		return near * Math.max(0.25f * Ease.pulse(t, 15.5f, 0f, 0.3f),
			0.35f * Ease.pulse(t, 29.6f, 0f, 0.5f));
	}

}
