/*
 * Plays a 21-second strike cutscene for one ClientStrike. frame() sets the camera and screen
 * effects for time t, drawSpace() draws the space scenes, drawOverlay() draws the HUD text, and
 * cues() fires the sounds for each stretch of time that playback crosses. All four branch on the
 * same timeline constants, so moving a scene boundary in one means moving it in the others. The
 * spin angle, carrier path and needle flight are computed from t alone and shared by the camera
 * and drawing code, which keeps the camera locked to what is drawn. The only changing state is the
 * two spin loop handles, created in cues() when LOAD is crossed and retuned until SPIN.
 */
package com.ralrania.client.film;

import com.ralrania.Downfall;
import com.ralrania.client.Keys;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Projection;
import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.SpaceMesh;
import com.ralrania.client.render.fx.JavelinFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3532;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * DF-03 JAVELIN strike film: title card, rise, outbound flight, loading at the sling station by
 * Jupiter, the spin, the release, the fall onto the target and the impact.
 */
public final class JavelinFilm extends Film {

	// palette
	private static final int EMBER = 0xFF7A1E;
	private static final int HUD = 0xFF8A3A;
	private static final int GOLD = 0xFFC36A;

	// timeline (s)
	private static final float PRESS = 1.4f;
	/**
	 * Scene boundaries in seconds, in rising order; every method tests t with a strict less-than,
	 * so each value is the first instant of the next scene.
	 */
	private static final float RISE = 3.2f;
	private static final float OUTBOUND = 4.9f;
	private static final float HATCH_OPEN = 6.2f;
	private static final float ALIGN = 7.0f;          // carrier docked
	private static final float PUSHED = 7.75f;        // needle pushed onto the ring
	private static final float SEAL = 8.05f;          // clamps seal
	private static final float LOAD = 8.4f;
	private static final float SPIN = 11.6f;          // release from the ring
	private static final float RELEASE = 12.4f;
	private static final float APPROACH = 14.4f;
	private static final float IMPACT = 15.0f;
	/**
	 * FRAMES + 0.8 = 16.25 s equals IMPACT + 1.25, the moment the HUD sound countdown ends, the
	 * big shake pulse fires and the last accent sits.
	 */
	private static final float FRAMES = 15.45f;

	// space scale
	private static final float RING = 220f;           // ring radius
	private static final float NEEDLE = 46f;          // javelin length

	// space props
	private static final Vector3d JUPITER = FilmKit.v(-1500, -420, -2900);
	private static final float JUPITER_RADIUS = 1000f;
	/**
	 * Must agree with the 43.9823 factor in spinAngle, which is LAPS × 2π; lap() and the lap ticks
	 * in cues() read LAPS directly.
	 */
	private static final int LAPS = 7;
	private static final Vector3d DEPOT = FilmKit.v(840, 150, -280);
	private static final double PUSH = 34.0;                           // how far the carrier pushes the needle
	/**
	 * DOCKED x minus PUSH is 254 − 34 = 220, which is RING, so the needle on the fully pushed arm
	 * lands exactly on the ring when drawLoading pins it there; y 2 is the needle height used on
	 * the ring.
	 */
	private static final Vector3d DOCKED = FilmKit.v(254, 2, 0);
	/**
	 * The spin starts at this angle and, after seven whole turns, ends at it again, which is where
	 * flightPosition starts the free flight.
	 */
	private static final float RELEASE_ANGLE = 0.0f;

	private static final class_3414 SPIN_HUM = class_3414.method_47908(Downfall.id("layer.beacon_hum"));
	private static final class_3414 SPIN_WIND = class_3414.method_47908(Downfall.id("layer.elytra"));

	/**
	 * Null until cues() first crosses LOAD; both are set in the same step, so testing spinHum also
	 * covers spinWind.
	 */
	private @Nullable FilmSounds.Sound spinHum, spinWind;

	private final class_243 base, toward, side;
	private final float radius;

	/**
	 * base, toward, side and radius are fixed here from the strike and caster and reused every
	 * frame; side is built from toward's components for sideways camera offsets, and radius is the
	 * strike size used by the ground camera and the zone readout.
	 */
	public JavelinFilm(final ClientStrike strike) {
		super(strike);
		this.base = JavelinFx.base(strike);
		this.radius = strike.params.size();
		this.toward = FilmKit.flatDirection(this.caster, this.base, this.casterYaw);
		this.side = new class_243(-this.toward.field_1350, 0, this.toward.field_1352);
	}

	@Override
	public float length() {
		// Must match the 21f end of the last shot in frame(), whose fade runs 20.3–20.85 s.
		return 21f;
	}

	// spin law: the angle grows with the square of progress, seven laps in all

	private static float spinAngle(final float t) {
		// u runs 0 at LOAD to 1 at SPIN; 43.9823 is 7 × 2π, so the angle grows as u² to exactly
		// seven turns at SPIN while angular speed climbs linearly. At u = 0.5 the angle is about
		// 11.0 rad, a quarter of the total.
		final float u = Ease.span(t, LOAD, SPIN);
		return RELEASE_ANGLE + 43.9823f * u * u;
	}

	private static int lap(final float t) {
		// Whole turns done plus one, passed with the bounds 1 and LAPS; at u = 0.5 the 11.0 rad is
		// 1.75 turns, giving lap 2.
		return class_3532.method_15340((int) (spinAngle(t) / 6.2831855f) + 1, 1, LAPS);
	}

