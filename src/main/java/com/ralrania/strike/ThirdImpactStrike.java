/*
 * Runs Third Impact as scheduled chunk jobs plus a queue of souls. start() schedules a
 * carve-and-wither job for each loaded chunk, timed after the latest blast reaching it. It then
 * sizes the site, teleports nearby players out, schedules the site and tear chunks, and passes the
 * erased and dead chunk sets to ThirdImpactWorld.begin. The souls and deaths lists are kept
 * parallel, index for index, and known stops a soul being queued twice. onTick adds late souls,
 * walks the queue with the cursor next, and fires the ending once, which also sets over and ends
 * protects().
 */
package com.ralrania.strike;

import com.ralrania.network.Net;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.skill.Timings;
import com.ralrania.world.BlackMoon;
import com.ralrania.world.DeadWorld;
import com.ralrania.world.FirstImpactWorld;
import com.ralrania.world.Fractures;
import com.ralrania.world.ThirdImpactBlasts;
import com.ralrania.world.ThirdImpactSite;
import com.ralrania.world.ThirdImpactWorld;
import com.ralrania.world.UndoLog;

import it.unimi.dsi.fastutil.longs.Long2FloatMap;
import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/**
 * Third Impact: blasts every loaded chunk, carves the site and its tears,
 * moves nearby players out of the site and takes every soul in a seeded order.
 */
public final class ThirdImpactStrike extends Strike {

    /**
     * Distance per time unit that delays site chunks; a chunk 520 blocks from the site is
     * scheduled at 2.85 + 520/260 = 4.85.
     */
    private static final float PIT_SPEED = 260f;
    /**
     * Distance per time unit along a tear; a tear chunk 480 blocks along is scheduled at 0.4 +
     * 480/240 = 2.4.
     */
    private static final float TEAR_SPEED = 240f;
    /**
     * Site radius used when no first impact covers the target.
     */
    private static final float DEFAULT_SITE = 600f;

    /**
     * Parallel to deaths: souls.get(i) is taken at or after tick deaths.get(i).
     */
    private final List<UUID> souls = new ArrayList<>();
    private final List<Integer> deaths = new ArrayList<>();
    /**
     * Every UUID ever queued, so that start() and the later scans never add the same soul twice.
     */
    private final Set<UUID> known = new HashSet<>();
    /**
     * Index of the next queue entry to process; it only grows, so each entry is handled at most
     * once.
     */
    private int next;
    private boolean over;

    public ThirdImpactStrike(int id, class_3218 level, class_3222 caster, class_243 target,
                             float yaw, StrikeParams params, long seed, @Nullable UndoLog undo) {
        super(id, Skill.THIRD_IMPACT, level, caster, target, yaw, params, seed, undo);
    }

    @Override
    public void start() {
        ThirdImpactWorld.running(true);

        // Every loaded chunk is carved by its blasts once the last of them lands, then withered
        LongSet erased = new LongOpenHashSet();
        for (long key : DeadWorld.loaded(level)) {
            class_1923 c = new class_1923(key);
            // Smallest horizontal distance from the chunk to any player, passed to schedule; it
            // stays Double.MAX_VALUE when the level has no players.
            double range = Double.MAX_VALUE;
            for (class_3222 p : level.method_18456()) {
                double dx = c.method_33940() - p.method_23317();
                double dz = c.method_33942() - p.method_23321();
                range = Math.min(range, Math.sqrt(dx * dx + dz * dz));
            }
            List<ThirdImpactBlasts.Blast> cuts = ThirdImpactBlasts.reaching(seed, c.field_9181, c.field_9180);
            // Floor of 8.299999 makes the job wait for the same mark at which onTick starts
            // scanning for late souls, even when no blast reaches the chunk and cuts is empty.
            float done = 8.299999f;
            for (ThirdImpactBlasts.Blast b : cuts) done = Math.max(done, b.time());
            // The job carves every reaching blast in list order and only then withers the chunk.
            schedule(c, done, range, e -> {
                for (ThirdImpactBlasts.Blast b : cuts) ThirdImpactBlasts.carve(e, b);
                ThirdImpactWorld.witherNow(e);
            });
            // Each loaded chunk is recorded as erased, whether or not any blast reaches it.
            erased.add(key);
        }
        ThirdImpactSite.Site site = site();
        evacuate(site);                      // move players out before anything is carved
        // Chunks scheduled for the site and its tears; begin receives them separately from the
        // loaded set.
        LongSet dead = eradicate(site);
        ThirdImpactWorld.begin(level, seed, erased, site, dead);

        // Souls are taken in an order shuffled from the seed.
        List<class_1297> found = new ArrayList<>();
        for (class_1297 e : level.method_27909())
            if (ThirdImpactWorld.isSoul(e)) found.add(e);
        // The same seed and the same found order give the same shuffled order.
        java.util.Collections.shuffle(found, new Random(seed));
        for (int i = 0; i < found.size(); i++) {
            souls.add(found.get(i).method_5667());
            known.add(found.get(i).method_5667());
            // Death tick comes from the soul's shuffled index i out of n souls.
            deaths.add(at(Timings.ThirdImpact.deathAt(i, found.size())));
        }
    }

