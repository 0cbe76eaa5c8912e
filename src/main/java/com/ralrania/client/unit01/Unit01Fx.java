package com.ralrania.client.unit01;

import com.ralrania.Downfall;
import com.ralrania.choreo.Choreography;
import com.ralrania.choreo.SiteFrame;
import com.ralrania.client.film.Ease;
import com.ralrania.client.render.SpaceLighting;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.render.fx.Billows;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.network.Net;
import com.ralrania.skill.Timings;
import com.ralrania.strike.unit01.Unit01Site;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/** Unit-01 skill effects — public surface. */
public final class Unit01Fx {
	private Unit01Fx() {}

	public static SiteFrame site(ClientStrike strike) {
		return Unit01Site.frame(strike.target, strike.surfaceY, strike.yaw);
	}

	/** Reported body offset per giant (0=unit01, 1=angel). The previous
	 *  sample is held until shortly before the next one, then eased over a
	 *  short window so a change lifts in rather than popping. */
	private static final Map<Integer, Anchors> ANCHORS = new HashMap<>();

	private static final class Anchors {
		// [t, dy] pairs, sorted by t, per giant
		final List<float[]>[] byGiant = new List[] {
			new ArrayList<>(), new ArrayList<>()
		};

		/**
		 * A repeated time overwrites its dy instead of adding a second entry. Re-sorting after
		 * every insert keeps the ascending order that dy() scans in.
		 */
		void add(int giant, float t, float dy) {
			if (giant < 0 || giant >= byGiant.length) return;
			var l = byGiant[giant];
			for (float[] a : l)
				if (a[0] == t) {
					a[1] = dy;
					return;
				}
			l.add(new float[] {
				t, dy
			});
			l.sort((a, b) -> Float.compare(a[0], b[0]));
		}

		/**
		 * Holds the previous sample until a ramp of min(0.6, 0.8 × gap) seconds before the next
		 * one, then eases across it. Example: samples (10, 0) and (10.5, 2) give a ramp of 0.4, so
		 * easing starts at 10.1 and t = 10.3 returns 1. Before the first sample it returns the
		 * first value, and after the last sample it returns the last.
		 */
		float dy(int giant, float t) {
			var l = byGiant[giant];
			if (l.isEmpty()) return 0;
			if (t <= l.get(0)[0]) return l.get(0)[1];
			for (int i = 1; i < l.size(); i++) {
				if (t < l.get(i)[0]) {
					float[] p = l.get(i - 1), n = l.get(i);
					// ease in over up to 0.6 seconds before the next sample
					float ramp = Math.min(0.6f, (n[0] - p[0]) * 0.8f);
					// The floor on ramp keeps the division finite. add() merges equal times, so
					// gaps stay positive.
					float k = class_3532.method_15363((t - (n[0] - ramp)) / Math.max(ramp, 0.001f), 0, 1);
					// Smoothstep, so the lift starts and ends with zero slope.
					float e = k * k * (3 - 2 * k);
					return class_3532.method_16439(e, p[1], n[1]);
				}
			}
			return l.get(l.size() - 1)[1];
		}
	}

	public static void receive(Net.Unit01AnchorsPayload p) {
		var a = ANCHORS.computeIfAbsent(p.strike(), k -> new Anchors());
		// ts, giants and dys are parallel arrays read at the same index.
		for (int i = 0; i < p.ts().length; i++)
			a.add(p.giants()[i], p.ts()[i], p.dys()[i]);
		// Pruning starts only after more than four strikes are held. It drops ids more than 64
		// below the incoming one, so the incoming strike always survives and the map can still
		// hold more than four.
		if (ANCHORS.size() > 4) {
			int newest = p.strike();
			ANCHORS.keySet().removeIf(k -> k < newest - 64);
		}
	}

	/** Ground offset for a giant at story time t. */
	public static float ground(ClientStrike strike, int giant, float t) {
		var a = ANCHORS.get(strike.id);
		return a == null ? 0 : a.dy(giant, t);
	}

