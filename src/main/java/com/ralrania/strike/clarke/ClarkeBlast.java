/*
 * Applies one blast's block edits to a single 16 by 16 chunk at a time through a ChunkEdit, using
 * each column's horizontal distance from the blast centre divided by the radius (k) to pick which
 * edits apply and how likely they are. The bands are the multiples declared below, and pressure,
 * heat and knocked turn k into strengths. flash, shock, ignite and ashfall each scan every column
 * of the chunk they are given. shock also blows the chunk through Gusts, queues timber for the
 * chunk through the later callback, and sends a payload of flung pieces. Most chance rolls come
 * from the blast seed, a per-use salt and the block position; the shared random supplies only the
 * Gusts call, flung-piece motion and the payload value.
 */
package com.ralrania.strike.clarke;

import com.ralrania.network.Net;
import com.ralrania.registry.ModBlocks;
import com.ralrania.world.Basin;
import com.ralrania.world.ChunkEdit;
import com.ralrania.world.Gusts;
import com.ralrania.world.UndoLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2465;
import net.minecraft.class_2488;
import net.minecraft.class_2504;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * Block edits for one blast, applied chunk by chunk: the flash, the shockwave, felled timber,
 * fires and ashfall. Per-block rolls derive from the blast seed and the block position.
 *
 * <p>Distances are expressed as multiples of the blast radius: ground zero (1.3), the inner
 * ring (2.0), the mid ring (3.0), the thermal reach (4.0), the outer ring (5.0), the ashfall
 * reach (6.0) and the tree reach (7.0).
 */
public final class ClarkeBlast {
    public static final float GROUND_ZERO = 1.3f;
    public static final float INNER = 2.0f;
    public static final float MID = 3.0f;
    public static final float OUTER = 5.0f;
    public static final float THERMAL = 4.0f;
    public static final float ASHFALL = 6.0f;
    public static final float TREES = 7.0f;

    /**
     * Constant replacement state for every removal in this class.
     */
    private static final class_2680 AIR = class_2246.field_10124.method_9564();

    private final class_3218 level;
    /**
     * May be null; it is only handed on to Gusts.blow.
     */
    @Nullable private final UndoLog undo;
    /**
     * Seeded once from the blast seed and shared by every chunk this instance edits, unlike the
     * per-position rolls.
     */
    private final class_5819 random;
    private final long seed;
    /**
     * Blast centre in block coordinates; distance and the away vector in shock are measured from
     * here.
     */
    private final double cx;
    private final double cz;
    private final float radius;
    /**
     * Used as the height of the payload's receiver point and to set the lowest layer that timber
     * scans.
     */
    private final int groundY;
    /**
     * Receives a chunk position and an edit to run on it; shock uses it to hand timber off instead
     * of running it inline.
     */
    private final BiConsumer<class_1923, Consumer<ChunkEdit>> later;

    public ClarkeBlast(class_3218 level, @Nullable UndoLog undo, long seed,
                       double cx, double cz, float radius, int groundY,
                       BiConsumer<class_1923, Consumer<ChunkEdit>> later) {
        this.level = level;
        this.undo = undo;
        this.random = class_5819.method_43049(seed);
        this.seed = seed;
        this.cx = cx;
        this.cz = cz;
        this.radius = radius;
        this.groundY = groundY;
        this.later = later;
    }

    /** Distance from (x, z) to the closest point of the chunk's square. */
    public static double nearest(class_1923 pos, double x, double z) {
        // Each axis is pulled into the span from the chunk's lower bound to its upper bound plus
        // one, so the square covers the whole width of its last block and a point inside the chunk
        // gives zero.
        double px = class_3532.method_15350(x, pos.method_8326(), pos.method_8327() + 1);
        double pz = class_3532.method_15350(z, pos.method_8328(), pos.method_8329() + 1);
        return Math.sqrt((px - x) * (px - x) + (pz - z) * (pz - z));
    }

    private double distance(int x, int z) {
        // The 0.5 offsets measure from the block's centre: a column at x = 10 with cx = 10.5 has
        // dx = 0.
        double dx = x + 0.5D - cx;
        double dz = z + 0.5D - cz;
        return Math.sqrt(dx * dx + dz * dz);
    }

