/*
 * Plays the timed Vulcan strike film, with every method driven by a film time t that runs up to
 * END. frame(f, t) compares t against the ascending marks below and takes the first branch that
 * matches. Each branch sets the camera, field of view, shake, flash or fade for one shot and
 * returns. drawSpace renders the orbital scene: sky bodies, the rack with its animated clamps,
 * hatch sparks, and the falling rod with its trail. drawOverlay writes HUD text and cues fires
 * sounds as playback crosses set times. Space shots use rack() and along(t), both rebuilt from
 * FilmKit's target on each call, while ground shots use base, radius, toward and side, which are
 * fixed in the constructor.
 */
package com.ralrania.client.film;

import com.ralrania.client.Keys;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.SpaceMesh;
import com.ralrania.client.render.fx.VulcanFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.strike.VulcanStrike;

import java.util.Locale;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * The Vulcan strike film. A rack in orbit above the target opens and drops a
 * rod, which falls to the ground and pierces it; the cone that grows out of
 * the breach is then shown from the side, from above and along its flank
 * before the film fades out.
 */
public final class VulcanFilm extends Film {

	private static final int HUD = 0xFFB070;
	private static final int EMBER = 0xFF6A18;
	private static final int WHITE = 0xFFF0D0;

	/**
	 * Film-time marks in ascending order; frame, drawSpace, drawOverlay and cues all test t
	 * against them, so their order must be kept when a mark is moved.
	 */
	private static final float RACK = 1.4f;
	private static final float HATCH = 3.105f;
	private static final float HATCH_OPEN = 5.038f;
	private static final float PUSH = 6.012f;
	private static final float DROP = 8.042f;
	private static final float LAUNCH = 9.07f;
	private static final float AWAY = 12.023f;
	private static final float ENTRY = 12.075f;
	private static final float PIERCE = 14.006f;
	private static final float BLAST = 14.079f;
	private static final float QUAKE = 17.051f;
	private static final float JET = 22.007f;
	private static final float BREACH = 24.088f;
	private static final float SIDE_END = 32.087997f;
	private static final float ABOVE_END = 40.087997f;
	private static final float FLANK_END = 45.087997f;
	private static final float END = 48.087997f;

	/**
	 * Mission-space distances: ORBIT is the rack's height along the target normal, PUSH_OUT and
	 * DRIFT are breakpoints of along, and WAIT and BESIDE place the fixed camera of the rush-past
	 * shot.
	 */
	private static final double ORBIT = 300.0;
	private static final double PUSH_OUT = 40.0;
	private static final double DRIFT = 55.0;
	private static final double WAIT = 130.0;
	private static final double BESIDE = 34.0;

	private final class_243 base;
	private final float radius;
	private final class_243 toward;
	private final class_243 side;

	public VulcanFilm(ClientStrike strike) {
		super(strike);
		this.base = VulcanFx.base(strike);
		this.radius = strike.params.size();
		this.toward = FilmKit.flatDirection(caster, base, casterYaw);
		// Turns toward a quarter turn in the horizontal plane, mapping (x, z) to (-z, x), which
		// gives a level sideways axis for the ground shots.
		this.side = new class_243(-toward.field_1350, 0.0, toward.field_1352);
	}

	@Override
	public float length() {
		return END;
	}

	/** The rack's position over the target, mission space. */
	static Vector3d rack() {
		Vector3d target = FilmKit.targetOnEarth();
		Vector3f n = FilmKit.targetNormal();
		// Rack = target + 300 × normal, so it hangs straight above the target whichever way the
		// target faces.
		return new Vector3d(n.x, n.y, n.z).mul(ORBIT).add(target);
	}

	private static Vector3f sideways() {
		Vector3f s = new Vector3f(FilmKit.targetNormal()).cross(0.0f, 1.0f, 0.0f);
		// Crossing with world up gives almost nothing when the normal is near vertical, so below a
		// squared length of 1e-4 it falls back to +X; over() then crosses this with the normal to
		// finish a right-angled frame around the normal.
		if (s.lengthSquared() < 1.0E-4f) {
			s.set(1.0f, 0.0f, 0.0f);
		}
		return s.normalize();
	}

	private static Vector3f over() {
		return new Vector3f(sideways()).cross(FilmKit.targetNormal()).normalize();
	}

