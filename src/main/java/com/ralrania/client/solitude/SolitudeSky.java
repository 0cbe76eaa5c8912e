/*
 * Supplies replacement values for sky attributes, returning null wherever the game's own value
 * should stand. override takes the clock of the first Solitude strike through strikeTime and turns
 * it into three ramps: darkness, music hush and cloud fade. Inside the realm all three are pinned
 * at 1. It then blends or scales the current value of the requested Attr. The only stored value is
 * the VOID constant; everything else is worked out again on each call.
 */
package com.ralrania.client.solitude;

import com.ralrania.client.render.fx.Attr;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.skill.Skill;

import javax.annotation.Nullable;

import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.joml.Vector4fc;

/**
 * DF-25's sky: while a Solitude strike runs, the day goes dark under the hole and the stars come
 * out; the clouds are drawn away into the hole's streams, the sunset goes and the game's music
 * falls silent. Inside the realm the sky is the realm's dark, with no stars, clouds or music.
 */
public final class SolitudeSky {
	/** The realm's dark, the colour the realm is cleared to. */
	private static final Vector3f VOID = new Vector3f(0.012F, 0.009F, 0.006F);

	private SolitudeSky() {}

	private static float ease(float x) {
		x = class_3532.method_15363(x, 0.0F, 1.0F);
		return x * x * (3.0F - 2.0F * x);
	}

	/** The live Solitude strike's clock, or NaN with no world or no Solitude strike. */
	private static float strikeTime() {
		class_310 mc = class_310.method_1551();
		if (mc.field_1687 == null) return Float.NaN;
		for (ClientStrike s : ClientStrikes.all()) {
			// The first Solitude strike found sets the clock.
			if (s.skill == Skill.SOLITUDE) return s.time(mc.method_60646().method_60637(false));
		}
		return Float.NaN;
	}

	/**
	 * How dark the sky has gone at strike time {@code t}, 0..1. Most of the day goes as the hole
	 * clears (9.55 to 26.1, as the hole's own pass); the rest goes as the land leaves, from 92, and
	 * the sky is black by 103, when the Earth is seen from outside.
	 */
	static float dark(float t) {
		// The weights add up to 1, so the value reaches 1 only when both ramps finish. At t 26.1
		// it is 0.45; at t 97.5 it is 0.45 + 0.55 * 0.5 = 0.725.
		return 0.45F * ease((t - 9.55F) / 16.55F) + 0.55F * ease((t - 92.0F) / 11.0F);
	}

	/** Replacement for the given attribute value, or null to keep it. */
	@Nullable
	public static Object override(Attr attr, Object current) {
		// Overrides only apply on the client's own thread.
		if (!class_310.method_1551().method_18854()) return null;
		// Inside the realm no clock is needed, so the realm is fully overridden even with no live
		// strike.
		boolean realm = SolitudeRealmFx.inRealm();
		float t = strikeTime();
		// NaN would make every ramp NaN, so outside the realm with no clock nothing is overridden.
		if (!realm && Float.isNaN(t)) return null;
		float darkness = realm ? 1.0F : dark(t);
		// The game's music is gone within the strike's first 2 s; the strike has its own song.
		float hush = realm ? 1.0F : ease(t / 2.0F);
		// The clouds are drawn into the hole's streams as those fade in, 38.2 to 58.2.
		float clouds = realm ? 1.0F : ease((t - 38.2F) / 20.0F);
		// Right at the strike's start nothing has changed yet, so vanilla values pass untouched.
		if (darkness <= 0.001F && hush <= 0.001F) return null;
		// current must be the type each attribute uses: Vector3fc for colours, Vector4fc for cloud
		// and sunset, and a boxed float for factors. Any other type throws ClassCastException.
		if (attr == Attr.SKY_COLOR || attr == Attr.FOG_COLOR) {
			// Darkness 0 keeps the game's colour and 1 gives VOID exactly; the lerp works on a new
			// vector, not on current.
			return new Vector3f((Vector3fc) current).lerp(VOID, darkness);
		}
		if (attr == Attr.SKY_LIGHT_FACTOR) {
			// The land near the player is lit by the hole itself; the rest dims to a quarter.
			return (Float) current * (1.0F - 0.75F * darkness);
		}
		if (attr == Attr.STAR_BRIGHTNESS) {
			// Stars come out as the day goes, but the realm has none.
			return realm ? 0.0F : Math.max((Float) current, darkness);
		}
		if (attr == Attr.CLOUD_COLOR) {
			Vector4fc c = (Vector4fc) current;
			// Only alpha is scaled, so clouds keep their colour and are fully gone by t 58.2.
			return new Vector4f(c.x(), c.y(), c.z(), c.w() * (1.0F - clouds));
		}
		if (attr == Attr.SUNRISE_SUNSET_COLOR) {
			Vector4fc c = (Vector4fc) current;
			// The sunset follows darkness rather than the cloud ramp, so it fades in the same two
			// stages as the sky.
			return new Vector4f(c.x(), c.y(), c.z(), c.w() * (1.0F - darkness));
		}
		// Vetoed once hush passes 0.5, which ease(t / 2) reaches after t 1; before that the game
		// still decides.
		if (attr == Attr.BACKGROUND_MUSIC && hush > 0.5F) {
			return Boolean.FALSE;
		}
		if (attr == Attr.MUSIC_VOLUME) {
			// The volume eases down over the first 2 s; it is at half when the veto takes over at
			// t 1.
			return (Float) current * (1.0F - hush);
		}
		// Any other attribute, and BACKGROUND_MUSIC while hush is 0.5 or less, keeps the game's
		// value.
		return null;
	}
}