    private float roll(int salt, int x, int y, int z) {
        // The salt is multiplied before the XOR, so salts 1 and 2 give different rolls for the
        // same position; each pass below uses its own salt so its chances do not line up with
        // another pass's.
        return Basin.roll(seed ^ salt * -7046029254386353131L, x, y, z);
    }

    /** 1.0 inside the inner ring, falling to 0.6 at MID and to zero at OUTER. */
    public static float pressure(float k) {
        if (k <= INNER) {
            return 1f;
        }
        if (k <= MID) {
            // Linear from 1.0 at k = 2 to 0.6 at k = 3; k = 2.5 gives 0.8.
            return 1f - 0.40f * (k - INNER) / (MID - INNER);
        }
        // k = 4 gives 0.35 and k = 5 gives 0.10; the clamp only reaches zero from k = 5.2, past
        // where shock stops.
        return Math.max(0f, 0.60f - 0.50f * (k - MID) / (OUTER - MID));
    }

    /** 1.0 out to ground zero, easing down to 0.25 at MID, then fading to zero at THERMAL. */
    public static float heat(float k) {
        if (k <= GROUND_ZERO) {
            return 1f;
        }
        if (k <= MID) {
            // u runs from 0 at GROUND_ZERO to 1 at MID, since MID minus GROUND_ZERO is 1.7.
            float u = (k - GROUND_ZERO) / 1.7f;
            // Smoothstep ease: at k = 2.15, u = 0.5, the step is 0.5 and heat is 0.625; at MID it
            // is exactly 0.25, meeting the next branch.
            return 1f - 0.75f * u * u * (3f - 2f * u);
        }
        // Linear from 0.25 at MID to zero at THERMAL; k = 3.5 gives 0.125.
        return Math.max(0f, 0.25f * (1f - (k - MID) / (THERMAL - MID)));
    }

    /** Strength of the blowdown at k: full out to MID, easing to nothing at TREES. */
    public static float knocked(float k) {
        if (k <= MID) {
            return 1f;
        }
        // u is clamped so any k past TREES gives zero rather than rising again.
        float u = class_3532.method_15363((k - MID) / (TREES - MID), 0f, 1f);
        // Same smoothstep shape: k = 5 gives u = 0.5 and a strength of 0.5.
        return 1f - u * u * (3f - 2f * u);
    }

