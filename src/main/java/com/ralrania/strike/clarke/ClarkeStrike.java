package com.ralrania.strike.clarke;

import com.ralrania.Downfall;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.skill.Timings;
import com.ralrania.strike.Strike;
import com.ralrania.world.ClarkeWorld;
import com.ralrania.world.Reaper;
import com.ralrania.world.TerrainEngine;
import com.ralrania.world.UndoLog;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1923;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Operation Clarke. A series of planned impacts lands around the target, each one
 * having its chunks sent ahead of time, and after the main blast a ring shockwave
 * spreads outwards from the target, hurting and pushing everything it passes.
 */
public final class ClarkeStrike extends Strike {
    /** Seconds before the main impact that its chunks are sent. */
    private static final float LEAD_MAIN = 90f;
    /** Seconds before any other impact that its chunks are sent. */
    private static final float LEAD = 10f;

    private final float radius;
    /** Surface height at the target when the strike began. */
    private final int groundY;
    private final ClarkePlan plan;
    private final ClarkeImpacts impacts;
    private final IntOpenHashSet planned = new IntOpenHashSet();
    private final IntOpenHashSet struck = new IntOpenHashSet();
    /** Players the ring front has not reached yet. */
    private final Set<UUID> ahead = new HashSet<>();
    private boolean passedEveryone;
    private boolean slabsRead;
    @Nullable
    private ClarkeShots shots;

    public ClarkeStrike(int id, class_3218 level, class_3222 caster, class_243 target,
                        float heading, StrikeParams params, long seed, @Nullable UndoLog undo) {
        super(id, Skill.CLARKE, level, caster, target, heading, params, seed, undo);
        this.radius = params.size();
        this.groundY = surfaceY;
        this.plan = new ClarkePlan(target, heading, radius, seed);
        this.impacts = new ClarkeImpacts(level, plan, groundY, undo, startTime);
    }

    /** Visual ghost. */
    public ClarkeStrike(int id, class_3218 level, UUID caster, class_243 target,
                        float heading, StrikeParams params, long seed, int groundY, int age) {
        super(id, Skill.CLARKE, level, caster, target, heading, params, seed, groundY, age);
        this.radius = params.size();
        this.groundY = groundY;
        this.plan = new ClarkePlan(target, heading, radius, seed);
        // A ghost has no undo log, so its impacts record nothing.
        this.impacts = new ClarkeImpacts(level, plan, groundY, null, startTime);
    }

    public int groundY() { return groundY; }
    public ClarkePlan plan() { return plan; }

    @Override
    public double reach() {
        return Double.MAX_VALUE;
    }

    /** Done once the base strike is done and the ring has passed every player or gone far out. */
    @Override
    public boolean isDone() {
        if (!super.isDone()) return false;
        // A front 3e7 blocks out has passed anywhere a player could stand.
        return passedEveryone
                || Timings.Clarke.frontAt(seconds() - 136.3f, radius) > 3e7;
    }

    /**
     * Twenty ticks a second: age 2726 gives 136.3 s, when the ring sets out.
     */
    private float seconds() { return age / 20f; }

    @Override
    public void start() {
        // Only a strike starting fresh begins the world state; one created with a later age skips
        // it.
        if (age == 0) ClarkeWorld.begin(this);
    }

