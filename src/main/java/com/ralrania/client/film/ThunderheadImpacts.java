/*
 * Starts Thunderhead's impact effects through `ImpactDirector`. While the film plays, a space
 * frame starts the seed sequence at the satellite and any other frame starts the bore over the
 * base. A viewer on the spot gets the bore, or its dimmer variant beyond a distance. Each
 * sequence's start time comes from the film time minus the beat's time, divided by the strike
 * speed.
 */
package com.ralrania.client.film;

import com.ralrania.client.render.fx.ThunderheadFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.skill.Skill;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.joml.Vector3d;

/**
 * Thunderhead's entries in the {@link ImpactDirector}: the seeding in space,
 * the bolts, and the bore, each with a dimmer sequence for distant viewers.
 */
public final class ThunderheadImpacts implements ImpactDirector.ImpactScript {

    private static final int DARK = 0x0A0A14;
    private static final int VIOLET = 0x9AA8FF;
    private static final int LIGHT = 0xFFFFFF;

    static final ImpactDirector.Sequence SEED = new ImpactDirector.Sequence(
        DARK, VIOLET, LIGHT,
        0.0f, 0.3f, 0.3f, 0.3f,
        0.0f, 0.05f, 0.0f, 0.0f);

    static final ImpactDirector.Sequence BOLT = new ImpactDirector.Sequence(
        DARK, VIOLET, LIGHT,
        0.0f, 0.3f, 0.4f, 0.2f,
        0.0f, 0.04f, 2.0f, 0.0f,
        0.04f, 0.04f, 1.0f, 0.0f);

    static final ImpactDirector.Sequence BOLT_FAR = new ImpactDirector.Sequence(
        DARK, VIOLET, LIGHT,
        0.0f, 0.15f, 0.2f, 0.15f,
        0.0f, 0.04f, 2.0f, 0.0f);

    static final ImpactDirector.Sequence BORE = new ImpactDirector.Sequence(
        DARK, VIOLET, LIGHT,
        0.0f, 0.6f, 0.7f, 1.0f,
        0.0f, 0.04f, 3.0f, 0.0f,
        0.04f, 0.18f, 4.0f, 0.0f,
        0.22f, 0.06f, 2.0f, 0.0f,
        0.28f, 0.05f, 1.0f, 0.0f,
        0.33f, 0.05f, 0.0f, 1.0f);

    static final ImpactDirector.Sequence BORE_FAR = new ImpactDirector.Sequence(
        DARK, VIOLET, LIGHT,
        0.0f, 0.3f, 0.3f, 0.5f,
        0.0f, 0.04f, 3.0f, 0.0f,
        0.04f, 0.06f, 2.0f, 0.0f);

    private ThunderheadImpacts() {}

    /**
     * Also registers `BORE` under the name "thunder_bore" so it can be looked up by that name.
     */
    static void register() {
        ImpactDirector.register(Skill.THUNDERHEAD, new ThunderheadImpacts());
        ImpactDirector.name("thunder_bore", BORE);
    }

    /** One bolt's impact at {@code pos}, near or far. */
    public static void bolt(class_243 pos, float size) {
        // Both the near and far sequences are passed in, so `ImpactDirector` chooses between them
        // for this position.
        ImpactDirector.flick(pos, size, BOLT, BOLT_FAR);
    }

    @Override
    public void filmed(Frame f, ClientStrike s, float t) {
        // Masks the seed to its low 10 bits, giving a value from 0 to 1023 before the float
        // conversion.
        float seed = s.seed & 1023;
        float speed = s.params.speed();
        if (f.space) {
            Vector3d satellite = ThunderheadFilm.satellite();
            // The 10.0 matches the film's SEED time; for example, t = 12 at speed 2 gives 1.0
            // elapsed.
            ImpactDirector.start(SEED, (t - 10.0f) / speed,
                () -> ImpactDirector.space(f, satellite.x, satellite.y, satellite.z),
                seed, 1.0f);
            return;
        }
        class_243 top = ThunderheadFx.base(s).method_1031(0, 6, 0);
        // The 39.0 matches the film's BORE time, and the sequence is placed 6 above the base.
        ImpactDirector.start(BORE, (t - 39.0f) / speed,
            () -> ImpactDirector.screen(top), seed, 1.0f);
    }

    @Override
    public void inPerson(ClientStrike s, float t) {
        class_243 base = ThunderheadFx.base(s);
        float seed = s.seed & 1023;
        float speed = s.params.speed();
        class_243 cam = class_310.method_1551()
            .field_1773.method_19418().method_19326();
        // Far means beyond half the strike size plus 500; for example, size 200 gives a threshold
        // of 600.
        boolean far = cam.method_1022(base) > s.params.size() * 0.5 + 500;
        ImpactDirector.start(far ? BORE_FAR : BORE,
            (t - 39.0f) / speed,
            () -> ImpactDirector.screen(base.method_1031(0, 6, 0)), seed, 1.0f);
    }
}