    /**
     * Phase 1: the flash. Burns off leaves and light plants, flattens logs at ground zero,
     * sets scattered fires and cooks the ground block.
     */
    public void flash(ChunkEdit e) {
        for (int x = e.minX; x < e.minX + 16; x++) {
            for (int z = e.minZ; z < e.minZ + 16; z++) {
                // k is in multiples of the radius: with radius 20, a column 40 blocks out has k =
                // 2.
                float k = (float) (distance(x, z) / radius);
                if (k > THERMAL) {
                    continue;
                }
                // The per-column roll scales heat by 0.75 plus half the roll, so a roll of 0.5
                // leaves heat unchanged.
                float h = heat(k) * (0.75f + 0.5f * roll(1, x, 0, z));
                int top = e.top(x, z);
                int ground = Basin.surface(e, x, z);
                // Walks down from the column's top and stops before the ground block, which is
                // handled separately after the loop.
                for (int y = top; y > ground; y--) {
                    class_2680 s = e.get(x, y, z);
                    // Cells that fail either test are skipped and keep their state.
                    if (s.method_26215() || !s.method_26227().method_15769()) {
                        continue;
                    }
                    float roll = roll(2, x, y, z);
                    if (s.method_26164(class_3481.field_15503)) {
                        // The chance grows with heat; with h = 0.5 it is 0.7.
                        if (roll < h * 1.4f) {
                            e.set(x, y, z, AIR);
                        }
                    } else if (s.method_26164(class_3481.field_15475)) {
                        // Keeps the log's own axis; logs without one lie upright.
                        if (k < GROUND_ZERO) {
                            e.set(x, y, z, ModBlocks.FLATTENED_TIMBER.method_9564()
                                    .method_11657(class_2465.field_11459, s.method_28498(class_2465.field_11459)
                                            ? s.method_11654(class_2465.field_11459) : class_2350.class_2351.field_11052));
                        }
                    } else if (s.method_45474() || s.method_26164(class_3481.field_20339)
                            || s.method_26164(class_3481.field_15462) || s.method_26164(class_3481.field_20341)
                            || s.method_26204() instanceof class_2488) {
                        // The same kind of chance at a higher factor; with h = 0.5 it is 0.8.
                        if (roll < h * 1.6f) {
                            e.set(x, y, z, AIR);
                        }
                    } else if (s.method_50011() && k < MID
                            && roll < h * 0.05f && e.get(x, y + 1, z).method_26215()) {
                        // Places the same block that ignite places, in the empty cell above, only
                        // inside MID and at a chance of 5 percent of h.
                        e.set(x, y + 1, z, class_2246.field_10036.method_9564());
                    }
                }
                // The ground block is treated once per column, after everything above it.
                class_2680 g = e.get(x, ground, z);
                if (g.method_26227().method_15769()) {
                    float roll = roll(3, x, ground, z);
                    // cooked may return null, and then the ground is left as it is.
                    class_2680 cooked = cooked(g, k, h, roll);
                    if (cooked != null) {
                        e.set(x, ground, z, cooked);
                    }
                    // Within INNER a rare roll overwrites the cooked ground with a cinder patch,
                    // but never where nothing was cooked or where the result was heat-bleached
                    // rock.
                    if (k < INNER && roll(4, x, ground, z) < 0.018f * h
                            && cooked != null && !cooked.method_27852(ModBlocks.HEAT_BLEACHED_ROCK)) {
                        e.set(x, ground, z, ModBlocks.CINDER_PATCH.method_9564());
                    }
                }
            }
        }
    }

    /** What the flash turns a ground block into, or null to leave it as it is. */
    @Nullable
    private class_2680 cooked(class_2680 g, float k, float h, float roll) {
        // Groups are tested in order and each returns, so a state that matches an earlier group
        // never reaches a later one.
        if (g.method_27852(class_2246.field_10219) || g.method_27852(class_2246.field_10520)
                || g.method_27852(class_2246.field_10402) || g.method_27852(class_2246.field_28681)) {
            if (k < 0.715f) {
                return ModBlocks.CHARRED_SOIL.method_9564();
            }
            // Inside GROUND_ZERO the change is certain; at k = 1.0 heat is 1, so any roll factor
            // keeps h above 0.55 and turf is chosen.
            if (k < GROUND_ZERO || roll < h * 0.9f) {
                return (h > 0.55f ? ModBlocks.BURNED_TURF : ModBlocks.FLASH_BURNED_DIRT).method_9564();
            }
            return null;
        }
        if (g.method_27852(class_2246.field_10566) || g.method_27852(class_2246.field_10253)
                || g.method_27852(class_2246.field_28685) || g.method_27852(class_2246.field_37576)
                || g.method_27852(class_2246.field_10194) || g.method_27852(class_2246.field_10362)) {
            if (k < 0.585f) {
                return ModBlocks.SEARED_EARTH.method_9564();
            }
            if (k < GROUND_ZERO) {
                return ModBlocks.CHARRED_SOIL.method_9564();
            }
            // Beyond GROUND_ZERO this group only changes on a heat-scaled roll; with h = 0.25 the
            // chance is 0.225.
            return roll < h * 0.9f ? ModBlocks.FLASH_BURNED_DIRT.method_9564() : null;
        }
        if (g.method_26164(class_3481.field_15466) || g.method_27852(class_2246.field_10255)
                || g.method_27852(class_2246.field_10460)) {
            // This group changes only very near the centre and then at a fixed 80 percent,
            // regardless of heat.
            return k < 0.585f && roll < 0.8f
                    ? ModBlocks.SEARED_EARTH.method_9564() : null;
        }
        if (g.method_26164(class_3481.field_25806) || g.method_27852(class_2246.field_10445)
                || g.method_27852(class_2246.field_9989) || g.method_26164(class_3481.field_36265)) {
            // The threshold is the float nearest 0.91; below it three rolls in four pick bleached
            // rock and the rest scorched stone.
            if (k < 0.90999997f) {
                return (roll < 0.75f ? ModBlocks.HEAT_BLEACHED_ROCK : ModBlocks.SCORCHED_STONE)
                        .method_9564();
            }
            return k < GROUND_ZERO || roll < h * 0.6f ? ModBlocks.SCORCHED_STONE.method_9564() : null;
        }
        if (g.method_27852(class_2246.field_10491) || g.method_27852(class_2246.field_27879)) {
            return k < INNER
                    ? ModBlocks.FLASH_BURNED_DIRT.method_9564() : null;
        }
        if (g.method_27852(class_2246.field_10295) || g.method_27852(class_2246.field_10225)) {
            return k < INNER ? class_2246.field_10382.method_9564() : null;
        }
        // Any other ground block is left unchanged.
        return null;
    }

