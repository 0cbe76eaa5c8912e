/*
 * Plays a 22-second strike cutscene by mapping the playback time t onto a fixed timeline of shots.
 * frame picks the camera for each time band: a climb from the cast view, the rig charging in
 * space, a chase along the shot, an approach to Earth, the ground impact and a closing pull-back.
 * drawSpace paints the space scenes for the bands that set f.space, and drawOverlay places
 * captions and HUD text on the same time constants. cues starts and fades sounds as t crosses set
 * moments. The cached start point and the wind sound handle are the only state carried from one
 * call to the next.
 */
package com.ralrania.client.film;

import com.ralrania.client.Keys;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.SpaceMesh;
import com.ralrania.client.render.Textures;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.visor.TargetingMode;
import com.ralrania.registry.ModSounds;

import java.util.Locale;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4588;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * The DF-01 coring beam film: the cast view climbing away from the target, the rig
 * charging and firing in space, a ride down the beam to Earth and the impact on the
 * ground.
 */
public final class CoringBeamFilm extends Film {
	private static final int CYAN = 0x3C8CFF;
	private static final int ICE = 0xE4F0FF;
	private static final int HUD = 0xFF2A2A;

	/**
	 * Shot boundaries in seconds: 0 to 3.2 climb and fade, 3.2 to 11.2 charge in space, 11.2 to
	 * 13.6 chase, 13.6 to 17.85 Earth approach, 17.85 to 19.1 ground impact with the strike at
	 * 18.0, then a pull-back until 22.
	 */
	private static final float PRESS = 0.9f;
	private static final float BLACK = 2.4f;
	private static final float REVEAL = 3.1999998f;
	private static final float FIRE = 11.2f;
	private static final float FIRE_END = 11.75f;
	private static final float LEAVE = 13.599999f;
	private static final float TOUCH = 17.2f;
	private static final float GROUND = 17.85f;
	private static final float EARTH = 0.0f;
	private static final float SATURN = 0.0f;
	private static final float GALAXY = REVEAL;
	private static final float RIDE = 17.85f;
	private static final float RISE = BLACK;
	private static final float RIDE_B = LEAVE;
	private static final float IMPACT = 18.0f;
	private static final float FRAMES = 19.1f;

	private static final Vector3d SATURN_LINE = FilmKit.v(560, 70, -3200);
	private static final Vector3d SATURN_DIR = FilmKit.v(0.03, 0.012, 1.0).normalize();
	private static final Vector3d SUN_IN_GALAXY = FilmKit.v(21000, 300, 9000);
	private static final Vector3d LASER_OUT = FilmKit.v(0.25, 1.0, 0.18).normalize();

	private final class_243 base;
	private final float radius;
	private final class_243 toward;
	private final class_243 side;
	private class_243 start;                 // the cast look shot, or the fallback — once
	/**
	 * Handle of the opening song, kept so a later cues call can fade it; it stays null until
	 * playback crosses 0.1.
	 */
	private FilmSounds.Sound wind;

	public CoringBeamFilm(ClientStrike strike) {
		super(strike);
		// The base keeps the target's first and third components but takes its height from
		// strike.surfaceY, so the ground cameras aim at surface level.
		this.base = new class_243(strike.target.field_1352, strike.surfaceY, strike.target.field_1350);
		this.radius = strike.params.size();
		// The caster position comes from Film's constructor, which falls back to two above the
		// target when no player is loaded.
		this.toward = FilmKit.flatDirection(caster, base, casterYaw);
		// Built from toward's third and first components with one negated and the middle set to 0,
		// so its dot product with toward is zero and it points square to the side of the caster's
		// line.
		this.side = new class_243(-toward.field_1350, 0, toward.field_1352);
	}

	@Override
	public float length() {
		// Matches the end of the last ground shot, which runs from FRAMES to 22.
		return 22.0f;
	}

