/*
 * Runs a falling-moon impact. start queues chunk edits that carve a basin, drop boulders near the
 * rim, shave the ring beyond it and blow gusts, and each edit is delayed by its distance divided
 * by 180 on top of a 22-unit lead. onTick fires impact once age reaches at(22) and then reaps
 * entities in the footprint for 40 ticks. It also delivers queued shockwaves to distant players
 * and lets Landings hand landed ejecta to crash, which cuts small craters. Boulder and ejecta
 * placement draw from a generator seeded with seed, so the same seed gives the same layout.
 */
package com.ralrania.strike;

import com.ralrania.network.Net;
import com.ralrania.platform.Platform;
import com.ralrania.registry.ModBlocks;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.world.Basin;
import com.ralrania.world.ChunkEdit;
import com.ralrania.world.CraterPalette;
import com.ralrania.world.Gusts;
import com.ralrania.world.Landings;
import com.ralrania.world.Reaper;
import com.ralrania.world.TerrainEngine;
import com.ralrania.world.UndoLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

public class MoonfallStrike extends Strike {
    private static final class_2680 AIR = class_2246.field_10124.method_9564();
    public static final float DEPTH = 0.22f;
    public static final float MOUND = 0.50f;
    public static final float MOUND_HEIGHT = 60f;
    /**
     * Ring limits as multiples of radius: shaving covers 1.35r to 2.2r, gusts reach 2.8r, and
     * RAIN_REACH scales both the payload range and the shockwave limit.
     */
    public static final float SHAVE_REACH = 2.2f;
    public static final float GUST_REACH = 2.8f;
    public static final float RAIN_REACH = 4.0f;
    /**
     * Downward acceleration used both to solve the ejecta launch speed and in Landings.flight.
     */
    public static final float GRAVITY = -14f;

    /**
     * Impact center, snapped to the middle of the target block, so cx = floor(x) + 0.5.
     */
    private final double cx, cz;
    private final float radius, power;
    private final class_5819 random;

    private final Basin.Shape shape;
    private final MoonfallPalette palette = new MoonfallPalette();
    private final Landings landings = new Landings(level);
    /**
     * Delayed shockwaves waiting for their tick; onTick drains them.
     */
    private final List<ShockHit> shocks = new ArrayList<ShockHit>();

    private record ShockHit(int tick, UUID player, double distance) { }

    public MoonfallStrike(int id, class_3218 level, class_3222 caster, class_243 target, float yaw,
                          StrikeParams params, long seed, @Nullable UndoLog undo) {
        super(id, Skill.MOONFALL, level, caster, target, yaw, params, seed, undo);
        this.cx = class_3532.method_15357(target.field_1352) + 0.5;
        this.cz = class_3532.method_15357(target.field_1350) + 0.5;
        this.radius = params.size();
        // Normalises radius within the skill's size range and clamps it to 0..1; for example, min
        // 20, max 120 and radius 70 give 0.5.
        this.power = class_3532.method_15363((radius - Skill.MOONFALL.minSize)
                / (Skill.MOONFALL.maxSize - Skill.MOONFALL.minSize), 0f, 1f);
        this.random = class_5819.method_43049(seed);
        // The last argument is 0.38 of radius capped at MOUND_HEIGHT, so every radius above about
        // 158 gets 60.
        this.shape = new Basin.Shape(cx, cz, radius, DEPTH, MOUND,
                Math.min(radius * 0.38f, MOUND_HEIGHT));
    }

    public Basin.Shape shape() {
        return shape;
    }

    @Override
    public double reach() {
        // Range for sending the blast payload; for example, radius 50 gives 840 blocks.
        return radius * RAIN_REACH + 640;
    }