	@Override
	public void frame(final Frame f, final float t) {
		f.impactPalette(0x120804, 0xFF6A10, 0xFFF4E0);

		// Each branch covers one scene, sets only the Frame fields it needs and returns; u comes
		// from FilmKit.shot over that scene's start and end.
		if (t < PRESS) {
			FilmKit.pressShot(f, this.caster, this.casterYaw, FilmKit.shot(t, 0f, PRESS));
			return;
		}
		if (t < RISE) {
			final float u = FilmKit.shot(t, PRESS, RISE);
			final class_243 from = this.base.method_1019(this.side.method_1021(10)).method_1019(this.toward.method_1021(-12)).method_1031(0, 6, 0);
			FilmKit.riseShot(f, from, this.base.method_1031(0, 90, 0), 800.0, u, -14f);
			return;
		}
		if (t < OUTBOUND) {
			final float u = FilmKit.shot(t, RISE, OUTBOUND);
			f.space = true;
			final Vector3d anchor = FilmKit.targetOnEarth();
			final Vector3f n = FilmKit.targetNormal();
			// Altitude grows as u^2.4 so the climb starts slowly: 10 at u = 0, about 313 at u =
			// 0.5, 1610 at u = 1; the u*30 and u*20 terms add a slight sideways drift.
			final double alt = 10 + 1600 * Math.pow(u, 2.4);
			f.spacePos.set(anchor.x + n.x * alt + u * 30.0, anchor.y + n.y * alt + 8, anchor.z + n.z * alt - u * 20.0);
			// The look point holds on Earth's centre at the origin until u = 0.45, then eases
			// toward the far point (-4000, 300, -6000) by u = 1.
			final Vector3d look = FilmKit.v(0, 0, 0).lerp(FilmKit.v(-4000, 300, -6000), Ease.smooth(Ease.span(u, 0.45f, 1f)));
			f.spaceLookAt(look.x, look.y, look.z, u * 10f);
			f.spaceFov = 66f;
			// One minus the span gives a flash that dies out over the 0.4 s after RISE, covering
			// the cut to space.
			f.flash = 1 - Ease.span(t, RISE, RISE + 0.4f);
			f.speedLines = Ease.span(u, 0.5f, 1f) * 1f;
			return;
		}
		if (t < SPIN) {
			f.space = true;
			if (t < HATCH_OPEN) {
				// flyby toward the incoming carrier
				final float u = FilmKit.shot(t, OUTBOUND, HATCH_OPEN);
				f.spacePos.set(FilmKit.path(Ease.inOut(u), FilmKit.v(980, 320, 760), FilmKit.v(860, 250, 560)));
				// Looks from inside the ring toward the carrier, moving a quarter of the way to it
				// by the end of the flyby.
				final Vector3d look = FilmKit.v(RING * 0.45, 0, -160).lerp(carrierPos(t), 0.25 * u);
				f.spaceLookAt(look.x, look.y, look.z, -5f);
				f.spaceFov = 62f;
				f.flash = 1 - Ease.span(t, OUTBOUND, OUTBOUND + 0.3f);
			} else if (t < ALIGN) {
				// camera follows the carrier in
				final Vector3d carrier = carrierPos(t);
				f.spacePos.set(carrier.x + 46, carrier.y + 26, carrier.z - 64);
				// Looks 55% of the way from the carrier to (224, 4, 0), just outside the docking
				// point on the ring, keeping carrier and cradle both in frame.
				final Vector3d look = new Vector3d(carrier).lerp(FilmKit.v(224, 4, 0), 0.55);
				f.spaceLookAt(look.x, look.y, look.z, 4f);
				f.spaceFov = 58f;
			} else if (t < LOAD) {
				// close on the cradle as the clamps seal
				final float u = FilmKit.shot(t, ALIGN, LOAD);
				f.spacePos.set(172 + u * 10.0, 17 - u * 4.0, -44 + u * 8.0);
				f.spaceLookAt(226, 3, 0, 2f);
				f.spaceFov = 56f;
				// A single shake pulse timed to SEAL, when the clamps close.
				f.shake = 2.2f * Ease.pulse(t, SEAL, 0, 0.4f);
			} else {
				// the spin: wide view first, then riding behind the needle
				final float u = FilmKit.shot(t, LOAD, SPIN);
				final float ang = spinAngle(t);
				if (u < 0.6f) {
					// wide orbit around the hub
					final float k = -0.6f + u * 1.2f;
					f.spacePos.set(Math.cos(k) * 520, 150 - 60.0 * u, Math.sin(k) * 520);
					f.spaceLookAt(0, 0, 0, 0);
					f.spaceFov = 62f;
				} else {
					// behind the needle at its speed: the ring rushes and the needle's still
					f.spacePos.set(Math.cos(ang - 0.2f) * 226, 24, Math.sin(ang - 0.2f) * 226);
					f.spaceLookAt(Math.cos(ang + 0.06f) * RING, 2, Math.sin(ang + 0.06f) * RING, -12f);
					f.spaceFov = 80f;
					f.speedLines = Ease.span(u, 0.6f, 1f);
					f.shake = 0.4f * u;
				}
			}
			return;
		}
		if (t < RELEASE) {
			final float u = FilmKit.shot(t, SPIN, RELEASE);
			f.space = true;
			// Uses the same flightPosition as drawSpace, so the camera stays 30 aside, 12 up and
			// 60 behind the needle, dropping up to 200 further back as u grows.
			final Vector3d needle = flightPosition(t);
			f.spacePos.set(needle.x + 30, needle.y + 12, needle.z - 60 - 200.0 * u);
			f.spaceLookAt(needle.x, needle.y, needle.z + 80, 0f);
			f.spaceFov = 70f + u * 20f;
			// On only within 0.12 s after SPIN: one hard overlay frame rather than a fade.
			f.impact = Ease.window(t, SPIN, SPIN + 0.12f, 0) > 0 ? 1f : 0f;  // slo-mo overlay
			f.impactInvert = true;
			f.flash = Ease.pulse(t, SPIN + 0.14f, 0, 0.3f);
			f.speedLines = 1.0f;
			f.shake = 1.5f * Ease.pulse(t, SPIN, 0, 0.5f);
			return;
		}
		if (t < APPROACH) {
			final float u = FilmKit.shot(t, RELEASE, APPROACH);
			f.space = true;
			final Vector3d anchor = FilmKit.targetOnEarth();
			final Vector3f n = FilmKit.targetNormal();
			// closing: from 1400 m down to tip range, behind the nose
			final double alt = 3 + 1400 * Math.pow(1.0 - u, 2.6);
			final Vector3d tip = FilmKit.v(anchor.x + n.x * alt, anchor.y + n.y * alt, anchor.z + n.z * alt);
			// s is an offset across n; the camera sits 14 up n and 5 along s from the tip, behind
			// a nose that points at anchor.
			final Vector3f s = new Vector3f(n).cross(0f, 1f, 0f).normalize();
			f.spacePos.set(tip.x + n.x * 14.0 + s.x * 5.0, tip.y + n.y * 14.0 + s.y * 5.0,
				tip.z + n.z * 14.0 + s.z * 5.0);
			f.spaceLookAt(anchor.x, anchor.y, anchor.z, 8f * u);
			f.spaceFov = 70f + u * 15f;
			f.speedLines = 0.8f;
			f.shake = 0.3f + u * 0.6f;
			f.flash = Ease.span(u, 0.85f, 1f);
			return;
		}
		// ground cameras
		final class_243 watch = watchPoint();
		if (t < IMPACT) {
			// The look target follows the falling tip from JavelinFx, but its height is capped at
			// 400 above base so a high tip does not tilt the camera straight up.
			final double tipY = JavelinFx.tipY(this.strike, t);
			final class_243 look = new class_243(this.base.field_1352,
				class_3532.method_16436(0.7, Math.min(tipY, this.base.field_1351 + 400), this.base.field_1351),
				this.base.field_1350);
			f.camera.at(watch, look);
			f.camera.fov = 72f;
			f.flash = 1 - Ease.span(t, APPROACH, APPROACH + 0.2f);
		} else if (t < FRAMES) {
			f.camera.at(watch, this.base.method_1031(0, 10, 0));
			f.camera.fov = 74f;
			// Two hard overlay frames, 0–0.1 s and 0.18–0.3 s after IMPACT; only the first is
			// inverted, since impactInvert holds just before IMPACT + 0.15.
			f.impact = (Ease.window(t, IMPACT, IMPACT + 0.1f, 0) + Ease.window(t, IMPACT + 0.18f, IMPACT + 0.3f, 0)) > 0 ? 1f : 0f;
			f.impactInvert = t < IMPACT + 0.15f;
			f.speedLines = Ease.window(t, IMPACT, FRAMES - 0.05f, 0.05f);
			// Marks where base falls on screen, in the 0..1 coordinates screenPoint returns.
			final Vector3f at = screenPoint(this.base);
			f.impactX = at.x;
			f.impactY = at.y;
		} else {
			final float u = FilmKit.shot(t, FRAMES, 21f);
			// Over the closing shot the camera drifts 12 along side and 5 up while the look point
			// climbs from 20 to 50 above base.
			final class_243 cam = watch.method_1019(this.side.method_1021(-12.0 * u)).method_1031(0, 5.0 * u, 0);
			f.camera.at(cam, this.base.method_1031(0, 20.0 + 30.0 * u, 0));
			f.camera.fov = 70f;
			// A low rumble for 0.8 s, then a strong pulse at FRAMES + 0.8 = 16.25 s, when the HUD
			// sound countdown reaches zero.
			f.shake = 0.3f * Ease.window(t, FRAMES, FRAMES + 0.8f, 0.1f)
				+ 3.2f * Ease.pulse(t, FRAMES + 0.8f, 0.02f, 1.3f);
			f.fade = Ease.span(t, 20.3f, 20.85f);
		}
	}