	/**
	 * Shared by frame, drawCoringBeamScene and the overlay's CHARGE bar so all three read the same
	 * value; it is driven over REVEAL to 9.7 seconds (FIRE minus 1.5), leaving 1.5 seconds before
	 * the shot.
	 */
	private float charge(float t) {
		return Ease.smooth(Ease.span(t, REVEAL, FIRE - 1.5f));
	}

	@Override
	public void frame(Frame f, float t) {
		// Set first so every band starts from this palette; the ground impact branch replaces it
		// with its own.
		f.impactPalette(0x040A1A, CYAN, ICE);
		if (t < REVEAL) {
			// climb straight up from the cast view while fading to black
			class_243 from = overhead();
			float rise = Ease.in(class_3532.method_15363(t / BLACK, 0.0f, 1.0f));
			// The offset is 420 times rise squared, so with rise 0.5 the camera is 105 above the
			// start point and with rise 1 it is 420 above.
			class_243 cam = from.method_1031(0, 420.0 * rise * rise, 0);
			// The 0.01 offsets keep the look target from lying exactly below the camera, which the
			// fallback start point in overhead would otherwise give.
			f.camera.at(cam, new class_243(base.field_1352 + 0.01, base.field_1351, base.field_1350 + 0.01));
			f.camera.fov = 70;
			// The fade runs over 1.08 to BLACK, so it has finished before the space shot takes
			// over at REVEAL.
			f.fade = Ease.smooth(Ease.span(t, 1.08f, BLACK));
			return;
		}
		if (t < FIRE) {
			float drift = Ease.smooth(FilmKit.shot(t, REVEAL, FIRE));
			f.space = true;
			f.spacePos.set(
					class_3532.method_16439(drift, 72.0f, 46.0f),
					class_3532.method_16439(drift, 20.0f, 14.0f),
					class_3532.method_16439(drift, -30.0f, 52.0f)
			);
			f.spaceLookAt(0, 0, class_3532.method_16439(drift, 18.0f, 64.0f), 0);
			f.spaceFov = 52 - 6 * drift;
			// Fades back in over REVEAL to 4.8, reversing the climb's fade.
			f.fade = 1.0f - Ease.smooth(Ease.span(t, REVEAL, 4.7999997f));
			// Shake follows the charge, so the rig trembles more as the shot nears.
			f.shake = 0.08f * Ease.in(charge(t));
			return;
		}
		if (t < LEAVE) {
			// chase the bolt out along the beam axis
			float chase = FilmKit.shot(t, FIRE, LEAVE);
			// The look point stays 400 ahead of the camera along the beam axis, so the view keeps
			// pointing down the shot as ahead grows from its base of 62.
			double ahead = 62 + 9000 * Ease.in(chase);
			f.space = true;
			f.spacePos.set(
					class_3532.method_16439(Ease.smooth(Math.min(1.0f, chase * 3)), 46.0f, 30.0f),
					14 - 4 * Ease.smooth(Math.min(1.0f, chase * 3)),
					ahead
			);
			f.spaceLookAt(0, 0, ahead + 400, 0);
			f.spaceFov = 50 + 18 * Ease.smooth(chase);
			// Two short flashes, 11.2 to 11.32 and 11.42 to 11.54, both cut off at FIRE_END; only
			// the first is inverted, since impactInvert holds only before 11.4.
			f.impact = t < FIRE_END && Ease.window(t, FIRE, 11.32f, 0) + Ease.window(t, 11.42f, 11.54f, 0) > 0 ? 1 : 0;
			f.impactInvert = t < 11.4f;
			f.shake = 1.6f * Ease.pulse(t, FIRE, 0, 0.5f);
			// The flash builds from 13.25 to LEAVE so the cut to the Earth approach happens under
			// it; the next band takes it down again over its first 0.4 seconds.
			f.flash = Ease.span(t, 13.249999f, LEAVE);
			return;
		}
		if (t < GROUND) {
			float prog = FilmKit.shot(t, LEAVE, TOUCH);
			Vector3d point = FilmKit.targetOnEarth();
			Vector3f normal = FilmKit.targetNormal();
			Vector3f along = new Vector3f(normal).cross(0, 1, 0).normalize();
			// Distance from the target along its normal: 2422 at prog 0, about 544 at prog 0.5
			// (0.5 to the power 2.2 is about 0.218) and 22 at prog 1; rise adds a lift of 30 plus
			// 18 percent of it, about 466 down to about 34.
			double dist = 2400 * Math.pow(1 - Math.min(1.0f, prog), 2.2) + 22;
			double rise = 30 + dist * 0.18;
			f.space = true;
			f.spacePos.set(
					point.x + normal.x * dist + along.x * rise,
					point.y + normal.y * dist + along.y * rise,
					point.z + normal.z * dist + along.z * rise
			);
			f.spaceLookAt(point.x, point.y, point.z, 0);
			f.spaceFov = 64;
			f.flash = 1.0f - Ease.span(t, LEAVE, LEAVE + 0.4f);
			return;
		}
		// ---- on the ground ----------------------------------------------------
		class_243 eye = watchPoint();
		if (t < FRAMES) {
			f.camera.at(eye, base.method_1031(0, radius * 0.15, 0));
			f.camera.fov = 75;
			f.shimmer = Ease.span(t, IMPACT, IMPACT + 0.6f) * 0.7f;
			f.flash = 0;
			// dt is negative from GROUND to IMPACT, so every dt test below keeps the first 0.15
			// seconds of the ground shot quiet.
			float dt = t - IMPACT;
			// Four strobe windows after impact: 0 to 0.22, 0.3 to 0.62, 0.7 to 0.84 and 0.92 to
			// 1.02 seconds; at t 18.5, dt is 0.5, so the strobe is on and impactHold is true as
			// well.
			boolean strobe = dt >= 0 && (dt < 0.22f
					|| dt >= 0.3f && dt < 0.62f
					|| dt >= 0.7f && dt < 0.84f
					|| dt >= 0.92f && dt < 1.02f);
			f.impact = strobe ? 1 : 0;
			// Only the third strobe window inverts.
			f.impactInvert = dt >= 0.7f && dt < 0.84f;
			f.impactPalette(0, 0, 0x7FC0FF);
			// Punch is 0.08 plus a part that shrinks over the first second of dt, and only while
			// the strobe is on.
			f.impactPunch = strobe ? 0.35f * (1 - Ease.span(dt, 0, 1)) + 0.08f : 0;
			f.impactZoom = strobe ? 1 : 0;
			f.impactRing = dt >= 0 && dt < 0.9f ? Ease.out(dt / 0.9f) : 0;
			f.impactRipple = dt >= 0 && dt < 0.9f ? 1 : 0;
			f.impactDarkRing = dt >= 0 && dt < 0.9f ? 0.8f : 0;
			f.impactChroma = strobe ? 0.9f : 0;
			f.impactHold = dt >= 0.36f && dt < 0.6f;
			f.shake = 3.6f * Ease.pulse(t, IMPACT, 0.02f, 1.6f);
			f.speedLines = Ease.window(t, IMPACT, IMPACT + 0.5f, 0.1f);
			return;
		}
		// out runs over FRAMES to 22 and scales the slide of 14 and rise of 6, narrows the field
		// of view from 72 and eases shimmer and shake; the fade to black covers 21.3 to 21.85.
		float out = FilmKit.shot(t, FRAMES, 22.0f);
		class_243 camera = eye.method_1019(side.method_1021(14.0 * out)).method_1031(0, 6.0 * out, 0);
		f.camera.at(camera, base.method_1031(0, radius * 0.2, 0));
		f.camera.fov = 72 - 6 * out;
		f.shimmer = 0.6f * (1 - out * 0.5f);
		f.shake = 0.25f * (1 - out);
		f.fade = Ease.span(t, 21.3f, 21.85f);
	}

