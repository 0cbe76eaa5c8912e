/*
 * Stages a volcano as chunk-keyed terrain tasks and per-tick effects. start() schedules the shaft,
 * sixty cone rises, three ash passes and a final set pass by chunk, time and ordering key, each
 * sized from the growth curve. onTick() reaps and shocks around the vent at one moment, then
 * throughout the eruption window calls fountain() every 10 ticks and burn() every 5. fountain()
 * registers bomb flights with landings; landings.tick hands each landing to bomb(), which carves a
 * small crater and sets fire near it. The random field is shared, so the call order of these
 * methods decides the values each one draws.
 */
package com.ralrania.strike;

import com.ralrania.network.Net;
import com.ralrania.platform.Platform;
import com.ralrania.registry.ModBlocks;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.world.Basin;
import com.ralrania.world.Cones;
import com.ralrania.world.Landings;
import com.ralrania.world.Reaper;
import com.ralrania.world.TerrainEngine;
import com.ralrania.world.UndoLog;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * A volcano: a shaft is bored under the target, the cone is raised ring by ring around it,
 * ash is spread in several passes, and during the eruption lava bombs are thrown from the vent
 * while anything standing too close to it burns.
 */
public class VulcanStrike extends Strike
{
    public static final float BOMB_REACH = 3.0F;
    public static final float BUILD_SECONDS = 60.0F;
    public static final float HEIGHT = 0.55F;
    public static final float MAX_HEIGHT = 72.0F;

    private final double cx;
    private final double cz;
    private final float radius;
    private final float shaftR;
    private final float craterR;
    private final float height;

    private final class_5819 random;
    private final Landings landings;
    private int ring;

    public VulcanStrike(int effectId, class_3218 level, class_3222 caster, class_243 aim, float yaw,
        StrikeParams params, long seed, @Nullable UndoLog undo)
    {
        super(effectId, Skill.VULCAN, level, caster, aim, yaw, params, seed, undo);
        this.landings = new Landings(level);
        // The centre is snapped to the middle of the block column holding the aim point, so every
        // scheduled task shares one exact vent position.
        this.cx = class_3532.method_15357(aim.field_1352) + 0.5;
        this.cz = class_3532.method_15357(aim.field_1350) + 0.5;
        this.radius = params.size();
        // Shaft, crater and height scale with size but have bounds; radius 100 gives shaftR 4,
        // craterR 16 and height 55, while radius 200 hits the 72 cap.
        this.shaftR = Math.max(3f, radius * 0.04f);
        this.craterR = Math.max(6f, radius * 0.16f);
        this.height = Math.min(MAX_HEIGHT, radius * HEIGHT);
        this.random = class_5819.method_43049(seed);
    }

    @Override
    public double reach()
    {
        // Players within this distance of the vent receive fountain payloads; radius 100 gives
        // 900.
        return radius * BOMB_REACH + 600.0;
    }

    // ----------------------------------------------------------------------------- timetable

    public static float growth(float ageSec)
    {
        // Build progress is 0 until 24.088 s, rises linearly over BUILD_SECONDS and is kept within
        // 0..1; at 54.088 s it is 0.5.
        return class_3532.method_15363((ageSec - 24.088f) / BUILD_SECONDS, 0f, 1f);
    }

    public float coneRadius(float ageSec)
    {
        // The base starts at a quarter of radius; at growth 0.5 it is about 0.71 radius, because
        // 0.5^0.7 ≈ 0.616.
        return radius * (0.25f + 0.75f * (float) Math.pow(growth(ageSec), 0.7));
    }

    public float coneHeight(float ageSec)
    {
        // The cone starts at 5% of height and reaches full height when growth hits 1.
        return height * (0.05f + 0.95f * (float) Math.pow(growth(ageSec), 0.85));
    }

