/*
 * Schedules the screen impacts for the Unit 01 strike. Each impact pairs a Sequence constant with
 * a track second, and Timings.Unit01.wall converts that second so the sequence's local time is t
 * minus the wall time. register hooks the script into ImpactDirector under Skill.UNIT_01. filmed
 * starts the full set, including one impact per qualifying choreography event, while inPerson
 * starts only LANDING and BLAST, and only when the eye position is near them. Centres come from
 * fixed site coordinates, a giant's mesh socket, or the nearest kind 10 or 12 event found by
 * hitNear, and each reaches ImpactDirector as a supplier that projects it through
 * ImpactDirector.screen.
 */
package com.ralrania.client.film;

import com.ralrania.choreo.Choreography;
import com.ralrania.choreo.SiteFrame;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.unit01.Unit01Fx;
import com.ralrania.client.unit01.Unit01Scene;
import com.ralrania.skill.Skill;
import com.ralrania.skill.Timings;
import com.ralrania.strike.unit01.Unit01Site;

import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * Screen impacts for the Unit 01 strike, keyed to the track's seconds.
 */
public final class Unit01Impacts implements ImpactDirector.ImpactScript {

    private static final int DARK = 0x170826;
    private static final int VIOLET = 0x7B3FD0;
    private static final int GREEN = 0x9CFF5A;

    /**
     * Each sequence takes three colours followed by floats whose count varies between constants;
     * withWarp, quiet and withRipple adjust the sequence after it is built.
     */
    static final ImpactDirector.Sequence LANDING = new ImpactDirector.Sequence(DARK, VIOLET,
            0xFFFFFF, 0f, 0.9f, 0.5f, 1.2f,
            0f, 0.06f, 3f, 0f, 0.06f, 0.06f,
            1f, 0f, 0.12f, 0.06f, 2f, 1f).withWarp(0.35f);

    static final ImpactDirector.Sequence BEAM = new ImpactDirector.Sequence(DARK, 0xFFB0E0,
            0xFFFFFF, 0f, 0.4f, 0.6f, 0.6f,
            0f, 0.07f, 8f, 0f, 0.07f, 0.05f,
            2f, 0f).quiet();

    static final ImpactDirector.Sequence PULSE = new ImpactDirector.Sequence(DARK, 0xFFB0E0,
            0xFFFFFF, 0f, 0.35f, 0.5f, 0.4f,
            0f, 0.02f, 2f, 0f);

    static final ImpactDirector.Sequence FIRED = new ImpactDirector.Sequence(DARK, 0xFFB0E0,
            0xFFFFFF, 0f, 0.3f, 0.5f, 0.35f,
            0f, 0.007f, 8f, 0f);

    static final ImpactDirector.Sequence STRUCK = new ImpactDirector.Sequence(DARK, VIOLET,
            0xFFFFFF, 0f, 0.7f, 0.6f, 0.9f,
            0f, 0.018f, 1f, 0f, 0.018f, 0.018f,
            2f, 1f).withWarp(0.30f);

    static final ImpactDirector.Sequence CLASH = new ImpactDirector.Sequence(DARK, VIOLET, GREEN,
            0f, 0.8f, 0.5f, 0.9f,
            0f, 0.05f, 1f, 0f, 0.05f, 0.05f,
            2f, 1f, 0.1f, 0.06f, 0f, 0f).withWarp(0.45f);

    static final ImpactDirector.Sequence HIT = new ImpactDirector.Sequence(DARK, VIOLET, GREEN,
            0f, 0.45f, 0.4f, 0.5f,
            0f, 0.05f, 2f, 0f, 0.05f, 0.05f,
            1f, 1f).withWarp(0.20f);

    static final ImpactDirector.Sequence STAB = new ImpactDirector.Sequence(DARK, VIOLET,
            0xF4ECD8, 0f, 0.55f, 0.5f, 0.6f,
            0f, 0.05f, 1f, 0f, 0.05f, 0.06f,
            5f, 0f, 0.11f, 0.04f, 2f, 0f).withWarp(-0.20f);

    static final ImpactDirector.Sequence LANCE = new ImpactDirector.Sequence(DARK, VIOLET,
            0xFFFFFF, 0f, 1f, 0.6f, 1.5f,
            0f, 0.08f, 7f, 0f, 0.08f, 0.08f,
            3f, 0f, 0.16f, 0.06f, 2f, 1f).withWarp(0.40f);

    static final ImpactDirector.Sequence AWAKEN = new ImpactDirector.Sequence(DARK, GREEN,
            0xFFE7A0, 0f, 0.7f, 0.6f, 1.1f,
            0f, 0.06f, 1f, 0f, 0.06f, 0.05f,
            7f, 0f, 0.11f, 0.06f, 1f, 1f).withWarp(-0.40f);

