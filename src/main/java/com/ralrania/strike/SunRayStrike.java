package com.ralrania.strike;

import com.ralrania.network.Net;
import com.ralrania.platform.Platform;
import com.ralrania.registry.ModBlocks;
import com.ralrania.skill.CoreBlast;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.world.ChunkEdit;
import com.ralrania.world.DeadWorld;
import com.ralrania.world.Gusts;
import com.ralrania.world.Landings;
import com.ralrania.world.Reaper;
import com.ralrania.world.TerrainEngine;
import com.ralrania.world.UndoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.server.MinecraftServer;

/**
 * The sun ray: bores a shaft at the target, keeps rupturing and cracking the ground around living players,
 * and ends in a finale blast that throws debris, carves a crater with a lava lake, cleaves fissures and
 * sends gusts and shockwaves outward.
 */
public class SunRayStrike extends Strike {

    /** Gravity used for the finale's debris flights. */
    public static final float DEBRIS_GRAVITY = -14f;
    /** Gusts reach no chunk farther than this from the center. */
    private static final double GUST_REACH = 3000.0;
    /** Width of the band beside a rift that sinks with its drop. */
    private static final float DROP_BAND = 14f;

    private final double cx, cz;
    private final double radius;
    private final class_5819 random;
    private int nextRupture = -1;
    /** Debris thrown by the finale, tracked until it lands and crashes. */
    private final Landings landings = new Landings(level);
    /** Rifts anchored at the caster, opened at their start times; random rifts near players follow later. */
    private List<CoreBlast.Rift> casterRifts = List.of();
    private int nextRift = -1;
    private final List<ShockHit> shocks = new ArrayList<>();

    private record ShockHit(int tick, UUID player, double distance) {}

    public SunRayStrike(int id, class_3218 level, class_3222 caster, class_243 target, float yaw,
                        StrikeParams params, long seed, @Nullable UndoLog undo) {
        super(id, Skill.SUN_RAY, level, caster, target, yaw, params, seed, undo);
        this.cx = target.field_1352;
        this.cz = target.field_1350;
        // The bore radius comes from the strike size.
        this.radius = params.size();
        this.random = class_5819.method_43049(seed);
    }

    @Override public double reach() { return Double.MAX_VALUE; }

    @Override
    public void start() {
        class_3222 caster = casterPlayer();
        if (caster != null) {
            // The caster's rifts are anchored at the caster's position, not at the target.
            this.casterRifts = CoreBlast.casterRifts(seed, caster.method_23317(), caster.method_23321());
        }
        int halo = 3;
        // Flooring before `>> 4` gives the right chunk for negative coordinates too; for example,
        // -5.2 floors to -6, which shifts to chunk -1.
        int minX = class_3532.method_15357(cx - radius - halo) >> 4;
        int maxX = class_3532.method_15357(cx + radius + halo) >> 4;
        int minZ = class_3532.method_15357(cz - radius - halo) >> 4;
        int maxZ = class_3532.method_15357(cz + radius + halo) >> 4;
        for (int xx = minX; xx <= maxX; xx++) {
            for (int zz = minZ; zz <= maxZ; zz++) {
                class_1923 pos = new class_1923(xx, zz);
                double dist = nearest(pos, cx, cz);
                // Corner chunks of the range whose nearest point lies beyond the halo are skipped.
                if (dist > radius + halo) continue;
                // Farther chunks are bored later: a delay of 25 at the center and 26.5 at one
                // radius, slightly more in the halo.
                schedule(pos, 25f + (float) (dist / radius) * 1.5f, dist, edit -> bore(edit));
            }
        }
    }

