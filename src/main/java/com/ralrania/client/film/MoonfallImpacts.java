package com.ralrania.client.film;

import com.ralrania.client.strike.ClientStrike;
import com.ralrania.skill.Skill;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.joml.Vector3d;

/**
 * The hit beats of the Moonfall, keyed by render-time seconds. Space shots get the crack, the
 * shell break and one hit per ring; ground shots get the impact and, outside the blast radius, a
 * delayed shockwave.
 */
public final class MoonfallImpacts implements ImpactDirector.ImpactScript {
    /**
     * Palette shared by every sequence here except SHOCK. In each sequence the rows of four after
     * the header run back to back: a row's first value is the previous row's first plus its
     * second, as in CRACK's 0.05 + 0.06 = 0.11. Lengthening one row means shifting every later
     * row.
     */
    private static final int BLACK = 0x000000, GREY = 0x6E6E6E, WHITE = 0xFFFFFF;

    /** Surface cracks opening on the moon. */
    static final ImpactDirector.Sequence CRACK = new ImpactDirector.Sequence(
        BLACK, GREY, WHITE, 0f,
        0.50f, 0.30f, 0.60f,
        0f, 0.05f, 3f, 0f,
        0.05f, 0.06f, 1f, 0f,
        0.11f, 0.05f, 2f, 0f,
        0.16f, 0.06f, 0f, 0f);

    /** Shell break: the rind splits apart. */
    static final ImpactDirector.Sequence BREAK = new ImpactDirector.Sequence(
        BLACK, GREY, WHITE, 0f,
        0.40f, 0.30f, 0.40f,
        0f, 0.06f, 2f, 0f);

    /** A shard passing a ring. */
    static final ImpactDirector.Sequence RING = new ImpactDirector.Sequence(
        BLACK, GREY, WHITE, 0f,
        0.60f, 0.40f, 0.35f,
        0f, 0.04f, 3f, 0f,
        0.04f, 0.05f, 2f, 0f);

    /** The impact seen from close by. */
    static final ImpactDirector.Sequence IMPACT = new ImpactDirector.Sequence(
        BLACK, GREY, WHITE, 0f,
        1.00f, 0.50f, 1.40f,
        0f, 0.06f, 3f, 0f,
        0.06f, 0.30f, 4f, 0f,
        0.36f, 0.07f, 1f, 0f,
        0.43f, 0.06f, 2f, 0f,
        0.49f, 0.06f, 3f, 0f,
        0.55f, 0.08f, 1f, 0f,
        0.63f, 0.07f, 0f, 1f).withWarp(0.40f);

    /** The impact seen from far away. */
    static final ImpactDirector.Sequence IMPACT_FAR = new ImpactDirector.Sequence(
        BLACK, GREY, WHITE, 0f,
        0.50f, 0.30f, 0.90f,
        0f, 0.05f, 3f, 0f,
        0.05f, 0.20f, 4f, 0f,
        0.25f, 0.06f, 1f, 0f).withWarp(0.20f);

    /** The shockwave reaching the viewer. */
    static final ImpactDirector.Sequence SHOCK = new ImpactDirector.Sequence(
        0x101010, 0x8A8A8A, WHITE, 0f,
        1.00f, 0.60f, 0.60f,
        0f, 0.05f, 2f, 0f,
        0.05f, 0.06f, 1f, 0f,
        0.11f, 0.05f, 0f, 0f);

    /** A landing debris crash nearby. */
    static final ImpactDirector.Sequence CRASH = new ImpactDirector.Sequence(
        BLACK, GREY, WHITE, 0f,
        0.45f, 0.30f, 0.30f,
        0f, 0.045f, 1f, 0f,
        0.045f, 0.045f, 2f, 0f);

    /** A landing debris crash far away. */
    static final ImpactDirector.Sequence CRASH_FAR = new ImpactDirector.Sequence(
        BLACK, GREY, WHITE, 0f,
        0.25f, 0.20f, 0.25f,
        0f, 0.05f, 1f, 0f);

    private MoonfallImpacts() {}

    /**
     * Binds this script to MOONFALL and registers five sequences under string names. BREAK, RING
     * and CRASH_FAR are reached only through their fields.
     */
    static void register() {
        ImpactDirector.register(Skill.MOONFALL, new MoonfallImpacts());
        ImpactDirector.name("moon_crack", CRACK);
        ImpactDirector.name("moon_impact", IMPACT);
        ImpactDirector.name("moon_impact_far", IMPACT_FAR);
        ImpactDirector.name("moon_shock", SHOCK);
        ImpactDirector.name("moon_crash", CRASH);
    }

