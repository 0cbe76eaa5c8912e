/*
 * Defines the Third Impact's break, lean and fall flashes, which share one dark, red and green
 * palette and each carry a warp. register binds the script to the skill and names the sequences.
 * Both paths use the same three event times and seed offsets 0, 1 and 2. The filmed path runs only
 * while a ThirdImpactFilm is playing, and it re-reads the film's points inside each supplier. The
 * in-person path samples the giant's sockets once. It starts a flash only when that socket
 * projects with screen z above 0.5, and it passes 0.7 where the filmed path passes 1.
 */
package com.ralrania.client.film;

import com.ralrania.client.render.fx.ThirdImpactFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.skill.Skill;
import com.ralrania.skill.Timings;

import net.minecraft.class_243;

import org.joml.Vector3f;

/**
 * The Third Impact's flashes. Filmed ones ride the film's break point, ball and landing point; in-person
 * ones ride the giant's crown, joined palms and chest.
 */
public final class ThirdImpactImpacts implements ImpactDirector.ImpactScript {

    private ThirdImpactImpacts() {}

    static final int DARK = 0x1A0003, RED = 0xE0142A, GREEN = 0x9CFF3C;

    static final ImpactDirector.Sequence BREAK = new ImpactDirector.Sequence(
            DARK, RED, GREEN,
            0f, 0.90f, 0.60f, 1.10f, 0f, 0.060f, 3f, 0f, 0.060f, 0.070f, 1f, 0f, 0.130f, 0.060f,
            2f, 1f, 0.190f, 0.200f, 4f, 0f, 0.390f, 0.070f, 1f, 1f, 0.460f, 0.080f, 0f, 0f)
            .withWarp(0.35f);
    static final ImpactDirector.Sequence LEAN = new ImpactDirector.Sequence(
            DARK, RED, GREEN,
            0f, 0.55f, 0.50f, 0.90f, 0f, 0.070f, 1f, 0f, 0.070f, 0.060f, 2f, 1f, 0.130f, 0.170f,
            4f, 0f, 0.300f, 0.080f, 0f, 0f).withWarp(-0.3f);
    static final ImpactDirector.Sequence FALL = new ImpactDirector.Sequence(
            DARK, RED, GREEN,
            0f, 1.00f, 0.60f, 1.30f, 0f, 0.060f, 3f, 0f, 0.060f, 0.260f, 4f, 0f, 0.320f, 0.070f,
            1f, 0f, 0.390f, 0.060f, 2f, 1f, 0.450f, 0.070f, 1f, 1f, 0.520f, 0.080f, 0f, 0f)
            .withWarp(0.4f);

    static void register() {
        ImpactDirector.register(Skill.THIRD_IMPACT, new ThirdImpactImpacts());
        ImpactDirector.name("df22_break", BREAK);
        ImpactDirector.name("df22_lean", LEAN);
        ImpactDirector.name("df22_fall", FALL);
    }

    @Override
    public void filmed(Frame frame, ClientStrike s, float t) {
        // If any other film, or none, is playing, no flash is started.
        if (!(FilmPlayer.film() instanceof ThirdImpactFilm film)) return;
        float seed = s.seed & 0x3FF;
        // Elapsed time is not divided by a speed here, unlike the Sun Ray script.
        ImpactDirector.start(BREAK, t - ThirdImpactGround.BREAK, () -> {
            Vector3f p = film.breakPoint();
            return ImpactDirector.space(frame, p.x, p.y, p.z);
        }, seed, 1f);
        ImpactDirector.start(LEAN, t - Timings.ThirdImpact.LEAN, () -> {
            // The ball is sampled at the fixed lean time, so this anchor doesn't follow the ball
            // past that moment.
            Vector3f p = film.ballAt(Timings.ThirdImpact.LEAN);
            return ImpactDirector.space(frame, p.x, p.y, p.z);
        }, seed + 1, 1f);
        ImpactDirector.start(FALL, t - ThirdImpactGround.LAND, () -> {
            Vector3f p = film.landPoint();
            return ImpactDirector.space(frame, p.x, p.y, p.z);
        }, seed + 2, 1f);
    }

    @Override
    public void inPerson(ClientStrike s, float t) {
        // Sockets are sampled at fixed clip times when this method runs, so the supplier returns a
        // fixed point.
        class_243 head = ThirdImpactFx.giantSocket(s, "crown", Timings.ThirdImpact.clip(3.1499999f));
        // The z test is made once, at the call, on the same projection the supplier later repeats.
        if (ImpactDirector.screen(head).z > 0.5f)
            ImpactDirector.start(BREAK, t - ThirdImpactGround.BREAK, () -> ImpactDirector.screen(head),
                    s.seed & 0x3FF, 0.7f);
        // The midpoint between both palms.
        class_243 palms = ThirdImpactFx.giantSocket(s, "palm.L", Timings.ThirdImpact.clip(Timings.ThirdImpact.LEAN))
                .method_1019(ThirdImpactFx.giantSocket(s, "palm.R",
                        Timings.ThirdImpact.clip(Timings.ThirdImpact.LEAN))).method_1021(0.5);
        if (ImpactDirector.screen(palms).z > 0.5f)
            ImpactDirector.start(LEAN, t - Timings.ThirdImpact.LEAN, () -> ImpactDirector.screen(palms),
                    (s.seed & 0x3FF) + 1, 0.7f);
        // The chest is taken at the LAID clip time, but the fall flash is timed from LAND.
        class_243 chest = ThirdImpactFx.giantSocket(s, "chest", Timings.ThirdImpact.clip(Timings.ThirdImpact.LAID));
        if (ImpactDirector.screen(chest).z > 0.5f)
            ImpactDirector.start(FALL, t - ThirdImpactGround.LAND,
                    () -> ImpactDirector.screen(chest), (s.seed & 0x3FF) + 2, 0.7f);
    }
}