    @Override
    public void start() {
        // Lead time that matches at(22) in onTick; each edit adds distance/180, so a chunk 360
        // blocks out runs at 24.
        float start = 22f;

        double ejecta = radius * 2.0f;
        // Chunk bounds of the square around the 2r ejecta circle; the nearest() test then drops
        // corner chunks that don't reach the circle.
        int minCX = class_3532.method_15357(cx - ejecta) >> 4, maxCX = class_3532.method_15357(cx + ejecta) >> 4;
        int minCZ = class_3532.method_15357(cz - ejecta) >> 4, maxCZ = class_3532.method_15357(cz + ejecta) >> 4;
        for (int cxx = minCX; cxx <= maxCX; cxx++) {
            for (int czz = minCZ; czz <= maxCZ; czz++) {
                class_1923 pos = new class_1923(cxx, czz);
                double d = nearest(pos, cx, cz);
                if (d > ejecta) {
                    continue;
                }
                float when = start + (float) (d / 180.0);
                schedule(pos, when, d, edit -> Basin.carve(edit, shape, palette, seed, power));
            }
        }

        // Count grows with radius, so radius 70 gives 10 + 5 = 15 boulders.
        int boulders = 10 + Math.round(radius / 14f);
        for (int i = 0; i < boulders; i++) {
            float angle = random.method_43057() * 6.2831855f;
            // Boulders sit 0.58r to 1.28r from center and are 2 to 5.5 in size at power 0, or 2 to
            // 8 at power 1.
            float d = radius * (0.58f + random.method_43057() * 0.7f);
            float size = 2f + random.method_43057() * (3.5f + 2.5f * power);
            double bx = cx + class_3532.method_15362(angle) * d, bz = cz + class_3532.method_15374(angle) * d;
            // Each boulder gets its own seed, mixed from the strike seed and its index, so lumps
            // differ yet repeat for the same seed.
            long s = seed ^ key(i, 3, i * 7);

            // Every chunk touched by the boulder's bounding square gets the lump, 0.6 after the
            // carve wave reaches that chunk.
            int minBX = class_3532.method_15357(bx - size) >> 4, maxBX = class_3532.method_15357(bx + size) >> 4;
            int minBZ = class_3532.method_15357(bz - size) >> 4, maxBZ = class_3532.method_15357(bz + size) >> 4;
            for (int cxx = minBX; cxx <= maxBX; cxx++) {
                for (int czz = minBZ; czz <= maxBZ; czz++) {
                    class_1923 pos = new class_1923(cxx, czz);
                    float when = start + (float) (nearest(pos, cx, cz) / 180.0) + 0.6f;
                    schedule(pos, when, d, edit -> Basin.lump(edit, bx, bz, size, s,
                            MoonfallPalette::boulder));
                }
            }
        }

        // Loaded chunks around the center, bounded by 1.215r and 2.8r. Chunks within 2.2r are
        // shaved, and all of them are blown 0.05 later.
        for (Gusts.Target t : Gusts.loadedChunksAround(level, cx, cz,
                radius * 1.35f * 0.9, radius * GUST_REACH)) {
            float when = start + (float) (t.distance() / 180.0);
            if (t.distance() <= radius * SHAVE_REACH) {
                schedule(t.pos(), when, t.distance(), this::shave);
            }
            schedule(t.pos(), when + 0.05f, t.distance() + 0.5,
                    edit -> Gusts.blow(level, undo, random, edit, t.awayX(), t.awayZ()));
        }
    }

