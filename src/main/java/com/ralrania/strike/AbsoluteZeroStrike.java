/*
 * Schedules per-chunk world edits when started and fires two entity phases at fixed ticks, all
 * from a center, radius, power, seeded random and crater shape that the constructor fixes. start
 * queues a freeze edit for every chunk whose footprint comes within the radius, and a basin carve
 * for chunks within twice the crater radius; farther chunks get later times in both passes. On
 * ticking, freezeEveryone runs first and affects living entities inside the circle. shatter runs
 * at the carve pass's base time: it reaps the crater core, shocks a wider ring and sends a burst
 * of flying pieces to nearby players.
 */
package com.ralrania.strike;

import com.ralrania.network.Net;
import com.ralrania.platform.Platform;
import com.ralrania.registry.ModBlocks;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.world.Basin;
import com.ralrania.world.Freeze;
import com.ralrania.world.Landings;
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
import net.minecraft.class_2248;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * Freezes the zone and every living entity in it, then shatters a crater basin out of the frozen
 * ground and throws ice shards out of it.
 */
public class AbsoluteZeroStrike extends Strike {

    public static final float FREEZE_SPEED = 240f;
    /**
     * Divides distance in the carve delay, so a chunk 100 blocks out starts carving 0.5 after the
     * base time of 21.096.
     */
    public static final float SHATTER_SPEED = 200f;
    /**
     * Fraction of the radius used for the crater shape and the shatter core; the carve pass
     * reaches chunks out to twice this, so 1.2 times the radius.
     */
    public static final float CRATER = 0.60f;

    private final double cx;
    private final double cz;
    private final float radius;
    private final float power;
    private final class_5819 random;
    private final ZeroPalette palette = new ZeroPalette();
    private final Basin.Shape crater;

    public AbsoluteZeroStrike(int id, class_3218 level, class_3222 caster, class_243 target, float yaw,
                              StrikeParams params, long seed, @Nullable UndoLog undo) {
        super(id, Skill.ABSOLUTE_ZERO, level, caster, target, yaw, params, seed, undo);
        // Snaps the center to the middle of the target's block, so a target x of -3.2 gives cx =
        // -4 + 0.5 = -3.5.
        this.cx = class_3532.method_15357(target.field_1352) + 0.5;
        this.cz = class_3532.method_15357(target.field_1350) + 0.5;
        this.radius = params.size();
        // Places the size between the skill's min and max size and clamps it to 0..1; with min 10,
        // max 110 and size 60, power is 0.5.
        this.power = class_3532.method_15363((radius - Skill.ABSOLUTE_ZERO.minSize)
                / (Skill.ABSOLUTE_ZERO.maxSize - Skill.ABSOLUTE_ZERO.minSize), 0f, 1f);
        // Seeded from the strike seed, so the shard rolls in shatter repeat for the same seed and
        // the same call order.
        this.random = class_5819.method_43049(seed);
        float craterRadius = radius * CRATER;
        // The crater spans 60% of the radius; the last argument is 8% of that, capped at 8, so
        // radius 100 gives a crater of 60 and a value of 4.8.
        this.crater = new Basin.Shape(cx, cz, craterRadius, 0.08f, 0.14f,
                Math.min(craterRadius * 0.08f, 8));
    }

    @Override
    public double reach() {
        // Players within this distance of the center receive the shard payload; radius 50 gives
        // 600.
        return radius * 2.0 + 500.0;
    }

    @Override
    public void start() {
        // max(1f, 1.2f) is always 1.2, so the chunk scan covers a square of 1.2 radii; floor then
        // >> 4 turns block coordinates into chunk indices, rounding down for negatives too.
        double outer = radius * Math.max(1f, 1.2f);
        for (int minCx = class_3532.method_15357(cx - outer) >> 4, maxCx = class_3532.method_15357(cx + outer) >> 4,
             minCz = class_3532.method_15357(cz - outer) >> 4, maxCz = class_3532.method_15357(cz + outer) >> 4,
             chunkX = minCx; chunkX <= maxCx; chunkX++) {
            for (int chunkZ = minCz; chunkZ <= maxCz; chunkZ++) {
                class_1923 pos = new class_1923(chunkX, chunkZ);
                double near = nearest(pos, cx, cz);
                if (near < radius) {
                    // Freeze time rises linearly from 16.099 at the center to about 19.759 at the
                    // edge; a chunk half a radius out gets about 17.929.
                    float when = 16.099f + (float) (near / radius) * 3.6599991f;
                    schedule(pos, when, near, edit -> Freeze.freeze(edit, cx, cz, radius, seed));
                }
                if (near < radius * CRATER * 2.0) {
                    float when = 21.096f + (float) (near / SHATTER_SPEED);
                    // The carve passes the distance shifted by 1000, so its value is always above
                    // the freeze entry's value for the same chunk.
                    schedule(pos, when, near + 1_000.0, edit -> Basin.carve(edit, crater, palette, seed, power));
                }
            }
        }
    }