	/** Where each giant's soles are vs the client's terrain heightmap:
	 *  positive = sole above the ground, negative = buried. */
	public static String feetReport(ClientStrike strike, float wall) {
		class_638 level = class_310.method_1551().field_1687;
		if (level == null || Choreography.unit01().frames == 0) return "no level";
		Unit01Scene scene = new Unit01Scene(strike, wall);
		StringBuilder out = new StringBuilder();
		for (var pose : scene.giants) {
			if (pose == null) continue;
			out.append(pose.index == 0 ? "unit01" : "angel");
			for (String name : new String[] {
				"footL", "footR"
			}) {
				var mt = pose.mesh.socket(name);
				if (mt == null) continue;
				class_243 s = pose.socket(name);
				int bx = class_3532.method_15357(s.field_1352);
				int bz = class_3532.method_15357(s.field_1350);
				// Surface height of the block column under the sole. A positive difference means
				// the sole is above it.
				int over = level.method_8624(class_2902.class_2903.field_13203, bx, bz);
				out.append(String.format(Locale.ROOT, " %s %.1f over %d (%+.1f)",
						name, s.field_1351, over, s.field_1351 - over));
			}
			out.append("; ");
		}
		return out.toString();
	}

	/** The choreography's story clock in seconds. */
	public static float story(float wall) {
		return Timings.Unit01.story(wall);
	}

	/** Pulls p toward the camera by fraction (0.999 and above leaves it in place). */
	static class_243 nearer(WorldCanvas canvas, class_243 p, float fraction) {
		// A fraction of 0.5 halves the distance to the camera.
		return fraction >= 0.999f ? p
				: canvas.camera.method_1019(
						p.method_1020(canvas.camera).method_1021(fraction));
	}

	/** rotationY that turns the model's forward to the site's facing. */
	public static Quaternionf siteTurn(SiteFrame f) {
		// Degrees to radians, plus a quarter turn, negated. Yaw 0 gives -π/2.
		return new Quaternionf().rotationY(-(1.5707964f + f.yaw() * 0.017453292f));
	}

	/** Story times: bay lamps start, Unit-01 first drawn, bay lamps end. */
	static final float INACT = 65f, OPEN = 76f, IMPACT = 101.5f;

	private static final boolean DEBUG_FEET = Boolean.getBoolean("downfall.debug.feet");
	private static int lastFeet = -1;

	/** Emission strength handed to the lighting each frame. */
	private static final float EMISSION = 2.6f;

