/*
 * Builds the Sun Ray cinematic from a time value in seconds. frame picks a shot method by checking
 * shot boundaries in rising order, and each shot method sets the camera, field of view, flash,
 * shake and speed lines on the shared Frame. When a shot sets f.space, drawSpace draws the
 * matching space scene: Earth, the Sun with the array, or the cut-open planet. drawOverlay draws
 * the HUD, and part of it reads f.space, so it depends on frame having run for the same t. cues
 * triggers sounds as playback crosses fixed times, and the build-ups are sized to end on later
 * boundaries.
 */
package com.ralrania.client.film;

import com.ralrania.client.Keys;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.SpaceModels;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.fx.MushroomCloud;
import com.ralrania.client.render.fx.SunRayFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.skill.CoreBlast;

import java.util.List;
import java.util.Locale;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * DF-05 Sun Ray: the Helios array focuses sunlight into a ray that crosses to SOL-3, bores down to the
 * core and detonates it.
 *
 * {@link #frame} places the camera for each shot, {@link #drawSpace} draws the space scenes (Earth, the
 * Sun and the array, the cutaway planet) and {@link #drawOverlay} draws the HUD and its countdowns.
 *
 * Timeline (s): 0 press · 1.6 mark · 2.9 rise · 4.4 sunward · 8.0 Helios · 14.5 fire · 17.0 chase ·
 * 22.0 descent · 25.0 impact · 27.0 dive · 33.0 core · 39.0 rifts, globes and core shots · 94.0 core
 * critical · 98.5 detonation · 100 funnel · 106 wide · 113 globe · 118 rain · 125 sunset · 134 dead
 * surface · 142 end.
 */
public final class SunRayFilm extends Film {

	/** Palette. */
	private static final int GOLD = 0xFFB02E, HUD = 0xFFB848, WHITE = 0xFFF6E0, MAGMA = 0xFF5A14, PALE = 0xF0E8DA;

	// ---------------- shot boundaries (s) ----------------
	private static final float PRESS = 1.6F, MARK_END = 2.9F, RISE = 4.4F, OUT = 8.0F, OPEN_WIDE = 11.2F, FIRE = 14.5F,
			POV_END = 17.0F, REACH = 22.0F;
	/**
	 * Each boundary ends one shot and starts the next. frame and drawSpace compare t against these
	 * values, so moving one shifts both the camera cut and the space scene drawn for it.
	 */
	private static final float IMPACT = 25.0F, DIVE = 27.0F, INTO_CORE = 33.0F, CORE = 36.0F, RUPTURES = 39.0F,
			GLOBE_A = 47.0F, RIFT_B = 53.0F, CORE_B = 61.0F, RIFT_C = 66.0F, SMOKE = 75.0F, GLOBE_B = 81.0F,
			RIFT_D = 87.0F, CRITICAL = 94.0F;
	/**
	 * DETONATE has package access, unlike the other boundaries. Several ramps end on it:
	 * criticality runs from CRITICAL to CRITICAL + 4.5, which is exactly 98.5.
	 */
	static final float DETONATE = 98.5F;
	/**
	 * The end of this list must stay in sync with the HUD. DEATH - 32 = 102 is where the CORE
	 * DETONATION callout stops, and END - 1.4 / END - 0.2 frame the closing fade in deadShot.
	 */
	private static final float FINAL = 100.0F, RISEN = 106.0F, GLOBE_C = 113.0F, RAIN = 118.0F, SUNSET = 125.0F,
			DEATH = 134.0F, END = 142.0F;

	/** Space: Sun centre and radius; Earth's distance along the ray. */
	private static final double SUN_Z = -9000, EARTH_Z = 60000;
	/**
	 * Used only in the Sun scene, where the array sits at the origin and Earth at EARTH_Z. The
	 * Earth scenes use their own frame, with Earth at the origin and the Sun placed along
	 * TARGET_N.
	 */
	private static final float SUN_RADIUS = 2600.0F;
	/** Earth radius and the direction of the target on its surface, which also points at the Sun. */
	private static final float R = 100.0F;
	/**
	 * Target axis: the impact point is TARGET_N × R, and the Sun lies further out along the same
	 * line.
	 */
	private static final Vector3f TARGET_N = new Vector3f(0.25F, 0.55F, 0.80F).normalize();

	// ---------------- per-film state ----------------
	private final class_243 base, feet, toward, side;
	/**
	 * Taken from the strike's size parameter. It scales the camera offsets in boreToken, diveShot
	 * and funnelShot.
	 */
	private final float radius;
	/**
	 * reach caps how far the wide and sunset shots pull back. floor is the lowest height the dive
	 * and funnel shots use.
	 */
	private final double reach, floor;
	/**
	 * Rifts come from CoreBlast.casterRifts, seeded by the strike seed and the feet position. The
	 * same strike therefore always gets the same fissures, and riftShot and destructionText index
	 * into this list.
	 */
	private final List<CoreBlast.Rift> rifts;

	/**
	 * All fields are fixed here, once per film. The shot methods only read them, so the camera
	 * path depends only on the strike and t.
	 */
	public SunRayFilm(ClientStrike s) {
		super(s);
		// base takes the target's horizontal components with the strike's surfaceY as its height.
		// It is the ground point that most ground shots aim at.
		this.base = new class_243(s.target.field_1352, s.surfaceY, s.target.field_1350);
		this.radius = s.params.size();
		// feet is the caster position lowered by 1.62 on the middle component.
		this.feet = caster.method_1031(0.0, -1.62, 0.0);
		// toward is the flat direction from caster to target that FilmKit.flatDirection returns,
		// with casterYaw passed as well.
		this.toward = FilmKit.flatDirection(caster, base, casterYaw);
		// side is built from toward's two horizontal components swapped, with one negated: (x, z)
		// becomes (-z, x). This gives a horizontal perpendicular of the same length, which the
		// shots use for lateral offsets.
		this.side = new class_243(-toward.field_1350, 0.0, toward.field_1352);
		// The option value times 16 × 0.7 is clamped to 60..320. For example, a value of 12 gives
		// 134.4, and 30 gives 336, which clamps to 320.
		this.reach = class_3532.method_15350(minecraft.field_1690.method_38521() * 16.0 * 0.7, 60.0, 320.0);
		// With no level loaded, floor falls back to -64 + 4 = -60. Otherwise it is the level's
		// method_31607 value plus 4.
		this.floor = (minecraft.field_1687 == null ? -64 : minecraft.field_1687.method_31607()) + 4.0;
		// CoreBlast.casterRifts gets the feet's horizontal components, so the fissures are placed
		// around where the caster stands.
		this.rifts = CoreBlast.casterRifts(s.seed, feet.field_1352, feet.field_1350);
	}

	@Override
	public float length() {
		return END;
	}

	@Override
	public void frame(Frame f, float t) {
		// The impact palette is set before dispatch, on every frame and for every shot.
		f.impactPalette(0x1A0A02, 0xF08A1A, 0xFFF4DC);
		// Each branch tests only an upper bound, so the checks must stay in rising order. A
		// boundary placed out of order would leave the shots after it unreachable. The call
		// arguments pick shot variants: which rift and camera mode riftShot uses, whether coreShot
		// plays the opening zoom, and the orbit phase of globeShot.
		if (t < PRESS) {
			FilmKit.pressShot(f, caster, casterYaw, FilmKit.shot(t, 0, PRESS));
		} else if (t < MARK_END) {
			markRay(f, t);
		} else if (t < RISE) {
			riseToken(f, t);
		} else if (t < OUT) {
			sunwardShot(f, t);
		} else if (t < POV_END) {
			sunShot(f, t);
		} else if (t < REACH) {
			chaseShot(f, t);
		} else if (t < IMPACT) {
			descentShot(f, t);
		} else if (t < DIVE) {
			boreToken(f, t);
		} else if (t < INTO_CORE) {
			diveShot(f, t);
		} else if (t < RUPTURES) {
			coreShot(f, t, INTO_CORE, RUPTURES, true);
		} else if (t < GLOBE_A) {
			riftShot(f, t, 0, 0);
		} else if (t < RIFT_B) {
			globeShot(f, t, GLOBE_A, RIFT_B, 0.0F);
		} else if (t < CORE_B) {
			riftShot(f, t, 1, 2);
		} else if (t < RIFT_C) {
			coreShot(f, t, CORE_B, RIFT_C, false);
		} else if (t < SMOKE) {
			riftShot(f, t, 2, 1);
		} else if (t < GLOBE_B) {
			smokeShot(f, t);
		} else if (t < RIFT_D) {
			globeShot(f, t, GLOBE_B, RIFT_D, 0.35F);
		} else if (t < CRITICAL) {
			riftShot(f, t, 4, 0);
		} else if (t < FINAL) {
			coreShot(f, t, CRITICAL, FINAL, false);
		} else if (t < RISEN) {
			funnelShot(f, t);
		} else if (t < GLOBE_C) {
			wideShot(f, t);
		} else if (t < RAIN) {
			globeShot(f, t, GLOBE_C, RAIN, 3.2F);
		} else if (t < SUNSET) {
			rainShot(f, t);
		} else if (t < DEATH) {
			sunsetShot(f, t);
		} else {
			deadShot(f, t);
		}
	}

	// =================================================== sky and space shots (to 22) ===============

	private void markRay(Frame f, float t) {
		// u is this shot's progress from FilmKit.shot over PRESS..MARK_END, and it drives both the
		// move and the zoom.
		float u = FilmKit.shot(t, PRESS, MARK_END);
		// The toward offset is -5 + 4u, which runs from -5 at u = 0 to -1 at u = 1. Height rises
		// from 5 to 7, with a fixed side offset of 4. The camera looks at 0.3 × radius above base.
		class_243 cam = feet.method_1019(toward.method_1021(-5.0 + 4.0 * u)).method_1019(side.method_1021(4.0))
				.method_1031(0.0, 5.0 + 2.0 * u, 0.0);
		f.camera.at(cam, base.method_1031(0, radius * 0.3, 0));
		// The field of view narrows from 62 to 52 as Ease.smooth(u) goes from 0 to 1.
		f.camera.fov = 62 - 10 * Ease.smooth(u);
		f.liftCamera = false;
	}

	private void riseToken(Frame f, float t) {
		float u = FilmKit.shot(t, MARK_END, RISE);
		class_243 from = base.method_1019(side.method_1021(16.0)).method_1019(toward.method_1021(-12.0))
				.method_1031(0.0, 3.0, 0.0);
		// The rise starts 16 to the side of base, 12 back and 3 up, and heads to 80 above base.
		// FilmKit.riseShot handles the move itself.
		FilmKit.riseShot(f, from, base.method_1031(0.0, 80.0, 0.0), 900.0, u, 14.0F);
	}

	private void sunwardShot(Frame f, float t) {
		float u = FilmKit.shot(t, RISE, OUT);
		f.space = true;
		// unrot is the target point on the surface, TARGET_N × R. Earth is centred at the origin
		// in this scene.
		Vector3d unrot = new Vector3d(TARGET_N).mul(R);
		// s is perpendicular to TARGET_N and to world up. It is non-zero because TARGET_N is not
		// vertical, and it gives the camera a sideways offset from the ray line.
		Vector3f s = new Vector3f(TARGET_N).cross(0, 1, 0).normalize();
		// The distance out from the target along the axis grows as u^2.3: 8 at u = 0, about 8 +
		// 5200 × 0.203 ≈ 1064 at u = 0.5, and 5208 at u = 1. The move starts slow and accelerates
		// toward the Sun.
		double along = 8 + 5200 * Math.pow(u, 2.3);
		// Position is target + TARGET_N × along + s × (6 + 0.12 × along). The sideways offset
		// grows with distance, for example 6 + 0.12 × 1064 ≈ 134 at mid-shot.
		f.spacePos.set(unrot.x + TARGET_N.x * along + s.x * (6 + along * 0.12),
				unrot.y + TARGET_N.y * along + s.y * (6 + along * 0.12), unrot.z + TARGET_N.z * along + s.z * (6 + along * 0.12));
		// The gaze turns only while u is between 0.3 and 0.65. It holds toward the target before
		// that and toward the Sun after.
		float turn = Ease.smooth(Ease.span(u, 0.3F, 0.65F));
		// toE points back at the target point. toS is TARGET_N itself, which is the direction of
		// the Sun in this scene.
		Vector3d toE = new Vector3d(unrot).sub(f.spacePos).normalize();
		Vector3d toS = new Vector3d(TARGET_N.x, TARGET_N.y, TARGET_N.z);
		// The gaze blends from toE to toS by turn, then is normalised so it can be scaled to a
		// look point 100 units ahead.
		Vector3d fwd = toE.lerp(toS, turn).normalize();
		f.spaceLookAt(f.spacePos.x + fwd.x * 100, f.spacePos.y + fwd.y * 100, f.spacePos.z + fwd.z * 100, -6 + 14 * u);
		f.spaceFov = 64 + 10 * u;
		f.speedLines = Ease.in(u) * 0.9F;
		// Two flashes share one value: the cut-in flash fades over the first 0.4 s, and a second
		// one builds over the last tenth of u. The larger of the two is used.
		f.flash = Math.max(1 - Ease.span(t, RISE, RISE + 0.4F), Ease.span(u, 0.9F, 1));
	}

	private void sunShot(Frame f, float t) {
		f.space = true;
		// This shot covers OUT..POV_END in three parts: an orbit around the array until OPEN_WIDE,
		// a push-in while it charges until FIRE, and a view from behind the array along the ray
		// after firing.
		if (t < OPEN_WIDE) {
			float u = FilmKit.shot(t, OUT, OPEN_WIDE);
			// The orbit angle a runs from -0.7 to 0.2 as Ease.inOut(u) goes from 0 to 1.
			float a = -0.7F + 0.9F * Ease.inOut(u);
			// x = sin(a) × 640 and z = 300 + cos(a) × 520. At a = -0.7 this gives x ≈ -412 and z ≈
			// 698, and at a = 0.2, x ≈ 127 and z ≈ 810.
			f.spacePos.set(class_3532.method_15374(a) * 640.0, 170.0 - 40.0 * u,
					300.0 + class_3532.method_15362(a) * 520.0);
			f.spaceLookAt(0, -10, -180, -4 + 6 * u);
			f.spaceFov = 62;
			f.flash = 1 - Ease.span(t, OUT, OUT + 0.35F);
		} else if (t < FIRE) {
			float u = FilmKit.shot(t, OPEN_WIDE, FIRE);
			// The camera follows a path through three points, closing from (320, 140, 520) to
			// (110, 30, 150). Meanwhile the look point slides from the focus area toward the array
			// centre.
			Vector3d pos = FilmKit.path(Ease.inOut(u), FilmKit.v(320, 140, 520), FilmKit.v(210, 70, 300),
					FilmKit.v(110, 30, 150));
			f.spacePos.set(pos);
			Vector3d look = new Vector3d(0, 0, -165).lerp(new Vector3d(0, 0, 0), Ease.smooth(u));
			f.spaceLookAt(look.x, look.y, look.z, 3 * u);
			f.spaceFov = 58 - 10 * u;
			// power ramps from FIRE - 3.8 to FIRE - 0.1, so the shake peaks just before the shot
			// fires.
			f.shake = 0.2F * Ease.in(power(t));
		} else {
			// Sits at negative z, between the Sun (z = -9000) and the array at the origin, looking
			// toward Earth at EARTH_Z along the line the ray travels.
			float u = FilmKit.shot(t, FIRE, POV_END);
			// The z position moves from -710 toward -570 following Ease.in(u), so the camera
			// drifts after the ray.
			f.spacePos.set(58.0 - 14.0 * u, 46.0 - 12.0 * u, -710.0 + 140.0 * Ease.in(u));
			f.spaceLookAt(0, 0, EARTH_Z, 0);
			f.spaceFov = 46 - 6 * u;
			// The flash and heavy shake both pulse at FIRE, and shake keeps a 0.25 floor while the
			// ray is travelling.
			f.flash = Ease.pulse(t, FIRE, 0, 0.6F) * 0.9F;
			f.shake = 2.2F * Ease.pulse(t, FIRE, 0, 0.9F) + 0.25F;
			f.speedLines = 0.3F * Ease.span(u, 0.2F, 1);
		}
	}

	private void chaseShot(Frame f, float t) {
		float u = FilmKit.shot(t, POV_END, REACH);
		f.space = true;
		// front(t) is the distance of the ray's head above the target. drawEarthScene uses the
		// same front(t) for the head, so camera and beam stay locked together.
		double front = front(t);
		// Earth is back at the origin for this shot, with the same TARGET_N axis as sunwardShot.
		Vector3d unrot = new Vector3d(TARGET_N).mul(R);
		Vector3f s = new Vector3f(TARGET_N).cross(0, 1, 0).normalize();
		Vector3f up = new Vector3f(s).cross(TARGET_N).normalize();
		// The camera rides 14 units behind the head along the axis. Both are measured outward from
		// the target point.
		double back = front + 14;
		// The sideways and upward offsets shrink as front falls. At the start, with front = 9000,
		// they are 548 and 275. At impact, with front = 0, they are 8 and 5.
		f.spacePos.set(unrot.x + TARGET_N.x * back + s.x * (8 + front * 0.06) + up.x * (5 + front * 0.03),
				unrot.y + TARGET_N.y * back + s.y * (8 + front * 0.06) + up.y * (5 + front * 0.03),
				unrot.z + TARGET_N.z * back + s.z * (8 + front * 0.06) + up.z * (5 + front * 0.03));
		// The camera always aims at the target point, and the roll argument grows from 0 to 20
		// over the shot.
		f.spaceLookAt(unrot.x, unrot.y, unrot.z, 20 * u);
		f.spaceFov = 72 + 22 * Ease.in(u);
		f.speedLines = 0.85F;
		f.shake = 0.3F;
		// A cut-in flash fades over 0.3 s, and a flash builds over the last 14% of the shot,
		// leading into the descent.
		f.flash = Math.max(1 - Ease.span(t, POV_END, POV_END + 0.3F), Ease.span(u, 0.86F, 1));
	}

	// =================================================== ground and core shots ===============

	private void descentShot(Frame f, float t) {
		// Leads into impact; the HUD's IMPACT countdown reaches zero at this shot's end.
		float u = FilmKit.shot(t, REACH, IMPACT);
		float ease = Ease.inOut(u);
		// As the ease goes from 0 to 1, the side offset goes 80 → 120, the back offset 40 → 110,
		// and the height 250 → 70. The camera drops and pulls away at the same time.
		class_243 cam = base.method_1019(side.method_1021(class_3532.method_16439(ease, 80.0F, 120.0F)))
				.method_1019(toward.method_1021(-class_3532.method_16439(ease, 40.0F, 110.0F)))
				.method_1031(0.0, class_3532.method_16439(ease, 250.0F, 70.0F), 0.0);
		// apex is the notional height of the incoming ray, falling from 1400 to 0 by IMPACT.
		double apex = 1400.0 * (1.0 - Ease.in(Ease.span(t, REACH, IMPACT)));
		// The look height is apex × 0.55 capped at 400. It stays at 400 until apex falls below
		// about 727, then tracks the ray down to base.
		f.camera.at(cam, base.method_1031(0.0, Math.min(apex * 0.55, 400.0), 0.0));
		f.camera.fov = 78;
		f.flash = 1 - Ease.span(t, REACH, REACH + 0.4F);
		f.speedLines = 0.3F * (1 - u);
	}

	private void boreToken(Frame f, float t) {
		float u = FilmKit.shot(t, IMPACT, DIVE);
		// The camera starts radius + 50 back from base and closes by 20 over the shot. It looks 30
		// below base, into the bore.
		class_243 cam = base.method_1019(toward.method_1021(-(radius + 50.0 - 20.0 * u)))
				.method_1019(side.method_1021(18.0)).method_1031(0.0, 70.0 - 10.0 * u, 0.0);
		f.camera.at(cam, base.method_1031(0.0, -30.0, 0.0));
		f.camera.fov = 80;
		f.liftCamera = false;
		// A sharp shake pulse starts at IMPACT, in step with the IMPACT_FRAME sound cued in cues.
		f.shake = 2.5F * Ease.pulse(t, IMPACT, 0.02F, 1.6F);
	}

	private void diveShot(Frame f, float t) {
		float u = FilmKit.shot(t, DIVE, INTO_CORE);
		float down = Ease.in(u);
		// atan2 of toward's components plus π places the camera on the caster's side of the shaft.
		// It then sweeps 0.9 rad around the shaft over the shot.
		double angle = Math.atan2(toward.field_1350, toward.field_1352) + Math.PI + u * 0.9;
		double around = radius * 0.55;
		// Height falls from base + 18 down to floor + 14 following Ease.in(u): slow at first, then
		// plunging.
		double y = class_3532.method_16436(down, base.field_1351 + 18.0, floor + 14.0);
		class_243 cam = new class_243(base.field_1352 + Math.cos(angle) * around, y,
				base.field_1350 + Math.sin(angle) * around);
		// The camera always looks 70 below itself at the shaft axis, so it stares down the hole
		// however deep it is.
		class_243 target = new class_243(base.field_1352, y - 70.0, base.field_1350);
		f.camera.at(cam, target);
		f.camera.fov = 78 + 10 * down;
		f.liftCamera = false;
		f.speedLines = 0.6F * down;
		f.shake = 0.4F + 0.6F * down;
		f.flash = Ease.span(u, 0.88F, 1);
	}

	/**
	 * The open variant is the first entry into the core: it zooms down inside the cut planet, then
	 * pulls back. The other variant orbits the cutaway and, between CRITICAL and FINAL, carries
	 * the criticality shake and the detonation flash.
	 */
	private void coreShot(Frame f, float t, float from, float to, boolean open) {
		float u = FilmKit.shot(t, from, to);
		f.space = true;
		if (open) {
			// The first 45% of u is the zoom and the rest is the pull-back. The two ramps never
			// overlap.
			float zoom = Ease.inOut(Ease.span(u, 0, 0.45F));
			float raise = Ease.smooth(Ease.span(u, 0.45F, 1));
			// The camera height goes from 0.98R to 0.32R during the zoom, with R = 100 giving
			// about 104 and 38 including the +6.
			float drop = class_3532.method_16439(zoom, 0.98F, 0.32F);
			// push moves the camera out along +z, from 12 to 222, as raise goes from 0 to 1.
			double push = 12.0 + 210.0 * raise;
			// The x offset of 6 and the +6 height both shrink to 0 as raise reaches 1, centring
			// the camera on the axis.
			f.spacePos.set(6.0 * (1 - raise), R * drop + 6.0 - 6.0 * raise, push);
			double lookY = class_3532.method_16439(zoom, R * 0.6F, 0.0F);
			f.spaceLookAt(0, lookY * (1 - raise), 0, 0);
			f.spaceFov = 70;
			f.flash = 1 - Ease.span(t, from, from + 0.5F);
			f.shake = 0.6F * Ease.pulse(t, CORE, 0.02F, 2.0F);
		} else {
			// The orbit angle runs from -0.16 to 0.14 radians. The distance closes from 260 to
			// 200, and the height bobs 18 ± 10 with cos(t).
			float a = -0.16F + u * 0.30F;
			double r = class_3532.method_16439(Ease.smooth(u), 260.0F, 200.0F);
			// Height uses the raw time t rather than u, so the bob continues smoothly across shot
			// cuts.
			f.spacePos.set(Math.sin(a) * r, 18 + 10 * Math.cos(t), Math.cos(a) * r);
			f.spaceLookAt(0, 0, 0, 0);
			f.spaceFov = 62;
			// criticality ramps from 0 at CRITICAL to 1 at DETONATE. It raises the base shake from
			// 0.3 to 1.5, and a 3.5 pulse adds on at DETONATE.
			float criticality = Ease.span(t, CRITICAL, CRITICAL + 4.5F);
			f.shake = 0.3F + 1.2F * criticality + 3.5F * Ease.pulse(t, DETONATE, 0, 1.2F);
			// The flash pulses at DETONATE, then ramps to full over the last 0.25 s before FINAL,
			// so the cut to the funnel shot comes out of white.
			f.flash = Math.max(Ease.pulse(t, DETONATE, 0, 0.9F), Ease.span(t, FINAL - 0.25F, FINAL));
			f.flashColor = 0xFFF0D0;
		}
	}

	/** Orbit shot around Earth; the last one pulls back and shakes. */
	private void globeShot(Frame f, float t, float from, float to, float phase) {
		// The three uses differ only in phase and in the GLOBE_C pull-back. Phases are 0, 0.35 and
		// 3.2 rad, and each sweeps a further 0.35 rad.
		float u = FilmKit.shot(t, from, to);
		f.space = true;
		Vector3f s = new Vector3f(TARGET_N).cross(0, 1, 0).normalize();
		Vector3f up = new Vector3f(s).cross(TARGET_N).normalize();
		// At a = 0 the camera is out along TARGET_N, over the target. At phase 3.2, cos ≈ -0.998,
		// so it views from almost the opposite side.
		float a = phase + u * 0.35F;
		// The GLOBE_C variant is detected by comparing from with the constant. It pulls back from
		// 330 to 420 while the earlier globe shots close from 380 to 300.
		double dist = from == GLOBE_C ? (double) class_3532.method_16439(Ease.out(u), 330.0F, 420.0F)
				: class_3532.method_16439(Ease.smooth(u), 380.0F, 300.0F);
		// The up × 0.35 term raises the view above the plane spanned by TARGET_N and s.
		// Normalising then keeps the distance equal to dist.
		Vector3f off = new Vector3f(TARGET_N).mul(class_3532.method_15362(a))
				.add(new Vector3f(s).mul(class_3532.method_15374(a))).add(new Vector3f(up).mul(0.35F)).normalize();
		f.spacePos.set(off.x * dist, off.y * dist, off.z * dist);
		f.spaceLookAt(0, 0, 0, 6);
		f.spaceFov = 55;
		f.flash = 1 - Ease.span(t, from, from + 0.3F);
		if (from == GLOBE_C) {
			f.shake = 1.5F * (1 - u);
		}
	}

	/** Rift shot: mode 0 from behind the caster, mode 1 beside the fissure ahead of its tip, mode 2
	 *  circling the point where the fissure passes the caster. */
	private void riftShot(Frame f, float t, int rift, int mode) {
		// The index is clamped to the last rift, so a rift number past the end reuses the final
		// one.
		CoreBlast.Rift rv = rifts.get(Math.min(rift, rifts.size() - 1));
		CoreBlast.Fissure fis = rv.fissure();
		// The tip advances 32 units per second from the rift's start time, clamped to the fissure
		// length. For example, 2 s after start it sits 64 along, if the fissure is that long.
		float tipDist = class_3532.method_15363(32.0F * (t - rv.start()), 0.0F, fis.length());
		double[] tipP = CoreBlast.pointAt(fis, tipDist);
		float passDist = passDistance(fis);
		double[] passP = CoreBlast.pointAt(fis, passDist);
		double feetY = feet.field_1351;
		class_243 tip = new class_243(tipP[0], feetY, tipP[1]);
		class_243 pass = new class_243(passP[0], feetY, passP[1]);
		// from must match the slot each mode/rift pair is called from in frame: rift 0 mode 0 at
		// RUPTURES, mode 2 at RIFT_B, mode 1 at RIFT_C, and another mode 0 at RIFT_D. A new call
		// combination would need its own case here.
		float from = mode == 0 && rift == 0 ? RUPTURES : mode == 0 ? RIFT_D : mode == 1 ? RIFT_C : RIFT_B;
		// u reaches 1 eight seconds into the shot and then holds, which limits the rise in mode 0
		// and the orbit in mode 2.
		float u = class_3532.method_15363((t - from) / 8.0F, 0.0F, 1.0F);
		class_243 cam, look;
		switch (mode) {
			case 1 -> {
				// Camera parked beside the fissure ahead of the pass point, waiting for the tip.
				float ahead = Math.min(fis.length(), passDist + 34.0F);
				// The camera is parked 34 past the pass point, or at the fissure's end if that is
				// shorter. The direction is sampled 4 further on.
				double[] ridge = CoreBlast.pointAt(fis, ahead);
				double[] edge = CoreBlast.pointAt(fis, Math.min(fis.length(), ahead + 4.0F));
				class_243 along = new class_243(edge[0] - ridge[0], 0.0, edge[1] - ridge[1]);
				// If the two samples coincide, for example at the fissure's end, the direction
				// falls back to side so the lateral offset stays defined.
				along = along.method_1027() < 1.0E-6 ? side : along.method_1029();
				class_243 lateral = new class_243(-along.field_1350, 0.0, along.field_1352);
				cam = new class_243(ridge[0], feetY + 3.5, ridge[1]).method_1019(lateral.method_1021(9.0));
				// Until the tip comes within 4 of the parked spot, the camera looks at the tip.
				// After that it looks 20 past the tip along the fissure.
				look = tipDist >= ahead - 4.0F ? tip.method_1019(along.method_1021(20.0)) : tip.method_1031(0.0, 1.0, 0.0);
				f.camera.fov = 74;
			}
			case 2 -> {
				// Orbit the pass point.
				double a = Math.atan2(toward.field_1350, toward.field_1352) + u * 1.1;
				// The camera orbits 46 out and 26 up from the pass point, starting on the toward
				// direction and sweeping 1.1 rad as u runs 0 to 1.
				cam = pass.method_1031(Math.cos(a) * 46.0, 26.0, Math.sin(a) * 46.0);
				look = pass.method_35590(tip, 0.35).method_1031(0.0, -2.0, 0.0);
				f.camera.fov = 72;
			}
			default -> {
				// Behind and above the caster, looking across at the rift.
				class_243 away = new class_243(feet.field_1352 - pass.field_1352, 0.0, feet.field_1350 - pass.field_1350);
				// When the pass point is almost under the feet, the offset from it is too short to
				// normalise, so the opposite of toward is used instead.
				away = away.method_1027() < 1.0E-4 ? toward.method_1021(-1.0) : away.method_1029();
				cam = feet.method_1019(away.method_1021(8.0))
						.method_1019(new class_243(-away.field_1350, 0.0, away.field_1352).method_1021(5.0))
						.method_1031(0.0, 13.0 + 3.0 * u, 0.0);
				look = pass.method_35590(tip, 0.55);
				f.camera.fov = 70;
			}
		}
		f.camera.at(cam, look);
		// Mode 1 is the only one with liftCamera off, so the low camera beside the fissure keeps
		// its set height.
		f.liftCamera = mode != 1;
		f.flash = 1 - Ease.span(t, from, from + 0.25F);
		// The shake follows SunRayFx.cataclysm(t), the same time function smokeShot uses at a
		// different scale.
		f.shake = 0.5F * SunRayFx.cataclysm(t);
	}

	/** Distance along the fissure where it passes nearest the caster's feet. */
	private float passDistance(CoreBlast.Fissure fis) {
		// The search runs over the fissure's sample arrays, which are indexed together: xs, zs and
		// along must have the same length. If there are no samples it returns 0. On a tie the
		// first nearest sample wins because the test is strict.
		double best = Double.MAX_VALUE;
		float at = 0;
		for (int j = 0; j < fis.xs().length; j++) {
			double dx = fis.xs()[j] - feet.field_1352, dz = fis.zs()[j] - feet.field_1350;
			double d = dx * dx + dz * dz;
			if (d < best) {
				best = d;
				at = fis.along()[j];
			}
		}
		// Returns the distance along the fissure, not the sample index, so the result can go
		// straight into CoreBlast.pointAt.
		return at;
	}

	private void smokeShot(Frame f, float t) {
		float u = FilmKit.shot(t, SMOKE, GLOBE_B);
		class_243 cam = feet.method_1019(toward.method_1021(-24.0 - 10.0 * u))
				.method_1019(side.method_1021(-16.0 + 26.0 * u)).method_1031(0.0, 36.0 + 8.0 * u, 0.0);
		f.camera.at(cam, base.method_1031(0.0, 160.0 + 40.0 * u, 0.0));
		f.camera.fov = 72;
		f.flash = 1 - Ease.span(t, SMOKE, SMOKE + 0.25F);
		f.shake = 0.4F * SunRayFx.cataclysm(t);
	}

	private void funnelShot(Frame f, float t) {
		// since counts seconds from FINAL. The shot first rides up the shaft from the floor, then
		// climbs above the surface.
		float since = t - FINAL;
		double baseY = base.field_1351;
		double dropDepth = baseY - floor;
		// Over the first 0.9 s, surface rises linearly from floor to base height, and the camera
		// stays 16 above it.
		double surface = floor + dropDepth * Math.min(1.0, since / 0.9);
		double mouth = radius * 0.28;
		// After 0.9 s the camera climbs from base + 16 up to base + 296 over 3.6 s, easing out.
		double y = since < 0.9F ? surface + 16.0
				: baseY + 16.0 + 280.0 * Ease.out(Math.min(1.0F, (since - 0.9F) / 3.6F));
		class_243 cam = base.method_1019(side.method_1021(mouth)).method_1019(toward.method_1021(-mouth * 0.6));
		cam = new class_243(cam.field_1352, y, cam.field_1350);
		float turn = Ease.smooth(Ease.span(since, 1.4F, 5.2F));
		// The first look target is straight below the camera. The 0.01 offset keeps that direction
		// from being exactly vertical.
		class_243 dir = new class_243(base.field_1352 + 0.01, y - 100.0, base.field_1350);
		// The second look target is 35% up the mushroom cloud, whose height depends on the blast
		// size. The gaze turns from down to the cloud between 1.4 s and 5.2 s.
		class_243 cloud = base.method_1031(0.0, MushroomCloud.height(SunRayFx.blastSize(strike)) * 0.35, 0.0)
				.method_1019(toward.method_1021(-1.0));
		class_243 look = dir.method_35590(cloud, turn);
		f.camera.at(cam, look);
		f.camera.fov = 88 - 10 * turn;
		f.liftCamera = false;
		// The shake decays from 3.6 to a 0.6 floor over the first 3 s. Speed lines hold at 0.9 to
		// 1.6 s, then fade by 3.0 s.
		f.shake = 3.0F * (1 - Ease.span(since, 0, 3.0F)) + 0.6F;
		f.speedLines = since < 1.6F ? 0.9F : 0.9F * (1 - Ease.span(since, 1.6F, 3.0F));
		f.flash = 1 - Ease.span(since, 0, 0.35F);
	}

	private void wideShot(Frame f, float t) {
		float u = FilmKit.shot(t, RISEN, GLOBE_C);
		// The pull-back is reach capped at 300, times 0.8 → 1.0 over the shot. A reach of 134.4
		// gives about 108 → 134.
		double pull = Math.min(reach, 300.0);
		class_243 cam = feet.method_1019(toward.method_1021(-pull * (0.8 + 0.2 * u)))
				.method_1019(side.method_1021(-30.0 + 50.0 * u)).method_1031(0.0, 60.0 + 20.0 * u, 0.0);
		float h = MushroomCloud.height(SunRayFx.blastSize(strike));
		f.camera.at(cam, base.method_1031(0.0, h * 0.42, 0.0));
		f.camera.fov = 86;
		f.flash = 1 - Ease.span(t, RISEN, RISEN + 0.25F);
		f.shake = 0.6F;
	}

	private void rainShot(Frame f, float t) {
		float u = FilmKit.shot(t, RAIN, SUNSET);
		class_243 cam = feet.method_1019(side.method_1021(7.0 - 6.0 * u)).method_1019(toward.method_1021(-4.0))
				.method_1031(0.0, 3.0 + 4.0 * u, 0.0);
		f.camera.at(cam, base.method_1031(0.0, 140.0 - 60.0 * u, 0.0));
		f.camera.fov = 82;
		f.liftCamera = false;
		f.flash = 1 - Ease.span(t, RAIN, RAIN + 0.3F);
		f.shake = 0.8F;
	}

	private void sunsetShot(Frame f, float t) {
		float u = FilmKit.shot(t, SUNSET, DEATH);
		// Same cap as wideShot, but it closes in by 30% over the shot, while the camera rises from
		// 26 to 36.
		double pull = Math.min(reach, 300.0) * (1 - 0.3 * u);
		class_243 cam = feet.method_1019(toward.method_1021(-pull)).method_1019(side.method_1021(40.0 * (1.0 - u)))
				.method_1031(0.0, 26.0 + 10.0 * u, 0.0);
		float h = MushroomCloud.height(SunRayFx.blastSize(strike));
		f.camera.at(cam, base.method_1031(0.0, h * 0.5, 0.0));
		f.camera.fov = 80 - 8 * u;
	}

	private void deadShot(Frame f, float t) {
		float u = FilmKit.shot(t, DEATH, END);
		class_243 cam = feet.method_1019(side.method_1021(-50.0 + 100.0 * u)).method_1019(toward.method_1021(-30.0))
				.method_1031(0.0, 30.0 + 14.0 * u, 0.0);
		f.camera.at(cam, feet.method_1019(toward.method_1021(90.0)).method_1031(0.0, 10.0, 0.0));
		f.camera.fov = 70;
		// The fade runs from END - 1.4 to END - 0.2, which is 140.6 to 141.8. drawOverlay dims the
		// HUD by 1 - fade.
		f.fade = Ease.span(t, END - 1.4F, END - 0.2F);
	}

	// ---------------- outcome timing ----------------
	private float open(float t) {
		// The mirrors open across OPEN_WIDE - 2.7 to OPEN_WIDE + 0.6, which is 8.5 to 11.8 s. The
		// HUD shows this as the ALIGN bar until 11.8 s.
		return Ease.smooth(Ease.span(t, OPEN_WIDE - 2.7F, OPEN_WIDE + 0.6F));
	}

	private float power(float t) {
		// Charge runs from 10.7 to 14.4 s. The 3.8 s span matches the build-up cued at 10.7 in
		// cues.
		return Ease.span(t, FIRE - 3.8F, FIRE - 0.1F);
	}

	/** Distance of the ray's head from the target during the chase. */
	private double front(float t) {
		float u = FilmKit.shot(t, POV_END, REACH);
		// 2 × R × 45 = 9000 at the start of the chase. It falls as (1 - eased u)^1.8 and reaches 0
		// at REACH, so the head meets the surface as the descent begins.
		return 2 * R * 45 * Math.pow(1 - Ease.inOut(u), 1.8);
	}

	private double sunFront(float t) {
		// The head travels from the array to EARTH_Z over 2.3 s after FIRE, getting faster with
		// Ease.in. drawSunScene lights Earth once it is within 600.
		return EARTH_Z * Ease.in(Ease.span(t, FIRE, FIRE + 2.3F));
	}

	// =================================================== space rendering ===========

	@Override
	public void drawSpace(SpaceCanvas c, Frame f, float t) {
		// Rift shots, the smoke shot and the later ground shots fall in the gaps between these
		// ranges. They leave f.space unset and draw nothing here.
		if (t < OUT) {
			drawEarthScene(c, t, false, 0.0F, 0.0F);
		} else if (t < POV_END) {
			drawSunScene(c, t);
		} else if (t < REACH) {
			drawEarthScene(c, t, true, 0.0F, 0.0F);
		} else if (t < RUPTURES) {
			// Heat climbs 0 → 1 from INTO_CORE to CORE. Cracks start at CORE and reach 0.35 by
			// RUPTURES, and CORE_B carries on from that value.
			drawCutaway(c, t, Ease.span(t, INTO_CORE, CORE), Ease.span(t, CORE, RUPTURES) * 0.35F, 0.0F);
		} else if (t >= GLOBE_A && t < RIFT_B) {
			drawEarthScene(c, t, false, 0.2F + 0.3F * FilmKit.shot(t, GLOBE_A, RIFT_B), 0.7F);
		} else if (t >= CORE_B && t < RIFT_C) {
			drawCutaway(c, t, 1.0F, 0.35F + 0.35F * FilmKit.shot(t, CORE_B, RIFT_C), 0.0F);
		} else if (t >= GLOBE_B && t < RIFT_D) {
			// Wider cracks across the shell.
			drawEarthScene(c, t, false, 0.5F + 0.8F * FilmKit.shot(t, GLOBE_B, RIFT_D), 0.85F);
		} else if (t >= CRITICAL && t < FINAL) {
			drawCutaway(c, t, 1.0F + Ease.span(t, CRITICAL, DETONATE), 0.7F + 0.3F * Ease.span(t, CRITICAL, DETONATE),
					Ease.span(t, DETONATE, FINAL));
		} else if (t >= GLOBE_C && t < RAIN) {
			drawEarthScene(c, t, false, 1.3F + 2.2F * Ease.out(FilmKit.shot(t, GLOBE_C, RAIN)), 1.0F);
		}
	}

	/** Earth seen from space, cracking open as {@code cracks} grows; with {@code chase}, the incoming
	 *  ray's head. */
	private void drawEarthScene(SpaceCanvas c, float t, boolean chase, float cracks, float glow) {
		// In this frame Earth is at the origin. The Sun is placed 60000 out along TARGET_N, so it
		// lies behind the target as seen from Earth's centre.
		FilmKit.milkyWay(c, 0.85F);
		Vector3f a = new Vector3f(TARGET_N);
		Vector3d sunWorld = new Vector3d(TARGET_N).mul(60000.0);
		FilmKit.sun(c, sunWorld.x, sunWorld.y, sunWorld.z, 1100.0F, t);
		Quaternionf ident = new Quaternionf();
		// Earth and its cloud shell are tinted and thinned once any crack shows.
		c.planet(Textures.EARTH, 0, 0, 0, R, a, 0.05F, 0, cracks > 0 ? 0xC8B8A8 : 0xFFFFFF, ident);
		c.shell(Textures.EARTH_CLOUDS, 0, 0, 0, R * 1.012F, a, 0.03F, 0, cracks > 0 ? 0.55F : 0.9F, ident);
		Vector3d unrot = new Vector3d(TARGET_N).mul(R);
		Vector3f s = new Vector3f(TARGET_N).cross(0, 1, 0).normalize();
		FilmKit.moon(c, unrot.x + TARGET_N.x * 3600.0 + s.x * 520.0, unrot.y + TARGET_N.y * 3600.0 + s.y * 520.0,
				unrot.z + TARGET_N.z * 3600.0 + s.z * 520.0, 27.0F);
		if (cracks > 0.0F) {
			// Dark plates and glowing seams spreading outward from the target.
			float spread = cracks;
			// This darkening mask depends only on the angle between a surface normal and TARGET_N.
			// Points within spread - 0.15 rad get 0.85, and the value fades to 0 by spread + 0.25.
			c.shellMasked(Textures.EARTH, 0, 0, 0, R * 1.002F, 0, ident, 0x2A1408, false, (nx, ny, nz) -> {
				// The dot product is clamped to -1..1 before acos to keep it in range.
				float ang = (float) Math.acos(class_3532.method_15363(nx * TARGET_N.x + ny * TARGET_N.y + nz * TARGET_N.z,
						-1.0F, 1.0F));
				return 0.85F * (1 - Ease.span(ang, spread - 0.15F, spread + 0.25F));
			});
			// Two crack layers at slightly different radii, one orange and one pale gold. Each
			// glows where the angle from the target is below spread, fading over the last 0.3 rad.
			for (int pass = 0; pass < 2; pass++) {
				c.shellMasked(Textures.EARTH_CRACKS, 0, 0, 0, R * (1.004F + pass * 0.002F), 0, ident,
						pass == 0 ? 0xFF7A26 : 0xFFD080, true, (nx, ny, nz) -> {
							float ang = (float) Math.acos(class_3532.method_15363(
									nx * TARGET_N.x + ny * TARGET_N.y + nz * TARGET_N.z, -1.0F, 1.0F));
							return glow * (1 - Ease.span(ang, spread - 0.3F, spread));
						});
			}
			// Glow at the impact point.
			c.glow(unrot.x, unrot.y, unrot.z, R * (0.12F + 0.25F * Math.min(1, cracks)),
					Geo.argb(0.8F * glow, MAGMA));
			// Glowing chips scattered over the cracked area, fading once the cracks have spread past them.
			class_5819 chip = class_5819.method_43049(4711L);
			// The axis is perpendicular to TARGET_N. It falls back to the x axis if TARGET_N were
			// vertical, which keeps the rotation defined.
			Vector3f sAxis = new Vector3f(TARGET_N).cross(0, 1, 0);
			if (sAxis.lengthSquared() < 1.0E-4F) {
				sAxis.set(1, 0, 0);
			}
			sAxis.normalize();
			// The fixed seed gives the same 40 chips each frame. All four draws per chip happen
			// before either continue, so skipped chips never shift the values of later ones.
			for (int ci = 0; ci < 40; ci++) {
				// Multiplying two draws biases admit toward small angles, between 0.05 and 2.65
				// rad, so chips crowd near the target.
				float admit = 0.05F + 2.6F * chip.method_43057() * chip.method_43057();
				float a0 = chip.method_43057() * 6.2831855F;
				float prng = chip.method_43057();
				// A chip appears once spread passes its angle. For example, admit 0.5 with spread
				// 0.9 gives lifeT = 0.4.
				float lifeT = spread - admit;
				if (lifeT <= 0.0F) {
					continue;
				}
				Vector3f dir = new Vector3f(TARGET_N).rotateAxis(admit, sAxis.x, sAxis.y, sAxis.z)
						.rotateAxis(a0, TARGET_N.x, TARGET_N.y, TARGET_N.z).normalize();
				if (dir.dot(new Vector3f(c.forward).negate()) < -0.05F) {
					continue; // skip chips on the far side of the planet
				}
				// Life fades over 0.4 + prng of further spread. With lifeT 0.4 and prng 0.2 it is
				// 1 - 0.4/0.6 ≈ 0.33.
				float life = class_3532.method_15363(1.0F - lifeT / (0.4F + prng), 0.0F, 1.0F);
				// Chip size is scaled by a factor that grows from 0.6 to 1.0 over the first 1/6 of
				// lifeT.
				float sz = R * (0.015F + 0.07F * prng * prng) * (0.6F + 0.4F * Ease.out(Math.min(1, lifeT * 6)));
				Vector3f chipPos = new Vector3f(dir).mul(R * (1.01F + 0.02F * prng * (1 - life)));
				c.glow(chipPos.x, chipPos.y, chipPos.z, sz,
						Geo.argb(glow * (0.3F + 0.7F * life), Geo.mix(0xFFD080, MAGMA, 1 - life)));
			}
			// The atmosphere reddens as the cracks spread.
			c.atmosphere(0, 0, 0, R, Geo.mix(0x6FA8FF, 0xFF6A30, Math.min(1, cracks / 1.5F)), 0.8F);
			if (cracks > 2.0F) {
				// Core failure: a glow behind the planet, then debris blown outward.
				float burst = Ease.span(cracks, 2.0F, 3.5F);
				c.glow(0, 0, 0, R * (1.1F + 0.5F * burst), Geo.argb(0.45F * (1 - burst), 0xFFB060));
				// A fixed seed keeps the debris directions stable from frame to frame. Prog
				// depends on the direction.
				class_5819 blasts = class_5819.method_43049(9001L);
				for (int bk = 0; bk < 90; bk++) {
					Vector3f dir = new Vector3f(blasts.method_43057() - 0.5F, blasts.method_43057() - 0.5F,
							blasts.method_43057() - 0.5F).normalize();
					// Direction · TARGET_N = 1 gives delay 0, and -1 gives delay 0.4. Debris on
					// the target side flies first.
					float delay = (1.0F - (dir.dot(TARGET_N) + 1.0F) * 0.5F) * 0.4F; // directions away from the target go later
					// Progress is rescaled so every piece still finishes at burst 1 despite its
					// delay.
					float prog = class_3532.method_15363((burst - delay) / (1.0F - delay), 0.0F, 1.0F);
					if (prog <= 0.0F) {
						continue;
					}
					float prng = blasts.method_43057();
					prng = prng * prng * prng; // mostly small debris, a few big pieces
					float arc = (1.6F - 1.2F * prng) * Ease.out(prog);
					Vector3f stone = new Vector3f(dir).mul(R * (1.0F + arc));
					float sz = R * (0.012F + 0.09F * prng);
					int col = Geo.mix(0xFFE0A0, 0x3A1A10, Math.min(1, prog * (0.6F + prng)));
					c.glow(stone.x, stone.y, stone.z, sz, Geo.argb(0.9F * (1 - prog * 0.6F), col));
				}
			}
		} else {
			// Intact planet with the target marked.
			c.atmosphere(0, 0, 0, R, 0x6FA8FF, 0.75F);
			c.glow(unrot.x, unrot.y, unrot.z, 2.0F, Geo.argb(0.9F, GOLD));
		}
		if (chase) {
			// Uses the same front(t) as chaseShot, so the drawn head sits 14 units ahead of the
			// camera along the axis.
			double front = front(t);
			Vector3d head = new Vector3d(TARGET_N).mul(R + front);
			Vector3d tailF = new Vector3d(TARGET_N).mul(R + front + 2.0E6);
			// Beam widths scale with the head's distance from the camera, times 0.004 with a floor
			// of 1. Up close this is 1, and at 5000 away it is 20.
			double k = Math.max(1, c.distance(head.x, head.y, head.z) * 0.004);
			c.beam(head.x, head.y, head.z, tailF.x, tailF.y, tailF.z, (float) (3 * k), 4000, Geo.argb(1, WHITE),
					Geo.argb(0.6F, GOLD));
			c.beam(head.x, head.y, head.z, tailF.x, tailF.y, tailF.z, (float) (9 * k), 12000, Geo.argb(0.75F, GOLD),
					Geo.argb(0.3F, GOLD));
			c.glow(head.x, head.y, head.z, (float) (14 * k), Geo.argb(1, WHITE));
			c.flare(head.x, head.y, head.z, (float) (40 * k), t * 0.3F, Geo.argb(0.8F, 0xFFE0A0));
			new Vector3f(TARGET_N).negate();
			// The target glow only begins once the head is within 900 of the surface, growing as
			// it closes.
			float closing = (float) Math.max(0, 1 - front / 900.0);
			c.glow(unrot.x, unrot.y, unrot.z, R * (0.05F + 0.4F * closing), Geo.argb(0.6F * closing, GOLD));
		}
	}

	/** The Sun, the Helios array and the ray it fires at Earth. */
	private void drawSunScene(SpaceCanvas c, float t) {
		// Here the array sits at the origin, the Sun at SUN_Z behind it, and Earth at EARTH_Z down
		// +z.
		c.starfield(77, 400, 0.5F, 0.0018F);
		drawSun(c, 0, 0, SUN_Z, SUN_RADIUS, t);
		// open spreads the array, and power drives the mirror rays. After FIRE, power is treated
		// as full.
		float open = open(t), power = power(t);
		boolean fired = t >= FIRE;
		HeliosModel.draw(c, open, fired ? 1 : power, t);
		// Mirror rays from each petal to the focus (0,0,-330), intensifying with charge.
		double fz = -330;
		// Mirror rays only show once charge passes 0.05 or the ray has fired.
		if (power > 0.05F || fired) {
			float inten = fired ? 1 : power;
			// Three rings of petals, with the count per ring taken from SpaceModels.HELIOS_COUNTS.
			// Each petal's position comes from SpaceModels.heliosPetal for ring, index and t.
			for (int ring = 0; ring < 3; ring++) {
				for (int i = 0; i < SpaceModels.HELIOS_COUNTS[ring]; i++) {
					Vector3f p = SpaceModels.heliosPetal(ring, i, t);
					c.beam(p.x, p.y, p.z, 0, 0, fz, 1.6F + 3 * inten, 1, Geo.argb(0.35F * inten, 0xFFE4A0),
							Geo.argb(0.8F * inten, WHITE));
				}
			}
			c.glow(0, 0, fz, 30 + 90 * inten, Geo.argb(0.9F * inten, WHITE));
			c.flare(0, 0, fz, 60 + 260 * inten, t * 0.4F, Geo.argb(0.7F * inten, 0xFFE8B0));
			// Beam from the focus to the array's centre.
			c.beam(0, 0, fz, 0, 0, 0, 6 + 14 * inten, 6 + 14 * inten, Geo.argb(0.8F * inten, WHITE),
					Geo.argb(0.8F * inten, WHITE));
		}
		// The target, far down the ray's path.
		c.planet(Textures.EARTH, 0, 0, EARTH_Z, R, new Vector3f(0, 0, -1), 0.06F, 0, 0xFFFFFF, new Quaternionf());
		c.glow(0, 0, EARTH_Z, R * 6, Geo.argb(0.5F, 0x6FA8FF));
		if (fired) {
			// The ray runs from the origin to the head, at least 10 long so it still draws right
			// at FIRE.
			double head = sunFront(t);
			float since = t - FIRE;
			// The core beam's width flickers 0.9 to 1.0 with sin(50t).
			float thrb = 0.9F + 0.1F * class_3532.method_15374(t * 50.0F);
			c.beam(0, 0, 0, 0, 0, Math.max(10, head), 36 * thrb, 30, Geo.argb(1, WHITE), Geo.argb(0.8F, 0xFFE8B0));
			c.beam(0, 0, 0, 0, 0, Math.max(10, head), 110, 90, Geo.argb(0.6F, GOLD), Geo.argb(0.25F, GOLD));
			c.glow(0, 0, head, 120 + 400 * (float) (head / EARTH_Z), Geo.argb(0.9F, WHITE));
			c.glow(0, 0, 8, 260 * (1 - Ease.span(since, 0, 1)) + 80, Geo.argb(1, WHITE));
			// Discharge ring expanding from the array.
			float ring = Ease.span(since, 0, 1.2F);
			c.texturedRing(Textures.RING, 0, 0, 30.0 + ring * 200.0, new Quaternionf().rotateX((float) (Math.PI / 2)),
					40 + ring * 500, 70 + ring * 700, 0.9F * (1 - ring));
			// Earth lights up once the head is within 600 of it.
			if (head >= EARTH_Z - 600) {
				c.glow(0, 0, EARTH_Z, R * 4, Geo.argb(1, WHITE));
			}
		}
	}

	/**
	 * A helper that draws the Sun as a textured, slowly turning sphere, with FilmKit's tilt and
	 * corona.
	 */
	private void drawSun(SpaceCanvas cc, double x, double y, double z, float radius, float t) {
		cc.planet(Textures.SUN, x, y, z, radius, new Vector3f(0, 0, 1), 1.0F, t * 0.003F, 0xFFFFFF,
				FilmKit.sunTilt());
		FilmKit.sunCorona(cc, x, y, z, radius, t, 1.0F);
	}

	/** The cut-open Earth with the ray boring down to the core, cracks spreading from it, and (at
	 *  {@code blast} > 0) the core detonating with its blast wave rolling out to the rim. */
	private void drawCutaway(SpaceCanvas c, float t, float heat, float cracks, float blast) {
		// Earth is cut by the plane with normal CUT. The section texture is laid in that plane,
		// turned from +y onto CUT.
		FilmKit.milkyWay(c, 0.7F);
		Quaternionf id = new Quaternionf();
		Vector3f light = new Vector3f(0.30F, 0.60F, 0.75F).normalize();
		c.planetCut(Textures.EARTH, 0, 0, 0, R, light, 0.12F, 0, 0xFFFFFF, id, CUT);
		c.atmosphere(0, 0, 0, R, 0x6FA8FF, 0.5F);
		// rotationTo turns +y onto CUT, so the section plane and the blast ring face the viewer
		// along z.
		Quaternionf cutTurn = new Quaternionf().rotationTo(0, 1, 0, CUT.x, CUT.y, CUT.z);
		c.plane(Textures.EARTH_SECTION, 0, 0, R * 0.0005, cutTurn, R * 0.998F, Geo.argb(1, 0xFFFFFF), false);
		// The ray coming down the shaft, flickering.
		float thrb = 0.9F + 0.1F * class_3532.method_15374(t * 40.0F);
		// Core, cracks and blast are drawn at z = 0.4, slightly off the cut plane toward the
		// viewer.
		double beamFocus = 0.4;
		c.beam(0, R * 1.6, beamFocus, 0, R * 0.17, beamFocus, 2.0F * thrb, 1.2F, Geo.argb(1, WHITE),
				Geo.argb(0.9F, 0xFFE0A0));
		c.beam(0, R * 1.6, beamFocus, 0, R * 0.17, beamFocus, 6.0F, 4, Geo.argb(0.6F, GOLD), Geo.argb(0.5F, MAGMA));
		// The core: brighter with heat, swelling and pulsing faster once heat goes past 1.
		float swell = Math.max(0, heat - 1.0F);
		float hot = Math.min(1, heat);
		float breath = 0.85F + 0.15F * class_3532.method_15374(t * (6F + 18F * swell));
		// The core's base radius is 0.19R, and cracks start at that same radius.
		float core = R * 0.19F * (1 + 0.35F * swell * breath);
		c.glow(0, 0, beamFocus, core * (1.2F + 0.8F * hot) * breath, Geo.argb(0.6F + 0.4F * hot, Geo.mix(0xFFD870, WHITE, hot)));
		c.glow(0, 0, beamFocus, core * (2.6F + 1.5F * hot), Geo.argb(0.35F * hot, MAGMA));
		// Sixteen cracks drawn from a fixed seed. Each angle and start offset stays put while
		// cracks grows.
		if (cracks > 0.0F) {
			class_5819 crackRandom = class_5819.method_43049(9091L);
			for (int k = 0; k < 16; k++) {
				float a = crackRandom.method_43057() * 6.2831855F;
				// Each crack reaches outward as cracks grows, staggered at random.
				float reach = class_3532.method_15363(cracks * 1.4F - crackRandom.method_43057() * 0.4F, 0.0F, 1.0F);
				if (reach <= 0.0F) {
					continue;
				}
				// Length runs from the core edge, 0.19R, to 0.97R, just short of the surface.
				double len = R * (0.19 + 0.78 * reach);
				// Build the crack as a run of segments with a little jitter.
				double px = 0, py = 0;
				int segs = 6;
				for (int s = 0; s < segs; s++) {
					// Six segments end at equal fractions of len. Each one's angle is jogged by up
					// to ±0.125 rad and chained from the previous end.
					double f = len * (s + 1) / segs;
					double jog = (crackRandom.method_43057() - 0.5F) * 0.25F;
					double nx = Math.cos(a + jog) * f, ny = Math.sin(a + jog) * f;
					c.beam(px, py, beamFocus, nx, ny, beamFocus, 1.1F, 0.7F, Geo.argb(0.9F, 0xFFD080),
							Geo.argb(0.7F, MAGMA));
					px = nx;
					py = ny;
				}
			}
		}
		// The blast ranges from 0 to 1 between DETONATE and FINAL. It drives a white glow, a ring
		// and a beam up the shaft.
		if (blast > 0.0F) {
			// Blast wave rolling outward from the core under an expanding ring.
			float wave = Ease.out(blast);
			c.glow(0, 0, beamFocus + 1, R * (0.25F + 1.25F * wave), Geo.argb(1.0F - 0.3F * blast, WHITE));
			c.texturedRing(Textures.RING, 0, 0, beamFocus + 0.5, cutTurn, R * (0.2F + 0.85F * wave),
					R * (0.28F + 0.9F * wave), 1.0F - 0.6F * blast);
			// A beam thrown back up from the core.
			c.beam(0, 0, beamFocus, 0, R * (0.19F + 0.9F * wave), beamFocus, 10 * (1 + wave), 6,
					Geo.argb(1, WHITE), Geo.argb(0.9F, 0xFFB050));
		}
	}

	// =================================================== HUD + cues =================

	@Override
	public void drawOverlay(FilmOverlay o, Frame f, float t) {
		// ft goes to 0 during the closing fade, and it scales most HUD alpha values.
		float ft = 1 - f.fade;
		// Before RISE only the typed title or marking line is drawn. The early returns skip the
		// brackets, the uplink and the countdowns.
		if (t < PRESS) {
			o.textCenter(FilmOverlay.typed("DF-05 · SUN RAY", t, 0.25F, 22), o.width / 2f, o.height - 34, 0.9f,
					HUD, ft);
			return;
		}
		if (t < RISE) {
			o.textCenter(FilmOverlay.typed("MARKING SOL-3 · " + coords(), t, PRESS + 0.1F, 30), o.width / 2f,
					o.height - 34, 0.75f, HUD, ft);
			return;
		}
		o.brackets(HUD, 0.8F * ft);
		o.uplink("DF-05", "THE DOWNFALL", t, HUD, ft);
		// The countdown targets change in turn: IMPACT, then FINAL as the core failure, then
		// DEATH. After that it shows NO SIGNAL.
		if (t < IMPACT) {
			o.topRight("IMPACT T-" + FilmOverlay.clock(IMPACT - t), HUD, ft);
		} else if (t < FINAL) {
			o.topRight("CORE FAILURE T-" + FilmOverlay.clock(FINAL - t), HUD, ft);
		} else if (t < DEATH) {
			o.topRight("SURFACE DEATH T-" + FilmOverlay.clock(DEATH - t), 0xFF5A40, ft);
		} else {
			o.topRight("NO SIGNAL", 0x9A9A9A, ft);
		}
		o.bottomRight("SOL → SOL-3 · " + coords(), "[" + Keys.skipName() + "] skip", HUD, 0.9F * ft);

		if (t < OUT) {
			o.textCenter("HEADING SUNWARD · 1 AU", o.width / 2f, o.height * 0.82f, 0.75f, PALE, Ease.window(t, RISE + 0.5F, OUT - 0.4F, 0.3F));
		} else if (t < FIRE) {
			// The title fades in from 8.5 s, when open begins, and is gone by 10.6 s.
			float title = Ease.window(t, OPEN_WIDE - 2.7F, 10.6F, 0.35F);
			o.title("THE DOWNFALL", "DF-05 SUN RAY · HELIOS ARRAY · 0.03 AU FROM SOL", o.height * 0.26F, HUD,
					title);
			// After 8.8 s the bar shows ALIGN using open until 11.8 s, when open completes. Then
			// it shows CHARGE using power.
			if (t > 8.8F) {
				boolean align = t < 11.8F;
				String txt = align ? "ALIGNING MIRRORS · 45 / 45" : "FOCUSING · TARGET SOL-3 LOCKED";
				float blink = 0.75F + 0.25F * class_3532.method_15374(t * 8.0F);
				o.textCenter(txt, o.width / 2f, o.height - 50, 0.75f, PALE, Ease.span(t, 8.8F, 9.0F) * blink);
				o.bar(align ? "ALIGN" : "CHARGE", align ? open(t) : power(t), o.height - 36, HUD, 1);
			}
		} else if (t < POV_END) {
			o.callout("FIRE", o.height * 0.42f, 1.6F, 0xFFFFFF, Ease.window(t, FIRE, FIRE + 0.9F, 0.15F));
			Vector3f earth = o.projectSpace(0, 0, EARTH_Z);
			if (earth != null) {
				o.label(earth.x, earth.y, "SOL-3", "TRAVEL 8 MIN 19 S", HUD, Ease.span(t, 15.1F, 15.4F));
			}
		} else if (t < REACH) {
			o.textCenter("RIDING THE RAY TO SOL-3", o.width / 2f, o.height * 0.82f, 0.75f, PALE,
					Ease.window(t, 17.3F, 21.6F, 0.25F));
		} else if (t < 25.3F) {
			o.textCenter("ENTERING ATMOSPHERE", o.width / 2f, o.height * 0.82f, 0.75f, PALE,
					Ease.window(t, 22.2F, 24.8F, 0.2F));
		} else if (t < DIVE) {
			o.callout("IMPACT CONFIRMED", o.height * 0.62f, 1.3F, HUD, Ease.window(t, 25.3F, DIVE, 0.2F));
		} else if (t < INTO_CORE) {
			// Depth runs from 12 to 6382 km over the dive, following the same Ease.in as the
			// camera's descent.
			int depth = (int) (12 + 6370 * Ease.in(FilmKit.shot(t, DIVE, INTO_CORE)));
			o.textCenter(String.format(Locale.ROOT, "BORING · DEPTH %,d KM", depth), o.width / 2f,
					o.height * 0.82f, 0.75f, PALE, 1);
		} else if (t < RUPTURES) {
			// Temperature rises from 5400 to 412 000 K, reaching the top 1.5 s before RUPTURES.
			int temp = (int) class_3532.method_16439(Ease.in(FilmKit.shot(t, INTO_CORE, 37.5F)), 5400.0F, 412_000.0F);
			o.textCenter(String.format(Locale.ROOT, "CORE TEMPERATURE %,d K", temp), o.width / 2f,
					o.height * 0.84f, 0.75f, PALE, 1);
			o.callout("CORE BREACH", o.height * 0.3f, 1.4F, 0xFF6A40, Ease.window(t, CORE, 38.4F, 0.2F));
			layerLabels(o, Ease.window(t, 35.6F, 35.8F, 0.3F));
		} else if (t < FINAL) {
			destructionText(o, f, t);
		} else if (t < DEATH) {
			// DEATH - 32 = 102 is where the CORE DETONATION callout's window ends, DETONATE + 3.5.
			if (t < DEATH - 32) {
				o.callout("CORE DETONATION", o.height * 0.3f, 1.5F, 0xFFFFFF,
						Ease.window(t, DETONATE, DETONATE + 3.5F, 0.2F));
			}
			if (t >= GLOBE_C && t < RAIN) {
				o.textCenter("SOL-3 · CRUST BREACHED WORLDWIDE", o.width / 2f, o.height * 0.82f, 0.75f, 0xFF8A60,
						Ease.window(t, 113.3F, 117.7F, 0.3F));
			}
		} else {
			o.callout("NO SIGNS OF LIFE", o.height * 0.42f, 1.3F, PALE, Ease.window(t, DEATH + 1, 141.0F, 0.6F) * ft);
			o.textCenter("SOL-3 · SURFACE 340 °C · ATMOSPHERE ASH", o.width / 2f, o.height * 0.42f + 18, 0.7f, 0xA0A0A0,
					Ease.window(t, DEATH + 1.6F, 141.0F, 0.6F) * ft);
		}
	}

	private void destructionText(FilmOverlay o, Frame f, float t) {
		// Integrity falls from 61 toward 0 between RUPTURES and DETONATE, and the int cast
		// truncates.
		int pct = (int) class_3532.method_16439(Ease.span(t, RUPTURES, DETONATE), 61.0F, 0.0F);
		// Reads f.space as set by the shot methods in frame. Space shots from CRITICAL on show the
		// blinking CORE CRITICAL callout, which stops at DETONATE.
		if (f.space && t >= CRITICAL) {
			boolean blink = class_3532.method_15374(t * 12.0F) > 0;
			o.callout("CORE CRITICAL", o.height * 0.3f, 1.4F, blink ? 0xFF3A20 : 0xFFD0A0,
					t < DETONATE ? 1 : 0);
			o.textCenter(String.format(Locale.ROOT, "CORE INTEGRITY %d%%", Math.max(0, pct)), o.width / 2f,
					o.height * 0.84f, 0.8f, 0xFF8A60, 1);
			return;
		}
		// Other space shots show the globe captions during the two globe ranges, and the integrity
		// percentage during the core shot.
		if (f.space) {
			String line = t >= GLOBE_A && t < RIFT_B ? "TECTONIC FAILURE · CRUST FRACTURING"
					: t >= GLOBE_B && t < RIFT_D ? "CRUST FRAGMENTING · MAGMA BREACHING"
					: String.format(Locale.ROOT, "CORE INTEGRITY %d%%", pct);
			o.textCenter(line, o.width / 2f, o.height * 0.84f, 0.75f, 0xFF9A70, 1);
			return;
		}
		// On the ground, name the first rift whose caption is showing.
		for (int i = 0; i < rifts.size(); i++) {
			// Ground shots caption only the first rift whose 3 s window after its start is
			// showing. The early return keeps overlapping rifts from stacking.
			CoreBlast.Rift rv = rifts.get(i);
			float alpha = Ease.window(t, rv.start(), rv.start() + 3.0F, 0.25F);
			if (alpha > 0) {
				o.textCenter(String.format(Locale.ROOT, "RIFT %02d · CRUST SPLITTING", i + 1), o.width / 2f,
						o.height * 0.84f, 0.75f, 0xFF8A50, alpha);
				return;
			}
		}
	}

	/**
	 * The labels are placed on the cut face at rising fractions of R, each 9° further round from
	 * -38°. projectSpace can return null, which skips that label.
	 */
	private void layerLabels(FilmOverlay o, float alpha) {
		if (alpha <= 0) {
			return;
		}
		String[][] layers = { { "INNER CORE", "5 400 °C" }, { "OUTER CORE", "LIQUID IRON" }, { "MANTLE", "2 900 KM" },
				{ "CRUST", "35 KM" } };
		float[] radii = { 0.10F, 0.38F, 0.72F, 0.985F };
		for (int i = 0; i < layers.length; i++) {
			double ang = Math.toRadians(-38 - i * 9);
			Vector3f p = o.projectSpace(Math.cos(ang) * R * radii[i], Math.sin(ang) * R * radii[i], 0.5);
			if (p != null) {
				o.label(p.x, p.y, layers[i][0], layers[i][1], HUD, alpha);
			}
		}
	}

	/**
	 * Components are floored, so negative coordinates round down. For example, -3.5 shows as -4.
	 */
	private String coords() {
		return String.format(Locale.ROOT, "%d / %d / %d", class_3532.method_15357(strike.target.field_1352),
				class_3532.method_15357(strike.target.field_1351), class_3532.method_15357(strike.target.field_1350));
	}

	/** Normal of the cutaway plane. */
	private static final Vector3f CUT = new Vector3f(0.0F, 0.0F, 1.0F);
	/** World up. */
	private static final Vector3f TOP = new Vector3f(0.0F, 1.0F, 0.0F);

	@Override
	public float[][] accents() {
		// Each entry pairs a time with the value 1.0. The times include RISE, OUT, CORE and
		// GLOBE_C.
		return new float[][] { { RISE, 1.0F }, { OUT, 1.0F }, { CORE, 1.0F }, { 41.5F, 1.0F }, { 55.0F, 1.0F },
				{ 67.5F, 1.0F }, { 88.5F, 1.0F }, { GLOBE_C, 1.0F } };
	}

	@Override
	public void cues(float t0, float t1) {
		// Each sound fires when crossed reports that t0..t1 passed its time.
		if (crossed(t0, t1, 0.05F)) {
		}
		if (crossed(t0, t1, 0.5F)) {
		}
		if (crossed(t0, t1, PRESS)) {
			FilmSounds.play(ModSounds.LASER_MARK, 0.7F, 0.8F);
		}
		if (crossed(t0, t1, MARK_END)) {
		}
		if (crossed(t0, t1, RISE - 0.5F)) {
			FilmSounds.play(ModSounds.FILM_CLOUDS, 0.8F, 1.0F);
		}
		if (crossed(t0, t1, RISE)) {
		}
		if (crossed(t0, t1, OUT)) {
		}
		if (crossed(t0, t1, OUT + 0.6F)) {
			FilmSounds.play(ModSounds.SUNRAY_MIRRORS, 1.0F, 1.0F);
		}
		// The build-up starting at 10.7 lasts FIRE - 10.7 = 3.8 s, so it peaks as the SUNRAY_FIRE
		// sound plays.
		if (crossed(t0, t1, 10.7F)) {
			FilmSounds.buildUp(FIRE - 10.7F, 0.9F);
		}
		if (crossed(t0, t1, FIRE)) {
			FilmSounds.play(ModSounds.SUNRAY_FIRE, 1.2F, 1.0F);
			FilmSounds.play(ModSounds.IMPACT_FRAME, 0.8F, 0.8F);
		}
		// This 8 s build-up starts at POV_END and ends at 25.0, the IMPACT sound.
		if (crossed(t0, t1, POV_END)) {
			FilmSounds.buildUp(8.0F, 1.0F);
		}
		if (crossed(t0, t1, REACH)) {
			FilmSounds.play(ModSounds.FILM_CLOUDS, 1.0F, 0.8F);
		}
		if (crossed(t0, t1, IMPACT)) {
			FilmSounds.play(ModSounds.IMPACT_FRAME, 0.9F, 0.85F);
		}
		if (crossed(t0, t1, DIVE)) {
		}
		if (crossed(t0, t1, CORE - 3.4F)) {
		}
		// One crack sound for each caster rift start time in CoreBlast.CASTER_RIFTS.
		for (float rs : CoreBlast.CASTER_RIFTS) {
			if (crossed(t0, t1, rs)) {
				FilmSounds.play(ModSounds.SUNRAY_CRACK, 1.0F, 0.7F);
			}
		}
		// This build-up lasts DETONATE - CRITICAL = 4.5 s and ends on the blast sound.
		if (crossed(t0, t1, CRITICAL)) {
			FilmSounds.buildUp(DETONATE - CRITICAL, 1.0F);
		}
		if (crossed(t0, t1, DETONATE)) {
			FilmSounds.play(ModSounds.SUNRAY_BLAST, 1.2F, 1.0F);
			FilmSounds.play(ModSounds.IMPACT_FRAME, 1.0F, 0.75F);
		}
		if (crossed(t0, t1, FINAL)) {
		}
		if (crossed(t0, t1, GLOBE_C)) {
			FilmSounds.play(ModSounds.SUNRAY_BLAST, 0.8F, 0.8F);
		}
		if (crossed(t0, t1, DEATH + 0.5F)) {
		}
	}

	/**
	 * revealAt returns RISE, the same moment the HUD brackets and countdowns first appear in
	 * drawOverlay.
	 */
	@Override
	public float revealAt() {
		return RISE;
	}
}
