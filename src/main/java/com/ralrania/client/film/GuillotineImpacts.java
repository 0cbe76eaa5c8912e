/*
 * Supplies Guillotine's impact sequences to ImpactDirector. SCREAM is anchored on the plane from
 * 13.073 s and BURST at the ignition point from 16.19 s of strike time, both divided by the strike
 * speed. In person, viewers far from the plane get only BURST_FAR and no scream. register binds
 * the script to Skill.GUILLOTINE and names SCREAM and BURST.
 */
package com.ralrania.client.film;

import com.ralrania.client.render.fx.GuillotineFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.skill.Skill;
import com.ralrania.strike.GuillotineStrike;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/**
 * Guillotine's screen moments as sequences.
 */
public final class GuillotineImpacts implements ImpactDirector.ImpactScript {
    private GuillotineImpacts() {}

    private static final int DARK = 0x000000;
    private static final int BLUE = 0x1E7CFF;
    private static final int LIGHT = 0xD8FBFF;

    /**
     * All three sequences share DARK, BLUE and LIGHT; only BURST has a warp, and it is negative.
     */
    static final ImpactDirector.Sequence SCREAM = new ImpactDirector.Sequence(DARK, BLUE, LIGHT,
            0.00f, 0.15f, 0.40f, 0.3f,
            0.00f, 0.04f, 5.0f, 0.00f,
            0.45f, 0.04f, 5.0f, 0.00f,
            0.90f, 0.05f, 5.0f, 1.00f);

    static final ImpactDirector.Sequence BURST = new ImpactDirector.Sequence(DARK, BLUE, LIGHT,
            0.00f, 0.7f, 0.60f, 1.3f,
            0.00f, 0.05f, 3.0f, 0.00f,
            0.05f, 0.20f, 4.0f, 0.00f,
            0.25f, 0.12f, 5.0f, 0.00f,
            0.37f, 0.06f, 5.0f, 1.00f,
            0.43f, 0.08f, 5.0f, 0.00f,
            0.51f, 0.05f, 1.0f, 0.00f).withWarp(-0.45f);

    /** Reduced burst for viewers far from the plane. */
    static final ImpactDirector.Sequence BURST_FAR = new ImpactDirector.Sequence(DARK, BLUE, LIGHT,
            0.00f, 0.35f, 0.35f, 0.6f,
            0.00f, 0.05f, 3.0f, 0.00f,
            0.05f, 0.12f, 4.0f, 0.00f,
            0.17f, 0.08f, 5.0f, 0.00f);

    /**
     * BURST_FAR is left unnamed and is reached only through inPerson.
     */
    static void register() {
        ImpactDirector.register(Skill.GUILLOTINE, new GuillotineImpacts());
        ImpactDirector.name("guillotine_burst", BURST);
        ImpactDirector.name("guillotine_scream", SCREAM);
    }

    // Ignition point: on the plane at 0.6 of the radius along the start angle.
    private static class_243 ignition(ClientStrike s) {
        float a0 = GuillotineStrike.startAngle(s.yaw);
        float r = s.params.size() * 0.6f;
        // Uses the same component pattern as GuillotineFilm.forward, scaled by 0.6 of the size, so
        // size 100 gives a radius of 60.
        return GuillotineFx.plane(s).method_1031(class_3532.method_15362(a0) * r, 0.0, class_3532.method_15374(a0) * r);
    }

    @Override
    public void filmed(Frame f, ClientStrike s, float t) {
        float seed = (s.seed & 0x3FF);
        float speed = s.params.speed();
        class_243 plane = GuillotineFx.plane(s);
        class_243 ign = ignition(s);
        // 13.073 matches GuillotineFilm's SCREAM mark; BURST starts at 16.19, 0.1 s after that
        // film's BURST mark of 16.09.
        ImpactDirector.start(GuillotineImpacts.SCREAM,
                (t - 13.073f) / speed,
                () -> ImpactDirector.screen(plane), seed, 1f);
        // seed + 1 keeps the burst's seed distinct from the scream's.
        ImpactDirector.start(GuillotineImpacts.BURST,
                (t - 16.19f) / speed,
                () -> ImpactDirector.screen(ign), seed + 1f, 1f);
    }

    @Override
    public void inPerson(ClientStrike s, float t) {
        float seed = (s.seed & 0x3FF);
        float speed = s.params.speed();
        class_243 plane = GuillotineFx.plane(s);
        class_243 ign = ignition(s);
        class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        // The threshold is size plus 900, e.g. 1000 blocks for size 100, a much smaller margin
        // than First Impact's 2000.
        boolean veryFar = eye.method_1022(plane) > s.params.size() + 900.0;
        // Far away the scream is skipped and only the reduced burst shows.
        if (!veryFar) {
            ImpactDirector.start(GuillotineImpacts.SCREAM,
                    (t - 13.073f) / speed,
                    () -> ImpactDirector.screen(plane), seed, 1f);
        }
        ImpactDirector.start(veryFar
                        ? GuillotineImpacts.BURST_FAR : GuillotineImpacts.BURST,
                (t - 16.19f) / speed,
                () -> ImpactDirector.screen(ign), seed + 1f, 1f);
    }

}
