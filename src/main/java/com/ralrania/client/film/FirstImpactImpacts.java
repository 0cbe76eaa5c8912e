/*
 * Drives First Impact's full-screen impact effects from the strike clock. Each call to filmed or
 * inPerson turns strike time t into a sequence-local time and passes a sequence, a screen-anchor
 * supplier and a seed to ImpactDirector.start. The filmed path plays REVEAL in space frames and
 * IMPACT otherwise. The in-person path picks IMPACT or the lighter IMPACT_FAR by the viewer's
 * distance, and adds SHOCK for viewers beyond the strike radius. register must run before
 * ImpactDirector knows this script or the named sequences.
 */
package com.ralrania.client.film;

import com.ralrania.client.render.fx.FirstImpactFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.skill.Skill;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.joml.Vector3d;

/**
 * First Impact's screen moments as sequences.
 */
public final class FirstImpactImpacts implements ImpactDirector.ImpactScript {
    /**
     * Private, so the only instance is the one register creates.
     */
    private FirstImpactImpacts() {}

    /**
     * Shared palette, passed first to every sequence below.
     */
    private static final int DARK = 0x1A0003;
    private static final int MID = 0xE0142A;
    private static final int LIGHT = 0x9CFF3C;

    static final ImpactDirector.Sequence REVEAL = new ImpactDirector.Sequence(DARK, MID, LIGHT,
            0.00f, 0.5f, 0.40f, 0.5f,
            0.00f, 0.05f, 3.0f, 0.00f,
            0.05f, 0.07f, 2.0f, 1.00f);

    /**
     * IMPACT carries a warp of 0.45 and IMPACT_FAR one of 0.25, while REVEAL and SHOCK have none.
     */
    static final ImpactDirector.Sequence IMPACT = new ImpactDirector.Sequence(DARK, MID, LIGHT,
            0.00f, 1.1f, 0.60f, 1.5f,
            0.00f, 0.07f, 3.0f, 0.00f,
            0.07f, 0.32f, 4.0f, 0.00f,
            0.39f, 0.07f, 1.0f, 0.00f,
            0.46f, 0.06f, 2.0f, 1.00f,
            0.52f, 0.06f, 3.0f, 0.00f,
            0.58f, 0.08f, 1.0f, 1.00f,
            0.66f, 0.08f, 0.0f, 0.00f).withWarp(0.45f);

    /** Reduced impact for viewers far beyond the strike radius. */
    static final ImpactDirector.Sequence IMPACT_FAR = new ImpactDirector.Sequence(DARK, MID, LIGHT,
            0.00f, 0.6f, 0.35f, 1.0f,
            0.00f, 0.05f, 3.0f, 0.00f,
            0.05f, 0.22f, 4.0f, 0.00f,
            0.27f, 0.06f, 1.0f, 0.00f).withWarp(0.25f);

    /** The shockwave reaching the viewer. */
    static final ImpactDirector.Sequence SHOCK = new ImpactDirector.Sequence(DARK, MID, LIGHT,
            0.00f, 1.0f, 0.60f, 0.6f,
            0.00f, 0.05f, 2.0f, 0.00f,
            0.05f, 0.06f, 1.0f, 0.00f,
            0.11f, 0.05f, 0.0f, 0.00f);

    /**
     * Binds this script to Skill.FIRST_IMPACT and names REVEAL, IMPACT and SHOCK; IMPACT_FAR gets
     * no name and is reached only through inPerson.
     */
    static void register() {
        ImpactDirector.register(Skill.FIRST_IMPACT, new FirstImpactImpacts());
        ImpactDirector.name("df22_reveal", REVEAL);
        ImpactDirector.name("df22_impact", IMPACT);
        ImpactDirector.name("df22_shock", SHOCK);
    }

    @Override
    public void filmed(Frame f, ClientStrike s, float t) {
        class_243 crater = FirstImpactFx.base(s);
        // Keeps the low ten bits of the strike seed, 0 to 1023, as a float; e.g. seed 0x12345
        // gives 837.
        float seed = (s.seed & 0x3FF);
        float speed = s.params.speed();
        if (f.space) {
            Vector3d body = FirstImpactFilm.moonAt(t);
            // Sequence time counts from 12.8 s of strike time and is divided by speed: with speed
            // 2, t = 13.8 gives 0.5. The moon position is computed in this call, and the supplier
            // reuses that body.
            ImpactDirector.start(REVEAL, (t - 12.8f) / speed,
                    () -> ImpactDirector.space(f, body.x, body.y, body.z), seed, 1f);
        } else {
            // With speed 1.5 and t = 27, IMPACT is 2.0 s in; the anchor passes (0, size * 0.1, 0)
            // to method_1031 on the crater.
            float impactAt = 24.0f;
            ImpactDirector.start(IMPACT, (t - impactAt) / speed,
                    () -> ImpactDirector.screen(crater.method_1031(0.0, s.params.size() * 0.1, 0.0)), seed, 1f);
        }
    }

    @Override
    public void inPerson(ClientStrike s, float t) {
        class_243 crater = FirstImpactFx.base(s);
        float seed = (s.seed & 0x3FF);
        float speed = s.params.speed();
        float impactAt = 24.0f;
        float radius = s.params.size();
        class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        double eyeDistance = eye.method_1022(crater);
        // An eyeDistance beyond size plus 2000, e.g. 2100 for size 100, swaps in IMPACT_FAR.
        boolean veryFar = eyeDistance > radius + 2000.0;
        ImpactDirector.start(veryFar ? IMPACT_FAR : IMPACT, (t - impactAt) / speed,
                () -> ImpactDirector.screen(crater.method_1031(0.0, radius * 0.1, 0.0)), seed, 1f);
        // The shock reaches viewers outside the radius after travelling the
        // horizontal distance at 240 blocks per second.
        double surface = Math.sqrt((eye.field_1352 - crater.field_1352) * (eye.field_1352 - crater.field_1352)
                + (eye.field_1350 - crater.field_1350) * (eye.field_1350 - crater.field_1350));
        // Only viewers past 1.1 times the radius get SHOCK, e.g. surface over 110 for size 100. At
        // 1200 blocks, arrival is 24 + 5 = 29 s, so with speed 1 and t = 30 SHOCK is 1.0 s in.
        if (surface > radius * 1.1) {
            float arrival = impactAt + (float) (surface / 240.0);
            // seed + 7 keeps the shock's seed distinct from the impact's.
            ImpactDirector.start(SHOCK, (t - arrival) / speed,
                    () -> ImpactDirector.screen(crater.method_1031(0.0, 20.0, 0.0)), seed + 7f, 1f);
        }
    }

}