    /**
     * Distance from a point to a chunk's block footprint, zero inside it; the end coordinate is
     * start + 15, so +1 gives the far edge. Chunk 0 spans 0..16, so x = 20 gives dx = 4.
     */
    private static double nearest(class_1923 pos, double ox, double oz) {
        double dx = Math.max(Math.max(pos.method_8326() - ox, 0), ox - (pos.method_8327() + 1));
        double dz = Math.max(Math.max(pos.method_8328() - oz, 0), oz - (pos.method_8329() + 1));
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Cuts each column in the 1.35r–2.2r ring down to a slope that climbs outward from the crest,
     * then resurfaces up to two blocks with rim palette blocks.
     */
    private void shave(ChunkEdit edit) {
        float skirt = radius * 1.35f;
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double dx = x + 0.5 - cx;
                double dz = z + 0.5 - cz;
                float d = (float) Math.sqrt(dx * dx + dz * dz);
                if (d < skirt || d > radius * SHAVE_REACH) {
                    continue;
                }

                // Terrain above a slope rising outward from the impact rim height is cut down
                int surface = Basin.surface(edit, x, z);
                // For example, radius 40 and d 60 give skirt 54 and a rim 2.7 above surfaceY +
                // crest, floored.
                int cellRim = class_3532.method_15357(surfaceY + shape.crest() + (d - skirt) * 0.45);
                if (surface <= cellRim) {
                    continue;
                }

                // Clears from the higher of edit.top and the surface down to just above the rim;
                // unbreakable blocks stay.
                int top = Math.max(edit.top(x, z), surface);
                for (int y = top; y > cellRim; y--) {
                    class_2680 s = edit.get(x, y, z);
                    if (!s.method_26215() && Basin.breakable(s)) {
                        edit.set(x, y, z, AIR);
                    }
                }

                // k runs 1.35 to 2.2 here and picks the rim material. Resurfacing stops at the
                // first air, unbreakable or fluid-holding block, and a null palette result leaves
                // the block as it is.
                float k = d / radius;
                for (int depth = 0; depth < 2; depth++) {
                    int y = cellRim - depth;
                    class_2680 s = edit.get(x, y, z);
                    if (s.method_26215() || !Basin.breakable(s) || !s.method_26227().method_15769()) {
                        break;
                    }
                    class_2680 rim = palette.block(CraterPalette.Zone.RIM, k, depth, 1.0f, power,
                            Basin.roll(seed, x, y, z));
                    if (rim != null) {
                        edit.set(x, y, z, rim);
                    }
                }
            }
        }
    }

    @Override
    protected void onTick() {
        // 22 is the same lead that start uses for the terrain wave.
        int impact = at(22);
        if (age == impact) {
            impact();
        }

        // Reaps at impact and every fourth tick after it, 11 times up to impact + 40. Only
        // entities inside the radius circle count, and the evacuation target is 40 up and radius +
        // 20 along +x.
        if (age >= impact && age <= impact + 40 && (age - impact) % 4 == 0) {
            class_238 area = new class_238(cx - radius, level.method_31607() - 64, cz - radius,
                    cx + radius, level.method_31600() - 1 + 256, cz + radius);
            double r2 = radius * radius;
            Reaper.reap(level, area, p -> (p.field_1352 - cx) * (p.field_1352 - cx)
                            + (p.field_1350 - cz) * (p.field_1350 - cz) <= r2,
                    params, casterPlayer(), Reaper.Spare.EVACUATE,
                    p -> p.method_1031(0, 40, 0).method_1031(radius + 20, 0, 0));
        }

        // Each due entry is removed even if its player is offline, in another level or dead, so
        // each shock fires at most once.
        Iterator<ShockHit> it = shocks.iterator();
        while (it.hasNext()) {
            ShockHit h = it.next();
            if (age < h.tick) {
                continue;
            }
            it.remove();
            class_3222 player = level.method_8503().method_3760().method_14602(h.player);
            if (player != null && player.method_37908() == level && player.method_5805()) {
                shockwave(player, h.distance);
            }
        }

        // Advances ejecta flights and passes each landing to crash.
        landings.tick(age, this::crash);
    }

    private void impact() {
        class_243 imp = new class_243(cx, surfaceY, cz);
        double reach = radius * 2.6;
        Reaper.shock(level, new class_238(imp, imp).method_1009(reach, 256, reach),
                imp, radius, reach, 16f, casterPlayer());

        for (class_3222 p : level.method_18456()) {
            if (p.method_7325()) {
                continue;
            }
            double d = Math.sqrt((p.method_23317() - cx) * (p.method_23317() - cx)
                    + (p.method_23321() - cz) * (p.method_23321() - cz));
            // Non-spectators between 1.1r and 4r + 200 get a shockwave timed like the terrain
            // wave, so a player 360 blocks out is hit at at(24); closer players are not queued.
            if (d > radius * 1.1 && d < radius * RAIN_REACH + 200) {
                shocks.add(new ShockHit(at(22 + (float) (d / 180.0)), p.method_5667(), d));
            }
        }

        // Ejecta count: radius 50 gives 46 pieces, sampled around a point 0.08r below the impact.
        int count = 36 + Math.round(radius / 5f);
        int moon = class_2248.method_9507(ModBlocks.LUNAR_ROCK.method_9564());
        List<Net.Piece> thrown = new ArrayList<Net.Piece>();
        for (Net.Piece p : Landings.sample(level, random, imp.method_1031(0, -radius * 0.08, 0),
                radius * 0.45f, count, (ox, oy, oz) -> {
                    float az = random.method_43057() * 6.2831855f;
                    // Elevation of 35° to 70°, converted to radians.
                    float el = (35f + random.method_43057() * 35f) * 0.017453292f;
                    float range = radius * (1.2f + random.method_43057() * 2.8f);
                    // Inverts the flat-ground range formula R = v²·sin(2θ)/g, with sin floored at
                    // 0.2 and speed capped at 170; range 100 at 45° gives sqrt(1400) ≈ 37.4.
                    float speed = Math.min(170f,
                            (float) Math.sqrt(range * -GRAVITY / Math.max(0.2, Math.sin(2 * el))));
                    float vx = class_3532.method_15362(az) * class_3532.method_15362(el) * speed;
                    float vy = class_3532.method_15374(el) * speed;
                    float vz = class_3532.method_15374(az) * class_3532.method_15362(el) * speed;
                    float size = 1.8f + random.method_43057() * 2.6f;
                    float time = Landings.flight(level, imp.field_1352 + ox, imp.field_1351 + oy + 2,
                            imp.field_1350 + oz, vx, vy, vz, GRAVITY);
                    // Returned in the order vx, vy, vz, size, flight time, with the flight
                    // starting 2 blocks above the sampled offset.
                    return new float[] { vx, vy, vz, size, time };
                })) {
            // About 70% of pieces become lunar rock; the rest keep their sampled state.
            int state = random.method_43057() < 0.7f ? moon : p.state();
            thrown.add(new Net.Piece(state, p.x(), p.y(), p.z(),
                    p.vx(), p.vy(), p.vz(), p.scale(), p.life()));
        }
        // Registered so that landings.tick in onTick can call crash as each piece lands.
        landings.addFlights(age, imp, thrown);

        Net.BlastPayload payload = new Net.BlastPayload(7, imp, radius,
                seed, thrown);
        for (class_3222 p : level.method_18456()) {
            // Sent only to players within reach(), measured in 3D from the impact point.
            if (p.method_19538().method_1022(imp) <= reach()) {
                Platform.INSTANCE.send(p, payload);
            }
        }
    }

    /**
     * Shocks from a point 24 blocks nearer the center than the player; a player at the center uses
     * +x.
     */
    private void shockwave(class_3222 player, double distance) {
        class_243 pos = player.method_19538();
        class_243 away = new class_243(pos.field_1352 - cx, 0, pos.field_1350 - cz);
        away = away.method_1027() < 1.0E-4 ? new class_243(1, 0, 0) : away.method_1029();
        class_243 imp = pos.method_1020(away.method_1021(24));
        // Damage decays beyond the rim: 15 at d = r, and for radius 40 at d = 100 it is 3 + 12·e⁻¹
        // ≈ 7.4, falling toward 3.
        float dmg = (float) (3.0 + 12.0 * Math.exp(-(distance - radius) / (radius * 1.5)));
        Reaper.shock(level, new class_238(pos, pos).method_1009(40, 24, 40),
                imp, 10.0, 64.0, dmg, casterPlayer());
    }

    /**
     * Cuts a small basin where an ejecta piece lands, at 0.4 of the strike's power, scheduled at
     * the current game time with no delay. It reaps and shocks nearby entities only when that
     * chunk is loaded.
     */
    private void crash(Landings.Landing c) {
        int x = class_3532.method_15357(c.x()), z = class_3532.method_15357(c.z());
        int y = Landings.groundAt(level, x, z) - 1;
        // Crater size comes from the piece scale, so scale 1 gives 4.7; chunks are scheduled out
        // to twice that.
        float size = 2.5f + c.scale() * 2.2f;
        class_243 pos = new class_243(c.x(), y + 0.5, c.z());

        Basin.Shape local = new Basin.Shape(pos.field_1352, pos.field_1350, size, 0.30f, 0.30f,
                Math.min(2.0f, size * 0.20f));
        // The seed mixes in the landing position, so each crater varies yet repeats for the same
        // strike.
        long s = seed ^ key(x, y, z);
        double reach = size * 2.0f;
        int minX = class_3532.method_15357(pos.field_1352 - reach) >> 4;
        int maxX = class_3532.method_15357(pos.field_1352 + reach) >> 4;
        int minZ = class_3532.method_15357(pos.field_1350 - reach) >> 4;
        int maxZ = class_3532.method_15357(pos.field_1350 + reach) >> 4;
        long now = level.method_8510();
        for (int cxx = minX; cxx <= maxX; cxx++) {
            for (int czz = minZ; czz <= maxZ; czz++) {
                class_1923 cp = new class_1923(cxx, czz);
                if (nearest(cp, pos.field_1352, pos.field_1350) > reach) {
                    continue;
                }
                TerrainEngine.schedule(level, cp, now, 0.0, undo,
                        edit -> Basin.carve(edit, local, palette, s, power * 0.4f));
            }
        }

        if (level.method_14178().method_21730(x >> 4, z >> 4) != null) {
            double kr2 = size * size;
            Reaper.reap(level, new class_238(pos, pos).method_1009(size, 24, size),
                    p -> (p.field_1352 - pos.field_1352) * (p.field_1352 - pos.field_1352)
                            + (p.field_1350 - pos.field_1350) * (p.field_1350 - pos.field_1350) <= kr2,
                    params, casterPlayer(), Reaper.Spare.STAY, p -> p);
            Reaper.shock(level, new class_238(pos, pos).method_1014(size * 3.0),
                    pos, size, size * 3.0, 7f, casterPlayer());
        }

        // The id-6 blast payload is sent within 520 blocks whether or not the chunk is loaded.
        Gusts.send(level, new Net.BlastPayload(6, pos, size,
                        random.method_43055(), List.of()), pos, 520.0);
    }
}