	/**
	 * The rod's distance below the rack: held, pushed out, drifting, then
	 * accelerating as {@code 55 + 75u²} before the long fall to the target.
	 */
	static double along(float t) {
		// Piecewise distance: 0 before PUSH, 40 at DROP and 55 at LAUNCH. It reaches 55 + 75 = 130
		// at t = 10.2 and 55 + 75 + 169 = 299 at ENTRY, just short of the 300 orbit.
		if (t < PUSH) {
			return 0.0;
		}
		if (t < DROP) {
			return PUSH_OUT * Ease.smooth(Ease.span(t, PUSH, DROP));
		}
		if (t < LAUNCH) {
			return PUSH_OUT + (DRIFT - PUSH_OUT) * Ease.span(t, DROP, LAUNCH);
		}
		// At t = 10.2 the rod is 130 below the rack, exactly WAIT, which is where the camera of
		// the rush-past shot sits; that shot's speed lines and shake pulse both peak at this
		// moment.
		if (t < 10.2f) {
			float u = Ease.span(t, LAUNCH, 10.2f);
			return PUSH_OUT + (DRIFT - PUSH_OUT) + 75.0 * u * u;
		}
		return DRIFT + 75.0 + 169.0 * Ease.span(t, 10.2f, ENTRY);
	}

	/** The rod's mission-space position. */
	static Vector3d rodSpace(float t) {
		Vector3f n = FilmKit.targetNormal();
		double d = along(t);
		return rack().sub(n.x * d, n.y * d, n.z * d);
	}

	private void drawRack(SpaceCanvas c, Vector3d rack, float open, float t) {
		c.lighting
			.sun(FilmKit.TO_SUN, 3.0f, 0xFFF0E0)
			.fill(new Vector3f((float) -rack.x, (float) -rack.y, (float) -rack.z), 0.4f, 0x6E9CDC);
		// The two clamps rotate by the same angle in opposite directions, opening up to 1.1 rad at
		// open = 1.
		float swing = Ease.smooth(open) * 1.1f;
		c.model(SpaceMesh.get("penetrator"), rack.x, rack.y, rack.z,
			rackOrientation(), 1.0f, (part, pose) -> {
				switch (part.group()) {
					case "clampl" -> pose.rotateZ(-swing);
					case "clampr" -> pose.rotateZ(swing);
					// Exhaust glow swings between 0.2 and 1.0 with the sine, and the beacon blinks
					// between 1.2 and 0.15 on its sign.
					case "exhaust" -> pose.lights(0.6f + 0.4f * class_3532.method_15374(t * 9.0f));
					case "beacon" -> pose.lights(class_3532.method_15374(t * 4.0f) > 0.0f ? 1.2f : 0.15f);
					default -> {
					}
				}
			});
	}

	/** The rod, its nose and body heating and its tip lighting up with heat. */
	private void drawRod(SpaceCanvas c, Vector3d at, float scale, float heat) {
		c.model(SpaceMesh.get("penetrator_rod"), at.x, at.y, at.z, rackOrientation(), scale,
			(part, pose) -> {
				switch (part.group()) {
					// The nose saturates once heat passes about 0.91, while the body stays dark
					// until heat exceeds about 0.17 and never passes 0.25.
					case "nose" -> pose.heat(class_3532.method_15363(heat * 1.1f, 0.0f, 1.0f));
					case "body" -> pose.heat(class_3532.method_15363(heat * 0.3f - 0.05f, 0.0f, 1.0f));
					case "tip" -> pose.lights((0.3f + 0.7f * heat) * 1.5f);
					default -> {
					}
				}
			});
	}

	/** Model +Z (the nose) onto the travel direction. */
	private static Quaternionf rackOrientation() {
		Vector3f n = FilmKit.targetNormal();
		// Travel runs down the normal toward the target, so the nose points at the ground.
		Vector3f travel = new Vector3f(-n.x, -n.y, -n.z);
		return new Quaternionf().rotationTo(new Vector3f(0.0f, 0.0f, 1.0f), travel);
	}