    @Override
    public void start()
    {
        // The shaft is bored down to six blocks above the value method_31607 returns.
        int floor = level.method_31607() + 6;

        double shaftReach = shaftR + 2.0;
        // A >> 4 turns a block coordinate into a 16-wide chunk index, so these loops cover every
        // chunk touching the square around the vent.
        for (int qx = class_3532.method_15357(cx - shaftReach) >> 4; qx <= class_3532.method_15357(cx + shaftReach) >> 4; qx++)
        for (int qz = class_3532.method_15357(cz - shaftReach) >> 4; qz <= class_3532.method_15357(cz + shaftReach) >> 4; qz++)
        {
            // The shaft runs at 14.106 s, before the first rise at 25.088 s.
            schedule(new class_1923(qx, qz), 14.106f, 0.0, e -> Cones.shaft(e, cx, cz, shaftR, floor));
        }

        // One rise per second gives 60 rises, from 25.088 s to 84.088 s, the same second onTick
        // ends the eruption.
        int rises = Math.round(BUILD_SECONDS);
        for (int k = 1; k <= rises; k++)
        {
            float at = 24.088f + k;
            float r = coneRadius(at);
            float h = coneHeight(at);

            int qx0 = class_3532.method_15357(cx - r) >> 4;
            int qx1 = class_3532.method_15357(cx + r) >> 4;
            int qz0 = class_3532.method_15357(cz - r) >> 4;
            int qz1 = class_3532.method_15357(cz + r) >> 4;
            for (int qx = qx0; qx <= qx1; qx++)
            for (int qz = qz0; qz <= qz1; qz++)
            {
                class_1923 pos = new class_1923(qx, qz);
                double d = nearest(pos, cx, cz);
                // Chunks wholly outside this rise's circle are skipped, so early small rises touch
                // few chunks.
                if (d > r) continue;

                // The key grows by 1000 per rise, so as long as d stays below 1000 every chunk of
                // rise k keys below every chunk of rise k+1, with nearer chunks first inside a
                // rise.
                schedule(pos, at, d + k * 1000.0, e -> Cones.build(e, cx, cz, r, h, craterR, surfaceY, seed));
            }
        }

        float ashRadius = radius * 2.2f;
        for (int pass = 0; pass < 3; pass++)
        {
            // The ash passes run at 36.088, 52.088 and 68.088 s over 2.2 times the cone radius; p
            // copies pass because the lambda needs an effectively final value.
            float at = 36.087997f + pass * 16f;
            int p = pass;
            for (int qx = class_3532.method_15357(cx - ashRadius) >> 4; qx <= class_3532.method_15357(cx + ashRadius) >> 4; qx++)
            for (int qz = class_3532.method_15357(cz - ashRadius) >> 4; qz <= class_3532.method_15357(cz + ashRadius) >> 4; qz++)
            {
                class_1923 pos = new class_1923(qx, qz);
                if (nearest(pos, cx, cz) > ashRadius) continue;
                // Keys from 90,000 place ash after all cone rises, again ordered by distance.
                schedule(pos, at, 90_000.0 + nearest(pos, cx, cz), e -> Cones.ash(e, cx, cz, ashRadius, seed, p));
            }
        }

        float base = radius;
        for (int qx = class_3532.method_15357(cx - base) >> 4; qx <= class_3532.method_15357(cx + base) >> 4; qx++)
        for (int qz = class_3532.method_15357(cz - base) >> 4; qz <= class_3532.method_15357(cz + base) >> 4; qz++)
        {
            class_1923 pos = new class_1923(qx, qz);
            if (nearest(pos, cx, cz) > base) continue;
            // The last pass at 92.088 s, keyed 100,000, covers the base circle once the eruption
            // is over.
            schedule(pos, 92.088f, 100_000.0, e -> Cones.set(e, cx, cz, base, surfaceY));
        }
    }

    /**
     * Gives the distance from (x, z) to the nearest point of the chunk's square, or 0 when the
     * point lies inside it.
     */
    private static double nearest(class_1923 pos, double x, double z)
    {
        double dx = Math.max(Math.max(pos.method_8326() - x, 0), x - (pos.method_8327() + 1));
        double dz = Math.max(Math.max(pos.method_8328() - z, 0), z - (pos.method_8329() + 1));
        return Math.sqrt(dx * dx + dz * dz);
    }

    // ----------------------------------------------------------------------------- eruption

    @Override
    protected void onTick()
    {
        // Each timetable second is turned into a tick by at() so it can be compared with age.
        int quake = at(14.006f);
        int breach = at(24.088f);
        int ended = at(84.088f);

        if (age == quake)
        {
            class_243 vent = new class_243(cx, surfaceY, cz);
            // Around the shaft, players spared by EVACUATE are moved by radius*0.5+10 on x and 10
            // on y.
            Reaper.reap(level, new class_238(vent, vent).method_1009(shaftR + 2.0, 64, shaftR + 2.0),
                p -> true, params, casterPlayer(), Reaper.Spare.EVACUATE,
                p -> p.method_1031(radius * 0.5 + 10, 10, 0));
            Reaper.shock(level, new class_238(vent, vent).method_1009(radius, 64, radius),
                vent, shaftR, radius, 8f, casterPlayer());
        }

        if (age >= breach && age <= ended)
        {
            // The window is inclusive at both ends, so both the fountain and burn fire on the
            // breach tick and on the last tick.
            if ((age - breach) % 10 == 0) fountain();
            if ((age - breach) % 5 == 0) burn();
        }

        // This runs every tick, outside the window too, so bombs still in the air after the
        // eruption still land.
        landings.tick(age, this::bomb);
    }