    /**
     * Phase 2: the shockwave. Blows down trees in the chunk, queues the timber pass, strips
     * blocks above the ground, reshapes the surface and sends flung pieces to nearby clients.
     */
    public void shock(ChunkEdit e) {
        class_1923 pos = e.chunk.method_12004();
        // The away vector points from the blast centre to this chunk's centre, eight blocks in
        // from its corner.
        double awayX = pos.method_8326() + 8.0D - cx;
        double awayZ = pos.method_8328() + 8.0D - cz;
        double length = Math.sqrt(awayX * awayX + awayZ * awayZ);
        // When the chunk centre sits on the blast centre the direction falls back to +x, which
        // avoids dividing by zero.
        float ux = length < 1e-6D ? 1f : (float) (awayX / length);
        float uz = length < 1e-6D ? 0f : (float) (awayZ / length);
        // Measured to the part of the chunk closest to the blast, not its centre.
        float kChunk = (float) (nearest(pos, cx, cz) / radius);
        // Chunks whose nearest point lies closer than 1.17 radii get neither the Gusts pass nor
        // timber; with radius 20, that means within 23.4 blocks.
        if (kChunk >= 1.17f) {
            Gusts.blow(level, undo, random, e, awayX, awayZ, knocked(kChunk));
            // Timber is queued only for chunks whose nearest point is under about 3.45 radii; the
            // threshold is a float literal just below 3.45.
            if (kChunk < 3.4499998f) {
                later.accept(pos, this::timber);
            }
        }
        // One list per chunk shared by tearDown and land; both stop adding once it holds 24
        // pieces.
        List<Net.Piece> pieces = new ArrayList<>();
        for (int x = e.minX; x < e.minX + 16; x++) {
            for (int z = e.minZ; z < e.minZ + 16; z++) {
                float k = (float) (distance(x, z) / radius);
                // Only columns inside OUTER are changed; pressure there is still 0.10 at the edge.
                if (k > OUTER) {
                    continue;
                }
                float s = pressure(k);
                int top = e.top(x, z);
                int ground = Basin.surface(e, x, z);
                // The result of tearDown feeds land, where a column that lost blocks gets a much
                // higher chance of debris.
                boolean fell = tearDown(e, x, z, top, ground, k, s, ux, uz, pieces);
                land(e, x, z, ground, k, s, ux, uz, fell, pieces);
            }
        }
        if (!pieces.isEmpty()) {
            // Pieces are sent relative to the chunk corner; the chunk centre decides who receives them.
            class_243 near = new class_243(e.minX + 8.0D, groundY, e.minZ + 8.0D);
            // Skipped when nothing was flung, so chunks with no pieces send nothing.
            Gusts.send(level, new Net.BlastPayload(4,
                    new class_243(e.minX, 0D, e.minZ),
                    1f, random.method_43055(), pieces), near, 256.0D);
        }
    }