    @Override
    protected void onTick() {
        float now = seconds();

        // Saved state is refreshed every ten seconds.
        if (age % 200 == 0) {
            ClarkeWorld.state(level.method_8503()).age = age;
            ClarkeWorld.touch(level.method_8503());
        }

        for (ClarkeImpacts.Impact impact : impacts.impacts) {
            float lead = impact.main() ? LEAD_MAIN : LEAD;
            // If an impact is already due when first seen, its chunks are sent and it lands in the
            // same tick, with sending first.
            if (!planned.contains(impact.index()) && now >= impact.time() - lead) {
                planned.add(impact.index());
                load(impact, now);
            }
            if (!struck.contains(impact.index()) && now >= impact.time()) {
                struck.add(impact.index());
                strike(impact);
            }
        }

        // Once a second, look at the loaded chunks around every player.
        if (age % 20 == 0) reachLoaded(now);

        // Slabs are sampled once, shortly before the main blast.
        if (!slabsRead && now >= 116f && now < 136f) {
            // Set before sampling so the 20-second window triggers this only once.
            slabsRead = true;
            ClarkeWorld.sampleSlabs(level, plan);
            var ramp = ClarkeWorld.eruption(level);
            if (ramp != null) {
                Set<Long> columns = new HashSet<>(ramp.holes().keySet());
                columns.addAll(ramp.landings().keySet());
                // Keys pack chunk x in the low and chunk z in the high 32 bits.
                for (long c : columns) impacts.consider(level, new class_1923((int) c, (int) (c >>> 32)),
                        now, 136f - now + 40f, startTime,
                        ClarkeWorld.done(level.method_8503()), ClarkeWorld.queued());
            }
        }

        // Arrival report for the main and the first crater.
        if (age == at(226f) || age == at(93f)) {
            boolean main = age == at(226f);
            double x = main ? target.field_1352 : plan.first.x();
            double z = main ? target.field_1350 : plan.first.z();
            boolean loaded = level.method_14178().method_21730(
                    Math.floorDiv((int) Math.floor(x), 16), Math.floorDiv((int) Math.floor(z), 16)) != null;
            int ground = loaded ? level.method_8624(class_2902.class_2903.field_13203,
                    (int) Math.floor(x), (int) Math.floor(z)) : Integer.MIN_VALUE;
            Downfall.LOGGER.info("DF-24 {} crater: ground at its middle {} (was about {}), {} chunk phases done, {} terrain jobs waiting",
                    main ? "main" : "first", loaded ? ground : "unloaded", groundY,
                    ClarkeWorld.done(level.method_8503()).size(), TerrainEngine.pendingJobs());
        }

        if (now >= 136.3f) {
            float since = now - 136.3f;
            float dt = 0.05f;
            double outer = Timings.Clarke.frontAt(since, radius);
            // The front one tick (0.05 s) earlier, clamped at zero on the first tick, so each tick
            // sweeps only the new band and no spot is hit twice.
            double inner = Timings.Clarke.frontAt(Math.max(0f, since - dt), radius);
            // With radius 100, banded damage stops once the previous front passes 500; beyond that
            // only wave() acts.
            if (inner < radius * ClarkeBlast.OUTER)
                hit(inner, Math.min(outer, radius * ClarkeBlast.OUTER));
            wave(outer);
        }
    }

    /**
     * Sends this impact's chunks, held until a while after it lands. Distant
     * side impacts are skipped.
     */
    private void load(ClarkeImpacts.Impact impact, float now) {
        // The main impact and the first two indices are always sent; later side impacts more than
        // 5000 blocks from the target are not.
        if (!impact.main() && impact.index() > 1
                && plan.fromTarget(impact.x(), impact.z()) > 5000.0) return;

        int sent = 0;
        for (var c : impacts.forced(impact)) {
            // Held for the time left until impact plus 1 s, plus 150 s for the main or 10 s
            // otherwise; a main impact at 136 s sent at 46 s is held 241 s.
            if (impacts.consider(level, c, now,
                    (impact.time() - now) + 1f + (impact.main() ? 150f : 10f),
                    startTime, ClarkeWorld.done(level.method_8503()), ClarkeWorld.queued())) sent++;
        }
        Downfall.LOGGER.info("DF-24 impact {} at ({}, {}) in {} s: {} chunks sent for",
                impact.index(), Math.round(impact.x()), Math.round(impact.z()),
                String.format(Locale.ROOT, "%.1f", impact.time() - now), sent);
    }

