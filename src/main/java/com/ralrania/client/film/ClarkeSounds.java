package com.ralrania.client.film;

import com.ralrania.client.render.fx.ClarkeFx;
import com.ralrania.client.render.fx.ClarkeSlabs;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.skill.Timings;
import com.ralrania.strike.clarke.ClarkeEruption;
import com.ralrania.strike.clarke.ClarkePlan;
import com.ralrania.strike.clarke.ClarkeShots;

import javax.annotation.Nullable;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_6880;

/**
 * Clarke's sound cues: one set for the film, heard from the current shot's
 * camera, and one for the world, heard from the player's eye. Distant cues
 * are delayed by the speed of sound and quieter with distance.
 */
public final class ClarkeSounds {

    private ClarkeSounds() {}

    /** The background hum between 0.5 s and the contact, and the strike it belongs to. */
    private static int humFor = -1;
    @Nullable
    private static FilmSounds.Sound hum;
    private static float humLevel;

    private static void hum(ClientStrike s, float t, float scale) {
        // Outside 0.5 to 136 s the hum fades out, quickly at the contact and slowly otherwise, and
        // only if it belongs to this strike.
        if (t >= 136f || t < 0.5f) {
            if (hum != null && humFor == s.id) {
                hum.fadeOut(t >= 136f ? 2 : 20);
                hum = null;
            }
            return;
        }
        float want = scale * (0.35f + 0.65f * Ease.span(t, 0f, 114f));
        if (hum == null || hum.method_4793() || humFor != s.id) {
            humFor = s.id;
            humLevel = want;
            hum = FilmSounds.loop(ModSounds.CLARKE_HUM, want, 1.0f);
            return;
        }
        // Changes of 0.03 or less are ignored, and the fade target is capped at 1.0.
        if (Math.abs(want - humLevel) > 0.03f) {
            hum.fadeTo(Math.min(1.0f, want), 20);
            humLevel = want;
        }
    }

    /** Horizontal distance. */
    private static double flat(class_243 origin, double x, double z) {
        return Math.sqrt((origin.field_1352 - x) * (origin.field_1352 - x)
                + (origin.field_1350 - z) * (origin.field_1350 - z));
    }