    /** Strips blocks above the ground in one column. Returns whether any solid block was knocked down. */
    private boolean tearDown(ChunkEdit e, int x, int z, int top, int ground, float k,
                             float s, float ux, float uz, List<Net.Piece> pieces) {
        // The base chance to knock a block down: 0.92 inside INNER, then scaled by pressure; at k
        // = 2.5 pressure is 0.8 and the chance is 0.6.
        float tear = k < INNER ? 0.92f : k < MID ? 0.75f * s : 0.5f * s;
        boolean fell = false;
        for (int y = top; y > ground; y--) {
            class_2680 t = e.get(x, y, z);
            // Cells that fail any of these tests are never removed by this pass.
            if (t.method_26215() || !t.method_26227().method_15769() || !Basin.breakable(t) || t.method_31709()) {
                continue;
            }
            float roll = roll(20, x, y, z);
            if (t.method_26164(class_3481.field_15490) || t.method_27852(class_2246.field_10285)
                    || t.method_26204() instanceof class_2504) {
                // Within MID the chance is 1; at k = 4 it is 0.85 times 0.35 plus 0.3, about 0.60.
                if (roll < (k < MID ? 1f : 0.85f * s + 0.3f)) {
                    e.set(x, y, z, AIR);
                }
                continue;
            }
            if (t.method_45474() || t.method_26164(class_3481.field_20339)
                    || t.method_26164(class_3481.field_15462) || t.method_26164(class_3481.field_20341)
                    || t.method_26204() instanceof class_2488) {
                // Pressure plus 0.25, so at full pressure this group always goes if the roll stays
                // under 1.25.
                if (roll < s + 0.25f) {
                    e.set(x, y, z, AIR);
                }
                continue;
            }
            // Trees, flattened timber and ash are left to their own passes.
            if (t.method_26164(class_3481.field_15503) || t.method_26164(class_3481.field_15475)
                    || t.method_27852(ModBlocks.FLATTENED_TIMBER) || t.method_27852(ModBlocks.ASH_COAT)) {
                continue;
            }
            // The lowest courses hold better than what stands on them.
            boolean course = y <= ground + 2;
            // The bottom three cells above the ground use 40 percent of the chance; at k = 2.5
            // that is 0.24 instead of 0.6.
            if (roll < (course ? tear * 0.4f : tear)) {
                e.set(x, y, z, AIR);
                // Only blocks removed in this general branch count as fallen; the special groups
                // above never set it.
                fell = true;
                if (pieces.size() < 24 && roll(21, x, y, z) < 0.08f) {
                    pieces.add(flung(t, x, y, z, e, ux, uz, s));
                }
            }
        }
        return fell;
    }

    /** A flung block for the client effect, thrown away from the blast with some sideways spread. */
    private Net.Piece flung(class_2680 state, int x, int y, int z, ChunkEdit e,
                            float ux, float uz, float s) {
        // With s = 1 and a draw of 0.5 the speed is 36; weaker pressure shrinks the spread above
        // the base of 10.
        float speed = 10f + 26f * s * (0.5f + random.method_43057());
        // The sideways push is spread evenly between -3 and 3, assuming the draw lies between 0
        // and 1.
        float side = (random.method_43057() - 0.5f) * 6f;
        // Positions are made relative to the chunk corner, matching the origin in shock's payload;
        // the horizontal velocity adds the perpendicular (-uz, ux) scaled by side to the forward
        // direction.
        return new Net.Piece(class_2248.method_9507(state),
                x + 0.5f - e.minX, y + 0.5f, z + 0.5f - e.minZ,
                ux * speed - uz * side,
                3f + random.method_43057() * 9f,
                uz * speed + ux * side,
                0.45f + random.method_43057() * 0.45f,
                2.2f + random.method_43057() * 1.6f);
    }