	@Override
	public void frame(Frame f, float t) {
		f.impactPalette(0x1A0A04, EMBER, 0xFFE0A0);
		Vector3f n = FilmKit.targetNormal();
		Vector3f s = sideways();
		Vector3f o = over();
		Vector3d rack = rack();

		// First shot: the camera circles the rack in the sideways/over plane, with the angle going
		// from 0.2 to 1.1 rad while the distance shrinks from 130 to 100. The shake bumps line up
		// with the hatch opening.
		if (t < PUSH) {
			float u = FilmKit.shot(t, RACK, PUSH);
			f.space = true;
			float angle = 0.2f + u * 0.9f;
			double r = WAIT - 30.0 * u;
			f.spacePos.set(
				rack.x + s.x * Math.cos(angle) * r + o.x * Math.sin(angle) * r + n.x * 6.0,
				rack.y + s.y * Math.cos(angle) * r + o.y * Math.sin(angle) * r + n.y * 6.0,
				rack.z + s.z * Math.cos(angle) * r + o.z * Math.sin(angle) * r + n.z * 6.0);
			f.spaceLookAt(rack.x, rack.y, rack.z, 2.0f);
			f.spaceFov = 58.0f;
			f.shake = 0.35f * Ease.window(t, HATCH, 3.605f, 0.1f)
				+ 0.2f * Ease.window(t, 4.738f, 5.238f, 0.1f);
			return;
		}
		if (t < LAUNCH) {
			// Beside and below the rack, following the rod as it drops.
			float u = FilmKit.shot(t, PUSH, LAUNCH);
			f.space = true;
			Vector3d rod = rodSpace(t);
			// The camera drifts in from 95 to 85 sideways and from 30 to 55 below the rack,
			// keeping the falling rod in view.
			double r = 95.0 - 10.0 * u;
			double down = 30.0 + 25.0 * u;
			f.spacePos.set(
				rack.x + s.x * r - n.x * down + o.x * 8.0,
				rack.y + s.y * r - n.y * down + o.y * 8.0,
				rack.z + s.z * r - n.z * down + o.z * 8.0);
			f.spaceLookAt(rod.x, rod.y, rod.z, 0.0f);
			f.spaceFov = 56.0f;
			f.shake = 0.6f * Ease.pulse(t, DROP, 0.02f, 0.5f);
			return;
		}
		if (t < AWAY) {
			// A fixed camera below the rack, watching the rod rush past it.
			f.space = true;
			Vector3d cam = new Vector3d(rack)
				.sub(n.x * WAIT, n.y * WAIT, n.z * WAIT)
				.add(s.x * BESIDE, s.y * BESIDE, s.z * BESIDE);
			f.spacePos.set(cam);
			Vector3d rod = rodSpace(t);
			f.spaceLookAt(rod.x, rod.y, rod.z, 0.0f);
			f.spaceFov = 64.0f;
			// Speed lines fall linearly from 1 when along(t) equals WAIT to 0 once the rod is 60
			// away from the camera.
			float near = (float) Math.max(0.0, 1.0 - Math.abs(along(t) - WAIT) / 60.0);
			f.speedLines = near;
			f.shake = 2.5f * Ease.pulse(t, 10.2f, 0.03f, 0.8f);
			// The flash rises over the last quarter second of this shot, and the next branch ramps
			// it back down from AWAY to about 12.225, so the cut to the ground is hidden.
			f.flash = Ease.span(t, 11.773f, AWAY);
			f.flashColor = 0xFFE0A0;
			return;
		}
		if (t < PIERCE) {
			// On the ground: watching the rod's nose come down on the target.
			float u = Ease.span(t, ENTRY, PIERCE);
			// The camera stands 0.9 radius behind the base (against toward), 0.15 radius to the
			// side and 6 up. It aims at the nose, but never below 4 above the base.
			class_243 cam = base.method_1019(toward.method_1021(-radius * 0.9))
				.method_1019(side.method_1021(radius * 0.15))
				.method_1031(0.0, 6.0, 0.0);
			double tip = VulcanFx.noseHeight(t);
			f.camera.at(cam, base.method_1031(0.0, Math.max(4.0, tip * 0.85), 0.0));
			f.camera.fov = 70.0f - 6.0f * u;
			f.flash = 1.0f - Ease.span(t, AWAY, 12.224999f);
			f.flashColor = 0xFFE0A0;
			f.shake = 0.4f * u;
			return;
		}

		if (t < SIDE_END) {
			// From the pierce through the breach: the camera backs off as the
			// cone grows and looks up to follow the jet.
			float grow = VulcanStrike.growth(t);
			float h = VulcanFx.coneHeight(strike, t);
			// jet rises from 0 to 1 over 0.4 s after JET and falls back over the second after
			// BREACH; while it is up, the camera backs off a further 0.25 radius, aims 60 higher
			// and widens by 6 degrees.
			float jet = Ease.span(t, JET, 22.407f)
				* (1.0f - Ease.span(t, BREACH, 25.088f));
			class_243 cam = base.method_1019(toward.method_1021(-radius * (0.9 + 0.5 * grow + 0.25 * jet)))
				.method_1019(side.method_1021(radius * 0.1))
				.method_1031(0.0, 8.0 + h * 0.3, 0.0);
			f.camera.at(cam, base.method_1031(0.0, 6.0 + h * 0.7 + 60.0 * jet, 0.0));
			f.camera.fov = 70.0f + 6.0f * jet;
			// Flash on the pierce and the blast; shake builds through the quake and the jet.
			f.flash = Math.max(1.0f - Ease.span(t, PIERCE, 14.306f),
				0.7f * Ease.pulse(t, BLAST, 0.0f, 0.5f));
			f.flashColor = 0xFFFFFF;
			f.shake = 2.5f * Ease.pulse(t, PIERCE, 0.02f, 0.6f)
				+ 1.8f * Ease.pulse(t, BLAST, 0.05f, 2.5f)
				+ (0.3f + 1.2f * Ease.span(t, QUAKE, JET)) * Ease.window(t, QUAKE, JET, 0.4f)
				+ 1.6f * Ease.window(t, JET, BREACH, 0.1f)
				+ 0.3f * Ease.window(t, BREACH, SIDE_END, 0.5f);
			return;
		}
		if (t < ABOVE_END) {
			// High above the cone, swinging around it.
			float u = FilmKit.shot(t, SIDE_END, ABOVE_END);
			float h = VulcanFx.coneHeight(strike, t);
			// The view direction swings from -0.3 to 0.9 rad around the cone, mixing toward and
			// side, while the camera stays 50 plus 0.3 radius above the cone top.
			float angle = -0.3f + u * 1.2f;
			class_243 around = toward.method_1021(Math.cos(angle)).method_1019(side.method_1021(Math.sin(angle)));
			class_243 cam = base.method_1019(around.method_1021(-radius * 0.95))
				.method_1031(0.0, h + 50.0 + radius * 0.3, 0.0);
			f.camera.at(cam, base.method_1031(0.0, h * 0.8, 0.0));
			f.camera.fov = 72.0f;
			f.shake = 0.25f;
			return;
		}
		if (t < FLANK_END) {
			// Along the flank of the cone, rising slowly.
			float u = FilmKit.shot(t, ABOVE_END, FLANK_END);
			float h = VulcanFx.coneHeight(strike, t);
			float r = VulcanFx.coneRadius(strike, t);
			class_243 flank = base.method_1019(side.method_1021(r * 0.55)).method_1031(0.0, h * 0.4, 0.0);
			// Camera and target follow the cone's current radius r, so the shot stays on the flank
			// as the cone keeps growing; the target slides 0.1 r along toward as the shot plays.
			class_243 cam = base.method_1019(side.method_1021(r * 0.9 + 20.0))
				.method_1019(toward.method_1021(-r * 0.25))
				.method_1031(0.0, h * 0.25 + 10.0 + 6.0 * u, 0.0);
			f.camera.at(cam, flank.method_1019(toward.method_1021(r * 0.1 * u)));
			f.camera.fov = 66.0f;
			f.shake = 0.3f;
			return;
		}

		// Pull back and up from the cone, then fade out.
		float u = FilmKit.shot(t, FLANK_END, END);
		float h = VulcanFx.coneHeight(strike, t);
		class_243 cam = base.method_1019(toward.method_1021(-radius * (1.5 - 0.2 * u))).method_1031(
			0.0, h + 60.0 + radius * 0.6 * Ease.smooth(u), 0.0);
		f.camera.at(cam, base.method_1031(0.0, h * 0.6, 0.0));
		f.camera.fov = 70.0f;
		// The fade runs over 0.55 s and is complete about 0.15 s before END.
		f.fade = Ease.span(t, 47.387997f, 47.937996f);
	}