    /**
     * This is the distance from (x, z) to the nearest point of the chunk's square, or zero when
     * the point lies inside. The +1 puts the far edge on the outer face of the last block.
     */
    private static double nearest(class_1923 pos, double x, double z) {
        double dx = Math.max(Math.max(pos.method_8326() - x, 0), x - (pos.method_8327() + 1));
        double dz = Math.max(Math.max(pos.method_8328() - z, 0), z - (pos.method_8329() + 1));
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** The shaft: every column inside the radius is cleared above the floor, which gets one block set; the
     *  three-block rim around it is scorched. */
    private void bore(ChunkEdit edit) {
        int floorY = edit.minY + 3;
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double dx = x + 0.5 - cx, dz = z + 0.5 - cz;
                double dist = Math.sqrt(dx * dx + dz * dz);
                if (dist <= radius) {
                    edit.clearColumn(x, z, floorY + 1, edit.maxY);
                    edit.set(x, floorY, z, class_2246.field_10164.method_9564());
                } else if (dist <= radius + 3) {
                    int top = edit.top(x, z);
                    for (int y = floorY; y <= top; y++) {
                        class_2680 state = edit.get(x, y, z);
                        if (state.method_26215() || !state.method_26227().method_15769()) continue;
                        // Blocks within 1.5 of the bore's edge get the hot palette.
                        edit.set(x, y, z, scorched(x, y, z, dist - radius < 1.5));
                    }
                }
            }
        }
    }

    /** The scorch palette, hot or cooled, chosen deterministically per block. */
    private class_2680 scorched(int x, int y, int z, boolean hot) {
        // The pick comes from a hash of the position, so the same block always gets the same
        // palette entry. Hot splits 45/30/25 and cooled splits 35/25/20/20.
        float r = hash(key(x, y, z));
        if (hot) return r < 0.45f ? ModBlocks.MOLTEN_SLAG.method_9564()
                : r < 0.75f ? class_2246.field_10092.method_9564() : class_2246.field_23869.method_9564();
        return r < 0.35f ? class_2246.field_23869.method_9564() : r < 0.6f ? class_2246.field_22091.method_9564()
                : r < 0.8f ? ModBlocks.COOLED_SLAG.method_9564()
                : class_2246.field_10092.method_9564();
    }

    @Override
    protected void onTick() {
        int descent = at(25f);
        // Empty the shaft's cylinder every 4 ticks for 3 seconds after impact.
        if (age >= descent && age <= descent + 60 && (age - descent) % 4 == 0) {
            // The box reaches 64 below the world bottom and 256 above its top. The predicate trims
            // it from a square to the circle.
            class_238 column = new class_238(cx - radius, level.method_31607() - 64, cz - radius,
                    cx + radius, level.method_31600() - 1 + 256, cz + radius);
            double r2 = radius * radius;
            Reaper.reap(level, column, p -> (p.field_1352 - cx) * (p.field_1352 - cx)
                            + (p.field_1350 - cz) * (p.field_1350 - cz) <= r2,
                    params, casterPlayer(), Reaper.Spare.EVACUATE,
                    p -> p.method_1031(0, 40, 0).method_1031(radius + 20, 0, 0));
        }
        // Ruptures: the interval shrinks as the strike goes on and with more living players.
        int first = at(39f), last = at(100f);
        if (age >= first && age < last) {
            // The floor of 1 keeps this from dividing by zero if `first` equals `last`.
            float prog = (float) (age - first) / Math.max(1, last - first);
            // A negative value means none is scheduled yet, so the first rupture fires at `first`.
            if (nextRupture < 0 || age >= nextRupture) {
                rupture(prog);
                int players = Math.max(1, livingPlayers().size());
                float wait = class_3532.method_16439(prog, 46f, 9f);
                // For example, at prog 0 with 4 players the wait is 46 / 2 = 23 ticks. At prog 1
                // with 16 players, 9 / 4 rounds to 2, which the minimum raises to 4.
                nextRupture = age + Math.max(4, Math.round(wait / (float) Math.sqrt(players)));
            }
        }
        // The caster's rifts open at their own start times; random rifts open near every other living player.
        for (CoreBlast.Rift rift : casterRifts) if (now(rift.start())) openRift(rift);
        if (age >= at(43f) && age < at(95f) && (nextRift < 0 || age >= nextRift)) {
            // The age is converted to seconds at 20 ticks each, then scaled by the strike speed.
            float seconds = age * params.speed() / 20f;
            for (class_3222 p : livingPlayers()) {
                if (p.method_5667().equals(caster)) continue; // the caster's rifts are anchored separately
                openRift(CoreBlast.near(random, p.method_23317(), p.method_23321(), seconds, 16f, 60f));
            }
            nextRift = age + params.ticks(9f + random.method_43057() * 5f);
        }
        // Small tears in the ground around every living player.
        if (age >= first && age < at(134f) - 100 && age % 6 == 0) tear();
        if (now(94f)) command("time set 11600");
        if (now(100f)) {
            finale();
        }
        // Shockwaves reach each player once their scheduled tick arrives.
        Iterator<ShockHit> it = shocks.iterator();
        while (it.hasNext()) {
            ShockHit s = it.next();
            // Hits are removed when due even if the player has left or died. Only a living player
            // still in this level feels it.
            if (age < s.tick) continue;
            it.remove();
            class_3222 p = level.method_8503().method_3760().method_14602(s.player);
            if (p != null && p.method_37908() == level && p.method_5805()) shockwave(p, s.distance);
        }
        landings.tick(age, this::crash);
        if (now(134f)) DeadWorld.kill(level, new class_243(cx, surfaceY, cz));
    }

    private List<class_3222> livingPlayers() {
        List<class_3222> out = new ArrayList<>();
        for (class_3222 p : level.method_18456()) {
            if (!p.method_7325()) out.add(p);
        }
        return out;
    }

    private void command(String cmd) {
        MinecraftServer server = level.method_8503();
        server.method_3734().method_44252(server.method_3739().method_9217(), cmd);
    }

    private int groundAt(int x, int z) {
        return Landings.groundAt(level, x, z);
    }

    /** One rupture: a sampled blast, a carved bowl, and a shock around it. */
    private void rupture(float prog) {
        List<class_3222> ps = livingPlayers();
        double ox, oz;
        // With no living players the rupture always centers on the strike; otherwise it does so
        // 15% of the time.
        if (ps.isEmpty() || random.method_43057() < 0.15f) { ox = cx; oz = cz; }
        else { class_3222 p = ps.get(random.method_43048(ps.size())); ox = p.method_23317(); oz = p.method_23321(); }
        float ang = random.method_43057() * 6.2831855f;
        // Lands 18 to 168 blocks from the chosen origin.
        double dist = 18 + random.method_43057() * 150;
        int x = class_3532.method_15357(ox + class_3532.method_15362(ang) * dist);
        int z = class_3532.method_15357(oz + class_3532.method_15374(ang) * dist);
        // Ruptures land only in chunks this lookup returns; otherwise this rupture is dropped.
        if (level.method_14178().method_21730(x >> 4, z >> 4) == null) return;
        int y = level.method_8624(class_2902.class_2903.field_13203, x, z) - 1;
        // The size is 4 to 10 at the start and grows by up to 8 more by the end.
        float size = 4 + random.method_43057() * 6 + prog * 8;
        class_243 c = new class_243(x + 0.5, y + 0.5, z + 0.5);
        // The piece count is 30 + 7 × size, capped at 150. For example, size 4 gives 58 and size
        // 18 hits the cap.
        List<Net.Piece> pieces = Landings.sample(level, random, c, size, Math.min(150, 30 + Math.round(size * 7)), (dx, dy, dz) -> {
            // The +0.5 keeps the center column from dividing by zero.
            double r = Math.sqrt(dx * dx + dz * dz) + 0.5;
            float vup = 7 + random.method_43057() * 14;
            float out = 1.5f + random.method_43057() * 5f;
            float gain = random.method_43057() < 0.2f ? 2f : 1f;
            return new float[]{(float) (dx / r) * out, vup, (float) (dz / r) * out, gain, 14 + random.method_43057() * 10};
        });
        carve(c, size, 0.8, false);
        Reaper.shock(level, new class_238(c, c).method_1014(size * 3.0), c, size, size * 3.0, 4 + prog * 6, casterPlayer());
        send(new Net.BlastPayload(0, c, size, random.method_43055(), pieces), c, 640);
    }

    /** Schedules a bowl-shaped crater in every chunk the radius (plus a two-block rim) touches. */
    private void carve(class_243 c, float r, double keep, boolean lava) {
        int minX = class_3532.method_15357(c.field_1352 - r - 2) >> 4, maxX = class_3532.method_15357(c.field_1352 + r + 2) >> 4;
        int minZ = class_3532.method_15357(c.field_1350 - r - 2) >> 4, maxZ = class_3532.method_15357(c.field_1350 + r + 2) >> 4;
        long now = level.method_8510();
        for (int xx = minX; xx <= maxX; xx++) {
            for (int zz = minZ; zz <= maxZ; zz++) {
                class_1923 pos = new class_1923(xx, zz);
                if (nearest(pos, c.field_1352, c.field_1350) > r + 2) continue;
                TerrainEngine.schedule(level, pos, now, 0.0, null, edit -> bowl(edit, c, r, keep, lava));
            }
        }
    }

    private void bowl(ChunkEdit edit, class_243 c, float r, double keep, boolean lava) {
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double dx = x + 0.5 - c.field_1352, dz = z + 0.5 - c.field_1350;
                double d2 = dx * dx + dz * dz;
                // Columns in the two-block ring outside r only get their rim scorched.
                if (d2 > (r + 2) * (r + 2)) continue;
                int top = edit.top(x, z);
                if (d2 > r * r) {
                    // Outside the bowl: scorch the surface block of the rim.
                    int gy = edit.ground(x, z) - 1;
                    class_2680 g = edit.get(x, gy, z);
                    if (!g.method_26215() && g.method_26227().method_15769() && g.method_26214(edit.level, class_2338.method_49637(x, gy, z)) >= 0) {
                        edit.set(x, gy, z, scorched(x, gy, z, false));
                    }
                    continue;
                }
                // The floor follows a sphere squashed by `keep`. For example, with r = 10 and keep
                // = 0.8 it is 8 below center at the middle and 6.4 below at 6 blocks out.
                int floor = class_3532.method_15357(c.field_1351 - Math.sqrt(r * r - d2) * keep);
                for (int y = top; y > floor; y--) {
                    class_2680 state = edit.get(x, y, z);
                    if (state.method_26215()) continue;
                    // Unbreakable blocks, those with negative hardness, survive the bowl.
                    if (state.method_26214(edit.level, class_2338.method_49637(x, y, z)) < 0) continue;
                    edit.set(x, y, z, AIR);
                }
                // The bowl's floor is scorched, hot where asked or at random, with scattered fire on top.
                class_2680 under = edit.get(x, floor, z);
                if (!under.method_26215() && under.method_26227().method_15769() && under.method_26214(edit.level, class_2338.method_49637(x, floor, z)) >= 0) {
                    // The `+ 7` offset makes the hot roll independent of the palette roll
                    // `scorched` makes for the same block.
                    edit.set(x, floor, z, scorched(x, floor, z, lava || hash(key(x, floor, z) + 7) < 0.3f));
                    if (hash(key(x, floor + 1, z)) < 0.12f) {
                        edit.set(x, floor + 1, z, class_2246.field_10036.method_9564());
                    }
                }
            }
        }
    }

    private static final class_2680 AIR = class_2246.field_10124.method_9564();

    private void send(Net.BlastPayload payload, class_243 near, double range) {
        for (class_3222 p : level.method_18456()) {
            if (p.method_19538().method_1022(near) <= range) Platform.INSTANCE.send(p, payload);
        }
    }

    /** Around each living player, up to three surface blocks are torn out and sent as small debris. */
    private void tear() {
        for (class_3222 p : livingPlayers()) {
            List<Net.Piece> pieces = new ArrayList<>();
            class_243 c = p.method_19538();
            for (int i = 0; i < 3; i++) {
                float ang = random.method_43057() * 6.2831855f;
                double dist = 5 + random.method_43057() * 24;
                int x = class_3532.method_15357(c.field_1352 + class_3532.method_15362(ang) * dist);
                int z = class_3532.method_15357(c.field_1350 + class_3532.method_15374(ang) * dist);
                if (level.method_14178().method_21730(x >> 4, z >> 4) == null) continue;
                int y = level.method_8624(class_2902.class_2903.field_13197, x, z) - 1;
                class_2338 bp = new class_2338(x, y, z);
                class_2680 state = level.method_8320(bp);
                // Air, blocks holding fluid or a block entity, and unbreakable blocks are never
                // torn.
                if (state.method_26215() || !state.method_26227().method_15769() || state.method_31709()
                        || state.method_26214(level, bp) < 0) continue;
                level.method_8652(bp, AIR, 3);
                // Offsets are relative to the player, the payload's center.
                pieces.add(new Net.Piece(class_2248.method_9507(state),
                        (float) (x + 0.5 - c.field_1352), (float) (y + 0.5 - c.field_1351), (float) (z + 0.5 - c.field_1350),
                        (random.method_43057() - 0.5f) * 0.8f, 1f + random.method_43057() * 2f, (random.method_43057() - 0.5f) * 0.8f,
                        1f, 22 + random.method_43057() * 8));
            }
            if (pieces.isEmpty()) continue;
            send(new Net.BlastPayload(1, c, 1f, random.method_43055(), pieces), c, 160);
        }
    }

    /** The finale: debris thrown on ballistic flights, a crater with a lava lake, fissures, gusts, and a
     *  shockwave scheduled for every living player by distance. */
    private void finale() {
        int scx = class_3532.method_15357(cx), scz = class_3532.method_15357(cz);
        // The finale is never smaller than 110, even for a narrow shaft.
        float size = (float) Math.max(radius * 1.4, 110);
        // The ground is sampled six blocks past the shaft's edge, because the center column has
        // been bored down to the floor.
        int groundAbove = groundAt(class_3532.method_15357(cx + radius + 6), scz);
        class_243 ctr = new class_243(cx, groundAbove, cz);
        // Debris is drawn from a sphere a quarter of the size below ground, with radius 0.8 of the
        // size.
        List<Net.Piece> pieces = Landings.sample(level, random, ctr.method_1031(0, -size * 0.25, 0), size * 0.8f, 320, (dx, dy, dz) -> {
            float azim = random.method_43057() * 6.2831855f;
            // Elevation is 25 to 70 degrees, converted to radians.
            float elev = (25 + random.method_43057() * 45) * 0.017453292f;
            float speed = 26 + random.method_43057() * 40;
            float gain = 2 + random.method_43057() * 2.5f;
            float vx = class_3532.method_15362(azim) * class_3532.method_15362(elev) * speed;
            float vy = class_3532.method_15374(elev) * speed;
            float vz = class_3532.method_15374(azim) * class_3532.method_15362(elev) * speed;
            float settle = Landings.flight(level, ctr.field_1352 + dx, ctr.field_1351 + dy, ctr.field_1350 + dz, vx, vy, vz, DEBRIS_GRAVITY);
            return new float[]{vx, vy, vz, gain, settle};
        });
        landings.addFlights(age, ctr, pieces);
        // With a keep of 0.55 the crater is shallower than a rupture bowl, and its whole floor
        // scorches hot.
        carve(ctr, size, 0.55, true);
        lavaLake(ctr, size * 0.38f);
        cleave(CoreBlast.plan(seed, cx, cz, size), 100f, true);
        gusts(size);
        for (class_3222 p : livingPlayers()) {
            double dx = p.method_23317() - cx, dz = p.method_23321() - cz;
            double d = Math.sqrt(dx * dx + dz * dz);
            // The shock travels 140 blocks per time unit, the same rate the gusts use. For
            // example, 700 blocks away it lands at 105.
            shocks.add(new ShockHit(at(100f + (float) (d / 140.0)), p.method_5667(), d));
        }
        Reaper.reap(level, new class_238(ctr, ctr).method_1009(size * 1.1, 512, size * 1.1),
                p -> (p.field_1352 - cx) * (p.field_1352 - cx) + (p.field_1350 - cz) * (p.field_1350 - cz) <= size * size,
                params, casterPlayer(), Reaper.Spare.STAY, p -> p);
        Reaper.shock(level, new class_238(ctr, ctr).method_1009(size * 3.0, 256, size * 3.0), ctr, size, size * 3.0, 20, casterPlayer());
        for (class_3222 p : level.method_18456()) {
            // Every player in the level gets the finale, whatever their distance.
            Platform.INSTANCE.send(p, new Net.BlastPayload(2, ctr, size, seed, pieces));
        }
    }

    /** A landed piece of debris carves a small crater and shocks what is around it. */
    private void crash(Landings.Landing l) {
        int bx = class_3532.method_15357(l.x()), bz = class_3532.method_15357(l.z());
        int by = groundAt(bx, bz) - 1;
        // For example, a scale of 2 gives a crater radius of 4.1.
        float pr = 1.5f + l.scale() * 1.3f;
        class_243 c = new class_243(l.x(), by + 0.5, l.z());
        carve(c, pr, 0.75, random.method_43057() < 0.4f);
        // The shock needs the chunk returned here, while the crater is scheduled regardless.
        if (level.method_14178().method_21730(bx >> 4, bz >> 4) != null) {
            Reaper.shock(level, new class_238(c, c).method_1014(pr * 2.5), c, pr, pr * 2.5, 6, casterPlayer());
        }
        send(new Net.BlastPayload(3, c, pr, random.method_43055(), List.of()), c, 400);
    }

    /** A lava pool in the crater, up to four blocks deep at the center, sealed by one block beneath. */
    private void lavaLake(class_243 c, float r) {
        int minX = class_3532.method_15357(c.field_1352 - r) >> 4, maxX = class_3532.method_15357(c.field_1352 + r) >> 4;
        int minZ = class_3532.method_15357(c.field_1350 - r) >> 4, maxZ = class_3532.method_15357(c.field_1350 + r) >> 4;
        for (int xx = minX; xx <= maxX; xx++) {
            for (int zz = minZ; zz <= maxZ; zz++) {
                class_1923 pos = new class_1923(xx, zz);
                if (nearest(pos, c.field_1352, c.field_1350) > r) continue;
                // At 101.5 this runs after the finale's bowl, which `carve` schedules at the
                // current level time. The pool therefore fills the finished crater rather than
                // being cleared by it.
                schedule(pos, 101.5f, 0, edit -> {
                    for (int x = edit.minX; x < edit.minX + 16; x++) {
                        for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                            double dx = x + 0.5 - c.field_1352, dz = z + 0.5 - c.field_1350;
                            double d2 = dx * dx + dz * dz;
                            if (d2 > r * r) continue;
                            int y = edit.ground(x, z) - 1;
                            // The pool is 4 deep at the center, 2 at half radius, and 1 at the
                            // edge.
                            int depth = 1 + (int) (3 * (1 - Math.sqrt(d2) / r));
                            for (int dy = 0; dy < depth; dy++) edit.set(x, y - dy, z, class_2246.field_10164.method_9564());
                            edit.set(x, y - depth, z, class_2246.field_10092.method_9564());
                        }
                    }
                });
            }
        }
    }

    /** Schedules the fissures' cracks in every loaded chunk they touch; timed cracks reach each chunk when
     *  their earliest point there does, untimed ones at once. */
    private void cleave(List<CoreBlast.Fissure> fissures, float base, boolean lava) {
        Map<Long, Float> touched = new HashMap<>();
        for (CoreBlast.Fissure f : fissures) {
            for (int i = 0; i < f.xs().length; i++) {
                // Untimed fissures all use 0, so every chunk opens at once.
                float seconds = lava ? f.reachTime(i) : 0f;
                float pad = f.widthAt(f.along()[i]) + 3;
                int minX = class_3532.method_15357(f.xs()[i] - pad) >> 4, maxX = class_3532.method_15357(f.xs()[i] + pad) >> 4;
                int minZ = class_3532.method_15357(f.zs()[i] - pad) >> 4, maxZ = class_3532.method_15357(f.zs()[i] + pad) >> 4;
                for (int xx = minX; xx <= maxX; xx++) {
                    // Keeping the minimum schedules each chunk at the earliest time any fissure
                    // point near it is reached.
                    for (int zz = minZ; zz <= maxZ; zz++) touched.merge(class_1923.method_8331(xx, zz), seconds, Math::min);
                }
            }
        }
        for (var entry : touched.entrySet()) {
            class_1923 pos = new class_1923(entry.getKey());
            if (level.method_14178().method_21730(pos.field_9181, pos.field_9180) == null) continue;
            float seconds = entry.getValue();
            float when = lava ? base + seconds : base;
            // Lava fissures open at `base` plus their reach time. The others open at the current
            // level time.
            TerrainEngine.schedule(level, pos, lava ? timeOf(when) : level.method_8510(), seconds, null,
                    edit -> crack(edit, fissures, 0f));
        }
    }

    /** Opens a rift: a narrow crack first, the full crack with its drop 0.9 seconds later, and the rift's
     *  path sent to nearby players. */
    private void openRift(CoreBlast.Rift rift) {
        CoreBlast.Fissure f = rift.fissure();
        // The guide is 40% as wide and half as deep as the rift.
        CoreBlast.Fissure guide = new CoreBlast.Fissure(f.xs(), f.zs(), f.along(), f.start(),
                f.width() * 0.4f, f.depth() * 0.5f);
        Map<Long, Float> touched = new HashMap<>();
        for (int i = 0; i < f.xs().length; i++) {
            float seconds = rift.reachTime(i);
            // The pad also covers the band that sinks beside the rift.
            float pad = f.widthAt(f.along()[i]) + DROP_BAND + 3;
            int minX = class_3532.method_15357(f.xs()[i] - pad) >> 4, maxX = class_3532.method_15357(f.xs()[i] + pad) >> 4;
            int minZ = class_3532.method_15357(f.zs()[i] - pad) >> 4, maxZ = class_3532.method_15357(f.zs()[i] + pad) >> 4;
            for (int xx = minX; xx <= maxX; xx++) {
                // Each chunk keeps the earliest reach time of any rift point whose padded box
                // covers it.
                for (int zz = minZ; zz <= maxZ; zz++) touched.merge(class_1923.method_8331(xx, zz), seconds, Math::min);
            }
        }
        List<CoreBlast.Fissure> guideList = List.of(guide), fullList = List.of(f);
        for (var entry : touched.entrySet()) {
            class_1923 pos = new class_1923(entry.getKey());
            if (level.method_14178().method_21730(pos.field_9181, pos.field_9180) == null) continue;
            float seconds = entry.getValue();
            TerrainEngine.schedule(level, pos, timeOf(seconds), seconds, null, edit -> crack(edit, guideList, 0f));
            // The full crack, with its drop, follows the narrow guide 0.9 seconds later in the
            // same chunk.
            TerrainEngine.schedule(level, pos, timeOf(seconds + 0.9f), seconds, null, edit -> crack(edit, fullList, rift.drop()));
        }
        double[] caret = CoreBlast.pointAt(f, f.length() * 0.5f);
        class_243 origin = new class_243(f.xs()[0], 0, f.zs()[0]);
        float[] xs = new float[f.xs().length], zs = new float[f.zs().length];
        for (int i = 0; i < xs.length; i++) {
            // Offsets from the first point stay small, so they keep their precision as floats far
            // from the world origin.
            xs[i] = (float) (f.xs()[i] - origin.field_1352);
            zs[i] = (float) (f.zs()[i] - origin.field_1350);
        }
        Net.RiftPayload payload = new Net.RiftPayload(id, rift.start(), origin, f.width(), xs, zs);
        for (class_3222 p : level.method_18456()) {
            double dx = p.method_23317() - caret[0], dz = p.method_23321() - caret[1];
            // Only players within 700 blocks of the rift's midpoint receive its path.
            if (dx * dx + dz * dz < 700.0 * 700.0) Platform.INSTANCE.send(p, payload);
        }
    }

    /** Carves the fissures through one chunk: an open cleft inside the width with a floor at its depth, a
     *  scorched edge just outside, and with a drop the land on one side sinks toward the crack. */
    private void crack(ChunkEdit edit, List<CoreBlast.Fissure> fissures, float drop) {
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double px = x + 0.5, pz = z + 0.5;
                double best = Double.MAX_VALUE;
                float width = 0, depth = 0;
                double side = 0;
                for (CoreBlast.Fissure f : fissures) {
                    double[] xs = f.xs(), zs = f.zs();
                    for (int i = 0; i + 1 < xs.length; i++) {
                        double ax = xs[i], az = zs[i], bx = xs[i + 1], bz = zs[i + 1];
                        // Skip segments whose bounds are more than 8 blocks away from this column,
                        // or, with a drop, farther than the drop band past the segment's start
                        // width, its widest point as the crack tapers.
                        double reach = drop > 0 ? f.widthAt(f.along()[i]) + DROP_BAND : 8;
                        if (Math.min(ax, bx) > px + reach || Math.max(ax, bx) < px - reach
                                || Math.min(az, bz) > pz + reach || Math.max(az, bz) < pz - reach) continue;
                        double vx = bx - ax, vz = bz - az;
                        double len2 = vx * vx + vz * vz;
                        // The column is projected onto the segment, clamped to its ends. A segment
                        // shorter than about 0.001 blocks counts as a point.
                        double t = len2 < 1e-6 ? 0 : class_3532.method_15350(((px - ax) * vx + (pz - az) * vz) / len2, 0.0, 1.0);
                        double qx = ax + vx * t, qz = az + vz * t;
                        double d = Math.sqrt((px - qx) * (px - qx) + (pz - qz) * (pz - qz));
                        if (d < best) {
                            best = d;
                            // The sign tells which side of the segment the column lies on.
                            side = vx * (pz - az) - vz * (px - ax);
                            float along = (float) class_3532.method_16436(t, f.along()[i], f.along()[i + 1]);
                            width = f.widthAt(along);
                            depth = f.depthAt(along);
                        }
                    }
                }
                // The positive side sinks most at the crack's edge, fading out across the band.
                if (drop > 0 && side > 0 && best > width && best <= width + DROP_BAND) {
                    // For example, a drop of 6 at 7 blocks past the width sinks round(6 × 0.5) = 3
                    // blocks.
                    int sink = Math.round(drop * (float) (1.0 - (best - width) / DROP_BAND));
                    if (sink > 0) sink(edit, x, z, sink);
                }
                // Columns more than 2.5 blocks outside the width are left alone, apart from any
                // sinking above.
                if (best > width + 2.5) continue;
                int gy = edit.ground(x, z) - 1;
                if (best > width) {
                    class_2680 here = edit.get(x, gy, z);
                    if (!here.method_26215() && here.method_26227().method_15769()
                            && here.method_26214(edit.level, class_2338.method_49637(x, gy, z)) >= 0) {
                        // Within 1.2 blocks of the cleft the edge is scorched hot.
                        edit.set(x, gy, z, scorched(x, gy, z, best - width < 1.2));
                    }
                } else {
                    // Deepest along the spine, shallower toward the walls, always at least two blocks.
                    double k = best / Math.max(0.5, width);
                    // For example, with depth 6 the spine floor is 8 below ground, while at the
                    // wall (k = 1) it is only 2 below.
                    int floor = gy - (int) Math.round(depth * Math.sqrt(Math.max(0.0, 1.0 - k * k)) + 2.0);
                    for (int y = edit.top(x, z); y > floor; y--) {
                        class_2680 s = edit.get(x, y, z);
                        if (s.method_26215()) continue;
                        if (s.method_26214(edit.level, class_2338.method_49637(x, y, z)) < 0) continue;
                        edit.set(x, y, z, AIR);
                    }
                    // The floor and the block under it are replaced only when the floor block is
                    // breakable.
                    if (edit.get(x, floor, z).method_26214(edit.level, class_2338.method_49637(x, floor, z)) >= 0) {
                        edit.set(x, floor, z, class_2246.field_10164.method_9564());
                        edit.set(x, floor - 1, z, class_2246.field_10092.method_9564());
                    }
                }
            }
        }
    }

    /** A shockwave reaching one player: a shock from behind them and a few fissures cleaved around them. */
    private void shockwave(class_3222 player, double distance) {
        class_243 c = player.method_19538();
        class_243 away = new class_243(c.field_1352 - cx, 0, c.field_1350 - cz);
        // A player exactly at the center is treated as lying along +x.
        if (away.method_1027() < 1e-4) away = new class_243(1, 0, 0);
        away = away.method_1029();
        // The shock source sits 24 blocks from the player toward the center.
        class_243 eye = c.method_1020(away.method_1021(24));
        // The strength is 18 at the center and decays with distance; for example, about 9.2 at 500
        // blocks.
        float hp = (float) (4 + 14 * Math.exp(-distance / 500.0));
        Reaper.shock(level, new class_238(c, c).method_1009(40, 24, 40), eye, 10.0, 64.0, hp, casterPlayer());
        // Two or three fissures near the player, seeded per player.
        List<CoreBlast.Fissure> fs = new ArrayList<>();
        // Seeding from the player's id gives each player their own fissures, repeatable within one
        // strike.
        class_5819 rng = class_5819.method_43049(seed ^ player.method_5667().getLeastSignificantBits());
        for (int i = 0, n = 2 + rng.method_43048(2); i < n; i++) {
            float heading = rng.method_43057() * 6.2831855f;
            float gap = 14 + rng.method_43057() * 36;
            float side = rng.method_43057() * 6.2831855f;
            // Each fissure starts 60 blocks back along its heading, offset sideways by `gap`, so
            // it walks past the player.
            double gx = c.field_1352 + class_3532.method_15362(side) * gap - class_3532.method_15362(heading) * 60;
            double gz = c.field_1350 + class_3532.method_15374(side) * gap - class_3532.method_15374(heading) * 60;
            fs.add(CoreBlast.walk(rng, gx, gz, heading, 90 + rng.method_43057() * 80, 0,
                    1.8f + rng.method_43057(), 6 + rng.method_43057() * 5));
        }
        cleave(fs, 0, false);
        Net.BlastPayload rupture = new Net.BlastPayload(3, c, 6, rng.method_43055(), List.of());
        send(rupture, c, 200);
    }

    /** Lowers one column by {@code by} blocks, unless a block in it holds a block entity or is unbreakable. */
    private void sink(ChunkEdit edit, int x, int z, int by) {
        int top = edit.top(x, z);
        // The column shifts down from at most 12 blocks below ground, and never below `minY + 1`.
        int bottom = Math.max(edit.minY + 1, edit.ground(x, z) - 12);
        // The check reaches `top + by`, since those rows are the sources of the copy. One blocked
        // block anywhere leaves the whole column unchanged.
        for (int y = bottom; y <= top + by; y++) {
            class_2680 state = edit.get(x, y, z);
            if (state.method_31709() || state.method_26214(edit.level, class_2338.method_49637(x, y, z)) < 0) return;
        }
        // Each row copies the block from `by` rows above. Going upward matters, because every
        // source row is read before this loop overwrites it.
        for (int y = bottom; y <= top; y++) edit.set(x, y, z, edit.get(x, y + by, z));
    }

    /** Gusts blow through loaded chunks outside the crater, reaching each later the farther it lies. */
    private void gusts(float r) {
        for (long packed : DeadWorld.loaded(level)) {
            class_1923 pos = new class_1923(packed);
            double dx = pos.method_33940() + 0.5 - cx, dz = pos.method_33942() + 0.5 - cz;
            double d = Math.sqrt(dx * dx + dz * dz);
            // Chunks inside 0.8 of the crater radius, or beyond `GUST_REACH`, get no gust.
            if (d < r * 0.8) continue;
            if (d > GUST_REACH) continue;
            // For example, a chunk 1400 blocks out is reached at 110.
            schedule(pos, 100f + (float) (d / 140.0), d,
                    edit -> Gusts.blow(level, undo, random, edit, dx, dz));
        }
    }

}