	/** The cast view, taken once; else a fixed point 170 above the base. */
	private class_243 overhead() {
		class_243 view = TargetingMode.lastView();
		// Filled once, so a targeting view that changes after the first frame does not move the
		// climb's starting point.
		if (start == null) {
			start = view != null ? view : base.method_1031(0, 170, 0);
		}
		return start;
	}

	/** The watching camera: behind the target from the caster, off to one side and raised. */
	private class_243 watchPoint() {
		// Every offset grows with radius: with radius 20 the three terms are 75 back, 6 to the
		// side and 29 up, so larger strikes are watched from farther out.
		return base.method_1019(toward.method_1021(-(radius * 1.5 + 45))).method_1019(side.method_1021(radius * 0.3))
				.method_1031(0, radius * 0.35 + 22, 0);
	}

	// ---- space renderer ----------------------------------------------------------

	@Override
	public void drawSpace(SpaceCanvas c, Frame f, float t) {
		// Before LEAVE the rig scene is drawn; from LEAVE on, Earth and the incoming beam are
		// drawn at the same FilmKit target point and normal that frame uses for the approach
		// camera.
		if (t < LEAVE) {
			drawCoringBeamScene(c, t);
			return;
		}
		FilmKit.milkyWay(c, 0.9f);
		FilmKit.earth(c, 0, 0, 0, FilmKit.EARTH_RADIUS, 0.15f);
		Vector3d point = FilmKit.targetOnEarth();
		Vector3f normal = FilmKit.targetNormal();
		beamAlong(c, point, FilmKit.v(normal.x, normal.y, normal.z), t);
	}