    /**
     * Reshapes the ground block of a column: slopes facing the blast break off, soil is stripped,
     * and debris, ash and fire are scattered according to distance.
     */
    private void land(ChunkEdit e, int x, int z, int ground, float k, float s,
                      float ux, float uz, boolean fell, List<Net.Piece> pieces) {
        class_2680 g = e.get(x, ground, z);
        // A column whose ground fails the fluid test is left untouched by this pass.
        if (!g.method_26227().method_15769()) {
            return;
        }
        float roll = roll(30, x, ground, z);
        boolean soil = g.method_27852(class_2246.field_10219) || g.method_26164(class_3481.field_29822)
                || g.method_27852(ModBlocks.BURNED_TURF) || g.method_27852(ModBlocks.FLASH_BURNED_DIRT)
                || g.method_27852(ModBlocks.CHARRED_SOIL);
        boolean rock = g.method_26164(class_3481.field_25806) || g.method_27852(class_2246.field_10445)
                || g.method_27852(ModBlocks.SCORCHED_STONE);
        // Slope breaking applies only between GROUND_ZERO and MID, and only where facesBlast finds
        // a lower column toward the blast.
        if (k >= GROUND_ZERO && k < MID && facesBlast(e, x, z, ground, ux, uz)) {
            int drop = cliff(e, x, z, ground, ux, uz);
            if (drop > 0) {
                // Removes drop cells from the ground downward, so a drop of 2 clears ground and
                // ground - 1.
                for (int y = ground; y > ground - drop; y--) {
                    class_2680 face = e.get(x, y, z);
                    e.set(x, y, z, AIR);
                    if (pieces.size() < 24 && roll(31, x, y, z) < 0.2f) {
                        pieces.add(flung(face, x, y, z, e, ux, uz, s));
                    }
                }
                // The broken face lands as debris on the column two blocks back toward the blast,
                // the same one facesBlast compared against.
                heap(e, x - Math.round(ux * 2f), z - Math.round(uz * 2f));
                // Returning here skips the distance bands below, so a broken slope is never also
                // ashed or dusted.
                return;
            }
            // A slope whose rise is only 2 or 3 reaches here, because cliff returns 0 below 4.
            if (soil && roll < 0.85f) {
                e.set(x, ground, z, ModBlocks.BLAST_STRIPPED_DIRT.method_9564());
                return;
            }
        }
        class_2680 above = e.get(x, ground + 1, z);
        // Java gives && priority over ||, so this reads as "above is empty, or it passes the other
        // check and its fluid check".
        boolean open = above.method_26215() || above.method_45474() && above.method_26227().method_15769();
        if (k < GROUND_ZERO) {
            if (open && roll < 0.6f) {
                // Inside GROUND_ZERO, about a third of the ashed columns get two layers, since a
                // roll under 0.2 also passes the 0.6 test.
                ash(e, x, ground + 1, z, roll < 0.2f ? 2 : 1);
            }
        } else if (k < INNER) {
            if (rock && roll < 0.55f) {
                e.set(x, ground, z, ModBlocks.SOOTED_STONE.method_9564());
            } else if (soil && roll < 0.3f) {
                e.set(x, ground, z, ModBlocks.BLAST_STRIPPED_DIRT.method_9564());
            }
            float second = roll(32, x, ground, z);
            // A column that lost blocks in tearDown has a 30 percent chance of debris instead of 5
            // percent.
            if (open && (second < 0.05f || fell && second < 0.3f)) {
                e.set(x, ground + 1, z, ModBlocks.DEBRIS_FIELD.method_9564());
            } else if (open && second < 0.4f) {
                ash(e, x, ground + 1, z, 1);
            }
        } else if (k < MID) {
            if (soil && roll < 0.2f) {
                e.set(x, ground, z, ModBlocks.BLAST_STRIPPED_DIRT.method_9564());
            } else if ((soil || rock) && roll < 0.42f) {
                e.set(x, ground, z, ModBlocks.DUSTED_GROUND.method_9564());
            }
            float second = roll(33, x, ground, z);
            if (open && second < 0.012f) {
                // This replaces the ground block itself, overwriting any dusting just applied,
                // whereas the other outcomes here build on the cell above.
                e.set(x, ground, z, ModBlocks.CINDER_PATCH.method_9564());
            } else if (open && (second < 0.04f || fell && second < 0.25f)) {
                e.set(x, ground + 1, z, ModBlocks.DEBRIS_FIELD.method_9564());
            } else if (open && second < 0.05f && g.method_26206(level,
                    class_2338.method_49637(x, ground, z), class_2350.field_11036)) {
                e.set(x, ground + 1, z, class_2246.field_10036.method_9564());
            }
        } else {
            // Fades to nothing by OUTER.
            float fade = 1f - (k - MID) / (OUTER - MID);
            if ((soil || rock) && roll < 0.22f * fade) {
                e.set(x, ground, z, ModBlocks.DUSTED_GROUND.method_9564());
            }
            float second = roll(34, x, ground, z);
            // Felled columns keep a flat 20 percent chance of debris, which does not fade with
            // distance.
            if (open && (second < 0.01f * fade || fell && second < 0.2f)) {
                e.set(x, ground + 1, z, ModBlocks.DEBRIS_FIELD.method_9564());
            } else if (open && second < 0.013f * fade
                    && (g.method_27852(class_2246.field_10219) || g.method_27852(ModBlocks.DUSTED_GROUND))) {
                e.set(x, ground + 1, z, class_2246.field_10036.method_9564());
            }
        }
    }