    static final ImpactDirector.Sequence SLAM = new ImpactDirector.Sequence(DARK, VIOLET,
            0xFFE7A0, 0f, 0.85f, 0.55f, 1f,
            0f, 0.06f, 0f, 0f, 0.06f, 0.05f,
            2f, 0f, 0.11f, 0.05f, 1f, 1f).withWarp(0.40f);

    static final ImpactDirector.Sequence FINISH = new ImpactDirector.Sequence(DARK, 0xFF3020,
            0xFFE7A0, 0f, 1f, 0.6f, 1.3f,
            0f, 0.06f, 2f, 0f, 0.06f, 0.05f,
            3f, 0f, 0.11f, 0.06f, 1f, 0f).withWarp(0.45f).withRipple(0.80f, 0.6f);

    static final ImpactDirector.Sequence IGNITION = new ImpactDirector.Sequence(0x2A0A20, 0xFFC0E8,
            0xFFFFFF, 0f, 0.6f, 0.4f, 1f,
            0f, 0.10f, 3f, 0f, 0.10f, 0.08f,
            1f, 0f).quiet();

    static final ImpactDirector.Sequence BLAST = new ImpactDirector.Sequence(0x2A0A20, 0xFF3EA8,
            0xFFE0F4, 0f, 0.5f, 0.6f, 1.4f,
            0f, 0.12f, 9f, 0f, 0.12f, 0.08f,
            1f, 0f, 0.20f, 0.10f, 9f, 0f).withRipple(1.0f, 0.8f);

    static final ImpactDirector.Sequence CROSS = new ImpactDirector.Sequence(0x0a1a08, 0x74ff36,
            0xeeff84, 0f, 0.3f, 0.3f, 0.8f, 0f, 0.06f, 8f, 0f, 0.06f, 0.05f, 1f, 0f)
            .quiet();

    private Unit01Impacts() {
    }

    /**
     * Registers one instance and names six of the fifteen sequences by string; PULSE, FIRED, BEAM,
     * STRUCK, HIT, SLAM, FINISH, IGNITION and CROSS get no name here.
     */
    static void register() {
        ImpactDirector.register(Skill.UNIT_01, new Unit01Impacts());
        ImpactDirector.name("df23_landing", LANDING);
        ImpactDirector.name("df23_clash", CLASH);
        ImpactDirector.name("df23_stab", STAB);
        ImpactDirector.name("df23_lance", LANCE);
        ImpactDirector.name("df23_awaken", AWAKEN);
        ImpactDirector.name("df23_blast", BLAST);
    }

    /* ---------- filmed ---------- */

    @Override
    public void filmed(Frame film, ClientStrike s, float t) {
        SiteFrame frame = Unit01Fx.site(s);
        // Masking with 0x3FF keeps the low ten bits, so seed is always 0 to 1023 whatever the
        // sign. The offsets added below give each impact its own seed: a seed of 5 gives 26 for
        // PULSE and 27 for FIRED.
        float seed = s.seed & 0x3FF;
        start(LANDING, t, 24.0f, frame.toWorld(0, 40, 0), seed);
        start(PULSE, t, 57.535f, s, 1, "palmR", seed + 21f);
        start(FIRED, t, 58.502f, s, 1, "palmR", seed + 22f);
        start(STRUCK, t, 59.549f, frame.toWorld(Unit01Site.FIRE_2.field_1352, 30, Unit01Site.FIRE_2.field_1350),
                seed + 23f);
        // BEAM runs twice with seed plus its own second, so the two seeds differ by 62.1.
        for (float at : new float[] {47.5f, 109.6f}) {
            start(BEAM, t, at, s, 1, "eyes", seed + at);
        }
        start(CLASH, t, 120.0f, hitNear(s, frame, 120), seed + 1f);
        // kind-12 events between 120.5 and 141 with b in 1..13; b of 11 and up use STAB
        for (Choreography.Event e : Choreography.unit01().events) {
            if (e.kind() != 12 || e.t() <= 120.5f || e.t() >= 141f) {
                continue;
            }
            // Rounding comes before the range check, so 0.6 counts as 1 and 13.4 as 13, while 13.6
            // rounds to 14 and is skipped.
            int b = Math.round(e.b());
            if (b < 1 || b > 13) {
                continue;
            }
            // The centre sits 20 above the event's y in the site frame, a fixed lift rather than
            // the ground height that hitNear adds.
            start(b >= 11 ? STAB : HIT, t, e.t(),
                    frame.toWorld(e.x(), e.y() + 20.0, e.z()), seed + e.t());
        }
        start(SLAM, t, 115.6f, s, 0, "chest", seed + 11f);
        start(SLAM, t, 169.1f, hitNear(s, frame, 169.1f), seed + 12f);
        start(BEAM, t, 184.0f, s, 1, "palmR", seed + 13f);
        start(LANCE, t, 147.0f, hitNear(s, frame, 147), seed + 2f);
        start(AWAKEN, t, 161.2f, s, 0, "head", seed + 3f);
        start(SLAM, t, 166.0f, hitNear(s, frame, 166), seed + 4f);
        start(SLAM, t, 175.9f, hitNear(s, frame, 175.9f), seed + 5f);
        start(FINISH, t, 187.3f, hitNear(s, frame, 187.3f), seed + 6f);
        // IGNITION, BLAST and CROSS share the blast centre, offset with method_1031 by y values of
        // 90, 60 and 600.
        class_243 blast = Unit01Scene.blastCentre(frame);
        start(IGNITION, t, 200.0f, blast.method_1031(0, 90, 0), seed + 7f);
        start(BLAST, t, 205.0f, blast.method_1031(0, 60, 0), seed + 8f);
        start(CROSS, t, 230.5f, blast.method_1031(0, 600, 0), seed + 9f);
    }