    /** Cues for the film, heard from the camera of the shot at {@code to}. */
    public static void filmCues(ClientStrike s, ClarkePlan plan, ClarkeShots shots, float from, float to) {
        ClarkeShots.Shot shot = shots.at(to);
        class_243 cam = shot.spot();

        // The hum drops to 0.45 while the song is audible.
        hum(s, to, ClarkeSong.on() ? 0.45f : 1.0f);

        // Two fragment layers play at 24 s, pitched 0.75 and 0.9.
        if (crossed(from, to, 24f)) play(ModSounds.CLARKE_FRAGMENT, 1.0f, 0.75f);
        if (crossed(from, to, 24f)) play(ModSounds.CLARKE_FRAGMENT, 1.0f, 0.9f);
        if (crossed(from, to, 29f)) FilmSounds.buildUp(4f, 0.8f * ClarkeSong.effects());
        if (crossed(from, to, 131f)) FilmSounds.buildUp(5f, 1.0f);
        if (crossed(from, to, 33f)) FilmSounds.duck();
        // The first fragment is heard after its landing at 33 s, delay capped by distance.
        ClarkePlan.Fragment first = plan.first;
        // Distance is capped at 1100 blocks, so at 220 blocks/s the delay is at most 5 s; 660
        // blocks gives 3 s.
        double fd = Math.min(1100, flat(cam, first.x(), first.z()));
        if (crossed(from, to, 33f + (float) (fd / 220.0)))
            play(ModSounds.CLARKE_FIRST, 1.0f, 1.0f);

        for (ClarkePlan.Fragment f : plan.fragments) {
            double d = flat(cam, f.x(), f.z());
            if ((shot.kind() == ClarkeShots.Kind.BOMBARD_HIT || shot.kind() == ClarkeShots.Kind.CHASE_FRAGMENT)
                    && shot.subject() == f.index()
                    && crossed(from, to, f.time() - 3.5f)) FilmSounds.buildUp(3.5f, 0.6f * ClarkeSong.effects());
            // A shot on this fragment's hit hears it up close.
            if (shot.kind() == ClarkeShots.Kind.BOMBARD_HIT && shot.subject() == f.index()) {
                if (crossed(from, to, f.time() - 5f + 0.5f)) play(ModSounds.CLARKE_FRAGMENT, 1.0f, 1.05f);
                if (crossed(from, to, f.time() + Timings.Clarke.smallArrival(d)))
                    play(ModSounds.CLARKE_FAR, 1.0f, 1.15f);
                // This skips the distance-based cues so a followed hit is not heard twice.
                continue;
            }
            // Within 3500 blocks the volume is 0.9 - d/4500, at least 0.25 (0.5 at 1800 blocks).
            // Pitch is 0.9, 1.0 or 1.1 by index.
            if (d < 3500)
                if (crossed(from, to, f.time() - 5f + 0.5f))
                    play(ModSounds.CLARKE_FRAGMENT, (float) Math.max(0.25, 0.9 - d / 4500),
                            0.9f + 0.2f * (f.index() % 3) / 2f);
            // Sound is delayed at 343 blocks/s: a fragment 3430 blocks away is heard 10 s after it
            // lands.
            if (d < 9000)
                if (crossed(from, to, f.time() + (float) (d / 343.0)))
                    play(ModSounds.CLARKE_FAR, (float) Math.max(0.15, 0.85 - d / 11000), 0.85f);
        }
        if (crossed(from, to, 114f)) play(ModSounds.CLARKE_ENTRY, 1.0f, 1.0f);
        if (crossed(from, to, 122f)) play(ModSounds.CLARKE_TEAR, 1.0f, 1.0f);
        if (crossed(from, to, 136f)) {
            FilmSounds.duck();
            play(ModSounds.CLARKE_IMPACT, 1.0f, 1.0f);
        }
        rupture(s, cam, from, to, 1.5f);
        // The shock wave is heard from the last distant impact shot.
        ClarkeShots.Shot distant = null;
        // The loop keeps the last distant impact shot, not the first.
        for (ClarkeShots.Shot sh : shots.shots)
            if (sh.kind() == ClarkeShots.Kind.IMPACT_DISTANT) distant = sh;
        if (distant != null) {
            double d = flat(distant.spot(), plan.target.field_1352, plan.target.field_1350);
            float arrives = 136.3f + Timings.Clarke.arrivalAt(d, plan.radius);
            // The shock starts 0.6 s before the front arrives, and the aftermath follows 3 s after
            // it.
            if (crossed(from, to, arrives - 0.6f))
                play(ModSounds.CLARKE_SHOCK, 1.0f, 1.0f);
            if (crossed(from, to, arrives + 3f)) play(ModSounds.CLARKE_AFTER, 1.0f, 1.0f);
        }
    }