    /**
     * Whether the ground two blocks back toward the blast, inside this chunk, lies at least two
     * blocks lower, so that this column faces the blast as a slope.
     */
    private boolean facesBlast(ChunkEdit e, int x, int z, int ground, float ux, float uz) {
        // Steps two blocks back toward the blast, rounding each part: ux = 1 moves x by 2, while
        // ux = 0.707 moves it by 1.
        int tx = x - Math.round(ux * 2f);
        int tz = z - Math.round(uz * 2f);
        // A target outside this chunk returns false, so columns near a chunk edge facing the blast
        // never break.
        if (tx < e.minX || tx >= e.minX + 16 || tz < e.minZ || tz >= e.minZ + 16) {
            return false;
        }
        return ground - Basin.surface(e, tx, tz) >= 2;
    }

    /**
     * How many blocks to break off a slope facing the blast: none below a four-block rise,
     * otherwise one by chance, and sometimes two on rises higher than seven.
     */
    private int cliff(ChunkEdit e, int x, int z, int ground, float ux, float uz) {
        // Recomputes the same target as facesBlast, which has already confirmed it lies inside the
        // chunk.
        int tx = x - Math.round(ux * 2f);
        int tz = z - Math.round(uz * 2f);
        int below = Basin.surface(e, tx, tz);
        int height = ground - below;
        if (height < 4) {
            return 0;
        }
        // A 65 percent chance of one block; for a rise of 8 or more a second roll makes it two, so
        // two blocks come off with a chance of 0.325.
        return roll(35, x, ground, z) < 0.65f ? 1 + (height > 7 && roll(36, x, ground, z) < 0.5f ? 1 : 0) : 0;
    }

    private void heap(ChunkEdit e, int x, int z) {
        // Targets outside this chunk are dropped, because the ChunkEdit covers only its own 16 by
        // 16 area.
        if (x < e.minX || x >= e.minX + 16 || z < e.minZ || z >= e.minZ + 16) {
            return;
        }
        int y = Basin.surface(e, x, z) + 1;
        class_2680 at = e.get(x, y, z);
        // The same open-cell test as land uses, so debris never replaces anything else.
        if (at.method_26215() || (at.method_45474() && at.method_26227().method_15769())) {
            e.set(x, y, z, ModBlocks.DEBRIS_FIELD.method_9564());
        }
    }

    /** Lay ash on whatever is solid at the cell, building the thickness already there. */
    private void ash(ChunkEdit e, int x, int y, int z, int layers) {
        class_2680 at = e.get(x, y, z);
        class_2680 below = e.get(x, y - 1, z);
        // Existing ash one cell down is thickened in place instead of stacking a new layer above
        // it.
        if (below.method_27852(ModBlocks.ASH_COAT)) {
            int now = below.method_11654(class_2488.field_11518);
            if (now < 4) {
                // Thickness is capped at 4: with 3 layers and 2 more it becomes 4, and at 4
                // nothing changes.
                e.set(x, y - 1, z, below.method_11657(class_2488.field_11518, Math.min(4, now + layers)));
            }
            return;
        }
        // New ash needs an open cell and a supporting top face on the block below; if either test
        // fails, nothing is placed.
        if ((!at.method_26215() && !(at.method_45474() && at.method_26227().method_15769()))
                || !below.method_26206(level, class_2338.method_49637(x, y - 1, z),
                class_2350.field_11036)) {
            return;
        }
        e.set(x, y, z, ModBlocks.ASH_COAT.method_9564()
                .method_11657(class_2488.field_11518, layers));
    }

