package com.ralrania.client.film;

import com.ralrania.Downfall;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.registry.ModSounds;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/**
 * Clarke's song: started for a strike at the strike's current time, so a
 * late joiner hears it from the middle, and faded with the listener's
 * distance when not filming.
 */
public final class ClarkeSong {

    private static final float LEVEL = 0.85f;       // volume while filming
    private static final float LAST_START = 178f;   // latest time the song may still start

    /**
     * Id of the last strike seen, or -1 before any. A cue for any other id stops the old song
     * first.
     */
    private static int strike = -1;
    @Nullable
    private static FilmSounds.Sound playing;
    private static float level;

    private ClarkeSong() {}

    /**
     * Starts the song when a new strike is seen, at that strike's time, and
     * afterwards keeps its volume in step with the listener.
     */
    public static void cue(ClientStrike s, float from, float to, boolean filming) {
        if (strike != s.id) {
            stop();
            strike = s.id;
            // The id is already recorded, so a late joiner never gets the song for this strike,
            // even on later calls.
            if (to > LAST_START) return; // joined too late: no sudden music
            level = target(s, filming);
            // A negative time starts the song at its beginning.
            playing = FilmSounds.song(ModSounds.CLARKE_SONG, level, Math.max(0f, to));
            Downfall.LOGGER.info("DF-24's song starts {} s into the event ({}% loud, {})",
                    String.format(Locale.ROOT, "%.2f", Math.max(0f, to)),
                    Math.round(level * 100f),
                    filming ? "in the film" : "out of the film");
            return;
        }
        // A finished or stopped song is never restarted for the same strike.
        if (playing == null || playing.method_4793()) return;
        if (to >= 182f) { stop(); return; } // past the song's end
        // Follow the listener only on a noticeable change.
        float want = target(s, filming);
        // The volume fades only on a change above 0.02, so small moves do not restart the fade on
        // every call.
        if (Math.abs(want - level) > 0.02f) {
            playing.fadeTo(want, 40);
            level = want;
        }
    }

    /** Full level while filming; in the world it fades out between 30 and 60 radii. */
    private static float target(ClientStrike s, boolean filming) {
        if (filming) return LEVEL;
        class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        var d = Math.sqrt((eye.field_1352 - s.target.field_1352) * (eye.field_1352 - s.target.field_1352)
                + (eye.field_1350 - s.target.field_1350) * (eye.field_1350 - s.target.field_1350));
        float r = s.params.size();
        // The level is 0.7 up to 30 radii and falls linearly to 0 at 60 radii; at 45 radii it is
        // 0.35.
        return (float) class_3532.method_15350(0.7 * (1.0 - (d - r * 30.0) / (r * 30.0)), 0.0, 0.7);
    }

    /** Whether the song is audibly on. */
    public static boolean on() {
        // Below 0.05 the song counts as off, so effect sounds are not lowered for an inaudible
        // song.
        return playing != null && !playing.method_4793() && level > 0.05f;
    }

    /** Volume scale for the strike's effect sounds while the song is audible. */
    public static float effects() {
        return on() ? 0.75f : 1.0f;
    }

    /** Stops the song once its strike is gone. */
    public static void check() {
        if (playing != null && ClientStrikes.get(strike) == null) stop();
    }

    static void stop() {
        if (playing != null && !playing.method_4793()) playing.fadeOut(20);
        playing = null;
    }

    /** End of the song on the strike's timeline. */
    static float end() {
        return 184f;
    }
}