    /**
     * Every loaded chunk within view distance plus one of a player is looked at.
     */
    private void reachLoaded(float now) {
        int keep = level.method_8503().method_3760().method_14568() + 1;
        boolean sent = false;
        for (class_3222 p : level.method_18456()) {
            class_1923 at = p.method_31476();
            for (int x = at.field_9181 - keep; x <= at.field_9181 + keep; x++)
                for (int z = at.field_9180 - keep; z <= at.field_9180 + keep; z++) {
                    if (level.method_14178().method_21730(x, z) == null) continue;
                    // A 2.5 s hold renewed every second keeps these chunks held only while a
                    // player stays near.
                    sent |= impacts.consider(level, new class_1923(x, z), now, 2.5f, startTime,
                            ClarkeWorld.done(level.method_8503()), ClarkeWorld.queued());
                }
        }
        // Saved state is touched only when something new was sent.
        if (sent) ClarkeWorld.touch(level.method_8503());
    }

    /**
     * An impact lands: it reaps what stands in its crater and either burns (main blast)
     * or sends out a shock of its own. Nothing happens where the chunk is not loaded.
     */
    private void strike(ClarkeImpacts.Impact impact) {
        double x = impact.x();
        double z = impact.z();
        boolean present = level.method_14178().method_21730(
                Math.floorDiv((int) Math.floor(x), 16), Math.floorDiv((int) Math.floor(z), 16)) != null;
        // The impact is already in struck, so an impact over an unloaded chunk is lost for good
        // rather than retried.
        if (!present) {
            return;
        }
        int ground = level.method_8624(class_2902.class_2903.field_13203,
                (int) Math.floor(x), (int) Math.floor(z));
        class_243 at = new class_243(x, ground, z);

        // The reap circle is 5% wider than the crater.
        double r = impact.crater() == null ? 0 : impact.crater().radius * 1.05;
        if (r > 0) {
            double r2 = r * r;
            // The box reaches 400 blocks up and down, but the test uses horizontal distance only.
            Reaper.reap(level, new class_238(at, at).method_1009(r, 400, r),
                    p -> (p.field_1352 - x) * (p.field_1352 - x) + (p.field_1350 - z) * (p.field_1350 - z) <= r2,
                    params, casterPlayer(), Reaper.Spare.STAY, p -> p);
        }

        if (impact.main()) burn();
        else {
            float b = impact.blast();
            Reaper.shock(level, new class_238(at, at).method_1009(b * 3, 200, b * 3), at,
                    Math.max(r, b), b * 3, impact.crater() == null ? 6f : 12f, casterPlayer());
        }
    }

    /** Sets fire to living entities under open sky within four radii of the target. */
    private void burn() {
        double r = radius * ClarkeBlast.THERMAL;
        class_238 box = new class_238(target.field_1352 - r, level.method_31607(), target.field_1350 - r,
                target.field_1352 + r, level.method_31600() + 64, target.field_1350 + r);
        for (class_1297 e : level.method_8333((class_1297) null, box,
                en -> en instanceof class_1309 && !en.method_31481())) {
            if (e instanceof class_1657 p && (p.method_7337() || p.method_7325())) continue;
            double dx = e.method_23317() - target.field_1352, dz = e.method_23321() - target.field_1350;
            float k = (float) (Math.sqrt(dx * dx + dz * dz) / radius);
            // The box is square, so its corners lie beyond four radii and are skipped here.
            if (k > ClarkeBlast.THERMAL) continue;
            // Only entities with open sky above the block over their feet catch fire.
            if (level.method_8311(e.method_24515().method_10084()))
                e.method_5639(4f + 12f * ClarkeBlast.heat(k));
        }
    }

