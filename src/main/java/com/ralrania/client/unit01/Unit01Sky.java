package com.ralrania.client.unit01;

import com.ralrania.client.film.Ease;
import com.ralrania.client.render.fx.Attr;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.skill.Skill;
import com.ralrania.skill.Timings;

import javax.annotation.Nullable;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.joml.Vector4fc;

/**
 * How a nearby DF-23 event recolours the world: night falling over it, white
 * flashes at the impact and the blast, then pink, bruise, green and dusk tints
 * near the blast, and the game's music hushed close to the event.
 */
public final class Unit01Sky {
	private static final Vector3f NIGHT_SKY = new Vector3f(0.008F, 0.010F, 0.022F);
	private static final Vector3f NIGHT_FOG = new Vector3f(0.034F, 0.040F, 0.056F);
	private static final Vector3f NIGHT_CLOUD = new Vector3f(0.016F, 0.018F, 0.026F);
	private static final Vector3f MOONLIGHT = new Vector3f(0.62F, 0.70F, 0.95F);
	private static final Vector3f WHITE = new Vector3f(1.0F, 0.98F, 0.96F);

	private static final Vector3f PINK_SKY = new Vector3f(0.22F, 0.10F, 0.32F);
	private static final Vector3f PINK_FOG = new Vector3f(0.62F, 0.32F, 0.58F);
	private static final Vector3f PINK_LIGHT = new Vector3f(1.0F, 0.55F, 0.85F);

	private static final Vector3f BRUISE = new Vector3f(0.42F, 0.36F, 0.44F);

	private static final Vector3f GREEN_SKY = new Vector3f(0.20F, 0.30F, 0.16F);
	private static final Vector3f GREEN_LIGHT = new Vector3f(0.85F, 1.0F, 0.55F);

	private static final Vector3f DUSK_SKY = new Vector3f(0.030F, 0.036F, 0.060F);
	private static final Vector3f DUSK_FOG = new Vector3f(0.055F, 0.062F, 0.080F);

	private static final float NIGHT_SUN = 185.0F;
	private static final float MOON_OFF = 55.0F;

	private Unit01Sky() {}

	/** How dark the event has made the sky right now, 0 (untouched) to 1 (full night). */
	public static float night() {
		// Checked before mood(), which reads the camera, so nothing is read while no event is up.
		if (ClientStrikes.all().isEmpty()) return 0.0F;
		Mood m = mood();
		return m == null ? 0.0F : m.dark;
	}

	/**
	 * Multiplier for the world's brightness while the event is up: dimmed by the
	 * night, but never below the current flash. {@code 1.0} when no event is on.
	 */
	public static float brightnessScale() {
		if (ClientStrikes.all().isEmpty()) return 1.0F;
		Mood m = mood();
		if (m == null) return 1.0F;
		// Full night leaves 8% brightness, but a flash raises the floor. For example, dark 1 with
		// flash 0.5 gives max(0.08, 0.5) = 0.5.
		return Math.max(1.0F - 0.92F * m.dark, Math.min(1.0F, m.flash));
	}

	private record Mood(float dark, float flash, float pink, float bruise, float green, float dusk, float hush, float thick) {
		/**
		 * thick is not summed, so on its own it neither picks the strongest event nor keeps
		 * override() active.
		 */
		float any() { return dark + flash + pink + bruise + green + dusk + hush; }
	}

