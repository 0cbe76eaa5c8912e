package com.ralrania.strike.unit01;

import com.ralrania.choreo.Choreography;
import com.ralrania.choreo.SiteFrame;
import com.ralrania.network.Net;
import com.ralrania.platform.Platform;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.skill.Timings;
import com.ralrania.strike.Strike;
import com.ralrania.world.Basin;
import com.ralrania.world.ChunkEditor;
import com.ralrania.world.Gusts;
import com.ralrania.world.Reaper;
import com.ralrania.world.TerrainEngine;
import com.ralrania.world.UndoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_1923;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The Unit-01 event (DF-23). Its clock is an {@link EventClock} in wall seconds, whose story time is
 * {@link Timings.Unit01#story}; the client plays the same story from the strike's age. The angel lands at
 * the site origin, burns a sweep and throws its lance, the bay at the second stage opens and Unit-01
 * rises, the two fight, the angel's blast leaves the crater, and Unit-01 holds his stand. Every terrain
 * change is owned by the event, so a cancel withdraws what has not yet run, and gates hold the clock
 * until the terrain of the beats before them has landed.
 */
public final class Unit01Event extends Strike {
    /** Seconds of event time before a beat at which its chunk jobs are queued (and their chunks claimed). */
    private static final float LEAD = 10f;
    /** Hold ticks after which a gate lets the clock run on although its terrain is still pending. */
    private static final int GATE_TIMEOUT = 200;

    /** Story times of the gates: before the landing, the first fire, the bay, the lock, the blast and the stand. */
    private static final float[] GATES = {22f, 45f, 70f, 99f, 199f, 262f};

    /** Phase names by the story time they begin at. */
    private static final float[] PHASE_AT = {0f, 24f, 47.5f, 56.5f, 64f, 101.5f, 200f, 205f, 230.5f, 265f, 310.5f, 324.2f};
    private static final String[] PHASES = {"approach", "landing", "first_fire", "lance", "bay", "battle",
            "ignition", "blast", "cross", "stand", "mist", "gone"};

    /** Landing at the site origin: crater, shock and its speed in blocks per second. */
    private static final float LAND_RADIUS = 36f, LAND_DEPTH = 0.18f, LAND_GROUND = 60f, LAND_SPEED = 900f;
    /** Lance impact at FIRE_2: crater, bore, and the trench run on along the throw. */
    private static final float LANCE_RADIUS = 46f, LANCE_DEPTH = 0.3f, LANCE_BORE = 5f;
    private static final int TRENCH_SEGMENTS = 10;
    private static final float TRENCH_LENGTH = 460f, TRENCH_WIDTH = 24f;
    /** The first fire's swept path. */
    private static final int SWEEP_SEGMENTS = 8;
    private static final float SWEEP_WIDTH = 16f, SWEEP_DEPTH = 5f;
    /** Story time of the stand's hold, where the last stretch of anchors ends. */
    private static final float STAND = 283f;
    /** Speed of the blast's shock in blocks per second. */
    private static final float BLAST_SPEED = 600f;

    /** Eat: reach from Unit-01's root, clip length, the bite 2.5 s in, and its radius. */
    private static final double EAT_REACH = 90.0;
    private static final float EAT_LENGTH = 4.6f, EAT_BITE = 2.5f, EAT_GAP = 3f;
    private static final float BITE_RADIUS = 7f;

    private final SiteFrame site;
    private final EventClock clock;
    private final class_5819 random;
    private final List<Beat> beats = new ArrayList<>();
    /** Queued chunk jobs that have not run yet. */
    private final List<Work> works = new ArrayList<>();
    /** Anchors sent so far, per giant and story time. */
    private final Map<Long, float[]> anchors = new HashMap<>();
    /** The event tick handled by the last onTick. */
    private long last;
    /** Wall second at which the current eat began, or NaN when none runs. */
    private float eatWall = Float.NaN;
    @Nullable
    private class_243 eatAt;
    private boolean bitten;

    public Unit01Event(int id, class_3218 level, class_3222 caster, class_243 target, float yaw,
                       StrikeParams params, long seed, @Nullable UndoLog undo) {
        super(id, Skill.UNIT_01, level, caster, target, yaw, params, seed, undo);
        this.site = Unit01Site.frame(target, surfaceY, yaw);
        this.random = class_5819.method_43049(seed);
        this.clock = new EventClock(gates());
        plan();
    }

    /** Picked up again after a restart, {@code age} ticks in, on the site height it began with. */
    public Unit01Event(int id, class_3218 level, UUID caster, class_243 target, float yaw,
                       StrikeParams params, long seed, int siteY, int age) {
        super(id, Skill.UNIT_01, level, caster, target, yaw, params, seed, siteY, age);
        this.site = Unit01Site.frame(target, siteY, yaw);
        this.random = class_5819.method_43049(seed);
        this.clock = new EventClock(gates());
        // Only the age is saved, so the clock starts again at it with every gate already behind it
        // counted as passed. Beats already due are not redone.
        int behind = 0;
        for (int i = 0; i < GATES.length; i++) {
            if (tickOf(GATES[i]) - EventClock.GATE_LEAD <= age) behind |= 1 << i;
        }
        clock.restore(new EventClock.Snapshot(age, 0L, -1, -1L, behind, behind));
        this.last = age;
        plan();
        for (Beat b : beats) {
            if (b.tick <= age) {
                b.planned = true;
                b.fired = true;
            }
        }
    }

    /** The site height the event was placed on; saved with it. */
    public int siteY() {
        return surfaceY;
    }

    /** Where the story is, in seconds of the choreography. */
    public float storyTime() {
        return Timings.Unit01.story(clock.timeline());
    }

    /** The phase the story is in, marked while the clock holds at a gate. */
    public String phase() {
        float t = storyTime();
        String name = PHASES[0];
        for (int i = 0; i < PHASE_AT.length; i++) {
            if (t >= PHASE_AT[i]) name = PHASES[i];
        }
        return clock.holding() ? name + " (holding)" : name;
    }

    /** Withdraw every queued terrain job; what already ran stays (the undo log has it). */
    public void cancel() {
        TerrainEngine.cancelOwned(this);
        works.clear();
    }

    @Override
    public void start() {
        // Anchors for the stretch the event is in (up to the first gate for a new one), from the
        // ground as it is now.
        int i = -1;
        while (i + 1 < GATES.length && tickOf(GATES[i + 1]) <= age) i++;
        anchors(i < 0 ? 0f : GATES[i], i + 1 < GATES.length ? GATES[i + 1] + 2f : STAND);
    }

    @Override
    protected void onTick() {
        boolean held = clock.holding();
        clock.tick();
        long now = clock.eventTick();
        // Strike.tick counts server ticks; the event's age is its clock, which holds at gates and
        // catches up after hitches.
        age = (int) now;

        for (Beat b : beats) {
            if (!b.planned && now >= b.tick - at(LEAD)) {
                b.planned = true;
                if (b.plan != null) b.plan.run();
            }
            if (!b.fired && now >= b.tick) {
                b.fired = true;
                if (b.fire != null) b.fire.run();
            }
        }

        // A gate passed sends the anchors for the stretch up to the next one, from the ground as
        // it stands once the terrain before the gate has landed (or the gate timed out); a held
        // clock steps past its gate only after the release.
        for (int i = 0; i < GATES.length; i++) {
            int g = tickOf(GATES[i]);
            if (last <= g && now > g) {
                anchors(GATES[i], i + 1 < GATES.length ? GATES[i + 1] + 2f : STAND);
            }
        }

        // The clock ran on again after a hold: clients' own clocks went on meanwhile, so they are
        // put back in step.
        if (held && !clock.holding()) resync();

        eat();
        last = now;
    }

    /** Event tick of a story time. */
    private int tickOf(float story) {
        return at(Timings.Unit01.wall(story));
    }

    // ---- gates ----------------------------------------------------------

    private List<EventClock.Gate> gates() {
        List<EventClock.Gate> list = new ArrayList<>();
        for (int i = 0; i < GATES.length; i++) {
            list.add(new EventClock.Gate(i, tickOf(GATES[i]), () -> overdue() == 0, GATE_TIMEOUT));
        }
        return list;
    }

    /** Jobs whose beat is due by the clock but which have not run yet. */
    private int overdue() {
        works.removeIf(w -> w.done);
        int n = 0;
        for (Work w : works) {
            if (w.tick <= clock.eventTick()) n++;
        }
        return n;
    }

    // ---- the timeline ---------------------------------------------------

    private void plan() {
        class_243 origin = site.toWorld(0, 0, 0);
        class_243 shaft = site.toWorld(Unit01Site.SHAFT_X, 0, Unit01Site.SHAFT_Z);
        float scale = site.scale();
        int y = surfaceY;

        // The stage: the ground between the landing and the bay is graded to the site height where
        // that takes little, and the bay is levelled, with the shaft sunk under a cap beneath it.
        beat(0f, () -> {
            segment(origin, shaft, 48f * scale, 0.0, edit -> Unit01Terrain.bed(edit, origin.field_1352, origin.field_1350,
                    shaft.field_1352, shaft.field_1350, 48f * scale, y, 10, 6, seed), 0);
            float pad = (Unit01Site.SHAFT_RADIUS + 6f) * scale;
            disc(shaft, pad + 24f, 1.0, edit -> Unit01Terrain.pad(edit, shaft.field_1352, shaft.field_1350, pad, 24f, y), 0);
            disc(shaft, (Unit01Site.SHAFT_RADIUS + 2f) * scale, 2.0, edit -> Unit01Terrain.shaft(edit,
                    shaft.field_1352, shaft.field_1350, Unit01Site.SHAFT_RADIUS * scale, y + 1, seed), 0);
        }, null);

        // 24: the angel lands on the origin; the shock runs out at 900 blocks a second.
        float landR = LAND_RADIUS * scale;
        Basin.Shape landing = new Basin.Shape(origin.field_1352, origin.field_1350, landR, LAND_DEPTH);
        Unit01Palette early = new Unit01Palette(false);
        beat(24f, () -> {
            disc(origin, landR * Basin.EJECTA, 0.0, edit -> Basin.carve(edit, landing, early, seed, 0.4f), 0);
            shocks(origin, LAND_GROUND * scale, LAND_SPEED, 24f);
        }, () -> {
            reap(origin, landR * 1.05);
            double out = LAND_GROUND * scale * Unit01Shock.SHOCK;
            Reaper.shock(level, new class_238(origin, origin).method_1009(out, 200, out), origin,
                    landR * 1.05, out, 8f, casterPlayer());
        });

        // 50-55: the first fire sweeps from FIRE_1 to SWEEP_END the short way round.
        double r0 = Math.hypot(Unit01Site.FIRE_1.field_1352, Unit01Site.FIRE_1.field_1350);
        double r1 = Math.hypot(Unit01Site.SWEEP_END.field_1352, Unit01Site.SWEEP_END.field_1350);
        double a0 = Math.atan2(Unit01Site.FIRE_1.field_1350, Unit01Site.FIRE_1.field_1352);
        double a1 = Math.atan2(Unit01Site.SWEEP_END.field_1350, Unit01Site.SWEEP_END.field_1352);
        double turn = class_3532.method_15338((a1 - a0) * 57.2957763671875) * 0.01745329238474369;
        for (int k = 1; k <= SWEEP_SEGMENTS; k++) {
            float u0 = (k - 1) / (float) SWEEP_SEGMENTS, u1 = k / (float) SWEEP_SEGMENTS;
            class_243 from = site.toWorld(Math.cos(a0 + turn * u0) * class_3532.method_16436(u0, r0, r1), 0,
                    Math.sin(a0 + turn * u0) * class_3532.method_16436(u0, r0, r1));
            class_243 to = site.toWorld(Math.cos(a0 + turn * u1) * class_3532.method_16436(u1, r0, r1), 0,
                    Math.sin(a0 + turn * u1) * class_3532.method_16436(u1, r0, r1));
            // The tip crosses each segment's end at 50 + 5 u.
            beat(50f + 5f * u1, () -> segment(from, to, SWEEP_WIDTH * scale, 0.0, edit -> Unit01Terrain.trench(edit,
                    from.field_1352, from.field_1350, to.field_1352, to.field_1350, SWEEP_WIDTH * scale, SWEEP_DEPTH, seed), 0), null);
        }

        // 59.549: the lance strikes FIRE_2, bores in along its flight from the palm, and the trench
        // runs on along the throw in ten segments until 63.754.
        class_243 palm = site.toWorld(Unit01Site.PALM.field_1352, Unit01Site.PALM.field_1351, Unit01Site.PALM.field_1350);
        class_243 hit = site.toWorld(Unit01Site.FIRE_2.field_1352, 0, Unit01Site.FIRE_2.field_1350);
        class_243 flight = hit.method_1020(palm).method_1029();
        class_243 deep = hit.method_1019(flight.method_1021(40.0 * scale));
        float lanceR = LANCE_RADIUS * scale;
        Basin.Shape struck = new Basin.Shape(hit.field_1352, hit.field_1350, lanceR, LANCE_DEPTH);
        beat(59.585f, () -> {
            segment(palm, deep, LANCE_BORE * 2f, 0.0, edit -> Unit01Terrain.bore(edit, palm, deep, LANCE_BORE * scale, seed), 0);
            disc(hit, lanceR * Basin.EJECTA, 0.5, edit -> Basin.carve(edit, struck, early, seed, 0.6f), 0);
        }, () -> reap(hit, lanceR * 1.05));
        class_243 along = new class_243(hit.field_1352 - palm.field_1352, 0, hit.field_1350 - palm.field_1350);
        class_243 dir = along.method_1027() < 1e-4 ? new class_243(1, 0, 0) : along.method_1029();
        double length = TRENCH_LENGTH * scale;
        for (int k = 1; k <= TRENCH_SEGMENTS; k++) {
            class_243 from = hit.method_1019(dir.method_1021(length * (k - 1) / TRENCH_SEGMENTS));
            class_243 to = hit.method_1019(dir.method_1021(length * k / TRENCH_SEGMENTS));
            // The groove shallows as the bursts shrink along it.
            float depth = 10f - 0.5f * k;
            beat(class_3532.method_16439((float) k / TRENCH_SEGMENTS, 59.585f, 63.754f), () -> segment(from, to,
                    TRENCH_WIDTH * scale, 0.0, edit -> Unit01Terrain.trench(edit, from.field_1352, from.field_1350,
                            to.field_1352, to.field_1350, TRENCH_WIDTH * scale, depth, seed), 0), null);
        }

        // 76: the iris opens the cap (the client has read it from the world by 75.6); 101: the
        // platform is gone and a deck is left at the height Unit-01 was locked at.
        float throat = Unit01Site.SHAFT_RADIUS * scale;
        beat(76f, () -> disc(shaft, throat, 0.0, edit -> Unit01Terrain.iris(edit, shaft.field_1352, shaft.field_1350,
                throat, y + 1), 0), null);
        int deckY = class_3532.method_15357(y + rootY(0, 100f)) - 1;
        beat(101f, () -> disc(shaft, throat, 0.0, edit -> Unit01Terrain.deck(edit, shaft.field_1352, shaft.field_1350,
                throat, deckY), 0), null);

        // The giants' contacts with the ground from the choreography.
        contacts();

        // 205: the angel's blast. The crater takes the last palette, the shock runs out at 600
        // blocks a second to 2.3 sizes.
        class_243 blast = blastCentre();
        float craterR = Unit01Site.CRATER_RADIUS * scale;
        Basin.Shape crater = new Basin.Shape(blast.field_1352, blast.field_1350, craterR, Unit01Site.CRATER_DEPTH);
        Unit01Palette last = new Unit01Palette(true);
        float ground = params.size();
        beat(205f, () -> {
            disc(blast, craterR * Basin.EJECTA, 0.0, edit -> Basin.carve(edit, crater, last, seed, 1f), 0);
            shocks(blast, ground, BLAST_SPEED, 205f);
        }, () -> {
            reap(blast, craterR * 1.05);
            double out = ground * Unit01Shock.SHOCK;
            Reaper.shock(level, new class_238(blast, blast).method_1009(out, 400, out), blast,
                    craterR * 1.05, out, 12f, casterPlayer());
        });
    }

    /**
     * Footprints, hollows and furrows where the choreography's giants meet the ground: steps, runs
     * and landings press footprints, body falls and slams leave hollows, and a skid furrows from
     * where it starts to where it stops.
     */
    private void contacts() {
        float scale = site.scale();
        Map<Integer, class_243> skids = new HashMap<>();
        int n = 0;
        for (Choreography.Event e : Choreography.unit01().events) {
            class_243 at = site.toWorld(e.x(), 0, e.z());
            long salt = seed ^ key(n++, e.kind(), e.giant());
            switch (e.kind()) {
                case Choreography.STEP -> footprint(e.t(), at, 7f * scale, 3f, salt, false);
                case Choreography.RUN -> footprint(e.t(), at, 6f * scale, 2f, salt, false);
                case Choreography.LAND -> footprint(e.t(), at, 12f * scale, 5f, salt, false);
                case Choreography.BODY -> footprint(e.t(), at, 20f * scale, 5f, salt, true);
                case Choreography.SLAM -> footprint(e.t(), at, 10f * scale, 4f, salt, true);
                case Choreography.SKID_ON -> skids.put(e.giant(), at);
                case Choreography.SKID_OFF -> {
                    class_243 from = skids.remove(e.giant());
                    if (from == null) break;
                    float width = 14f * scale;
                    beat(e.t(), () -> segment(from, at, width, 0.0, edit -> Unit01Terrain.furrow(edit, from.field_1352,
                            from.field_1350, at.field_1352, at.field_1350, width, 4f, salt), 0), null);
                }
                default -> {
                }
            }
        }
    }

    private void footprint(float t, class_243 at, float radius, float depth, long salt, boolean hollow) {
        beat(t, () -> disc(at, radius * 1.35f, 0.0, edit -> {
            if (hollow) Unit01Terrain.hollow(edit, at.field_1352, at.field_1350, radius, depth, salt);
            else Unit01Terrain.footprint(edit, at.field_1352, at.field_1350, radius, depth, salt);
        }, 0), null);
    }

    /** Where the angel stands at the hold before the blast, on the site's ground. */
    private class_243 blastCentre() {
        Choreography.Giant angel = Choreography.unit01().giant("angel");
        Vector3f p = new Vector3f();
        if (angel != null) angel.root(204.7f, p, new Quaternionf());
        return site.toWorld(p.x, 0, p.z);
    }

    /** A giant's root height in the site at a story time; 0 without a choreography. */
    private float rootY(int giant, float t) {
        for (Choreography.Giant g : Choreography.unit01().giants) {
            if (g.index() != giant) continue;
            Vector3f p = new Vector3f();
            g.root(t, p, new Quaternionf());
            return p.y * site.scale();
        }
        return 0f;
    }

    /** Shock passes over the loaded chunks out to {@link Unit01Shock#SHOCK} grounds, each when the front reaches it. */
    private void shocks(class_243 centre, float ground, float speed, float story) {
        for (Gusts.Target t : Gusts.loadedChunksAround(level, centre.field_1352, centre.field_1350,
                0, ground * Unit01Shock.SHOCK)) {
            // A chunk 900 blocks out at 900 blocks a second is shocked one second later; it runs
            // after the crater edits of the same beat.
            int tick = tickOf(story) + at((float) (t.distance() / speed));
            job(t.pos(), tick, t.distance() + 0.5, edit -> Unit01Shock.shock(level, undo, random, edit,
                    centre.field_1352, centre.field_1350, ground, seed));
        }
    }

    private void reap(class_243 centre, double r) {
        double r2 = r * r;
        Reaper.reap(level, new class_238(centre, centre).method_1009(r, 400, r),
                p -> (p.field_1352 - centre.field_1352) * (p.field_1352 - centre.field_1352)
                        + (p.field_1350 - centre.field_1350) * (p.field_1350 - centre.field_1350) <= r2,
                params, casterPlayer(), Reaper.Spare.STAY, p -> p);
    }

    // ---- the eat --------------------------------------------------------

    /**
     * While he stands, Unit-01 turns to the nearest player in reach and eats: the client plays the
     * eat clip from the wall time sent, turned by the yaw sent, and 2.5 s in the bite takes the
     * ground and whoever is still there.
     */
    private void eat() {
        float wall = clock.timeline();
        if (!Float.isNaN(eatWall)) {
            float u = wall - eatWall;
            if (!bitten && u >= EAT_BITE && eatAt != null) {
                bitten = true;
                class_243 at = eatAt;
                disc(at, BITE_RADIUS + 2.5f, 0.0, edit -> Unit01Terrain.bite(edit, at, BITE_RADIUS, seed ^ key(
                        class_3532.method_15357(at.field_1352), class_3532.method_15357(at.field_1351),
                        class_3532.method_15357(at.field_1350))), age);
                double r2 = BITE_RADIUS * BITE_RADIUS;
                Reaper.reap(level, new class_238(at, at).method_1014(BITE_RADIUS),
                        p -> p.method_1025(at) <= r2, params, casterPlayer(), Reaper.Spare.STAY, p -> p);
            }
            if (u < EAT_LENGTH + EAT_GAP) return;
            eatWall = Float.NaN;
        }
        float t = storyTime();
        // Only in the stand, and not so late that he could not walk his turn home before it ends.
        if (t < 265f || t > STAND
                || wall > Timings.Unit01.wall(STAND) + Timings.Unit01.standHold() - 12f) return;
        Choreography.Giant unit = null;
        for (Choreography.Giant g : Choreography.unit01().giants) {
            if (g.index() == 0) unit = g;
        }
        if (unit == null) return;
        Vector3f p = new Vector3f();
        Quaternionf r = new Quaternionf();
        // The eat clip starts at 356; its root gives where he stands and which way he faces.
        unit.root(356f, p, r);
        class_243 root = site.toWorld(p.x, 0, p.z);
        class_3222 prey = null;
        double best = EAT_REACH * EAT_REACH;
        for (class_3222 player : level.method_18456()) {
            if (player.method_7337() || player.method_7325() || !player.method_5805()) continue;
            double dx = player.method_23317() - root.field_1352, dz = player.method_23321() - root.field_1350;
            double d2 = dx * dx + dz * dz;
            if (d2 < best) {
                best = d2;
                prey = player;
            }
        }
        if (prey == null) return;
        // The same turn as the client's site turn: a quarter turn plus the yaw, negated.
        Quaternionf rot = new Quaternionf().rotationY(-(1.5707964f + site.yaw() * 0.017453292f)).mul(r);
        Vector3f f = rot.transform(new Vector3f(0, 0, 1));
        double cx = prey.method_23317() - root.field_1352, cz = prey.method_23321() - root.field_1350;
        // Signed angle in the ground plane from his facing to the player, as the client's stand
        // measures it.
        float turn = (float) Math.toDegrees(Math.atan2(f.z * cx - f.x * cz, f.x * cx + f.z * cz));
        eatWall = wall;
        eatAt = prey.method_19538();
        bitten = false;
        Net.Unit01EatPayload payload = new Net.Unit01EatPayload(id, wall, turn);
        for (class_3222 watcher : level.method_18456()) {
            if (watcher.method_19538().method_1022(target) <= reach()) Platform.INSTANCE.send(watcher, payload);
        }
    }

    // ---- anchors --------------------------------------------------------

    /**
     * Ground offsets of the giants' roots, one a second of story from {@code from} to {@code to},
     * read from the loaded ground under them against the site height; the whole set sent so far
     * goes out, so players who came in range meanwhile get it too.
     */
    private void anchors(float from, float to) {
        Vector3f p = new Vector3f();
        Quaternionf r = new Quaternionf();
        for (Choreography.Giant g : Choreography.unit01().giants) {
            if (g.index() > 1) continue;
            for (float t = (float) Math.ceil(from); t <= to; t += 1f) {
                if (!g.visible(t)) continue;
                g.root(t, p, r);
                class_243 w = site.toWorld(p.x, 0, p.z);
                int bx = class_3532.method_15357(w.field_1352), bz = class_3532.method_15357(w.field_1350);
                // Ground that is not loaded is not guessed at; the last offset sent holds.
                if (!level.method_8393(bx >> 4, bz >> 4)) continue;
                int ground = level.method_8624(class_2902.class_2903.field_13203, bx, bz);
                anchors.put(((long) g.index() << 32) | Float.floatToIntBits(t), new float[]{g.index(), t, ground - surfaceY});
            }
        }
        if (anchors.isEmpty()) return;
        // The client reads at most 4096.
        int n = Math.min(anchors.size(), 4096);
        byte[] giants = new byte[n];
        float[] ts = new float[n], dys = new float[n];
        int i = 0;
        for (float[] a : anchors.values()) {
            if (i == n) break;
            giants[i] = (byte) a[0];
            ts[i] = a[1];
            dys[i] = a[2];
            i++;
        }
        Net.Unit01AnchorsPayload payload = new Net.Unit01AnchorsPayload(id, giants, ts, dys);
        for (class_3222 watcher : level.method_18456()) {
            if (watcher.method_19538().method_1022(target) <= reach()) Platform.INSTANCE.send(watcher, payload);
        }
    }

    private void resync() {
        for (class_3222 watcher : level.method_18456()) {
            if (watcher.method_19538().method_1022(target) <= reach()) Platform.INSTANCE.send(watcher, payloadFor(watcher));
        }
    }

    // ---- scheduling -----------------------------------------------------

    private void beat(float story, @Nullable Runnable plan, @Nullable Runnable fire) {
        beats.add(new Beat(tickOf(story), plan, fire));
    }

    /** Queue an edit for every chunk within {@code r} of a point, due at the given event tick (0: the beat's own). */
    private void disc(class_243 c, double r, double priority, ChunkEditor editor, int tick) {
        int due = tick > 0 ? tick : current;
        int minX = class_3532.method_15357(c.field_1352 - r) >> 4, maxX = class_3532.method_15357(c.field_1352 + r) >> 4;
        int minZ = class_3532.method_15357(c.field_1350 - r) >> 4, maxZ = class_3532.method_15357(c.field_1350 + r) >> 4;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                class_1923 pos = new class_1923(x, z);
                double d = nearest(pos, c.field_1352, c.field_1350);
                if (d > r) continue;
                job(pos, due, priority + d, editor);
            }
        }
    }

    /** Queue an edit for every chunk within {@code width} of a segment. */
    private void segment(class_243 a, class_243 b, double width, double priority, ChunkEditor editor, int tick) {
        int due = tick > 0 ? tick : current;
        double reach = width + 12.0;
        int minX = class_3532.method_15357(Math.min(a.field_1352, b.field_1352) - reach) >> 4;
        int maxX = class_3532.method_15357(Math.max(a.field_1352, b.field_1352) + reach) >> 4;
        int minZ = class_3532.method_15357(Math.min(a.field_1350, b.field_1350) - reach) >> 4;
        int maxZ = class_3532.method_15357(Math.max(a.field_1350, b.field_1350) + reach) >> 4;
        double vx = b.field_1352 - a.field_1352, vz = b.field_1350 - a.field_1350, len2 = vx * vx + vz * vz;
        for (int x = minX; x <= maxX; x++) {
            for (int z = minZ; z <= maxZ; z++) {
                // Chunk centres within width plus the half diagonal of a chunk.
                double px = x * 16 + 8.0, pz = z * 16 + 8.0;
                double u = len2 > 1e-9 ? class_3532.method_15350(((px - a.field_1352) * vx + (pz - a.field_1350) * vz) / len2, 0, 1) : 0;
                double dx = a.field_1352 + vx * u - px, dz = a.field_1350 + vz * u - pz;
                double d = Math.sqrt(dx * dx + dz * dz);
                if (d > reach) continue;
                job(new class_1923(x, z), due, priority + d, editor);
            }
        }
    }

    /** The event tick of the beat being planned. */
    private int current;

    /** Queue one chunk job owned by this event, run once the clock has reached {@code tick}. */
    private void job(class_1923 pos, int tick, double priority, ChunkEditor editor) {
        Work w = new Work(tick);
        works.add(w);
        // The ready time is the game time the tick falls on if the clock does not hold; the
        // precondition keeps it from running before the clock is there.
        long ready = level.method_8510() + Math.max(0L, tick - clock.eventTick());
        TerrainEngine.schedule(level, pos, ready, priority, undo, edit -> {
            w.done = true;
            editor.edit(edit);
        }, () -> clock.eventTick() >= tick, this);
    }

    /** Distance from a point to the nearest block of a chunk, zero inside it. */
    private static double nearest(class_1923 pos, double ox, double oz) {
        double dx = Math.max(Math.max(pos.method_8326() - ox, 0), ox - (pos.method_8327() + 1));
        double dz = Math.max(Math.max(pos.method_8328() - oz, 0), oz - (pos.method_8329() + 1));
        return Math.sqrt(dx * dx + dz * dz);
    }

    // ---- film -----------------------------------------------------------

    @Override
    public class_243 filmCentre() {
        return site.toWorld(Unit01Site.FILM_X, 0, Unit01Site.FILM_Z);
    }

    @Override
    public boolean filmViewAnywhere() {
        return true;
    }

    @Override
    public int filmHoldRadius(int view) {
        // Both stages lie within FILM_VIEW chunks of the film focus.
        return Math.max(2, Math.min(Unit01Site.FILM_VIEW, view - 1));
    }

    /** A moment of the story: its terrain is queued {@link #LEAD} seconds ahead, the rest runs on time. */
    private final class Beat {
        final int tick;
        @Nullable final Runnable plan;
        @Nullable final Runnable fire;
        boolean planned;
        boolean fired;

        Beat(int tick, @Nullable Runnable plan, @Nullable Runnable fire) {
            this.tick = tick;
            this.plan = plan == null ? null : () -> {
                current = tick;
                plan.run();
            };
            this.fire = fire;
        }
    }

    /** One queued chunk job and whether it has run. */
    private static final class Work {
        final int tick;
        boolean done;

        Work(int tick) {
            this.tick = tick;
        }
    }
}