    /* ---------- in person: only the moments near the camera ---------- */

    @Override
    public void inPerson(ClientStrike s, float t) {
        SiteFrame frame = Unit01Fx.site(s);
        float seed = s.seed & 0x3FF;
        class_243 eye = class_310.method_1551().field_1773.method_19418()
                .method_19326();
        class_243 landing = frame.toWorld(0, 40, 0);
        // LANDING starts only when method_1022 between eye and landing is below 1500.
        if (eye.method_1022(landing) < 1500.0) {
            start(LANDING, t, 24.0f, landing, seed);
        }
        class_243 blast = Unit01Scene.blastCentre(frame);
        // The BLAST threshold scales with the strike's params, so 50 entries give 500.
        if (eye.method_1022(blast) < s.params.size() * 10.0) {
            start(BLAST, t, 205.0f, blast.method_1031(0, 60, 0), seed + 8f);
        }
    }

    /* ---------- plumbing ---------- */

    private static void start(ImpactDirector.Sequence sequence, float t, float at,
            class_243 centre, float seed) {
        // Unlike the socket overload, this one does no window check and hands ImpactDirector the
        // raw local time, which may be negative. The lambda captures the world point, so it is
        // projected anew each time the supplier is called.
        ImpactDirector.start(sequence, t - Timings.Unit01.wall(at),
                () -> ImpactDirector.screen(centre), seed, 1f);
    }

    private static void start(ImpactDirector.Sequence sequence, float t, float at,
            ClientStrike s, int giant, String socket, float seed) {
        float u = t - Timings.Unit01.wall(at);
        // The window is checked before a Unit01Scene is built, so the scene is only made while the
        // sequence runs. A u equal to end still passes.
        if (u < 0 || u > sequence.end()) {
            return;
        }
        Unit01Scene sc = new Unit01Scene(s, t);
        // A giant of 0 selects sc.unit(), and any other value selects sc.angel().
        Unit01Scene.Pose pose = giant == 0 ? sc.unit() : sc.angel();
        // Falls back to the blast centre if the pose is null or its mesh lacks the socket. The
        // socket is read once at this t, so the supplier reprojects that fixed point rather than
        // following the pose.
        class_243 centre = pose != null && pose.mesh.socket(socket) != null
                ? pose.socket(socket) : Unit01Scene.blastCentre(sc.frame);
        ImpactDirector.start(sequence, u, () -> ImpactDirector.screen(centre), seed, 1f);
    }

    /** The kind 10 or 12 event nearest to {@code at} within 0.6 s, lifted by the ground height; a fixed point if none. */
    private static class_243 hitNear(ClientStrike s, SiteFrame frame,
            float at) {
        Choreography.Event best = null;
        for (Choreography.Event e : Choreography.unit01().events) {
            // The strict comparisons mean that on equal distance the earlier event in the list
            // wins. With at = 147 and events at 146.7 and 147.4, the distances are 0.3 and 0.4, so
            // 146.7 is picked; an event at 147.6 is exactly 0.6 away and is excluded.
            if ((e.kind() == 12
                    || e.kind() == 10)
                    && Math.abs(e.t() - at) < 0.6f
                    && (best == null || Math.abs(e.t() - at) < Math.abs(best.t() - at))) {
                best = e;
            }
        }
        if (best == null) {
            return frame.toWorld(0, 80, 150);
        }
        // The y is lifted by Unit01Fx.ground for the event's own giant and time, so the centre
        // follows the ground at that moment.
        return frame.toWorld(best.x(), best.y() + Unit01Fx.ground(s, best.giant(), best.t()),
                best.z());
    }
}