	/**
	 * Maps Projection.toScreen's -1..1 range to 0..1 with the vertical axis flipped: NDC (0, 0)
	 * gives (0.5, 0.5), and a vertical NDC of 1 gives 0, the top.
	 */
	private Vector3f screenPoint(final class_243 world) {
		final class_243 ndc = Projection.toScreen(world);
		return new Vector3f((float) ((ndc.field_1352 + 1) * 0.5), (float) ((1 - ndc.field_1351) * 0.5), 0);
	}

	/** Ground camera for the impact, kept clear of the strike radius. */
	private class_243 watchPoint() {
		// The standoff is the larger of 20 and 0.2 × radius: for radius 100 the camera sits 20
		// behind the caster and 31 up. If that leaves it under 60 flat units from base, it moves
		// to 110 back and 70 up from base instead.
		final double standoff = Math.max(20.0, this.radius * 0.2);
		class_243 cam = this.caster.method_1019(this.toward.method_1021(-standoff)).method_1031(0, 16 + this.radius * 0.15, 0);
		final double flat = new class_243(this.base.field_1352 - cam.field_1352, 0, this.base.field_1350 - cam.field_1350).method_1033();
		// too close to the strike: stand back from the target instead
		if (flat < this.radius * 0.6)
			cam = this.base.method_1019(this.toward.method_1021(-(this.radius * 0.8 + 30))).method_1031(0, this.radius * 0.4 + 30, 0);
		return cam;
	}

