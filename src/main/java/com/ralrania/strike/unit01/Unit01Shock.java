/*
 * Runs a shock-wave pass over one 16x16 chunk edit. It first applies a chunk-wide gust scaled by
 * the chunk centre's distance from the source. Then, for each column within SHOCK of the source,
 * it tears down blocks above the surface and marks the ground. Distance is normalised as k =
 * distance / ground, and HEAVY, BROKEN and SHOCK split k into bands that set tear chances,
 * pressure and landing effects. Tear and landing draws come from Basin.roll keyed by seed, a
 * per-purpose salt and the coordinate, while flight values come from rng. Pieces chosen for flight
 * are collected and sent in one payload per chunk.
 */
package com.ralrania.strike.unit01;

import com.ralrania.network.Net;
import com.ralrania.registry.ModBlocks;
import com.ralrania.world.Basin;
import com.ralrania.world.ChunkEdit;
import com.ralrania.world.Gusts;
import com.ralrania.world.UndoLog;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2488;
import net.minecraft.class_2504;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_5819;
import net.minecraft.class_3532;

/**
 * Shock-wave pass over one chunk: tears down loose blocks column by column,
 * flings a few of them as client-side pieces and marks the ground beneath.
 */
final class Unit01Shock {
    /**
     * Bands of k: full pressure up to HEAVY, falling pressure up to BROKEN, and SHOCK as the outer
     * edge beyond which columns are skipped.
     */
    static final float HEAVY = 1.25F;
    static final float BROKEN = 1.9F;
    static final float SHOCK = 2.3F;

    private static final class_2680 AIR = class_2246.field_10124.method_9564();

    private Unit01Shock() {}