	/** The rig in deep space: charging glow at the muzzle, then the shot and its braid. */
	private void drawCoringBeamScene(SpaceCanvas c, float t) {
		float charge = charge(t);
		c.starfield(31L, 300, 0.55f, 0.0018f);
		FilmKit.galaxy(c, 30000, -60000, 380000, new Quaternionf().rotateX(-1.15f).rotateZ(0.4f), 150000f, 0.9f);
		drawDerrick(c, charge, t);
		// The muzzle sits 68 along the rig's axis; the glows, motes and beams below are all placed
		// from it.
		float muzzle = 68;
		float build = Ease.in(charge);
		c.glow(0, 0, muzzle + 1.0, 2 + 7 * build, Geo.argb(0.4f + 0.6f * build, CYAN));
		c.glow(0, 0, muzzle + 1.0, 1 + 7 * build, Geo.argb(0.9f * build, 0xFFFFFF));
		c.flare(0, 0, muzzle + 1.0, 4 + 12 * build, -t * 0.4f, Geo.argb(0.7f * build, ICE));
		// motes running up the barrel toward the muzzle
		for (int m = 0; m < 10; m++) {
			// Ten motes, staggered by a tenth of a cycle each, loop at 0.45 cycles per second; z
			// runs from 2 up to 66 as run goes from 0 to 1.
			float run = (t * 0.45f + m / 10f) % 1;
			double z = 2 + (muzzle - 4) * run;
			float a = build * class_3532.method_15374(run * (float) Math.PI) * (0.4f + 0.6f * run);
			c.glow(0, 0, z, 1.4f + 1.4f * build, Geo.argb(0.5f * a, ICE));
		}
		// From FIRE the thin guide line gives way to the full beam, its braid, a muzzle flash that
		// shrinks from 100 to 20 over shotT, and a ring that moves out and widens.
		if (t >= FIRE) {
			float shotT = FilmKit.shot(t, FIRE, FIRE_END);
			c.beam(0, 0, muzzle, 0, 0, muzzle + 1e6, 7f, 26f, Geo.argb(1f, 0xFFFFFF), Geo.argb(0.9f, ICE));
			c.beam(0, 0, muzzle, 0, 0, muzzle + 1e6, 20f, 70f, Geo.argb(0.6f, CYAN), Geo.argb(0.35f, CYAN));
			braid(c, muzzle, t);
			c.glow(0, 0, muzzle + 2.0, 80 * (1 - shotT) + 20, Geo.argb(1f, 0xFFFFFF));
			class_4588 ring = c.glowTexAt(Textures.RING, 0, 0, muzzle + 4.0 + shotT * 40.0, new Quaternionf(), 1f);
			Geo.ring(ring, new Vector3f(), new Vector3f(1, 0, 0), new Vector3f(0, 1, 0),
					6 + shotT * 60, 9 + shotT * 75, 64, Geo.argb(0f, CYAN),
					Geo.argb(1 - shotT, ICE), 0, 1f, 0f);
		} else {
			c.beam(0, 0, muzzle + 2.0, 0, 0, muzzle + 1e6, 0.25f, 2f, Geo.argb(0.9f, CYAN), Geo.argb(0.3f, CYAN));
		}
	}