    @Override
    protected void onTick() {
        // Latest tick any late soul may be scheduled for.
        int crossAll = at(16.8f);

        // Souls that show up later are queued too, no later than crossAll.
        if (age >= at(8.299999f) && age % 20 == 0) {
            for (class_1297 e : level.method_27909()) {
                // known.add returns false for a UUID already queued, so only new souls pass.
                if (!ThirdImpactWorld.isSoul(e) || !known.add(e.method_5667())) continue;
                souls.add(e.method_5667());
                // Nominal tick is age + 10 + souls.size() % 20, capped at crossAll but never
                // before the next tick; at age 200 with 35 souls that gives 225, and once age has
                // passed crossAll the result is age + 1.
                deaths.add(Math.max(age + 1,
                    Math.min(crossAll, age + 10 + souls.size() % 20)));
            }
        }
        List<class_243> fell = new ArrayList<>();
        // Stops at the first entry not yet due, so an entry further down the list with an earlier
        // tick waits behind it.
        while (next < souls.size() && deaths.get(next) <= age) {
            // The cursor advances before the checks, so a soul no longer found or no longer a soul
            // is dropped for good.
            class_1297 e = level.method_14190(souls.get(next++));
            if (e == null || !ThirdImpactWorld.isSoul(e)) continue;
            fell.add(e.method_19538());
            ThirdImpactWorld.take(level, e);
        }
        // Called on every tick, even when fell is empty.
        ThirdImpactWorld.crosses(level, id, fell);

        // The over flag makes the ending fire on a single tick only.
        if (!over && age >= at(Timings.ThirdImpact.FILM_END)) {
            over = true;
            ThirdImpactWorld.happen(level, target, yaw);
        }
    }

    /**
     * The site takes the first impact's radius when that impact happened and the
     * target lies inside it, otherwise the default radius.
     */
    private ThirdImpactSite.Site site() {
        FirstImpactWorld.State s1 = FirstImpactWorld.get(level.method_8503());
        BlackMoon.Shape moon = s1.moon();
        boolean firstImpactRan = FirstImpactWorld.happened(level.method_8503());
        // Squared horizontal distance avoids a square root; with a radius of 300 and a target 200
        // away, 40000 < 90000, so the site takes 300.
        double fromMoon = (target.field_1352 - moon.x()) * (target.field_1352 - moon.x())
            + (target.field_1350 - moon.z()) * (target.field_1350 - moon.z());
        float radius = firstImpactRan && fromMoon < s1.radius() * s1.radius()
            ? s1.radius() : DEFAULT_SITE;
        return new ThirdImpactSite.Site(target.field_1352, target.field_1350, radius, seed);
    }

    /**
     * Teleports every non-spectator player within 1.15x the site's slabs to a
     * spot just outside the site, behind the caster's facing, as far from the
     * tears as possible and preferably without fluid underfoot.
     */
    private void evacuate(ThirdImpactSite.Site site) {
        // Players within 1.15 slabs of the site centre are moved.
        double reach = site.slabs() * 1.15;
        List<Fractures.Crack> tear = ThirdImpactSite.tears(site);

        // Converts yaw from degrees to radians.
        float rad = yaw * 0.017453292f;
        // Angle of the direction (sin yaw, -cos yaw), measured the same way as the cos/sin pair
        // used for px/pz below.
        double away = Math.atan2(-class_3532.method_15362(rad), class_3532.method_15374(rad));
        List<double[]> cands = new ArrayList<>();
        // 41 headings, from 40 degrees on one side of away to 40 on the other, in 2-degree steps.
        for (int i = 0; i <= 40; i++) {
            double lat = -40 + i * 2.0;
            double heading = away + Math.toRadians(lat);
            // Rings start at 1.02 slabs and step 0.06 slabs up to 1.2 slabs, just outside the
            // site.
            for (double in = site.slabs() * 1.02; in <= site.slabs() * 1.2; in += site.slabs() * 0.06) {
                double px = site.x() + Math.cos(heading) * in;
                double pz = site.z() + Math.sin(heading) * in;
                double worst = Double.MAX_VALUE;
                for (Fractures.Crack c : tear)
                    for (int p = 0; p < c.xs().length - 1; p++) {
                        double x0 = c.xs()[p], z0 = c.zs()[p];
                        double ex = c.xs()[p + 1] - x0, ez = c.zs()[p + 1] - z0;
                        // Projection of the candidate onto the segment, clamped to its ends; the
                        // 1e-4 floor keeps a zero-length segment from dividing by zero.
                        double t = class_3532.method_15350(((px - x0) * ex + (pz - z0) * ez)
                            / Math.max(1e-4, ex * ex + ez * ez), 0.0, 1.0);
                        double dx = px - (x0 + ex * t), dz = pz - (z0 + ez * t);
                        // Clearance is the distance to the segment minus 1.2 widths, and worst
                        // keeps the smallest over all segments; with no tears it stays
                        // Double.MAX_VALUE.
                        worst = Math.min(worst, Math.sqrt(dx * dx + dz * dz) - c.width() * 1.2);
                    }
                cands.add(new double[]{px, pz, worst});
            }
        }
        // Sorts by clearance, largest first.
        cands.sort((p, q) -> Double.compare(q[2], p[2]));
        // Falls back to the widest-clearance spot when none of the first 32 passes the ground
        // check.
        double gx = cands.get(0)[0], gz = cands.get(0)[1];
        for (int i = 0; i < Math.min(cands.size(), 32); i++) {
            int x = class_3532.method_15357(cands.get(i)[0]);
            int z = class_3532.method_15357(cands.get(i)[1]);
            // Loads the chunk before its column height is read.
            level.method_8497(x >> 4, z >> 4);
            int top = level.method_8624(class_2902.class_2903.field_13197, x, z);
            // Takes the first of the 32 best spots whose block under the top height has an empty
            // fluid state.
            if (level.method_8316(new class_2338(x, top - 1, z)).method_15769()) {
                gx = cands.get(i)[0];
                gz = cands.get(i)[1];
                break;
            }
        }
        // Every qualifying player is sent to the same spot.
        for (class_3222 p : level.method_18456()) {
            double dx = p.method_23317() - site.x(), dz = p.method_23321() - site.z();
            if (dx * dx + dz * dz > reach * reach || p.method_7325()) continue;
            // Land facing the site.
            int x = class_3532.method_15357(gx), z = class_3532.method_15357(gz);
            level.method_8497(x >> 4, z >> 4);
            int y = level.method_8624(class_2902.class_2903.field_13197, x, z);
            // Yaw that faces from the landing spot back toward the site centre; the pitch is -9.
            float look = (float) Math.toDegrees(Math.atan2(-(site.x() - gx), site.z() - gz));
            p.method_14251(level, x + 0.5, y + 0.1, z + 0.5, look, -9.0f);
        }
    }