	@Override
	public void drawSpace(SpaceCanvas c, Frame f, float t) {
		FilmKit.milkyWay(c, 0.9f);
		FilmKit.sun(c,
			FilmKit.TO_SUN.x * 6.0E4, FilmKit.TO_SUN.y * 6.0E4, FilmKit.TO_SUN.z * 6.0E4,
			900.0f, t);
		FilmKit.earth(c, 0.0, 0.0, 0.0, FilmKit.EARTH_RADIUS, 0.15f);
		FilmKit.moon(c, 260.0, 90.0, 380.0, 27.0f);

		Vector3d rack = rack();
		Vector3f n = FilmKit.targetNormal();
		Vector3f s = sideways();
		Vector3f o = over();
		drawRack(c, rack, Ease.span(t, HATCH, HATCH_OPEN), t);

		// Sparks thrown out around the rack while the hatch opens.
		if (t >= HATCH && t < 6.538f) {
			for (int i = 0; i < 24; i++) {
				float born = HATCH + 1.9330001f * ((i * 0.618f) % 1.0f);
				float age = t - born;
				if (age < 0.0f || age > 1.4f) {
					continue;
				}
				float k = age / 1.4f;
				// A step of 2.39 rad between sparks scatters their directions around the rack, and
				// the spark's index also fixes its offset along the normal, between -10 and +20.
				float a = i * 2.39f;
				double out = 12.0 + 70.0 * Ease.out(k);
				double dx = s.x * Math.cos(a) + o.x * Math.sin(a);
				double dy = s.y * Math.cos(a) + o.y * Math.sin(a);
				double dz = s.z * Math.cos(a) + o.z * Math.sin(a);
				double down = -10.0 + 30.0 * ((i * 0.37f) % 1.0f);
				c.glow(rack.x + dx * out - n.x * down, rack.y + dy * out - n.y * down,
					rack.z + dz * out - n.z * down,
					10.0f + 40.0f * k, Geo.argb(0.7f * (1.0f - k), 0xE8EEF4));
			}
		}

		// The rod and, once launched, its burn trail.
		if (t < 12.523f) {
			Vector3d rod = rodSpace(t);
			float heat = Ease.span(t, LAUNCH, AWAY);
			drawRod(c, rod, 1.0f, heat);
			if (t >= LAUNCH) {
				float burn = Ease.span(t, LAUNCH, 9.37f);
				// The trail runs back up the normal from the rod, growing from 80 to 480 as heat
				// rises. burn fades it in over the first 0.3 s after LAUNCH.
				double tail = 80.0 + 400.0 * heat;
				c.glow(rod.x + n.x * 10.0, rod.y + n.y * 10.0, rod.z + n.z * 10.0,
					(12.0f + 20.0f * heat) * burn,
					Geo.argb(0.8f * burn, WHITE));
				c.beam(rod.x, rod.y, rod.z, rod.x + n.x * tail, rod.y + n.y * tail, rod.z + n.z * tail,
					(4.0f + 8.0f * heat) * burn, 0.4f,
					Geo.argb(0.7f * burn, EMBER), Geo.argb(0.0f, EMBER));
			}
		}
	}

