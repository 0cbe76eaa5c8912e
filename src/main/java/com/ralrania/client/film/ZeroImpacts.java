/*
 * Registers the Absolute Zero impact script with ImpactDirector and starts its sequences on each
 * call. In a filmed space frame only the nozzle shot plays, anchored in space. Otherwise, both on
 * film and in person, the freeze and the shatter play on screen above the strike base. Each beat's
 * local time is the strike time minus its start, divided by strike speed, and a jitter taken from
 * the seed is passed along.
 */
package com.ralrania.client.film;

import com.ralrania.client.render.fx.AbsoluteZeroFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.skill.Skill;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.joml.Vector3d;

/** The Absolute Zero impact beats: the shot from the nozzle in space (11.078 s),
 *  the freeze (16.099 s) and the shatter (21.096 s), each scaled by strike speed. */
public final class ZeroImpacts implements ImpactDirector.ImpactScript {

    private static final int DARK  = 0x000000;
    private static final int ICE   = 0x3A8CFF;
    private static final int WHITE = 0xEAFBFF;

    /** The shot leaving the nozzle. */
    static final ImpactDirector.Sequence FIRE = new ImpactDirector.Sequence(DARK, ICE, WHITE,
            0.000F, 0.30F, 0.30F, 0.30F, 0.00F,
            0.05F, 0.00F, 0.00F);

    /** The freeze, carried by colour alone. */
    static final ImpactDirector.Sequence FREEZE = new ImpactDirector.Sequence(DARK, ICE, WHITE,
            0.000F, 0.30F, 0.30F, 0.40F, 0.00F,
            0.05F, 0.00F, 0.00F);
    /**
     * Same instance as FREEZE, so distance never changes how the freeze looks.
     */
    static final ImpactDirector.Sequence FREEZE_FAR = FREEZE;

    /** The frost shattering. */
    static final ImpactDirector.Sequence SHATTER = new ImpactDirector.Sequence(DARK, ICE, WHITE,
            0.000F, 0.70F, 0.60F, 0.90F, 0.00F,
            0.08F, 1.00F, 0.00F, 0.08F, 0.06F, 5.0F, 1.00F,
            0.14F, 0.22F, 3.00F, 0.00F);
    /**
     * Replaces SHATTER in inPerson once the camera is past the far threshold; filmed shots always
     * use the full SHATTER.
     */
    static final ImpactDirector.Sequence SHATTER_FAR = new ImpactDirector.Sequence(DARK, ICE, WHITE,
            0.000F, 0.30F, 0.30F, 0.50F, 0.00F,
            0.06F, 1.00F, 0.00F, 0.06F, 0.12F, 3.00F, 0.00F);

    private ZeroImpacts() {}

    /**
     * Maps the skill to a new script instance and exposes the freeze and shatter sequences under
     * string names; FIRE and the far variants get no name.
     */
    static void register() {
        ImpactDirector.register(Skill.ABSOLUTE_ZERO, new ZeroImpacts());
        ImpactDirector.name("zero_freeze", FREEZE);
        ImpactDirector.name("zero_shatter", SHATTER);
    }

    @Override
    public void filmed(Frame f, ClientStrike strike, float t) {
        // Keeps the low ten bits of the seed, so jitter is a whole number from 0 to 1023; the
        // shatter adds 1 so its jitter differs from the freeze's.
        float jitter = strike.seed & 0x3FFL;
        float spd = strike.params.speed();
        if (f.space) {
            Vector3d nozzle = AbsoluteZeroFilm.nozzle();
            // Local time of the beat: with t = 12.078 and speed 2 it is (12.078 - 11.078) / 2 =
            // 0.5, and before 11.078 it is negative.
            ImpactDirector.start(FIRE, (t - 11.078F) / spd,
                    () -> ImpactDirector.space(f, nozzle.x, nozzle.y, nozzle.z), jitter, 1f);
            // Returning here keeps the freeze and shatter out of space frames.
            return;
        }
        // Freeze and shatter are anchored three blocks above the strike's base.
        class_243 base = AbsoluteZeroFx.base(strike);
        ImpactDirector.start(FREEZE, (t - 16.099F) / spd,
                () -> ImpactDirector.screen(base.method_1031(0.0, 3.0, 0.0)), jitter, 1f);
        ImpactDirector.start(SHATTER, (t - 21.096F) / spd,
                () -> ImpactDirector.screen(base.method_1031(0.0, 3.0, 0.0)), jitter + 1f, 1f);
    }

    @Override
    public void inPerson(ClientStrike strike, float t) {
        class_243 base = AbsoluteZeroFx.base(strike);
        float jitter = strike.seed & 0x3FFL;
        float spd = strike.params.speed();
        // Farther from the base than the strike size plus 900 blocks, the lighter far sequences play.
        float size = strike.params.size();
        class_243 camera = class_310.method_1551().field_1773
                .method_19418().method_19326();
        // Example: with size 100 the threshold is 1000 blocks, so a camera 1200 blocks from the
        // base gets the far sequences.
        boolean dim = camera.method_1022(base) > size + 900.0;

        ImpactDirector.start(dim ? FREEZE_FAR : FREEZE, (t - 16.099F) / spd,
                () -> ImpactDirector.screen(base.method_1031(0.0, 3.0, 0.0)), jitter, 1f);
        ImpactDirector.start(dim ? SHATTER_FAR : SHATTER, (t - 21.096F) / spd,
                () -> ImpactDirector.screen(base.method_1031(0.0, 3.0, 0.0)), jitter + 1f, 1f);
    }
}