	/** Needle position after it leaves the ring. */
	private Vector3d flightPosition(final float t) {
		// The u² term makes it accelerate: along is 0 at SPIN, 1150 at u = 0.5 and 4300 at
		// RELEASE, measured along +Z from the ring point at RELEASE_ANGLE, which is (220, 0, 0)
		// for angle 0.
		final float u = Ease.span(t, SPIN, RELEASE);
		final double along = 4000.0 * u * u + 300.0 * u;
		return FilmKit.v(Math.cos(RELEASE_ANGLE) * RING, 0, Math.sin(RELEASE_ANGLE) * RING + along);
	}

	// =====================================================================================
	//  opaque world
	// =====================================================================================

	@Override
	public void drawSpace(final SpaceCanvas c, final Frame f, final float t) {
		// Each branch draws one scene's props and must share frame()'s boundaries, since the
		// cameras set there aim at what is drawn here.
		if (t < OUTBOUND) {
			FilmKit.milkyWay(c, 0.9f);
			FilmKit.sun(c, FilmKit.TO_SUN.x * 60000.0, FilmKit.TO_SUN.y * 60000.0, FilmKit.TO_SUN.z * 60000.0, 900f, t);
			FilmKit.earth(c, 0, 0, 0, FilmKit.EARTH_RADIUS, 0.15f);
			FilmKit.moon(c, -300, 60, 320, 27f);
			final Vector3d anchor = FilmKit.targetOnEarth();
			c.glow(anchor.x, anchor.y, anchor.z, 3f, Geo.argb(0.9f, EMBER));
			FilmKit.shot(t, RISE, OUTBOUND);
			return;
		}
		if (t < SPIN) {
			FilmKit.milkyWay(c, 0.8f);
			FilmKit.sun(c, 40000, 3000, 30000, 300f, t);
			FilmKit.stormWorld(c, JUPITER.x, JUPITER.y, JUPITER.z, JUPITER_RADIUS, t * 0.004f);
			drawRing(c, t);
			// Loading props stop at 9.4 s, when carrierPos's departure ramp ends.
			if (t < 9.4f)
				drawLoading(c, t);
			if (t >= LOAD)
				drawNeedleOnRing(c, spinAngle(t), Ease.span(t, LOAD, SPIN));
			return;
		}
		if (t < RELEASE) {
			FilmKit.milkyWay(c, 0.8f);
			FilmKit.stormWorld(c, JUPITER.x, JUPITER.y, JUPITER.z, JUPITER_RADIUS, t * 0.004f);
			drawRing(c, t);
			final Vector3d p = flightPosition(t);
			// Drawn one needle length behind the flight point, trailing a 900-long beam that fades
			// from gold to clear ember.
			drawNeedleAt(c, p.x, p.y, p.z - NEEDLE, new Quaternionf(), 1f);
			c.beam(p.x, p.y, p.z - NEEDLE, p.x, p.y, p.z - NEEDLE - 900, 4f, 0.5f, Geo.argb(0.9f, GOLD),
				Geo.argb(0, EMBER));
			return;
		}
		FilmKit.milkyWay(c, 0.9f);
		FilmKit.earth(c, 0, 0, 0, FilmKit.EARTH_RADIUS, 0.15f);
		final float u = FilmKit.shot(t, RELEASE, APPROACH);
		final Vector3d anchor = FilmKit.targetOnEarth();
		final Vector3f n = FilmKit.targetNormal();
		// Must match the altitude in frame() so the needle and its chase camera agree.
		final double alt = 3 + 1400 * Math.pow(1.0 - u, 2.6);
		final Vector3d tip = FilmKit.v(anchor.x + n.x * alt, anchor.y + n.y * alt, anchor.z + n.z * alt);
		// Turns the model's +Z axis to -n so the nose points down at anchor.
		final Quaternionf along = new Quaternionf().rotationTo(new Vector3f(0, 0, 1), new Vector3f(n).negate());
		c.lighting.sun(FilmKit.TO_SUN, 3f, 0xFFF0E0).fill(new Vector3f(n).negate(), 0.45f, 0x6E9CDC);
		// heat rises over the last 45% of the approach, brightening the needle, glow and beam
		// together.
		final float heat = Ease.span(u, 0.55f, 1f);
		// 5.52 is NEEDLE 46 times the 0.12 scale, placing the model one scaled length up n from
		// the tip.
		final double tail = 5.52;
		drawNeedle(c, tip.x + n.x * tail, tip.y + n.y * tail, tip.z + n.z * tail, along, 0.12f, 0.6f + 0.4f * heat);
		c.glow(tip.x, tip.y, tip.z, 0.8f + 3 * heat, Geo.argb(0.4f + 0.6f * heat, GOLD));
		c.beam(tip.x, tip.y, tip.z, tip.x + n.x * 200, tip.y + n.y * 200, tip.z + n.z * 200,
			0.4f + 1.2f * heat, 0.1f, Geo.argb(0.4f + 0.6f * heat, EMBER), Geo.argb(0, EMBER));
	}