	/** The coring beam rig model, its parts spun, tilted and lit by the charge. */
	private void drawDerrick(SpaceCanvas c, float charge, float t) {
		c.lighting.sun(new Vector3f(0.45f, 0.35f, 0.82f), 2.8f, 0xFFE4C4)
				.fill(new Vector3f(-0.4f, -0.5f, -0.75f), 0.16f, 0x5878B8);
		c.lighting.ambient = 0.02f;
		// hot is 0.2 at zero charge and 1 at full charge, so lit parts keep a base glow before
		// charging starts.
		float hot = 0.2f + 0.8f * charge;
		float flicker = 0.85f + 0.15f * class_3532.method_15374(t * 7);
		float kick = class_3532.method_16439(charge, 0.08f, 1.25f) - 0.08f;
		// The cubic term adds 2 at charge 0.5 and 16 at full charge, so the augers whirl up late.
		float spin = t * 0.25f + 16 * charge * charge * charge;
		SpaceMesh model = SpaceMesh.get("coring_beam");
		c.model(model, 0, 0, 0, new Quaternionf(), 1, (part, tr) -> {
			switch (part.group()) {
				case "auger0", "auger1", "auger2" -> {
					tr.rotateZ(spin);
					// each ring lights up in turn as the charge climbs, bottom up
					float zap = class_3532.method_15363(charge * 1.15f - (part.index() + 0.5f) / 6f, 0, 1);
					float sparkle = 0.6f + 0.4f * class_3532.method_15374(t * 12 - part.index() * 3.3f);
					tr.lights(hot * flicker * (0.1f + 2.4f * zap) * (0.75f + 0.25f * sparkle) * 1.3f);
				}
				case "collar" -> tr.lights(0.7f * hot * 1.5f);
				case "reactor" -> tr.lights(0.5f * hot * flicker * 1.6f);
				case "radiator" -> tr.lights(0.35f * hot * 1.5f);
				case "petal" -> {
					// Each petal tilts about an axis set by its index, a quarter pi apart per
					// index, by kick, which grows with charge.
					float ang = part.index() * (float) Math.PI / 4 + 0.3926991f;
					tr.rotate(new Vector3f(-class_3532.method_15374(ang), class_3532.method_15362(ang), 0), kick);
					tr.lights((0.3f + 0.7f * charge) * flicker * 1.4f);
				}
				case "nav" -> tr.lights(class_3532.method_15374(t * 2.5f + part.index() * (float) Math.PI) > 0.5f ? 1.2f : 0);
				case "blink" -> tr.lights(class_3532.method_15374(t * (2 + part.index() * 0.7f) + part.index() * 1.9f) > 0.6f
						? 1 : 0.2f * hot);
				default -> {
				}
			}
		});
	}

	/** Six parallel lines ringed around the core beam. */
	private void braid(SpaceCanvas c, float top, float t) {
		for (int k = 0; k < 6; k++) {
			// Six strands a third of pi apart in angle, each flickering at its own rate so they
			// don't pulse together.
			float ang = k * (float) (Math.PI * 2) / 6;
			double x = class_3532.method_15362(ang) * 14.0;
			double y = class_3532.method_15374(ang) * 14.0;
			float flick = 0.9f + 0.1f * class_3532.method_15374(t * (21 + k * 2.7f));
			c.beam(x, y, top, x, y, top + 1e6, 2.6f * flick, 2.6f, Geo.argb(0.85f, ICE), Geo.argb(0.4f, CYAN));
		}
	}

