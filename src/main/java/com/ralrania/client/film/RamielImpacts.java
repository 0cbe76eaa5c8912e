package com.ralrania.client.film;

import com.ralrania.client.render.fx.RamielFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.skill.Skill;

import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * RAMIEL impact sequences.
 *
 * <ul>
 *   <li><b>the star</b> — a short, quiet hit at the angel as it arrives.</li>
 *   <li><b>the fire</b> — at the angel as it fires, with an inward warp.</li>
 *   <li><b>the blast</b> — at the target, in its own hot palette, with an outward warp.</li>
 * </ul>
 */
public final class RamielImpacts implements ImpactDirector.ImpactScript {

    private static final int DARK = 0x0A0418;
    private static final int MID = 0xC03CFF;
    private static final int LIGHT = 0xFFF4FF;

    /** A short, quiet hit. */
    static final ImpactDirector.Sequence STAR = new ImpactDirector.Sequence(DARK, MID, LIGHT,
            0f, 0.12f, 0.20f, 0.15f, 0f, 0.06f, 1f, 0f).quiet();

    /** The fire, pulling inward. */
    static final ImpactDirector.Sequence FIRE = new ImpactDirector.Sequence(DARK, MID, LIGHT,
            0f, 0.30f, 0.60f, 0.35f, 0f, 0.07f, 3f, 0f,
            0.07f, 0.06f, 2f, 1f, 0.13f, 0.08f, 0f, 0f)
            .withWarp(-0.25f);

    /** The blast — hot colours and an outward warp. */
    static final ImpactDirector.Sequence BLAST = new ImpactDirector.Sequence(0x140600, 0xFF6A1A, 0xFFF0D0,
            0f, 0.40f, 0.70f, 0.55f, 0f, 0.10f, 3f, 0f,
            0.10f, 0.06f, 1f, 0f, 0.16f, 0.06f, 2f, 1f,
            0.22f, 0.12f, 4f, 0f)
            .withWarp(0.25f);

    private RamielImpacts() {
    }

    static void register() {
        ImpactDirector.register(Skill.RAMIEL, new RamielImpacts());
        ImpactDirector.name("ramiel_star", STAR);
        ImpactDirector.name("ramiel_fire", FIRE);
        ImpactDirector.name("ramiel_blast", BLAST);
    }

    @Override
    public void filmed(Frame f, ClientStrike s, float age) {
        // Filmed playback always plays the full set, without the distance check used in person.
        run(s, age, s.seed & 0x3FF, s.params.speed());
    }

    @Override
    public void inPerson(ClientStrike s, float age) {
        class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        // Effects play near the target, within size * 2.5 + 400 (650 for size 100), or within 300
        // of where the angel is now.
        if (eye.method_1022(s.target) < s.params.size() * 2.5 + 400
                || eye.method_1022(RamielFx.centre(s, age)) < 300) {
            run(s, age, s.seed & 0x3FF, s.params.speed());
        }
    }

    private void run(ClientStrike s, float age, float seed, float speed) {
        // The fire is pinned to the angel's position at 12.6 s, taken on each call. The star
        // supplier instead asks for the 7.5 s position on every use.
        class_243 angel = RamielFx.centre(s, 12.6f);
        class_243 point = s.target;

        // The start times 7.5, 12.6 and 15.4 s match the shake and flash cues in RamielFilm. Keep
        // them in step if either one changes.
        ImpactDirector.start(STAR, (age - 7.5f) / speed,
                () -> ImpactDirector.screen(RamielFx.centre(s, 7.5f)),
                seed + 1, 1f);
        ImpactDirector.start(FIRE, (age - 12.6f) / speed,
                () -> ImpactDirector.screen(angel), seed + 2, 1f);
        ImpactDirector.start(BLAST, (age - 15.4f) / speed,
                () -> ImpactDirector.screen(point), seed + 3, 1f);
    }
}