	/**
	 * The fill direction is the JUPITER position taken from the origin, where the hub sits;
	 * ambient is assigned after, so each call resets it to 0.015.
	 */
	private static void stationLight(final SpaceCanvas c) {
		// sunlight plus a warm fill from the planet
		c.lighting.sun(FilmKit.TO_SUN, 3f, 0xFFF0E0).fill(new Vector3f((float) JUPITER.x, (float) JUPITER.y, (float) JUPITER.z), 0.22f, 0xD8B080);
		c.lighting.ambient = 0.015f;
	}

	/**
	 * Hub, cradle and depot parts are animated by per-part callbacks that read the values computed
	 * once here for this t; power grows from 0.4 to 1 through the spin.
	 */
	private void drawRing(final SpaceCanvas c, final float t) {
		stationLight(c);
		final float power = 0.4f + 0.6f * Ease.span(t, LOAD, SPIN);
		final float angle = spinAngle(t);
		// sealed ramps over the 0.12 s before SEAL and clamped switches at SEAL, so the jaw
		// settles just as the status lights change.
		final float sealed = Ease.span(t, SEAL - 0.12f, SEAL);
		final boolean clamped = t >= SEAL;
		final float open = hatchOpen(t);
		// Each flag compares method_15374 of t×4 or t×10 with 0, so the beacon and hazard lights
		// blink at different rates.
		final boolean beacon = class_3532.method_15374(t * 4f) > 0;
		final boolean hazard = class_3532.method_15374(t * 10f) > 0;
		c.model(SpaceMesh.get("sling_hub"), 0, 0, 0, new Quaternionf(), 1f, (part, pose) -> {
			switch (part.group()) {
				case "boom":
					// Boom, pulse and jaw turn by the same spinAngle that drawNeedleOnRing places
					// the needle with, so the jaw stays on the needle.
					pose.rotateY(-angle);
					break;
				case "pulse": {
					pose.rotateY(-angle);
					// light pulses running outward along the boom
					final float local = ((part.index() / 24f - t * 0.9f) % 1f + 1f) % 1f;
					pose.lights(power * (0.2f + 0.8f * (float) Math.pow(1f - local, 5.0)) * 1.6f);
					break;
				}
				case "jaw":
					// The jaw rides 5 above its seat until sealed reaches 1.
					pose.rotateY(-angle).move(0, (1 - sealed) * 5f, 0);
					if (clamped)
						pose.lights(0xFFF1D8, 1.8f);
					else
						pose.lights(EMBER, 0.7f);
					break;
				case "bearing":
					pose.lights((0.4f + 0.6f * power) * 1.2f);
					break;
				case "beacon":
					pose.lights(beacon ? 1.2f : 0.15f);
					break;
				default:
					break;
			}
		});
		c.model(SpaceMesh.get("sling_cradle"), 0, 0, 0, new Quaternionf(), 1f, (part, pose) -> {
			switch (part.group()) {
				case "arm":
					// The two arms slide up to 22 in opposite directions as the hatch opens, index
					// 0 to the negative side.
					pose.move(0, 0, (part.index() == 0 ? -22f : 22f) * open);
					break;
				case "raillight":
					pose.lights(0.9f * (1 - sealed));
					break;
				case "hazard":
					pose.lights(open * (hazard ? 1.2f : 0.1f));
					break;
				case "status":
					if (clamped)
						pose.lights(0xFFF1D8, 1.6f);
					else
						pose.lights(EMBER, 0.7f);
					break;
				default:
					break;
			}
		});
		c.model(SpaceMesh.get("depot"), DEPOT.x, DEPOT.y, DEPOT.z, new Quaternionf(), 1f, (part, pose) -> {
			switch (part.group()) {
				case "beacon":
					pose.lights(class_3532.method_15374(t * 3f) > 0 ? 1.2f : 0.15f);
					break;
				case "worklight":
					pose.lights(0.7f);
					break;
				case "rack":
					pose.lights(0.8f);
					break;
				default:
					break;
			}
		});
	}

	/**
	 * Opens smoothly from HATCH_OPEN to 6.7 s and closes in the 0.1 s before SEAL; the product is
	 * near 1 only between those ramps.
	 */
	private static float hatchOpen(final float t) {
		return Ease.smooth(Ease.span(t, HATCH_OPEN, 6.7f)) * (1 - Ease.span(t, SEAL - 0.1f, SEAL));
	}

	/** How far the carrier's arm has pushed the needle out. */
	private static double reach(final float t) {
		// Extends to PUSH between ALIGN and PUSHED, holds until 7.95 s, then retracts to 0 by 8.25
		// s, the time carrierPos starts moving the carrier away.
		if (t < ALIGN)
			return 0;
		if (t < 7.95f)
			return PUSH * Ease.smooth(Ease.span(t, ALIGN, PUSHED));
		return PUSH * (1 - Ease.smooth(Ease.span(t, 7.95f, 8.25f)));
	}

	/**
	 * Before ALIGN the carrier follows a path from beside DEPOT through two waypoints to DOCKED
	 * over 4.6–7.0 s; after that its offset from DOCKED is driven by progress over 8.25–9.4 s,
	 * ending at (314, 36, -12).
	 */
	private Vector3d carrierPos(final float t) {
		if (t < ALIGN) {
			final float u = Ease.inOut(Ease.span(t, 4.6f, ALIGN));
			return FilmKit.path(u, FilmKit.v(DEPOT.x - 40, DEPOT.y, DEPOT.z), FilmKit.v(520, 90, -170),
				FilmKit.v(340, 24, -40), new Vector3d(DOCKED));
		}
		final float u = Ease.span(t, 8.25f, 9.4f);
		return FilmKit.v(DOCKED.x + 60.0 * u * u, DOCKED.y + 34.0 * u * u, DOCKED.z - 12.0 * u);
	}

