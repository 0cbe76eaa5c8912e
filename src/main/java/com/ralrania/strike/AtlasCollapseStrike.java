/*
 * Lifts the ground of each chunk whose center lies in the circle and later slams it back down
 * lower. start schedules a lift and then a slam per chunk. lift stores the carried blocks in a
 * Plate keyed by chunk position and clears them. slam removes that Plate, writes the blocks back
 * lowered by the chunk's drop, then calls impact. A slam without a prior lift for the same chunk
 * does nothing. Gust edits are queued for loaded chunks in a ring beyond the zone. Per tick,
 * entities in the circle float between the base lift and slam times, and on the slam tick crash
 * shocks them, sends debris and drives them down.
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
import com.ralrania.world.Plates;
import com.ralrania.world.Reaper;
import com.ralrania.world.UndoLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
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

/**
 * Lifts the ground of every chunk in the zone, floats the entities above it, then slams each chunk
 * back down a few blocks lower, with debris, shockwaves and gusts around it.
 */
public class AtlasCollapseStrike extends Strike {

    /**
     * Multiplies the radius for the crash shockwave's outer bound, the gust ring's outer bound and
     * reach.
     */
    public static final float SHOCK_REACH = 2.5f;
    /**
     * Drops range from 4 to 16 inclusive, 13 possible values.
     */
    public static final int DROP_MIN = 4;
    public static final int DROP_MAX = 16;

    private final double cx;
    private final double cz;
    private final float radius;
    private final float power;
    private final class_5819 random;
    private final AtlasPalette palette = new AtlasPalette();
    /**
     * Filled by lift and emptied by slam; removing the entry means a repeated slam for a chunk
     * finds nothing and returns.
     */
    private final Map<class_1923, Plate> plates = new HashMap<>();
    private final List<class_1923> zone = new ArrayList<>();

    /** One lifted chunk of ground, carried through the hang as its columns. */
    private static final class Plate {
        /**
         * Lowest y of the plate; columns[x][z][i] holds the block that stood at floor + i, or null
         * where nothing was carried.
         */
        final int floor;
        final class_2680[][][] columns = new class_2680[16][16][];
        /**
         * Fixed when the plate is lifted, so the slam always uses the same depth as dropOf gives
         * for that chunk.
         */
        final int drop;
        Plate(int floor, int drop) {
            this.floor = floor;
            this.drop = drop;
        }
    }

    public AtlasCollapseStrike(int id, class_3218 level, class_3222 caster, class_243 target, float yaw,
                               StrikeParams params, long seed, @Nullable UndoLog undo) {
        super(id, Skill.ATLAS_COLLAPSE, level, caster, target, yaw, params, seed, undo);
        this.cx = class_3532.method_15357(target.field_1352) + 0.5;
        this.cz = class_3532.method_15357(target.field_1350) + 0.5;
        this.radius = params.size();
        this.power = class_3532.method_15363((radius - Skill.ATLAS_COLLAPSE.minSize)
                / (Skill.ATLAS_COLLAPSE.maxSize - Skill.ATLAS_COLLAPSE.minSize), 0f, 1f);
        this.random = class_5819.method_43049(seed);
    }

    @Override
    public double reach() {
        // Radius 80 gives 80 * 2.5 + 600 = 800.
        return radius * SHOCK_REACH + 600.0;
    }

    public static boolean inZone(class_1923 pos, double cx, double cz, float radius) {
        // Tests the point 0.5 past the values from method_33940 and method_33942 against the
        // circle, boundary included.
        double dx = pos.method_33940() + 0.5 - cx;
        double dz = pos.method_33942() + 0.5 - cz;
        return dx * dx + dz * dz <= radius * radius;
    }

    /** Per-chunk drop depth, derived from the seed and the chunk position. */
    public static int dropOf(class_1923 pos, long seed) {
        // Multiplication binds tighter than xor, so each coordinate is scaled before it is mixed
        // into the seed; the result depends only on seed and chunk, so each chunk always gets the
        // same drop.
        long h = seed ^ pos.field_9181 * 0x9E3779B97F4A7C15L ^ pos.field_9180 * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 29;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 32;
        // floorMod keeps negative hashes in range: a remainder of 0 gives 4 and a remainder of 12
        // gives 16.
        return DROP_MIN + (int) Math.floorMod(h, (long) (DROP_MAX - DROP_MIN + 1));
    }

