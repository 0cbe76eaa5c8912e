/*
 * Manages two static sound handles from FilmSounds: the strike's song, started by cue at an offset
 * into the track, and the realm's song. cue is keyed on the strike id, so repeated calls for one
 * strike do nothing. check stops the strike's song once ClientStrikes no longer knows the id.
 * realm starts the realm's song whenever it is missing or finished, but only once the strike's
 * song has stopped, and fades it out when the player is not in the realm.
 */
package com.ralrania.client.solitude;

import com.ralrania.Downfall;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.registry.ModSounds;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * DF-25's songs. The strike's song starts for a strike at the strike's current time, so a late
 * joiner hears it from the middle, and carries on into the realm through the fall. Once it is over,
 * the realm has its own song, played again each time it ends, for as long as the player is there.
 */
public final class SolitudeSong {
	private static final float LEVEL = 0.9f;        // the strike's song
	private static final float REALM_LEVEL = 0.7f;  // the realm's song
	/** Latest time the strike's song may still start: after it the Earth is gone. */
	private static final float LAST_START = 144f;

	/**
	 * Id of the last strike seen, or -1 before any. A cue for any other id stops the old song
	 * first.
	 */
	private static int strike = -1;
	@Nullable
	private static FilmSounds.Sound playing;
	@Nullable
	private static FilmSounds.Sound realm;

	private SolitudeSong() {}

	/** Starts the song when a new strike is seen, at that strike's time; after that it plays on by itself. */
	public static void cue(ClientStrike s, float now) {
		// Same id as last time: the song is already playing, has finished, or was skipped on
		// purpose.
		if (strike == s.id) return;
		// The old song is faded out before the new id is recorded, so a switch between strikes
		// never plays two songs at once.
		stop();
		strike = s.id;
		// The id is already recorded, so a late joiner never gets the song for this strike, even on
		// later calls.
		if (now > LAST_START) return; // joined too late: no sudden music
		// A negative time starts the song at its beginning.
		playing = FilmSounds.song(ModSounds.SOLITUDE_SONG, LEVEL, Math.max(0f, now));
		Downfall.LOGGER.info("DF-25's song starts {} s into the event",
				String.format(Locale.ROOT, "%.2f", Math.max(0f, now)));
	}

	/** Stops the song once its strike is gone. */
	public static void check() {
		// If the song already ended on its own, stop just clears the handle without a fade.
		if (playing != null && ClientStrikes.get(strike) == null) stop();
	}

	/**
	 * Per tick: the realm's song plays while the player is in the realm, once the strike's song is
	 * over, and fades out when the realm is left.
	 */
	public static void realm(boolean inRealmWithPlayer) {
		if (!inRealmWithPlayer) {
			// A finished realm song needs no fade; either way the handle is dropped, so a return
			// to the realm starts the song again from its beginning.
			if (realm != null && !realm.method_4793()) realm.fadeOut(40);
			realm = null;
			return;
		}
		// The strike's song carries the fall; the realm's waits for it.
		if (playing != null && !playing.method_4793()) return;
		// A missing or finished handle starts a new song, which is what repeats the realm's song
		// after each end.
		if (realm == null || realm.method_4793()) realm = FilmSounds.song(ModSounds.SOLITUDE_TESSERACT, REALM_LEVEL);
	}

	static void stop() {
		// Clearing playing here also frees realm to start its own song on the next tick.
		if (playing != null && !playing.method_4793()) playing.fadeOut(20);
		playing = null;
	}
}