	/** The strongest mood of all DF-23 events around the camera, or null if there are none. */
	@Nullable
	private static Mood mood() {
		class_310 mc = class_310.method_1551();
		class_243 eye = mc.field_1773.method_19418().method_19326();
		float partial = mc.method_60646().method_60637(true);
		Mood best = null;
		for (ClientStrike s : ClientStrikes.all()) {
			if (s.skill != Skill.UNIT_01) continue;
			float wall = s.time(partial);
			float t = Timings.Unit01.story(wall);
			float r = s.params.size();
			// Horizontal distance only: the camera's height above the site is ignored.
			double d = Math.sqrt((eye.field_1352 - s.target.field_1352) * (eye.field_1352 - s.target.field_1352)
				+ (eye.field_1350 - s.target.field_1350) * (eye.field_1350 - s.target.field_1350));
			// near is full within 600 and gone at 2000. nearBlast is full within 3r and gone at
			// 11r. far is full within max(1800, 6r) and gone 1600 beyond that.
			float near = (float) class_3532.method_15350(1.0 - (d - 600.0) / 1400.0, 0.0, 1.0);
			float nearBlast = (float) class_3532.method_15350(1.0 - (d - r * 3.0) / (r * 8.0), 0.0, 1.0);
			float far = (float) class_3532.method_15350(1.0 - (d - Math.max(1800.0, r * 6.0)) / 1600.0, 0.0, 1.0);

			// Night falls over story 3 to 15 and lifts over 328.5 to 358.5.
			float dark = Ease.smooth(Ease.span(t, 3.0F, 15.0F))
				* (1.0F - Ease.smooth(Ease.span(t, 328.5F, 358.5F))) * far;

			// White flashes: the impact near the event and the blast near the
			// site, plus two weaker ones near the event.
			float flash = Math.max(Ease.pulse(t, 24.0F, 0.0F, 0.9F) * near,
				Ease.pulse(t, 205.0F, 0.0F, 1.4F) * nearBlast);
			// The two later flashes reach at most 0.4, and only close to the event.
			flash = Math.max(flash, 0.4F * near * Math.max(
				Ease.pulse(t, 47.5F, 0.0F, 0.35F), Ease.pulse(t, 59.585F, 0.0F, 0.7F)));

			// Pink rises linearly, not smoothed, over 200 to 206.5, and fades over 219 to 229.
			float pink = Ease.span(t, 200.0F, 206.5F)
				* (1.0F - Ease.smooth(Ease.span(t, 219.0F, 229.0F))) * nearBlast;
			float bruise = Ease.span(t, 215.0F, 225.0F)
				* (1.0F - Ease.smooth(Ease.span(t, 214.5F, 281.0F))) * nearBlast;
			float green = Ease.span(t, 216.5F, 231.0F)
				* (1.0F - Ease.smooth(Ease.span(t, 251.0F, 261.0F))) * nearBlast;

			float dusk = Ease.smooth(Ease.span(t, 255.0F, 263.0F))
				* (1.0F - Ease.smooth(Ease.span(t, 328.5F, 354.5F))) * nearBlast;
			// thick is not scaled by distance. It only matters through the fog, which dusk already
			// limits to near the blast.
			float thick = Ease.smooth(Ease.span(t, 310.5F, 323.5F))
				* (1.0F - Ease.smooth(Ease.span(t, 325.5F, 334.5F)));
			// How far the game's own music is turned down near the event.
			float hush = Ease.span(t, 0.0F, 3.0F)
				* (1.0F - Ease.span(t, 324.5F, 344.5F))
				* (float) class_3532.method_15350(1.0 - (d - 1200.0) / 800.0, 0.0, 1.0);

			Mood m = new Mood(dark, flash, pink, bruise, green, dusk, hush, thick);
			// The winner is the event with the largest summed mood. Channels are not mixed across
			// events.
			if (best == null || m.any() > best.any()) best = m;
		}
		return best;
	}

