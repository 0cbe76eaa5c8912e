package com.ralrania.client.film;

import com.ralrania.client.render.fx.LastHourFx;
import com.ralrania.client.render.fx.LastHourSky;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.skill.Skill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.joml.Vector3d;

/**
 * <p>The Last Hour's impacts: a shock for each ring lock in space, and on the ground the
 * landing, one per passing day, the stop and the collapse.
 */
public final class LastHourImpacts implements ImpactDirector.ImpactScript {

    /**
     * These are the same three colours the film passes to impactPalette.
     */
    private static final int DARK = 0x1E1408, MID = 0x8C6A3E, LIGHT = 0xF4E4C4;

    /** A ring locks. */
    static final ImpactDirector.Sequence LOCK = new ImpactDirector.Sequence(DARK, MID, LIGHT,
            0.00f, 0.10f, 0.15f, 0.20f,
            0.0f, 0.08f, 6f, 0.00f).quiet();

    /** The landing. */
    static final ImpactDirector.Sequence LAND = new ImpactDirector.Sequence(DARK, MID, LIGHT,
            0.00f, 0.30f, 0.40f, 0.35f,
            0.0f, 0.10f, 6f, 0.00f,
            0.1f, 0.05f, 1f, 0.00f,
            0.15f, 0.12f, 6f, 0.00f);

    /** A day passing: a quiet, light shock. */
    static final ImpactDirector.Sequence DAY = new ImpactDirector.Sequence(DARK, MID, LIGHT,
            0.00f, 0.00f, 0.00f, 0.00f,
            0.0f, 0.05f, 6f, 0.00f).quiet();

    /** Time stops. */
    static final ImpactDirector.Sequence STOP = new ImpactDirector.Sequence(DARK, MID, LIGHT,
            0.00f, 0.00f, 0.45f, 0.00f,
            0.0f, 0.09f, 7f, 0.00f,
            0.09f, 0.51000035f, 4f, 0.00f,
            0.09f, 0.51000035f, 6f, 0.00f).quiet();

    /** The collapse. */
    static final ImpactDirector.Sequence COLLAPSE = new ImpactDirector.Sequence(DARK, MID, LIGHT,
            0.00f, 0.25f, 0.50f, 0.45f,
            0.0f, 0.05f, 1f, 0f,
            0.05f, 0.07f, 6f, 0.00f).withWarp(0.20f);

    /** Film times at which a new day begins, computed once. */
    private static final float[] DAYS = days();

    private LastHourImpacts() {
    }

    static void register() {
        ImpactDirector.register(Skill.LAST_HOUR, new LastHourImpacts());
        ImpactDirector.name("lasthour_lock", LOCK);
        ImpactDirector.name("lasthour_land", LAND);
        ImpactDirector.name("lasthour_stop", STOP);
        ImpactDirector.name("lasthour_collapse", COLLAPSE);
    }

    /** Film times where the elapsed day count ticks over, sampled every 0.01 s. */
    private static float[] days() {
        List<Float> out = new ArrayList<>();
        // The scan runs from 16.1 s to 28.65 s, inside the film's 15.5 s landing and 29.0 s stop,
        // in 0.01 s steps. Each tick-over is recorded at the first sample past it. Two days
        // passing within one step give a single entry, and a tick-over exactly at 16.1 s is not
        // counted.
        double last = LastHourSky.daysAt(16.1f);
        for (float t = 16.1f; t < 28.65f; t += 0.01f) {
            double d = LastHourSky.daysAt(t);
            if (Math.floor(d) > Math.floor(last)) out.add(t);
            last = d;
        }
        float[] times = new float[out.size()];
        for (int i = 0; i < times.length; i++) times[i] = out.get(i);
        return times;
    }

    @Override
    public void filmed(Frame f, ClientStrike s, float t) {
        // The seed keeps the low 10 bits, 0 to 1023, which a float holds exactly. Impact times are
        // film seconds divided by speed, so speed must be nonzero.
        float seed = s.seed & 1023, speed = s.params.speed();
        if (f.space) {
            // The three ring locks, placed at each ring's position at its lock time.
            float[] locks = {5f, 6.5f, 8f};
            for (int i = 0; i < 3; i++) {
                // The position is taken at the lock time, not at t, so the shock stays where the
                // ring locked.
                Vector3d ring = LastHourFilm.ringAt(i, locks[i]);
                // Seed offsets are +0 to +2 for the rings, +3 for the landing, +4 for the stop, +5
                // for the collapse and +10 upward for the days. No two shocks share a seed.
                ImpactDirector.start(LOCK, (t - locks[i]) / speed,
                        () -> ImpactDirector.space(f, ring.x, ring.y, ring.z), seed + i, 1f);
            }
        } else {
            ground(s, t, seed, speed);
        }
    }

    @Override
    public void inPerson(ClientStrike s, float t) {
        class_243 base = LastHourFx.base(s);
        class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        // Ground shocks play only near the base; size 100 gives a reach of 460 blocks.
        if (eye.method_1022(base) < s.params.size() * 1.6 + 300) {
            ground(s, t, s.seed & 1023, s.params.speed());
        }
    }

    /** The ground shocks, all on the base: landing, each day, the stop and the collapse. */
    private void ground(ClientStrike s, float t, float seed, float speed) {
        // The shocks sit two blocks above the base.
        class_243 point = LastHourFx.base(s).method_1031(0, 2, 0);
        // 15.5, 29.0 and 29.6 are the film's LAND, STOP and COLLAPSE times.
        ImpactDirector.start(LAND, (t - 15.5f) / speed,
                () -> ImpactDirector.screen(point), seed + 3, 1f);
        for (int i = 0; i < DAYS.length; i++) {
            ImpactDirector.start(DAY, (t - DAYS[i]) / speed,
                    () -> ImpactDirector.screen(point), seed + 10 + i, 1f);
        }
        ImpactDirector.start(STOP, (t - 29.0f) / speed,
                () -> ImpactDirector.screen(point), seed + 4, 1f);
        ImpactDirector.start(COLLAPSE, (t - 29.6f) / speed,
                () -> ImpactDirector.screen(point), seed + 5, 1f);
    }
}