	private void drawLoading(final SpaceCanvas c, final float t) {
		final Vector3d carrier = carrierPos(t);
		// Until PUSHED the needle sits at the carrier's x less the arm's reach; from PUSHED it is
		// pinned at RING, which equals 254 − 34, so the handover has no jump.
		final double needleX = t < PUSHED ? carrier.x - reach(t) : RING;
		// Drawn only before LOAD, after which drawNeedleOnRing takes over; the NEEDLE/2 centre
		// offset matches the one used there.
		if (t < LOAD) {
			final double needleZ = t < PUSHED ? carrier.z : 0;
			drawNeedleAt(c, needleX, t < PUSHED ? carrier.y : 2, needleZ - NEEDLE / 2, new Quaternionf(),
				0.15f + 0.25f * Ease.span(t, ALIGN, SEAL));
		}
		final float clamp = 1 - Ease.smooth(Ease.span(t, PUSHED, 7.95f));
		final float braking = 1 - Ease.span(t, 6.4f, ALIGN);
		// Thrust falls with braking from 1 to 0.3 over 6.4–7.0 s, then rises again over 8.25–8.45
		// s as the carrier leaves; below 0.03 the flame part is hidden.
		final float thrust = t < ALIGN ? 0.3f + 0.7f * braking : Ease.span(t, 8.25f, 8.45f);
		final Quaternionf level = new Quaternionf().rotateX(t < ALIGN ? 0.06f * class_3532.method_15374(t * 1.3f) : 0f);
		// Before 7.95 s the arm length is the carrier-to-needle gap: reach(t) until PUSHED, then
		// 34 while docked. After that, reach(t) retracts it.
		final float reachNow = (float) (t < 7.95f ? carrier.x - needleX : reach(t));
		final boolean navOn = class_3532.method_15374(t * 6f) > 0.4f;
		c.model(SpaceMesh.get("carrier"), carrier.x, carrier.y, carrier.z, level, 1f, (part, pose) -> {
			switch (part.group()) {
				case "clampl":
					// The clamps follow the arm and spread 4 to either side as clamp falls from 1
					// to 0 over PUSHED–7.95 s, letting go of the needle.
					pose.move(-reachNow - (1 - clamp) * 4f, 0, 0);
					break;
				case "clampr":
					pose.move(-reachNow + (1 - clamp) * 4f, 0, 0);
					break;
				case "engine":
					pose.lights((0.2f + 0.8f * thrust) * 1.3f);
					break;
				case "flame":
					if (thrust < 0.03f)
						pose.hide();
					else
						pose.scale(0.35f + 0.95f * thrust).lights((0.3f + 0.7f * thrust) * 1.5f);
					break;
				case "window":
					pose.lights(0.9f);
					break;
				case "nav":
					pose.lights(navOn ? 1.2f : 0.15f);
					break;
				default:
					break;
			}
		});
		// Sparks at the cradle arm positions, z ±20, from 7.55 s until SEAL.
		final float sparks = Ease.window(t, 7.55f, SEAL, 0.1f);
		if (sparks > 0) {
			c.glow(223, 3, -20, 6f, Geo.argb(0.8f * sparks, GOLD));
			c.glow(223, 3, 20, 6f, Geo.argb(0.8f * sparks, GOLD));
		}
		final float vent = Ease.pulse(t, SEAL, 0, 0.6f);
		if (vent > 0) {
			// Five puffs spread along z from -28 to 28, shifted, sized and faded by the vent pulse
			// after SEAL.
			for (int i = -2; i <= 2; i++)
				c.glow(238 + vent * 10.0, 8 + vent * 6.0, i * 14.0, 10f + 14f * vent, Geo.argb(0.35f * vent, 0xFFE8D0));
		}
	}

	private void drawNeedleAt(final SpaceCanvas c, final double x, final double y, final double z,
		final Quaternionf orientation, final float heat) {
		drawNeedle(c, x, y, z, orientation, 1f, heat);
	}

	private void drawNeedle(final SpaceCanvas c, final double x, final double y, final double z,
		final Quaternionf orientation, final float scale, final float heat) {
		// The shaft value (heat − 0.35)/0.65 is 0 at heat 0.35 and 1 at heat 1 before the 0.9
		// factor; at heat 1 the tip, groove and fin lights reach 1.4, 1.3 and 1.2.
		c.model(SpaceMesh.get("needle"), x, y, z, orientation, scale, (part, pose) -> {
			switch (part.group()) {
				case "shaft":
					pose.heat(class_3532.method_15363((heat - 0.35f) / 0.65f, 0f, 1f) * 0.9f);
					break;
				case "tip":
					pose.lights((0.7f + 0.3f * heat) * 1.4f);
					break;
				case "grooves":
					pose.lights((0.4f + 0.6f * heat) * 1.3f);
					break;
				case "finlight":
					pose.lights((0.5f + 0.5f * heat) * 1.2f);
					break;
				default:
					break;
			}
		});
	}

