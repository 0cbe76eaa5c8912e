/*
 * Builds the Sun Ray's screen flashes from fixed sequences and starts each one at an offset from
 * the strike's time. Both viewing paths scale the elapsed time by the strike's speed. They anchor
 * each flash through a supplier that yields a screen position. The filmed path follows the film's
 * framing, while the in-person path picks sequences by the viewer's distance from the target.
 * rupture passes a near and a far sequence to flick.
 */
package com.ralrania.client.film;

import com.ralrania.client.strike.ClientStrike;
import com.ralrania.skill.Skill;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.joml.Vector3f;

/**
 * The Sun Ray's screen-space flashes.
 */
public final class SunRayImpacts implements ImpactDirector.ImpactScript {

    private SunRayImpacts() {}

    static final ImpactDirector.Sequence SOLAR = new ImpactDirector.Sequence(
            0x1A0C00, 0xFFC840, 0xFFFFF0, 0f, 0.70f, 0.80f, 0.60f, 0.000f, 0.050f, 3.0f, 0.000f, 0.050f,
            0.070f, 1.0f, 0.000f, 0.120f, 0.060f, 2.0f, 0.000f, 0.180f, 0.060f, 0f, 0f);
    static final ImpactDirector.Sequence GOLD = new ImpactDirector.Sequence(
            0x140800, 0xFFA41C, 0xFFF8E4, 0f, 0.90f, 1.00f, 1.00f, 0.000f, 0.050f, 3.0f, 0.000f, 0.050f,
            0.070f, 1.0f, 0.000f, 0.120f, 0.060f, 2.0f, 0.000f, 0.180f, 0.070f, 0f, 0f,
            0.300f, 0.060f, 1.0f, 0.000f, 0.360f, 0.060f, 0f, 1.0f, 0.420f, 0.070f, 2.0f, 0.000f);
    static final ImpactDirector.Sequence GOLD_FAR = new ImpactDirector.Sequence(
            0x140800, 0xFFA41C, 0xFFF8E4, 0f, 0.40f, 0.60f, 0.60f, 0.000f, 0.050f, 3.0f, 0.000f, 0.050f,
            0.070f, 1.0f, 0.000f, 0.120f, 0.060f, 2.0f, 0.000f);
    static final ImpactDirector.Sequence CORE = new ImpactDirector.Sequence(
            0x0C0000, 0xD0140C, 0xFFE6DC, 1.00f, 1.00f, 1.00f, 1.60f, 0.000f, 0.060f, 3.0f, 0.000f, 0.060f,
            0.080f, 1.0f, 0.000f, 0.140f, 0.060f, 2.0f, 0.000f, 0.240f, 0.080f, 0f, 0f,
            0.320f, 0.060f, 1.0f, 0.000f, 0.380f, 0.050f, 3.0f, 0.000f, 0.430f, 0.080f, 2.0f, 0.000f,
            0.550f, 0.070f, 0f, 1.0f, 0.620f, 0.080f, 1.0f, 0.000f);
    /**
     * Only the filmed path uses this copy with a 0.8 tail; the in-person path starts plain CORE.
     */
    static final ImpactDirector.Sequence CORE_FILM = CORE.withTail(0.8f);
    static final ImpactDirector.Sequence ERUPT = new ImpactDirector.Sequence(
            0x100400, 0xFF5A10, 0xFFF2CC, 0f, 1.00f, 0.90f, 0.90f, 0.000f, 0.050f, 3.0f, 0.000f, 0.050f,
            0.070f, 2.0f, 0.000f, 0.120f, 0.070f, 1.0f, 0.000f, 0.190f, 0.060f, 0f, 1.0f, 0.250f, 0.060f, 1.0f, 0.000f);
    static final ImpactDirector.Sequence SHOCK = new ImpactDirector.Sequence(
            0x1A120A, 0xD8B080, 0xFFF4E0, 0f, 1.00f, 0.80f, 0.70f, 0.000f, 0.050f, 2.0f, 0.000f, 0.050f,
            0.060f, 1.0f, 0.000f, 0.150f, 0.060f, 0f, 1.0f);
    static final ImpactDirector.Sequence RUPTURE = new ImpactDirector.Sequence(
            0x120400, 0xFF7A20, 0xFFE8C0, 0f, 0.45f, 0.60f, 0.30f, 0.000f, 0.045f, 1.0f, 0.000f, 0.045f,
            0.045f, 2.0f, 0.000f, 0.090f, 0.050f, 0f, 0f);
    static final ImpactDirector.Sequence RUPTURE_FAR = new ImpactDirector.Sequence(
            0x120400, 0xFF7A20, 0xFFE8C0, 0f, 0.25f, 0.40f, 0.25f, 0.000f, 0.050f, 1.0f, 0.000f);