    static void shock(class_3218 level, @Nullable UndoLog undo, class_5819 rng,
            ChunkEdit edit, double sx, double sz, float ground, long seed) {
        class_1923 home = edit.chunk.method_12004();
        double outX = home.method_8326() + 8.0 - sx;
        double outZ = home.method_8328() + 8.0 - sz;
        double planar = Math.sqrt(outX * outX + outZ * outZ);
        // Unit outward direction from the source to the chunk centre. When the source sits at the
        // centre, it falls back to +X so the division by planar never happens.
        float ox = planar < 1.0e-6 ? 1.0F : (float) (outX / planar);
        float oz = planar < 1.0e-6 ? 0.0F : (float) (outZ / planar);

        /* Chunk-wide knockdown strength, from the chunk centre's distance. */
        float kChunk = (float) (Math.max(0.0, planar - 11.4) / ground);
        // Centres within 11.4 give kChunk 0 and full strength. For example, planar 60 with ground
        // 20 gives kChunk of about 2.43, which is past SHOCK, so knocked returns 0.
        Gusts.blow(level, undo, rng, edit, outX, outZ, knocked(kChunk));

        /* At most 24 torn-down blocks are sent to clients as flying pieces. */
        List<Net.Piece> flung = new ArrayList<>();
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                // Per-column k is measured from the column centre, so columns in one chunk can
                // fall into different bands.
                float k = (float) (Math.sqrt((x + 0.5 - sx) * (x + 0.5 - sx)
                        + (z + 0.5 - sz) * (z + 0.5 - sz)) / ground);
                if (k > SHOCK) continue;
                float press = pressure(k);

                int highest = edit.top(x, z);
                int surface = Basin.surface(edit, x, z);
                boolean fell = tearDown(level, edit, x, z, highest, surface, k, press,
                        ox, oz, seed, rng, flung);
                // A column counts as occupied when a block fell or its top is more than three
                // above the surface. This lets land mark ground beyond HEAVY even when nothing was
                // torn down.
                boolean occupied = fell || highest - surface > 3;
                land(level, edit, x, z, surface, k, fell, occupied, seed);
            }
        }

        if (!flung.isEmpty()) {
            // The payload origin is the chunk's minimum corner, matching the chunk-local X/Z of
            // each piece. The point passed alongside it is the chunk centre at its top height.
            class_243 near = new class_243(edit.minX + 8.0, edit.top(edit.minX + 8, edit.minZ + 8),
                    edit.minZ + 8.0);
            Gusts.send(level, new Net.BlastPayload(
                    4, new class_243(edit.minX, 0.0, edit.minZ), 1.0F, rng.method_43055(), flung), near, 256.0);
        }
    }

    /**
     * Piecewise falloff: 1 up to HEAVY, linear down to 0.65 at BROKEN, then down to 0.1 at SHOCK.
     * For example, k = 1.575 gives 1 - 0.35 * 0.5 = 0.825.
     */
    private static float pressure(float k) {
        if (k <= HEAVY) return 1.0F;
        if (k <= BROKEN) return 1.0F - 0.35F * (k - HEAVY) / (BROKEN - HEAVY);
        return Math.max(0.0F, 0.65F - 0.55F * (k - BROKEN) / (SHOCK - BROKEN));
    }

    /**
     * Full strength up to BROKEN, then a smoothstep down to 0 at SHOCK and beyond. At k = 2.1, u =
     * 0.5, which gives 0.5.
     */
    private static float knocked(float k) {
        if (k <= BROKEN) return 1.0F;
        float u = class_3532.method_15363((k - BROKEN) / (SHOCK - BROKEN), 0.0F, 1.0F);
        return 1.0F - u * u * (3.0F - 2.0F * u);
    }

    /** Independent deterministic salts keep tearing, flight, and landing from
     *  reusing one correlated random draw at the same coordinate. */
    private static float roll(long seed, int salt, int x, int y, int z) {
        return Basin.roll(seed ^ (long) salt * -7046029254386353131L, x, y, z);
    }

    /** Clears breakable blocks above the ground in one column; true when a
     *  block fell in the main pass. */
    private static boolean tearDown(class_3218 level, ChunkEdit edit, int x, int z,
            int top, int surface, float k, float press, float ox, float oz,
            long seed, class_5819 rng, List<Net.Piece> flung) {
        // Base tear chance by band; beyond HEAVY, press lowers it further.
        float tear = k < HEAVY ? 0.96F : k < BROKEN ? 0.9F * press : 0.65F * press;
        boolean fell = false;
        // Runs from the column top down to just above the surface, so the surface block itself is
        // never cleared here.
        for (int y = top; y > surface; y--) {
            class_2680 state = edit.get(x, y, z);
            // Skips air, fluid-holding states and states Basin.breakable rejects. The tests below
            // sort the rest into groups with their own chances.
            if (state.method_26215() || !state.method_26227().method_15769() || !Basin.breakable(state) || state.method_31709())
                continue;
            float r = roll(seed, 20, x, y, z);
            // First group, cleared regardless of height. Just past BROKEN, press is 0.65, so the
            // chance is about 0.85 * 0.65 + 0.3 ≈ 0.85.
            if (state.method_26164(class_3481.field_15490) || state.method_27852(class_2246.field_10285)
                    || state.method_26204() instanceof class_2504) {
                // Inside BROKEN these are always cleared. Further out the chance is 0.85 * press +
                // 0.3.
                if (r < (k < BROKEN ? 1.0F : 0.85F * press + 0.3F)) edit.set(x, y, z, AIR);
                continue;
            }
            // Second group, with chance press + 0.25. That chance is at least 1.0 for k up to
            // about 1.71, where press reaches 0.75.
            if (state.method_45474() || state.method_26164(class_3481.field_20339) || state.method_26164(class_3481.field_15462)
                    || state.method_26164(class_3481.field_20341) || state.method_26204() instanceof class_2488) {
                if (r < press + 0.25F) edit.set(x, y, z, AIR);
                continue;
            }
            // This group is never torn down and never counts as fallen.
            if (state.method_26164(class_3481.field_15503) || state.method_26164(class_3481.field_15475)
                    || state.method_27852(ModBlocks.FLATTENED_TIMBER) || state.method_27852(ModBlocks.ASH_COAT)) continue;

            // Blocks up to two above the surface get a lower chance; for example, k below HEAVY
            // gives 0.96 * 0.6 ≈ 0.58. Past BROKEN, blocks three to five above the surface get
            // tear * 0.55.
            int above = y - surface;
            boolean nearGround = above <= 2;
            float chance = nearGround ? tear * (k < HEAVY ? 0.6F : 0.3F)
                    : k > BROKEN && above < 6 ? tear * 0.55F
                    : tear;
            if (r < chance) {
                edit.set(x, y, z, AIR);
                fell = true;
                // Caps pieces at 24 per chunk. Each piece is kept on an 8% roll under its own
                // salt, so flight does not follow the tear roll.
                if (flung.size() < 24 && roll(seed, 21, x, y, z) < 0.08F)
                    flung.add(flung(state, x, y, z, edit, ox, oz, press, rng));
            }
        }
        return fell;
    }

    /**
     * Builds one flying piece at the block centre in chunk-local X/Z. Upward speed is 3 to 13, and
     * the last two values span 0.45 to 0.9 and 2.2 to 3.8, each drawn from rng.
     */
    private static Net.Piece flung(class_2680 state, int x, int y, int z, ChunkEdit edit,
            float ox, float oz, float press, class_5819 rng) {
        float speed = 12.0F + 30.0F * press * (0.5F + rng.method_43057());
        float side = (rng.method_43057() - 0.5F) * 6.0F;
        // Velocity is speed along the outward direction plus a sideways part along its
        // perpendicular. With press = 1 the speed ranges over 27 to 57.
        return new Net.Piece(class_2248.method_9507(state), x + 0.5F - edit.minX, y + 0.5F, z + 0.5F - edit.minZ,
                ox * speed - oz * side, 3.0F + rng.method_43057() * 10.0F, oz * speed + ox * side,
                0.45F + rng.method_43057() * 0.45F, 2.2F + rng.method_43057() * 1.6F);
    }

    private static void land(class_3218 level, ChunkEdit edit, int x, int z, int surface, float k,
            boolean fell, boolean occupied, long seed) {
        /* Marks the ground block and may drop debris, fire or ash on top of
         * it; columns with fluid at the ground are left alone. */
        class_2680 support = edit.get(x, surface, z);
        if (!support.method_26227().method_15769()) return;

        float r = roll(seed, 30, x, surface, z);
        // Soil and rock decide whether the support block itself may be resurfaced; other supports
        // only receive placements on top.
        boolean soil = support.method_27852(class_2246.field_10219) || support.method_26164(class_3481.field_29822)
                || support.method_27852(ModBlocks.BURNED_TURF) || support.method_27852(ModBlocks.FLASH_BURNED_DIRT)
                || support.method_27852(ModBlocks.CHARRED_SOIL);
        boolean rock = support.method_26164(class_3481.field_25806) || support.method_27852(class_2246.field_10445)
                || support.method_27852(ModBlocks.SCORCHED_STONE);

        class_2680 above = edit.get(x, surface + 1, z);
        // Placements above the ground need air or a fluid-free state passing the same replaceable
        // test that ash uses, so solid blocks are never overwritten.
        boolean clear = above.method_26215() || above.method_45474() && above.method_26227().method_15769();
        float second = roll(seed, 32, x, surface, z);
        // Inside HEAVY, every column is marked whether or not anything fell. For example, second
        // 0.3 gives debris when fell is set, and one ash layer otherwise.
        if (k < HEAVY) {
            if (rock && r < 0.6F) edit.set(x, surface, z, ModBlocks.SOOTED_STONE.method_9564());
            else if (soil && r < 0.55F) edit.set(x, surface, z, ModBlocks.BLAST_STRIPPED_DIRT.method_9564());
            // second is drawn once, so debris, fire and ash take separate bands of one roll and
            // never stack.
            if (clear && (second < 0.08F || fell && second < 0.45F))
                edit.set(x, surface + 1, z, ModBlocks.DEBRIS_FIELD.method_9564());
            else if (clear && second < 0.55F) ash(edit, x, surface + 1, z, second < 0.2F ? 2 : 1);
            return;
        }
        // Past HEAVY, a column where nothing fell and the stack is low is left unmarked.
        if (!fell && !occupied) return;
        if (k < BROKEN) {
            if (soil && r < 0.3F) edit.set(x, surface, z, ModBlocks.BLAST_STRIPPED_DIRT.method_9564());
            else if ((soil || rock) && r < 0.6F) edit.set(x, surface, z, ModBlocks.DUSTED_GROUND.method_9564());
            if (clear && (fell && second < 0.35F || second < 0.04F))
                edit.set(x, surface + 1, z, ModBlocks.DEBRIS_FIELD.method_9564());
            else if (clear && fell && second < 0.37F && support.method_26206(level, class_2338.method_49637(x, surface, z), class_2350.field_11036))
                edit.set(x, surface + 1, z, class_2246.field_10036.method_9564());
            else if (clear && second < 0.2F) ash(edit, x, surface + 1, z, 1);
            return;
        }
        // Outer band: it only dusts ground and drops debris on columns where something fell.
        if ((soil || rock) && r < 0.35F) edit.set(x, surface, z, ModBlocks.DUSTED_GROUND.method_9564());
        if (clear && fell && second < 0.22F) edit.set(x, surface + 1, z, ModBlocks.DEBRIS_FIELD.method_9564());
    }

    /**
     * Thickens an ash coat directly below instead of stacking a new one, capped at 4 layers; for
     * example, depth 3 plus 2 layers gives 4. Otherwise it places a new coat only on an empty or
     * replaceable spot.
     */
    private static void ash(ChunkEdit edit, int x, int y, int z, int layers) {
        class_2680 existing = edit.get(x, y, z);
        class_2680 under = edit.get(x, y - 1, z);
        if (under.method_27852(ModBlocks.ASH_COAT)) {
            int depth = under.method_11654(class_2488.field_11518);
            if (depth < 4) edit.set(x, y - 1, z, under.method_11657(class_2488.field_11518, Math.min(4, depth + layers)));
        } else if (existing.method_26215() || existing.method_45474() && existing.method_26227().method_15769()) {
            edit.set(x, y, z, ModBlocks.ASH_COAT.method_9564()
                    .method_11657(class_2488.field_11518, Math.min(4, layers)));
        }
    }
}