	public static void draw(WorldCanvas canvas, ClientStrike strike, float wall) {
		Choreography sheet = Choreography.unit01();
		if (sheet.frames == 0) return;
		Unit01Scene scene = new Unit01Scene(strike, wall);
		float t = scene.t;
		// Logs at most once per 2-second story bucket. The -1 start makes the first frame always
		// log.
		if (DEBUG_FEET && (int) (t / 2f) != lastFeet) {
			lastFeet = (int) (t / 2f);
			Downfall.LOGGER.info("DF-23 feet t {}: {}", String.format(Locale.ROOT, "%.1f", t),
					feetReport(strike, wall));
		}
		light(canvas);
		Billows.Sky sky = canvas.billows.sky;
		// Thicker haze from 255-263 until it clears again over 328.5-354.5.
		float fog = Ease.smooth(Ease.span(t, 255f, 263f)) * (1f - Ease.smooth(Ease.span(t, 328.5f, 354.5f)));
		// Dense closing mist over 310.5-323.5.
		float mist = Ease.smooth(Ease.span(t, 310.5f, 323.5f));
		// Thickness goes from 1/3000 when clear to 1/700 in fog, and to 1/110 at full mist, which
		// overrides the fog.
		float haze = class_3532.method_16439(mist, class_3532.method_16439(fog, AIR_THICKNESS, 1 / 700f), 1 / 110f);
		Vector4f air = low(sky.haze(), haze);
		Vector4f overhead = high(sky.overhead(), AIR_HEIGHT);
		// As the giants dissolve, Unit-01's haze thickens with them.
		float leave = dissolve(t);
		// A fully dissolved scene has a thickness of at least 0.3.
		Vector4f aerial = leave > 0 ? low(sky.haze(), Math.max(haze, leave * leave * 0.3f)) : air;
		// Damage curves darken each giant's tint.
		float chestWound = class_3532.method_15363(scene.curve("unit01.damage", 0), 0, 1);
		float shoulderWound = class_3532.method_15363(scene.curve("angel.damage", 0), 0, 1);
		// At full damage the tint is 0.68, 0.64, 0.62, so blue darkens most.
		Vector3f unitTint = new Vector3f(1 - 0.32f * chestWound, 1 - 0.36f * chestWound, 1 - 0.38f * chestWound);
		Vector3f angelTint = new Vector3f(1 - 0.30f * shoulderWound, 1 - 0.34f * shoulderWound, 1 - 0.34f * shoulderWound);
		for (var pose : scene.giants) {
			if (pose == null) continue;
			if (pose.index == 0) {
				// Unit-01 is hidden before OPEN. Until 100 it is also skipped while figureShrink
				// reports below 0.999.
				if (t < OPEN) continue;
				if (t < 100f && canvas.figureShrink(pose.mesh, pose.pos, pose.rot, pose.scale, pose.time) < 0.999f) continue;
				// The gold glow is halved after 261.
				float inactivated = class_3532.method_15363(scene.curve("unit01.gold", 0), 0, 1) * (t > 261f ? 0.5f : 1f);
				pose.mesh.lookNext(pose.look);
				float ray = Ease.window(t, INACT, IMPACT, 1.5f);
				if (ray > 0) bayLamps(canvas, scene, ray);
				canvas.figure(pose.mesh, pose.pos, pose.rot, pose.scale, pose.time,
						NO_EARTH, aerial, overhead,
						p -> Unit01Plates.attached(p, t), p -> unitTint,
						p -> "body".equals(p) ? inactivated : 0);
			} else
				canvas.figure(pose.mesh, pose.pos, pose.rot, pose.scale, pose.time,
						NO_EARTH, air, overhead, null, p -> angelTint);
		}
		Unit01Plates.draw(canvas, scene, NO_EARTH, air, overhead, unitTint);
		Unit01Spikes.draw(canvas, scene);
		Unit01Beams.draw(canvas, scene);
		Unit01Dust.draw(canvas, scene);
		Unit01Bay.draw(canvas, scene);
		Unit01Blast.draw(canvas, scene);
		Unit01Heli.draw(canvas, scene);
	}

	private static final float AIR_THICKNESS = 1 / 3000f, AIR_HEIGHT = 2000f;
	private static final Vector4f NO_EARTH = new Vector4f(0, 0, 0, 0);

	/** Two orange downward lamps by the bay shaft: one on the camera's side,
	 *  one off to the side and lower. */
	private static void bayLamps(WorldCanvas canvas, Unit01Scene scene, float amount) {
		class_243 base = scene.site(0, 0, 760);
		double ox = canvas.camera.field_1352 - base.field_1352, oz = canvas.camera.field_1350 - base.field_1350;
		// The floor keeps the direction finite when the camera is straight above the base.
		double len = Math.max(0.001, Math.sqrt(ox * ox + oz * oz));
		Vector3f down = new Vector3f(0, -1, 0);
		// shaftA sits 26 blocks toward the camera and 22 down. shaftB uses the perpendicular
		// direction and sits 70 down.
		class_243 shaftA = base.method_1031(ox / len * 26, -22, oz / len * 26);
		class_243 shaftB = base.method_1031(-oz / len * 26, -70, ox / len * 26);
		canvas.lighting.local(canvas.rel(shaftA), down, 1.0f, SpaceLighting.ALL_ROUND, 95f, 40f, 0xFFA060, 1.4f * amount);
		canvas.lighting.local(canvas.rel(shaftB), down, 1.0f, SpaceLighting.ALL_ROUND, 95f, 40f, 0xFF8A50, 1.0f * amount);
	}