    /**
     * Phase 2b: turns every log in the chunk that no longer stands upright into flattened
     * timber, keeping its axis.
     */
    public void timber(ChunkEdit e) {
        // Scans no lower than 48 blocks under groundY, or the edit's lowest layer if that is
        // higher.
        int bottom = Math.max(e.minY, groundY - 48);
        for (int x = e.minX; x < e.minX + 16; x++) {
            for (int z = e.minZ; z < e.minZ + 16; z++) {
                // Starts one above the reported top but never above the edit's highest layer.
                int top = Math.min(e.maxY, e.top(x, z) + 1);
                for (int y = top; y >= bottom; y--) {
                    class_2680 s = e.get(x, y, z);
                    // Logs without an axis property, or with the axis flash treats as upright, are
                    // left standing.
                    if (s.method_26164(class_3481.field_15475) && s.method_28498(class_2465.field_11459)
                            && s.method_11654(class_2465.field_11459) != class_2350.class_2351.field_11052) {
                        e.set(x, y, z, ModBlocks.FLATTENED_TIMBER.method_9564()
                                .method_11657(class_2465.field_11459, s.method_11654(class_2465.field_11459)));
                    }
                }
            }
        }
    }

    /** Sets scattered fires on sturdy tops within MID, more often where the heat was higher. */
    public void ignite(ChunkEdit e) {
        for (int x = e.minX; x < e.minX + 16; x++) {
            for (int z = e.minZ; z < e.minZ + 16; z++) {
                // Only columns within MID can catch fire; heat there is at least 0.25.
                float k = (float) (distance(x, z) / radius);
                if (k > MID) {
                    continue;
                }
                // The fixed y of 1 makes this a single roll per column; at k = 2.15 heat is 0.625
                // and the chance is about 0.019.
                if (roll(40, x, 1, z) >= 0.03f * heat(k)) {
                    continue;
                }
                int top = e.top(x, z);
                class_2680 below = e.get(x, top, z);
                class_2680 above = e.get(x, top + 1, z);
                // Fire goes only on a top that is not ash, is free of fluid and has a sturdy upper
                // face, with an empty cell above it.
                if (above.method_26215() && !below.method_26215() && below.method_26227().method_15769()
                        && !below.method_27852(ModBlocks.ASH_COAT)
                        && below.method_26206(level, class_2338.method_49637(x, top, z),
                        class_2350.field_11036)) {
                    e.set(x, top + 1, z, class_2246.field_10036.method_9564());
                }
            }
        }
    }

    /** Settles a layer of ash out to ASHFALL, thinning with distance. */
    public void ashfall(ChunkEdit e) {
        for (int x = e.minX; x < e.minX + 16; x++) {
            for (int z = e.minZ; z < e.minZ + 16; z++) {
                float k = (float) (distance(x, z) / radius);
                if (k > ASHFALL) {
                    continue;
                }
                // 85 percent at the centre, thinning to zero at ASHFALL; at k = 3 the chance is
                // 0.85 times 0.5 to the power 1.2, about 0.37.
                float chance = 0.85f * (float) Math.pow(1f - k / ASHFALL, 1.2D);
                if (roll(50, x, 2, z) >= chance) {
                    continue;
                }
                int top = e.top(x, z);
                class_2680 at = e.get(x, top, z);
                // Columns whose top block is in the tag flash strips, holds fluid or is the fire
                // block get no ash.
                if (at.method_26164(class_3481.field_15503) || !at.method_26227().method_15769()
                        || at.method_27852(class_2246.field_10036)) {
                    continue;
                }
                // One layer per pass, placed above the top block, or added to ash already there
                // through ash's thickening path.
                ash(e, x, top + 1, z, 1);
            }
        }
    }

}
