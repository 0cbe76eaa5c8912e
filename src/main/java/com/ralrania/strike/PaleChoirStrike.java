/*
 * Schedules terrain edits per chunk and applies timed entity effects for one Pale Choir strike
 * around a block-centred epicentre. The constructor fixes the centre, radius, a normalised power,
 * a seeded random and a deterministic sinkhole list. start() queues eight resonance passes for
 * every chunk touching the radius, then a pulverise step for every chunk within SCATTER of it.
 * onTick() shakes entities once every 20 ticks between at(17) and at(31), and runs the finale
 * exactly at at(31). Each resonance pass runs fracture, optional cave collapse, crumble, sink and
 * ring in that order, re-reading the surface after each step because each can lower it.
 */
package com.ralrania.strike;

import com.ralrania.registry.ModBlocks;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.world.Basin;
import com.ralrania.world.ChunkEdit;
import com.ralrania.world.Reaper;
import com.ralrania.world.UndoLog;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_7923;

/** Pale Choir: eight resonance passes fracture, crumble and sink the ground inside the radius while
 *  living entities are shaken; at the finale the core is reaped and pulverised and a shockwave runs out. */
public class PaleChoirStrike extends Strike {

    /**
     * CORE is the core's fraction of the radius in finale and pulverise, and also the
     * cave-collapse probability in resonate; SHOCK_REACH scales the shockwave's outer edge;
     * SCATTER scales how far pulverise reaches.
     */
    public static final float CORE = 0.45F, SHOCK_REACH = 1.6F, SCATTER = 1.1F;

    /**
     * Centre in block coordinates, bowl radius, and the total depth reached after all eight
     * passes.
     */
    public record Sinkhole(double x, double z, float radius, float depth) {}

    private final double cx, cz;
    private final float radius, power;
    private final class_5819 random;
    private final List<Sinkhole> sinkholes = new ArrayList<>();

    public PaleChoirStrike(int id, class_3218 level, class_3222 caster, class_243 epicentre, float yaw,
            StrikeParams params, long seed, @Nullable UndoLog undo) {
        super(id, Skill.PALE_CHOIR, level, caster, epicentre, yaw, params, seed, undo);
        // The centre is snapped to the middle of its block, so every distance test below measures
        // from a block centre.
        this.cx = class_3532.method_15357(epicentre.field_1352) + 0.5; this.cz = class_3532.method_15357(epicentre.field_1350) + 0.5;
        this.radius = params.size();
        // The size's fraction of the way from minSize to maxSize, bounded to 0..1; only pulverise
        // uses it, to add up to six sediment layers.
        this.power = class_3532.method_15363((radius - Skill.PALE_CHOIR.minSize)
                / (Skill.PALE_CHOIR.maxSize - Skill.PALE_CHOIR.minSize), 0f, 1f);
        // Used only for the small random jolts in shake; all terrain randomness comes from seeded
        // Basin.roll calls instead.
        this.random = class_5819.method_43049(seed);
        sinkholes(seed, cx, cz, radius).forEach(sinkholes::add);
    }