    /**
     * Schedules carving of the site's chunks by distance and of the chunks along
     * its tears, and returns every chunk scheduled.
     */
    private LongSet eradicate(ThirdImpactSite.Site site) {
        LongSet done = new LongOpenHashSet();

        // Bounding box in chunk coordinates of everything within 1.12 slabs of the site centre.
        double reach = site.slabs() * 1.12;
        int mx0 = class_3532.method_15357(site.x() - reach) >> 4,
            mx1 = class_3532.method_15357(site.x() + reach) >> 4;
        int mz0 = class_3532.method_15357(site.z() - reach) >> 4,
            mz1 = class_3532.method_15357(site.z() + reach) >> 4;
        for (int cx = mx0; cx <= mx1; cx++)
            for (int cz = mz0; cz <= mz1; cz++) {
                class_1923 c = new class_1923(cx, cz);
                double d = ThirdImpactSite.nearest(site, c);
                // A chunk is skipped when it lies beyond reach or is already in done.
                if (d > reach || !done.add(c.method_8324())) continue;
                // Delay grows with distance from 2.85, and the distance itself is passed as the
                // third schedule argument.
                schedule(c, 2.85f + (float) (d / PIT_SPEED), d,
                    e -> ThirdImpactSite.carve(e, site));
            }

        ThirdImpactSite.tears(site);
        // Tear chunks up to 1.3 site radii along are carved whether or not they are loaded.
        float near = site.radius() * 1.3f;
        java.util.Set<Long> loaded = new java.util.HashSet<>();
        for (long k : DeadWorld.loaded(level)) loaded.add(k);
        for (Long2FloatMap.Entry e : tearIndex(site).long2FloatEntrySet()) {
            long key = e.getLongKey();
            float along = e.getFloatValue();
            // Tear chunks beyond the near range are only carved if loaded.
            if ((along > near && !loaded.contains(key)) || !done.add(key)) continue;
            class_1923 c = new class_1923(key);
            // The 500 offset puts every tear chunk's third schedule argument above the site chunks
            // that lie within reach.
            schedule(c, 0.4f + along / TEAR_SPEED, 500.0 + along,
                e2 -> ThirdImpactSite.carve(e2, site));
        }
        // Holds both the site chunks and the tear chunks, so it is the dead set passed to begin.
        return done;
    }

    private Long2FloatOpenHashMap tearIndex(ThirdImpactSite.Site site) {
        return Fractures.index(ThirdImpactSite.tears(site));
    }

    @Override
    public double reach() {
        return Double.MAX_VALUE;
    }

    @Override
    public Net.StrikePayload payloadFor(class_3222 viewer) {
        // Film is on only while params asks for it and the film end has not been reached.
        boolean film = params.film() && age < at(Timings.ThirdImpact.FILM_END);
        return new Net.StrikePayload(id, skill.ordinal(), caster, target, yaw,
            params, seed, clientSurfaceY(), age, film);
    }

    /** True for players in this level until the strike is over. */
    public boolean protects(class_3222 p) {
        return p.method_37908() == level && !over;
    }
}