	private static void light(WorldCanvas canvas) {
		Billows.Sky sky = canvas.billows.sky;
		float sun = sky.sunStrength();
		float night = Unit01Sky.night();
		// Below 0.05 sun strength, light comes from opposite the sun with a strength set by night.
		if (sun > 0.05f)
			canvas.lighting.sun(sky.toSun(), 0.5f + EMISSION * sun, sky.sunColor());
		else
			canvas.lighting.sun(new Vector3f(sky.toSun()).negate(),
					class_3532.method_16439(night, 0.5f, 0.13f), 0x9AB0E0);
		canvas.lighting.fill(new Vector3f(0, -1, 0),
				class_3532.method_16439(night, 0.25f + 0.3f * sun, 0.022f),
				night > 0.5f ? 0x4A5268 : 0x7A7A82);
		canvas.lighting.ambient = class_3532.method_16439(night, 0.06f + 0.1f * sun, 0.005f);
		canvas.lighting.emission = EMISSION;
	}

	static float dissolve(float t) { // 0..1 as the giants dissolve
		return Ease.smooth(Ease.span(t, 317.5f, 324.2f));
	}

	private static Vector4f low(int rgb, float thickness) {
		// Unpacks 0xRRGGBB into 0..1 channels, and w carries the thickness. For example, 0xFFA060
		// becomes about (1, 0.63, 0.38).
		return new Vector4f(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, thickness);
	}

	private static Vector4f high(int rgb, float height) {
		// w stores the inverse height, so 2000 gives 0.0005.
		return new Vector4f(((rgb >> 16) & 0xFF) / 255f, ((rgb >> 8) & 0xFF) / 255f, (rgb & 0xFF) / 255f, 1f / height);
	}

	/** Song, sound and voice cues between two wall times; sounds get story times. */
	public static void cues(ClientStrike strike, float from, float to, boolean filming) {
		Unit01Song.cue(strike, from, to, filming);
		// Sounds are given story times, while song and voices take wall times.
		Unit01Sound.cues(strike, story(from), story(to), filming);
		Unit01Voices.cues(strike, from, to, filming);
	}

	public static boolean songPlaying() {
		return Unit01Song.active();
	}

	public static void tick() {
		Unit01Song.check();
	}