	private void laserFromEarth(SpaceCanvas c, float t) {
		Vector3d point = FilmKit.targetOnEarth();
		Vector3f normal = FilmKit.targetNormal();
		laserAlong(c, point, FilmKit.v(normal.x, normal.y, normal.z), 1);
		c.glow(point.x, point.y, point.z, 2.5f, Geo.argb(0.9f, CYAN));
	}

	/** One straight line from {@code from} far out along {@code dir}. */
	private void laserAlong(SpaceCanvas c, Vector3d from, Vector3d dir, float alpha) {
		// The far end lies 2,000,000 along dir, the same reach beamAlong uses.
		Vector3d far = new Vector3d(dir).mul(2_000_000).add(from);
		c.beam(from.x, from.y, from.z, far.x, far.y, far.z, 0.5f, 600, Geo.argb(0.95f * alpha, ICE), Geo.argb(0.4f * alpha, CYAN));
		c.beam(from.x, from.y, from.z, far.x, far.y, far.z, 1.6f, 1800, Geo.argb(0.45f * alpha, CYAN), Geo.argb(0.15f * alpha, CYAN));
	}

	/** Space-view beam from far out along a unit direction down to the target, widened with camera distance. */
	private void beamAlong(SpaceCanvas c, Vector3d target, Vector3d dir, float t) {
		Vector3d origin = new Vector3d(dir).mul(2_000_000).add(target);
		float flit = 0.9f + 0.1f * class_3532.method_15374(t * 50);
		// Width grows with the c.distance result once it passes 250, where 0.004 times 250 is 1;
		// at 1000 the core is 8 wide before the flicker.
		double grow = Math.max(1, c.distance(target.x, target.y, target.z) * 0.004);
		c.beam(target.x, target.y, target.z, origin.x, origin.y, origin.z,
				(float) (2 * grow) * flit, 4000, Geo.argb(1f, 0xFFFFFF), Geo.argb(0.6f, ICE));
		c.beam(target.x, target.y, target.z, origin.x, origin.y, origin.z,
				(float) (6 * grow) * flit, 12000, Geo.argb(0.8f, CYAN), Geo.argb(0.3f, CYAN));
	}

	// ---- chrome -------------------------------------------------------------------------