    @Override
    public void start() {
        // This scans only the chunk square around the circle; inZone makes the exact test.
        for (int minCx = class_3532.method_15357(cx - radius) >> 4, maxCx = class_3532.method_15357(cx + radius) >> 4,
             minCz = class_3532.method_15357(cz - radius) >> 4, maxCz = class_3532.method_15357(cz + radius) >> 4,
             chunkX = minCx; chunkX <= maxCx; chunkX++) {
            for (int chunkZ = minCz; chunkZ <= maxCz; chunkZ++) {
                class_1923 pos = new class_1923(chunkX, chunkZ);
                if (!inZone(pos, cx, cz, radius)) continue;
                zone.add(pos);
                double d = Math.sqrt(Math.pow(pos.method_33940() + 0.5 - cx, 2)
                        + Math.pow(pos.method_33942() + 0.5 - cz, 2));
                // Lift: inner chunks rise first.
                float lift = 3.0f + 9.0f + (float) (d / radius) * 1.5f;
                schedule(pos, lift, d, edit -> lift(edit, pos));
                // Slam: the plate drops back down, lower than it was.
                float slam = 3.0f + 18.9f + (float) (d / radius) * 0.3f;
                schedule(pos, slam, d + 1_000.0, edit -> slam(edit, pos));
            }
        }
        for (Gusts.Target t : Gusts.loadedChunksAround(level, cx, cz, radius * 1.05, radius * SHOCK_REACH)) {
            // Gusts start at 22.2 for chunks at the zone radius, plus 1 per 150 blocks beyond it,
            // so 150 blocks past the radius gives 23.2; the 2000 offset keeps their values above
            // those of slam entries.
            float when = 22.199999f + (float) ((t.distance() - radius) / 150.0);
            schedule(t.pos(), when, t.distance() + 2_000.0,
                    edit -> Gusts.blow(level, undo, random, edit, t.awayX(), t.awayZ()));
        }
    }