	/** Camera shake, summed from the opening shocks, choreography events,
	 *  the second fire, the bay shaft and the blast, each faded by distance. */
	public static float shake(ClientStrike strike, float wall, class_243 camera) {
		float t = story(wall);
		SiteFrame site = site(strike);
		float add = 0;
		class_243 fire2 = site.toWorld(Unit01Site.FIRE_2.field_1352, 0, Unit01Site.FIRE_2.field_1350);
		class_243 origin = site.toWorld(0, 0, 0);
		double trackDist = camera.method_1022(origin);
		// Shock delay grows with distance: 900 blocks adds 1 second.
		add += 3f * near(trackDist, 200, 1800) * Ease.pulse(t, 24f + (float) (trackDist / 900), 0.02f, 2.2f);
		add += 0.4f * near(trackDist, 300, 1500) * Ease.window(t, 16f, 24f, 3f);
		// Events carry their own positions, so their shake decays with distance.
		for (var e : Choreography.unit01().events) {
			// This relies on the events being sorted by time: the first event after t ends the
			// scan. Only events from the last 3 seconds shake.
			if (e.t() > t) break;
			if (t - e.t() > 3f) continue;
			float rigor = switch (e.kind()) {
				case 4 -> 1.4f;
				case 1 -> 1.4f;
				case 3 -> 1.6f;
				case 10 -> 2.0f;
				case 2 -> 0.5f;
				case 0 -> 0.35f;
				case 12 -> 0.6f + 0.3f * e.a();
				default -> 0f;
			};
			if (rigor <= 0) continue;
			double d = camera.method_1022(site.toWorld(e.x(), e.y(), e.z()));
			// The shock arrives d/1200 seconds late. At 600 blocks that is 0.5 s.
			add += rigor * near(d, 60, 700) * Ease.pulse(t, e.t() + (float) (d / 1200), 0.01f, 0.5f + 0.2f * rigor);
		}
		// Second fire: a shock delayed by distance, with a ringing window after it.
		double strikeDist = camera.method_1022(fire2);
		float delay = (float) (strikeDist / 900);
		add += 1.6f * near(strikeDist, 100, 1200)
				* Math.max(Ease.pulse(t, 59.585f + delay, 0.02f, 1.6f),
				0.5f * Ease.window(t, 59.585f, 64.554f, 0.6f));
		// Bay shaft: a rumble window, then a hit at 100.
		double pillarDist = camera.method_1022(site.toWorld(0, 0, 760));
		add += 0.25f * near(pillarDist, 100, 900) * Ease.window(t, 67f, 100f, 2f);
		add += 0.9f * near(pillarDist, 60, 900) * Ease.pulse(t, 100f, 0.02f, 0.8f);
		// The blast: buildup, the main shock delayed by distance, then settling.
		class_243 blastC = Unit01Scene.blastCentre(site);
		double bd = camera.method_1022(blastC);
		float base = strike.params.size();
		// The buildup is cut to zero at 204.7, just before the main shock.
		add += 0.8f * near(bd, base, base * 8) * Ease.span(t, 190f, 204.7f) * (t < 204.7f ? 1 : 0);
		add += 4.0f * near(bd, base, base * 10) * Ease.pulse(t, 205f + (float) (bd / 600), 0.03f, 3.5f);
		add += 0.6f * near(bd, base, base * 6) * Ease.window(t, 205f, 221f, 3f);
		return add;
	}

	/** 1 at `full` blocks, fading to 0 at `none`. */
	private static float near(double d, double full, double none) {
		// Linear in d and clamped to 0..1, so full and none must differ. Example: full 60, none
		// 700, d 380 gives 0.5.
		return (float) class_3532.method_15350(1 - (d - full) / (none - full), 0, 1);
	}

	/** Screen flash 0..1, distance-faded: the early flares at the site, the
	 *  second fire, and the blast buildup and whiteout. */
	public static float flash(ClientStrike strike, float wall, class_243 camera) {
		float t = story(wall);
		SiteFrame site = site(strike);
		class_243 track = site.toWorld(0, 0, 0);
		double d = camera.method_1022(track);
		// Flashes combine by max, so overlaps never exceed the strongest one.
		float f = 0.85f * near(d, 150, 1600) * Ease.pulse(t, 24f, 0, 0.7f);
		f = Math.max(f, 0.35f * near(d, 100, 1200) * Ease.pulse(t, 47.5f, 0, 0.4f));
		class_243 fire2 = site.toWorld(Unit01Site.FIRE_2.field_1352, 0, Unit01Site.FIRE_2.field_1350);
		double sd = camera.method_1022(fire2);
		f = Math.max(f, 0.5f * near(sd, 100, 1400) * Ease.pulse(t, 59.585f, 0, 0.8f));
		class_243 blastC = Unit01Scene.blastCentre(site);
		double bd = camera.method_1022(blastC);
		float base = strike.params.size();
		// The buildup stops at 205, when the whiteout pulse begins.
		f = Math.max(f, 0.7f * near(bd, base, base * 10) * Ease.span(t, 199f, 204.7f) * (t < 205f ? 1 : 0));
		f = Math.max(f, near(bd, base * 2, base * 14) * Ease.pulse(t, 205f, 0, 1.6f));
		return f;
	}

}