	@Override
	public void drawOverlay(FilmOverlay o, Frame f, float t) {
		if (t < RACK) {
			return;
		}
		o.brackets(HUD, 0.8f);
		o.uplink("DF-12", "VULCAN", t, HUD, 1.0f);

		if (t < PIERCE) {
			// The countdown target switches from the pierce to the breach, then to cone growth
			// shown as a percentage.
			o.topRight("PIERCE T-" + FilmOverlay.clock(PIERCE - t), HUD, 1.0f);
		} else if (t < BREACH) {
			o.topRight("BREACH T-" + FilmOverlay.clock(BREACH - t), HUD, 1.0f);
		} else {
			o.topRight("CONE " + Math.round(VulcanStrike.growth(t) * 100.0f) + "%", HUD, 1.0f);
		}
		o.bottomRight("LOCK " + coords(), "[" + Keys.skipName() + "] skip", HUD, 0.9f);
	}

	private String coords() {
		// Floors the base's x, y and z into a fixed-locale string, so the digits do not change
		// with the system locale.
		return String.format(Locale.ROOT, "%d / %d / %d",
			class_3532.method_15357(base.field_1352), class_3532.method_15357(base.field_1351),
			class_3532.method_15357(base.field_1350));
	}

	@Override
	public void cues(float from, float to) {
		// Starts the full track once, at an offset of to − 0.05, so that playback which jumps past
		// the start still lines the track up with the film.
		if (crossed(from, to, 0.05f)) {
			FilmSounds.piece(ModSounds.VULCAN_FULL, 1.0f, Math.max(0.0f, to - 0.05f), false);
		}
		if (crossed(from, to, BREACH)) {
			FilmSounds.play(ModSounds.VULCAN_BREACH, 1.0f, 1.0f);
		}
	}

	@Override
	public float revealAt() {
		// Matches the overlay, which stays hidden until RACK.
		return RACK;
	}
}
