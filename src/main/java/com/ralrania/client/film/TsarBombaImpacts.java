package com.ralrania.client.film;

import com.ralrania.client.render.fx.TsarBombaFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.skill.Skill;
import com.ralrania.skill.Timings;

import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * The Tsar Bomba's screen impacts: a flash at the burst point, a thermal
 * partner following the fireball, and a shock that starts at its arrival
 * time, for the film and for a player watching in person.
 */
public final class TsarBombaImpacts implements ImpactDirector.ImpactScript {

    /** The burst-point flash. */
    static final ImpactDirector.Sequence FLASH = new ImpactDirector.Sequence(
            0x2A1A08, 0xFFF0C0, 0xFFFFFF, 0.00F, 0.12F, 0.00F, 0.50F, 0.00F, 0.80F, 8.0F, 0.0F)
            .quiet();

    /** The thermal partner, following the fireball. */
    static final ImpactDirector.Sequence THERMAL = new ImpactDirector.Sequence(
            0x2A0E04, 0xFF8A2A, 0xFFF6E2, 0.00F, 0.25F, 0.30F, 0.50F, 0.00F, 0.12F, 9.0F, 0.0F,
            0.12F, 0.10F, 1.0F, 0.0F, 0.22F, 0.14F, 9.0F, 0.0F)
            .quiet().withWarp(0.18F);

    /** The shock front near ground zero. */
    static final ImpactDirector.Sequence SHOCK = new ImpactDirector.Sequence(
            0x14100C, 0x8A7A66, 0xEDE4D6, 0.00F, 0.35F, 0.55F, 0.60F, 0.00F, 0.08F, 2.0F, 1.0F,
            0.08F, 0.07F, 4.0F, 0.0F)
            .withWarp(-0.30F).withRipple(1.0F, 0.9F);

    /** The weaker shock seen from farther out. */
    static final ImpactDirector.Sequence SHOCK_FAR = new ImpactDirector.Sequence(
            0x14100C, 0x8A7A66, 0xEDE4D6, 0.00F, 0.18F, 0.30F, 0.60F)
            .quiet().withRipple(0.7F, 0.6F);

    private TsarBombaImpacts() {
    }

    static void register() {
        ImpactDirector.register(Skill.TSAR_BOMBA, new TsarBombaImpacts());
        ImpactDirector.name("tsar_flash", FLASH);
        ImpactDirector.name("tsar_thermal", THERMAL);
        ImpactDirector.name("tsar_shock", SHOCK);
        ImpactDirector.name("tsar_shock_far", SHOCK_FAR);
    }

    @Override
    public void filmed(Frame f, ClientStrike s, float t) {
        float speed = s.params.speed();
        // Seeds run from 0 to 1023, exact as a float. The +1 to +4 offsets give each sequence its
        // own seed.
        float seed = s.seed & 1023L;
        class_243 burst = TsarBombaFx.burstPoint(s);
        class_243 gz = TsarBombaFx.groundZero(s);

        // The offsets are negative before each start time and are divided by speed. 26.5, 27.3 and
        // 29.5 match the film's burst, thermal and blast times.
        ImpactDirector.start(FLASH, (t - 26.5F) / speed,
                () -> ImpactDirector.screen(burst), seed + 1.0F, 1.0F);
        ImpactDirector.start(THERMAL, (t - 27.3F) / speed,
                () -> ImpactDirector.screen(TsarBombaFx.fireCentre(s, t)), seed + 2.0F, 1.0F);
        ImpactDirector.start(SHOCK, (t - 29.5F) / speed,
                () -> ImpactDirector.screen(gz), seed + 3.0F, 1.0F);

        // The far eye: its shock starts at the same arrival time the film uses.
        float radius = s.params.size();
        double burstHeight = Math.min(radius * 1.9F * 0.5, 470.0);
        double farDist = Math.min(radius * 1.9F, burstHeight * 2.0);
        // Must track TsarBombaFilm's farArrives, or this shock misses the film's pulse and sound.
        float farArrives = 27.5F + Timings.TsarBomba.arrival((float) (farDist / radius));
        ImpactDirector.start(SHOCK_FAR, (t - farArrives) / speed,
                () -> ImpactDirector.screen(gz), seed + 4.0F, 1.0F);
    }

    @Override
    public void inPerson(ClientStrike s, float t) {
        // The rendered camera position, not the player's body.
        class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        float radius = s.params.size();
        float speed = s.params.speed();
        float seed = s.seed & 1023L;
        class_243 burst = TsarBombaFx.burstPoint(s);
        class_243 gz = TsarBombaFx.groundZero(s);

        // Horizontal distance from the camera to ground zero.
        double horiz = Math.sqrt((eye.field_1352 - gz.field_1352) * (eye.field_1352 - gz.field_1352)
                + (eye.field_1350 - gz.field_1350) * (eye.field_1350 - gz.field_1350));
        // Radius 400 shows the flash out to 3000 blocks horizontally. Height is ignored.
        if (horiz < radius * 6.0 + 600.0) {
            ImpactDirector.start(FLASH, (t - 26.5F) / speed,
                    () -> ImpactDirector.screen(burst), seed + 1.0F, 1.0F);
        }
        // The thermal partner and heat shimmer only close in.
        if (horiz < radius * 3.0) {
            ImpactDirector.start(THERMAL, (t - 27.3F) / speed,
                    () -> ImpactDirector.screen(TsarBombaFx.fireCentre(s, t)), seed + 2.0F, 1.0F);
            // The shimmer falls linearly to zero at 3 radii: half strength at 1.5 radii.
            ImpactDirector.shimmer(0.55F * Ease.window(t, 27.3F, 36.3F, 1.0F)
                    * (float) Math.max(0.0, 1.0 - horiz / (radius * 3.0)));
        }

        // The shock starts at its arrival time at this distance.
        float arrives = 27.5F + Timings.TsarBomba.arrivalAt(horiz, radius);
        if (horiz < radius * 1.2) {
            ImpactDirector.start(SHOCK, (t - arrives) / speed,
                    () -> ImpactDirector.screen(gz), seed + 3.0F, 1.0F);
        } else {
            // Full strength out to 2.4 radii, then weakening with distance (at least 0.12).
            float strength = horiz < radius * 2.4
                    ? 1.0F : (float) Math.max(0.12, Math.pow(radius * 2.4 / horiz, 0.7));
            ImpactDirector.start(SHOCK_FAR, (t - arrives) / speed,
                    () -> ImpactDirector.screen(gz), seed + 4.0F, strength);
        }
    }
}