	private void drawNeedleOnRing(final SpaceCanvas c, final float angle, final float speed) {
		// speed is spin progress, 0..1: it scales both glows and stretches the trail from 0.25 to
		// 2.45 rad behind the needle.
		final double x = Math.cos(angle) * RING;
		final double z = Math.sin(angle) * RING;
		final Vector3f travel = new Vector3f(-class_3532.method_15374(angle), 0, class_3532.method_15362(angle));
		// Turns the model's +Z to travel, so the needle lies along its direction of motion at this
		// angle.
		final Quaternionf orientation = new Quaternionf().rotationTo(new Vector3f(0, 0, 1), travel);
		// the needle's centre trails half a length behind the jaw
		final Vector3f back = new Vector3f(travel).mul(-NEEDLE / 2);
		drawNeedleAt(c, x + back.x, 2, z + back.z, orientation, speed);
		c.glow(x, 2, z, 8f + 14f * speed, Geo.argb(0.9f, EMBER));
		c.glow(x, 2, z, 3f + 5f * speed, Geo.argb(0.9f, 0xFFF1D8));
		final int steps = 32;
		final float trail = 0.25f + 2.2f * speed;
		// 32 segments whose width and alpha drop by 1/32 of their range each step. Each segment
		// ends exactly where the next begins, so the ribbon has no steps; width runs from 8 at the
		// needle to 1 at the tail.
		for (int i = 0; i < steps; i++) {
			final float a0 = angle - trail * i / steps;
			final float a1 = angle - trail * (i + 1) / steps;
			final float fade = 1f - (float) i / steps;
			c.beam(Math.cos(a0) * RING, 2, Math.sin(a0) * RING, Math.cos(a1) * RING, 2, Math.sin(a1) * RING,
				7f * fade + 1f, 7f * (fade - 1f / steps) + 1f,
				Geo.argb((0.3f + 0.7f * speed) * fade, EMBER),
				Geo.argb((0.3f + 0.7f * speed) * (fade - 1f / steps), EMBER));
		}
	}

	@Override
	public void drawOverlay(final FilmOverlay o, final Frame f, final float t) {
		// Title cards for the first two scenes replace the HUD. From RISE on, the brackets,
		// uplink, countdown and target line are drawn every frame, with scene text added.
		if (t < PRESS) {
			o.textCenter(FilmOverlay.typed("DF-03 · JAVELIN", t, 0.25f, 22), o.width / 2f, o.height - 34,
				0.9f, HUD, 1f);
			return;
		}
		if (t < RISE) {
			o.textCenter(FilmOverlay.typed("MARKED IN EMBER · " + coords(), t, PRESS + 0.1f, 30), o.width / 2f,
				o.height - 34, 0.75f, HUD, 1f);
			return;
		}

		// Covers 15.0 to 16.25 s, between the impact frame and the sound's arrival, when the top
		// right shows a sound countdown instead.
		final boolean dark = t >= IMPACT && t < FRAMES + 0.8f;
		o.brackets(HUD, 0.8f);
		o.uplink("DF-03", "JAVELIN", t, HUD, 1f);
		o.topRight(t < IMPACT ? "IMPACT T-" + FilmOverlay.clock(IMPACT - t)
			: dark ? "SOUND T-" + FilmOverlay.clock(FRAMES + 0.8f - t) : "IMPACT CONFIRMED", HUD, 1f);
		o.bottomRight("TARGET " + coords(), "[" + Keys.skipName() + "] skip", HUD, 0.9f);

		if (t < OUTBOUND) {
			o.textCenter("OUTBOUND · SOL-5", o.width / 2f, o.height * 0.82f, 0.75f, 0xF0E8E0,
				Ease.window(t, RISE + 0.5f, RISE + 1.3f, 0.3f));
		} else if (t < LOAD) {
			o.title("JAVELIN", "DF-03 · SLING STATION · SOL-5 JUPITER", o.height * 0.26f, HUD,
				Ease.window(t, OUTBOUND + 0.2f, HATCH_OPEN, 0.3f));
			o.textCenter("CARRIER INBOUND · CRADLE " + (t < HATCH_OPEN ? "CLOSED" : "OPEN"),
				o.width / 2f, o.height - 44, 0.75f, 0xF0E8E0, Ease.window(t, OUTBOUND + 0.5f, ALIGN, 0.2f));
			// Runs from 0% at ALIGN to 100% at PUSHED, the same span reach uses to extend the arm.
			o.textCenter("LOADING JAVELIN · 1 KM · " + Math.round(Ease.span(t, ALIGN, PUSHED) * 100) + "%",
				o.width / 2f, o.height - 44, 0.75f, 0xF0E8E0, Ease.window(t, ALIGN, SEAL, 0.15f));
			o.callout("CLAMPS LOCKED", o.height * 0.7f, 1.3f, HUD, Ease.window(t, SEAL, SEAL + 0.55f, 0.05f));
		} else if (t < SPIN) {
			final float u = Ease.span(t, LOAD, SPIN);
			o.callout("LAP " + lap(t) + " / " + LAPS, o.height * 0.7f, 1.3f, HUD, 1f);
			// The displayed speed grows as u², like the spin angle: 20 at LOAD, 765 at u = 0.5,
			// 3000 at SPIN.
			o.textCenter(String.format(Locale.ROOT, "%.0f KM/S", 20 + 2980 * u * u),
				o.width / 2f, o.height * 0.7f + 16, 0.75f, 0xF0E8E0, 1f);
		} else if (t < RELEASE) {
			o.callout("RELEASE", o.height * 0.45f, 1.6f, 0xFFFFFF, 1f);
		} else if (t < APPROACH) {
			o.textCenter("FASTER THAN ITS OWN SOUND", o.width / 2f, o.height * 0.82f, 0.8f, 0xF0E8E0,
				Ease.window(t, RELEASE + 0.3f, APPROACH - 0.2f, 0.2f));
		} else if (t >= FRAMES) {
			// Appears from FRAMES + 1.2 s and is multiplied by 1 − fade so it leaves with the
			// final fade.
			final float shown = Ease.span(t, FRAMES + 1.2f, FRAMES + 1.6f) * (1 - f.fade);
			o.callout("IMPACT CONFIRMED", o.height * 0.62f, 1.3f, HUD, shown);
			final int height = class_310.method_1551().field_1687 != null
				? class_310.method_1551().field_1687.method_31605() : 384;
			// The zone figure is twice the radius padded to four digits, so radius 150 prints
			// 0300.
			o.textCenter(String.format(Locale.ROOT, "ZONE %04d PLANED · SPIRE STANDING · %d M",
				Math.round(this.radius * 2f), height), o.width / 2f, o.height * 0.62f + 16, 0.7f, 0xF0E8E0, shown);
		}
	}

