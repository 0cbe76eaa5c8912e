package com.ralrania.client.unit01;

import com.ralrania.Downfall;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.registry.ModSounds;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/**
 * DF-23's song: one player follows the strike, started where the event already
 * is if it reached this client late, and faded louder or quieter with the
 * camera's distance from the site.
 */
final class Unit01Song {
	/** Past this the song is all but over and is not started. */
	private static final float LAST_START = 410.0F;
	/**
	 * Id of the event the player belongs to, or -1. Only one song plays at a time.
	 */
	private static int strike = -1;
	@Nullable private static FilmSounds.Sound playing;
	private static float level;

	private Unit01Song() {}

	/**
	 * Called every frame the event is live. {@code filming} is whether a camera
	 * is rolling at the event: then the song plays at full volume.
	 */
	static void cue(ClientStrike s, float from, float to, boolean filming) {
		if (strike != s.id) {
			stop();
			// Set before the late check, so a late event is skipped once, not retried every frame.
			strike = s.id;
			if (to > LAST_START) {
				Downfall.LOGGER.info("DF-23's song: the event reached this client {} s after it was set off, with the song all but over", to);
				return;
			}
			level = target(s, filming);
			// The song is seeked to the event's current time, never before its start.
			playing = FilmSounds.song(ModSounds.UNIT01_SONG, level, Math.max(0.0F, to));
			Downfall.LOGGER.info("DF-23's song starts {} s into the event ({}% loud, {})",
				String.format(Locale.ROOT, "%.2f", Math.max(0.0F, to)), Math.round(level * 100.0F), filming ? "in the film" : "out of the film");
			return;
		}
		FilmSounds.Sound song = playing;
		// A finished song is not restarted for the same event.
		if (song == null || song.method_4793()) return;
		float want = target(s, filming);
		// The 0.02 margin keeps small camera moves from restarting the fade every frame.
		if (Math.abs(want - level) > 0.02F) {
			song.fadeTo(want, 40);
			level = want;
		}
	}

	private static float target(ClientStrike s, boolean filming) {
		if (filming) return 1.0F;
		class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
		double d = eye.method_1022(Unit01Sound.middle(Unit01Fx.site(s)));
		// Full 0.85 up to 2500 away, silent from 4500. For example, d = 3500 gives 0.425.
		return (float) class_3532.method_15350(0.85 * (1.0 - (d - 2500.0) / 2000.0), 0.0, 0.85);
	}

	/** Whether the song is still playing here. */
	static boolean active() {
		FilmSounds.Sound song = playing;
		return song != null && !song.method_4793()
			&& class_310.method_1551().method_1483().method_4877(song);
	}

	/** The player ends with the event it plays for. */
	static void check() {
		if (playing != null && ClientStrikes.get(strike) == null) stop();
	}

	static void stop() {
		FilmSounds.Sound song = playing;
		if (song != null && !song.method_4793()) song.fadeOut(20);
		// strike is kept, so the same event does not start the song again.
		playing = null;
	}
}