    /** Damage in the ring swept between {@code inner} and {@code outer} this tick. */
    private void hit(double inner, double outer) {
        double crit = radius * ClarkeBlast.INNER;
        // Within two radii the reaper handles the ring, and dropped items there are removed.
        if (inner < crit) {
            double rr = Math.min(outer, crit);
            class_238 box = new class_238(target.field_1352 - rr, level.method_31607(), target.field_1350 - rr,
                    target.field_1352 + rr, level.method_31600() + 64, target.field_1350 + rr);
            Reaper.reap(level, box,
                    p -> {
                        double d = Math.sqrt((p.field_1352 - target.field_1352) * (p.field_1352 - target.field_1352)
                                + (p.field_1350 - target.field_1350) * (p.field_1350 - target.field_1350));
                        return d > inner && d <= rr;
                    },
                    params, casterPlayer(), Reaper.Spare.STAY, p -> p);
            for (class_1297 item : level.method_8333((class_1297) null, box, en -> en instanceof class_1542)) {
                double d = Math.sqrt((item.method_23317() - target.field_1352) * (item.method_23317() - target.field_1352)
                        + (item.method_23321() - target.field_1350) * (item.method_23321() - target.field_1350));
                if (d > inner && d <= rr) item.method_31472();
            }
        }
        if (outer <= crit) return;
        // Starting at two radii keeps this band from overlapping what the reaper handled above.
        double lo = Math.max(inner, crit);
        var source = Reaper.source(level, Reaper.SHOCKWAVE, casterPlayer());
        class_238 box = new class_238(target.field_1352 - outer, level.method_31607(), target.field_1350 - outer,
                target.field_1352 + outer, level.method_31600() + 64, target.field_1350 + outer);
        for (class_1297 e : level.method_8333((class_1297) null, box,
                en -> en instanceof class_1309 && !en.method_31481())) {
            double dx = e.method_23317() - target.field_1352, dz = e.method_23321() - target.field_1350;
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d <= lo || d > outer) continue;
            if (e instanceof class_1657 p && (p.method_7337() || p.method_7325())) continue;
            float s = ClarkeBlast.pressure((float) (d / radius));
            e.method_5643(source, (params.lethal() ? 40f : params.damage() * 2f) * s * s);
            // Push away from the target, stronger with higher pressure.
            double knock = 0.8 + 4.0 * s;
            e.method_5762(dx / d * knock, 0.5 + 1.4 * s, dz / d * knock);
            // Marks the player's velocity as changed so the push is sent to its client.
            if (e instanceof class_3222) e.field_6037 = true;
        }
    }

    /**
     * Tracks which players the ring front is still ahead of. A player it passes
     * beyond five radii takes a faded hit and push once.
     */
    private void wave(double front) {
        boolean anyAhead = false;
        double settleR = radius * ClarkeBlast.OUTER;
        for (class_3222 p : level.method_18456()) {
            double dx = p.method_23317() - target.field_1352;
            double dz = p.method_23321() - target.field_1350;
            double d = Math.sqrt(dx * dx + dz * dz);
            // Only players first seen beyond the front and then passed get the faded hit, and
            // removal from the set makes it happen once. A player who is never ahead of the front,
            // such as one who joins behind it, gets nothing.
            if (d > front) { ahead.add(p.method_5667()); anyAhead = true; continue; }
            if (!ahead.remove(p.method_5667())) continue;
            // Within five radii hit() has already dealt with the player.
            if (d <= settleR) continue;
            if (p.method_7337() || p.method_7325()) continue;
            // At ten radii, decay = 0.5^1.1, about 0.47.
            float decay = (float) Math.pow(settleR / d, 1.1);
            float s = decay * ClarkeBlast.pressure(ClarkeBlast.OUTER);
            float dmg = (params.lethal() ? 30f : params.damage() * 2f) * s * s;
            // Hits below half a point are skipped, though the push may still apply.
            if (dmg >= 0.5f)
                p.method_5643(Reaper.source(level, Reaper.SHOCKWAVE, casterPlayer()), dmg);
            double knock = (1.0 + 3.0 * ClarkeBlast.pressure(ClarkeBlast.OUTER)) * decay;
            if (knock > 0.02) {
                p.method_5762(dx / d * knock, 0.5 * decay, dz / d * knock);
                p.field_6037 = true;
            }
        }
        // Also true when no players are in the level.
        passedEveryone = !anyAhead;
    }

    @Override
    public boolean filmViewAnywhere() { return true; }

    @Override
    public int filmHoldRadius(int view) {
        // Never below two chunks.
        return Math.max(2, view - 1);
    }

    @Override
    public class_243 filmCentre() {
        return new class_243(target.field_1352, target.field_1351, target.field_1350);
    }
}
