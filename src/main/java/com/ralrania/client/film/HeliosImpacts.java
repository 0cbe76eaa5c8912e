/*
 * Plays the Helios Array's impact sequences through ImpactDirector on the strike's own clock. Each
 * start call gets the time since an event divided by the strike speed, a lambda for the screen or
 * space anchor, and a seed. filmed picks the space shot or the ground events from the frame, and
 * inPerson chooses the near or far reach from the camera's distance to the base.
 */
package com.ralrania.client.film;

import com.ralrania.client.render.fx.HeliosArrayFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.skill.Skill;

import net.minecraft.class_243;
import net.minecraft.class_310;

/** The Helios Array's impact scripts: the shot fired in space, the reach
 *  on the ground and the lift at the end of the sweep. */
public final class HeliosImpacts implements ImpactDirector.ImpactScript
{
    private static final int DARK = 0x1A1206, GOLD = 0xFFC24A,
        LIGHT = 0xFFF8E6;

    static final ImpactDirector.Sequence FIRE = new ImpactDirector.Sequence(
        DARK, GOLD, LIGHT,
        0.000f, 0.40f, 0.40f, 0.40f,
        0.000f, 0.040f, 3.0f,
        0.0f, 0.04f, 0.06f,
        0, 0
    );

    static final ImpactDirector.Sequence REACH = new ImpactDirector.Sequence(
        DARK, GOLD, LIGHT,
        0.000f, 0.50f, 0.50f, 0.80f,
        0.000f, 0.040f, 3.0f, 0, 0.04f, 0.15f,
        4, 0.000f, 0.19f,
        0.06f, 0, 1,
        0.250f, 0.05f, 1, 0
    );

    /** The reach seen from far away. */
    static final ImpactDirector.Sequence REACH_FAR = new ImpactDirector.Sequence(
        DARK, GOLD, LIGHT,
        0f, 0.25f, 0.30f, 0.50f,
        0.000f, 0.040f, 3.0f, 0, 0.04f, 0.06f,
        0, 0
    );

    // The end of the sweep.
    static final ImpactDirector.Sequence LIFT = new ImpactDirector.Sequence(
        DARK, GOLD, LIGHT,
        0.000f, 0.30f, 0.30f, 0.40f,
        0.000f, 0.050f, 2.0f,
        0, 0.05f, 0.05f,
        0, 0
    );

    private HeliosImpacts() {}

    static void register()
    {
        // Registers this script under HELIOS_ARRAY and also names the REACH sequence
        // "helios_reach".
        ImpactDirector.register(Skill.HELIOS_ARRAY, new HeliosImpacts());
        ImpactDirector.name("helios_reach", REACH);
    }

    @Override
    public void filmed(Frame f, ClientStrike strike, float t)
    {
        // The mask keeps the seed in 0 to 1023. Dividing by speed rescales the event clock: at
        // speed 2, t = 24 gives (24 - 22) / 2 = 1.
        float seed = strike.seed & 0x3FF, speed = strike.params.speed();
        if (f.space)
        {
            // Space frames play only the firing sequence, anchored at the space origin where the
            // array sits.
            ImpactDirector.start(FIRE, (t - 14.5f) / speed,
                () -> ImpactDirector.space(f, 0, 0, 0),
                seed, 1);
            return;
        }
        class_243 base = HeliosArrayFx.base(strike);
        ImpactDirector.start(REACH, (t - 22f) / speed,
            () -> ImpactDirector.screen(base.method_1031(0, 3, 0)), seed, 1);
        class_243 spot = HeliosArrayFx.spot(strike, 42f);
        // Uses the spot at t = 42 (the sweep's end) and seed + 1, so the lift does not replay the
        // reach's variation.
        ImpactDirector.start(LIFT, (t - 42f) / speed,
            () -> ImpactDirector.screen(spot.method_1031(0, 3, 0)), seed + 1, 1);
    }

    @Override
    public void inPerson(ClientStrike strike, float t)
    {
        class_243 base = HeliosArrayFx.base(strike);
        float seed = strike.seed & 0x3FF, speed = strike.params.speed();
        class_243 eye = class_310.method_1551().field_1773.method_19418()
            .method_19326();
        // The far variant is chosen once the camera is more than size + 800 from the base; for
        // example, size 200 sets the line at 1000.
        boolean far = eye.method_1022(base) > strike.params.size() + 800;
        ImpactDirector.start(far ? REACH_FAR : REACH,
            (t - 22f) / speed,
            () -> ImpactDirector.screen(base.method_1031(0, 3, 0)), seed, 1);
    }
}