    /** Flashes a debris crash at the given surface point. */
    public static void crash(class_243 surface, float strikeSize) {
        ImpactDirector.flick(surface, strikeSize, CRASH, CRASH_FAR);
    }

    @Override
    public void filmed(Frame frame, ClientStrike strike, float renderTime) {
        // Uses the target's x and z at surface height. The target's own y is ignored.
        class_243 surf = new class_243(strike.target.field_1352, strike.surfaceY, strike.target.field_1350);
        // Keeps the low ten bits, so the base seed is 0 to 1023. Each beat adds its own offset (1
        // for BREAK, 2 to 4 for the rings, 7 for the shockwave) so the beats of one strike never
        // share a seed.
        float seed = (strike.seed & 1023L);
        float speed = strike.params.speed();

        if (frame.space) {
            // Sampled once at this frame's render time, so the crack and the break aim at the same
            // point.
            Vector3d moon = MoonfallFilm.moonAt(renderTime);
            // Beat time is render seconds past the cue divided by speed. With speed 2, render time
            // 14.0 gives 0.25. Before the cue the value is negative.
            ImpactDirector.start(CRACK, (renderTime - 13.5f) / speed,
                () -> ImpactDirector.space(frame, moon.x, moon.y, moon.z), seed, 1f);
            ImpactDirector.start(BREAK, (renderTime - 14.5f) / speed,
                () -> ImpactDirector.space(frame, moon.x, moon.y, moon.z), seed + 1f, 1f);
            // one hit per ring, each fainter than the last
            for (int i = 0; i < 3; i++) {
                Vector3d ring = MoonfallFilm.ringCenter(i);
                // Rings 0, 1 and 2 get weights 1.0, 0.8 and 0.6.
                float weight = 1.0f - 0.2f * i;
                ImpactDirector.start(RING, (renderTime - MoonfallFilm.RING_TIMES[i]) / speed,
                    () -> ImpactDirector.space(frame, ring.x, ring.y, ring.z), seed + 2 + i, weight);
            }
        } else {
            // Anchored a tenth of the strike size above the surface, so size 200 puts it 20 blocks
            // up.
            ImpactDirector.start(IMPACT, (renderTime - 22f) / speed,
                () -> ImpactDirector.screen(surf.method_1031(0d, strike.params.size() * 0.10d, 0d)), seed, 1f);
        }
    }

    @Override
    public void inPerson(ClientStrike strike, float renderTime) {
        class_243 surf = new class_243(strike.target.field_1352, strike.surfaceY, strike.target.field_1350);
        float seed = (strike.seed & 1023L);
        float speed = strike.params.speed();
        float size = strike.params.size();

        class_310 client = class_310.method_1551();
        class_243 cam = client.field_1773.method_19418().method_19326();
        // Straight-line distance including height, unlike the flat distance used for the
        // shockwave.
        double dist = cam.method_1022(surf);

        // Beyond size + 1600 blocks the far variant plays, so size 400 switches at 2000 blocks.
        ImpactDirector.start(dist > size + 1600d ? IMPACT_FAR : IMPACT, (renderTime - 22f) / speed,
            () -> ImpactDirector.screen(surf.method_1031(0d, strike.params.size() * 0.10d, 0d)), seed, 1f);
        // outside the blast radius the shockwave arrives later, travelling 180 blocks per second
        double flat = Math.sqrt((cam.field_1352 - surf.field_1352) * (cam.field_1352 - surf.field_1352)
                + (cam.field_1350 - surf.field_1350) * (cam.field_1350 - surf.field_1350));
        // Viewers within 1.1 times size horizontally get no shockwave; with size 300 that edge is
        // 330 blocks.
        if (flat > size * 1.1d) {
            // Arrival is in render seconds, before division by speed. A viewer 900 blocks away
            // gets 22 + 5 = 27 s.
            float arrival = 22f + (float) (flat / 180d);
            ImpactDirector.start(SHOCK, (renderTime - arrival) / speed,
                () -> ImpactDirector.screen(surf.method_1031(0d, 20d, 0d)), seed + 7f, 1f);
        }
    }
}