    /** Cues for the world, heard from the player's eye. */
    public static void worldCues(ClientStrike s, float from, float to) {
        ClarkePlan plan = ClarkeFx.plan(s);
        class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        double targetDistance = flat(eye, s.target.field_1352, s.target.field_1350);
        // Hum scale is 1.4 - d/40r: full within 16 radii, and held at 0.35 from 42 radii.
        hum(s, to, (float) Math.max(0.35, Math.min(1.0, 1.4 - targetDistance / (s.params.size() * 40.0))));

        for (ClarkePlan.Fragment f : plan.craters()) {
            double d = flat(eye, f.x(), f.z());
            boolean first = f == plan.first;
            // The first crater's approach starts 15 s ahead; the others start 4.5 s ahead.
            if (d < 3500)
                if (crossed(from, to, f.time() - (first ? 15f : 4.5f)))
                    play(ModSounds.CLARKE_FRAGMENT, (float) Math.max(0.2, 1.0 - d / 3500),
                            first ? 0.75f : 1.0f);
            float arrive = f.time() + (float) (d / 343.0);
            // The first crater is heard close up within 4000 blocks; everything else as the far voice.
            if (d < 14000)
                if (crossed(from, to, arrive)) {
                    // Only the first crater within 4000 blocks gets the close voice.
                    if (!first || d >= 4000) {
                        play(ModSounds.CLARKE_FAR, (float) Math.max(0.12, 1.0 - d / 14000),
                                (float) Math.max(0.7, 1.15 - d / 20000));
                    } else
                        play(ModSounds.CLARKE_FIRST, (float) Math.max(0.3, 1.2 - d / 4000), 1.0f);
                }
        }

        double d = flat(eye, s.target.field_1352, s.target.field_1350);
        float radius = s.params.size();
        // Full volume within 12 radii, and held at 0.25 from 42 radii out.
        float near = (float) Math.max(0.25, Math.min(1.0, 1.3 - d / (radius * 40.0)));

        if (crossed(from, to, 114f)) play(ModSounds.CLARKE_ENTRY, near, 1.0f);
        if (d < radius * 12 && crossed(from, to, 131f)) FilmSounds.buildUp(5f, near);
        if (crossed(from, to, 122f)) play(ModSounds.CLARKE_TEAR, near, 1.0f);

        // The impact is heard at the contact, with a small delay past the radius.
        if (crossed(from, to, 136f + (float) (Math.max(0, d - radius) / 3000.0)))
            play(ModSounds.CLARKE_IMPACT, near, 1.0f);

        // In the world the rupture delay may reach 30 s, against 1.5 s in the film, and ruptures
        // play only within 25 radii.
        if (d < radius * 25) rupture(s, eye, from, to, 30f);

        float arrives = 136.3f + Timings.Clarke.arrivalAt(d, radius);
        // Shock volume is full within 12 radii and held at 0.3 from 33 radii. Pitch falls to 0.75
        // at 25000 blocks.
        if (crossed(from, to, arrives - 0.6f))
            play(ModSounds.CLARKE_SHOCK, (float) Math.max(0.3, Math.min(1.0, 1.4 - d / (radius * 30))),
                    (float) Math.max(0.75, 1.0 - d / 100000));
        if (crossed(from, to, arrives + 3f) && d < radius * 20)
            play(ModSounds.CLARKE_AFTER, near, 1.0f);
    }

    /**
     * One rupture cue per eruption ring, delayed by the distance to the ring
     * up to {@code maxDelay}; outer rings are quieter and higher.
     */
    private static void rupture(ClientStrike s, class_243 at, float from, float to, float maxDelay) {
        ClarkeEruption e = ClarkeSlabs.eruption(s);
        float radius = s.params.size();
        for (int k = 0; k < e.ringRadius.length; k++) {
            // The inner ring gets 0 and the outer ring 1; a single ring uses 0, avoiding a
            // division by zero. ringTime must have at least as many entries as ringRadius.
            float share = e.ringRadius.length == 1 ? 0 : (float) k / (e.ringRadius.length - 1);
            // Distance to the ring's edge, which is 0 inside the ring.
            double d = Math.max(0, flat(at, s.target.field_1352, s.target.field_1350) - e.ringRadius[k]);
            float when = e.ringTime[k] + (float) Math.min(maxDelay, d / 343.0);
            if (crossed(from, to, when)) {
                // Outer rings are up to 45% quieter; the volume is clamped to 0.15..1.0.
                float v = (float) class_3532.method_15350((1.0 - 0.45 * share) * (1.2 - d / (radius * 25)), 0.15, 1.0);
                play(ModSounds.CLARKE_RUPTURE, v, 0.8f + 0.35f * share);
            }
        }
    }

    /** Plays a sound, quieter while the song is on. */
    private static void play(class_6880<class_3414> event, float volume, float pitch) {
        FilmSounds.play(event, volume * ClarkeSong.effects(), pitch);
    }

    /**
     * Half-open window (from, to]: a cue fires once across back-to-back windows, and never when
     * time stands still or runs backward.
     */
    static boolean crossed(float from, float to, float at) {
        return from < at && to >= at;
    }
}
