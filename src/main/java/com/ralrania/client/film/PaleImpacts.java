/*
 * Starts the Pale Choir impact sequences at fixed strike ages, scaled by the strike's speed. Each
 * screen point is passed as a lambda, so it is worked out again every time it is used. In filmed,
 * a space frame gets one sequence at the ring centre, and any other frame gets the landing and the
 * final hit. In inPerson, the viewer's distance from the strike base decides which sequences play.
 */
package com.ralrania.client.film;

import com.ralrania.client.render.fx.PaleChoirFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.skill.Skill;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.joml.Vector3d;

/** Impact sequences for the Pale Choir. Points are recomputed live. */
public final class PaleImpacts implements ImpactDirector.ImpactScript {

    private static final int DARK = 0x0E0D0B;
    private static final int PALE = 0xB8B2A6;
    private static final int LIGHT = 0xFFFDF5;

    /** Seen from space, at the ring. */
    static final ImpactDirector.Sequence ONE = new ImpactDirector.Sequence(DARK, PALE, LIGHT, 0f, 0.20f, 0.25f,
            0.25f, 0f, 0.05f, 0f, 0f);

    /** The landing, near the ground. */
    static final ImpactDirector.Sequence LAND = new ImpactDirector.Sequence(DARK, PALE, LIGHT, 0f, 0.35f, 0.5f,
            0.4f, 0f, 0.04f, 5f, 0f, 0.04f, 0.04f, 2f, 0f, 0.08f, 0.04f, 5f, 1f)
            .withWarp(0.30f);

    /** The final hit. */
    static final ImpactDirector.Sequence FINAL = new ImpactDirector.Sequence(DARK, PALE, LIGHT, 0f,
            0.50f, 0.6f, 0.0f, 0f, 0.08f, 3f, 0f, 0.08f, 0.52f, 4f, 0f);

    /** The final hit, seen from far away. */
    static final ImpactDirector.Sequence FINAL_FAR = new ImpactDirector.Sequence(DARK, PALE, LIGHT, 0f,
            0.25f, 0.30f, 0.30f, 0f, 0.06f, 3f, 0f, 0.06f, 0.20f, 4f, 0f,
            0.26f, 0.06f, 1f, 0f);

    private PaleImpacts() {
    }

    /**
     * Hooks this script to the skill and names three sequences so they can be looked up by string.
     * FINAL_FAR is not named.
     */
    static void register() {
        ImpactDirector.register(Skill.PALE_CHOIR, new PaleImpacts());
        ImpactDirector.name("pale_one", ONE);
        ImpactDirector.name("pale_land", LAND);
        ImpactDirector.name("pale_final", FINAL);
    }

    @Override
    public void filmed(Frame f, ClientStrike s, float age) {
        // Keeps the low 10 bits, so the seed is 0..1023. Adding 1 or 2 gives each sequence its own
        // seed.
        float seed = s.seed & 0x3FF;
        float speed = s.params.speed();
        class_243 base = PaleChoirFx.base(s);
        if (f.space) {
            /* In space the impact sits at the ring centre. */
            Vector3d ring = PaleChoirFilm.ringCenter();
            // The local time is negative before the onset. For example, age 16.5 at speed 2 gives
            // (16.5 − 14.5) / 2 = 1.
            ImpactDirector.start(ONE, (age - 14.5f) / speed,
                    () -> ImpactDirector.space(f, ring.x, ring.y, ring.z), seed, 1f);
            // The early return means space frames never get LAND or FINAL.
            return;
        }
        ImpactDirector.start(LAND, (age - 17.0f) / speed,
                () -> ImpactDirector.screen(base.method_1031(0.0, 2.0, 0.0)), seed + 1, 1f);
        ImpactDirector.start(FINAL, (age - 31.0f) / speed,
                () -> ImpactDirector.screen(base.method_1031(0.0, 2.0, 0.0)), seed + 2, 1f);
    }

    @Override
    public void inPerson(ClientStrike s, float age) {
        class_243 base = PaleChoirFx.base(s);
        float seed = s.seed & 0x3FF;
        float speed = s.params.speed();
        float radius = s.params.size();
        class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        // The viewer's straight-line distance from the strike base.
        double dist = eye.method_1022(base);

        /* The landing only plays close by; far viewers get the lighter final hit. */
        if (dist < radius * 2.0 + 600.0)
            ImpactDirector.start(LAND, (age - 17.0f) / speed,
                    () -> ImpactDirector.screen(base.method_1031(0.0, 2.0, 0.0)), seed + 1, 1f);
        // With radius 100, LAND plays under 800 blocks and FINAL_FAR takes over beyond 1300.
        // Between the two, the viewer sees FINAL with no landing.
        ImpactDirector.start(dist > radius + 1200.0 ? FINAL_FAR : FINAL,
                (age - 31.0f) / speed, () -> ImpactDirector.screen(base.method_1031(0.0, 2.0, 0.0)),
                seed + 2, 1f);
    }
}
