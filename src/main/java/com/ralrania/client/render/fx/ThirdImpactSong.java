package com.ralrania.client.render.fx;

import com.ralrania.client.film.FilmPlayer;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.registry.ModSounds;
import com.ralrania.skill.Timings;

import javax.annotation.Nullable;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * The Third Impact film song. Plays at full volume while the film runs,
 * steps back while the screams play, and fades down once the film ends.
 */
public final class ThirdImpactSong extends class_1101 {

    private static final float AFTER = 0.18F;
    private static final float EASE = 0.013666666F;
    // Volume while the screams play.
    private static final float UNDER_SCREAMS = 0.55F;
    private static final float SCREAMS_FROM = 8.699999F;
    private static final float SCREAMS_TO = 16.199999F;

    @Nullable
    private static ThirdImpactSong playing;

    private final int strike;

    /**
     * One song plays per strike id. The volume starts at 1, and the song plays once without
     * repeating.
     */
    private ThirdImpactSong(int strike) {
        super(ModSounds.THIRD_IMPACT_FILM.comp_349(),
                class_3419.field_15250, class_5819.method_43047());
        this.strike = strike;
        field_5442 = 1F;
        field_5441 = 1F;
        field_5446 = false;
        field_18936 = true; // relative to the listener, no distance falloff
        // No attenuation and a 0,0,0 position relative to the listener: the song sounds the same
        // wherever the camera is.
        field_5440 = class_1113.class_1114.field_5478;
        field_5439 = field_5450 = field_5449 = 0.0;
    }

    /** Starts the song for the strike, unless it is already playing for it. */
    public static void start(ClientStrike strike) {
        // A repeat start for the same strike keeps the running song rather than restarting it. A
        // different strike stops the old song first, so at most one ever plays.
        if (playing != null && playing.strike == strike.id) {
            return;
        }
        silence();
        playing = new ThirdImpactSong(strike.id);
        class_310.method_1551().method_1483().method_4873(playing);
    }

    public static void silence() {
        if (playing != null) {
            class_310.method_1551().method_1483().method_4870(playing);
            playing = null;
        }
    }

    @Override
    public void method_16896() {
        var s = ClientStrikes.get(strike);
        // Film strikes count as on while the film player runs and during their first half second.
        // Other strikes count as on until FILM_END. A strike that has vanished counts as off.
        boolean on = s != null && (s.film
                ? FilmPlayer.isPlaying(s)
                    || s.time(0F) < 0.5F
                : s.time(0F) < Timings.ThirdImpact.FILM_END);
        // Once off, the song is only lowered to 0.18, not stopped. It keeps playing until
        // silence().
        float target = on ? 1F : AFTER;
        // Step back while the screams play.
        if (on && s.time(0F) > SCREAMS_FROM && s.time(0F) < SCREAMS_TO) {
            target = UNDER_SCREAMS;
        }
        // Volume moves at most EASE per tick. For example, 1 to 0.18 takes about 60 ticks, and 1
        // to 0.55 takes about 33.
        field_5442 = (target > field_5442 ? Math.min(target, field_5442 + EASE)
                : Math.max(target, field_5442 - EASE));
        field_5442 = class_3532.method_15363(field_5442, 0F, 1F);
    }

    @Override
    public boolean method_4785() {
        return true;
    }
}