	@Nullable
	public static Object override(Attr attribute, Object value) {
		if (ClientStrikes.all().isEmpty()) return null;
		Mood m = mood();
		// Below this total, every attribute is left as the game set it.
		if (m == null || m.any() <= 0.001F) return null;

		if (attribute == Attr.MUSIC_VOLUME && value instanceof Float volume) {
			return volume * (1.0F - m.hush);
		}
		if (attribute == Attr.SUN_ANGLE && value instanceof Float a) {
			// dark 1 lands exactly on the target angle. In between, the angle turns the short way
			// round.
			return a + m.dark * turnTo(a, NIGHT_SUN);
		}
		if (attribute == Attr.MOON_ANGLE && value instanceof Float a) {
			return a + m.dark * turnTo(a, 60.0F);
		}
		if (attribute == Attr.STAR_ANGLE && value instanceof Float a) {
			return a + m.dark * turnTo(a, NIGHT_SUN);
		}
		if (attribute == Attr.SUNRISE_SUNSET_COLOR && value instanceof Vector4fc c) {
			// The sunset glow fades out as the night falls.
			return new Vector4f(c.x(), c.y(), c.z(), c.w() * (1.0F - m.dark));
		}
		if (attribute == Attr.AMBIENT_LIGHT_COLOR && value instanceof Vector3fc c) {
			// Ambient light drops by up to 90% at full night, and a full flash cancels the drop.
			return new Vector3f(c).mul(1.0F - 0.90F * m.dark * (1.0F - Math.min(1.0F, m.flash)));
		}
		if (attribute == Attr.SKY_LIGHT_FACTOR && value instanceof Float f) {
			// Darkened by the night, the pink or dusk and the bruise in turn,
			// then lifted back to full by the flash.
			float r = class_3532.method_16439(m.dark, f, f * 0.04F);
			r = class_3532.method_16439(Math.max(m.pink * 0.60F, m.dusk * 0.55F), r, r * 0.40F);
			r = class_3532.method_16439(m.bruise * 0.40F, r, r * 0.60F);
			return class_3532.method_16439(Math.min(1.0F, m.flash), r, 1.0F);
		}
		if (attribute == Attr.SKY_LIGHT_COLOR && value instanceof Vector3fc c) {
			Vector3f out = new Vector3f(c);
			out.lerp(MOONLIGHT, m.dark * 0.70F);
			out.lerp(PINK_LIGHT, m.pink * 0.60F);
			out.lerp(GREEN_LIGHT, m.green * 0.40F);
			// The dusk tint is a cooler copy of the incoming colour, not a fixed colour.
			out.lerp(new Vector3f(c).mul(0.65F, 0.68F, 0.80F), m.dusk * 0.60F);
			return out.lerp(WHITE, Math.min(1.0F, m.flash));
		}

		// min(a, ...) means the fog is only ever pulled closer, never pushed out. The start goes
		// to 24, or 8 while thick.
		if (attribute == Attr.FOG_START_DISTANCE && value instanceof Float a && m.dusk > 0.0F) {
			// The fog closes in at dusk, and closer still while it is thick.
			return class_3532.method_16439(m.dusk, a, Math.min(a, class_3532.method_16439(m.thick, 24.0F, 8.0F)));
		}
		if (attribute == Attr.FOG_END_DISTANCE && value instanceof Float a && m.dusk > 0.0F) {
			return class_3532.method_16439(m.dusk, a, Math.min(a, class_3532.method_16439(m.thick, 420.0F, 140.0F)));
		}
		if (attribute == Attr.STAR_BRIGHTNESS && value instanceof Float a) {
			// Stars come out with the night and fade under the pink and the dusk.
			return Math.max(a, 0.60F * m.dark) * (1.0F - Math.max(m.pink, m.dusk) * 0.80F);
		}

		boolean sky = attribute == Attr.SKY_COLOR;
		boolean fog = attribute == Attr.FOG_COLOR;
		boolean cloud = attribute == Attr.CLOUD_COLOR;
		// Any other attribute is left alone.
		if (!sky && !fog && !cloud) return null;

		if (value instanceof Vector3fc rgb) return blend(new Vector3f(rgb), m, fog, cloud);
		if (value instanceof Vector4fc argb) {
			Vector3f out = blend(new Vector3f(argb.x(), argb.y(), argb.z()), m, fog, cloud);
			// Alpha passes through unchanged.
			return new Vector4f(out.x, out.y, out.z, argb.w());
		}
		return null;
	}

	private static float turnTo(float angle, float target) {
		// The wrapped difference lies in -180 to 180. For example, angle 350 with target 185 gives
		// -165.
		return class_3532.method_15393(target - angle);
	}

	/**
	 * Mixes the mood's colours onto {@code c} in order: night, pink, bruise,
	 * green and dusk, with the flash's white on top.
	 */
	private static Vector3f blend(Vector3f c, Mood m, boolean fog, boolean cloud) {
		// Order matters because each lerp works on the last result. White goes last so a full
		// flash covers every tint.
		c.lerp(cloud ? NIGHT_CLOUD : fog ? NIGHT_FOG : NIGHT_SKY, m.dark);
		c.lerp(fog ? PINK_FOG : PINK_SKY, m.pink * 0.85F);
		c.lerp(BRUISE, m.bruise * 0.45F);
		c.lerp(GREEN_SKY, m.green * 0.50F);
		c.lerp(fog ? DUSK_FOG : DUSK_SKY, m.dusk * 0.80F);
		return c.lerp(WHITE, Math.min(1.0F, m.flash));
	}
}