    /**
     * Binds one instance to Skill.SUN_RAY and publishes eight of the sequences by name; CORE_FILM
     * gets no name.
     */
    static void register() {
        ImpactDirector.register(Skill.SUN_RAY, new SunRayImpacts());
        ImpactDirector.name("solar", SOLAR);
        ImpactDirector.name("gold", GOLD);
        ImpactDirector.name("gold_far", GOLD_FAR);
        ImpactDirector.name("core", CORE);
        ImpactDirector.name("erupt", ERUPT);
        ImpactDirector.name("shock", SHOCK);
        ImpactDirector.name("rupture", RUPTURE);
        ImpactDirector.name("rupture_far", RUPTURE_FAR);
    }

    /** Flicks the rupture flash at a position. */
    public static void rupture(class_243 pos, float size) {
        // Both the near and the far sequence are passed, and flick decides which one shows.
        ImpactDirector.flick(pos, size, RUPTURE, RUPTURE_FAR);
    }

    @Override
    public void filmed(Frame frame, ClientStrike s, float t) {
        // The base point keeps the target's x and z but takes the strike's surface height as y.
        class_243 base = new class_243(s.target.field_1352, s.surfaceY, s.target.field_1350);
        // Keeping the low 10 bits leaves a value from 0 to 1023; for example, seed 0x12345 gives
        // 837.
        float seed = s.seed & 0x3FF;
        float speed = s.params.speed();
        // Elapsed time is shifted and then divided by speed: at t = 20 and speed 2, the solar
        // flash is (20 - 14.5) / 2 = 2.75 in.
        ImpactDirector.start(SOLAR, (t - 14.5f) / speed, () -> new Vector3f(0.5f, 0.5f, 1f), seed, 1f);
        ImpactDirector.start(GOLD, (t - 25f) / speed,
                () -> ImpactDirector.screen(base.method_1031(0, 4, 0)), seed, 1f);
        // The core flash only shows in a film framed in space.
        if (frame.space) {
            ImpactDirector.start(CORE_FILM, (t - 98.5f) / speed,
                    () -> ImpactDirector.space(frame, 0, 0, 0), seed, 1f);
        }
        // The eruption is anchored just above the bottom of the world.
        class_638 level = class_310.method_1551().field_1687;
        // With no level loaded, the bottom is taken as -64, so the eruption sits at y = -60.
        double floor = (level == null ? -64 : level.method_31607()) + 4;
        // Adding 3 to the seed keeps this flash's seed apart from the one the other flashes in
        // this path share.
        ImpactDirector.start(ERUPT, (t - 100f) / speed,
                () -> ImpactDirector.screen(new class_243(base.field_1352, floor, base.field_1350)),
                seed + 3, 1f);
    }

    @Override
    public void inPerson(ClientStrike s, float t) {
        class_243 base = new class_243(s.target.field_1352, s.surfaceY, s.target.field_1350);
        float seed = s.seed & 0x3FF;
        float speed = s.params.speed();
        // Distances below are measured from the camera's position, not from the player's body.
        class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        // Far viewers get the lighter gold flash.
        double distance = eye.method_1022(base);
        // The choice is made once, at the call: a viewer 2000 blocks away gets GOLD_FAR, and one
        // 1800 away or nearer gets GOLD.
        ImpactDirector.start(distance > 1800 ? GOLD_FAR : GOLD, (t - 25f) / speed,
                () -> ImpactDirector.screen(base.method_1031(0, 6, 0)), seed, 1f);
        // In person the core starts at 100 rather than 98.5, and it is pinned 30 blocks above the
        // base instead of in space.
        ImpactDirector.start(CORE, (t - 100f) / speed,
                () -> ImpactDirector.screen(base.method_1031(0, 30, 0)), seed, 1f);
        // Beyond 60 blocks horizontally the shock arrives later, delayed by the horizontal distance.
        double flat = Math.sqrt((eye.field_1352 - base.field_1352) * (eye.field_1352 - base.field_1352)
                + (eye.field_1350 - base.field_1350) * (eye.field_1350 - base.field_1350));
        // Viewers within 60 horizontal blocks get no shock at all.
        if (flat > 60) {
            // The delay is the horizontal distance divided by 140, so at flat = 700 the shock's
            // start is 105.
            float arrival = 100f + (float) (flat / 140.0);
            ImpactDirector.start(SHOCK, (t - arrival) / speed,
                    () -> ImpactDirector.screen(base.method_1031(0, 20, 0)), seed + 7, 1f);
        }
    }
}