    private void fountain()
    {
        // Ticks since the start are turned back into timetable seconds, so the vent follows the
        // cone's current height.
        float ageSec = (age - at(0.0f)) / 20f * params.speed();
        float h = coneHeight(ageSec);

        class_243 vent = new class_243(cx, surfaceY + h * 0.8, cz);
        // Each volley throws 4 to 8 bombs.
        int bombs = 4 + random.method_43048(5);
        int glass = class_2248.method_9507(ModBlocks.VOLCANIC_GLASS.method_9564());
        int slag = class_2248.method_9507(class_2246.field_10092.method_9564());

        List<Net.Piece> flight = new ArrayList<>(bombs);
        for (int i = 0; i < bombs; i++)
        {
            float azim = random.method_43057() * 6.2831855f;
            // Elevation is 50 to 85 degrees and speed is 28 to 70; the velocity is split into
            // components from azimuth and elevation.
            float elev = (50f + random.method_43057() * 35f) * 0.017453292f;
            float speed = 28f + random.method_43057() * 42f;
            float vx = class_3532.method_15362(azim) * class_3532.method_15362(elev) * speed;
            float vy = class_3532.method_15374(elev) * speed;
            float vz = class_3532.method_15374(azim) * class_3532.method_15362(elev) * speed;
            float scale = 1.6f + random.method_43057() * 1.2f;

            // About 60% of the bombs use the slag block state and the rest volcanic glass.
            flight.add(new Net.Piece(random.method_43057() < 0.6f ? slag : glass,
                0, 0, 0, vx, vy, vz, scale, Landings.flight(level, vent.field_1352, vent.field_1351, vent.field_1350, vx, vy, vz, -14)));
        }
        landings.addFlights(age, vent, flight);

        Net.BlastPayload payload = new Net.BlastPayload(3, vent, craterR, random.method_43055(), flight);
        // Only players within reach() of the vent get the payload.
        for (class_3222 player : level.method_18456())
            if (player.method_19538().method_1022(vent) <= reach())
                Platform.INSTANCE.send(player, payload);
    }

    private void bomb(Landings.Landing landing)
    {
        int x = class_3532.method_15357(landing.x());
        int z = class_3532.method_15357(landing.z());
        int ground = Landings.groundAt(level, x, z);
        // The crater centre sits one block below the ground level Landings.groundAt finds.
        int y = ground - 1;
        // Bomb scale of 1.6 to 2.8 gives crater radii from 3.1 to 4.3.
        float r = 1.5f + landing.scale();
        class_243 center = new class_243(landing.x(), y + 0.5, landing.z());
        // Each impact gets its own carve seed from its block position, so repeated work at a site
        // draws the same values.
        long seed = this.seed ^ key(x, y, z);

        Basin.Shape crater = new Basin.Shape(center.field_1352, center.field_1350, r, 0.30f);
        long now = level.method_8510();
        class_1923 owner = new class_1923(x >> 4, z >> 4);
        TerrainEngine.schedule(level, owner, now, 0.0, undo, e ->
        {
            Basin.carve(e, crater, (zone, k, depth, band, power, roll) -> depth == 0
                ? (roll < 0.5f ? ModBlocks.VOLCANIC_GLASS.method_9564() : ModBlocks.BASALT_COLUMN.method_9564())
                : null, seed, 0.2f);

            int top = e.top(x, z);
            // The extra block is placed only when it stays at least two below the top and the
            // space above is air.
            if (top < e.maxY - 2 && e.get(x, top + 1, z).method_26215())
                e.set(x, top + 1, z, class_2246.field_10164.method_9564());

            // scatter fire on dry ground around the impact, within this chunk only
            for (int i = 0; i < 6; i++)
            {
                int wx = x + random.method_43048(9) - 4;
                int wz = z + random.method_43048(9) - 4;
                // Positions outside this task's 16 by 16 area are skipped, so at most six fires
                // and often fewer are placed.
                if (wx < e.minX || wx >= e.minX + 16 || wz < e.minZ || wz >= e.minZ + 16) continue;
                int t = e.top(wx, wz);
                if (t >= e.maxY - 2 || !e.get(wx, t + 1, wz).method_26215() || !e.get(wx, t, wz).method_26227().method_15769()) continue;
                e.set(wx, t + 1, wz, class_2246.field_10036.method_9564());
            }
        });

        // Entity effects run only when the chunk lookup gives a non-null result.
        if (level.method_14178().method_21730(x >> 4, z >> 4) != null)
        {
            Reaper.shock(level, new class_238(center, center).method_1014(r * 3.0), center, r, r * 3.0, 5f, casterPlayer());
            for (class_1297 entity : level.method_8333(null, new class_238(center, center).method_1014(r * 2.0),
                e -> e instanceof class_1309))
                entity.method_20803(Math.max(entity.method_20802(), 100));
        }
    }

    private void burn()
    {
        float ageSec = (age - at(0.0f)) / 20f * params.speed();
        // The burn zone is half the current cone radius.
        float r = coneRadius(ageSec) * 0.5f;
        class_243 centre = new class_243(cx, surfaceY, cz);
        class_238 box = new class_238(centre, centre).method_1009(r, height + 20.0, r);
        for (class_1297 entity : level.method_8333(null, box,
            e -> e instanceof class_1309 && !e.method_7325()))
        {
            double dx = entity.method_23317() - cx;
            double dz = entity.method_23321() - cz;
            // The box is square, so corner entities outside the circle are dropped here.
            if (dx * dx + dz * dz > r * r) continue;
            if (entity instanceof class_3222 player && player.method_7337()) continue;
            // As with bombs, an existing longer burn is kept.
            entity.method_20803(Math.max(entity.method_20802(), 60));
            Reaper.strike(level, entity, level.method_48963().method_48817(), params);
        }
    }

}