    /** Deterministic sinkhole placement for a given seed, centre and radius. */
    public static List<Sinkhole> sinkholes(long seed, double cx, double cz, float radius) {
        // A fixed transform of the seed gives this list its own stream, so the same seed, centre
        // and radius always yield the same sinkholes.
        var r = class_5819.method_43049(seed * 31L + 15L);
        // Radius 120 gives 3 + round(2) = 5 sinkholes.
        int count = 3 + Math.round(radius / 60f);
        List<Sinkhole> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            float a = r.method_43057() * 6.2831855F;
            // Offset from the centre is 0.18 to 0.74 of the radius for rolls between 0 and 1, so
            // no sinkhole sits on the epicentre.
            float d = radius * (0.18f + 0.56f * class_3532.method_15355(r.method_43057()));
            // Radius 120 scales by max(0.6, 0.667) = 0.667, giving bowl radii of about 6.7 to 17.3
            // and depths of 12 plus 0.7 times that.
            float hr = (10f + r.method_43057() * 16f) * Math.max(0.6f, radius / 180f);
            out.add(new Sinkhole(cx + class_3532.method_15362(a) * d, cz + class_3532.method_15374(a) * d, hr, 12f + hr * 0.7f));
        }
        return out;
    }

    /**
     * The shockwave's outer edge plus a fixed 600-block margin.
     */
    @Override public double reach() { return radius * SHOCK_REACH + 600.0; }

    @Override
    public void start() {
        double reach = radius * SCATTER;
        // Block bounds are shifted right by 4 to get 16-wide chunk indices covering the scatter
        // square.
        int x0 = class_3532.method_15357(cx - reach) >> 4, x1 = class_3532.method_15357(cx + reach) >> 4;
        int z0 = class_3532.method_15357(cz - reach) >> 4, z1 = class_3532.method_15357(cz + reach) >> 4;
        for (int x = x0; x <= x1; x++) {
            for (int z = z0; z <= z1; z++) {
                class_1923 pos = new class_1923(x, z);
                double d = nearest(pos, cx, cz);
                // Corner chunks of the square can lie outside the scatter circle and get nothing.
                if (d > reach) continue;
                // Eight resonance passes, only for chunks reaching into the radius.
                if (d < radius) {
                    for (int k = 0; k < 8; k++) {
                        int pass = k;
                        // Passes fall 1.75 apart starting at 17, and farther chunks start slightly
                        // later, by d/900.
                        float at = 17f + k * 1.75f + (float) (d / 900.0);
                        // The ordering key grows by 1000 per pass, so within one chunk pass k
                        // always sorts before pass k+1.
                        schedule(pos, at, d + k * 1_000.0,
                                e -> resonate(e, pass));
                    }
                }
                // Pulverise after the passes, ordered after them.
                float at = 31.05f + (float) (d / 600.0);
                // The 20000 offset keeps a chunk's pulverise after all of its passes, whose keys
                // reach at most d + 7000.
                schedule(pos, at, d + 20_000.0,
                        this::pulverise);
            }
        }
    }

    /**
     * Distance from the centre to the nearest point of the chunk's block span, 0 when the centre
     * lies inside; the +1 makes the upper edge the far side of the last block.
     */
    private static double nearest(class_1923 pos, double cx, double cz) {
        double ex = Math.max(Math.max(pos.method_8326() - cx, 0), cx - (pos.method_8327() + 1));
        double ez = Math.max(Math.max(pos.method_8328() - cz, 0), cz - (pos.method_8329() + 1));
        return Math.sqrt(ex * ex + ez * ez);
    }

    @Override
    protected void onTick() {
        int quake = at(17f), end = at(31f);
        // The shake fires at quake, quake+20 and so on up to end, with progress p running from 0
        // toward 1.
        if (age >= quake && age < end && (age - quake) % 20 == 0) {
            shake((float) (age - quake) / (end - quake));
        }
        // The finale runs once, at age end, before any pulverise step, which is scheduled from
        // 31.05 onwards.
        if (age == end) finale();
    }

    private void shake(float p) {
        class_243 c = new class_243(cx, surfaceY, cz);
        // The box is square horizontally and 128 tall either way, so the loop below trims it to
        // the circle.
        class_238 box = new class_238(c, c).method_1009(radius, 128, radius);
        // Shock impulse once per second, growing with progress.
        Reaper.shock(level, box, c, 0, radius, 0.8f + 2.2f * p, casterPlayer());
        // Give living entities in the radius a short status effect and a jolt.
        for (class_1297 e : level.method_8333((class_1297) null, box, e ->
                e instanceof class_1309 && !e.method_7325() && !e.method_31481())) {
            double dx = e.method_23317() - cx, dz = e.method_23321() - cz;
            if (dx * dx + dz * dz > radius * radius) continue;
            // Players for whom method_7337 is true get neither the effect nor the jolt.
            if (e instanceof class_3222 pl && pl.method_7337()) continue;
            class_1309 le = (class_1309) e;
            // Applies the effect for 60 ticks at amplifier 0; a repeat every 20 ticks keeps it
            // running through the quake.
            le.method_6092(new class_1293(class_1294.field_5916, 60, 0, false, false));
            // Horizontal jitter is within ±0.125 of a roll centred on 0; the upward part rises
            // from 0.08 at p = 0 to 0.18 near the end.
            le.method_5762((random.method_43057() - .5) * .25, .08 + 0.1 * p, (random.method_43057() - .5) * .25);
        }
    }

    private void finale() {
        class_243 c = new class_243(cx, surfaceY, cz);
        double cr = radius * CORE;
        // Reaping uses the core cylinder only, radius CORE times radius, tested horizontally by
        // the predicate.
        class_238 box = new class_238(c, c).method_1009(cr, 128, cr);
        Reaper.reap(level, box,
                p -> (p.field_1352 - cx) * (p.field_1352 - cx) + (p.field_1350 - cz) * (p.field_1350 - cz) <= cr * cr, params,
                casterPlayer(), Reaper.Spare.EVACUATE,
                watcher -> watcher.method_1031(0, 40, 0).method_1031(radius + 30.0, 0, 0));
        // Shockwave out to the outer reach.
        double out = radius * SHOCK_REACH;
        // The shock starts at the core edge and runs to the outer reach at a fixed strength of 18.
        Reaper.shock(level, new class_238(c, c).method_1009(out, 128, out), c, cr, out, 18f, casterPlayer());
    }

    /** One resonance pass over a chunk: fracture built blocks, collapse caves, crumble hills,
     *  deepen sinkholes and ring the surface, for every column inside the radius. */
    private void resonate(ChunkEdit t, int pass) {
        for (int lx = t.minX; lx < t.minX + 16; lx++) {
            for (int lz = t.minZ; lz < t.minZ + 16; lz++) {
                double dx = lx + .5 - cx, dz = lz + .5 - cz;
                float u = (float) Math.sqrt(dx * dx + dz * dz) / radius;
                if (u > 1) continue;
                int surface = Basin.surface(t, lx, lz);
                // Columns whose surface is within 12 blocks of the chunk floor are left alone, so
                // later steps always have room to dig.
                if (surface <= t.minY + 12) continue;
                // One roll per column and pass drives both the cave collapse and crumble's
                // top-block choice.
                float r = Basin.roll(seed + pass * 7919L, lx, pass, lz);
                fracture(t, lx, lz, surface, pass, u);
                if (r < PaleChoirStrike.CORE) collapseCave(t, lx, lz, surface);
                surface = Basin.surface(t, lx, lz);
                crumble(t, lx, lz, surface, pass, u, r);
                surface = Basin.surface(t, lx, lz);
                sink(t, lx, lz, surface, pass);
                surface = Basin.surface(t, lx, lz);
                ring(t, lx, lz, surface, pass, u, r);
            }
        }
    }

    /** Shift the breakable blocks and air of the column from {@code fromY} up down by {@code drop};
     *  the exposed top is cleared. */
    private static void shiftDown(ChunkEdit t, int lx, int lz, int fromY, int drop) {
        int top = t.top(lx, lz);
        // Never moves the lowest two layers of the chunk.
        int from = Math.max(fromY, t.minY + 2);
        if (drop <= 0 || top < from) return;
        for (int y = from; y <= top; y++) {
            class_2680 kept = t.get(lx, y, lz);
            // Blocks that are neither breakable nor air stay put and are not copied down.
            if (!Basin.breakable(kept) && !kept.method_26215()) continue;
            if (y - drop >= t.minY) t.set(lx, y - drop, lz, kept);
        }
        // Clears the top drop layers; with top 80, drop 3 and from 60, layers 78 to 80 are cleared
        // after 60..80 moved down to 57..77.
        for (int y = Math.max(top - drop + 1, from); y <= top; y++) t.clear(lx, y, lz);
    }

    /** Non-air, fluid-free blocks that are neither ground, one of the excluded blocks, nor this mod's own. */
    private static boolean built(class_2680 bs) {
        return !bs.method_26215()
                && bs.method_26227().method_15769()
                && !Basin.groundLike(bs)
                && !bs.method_26164(class_3481.field_15475)
                && !bs.method_26164(class_3481.field_15503)
                && !bs.method_27852(class_2246.field_9987)
                && !bs.method_26164(class_3481.field_15462)
                && !bs.method_26164(class_3481.field_20339)
                && !bs.method_27852(class_2246.field_10479)
                && !bs.method_27852(class_2246.field_10214)
                && !bs.method_27852(class_2246.field_10112)
                && !bs.method_27852(class_2246.field_10477)
                && !class_7923.field_41175.method_10221(bs.method_26204()).method_12836().equals("downfall");
    }

    /** Structural fracture: built blocks near the surface either turn into falling rubble or vanish. */
    private void fracture(ChunkEdit t, int lx, int lz, int surface, int pass, float u) {
        int top = t.top(lx, lz);
        int floorY = Math.max(surface - 24, t.minY + 2);
        // Weakness rises with pass and falls outward: pass 0 at the centre gives 0.192, pass 7 at
        // the edge 0.464.
        float weak = (0.16f + 0.06f * pass) * (1.2f - 0.4f * u);
        for (int y = floorY; y <= top; y++) {
            class_2680 bs = t.get(lx, y, lz);
            if (!built(bs)) continue;
            float r = Basin.roll(seed + 101L * pass, lx, y, lz);
            if (r >= weak) continue;
            // The lower 55% of the weak band becomes rubble, the rest is removed outright.
            if (r < weak * 0.55f) {
                t.set(lx, y, lz, ModBlocks.RUBBLE.method_9564());
                class_2338 at = new class_2338(lx, y, lz);
                // The delay grows with the roll, from 2 up to about 12 ticks.
                t.level.method_39279(at, ModBlocks.RUBBLE, 2 + (int) (r * 40));
            } else {
                t.clear(lx, y, lz);
            }
        }
    }

    /** The first air pocket of three or more blocks under the surface collapses: the column above drops into it. */
    private void collapseCave(ChunkEdit t, int lx, int lz, int surface) {
        int floorY = Math.max(t.minY + 6, surface - 48);
        int run = 0;
        // Starts three below the surface so a dip at the top does not count as a cave; a pocket
        // still open at floorY never collapses.
        for (int y = surface - 3; y >= floorY; y--) {
            class_2680 bs = t.get(lx, y, lz);
            boolean air = bs.method_26215();
            if (air) { run++; continue; }
            if (run >= 3) {
                // Air fills y+1 to y+run, so y+run+1 is the ceiling; e.g. floor 40 and run 4 shift
                // from 45 down by 4, filling 41 to 44.
                int ceilingTop = y + run + 1;
                shiftDown(t, lx, lz, ceilingTop, run);
                return;
            }
            run = 0;
        }
    }

    /** Hills at least five blocks above the basin surface settle a little; ground below the new top
     *  partly turns to hollowstone and the top may turn to shale or rubble. */
    private void crumble(ChunkEdit t, int lx, int lz, int surface, int pass, float u, float r) {
        // Height of the column above the strike's surfaceY reference.
        int above = surface - surfaceY;
        if (above < 5) return;
        // A hill 20 above at the centre drops round(20 × 0.07 × 1.1) = 2; any qualifying hill
        // drops at least 1.
        int drop = Math.max(1, Math.round(above * 0.07f * (1.1f - 0.3f * u)));
        shiftDown(t, lx, lz, surface - 22, drop);
        int now = Basin.surface(t, lx, lz);
        for (int y = now - 9; y <= now - 3; y++) {
            if (y <= t.minY) continue;
            class_2680 bs = t.get(lx, y, lz);
            // Roughly 30% of ground blocks between nine and three below the new top become
            // hollowstone.
            if (Basin.groundLike(bs) && Basin.roll(seed + 211L * pass, lx, y, lz) < 0.30f) {
                t.set(lx, y, lz, ModBlocks.HOLLOWSTONE.method_9564());
            }
        }
        class_2680 topBs = t.get(lx, now, lz);
        if (Basin.groundLike(topBs)) {
            // Reuses the column roll: below 0.35 shale, 0.35 to 0.55 rubble, otherwise the top is
            // kept.
            if (r < 0.35f) t.set(lx, now, lz, ModBlocks.POWDERED_SHALE.method_9564());
            else if (r < 0.55f) t.set(lx, now, lz, ModBlocks.RUBBLE.method_9564());
        }
    }

    /** Sinkholes: bowl-shaped drops deepened by one eighth of their depth each pass, with shale
     *  or resonant stone on the new floor. */
    private void sink(ChunkEdit t, int lx, int lz, int surface, int pass) {
        for (Sinkhole h : sinkholes) {
            double dx = lx + .5 - h.x, dz = lz + .5 - h.z;
            double d = Math.sqrt(dx * dx + dz * dz);
            if (d >= h.radius) continue;
            float u = (float) (d / h.radius);
            float smooth = 1 - u * u;
            // target depends only on the seed and column, not the pass, so the per-pass steps
            // below add up exactly.
            float target = h.depth * smooth * (0.85f + 0.3f * Basin.bumps(seed, lx, lz, 5, 1));
            // Each pass moves the rounded difference between cumulative eighths; target 10 gives
            // steps 1,2,1,1,1,2,1,1, totalling 10 after pass 7.
            int want = Math.round(target * (pass + 1) / 8f);
            int have = Math.round(target * pass / 8f);
            int move = want - have;
            if (move <= 0) continue;
            shiftDown(t, lx, lz, surface - 36, move);
            surface = Basin.surface(t, lx, lz);
            float r = Basin.roll(seed + 307L * pass, lx, surface, lz);
            // Inside 0.7 of the bowl radius the new floor is 60% shale; beyond that, ground
            // becomes resonant stone 45% of the time.
            if (d < h.radius * 0.7 && r < 0.60f) {
                t.set(lx, surface, lz, ModBlocks.POWDERED_SHALE.method_9564());
            } else if (r < 0.45f && Basin.groundLike(t.get(lx, surface, lz))) {
                t.set(lx, surface, lz, ModBlocks.RESONANT_STONE.method_9564());
            }
            // A sinkhole with nothing to move this pass falls through to the next one instead.
            return; // at most one sinkhole per column per pass
        }
    }

    /** Listed surface blocks may turn into acoustic glass; bare ground may turn into resonant stone. */
    private void ring(ChunkEdit t, int lx, int lz, int surface, int pass, float u, float r) {
        class_2680 bs = t.get(lx, surface, lz);
        float f = Basin.roll(seed + 401L * pass, lx, surface, lz);
        if (bs.method_26164(class_3481.field_15466) || bs.method_27852(class_2246.field_10255)
                || bs.method_27852(class_2246.field_10460)
                || bs.method_27852(class_2246.field_10033) || bs.method_26164(class_3481.field_15490)) {
            // Listed blocks get a 30% chance of acoustic glass and never reach the ground test
            // below.
            if (f < 0.30f) {
                t.set(lx, surface, lz, ModBlocks.ACOUSTIC_GLASS.method_9564());
            }
            return;
        }
        // Chance grows with the pass, from 6% on pass 0 to 20% on pass 7.
        if (Basin.groundLike(bs) && f < 0.06f + 0.02f * pass) {
            t.set(lx, surface, lz, ModBlocks.RESONANT_STONE.method_9564());
        }
    }

    private void pulverise(ChunkEdit t) {
        float core = radius * CORE;
        for (int lx = t.minX; lx < t.minX + 16; lx++) {
            for (int lz = t.minZ; lz < t.minZ + 16; lz++) {
                double dx = lx + .5 - cx, dz = lz + .5 - cz;
                float d = (float) Math.sqrt(dx * dx + dz * dz), u = d / radius;
                // Matches the chunk filter in start(): columns out to 1.1 radii are handled,
                // beyond the resonance radius.
                if (u > SCATTER) continue;
                int surface = Basin.surface(t, lx, lz);
                if (surface <= t.minY + 12) continue;
                float r = Basin.roll(seed + 503L, lx, surface, lz);

                if (d < core) {
                    float interior = d / core;
                    // At the centre the floor sits 10 below surfaceY before bumps; at the core
                    // edge only 3 below.
                    int floorY = surfaceY - 3 - Math.round(7 * (1 - interior * interior)
                            + 2 * Basin.bumps(seed, lx, lz, 6, 1));
                    int top = t.top(lx, lz);
                    for (int y = floorY + 1; y <= top; y++) t.clear(lx, y, lz);
                    // power 0 gives 10 layers and power 1 gives 16, written from floorY downwards,
                    // stopping at minY + 1.
                    int beds = 10 + Math.round(6 * power);
                    for (int y = floorY; y >= Math.max(floorY - beds, t.minY + 1); y--) {
                        class_2680 bs = t.get(lx, y, lz);
                        if (!Basin.breakable(bs) && !bs.method_26215()) continue;
                        float f = Basin.roll(seed + 601L, lx, y, lz);
                        // The three layers nearest the floor are always shale; deeper, rolls of
                        // 0.75 to 0.88 give hollowstone, 0.88 and over resonant stone.
                        class_2680 put = y < floorY - 2 && f >= .75f
                                ? f < .88f ? ModBlocks.HOLLOWSTONE.method_9564()
                                : ModBlocks.RESONANT_STONE.method_9564()
                                : ModBlocks.POWDERED_SHALE.method_9564();
                        t.set(lx, y, lz, put);
                    }
                } else if (u < 0.57f) {
                    // Inner ring: the top ground layers turn partly to hollowstone and resonant stone.
                    for (int y = surface - 5; y <= surface; y++) {
                        // The ring covers columns from 0.45 to 0.57 of the radius; among ground
                        // blocks in the top six layers, 40% become hollowstone and 30% resonant
                        // stone.
                        if (y <= t.minY) continue;
                        class_2680 bs = t.get(lx, y, lz);
                        if (!Basin.groundLike(bs)) continue;
                        float f = Basin.roll(seed + 701L, lx, y, lz);
                        if (f < .4f) t.set(lx, y, lz, ModBlocks.HOLLOWSTONE.method_9564());
                        else if (f < .7f) t.set(lx, y, lz, ModBlocks.RESONANT_STONE.method_9564());
                    }
                } else if (r < (1.1f - u) * .5f && Basin.groundLike(t.get(lx, surface, lz))) {
                    // The chance falls from about 0.27 at u = 0.57 to 0.05 at u = 1.0 and 0 at u =
                    // 1.1; shale is laid on top of the ground, not replacing it.
                    t.set(lx, surface + 1, lz, ModBlocks.POWDERED_SHALE.method_9564());
                }
            }
        }
    }
}
