package com.ralrania.client.unit01;

import com.ralrania.choreo.Choreography;
import com.ralrania.choreo.SiteFrame;
import com.ralrania.client.film.FilmPlayer;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.skill.Timings;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_6880;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Unit-01's voice lines and blow sounds, cued from the choreography track.
 */
final class Unit01Voices {
    /**
     * Static holder only; the line table and cue state are static.
     */
    private Unit01Voices() {
    }

    /** A long line; {@code giant} is the giant it comes from, or -1 for the blast centre. */
    private record Long(class_6880<class_3414> sound, float beat, float lead, float length, int giant) {
        /**
         * Wall time at which the clip must begin. With beat 47.5 and lead 8.0, it starts 8 seconds
         * before wall(47.5).
         */
        float start() {
            return Timings.Unit01.wall(beat) - lead;
        }
    }

    // Each line starts `lead` seconds before its beat, so it is spoken at the beat.
    private static final Long[] LONG = {
            new Long(ModSounds.UNIT01_BEAM_WORLD, 47.5f, 8.0f, 22.0f, 1),
            new Long(ModSounds.UNIT01_BEAM_SECOND, 56.5f, 0.0f, 9.0f, 1),
            new Long(ModSounds.UNIT01_BEAM_UNIT, 109.6f, 6.0f, 14.4f, 1),
            new Long(ModSounds.UNIT01_BERSERK, 164.8f, 5.8f, 13.7f, 0),
            new Long(ModSounds.UNIT01_BEAM_PANIC, 184.0f, 3.0f, 9.4f, 1),
            new Long(ModSounds.UNIT01_ROAR_EVA, 200.0f, 0.4f, 3.6f, 0),
            new Long(ModSounds.UNIT01_SELF_DESTRUCT, 205.0f, 6.5f, 20.0f, -1),
            new Long(ModSounds.UNIT01_CROSS, 214.5f, 1.0f, 14.0f, -1)};

    /** Hearing ranges of the long lines and of the blows. */
    private static final double LONG_RANGE = 2600.0;
    private static final double HIT_RANGE = 1800.0;

    // Id of the strike last cued; a different one means this is its first frame.
    private static int begun = -1;

    /** Plays the voices whose cue falls in (from, to], at the point in the clip they are at. */
    static void cues(ClientStrike s, float from, float to, boolean filming) {
        // Only one strike id is remembered, so moving to another strike counts as a first frame
        // again.
        boolean first = begun != s.id;
        begun = s.id;
        SiteFrame frame = Unit01Fx.site(s);

        for (Long c : LONG) {
            float at = c.start();
            // Half-open window (from, to]: a cue exactly at `from` was taken on the previous call.
            boolean crossed = from < at && to >= at;
            // A strike the player walks into has no "last frame" to be crossing of.
            boolean inside = first && to > at && to < at + c.length - 0.5f;
            // A line with less than half a second left is not started on entry.
            if (crossed || inside) {
                // The clip is seeked by to - at so it stays in step with the beat, and it is
                // placed where its giant is at that story time.
                play(c.sound, where(s, frame, c.giant, Timings.Unit01.story(Math.max(to, at))),
                        filming ? 1.0f : 1.9f, LONG_RANGE, Math.max(0.0f, to - at), filming);
            }
        }

        // The blows between the two story times; none on a strike's first frame or when
        // story time did not advance.
        float sf = Timings.Unit01.story(from);
        float st = Timings.Unit01.story(to);
        // Returning here skips only the blows; the long lines above are already handled.
        if (first || st <= sf) {
            return;
        }
        int k = 0;
        for (Choreography.Event e : Choreography.unit01().events) {
            // Stops at the first event after st, so the events must be in ascending time.
            if (e.t() > st) {
                break;
            }
            // Only these two kinds count as blows; all other events are skipped before counting.
            boolean blow = e.kind() == 12 || e.kind() == 10;
            if (!blow) {
                continue;
            }
            // The alternation counts every blow, including the ones already past, so it
            // does not depend on where playback was entered.
            k++;
            // Blows at or before sf were played on an earlier call; they are counted but not
            // replayed.
            if (e.t() <= sf) {
                continue;
            }
            class_6880<class_3414> sound = blowSound(e, k);
            // A blow with no sound (negative b) still advanced k, so the alternation is unchanged.
            if (sound == null) {
                continue;
            }
            // The event's height is lifted by the ground under its giant at the event's own time.
            class_243 w = frame.toWorld(e.x(), e.y() + Unit01Fx.ground(s, e.giant(), e.t()), e.z());
            play(sound, w, filming ? 0.95f : 1.6f, HIT_RANGE, 0.0f, filming);
        }
    }

    private static class_6880<class_3414> blowSound(Choreography.Event e, int k) {
        // Kind 10 always takes the third stab, whatever b holds.
        if (e.kind() == 10) {
            return ModSounds.UNIT01_STAB[2];
        }
        // b is rounded, so 11.6 selects the same range as 12. For example, b = 12 gives STAB[1]
        // and b = 2 gives PUNCH[1].
        int b = Math.round(e.b());
        if (b < 0) {
            return null;
        }
        if (b == 21) {
            return ModSounds.UNIT01_ROAR_EVA;
        }
        if (b >= 11 && b <= 13) {
            return ModSounds.UNIT01_STAB[b - 11];
        }
        if (b >= 1 && b <= 3) {
            return ModSounds.UNIT01_PUNCH[b - 1];
        }
        // Other blows alternate between the first two punches; heavy ones use the third.
        return ModSounds.UNIT01_PUNCH[e.a() >= 2.0f ? 2 : k % 2];
    }

    /**
     * One clack of armour for the given plate; plates cycle through the armour recordings.
     */
    static void armour(int plate, class_243 where) {
        boolean filming = FilmPlayer.isPlaying();
        // floorMod keeps negative plates in 0..4. Plates 0..4 map to 1, 4, 2, 0, 3, so five
        // consecutive plates use all five recordings.
        play(ModSounds.UNIT01_ARMOR[Math.floorMod(plate * 3 + 1, 5)], where, filming ? 0.85f : 1.4f,
                HIT_RANGE, 0.0f, filming);
    }

    private static void play(class_6880<class_3414> sound, class_243 where, float volume, double range,
                             float startAt, boolean filming) {
        // The world position and range are ignored on this path.
        if (filming) {
            // In a film the sound is not positioned and is capped at full volume.
            FilmSounds.piece(sound, Math.min(1.0f, volume), startAt, false);
        } else {
            FilmSounds.worldInTime(sound, where, volume, range, startAt, false);
        }
    }

    /** Where a line is coming from: the giant it concerns, or the whole valley. */
    private static class_243 where(ClientStrike s, SiteFrame frame, int giant, float story) {
        if (giant < 0) {
            // Lines tied to no giant come from above the blast centre.
            return Unit01Scene.blastCentre(frame).method_1031(0.0, 80.0, 0.0);
        }
        // giant indexes the choreography's giant list; only its root position is used.
        Choreography.Giant g = Choreography.unit01().giants.get(giant);
        Vector3f p = new Vector3f();
        // The rotation is filled in but discarded.
        g.root(story, p, new Quaternionf());
        // The voice sits 90 blocks above the giant's root, lifted to the ground at that story
        // time.
        return frame.toWorld(p.x, p.y + Unit01Fx.ground(s, giant, story) + 90.0f, p.z);
    }

    static class_243 eye() {
        return class_310.method_1551().field_1773.method_19418().method_19326();
    }
}