    /** Hang the natural ground. Carried columns are cleared in place; the slam puts them back. */
    private void lift(ChunkEdit edit, class_1923 pos) {
        // The first pass finds every column's top and surface, and the floor is taken from all 256
        // surfaces. Then each column from the floor to its top is copied and cleared. The height
        // is zero where the top lies below the floor. Blocks that Plates.carried rejects stay in
        // place and are left null.
        Plates.Reader reader = (x, y, z) -> edit.get(x, y, z);
        int[] surfaces = new int[256];
        int[] tops = new int[256];
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int top = Plates.top(reader, edit.minX + x, edit.minZ + z, edit.maxY - 1, edit.minY);
                tops[x * 16 + z] = top;
                surfaces[x * 16 + z] = Plates.surface(reader, edit.minX + x, edit.minZ + z, top, edit.minY);
            }
        }
        int floor = Plates.floor(surfaces);
        // The drop is fixed now, at lift time.
        Plate plate = new Plate(floor, dropOf(pos, seed));
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int top = tops[x * 16 + z];
                int height = Math.max(0, top - floor + 1);
                class_2680[] column = new class_2680[height];
                for (int i = 0; i < height; i++) {
                    int y = floor + i;
                    class_2680 state = edit.get(edit.minX + x, y, edit.minZ + z);
                    if (Plates.carried(state)) {
                        column[i] = state;
                        edit.clear(edit.minX + x, y, edit.minZ + z);
                    }
                }
                plate.columns[x][z] = column;
            }
        }
        plates.put(pos, plate);
    }

    /** Put the plate back, lowered by its drop: crushed and polished columns, compacted ground and rubble. */
    private void slam(ChunkEdit edit, class_1923 pos) {
        // Null when this chunk was never lifted or was already slammed.
        Plate plate = plates.remove(pos);
        if (plate == null) return;
        int drop = plate.drop;
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                class_2680[] column = plate.columns[x][z];
                int wx = edit.minX + x;
                int wz = edit.minZ + z;
                // Some columns come down crushed, the rest come down whole.
                float roll = Basin.roll(seed, wx, 7, wz);
                // The roll comes from the seed and the column with y fixed at 7, so the same
                // column is always crushed or always whole.
                boolean crushed = roll < 0.35f;
                boolean edge = x == 0 || z == 0 || x == 15 || z == 15;
                for (int i = 0; i < column.length; i++) {
                    class_2680 state = column[i];
                    if (state == null) continue;
                    // Floor 64, index 2 and drop 10 land at y = 56; anything at or below minY + 1
                    // is skipped.
                    int y = plate.floor + i - drop;
                    if (y <= edit.minY + 1) continue;
                    // The third is found by integer division: a column of 5 keeps only index 0,
                    // and one of 2 keeps nothing.
                    if (crushed) {
                        // A crushed column keeps only its lower third, as fractured rock.
                        if (i < column.length / 3) edit.set(wx, y, wz, ModBlocks.PRESSURE_FRACTURED_ROCK.method_9564());
                    } else {
                        class_2680 set = state;
                        // On the chunk border, ground-like blocks below the column's last entry
                        // become polished stone 85% of the time and fractured rock otherwise.
                        if (edge && Basin.groundLike(state) && i < column.length - 1) {
                            set = Basin.roll(seed, wx, y, wz) < 0.85f
                                    ? ModBlocks.SHEAR_POLISHED_STONE.method_9564()
                                    : ModBlocks.PRESSURE_FRACTURED_ROCK.method_9564();
                        }
                        edit.set(wx, y, wz, set);
                    }
                }
                // Compact the ground just below the landed plate.
                for (int y = plate.floor - drop - 1; y >= plate.floor - drop - 3 && y > edit.minY + 1; y--) {
                    class_2680 under = edit.get(wx, y, wz);
                    if (Basin.breakable(under) && !under.method_26215() && under.method_26227().method_15769()) {
                        edit.set(wx, y, wz, palette.block(CraterPalette.Zone.FLOOR, 0.5f,
                                plate.floor - drop - 1 - y, 0.5f, power, Basin.roll(seed, wx, y, wz)));
                    }
                }
                // Rubble on top of some of the whole columns.
                if (!crushed && column.length > 0 && roll > 0.70f && Basin.roll(seed, wx, 11, wz) < 0.4f) {
                    // This is one block above where the column's last entry landed, and rubble is
                    // placed there only if it is air.
                    int top = plate.floor + column.length - drop;
                    if (top < edit.maxY - 1 && edit.get(wx, top, wz).method_26215()) {
                        edit.set(wx, top, wz, ModBlocks.RUBBLE.method_9564());
                    }
                }
                // Crushed columns harden the ground beneath them.
                if (crushed) {
                    // Four below the landed floor, just beneath the three compacted blocks.
                    int bottom = plate.floor - drop - 4;
                    if (bottom > edit.minY + 1 && Basin.breakable(edit.get(wx, bottom, wz))) {
                        edit.set(wx, bottom, wz, palette.block(CraterPalette.Zone.CORE, 0f, 0, 0f, power, Basin.roll(seed, wx, bottom, wz)));
                    }
                }
            }
        }
        // Runs after all the writes so that edit.top sees the landed surface.
        impact(edit, pos);
    }

    /** One chunk's touchdown: its surface breaks up, and some chunks send debris and a shockwave. */
    private void impact(ChunkEdit edit, class_1923 pos) {
        // The center sits at the chunk's middle block at surfaceY, and debris offsets are measured
        // from it.
        int px = pos.method_8326();
        int pz = pos.method_8328();
        class_243 center = new class_243(px + 8.5, surfaceY, pz + 8.5);
        List<Net.Piece> pieces = new ArrayList<>();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int wx = edit.minX + x;
                int wz = edit.minZ + z;
                // Tops within two blocks of either height limit are skipped, which leaves room for
                // the write at top + 1.
                int top = edit.top(wx, wz);
                if (top <= edit.minY + 2 || top >= edit.maxY - 2) continue;
                class_2680 state = edit.get(wx, top, wz);
                if (state.method_26215() || !Basin.breakable(state) || !state.method_26227().method_15769()) continue;
                float roll = Basin.roll(seed, wx, 21, wz);
                // Roll bands: below 0.10 the block is cleared and, up to 10 per chunk, becomes a
                // debris piece; 0.10 to 0.30 is cleared; 0.30 to 0.42 becomes rubble; 0.42 to 0.55
                // becomes fractured rock; 0.55 and up is left alone. From 0.30 to 0.36,
                // field_10036 is also placed above the top when that block is air.
                if (roll < 0.30f) {
                    edit.clear(wx, top, wz);
                    if (roll < 0.10f && pieces.size() < 10) {
                        double dx = wx + 0.5 - center.field_1352;
                        double dz = wz + 0.5 - center.field_1350;
                        double flat = Math.max(1, Math.sqrt(dx * dx + dz * dz));
                        float speed = 8f + random.method_43057() * 14f;
                        float vx = (float) (dx / flat) * speed;
                        float vz = (float) (dz / flat) * speed;
                        float vy = 14f + random.method_43057() * 18f;
                        float life = Landings.flight(level, wx + 0.5, top + 0.5, wz + 0.5,
                                vx, vy, vz, -14f);
                        // Positions are sent relative to the chunk center, with y measured from
                        // surfaceY.
                        pieces.add(new Net.Piece(class_2248.method_9507(state), (float) dx,
                                (float) (top + 0.5 - center.field_1351),
                                (float) dz, vx, vy, vz, 0.8f + random.method_43057() * 0.9f, life));
                    }
                } else if (roll < 0.55f) {
                    edit.set(wx, top, wz, roll < 0.42f
                            ? ModBlocks.RUBBLE.method_9564()
                            : ModBlocks.PRESSURE_FRACTURED_ROCK.method_9564());
                    if (roll < 0.36f && top + 1 < edit.maxY - 1 && edit.get(wx, top + 1, wz).method_26215()) {
                        edit.set(wx, top + 1, wz, class_2246.field_10036.method_9564());
                    }
                }
            }
        }
        // About three chunks in ten send their own debris burst and shockwave.
        if (Basin.roll(seed, pos.field_9181, 5, pos.field_9180) < 0.30f) {
            // This payload may carry no pieces when no roll fell below 0.10.
            Gusts.send(level, new Net.BlastPayload(3, center, 9f, random.method_43055(), pieces), center, reach());
            Reaper.shock(level, new class_238(center, center).method_1009(28, 60, 28), center,
                    8, 28, 24f, casterPlayer());
        }
    }

    @Override
    protected void onTick() {
        // Entities float only on ticks strictly between the base lift and slam times, which are
        // the center chunk's times, and crash fires once on the slam tick.
        int lift = at(3.0f + 9f);
        int slam = at(3.0f + 18.9f);
        if (age > lift && age < slam) floatEveryone();
        if (age == slam) crash();
    }

    /**
     * While the plates hang, everything in the zone except creative players and spectators is lifted
     * towards a height that rises over time.
     */
    private void floatEveryone() {
        class_243 center = new class_243(cx, surfaceY, cz);
        class_238 box = new class_238(center, center).method_1009(radius, 80, radius);
        double radius2 = radius * radius;
        // rise goes from 0 to 1 over the 110 age steps after the lift tick, then stays at 1.
        float rise = class_3532.method_15363((age - at(3.0f + 9f)) / 110f, 0f, 1f);
        for (class_1297 entity : level.method_8333((class_1297) null, box, e -> !e.method_7325())) {
            double dx = entity.method_23317() - cx;
            double dz = entity.method_23321() - cz;
            if (dx * dx + dz * dz > radius2) continue;
            if (entity instanceof class_3222 player && player.method_7337()) continue;
            double height = entity.method_23318() - surfaceY;
            // Smoothstep of rise, scaled by 216 and raised by 4: rise 0 gives 4, 0.5 gives 112 and
            // 1 gives 220 above surfaceY.
            double want = 216.0 * (rise * rise * (3.0 - 2.0 * rise)) + 4.0;
            // Below the wanted height the entity is pushed up by 0.25, otherwise it drifts down by
            // 0.05; horizontal speed is damped by 0.9 and vertical speed is capped at 1.4.
            double up = height < want ? 0.25 : -0.05;
            class_243 v = entity.method_18798();
            entity.method_18800(v.field_1352 * 0.9, Math.min(1.4, v.field_1351 * 0.8 + up), v.field_1350 * 0.9);
            entity.method_5762(0.0, 0.0, 0.0);
            // field_6017 is reset every float tick, so the hang itself builds none; crash then
            // sets it to the height.
            entity.field_6017 = 0.0f;
            if (entity instanceof class_1309 living) living.method_38785();
        }
    }

    /** The moment it all comes back down: a shockwave, a debris burst and everyone slammed downwards. */
    private void crash() {
        class_243 center = new class_243(cx, surfaceY, cz);
        // The crash shock reaches 2.5 radii, with the zone radius as its inner bound.
        double outer = radius * SHOCK_REACH;
        Reaper.shock(level, new class_238(center, center).method_1009(outer, 128, outer), center,
                radius, outer, 30f, casterPlayer());

        // Radius 80 gives 40 + 20 = 60 pieces, sampled around a point 6 below the center within
        // 0.9 radii.
        int count = 40 + Math.round(radius / 4f);
        int rubble = class_2248.method_9507(ModBlocks.RUBBLE.method_9564());
        List<Net.Piece> pieces = new ArrayList<>();
        for (Net.Piece piece : Landings.sample(level, random, center.method_1031(0, -6, 0), radius * 0.9f, count,
                (dx, dy, dz) -> {
                    double flat = Math.max(1, Math.sqrt(dx * dx + dz * dz));
                    float speed = 6f + random.method_43057() * 16f;
                    float vx = (float) (dx / flat) * speed, vz = (float) (dz / flat) * speed;
                    float vy = 16f + random.method_43057() * 22f;
                    float s = 0.8f + random.method_43057() * 1.4f;
                    float life = Landings.flight(level, center.field_1352 + dx, center.field_1351 + dy + 2,
                            center.field_1350 + dz, vx, vy, vz, -14f);
                    return new float[]{vx, vy, vz, s, life};
                })) {
            // 40% of pieces show rubble instead of their sampled block.
            int state = random.method_43057() < 0.4f ? rubble : piece.state();
            pieces.add(new Net.Piece(state, piece.x(), piece.y(), piece.z(),
                    piece.vx(), piece.vy(), piece.vz(), piece.scale(), piece.life()));
        }
        Net.BlastPayload payload = new Net.BlastPayload(3, center, radius * 0.35f, seed, pieces);
        for (class_3222 player : level.method_18456()) {
            if (player.method_19538().method_1022(center) <= reach()) Platform.INSTANCE.send(player, payload);
        }
        // Everyone in the zone is slammed down, taking fall damage for their height.
        class_238 box = new class_238(center, center).method_1009(radius, 90, radius);
        // Only living, non-spectator entities in the circle's box are affected, and players are
        // skipped under the same method_7337 check as in floatEveryone.
        for (class_1297 entity : level.method_8333((class_1297) null, box,
                e -> e instanceof class_1309 && !e.method_7325())) {
            if (entity instanceof class_3222 player && player.method_7337()) continue;
            entity.method_18800(entity.method_18798().field_1352, -1.6, entity.method_18798().field_1350);
            entity.method_5762(0.0, 0.0, 0.0);
            // The height above surfaceY, never negative: an entity 150 above gets 150.
            entity.field_6017 = (float) Math.max(0, entity.method_23318() - surfaceY);
        }
    }
}