	private String coords() {
		return String.format(Locale.ROOT, "%d / %d / %d",
			class_3532.method_15357(this.strike.target.field_1352),
			class_3532.method_15357(this.strike.target.field_1351),
			class_3532.method_15357(this.strike.target.field_1350));
	}

	@Override
	public float[][] accents() {
		// Pairs of time and weight; the last, IMPACT + 1.25 = 16.25 s, lines up with the delayed
		// sound counted down in the HUD.
		return new float[][] {
			{ SEAL, 2f },             // clamps lock: needle seating
			{ RELEASE, 1f },          // release
			{ RELEASE + 1.55f, 2f },  // entry glow
			{ IMPACT + 1.25f, 3f }    // sound arrives
		};
	}

	@Override
	public void cues(final float from, final float to) {
		if (crossed(from, to, 0.05f)) {}
		if (crossed(from, to, 0.45f)) {}
		if (crossed(from, to, PRESS)) {}
		if (crossed(from, to, 2.7f)) FilmSounds.play(ModSounds.JAVELIN_CLOUDS, 0.8f, 1f);
		if (crossed(from, to, 4.2f)) {}
		if (crossed(from, to, 6.0f)) {}
		if (crossed(from, to, HATCH_OPEN))
			FilmSounds.play(ModSounds.JAVELIN_HATCH, 1.0f, 1f);
		if (crossed(from, to, ALIGN))
			FilmSounds.play(ModSounds.JAVELIN_SLIDE, 1.0f, 1f);
		if (crossed(from, to, SEAL)) {
			FilmSounds.play(ModSounds.JAVELIN_LOAD, 1f, 1f);
			FilmSounds.play(ModSounds.IMPACT_FRAME, 0.6f, 1.2f);
		}
		if (crossed(from, to, APPROACH - 0.45f)) FilmSounds.play(ModSounds.IMPACT_FRAME, 0.5f, 1.3f);
		// spin hum and wind, pitched up with the spin
		if (crossed(from, to, LOAD)) {
			this.spinHum = FilmSounds.loop(SPIN_HUM, 0f, 0.5f);
			this.spinWind = FilmSounds.loop(SPIN_WIND, 0f, 0.5f);
		}
		// Retuned on every call from LOAD to SPIN: hum pitch 0.5→1.8 and volume target 0.25→0.75,
		// wind pitch 0.5→1.4 and volume target 0.2→0.8, both pitches rising as u² to follow the
		// spin.
		if (this.spinHum != null && to >= LOAD && to < SPIN) {
			final float u = FilmKit.shot(to, LOAD, SPIN);
			this.spinHum.setPitch(0.5f + 1.3f * u * u);
			this.spinHum.fadeTo(0.25f + 0.5f * u, 2);
			this.spinWind.setPitch(0.5f + 0.9f * u * u);
			this.spinWind.fadeTo(0.2f + 0.6f * u, 2);
		}
		for (int lap = 0; lap < LAPS; lap++) {  // one tick as each lap completes
			// Lap k = lap + 1 ends when u² = k/LAPS, so its tick falls at LOAD + 3.2·sqrt(k/7):
			// lap 1 at about 9.61 s, the last at exactly SPIN. Volume and pitch climb with each
			// lap.
			final float time = LOAD + (SPIN - LOAD) * (float) Math.sqrt((lap + 1f) / LAPS);
			if (crossed(from, to, time))
				FilmSounds.play(ModSounds.JAVELIN_LAP, 0.7f + 0.06f * lap, 0.7f + 0.12f * lap);
		}
		if (crossed(from, to, SPIN)) {
			FilmSounds.play(ModSounds.JAVELIN_LAUNCH, 1f, 1f);
			FilmSounds.play(ModSounds.IMPACT_FRAME, 0.7f, 1.1f);
			// Guarded because the handles stay null unless LOAD was crossed.
			if (this.spinHum != null) {
				this.spinHum.fadeOut(4);
				this.spinWind.fadeOut(8);
			}
		}
		// Given IMPACT − RELEASE = 2.6 s, the time left until the impact frame.
		if (crossed(from, to, RELEASE)) FilmSounds.buildUp(IMPACT - RELEASE, 1.0f);
		if (crossed(from, to, IMPACT)) FilmSounds.play(ModSounds.FILM_RING, 0.45f, 1f);
	}

	@Override
	public float revealAt() {
		// The station sequence starts at this time in frame() and drawSpace().
		return OUTBOUND;
	}
}