    /** The nearest distance from the strike center to any point inside this chunk's footprint. */
    private static double nearest(class_1923 pos, double x, double z) {
        // Each axis gap is zero while the point lies inside the chunk's span; for a chunk covering
        // blocks 0 to 15, x = 20 gives dx = 4 and x = -5 gives dx = 5.
        double dx = Math.max(Math.max(pos.method_8326() - x, 0), x - (pos.method_8327() + 1));
        double dz = Math.max(Math.max(pos.method_8328() - z, 0), z - (pos.method_8329() + 1));
        return Math.sqrt(dx * dx + dz * dz);
    }

    @Override
    protected void onTick() {
        // Each phase fires only on the single tick where age equals the converted time; the
        // shatter time matches the carve base time.
        if (age == at(20.059f)) freezeEveryone();
        if (age == at(21.096f)) shatter();
    }

    /** Freezes, slows and strikes every living entity within the radius. */
    private void freezeEveryone() {
        class_243 center = new class_243(cx, surfaceY, cz);
        // The box is a square of the radius with 96 blocks up and down; the distance test below
        // trims its corners to a circle.
        class_238 box = new class_238(center, center).method_1009(radius, 96, radius);
        double radius2 = radius * radius;
        for (class_1297 entity : level.method_8333((class_1297) null, box, e -> e instanceof class_1309)) {
            double dx = entity.method_23317() - cx;
            double dz = entity.method_23321() - cz;
            if (dx * dx + dz * dz > radius2) continue;
            class_1309 living = (class_1309) entity;
            // Raises the value read by method_32312 to at least 600 without lowering a larger
            // value already there.
            living.method_32317(Math.max(living.method_32312(), 600));
            living.method_6092(new class_1293(class_1294.field_5909, 300, 3));
            living.method_6092(new class_1293(class_1294.field_5901, 300, 2));
            Reaper.strike(level, living, level.method_48963().method_48836(), params);
        }
    }

    private void shatter() {
        class_243 center = new class_243(cx, surfaceY, cz);
        double core = radius * CRATER;
        // The reap covers only the circle of the crater core; the last lambda maps a position 24
        // up and radius + 16 along x, passed with the EVACUATE spare mode.
        class_238 box = new class_238(center, center).method_1009(core, 96, core);
        Reaper.reap(level, box,
                p -> (p.field_1352 - cx) * (p.field_1352 - cx) + (p.field_1350 - cz) * (p.field_1350 - cz)
                        <= core * core,
                params, casterPlayer(), Reaper.Spare.EVACUATE,
                p -> p.method_1031(0, 24, 0).method_1031(radius + 16.0, 0, 0));
        // The shock reaches 1.6 radii, with the core radius as its inner bound.
        Reaper.shock(level, new class_238(center, center).method_1009(radius * 1.6, 96, radius * 1.6), center,
                core, radius * 1.6, 8f, casterPlayer());

        // The piece count grows with size: radius 100 gives 50 + 25 = 75.
        int count = 50 + Math.round(radius / 4f);
        int ice = class_2248.method_9507(ModBlocks.CRYSTALLINE_ICE.method_9564());
        List<Net.Piece> pieces = new ArrayList<>();
        for (Net.Piece piece : Landings.sample(level, random, center, (float) core, count,
                (dx, dy, dz) -> {
                    // The horizontal distance is floored at 1 so that pieces near the center don't
                    // divide by almost zero; pieces fly outward at 18 to 48 and upward at 12 to
                    // 38, with a scale of 0.5 to 1.6.
                    double flat = Math.max(1, Math.sqrt(dx * dx + dz * dz));
                    float speed = 18f + random.method_43057() * 30f;
                    float vx = (float) (dx / flat) * speed, vz = (float) (dz / flat) * speed;
                    float vy = 12f + random.method_43057() * 26f;
                    float s = 0.5f + random.method_43057() * 1.1f;
                    float life = Landings.flight(level, center.field_1352 + dx, center.field_1351 + dy + 2,
                            center.field_1350 + dz, vx, vy, vz, -14f);
                    return new float[]{vx, vy, vz, s, life};
                })) {
            // Each piece has an 80% chance to show crystalline ice instead of its sampled block.
            int state = random.method_43057() < 0.8f ? ice : piece.state();
            pieces.add(new Net.Piece(state, piece.x(), piece.y(), piece.z(),
                    piece.vx(), piece.vy(), piece.vz(), piece.scale(), piece.life()));
        }
        Net.BlastPayload payload = new Net.BlastPayload(9, center, (float) core, seed, pieces);
        for (class_3222 player : level.method_18456()) {
            // The payload goes only to players within reach of the center.
            if (player.method_19538().method_1022(center) <= reach()) Platform.INSTANCE.send(player, payload);
        }
    }
}