	@Override
	public void drawOverlay(FilmOverlay o, Frame f, float t) {
		float life = 1;
		boolean in_game = t >= BLACK;
		// Both opening captions return early, so the HUD frame starts only at BLACK.
		if (t < PRESS) {
			o.textCenter(FilmOverlay.typed("DF-01 \u00B7 CORING_BEAM", t, 0.25f, 22), o.width / 2f, o.height - 34, 0.9f, HUD, life);
			return;
		}
		if (t < BLACK) {
			o.textCenter(FilmOverlay.typed("MARKING SOL-3 \u00B7 " + coords(), t, 1.0f, 30), o.width / 2f, o.height - 34, 0.75f, HUD, life);
			return;
		}
		if (in_game) {
			o.brackets(HUD, 0.8f);
			o.uplink("DF-01", "THE DOWNFALL", t, HUD, life);
			if (t < IMPACT) {
				// Counts down to IMPACT: at t 10 the clock is given 8 seconds.
				o.topRight("IMPACT T-" + FilmOverlay.clock(IMPACT - t), HUD, life);
			} else {
				o.topRight("IMPACT CONFIRMED", HUD, life);
			}
			o.bottomRight("LOCK " + coords(), "[" + Keys.skipName() + "] skip", HUD, 0.9f);
		}
		if (t < EARTH) {
			o.textCenter("SOL-3 \u00B7 EARTH", o.width / 2f, o.height * 0.82f, 0.75f, 0xE8E8F0, Ease.window(t, EARTH + 3, EARTH - 0.6f, 0.3f));
		} else if (t < SATURN) {
			o.textCenter("SOL-6 \u00B7 SATURN", o.width / 2f, o.height * 0.82f, 0.75f, 0xE8E8F0, Ease.window(t, SATURN + 0.3f, SATURN - 0.4f, 0.3f));
		} else if (t < GALAXY) {
			o.textCenter("LEAVING THE MILKY WAY", o.width / 2f, o.height * 0.8f, 0.75f, 0xE8E8F0,
					Ease.window(t, 0.3f, GALAXY - 0.5f, 0.3f));
			o.textCenter("26 000 LY \u00B7 RIM", o.width / 2f, o.height * 0.8f + 9, 0.6f, HUD,
					Ease.window(t, 0.6f, GALAXY - 0.5f, 0.3f));
		} else if (t < FIRE) {
			// The window bounds work out to 3.5 and 5.2 seconds.
			float a = Ease.window(t, REVEAL + 0.3f, FIRE - 6f, 0.35f);
			o.title("THE DOWNFALL", "DF-01 CORING BEAM \u00B7 PAST THE RIM OF THE MILKY WAY", o.height * 0.28f, HUD, a);
			if (t > REVEAL + 0.8f) {
				o.textCenter("TARGET SOL-3 \u00B7 LOCKED", o.width / 2f, o.height - 50, 0.75f, 0xF0E8EA,
						Ease.span(t, REVEAL + 0.8f, REVEAL + 1.0f) * (0.75f + 0.25f * class_3532.method_15374(t * 8)));
				o.bar("CHARGE", charge(t), o.height - 36, HUD, 1.0f);
			}
		} else if (t < FIRE_END) {
			o.callout("FIRE", o.height * 0.45f, 1.6f, 0xFFFFFF, 1.0f);
		} else if (t < GROUND) {
			o.textCenter("RIDING THE BEAM HOME", o.width / 2f, o.height * 0.82f, 0.75f, 0xF0E8EA,
					Ease.window(t, FIRE_END + 0.2f, GROUND - 0.3f, 0.2f));
		} else if (t >= IMPACT + 0.9f) {
			float a = Ease.span(t, FRAMES, FRAMES + 0.3f) * (1 - f.fade);
			o.callout("IMPACT CONFIRMED", o.height * 0.62f, 1.3f, HUD, a);
			o.textCenter(String.format(Locale.ROOT, "COLUMN %04d M \u00B7 BUILD LIMIT TO VOID", Math.round(radius * 2)), o.width / 2f, o.height * 0.62f + 16, 0.7f, 0xF0E8EA, a);
		}
	}

	private String coords() {
		// Locale.ROOT keeps the digits and separators independent of the user's locale.
		return String.format(Locale.ROOT, "%d / %d / %d",
				class_3532.method_15357(strike.target.field_1352), class_3532.method_15357(strike.target.field_1351),
				class_3532.method_15357(strike.target.field_1350));
	}

	// ---- cues -----------------------------------------------------------------------------

	@Override
	public float[][] accents() {
		// One accent, at the shot, with strength 2.
		return new float[][]{{FIRE, 2.0f}};
	}

	@Override
	public void cues(float from, float to) {
		// crossed is true only when from is below the moment and to is at or past it, so each cue
		// fires once per forward pass and not at all when playback starts past it.
		if (crossed(from, to, 0.1f)) {
			wind = FilmSounds.song(ModSounds.FILM_CLOUDS, 0.8f);
		}
		// The null check covers playback that began after 0.1, when no wind song was started.
		if (crossed(from, to, BLACK - 0.4f) && wind != null) {
			wind.fadeOut(12);
		}
		if (crossed(from, to, REVEAL)) {
			// The extra argument is how far past REVEAL this step landed, 0.3 for a step from 3.0
			// to 3.5, and never negative.
			FilmSounds.song(ModSounds.CORING_BEAM_FIRING, 1.0f, Math.max(0, to - REVEAL));
		}
	}
}
