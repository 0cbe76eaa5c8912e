/*
 * Ages and then collapses the ground inside a circle around the target column, in timed stages.
 * start() schedules seven edits for every chunk that reaches the circle: six aging passes and then
 * one collapse, each delayed more for chunks farther from the center. onTick() meanwhile acts on
 * entities inside the circle: repeated wither effects, then a freeze, then a finale that reaps and
 * sends a shock. Aging passes weather the blocks above ground and erode relief, with a ripeness
 * that grows with each pass. The collapse turns placed blocks into ruins, fills hollows and draws
 * glass marks.
 */
package com.ralrania.strike;

import com.ralrania.registry.ModBlocks;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.world.Basin;
import com.ralrania.world.ChunkEdit;
import com.ralrania.world.Reaper;
import com.ralrania.world.UndoLog;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1296;
import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1309;
import net.minecraft.class_1542;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2261;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2404;
import net.minecraft.class_243;
import net.minecraft.class_2465;
import net.minecraft.class_2504;
import net.minecraft.class_2506;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_2741;
import net.minecraft.class_2756;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_5955;
import net.minecraft.class_7923;

public class LastHourStrike extends Strike {

    /** Raggi degli anelli di vetroluce, in frazioni del raggio. */
    public static final float[] RINGS = {0.42f, 0.7f, 0.97f};

    /** Portata dell'onda d'urto finale, in multipli del raggio. */
    public static final float SHOCK_REACH = 1.4f;

    /**
     * Base share of a hill's height removed per erosion pass; erode scales it by 0.7 + 0.6 * (0.5
     * + 0.5 * bumps), so a bumps value of 0 leaves it at exactly 0.16.
     */
    private static final float WEAR = 0.16f;
    /**
     * Extra delay given to a chunk by its distance, as nearest / radius * SPREAD: a chunk whose
     * closest point is half a radius away starts 3 later than a central one.
     */
    private static final float SPREAD = 6;
    private static final class_2680 AIR = class_2246.field_10124.method_9564();

    /**
     * Center coordinates, moved by 0.5 from the target's whole-block value so they sit mid-block;
     * every distance test in this class measures from this point.
     */
    private final double cx;
    private final double cz;
    private final float radius;

    public LastHourStrike(int id, class_3218 level, class_3222 caster,
                          class_243 target, float yaw, StrikeParams params, long seed, @Nullable UndoLog undo) {
        super(id, Skill.LAST_HOUR, level, caster, target, yaw, params, seed, undo);
        cx = class_3532.method_15357(target.field_1352) + 0.5;
        cz = class_3532.method_15357(target.field_1350) + 0.5;
        radius = params.size();
    }

    @Override
    public double reach() {
        // Covers the shock's horizontal reach plus a fixed margin of 600; for radius 50 that is 70
        // + 600 = 670.
        return radius * SHOCK_REACH + 600;
    }

    @Override
    public void start() {
        // Matches the norm > 1.02 cutoff used by age and collapse, so every chunk that has a
        // column they could edit gets scheduled.
        double outer = radius * 1.02;
        // Shifting right by 4 turns block coordinates into 16-block chunk coordinates; the shift
        // rounds negative values down, so -1 becomes chunk -1, not 0.
        int minCx = class_3532.method_15357(cx - outer) >> 4;
        int maxCx = class_3532.method_15357(cx + outer) >> 4;
        int minCz = class_3532.method_15357(cz - outer) >> 4;
        int maxCz = class_3532.method_15357(cz + outer) >> 4;
        for (int chunkX = minCx; chunkX <= maxCx; chunkX++) {
            for (int chunkZ = minCz; chunkZ <= maxCz; chunkZ++) {
                class_1923 pos = new class_1923(chunkX, chunkZ);
                double nearest = nearest(pos, cx, cz);
                // The loop spans a square of chunks, so corner chunks with no point within outer
                // are skipped here.
                if (nearest > outer) continue;
                for (int pass = 0; pass < 6; pass++) {
                    int p = pass;
                    // At the center the passes fall at 15.5, 17.7, 19.9, 22.1, 24.3 and 26.5; a
                    // chunk at the rim adds up to 1.02 * 6 = 6.12, so its last pass lands at
                    // 32.62.
                    float when = 15.5f + pass * 2.2f + (float) (nearest / radius) * SPREAD;
                    // The key grows by 1000 per pass, so as long as distances stay under 1000,
                    // every key of pass k is below every key of pass k + 1. The collapse key of
                    // +20000 is above them all. The copy p exists because the lambda needs an
                    // effectively final value.
                    schedule(pos, when, nearest + pass * 1000.0, edit -> age(edit, p));
                }
                // The base time of 29.65 is above the last pass's 26.5, and both get the same
                // distance delay, so in each chunk the collapse is timed after all six passes.
                float when = 29.65f + (float) (nearest / radius) * SPREAD;
                schedule(pos, when, nearest + 20000.0, this::collapse);
            }
        }
    }

    /**
     * Returns the distance from (x, z) to the closest point of the chunk's square. Each axis term
     * is zero when the coordinate lies between the chunk's lower bound and its upper bound + 1. A
     * center at x = 8.5 inside the chunk spanning 0 to 15 gives dx = 0.
     */
    private static double nearest(class_1923 pos, double x, double z) {
        double dx = Math.max(Math.max(pos.method_8326() - x, 0), x - (pos.method_8327() + 1));
        double dz = Math.max(Math.max(pos.method_8328() - z, 0), z - (pos.method_8329() + 1));
        return Math.sqrt(dx * dx + dz * dz);
    }

    @Override
    protected void onTick() {
        // Between spin and stop, wither runs on every 20th value of age. Its progress runs from 0
        // up to just below 1, because age never reaches stop inside that branch. The freeze
        // happens once at stop and the finale once at at(29.6f).
        int spin = at(9f);
        int stop = at(29f);
        if (age >= spin && age < stop && (age - spin) % 20 == 0) {
            wither((float) (age - spin) / (stop - spin));
        }
        if (age == stop) freeze();
        if (age == at(29.6f)) finale();
    }

    /**
     * The box reaches radius on both horizontal axes and 160 vertically from the center, so it
     * covers a square; callers filter with inside() to keep only the circle.
     */
    private class_238 zone() {
        class_243 center = new class_243(cx, surfaceY, cz);
        return new class_238(center, center).method_1009(radius, 160, radius);
    }

    /**
     * Horizontal circle test that ignores height; an entity exactly on the rim counts as inside.
     */
    private boolean inside(class_1297 entity) {
        double dx = entity.method_23317() - cx;
        double dz = entity.method_23321() - cz;
        return dx * dx + dz * dz <= radius * radius;
    }

    /**
     * progress is the fraction of the wither window that has passed. Damage starts only above
     * 0.45, as 0.5 + 2.5 * (progress - 0.45): a progress of 0.85 deals 1.5. Entities of the two
     * kinds checked first never get effects; they are only removed, and only once progress passes
     * 0.25.
     */
    private void wither(float progress) {
        for (class_1297 entity : level.method_8333((class_1297) null, zone(),
                e -> !e.method_31481() && !e.method_7325())) {
            if (!inside(entity)) continue;
            if (entity instanceof class_1542 || entity instanceof class_1303) {
                if (progress > 0.25f) entity.method_31472();
                continue;
            }
            // Non-living entities are skipped, and so are players for whom method_7337 is true.
            if (!(entity instanceof class_1309 living) || (entity instanceof class_3222 player && player.method_7337())) {
                continue;
            }
            // I cuccioli crescono di colpo.
            if (living instanceof class_1296 mob && mob.method_6109()) {
                mob.method_5614(0);
            }
            // The amplifier is 0 to 3, for example 2 at a progress of 0.5.
            int amplifier = Math.min(3, (int) (progress * 4));
            living.method_6092(new class_1293(class_1294.field_5909, 40, amplifier, false, false));
            // This second effect's amplifier is capped at 1, while the other two follow amplifier
            // up to 3.
            living.method_6092(new class_1293(class_1294.field_5911, 40, Math.min(1, amplifier), false, false));
            living.method_6092(new class_1293(class_1294.field_5903, 40, amplifier, false, false));
            if (progress > 0.45f) {
                living.method_5643(this.level.method_48963().method_48832(), 0.5f + 2.5f * (progress - 0.45f));
            }
        }
    }

    private void freeze() {
        // The duration runs from this tick to the finale plus 2 more, so the effects still hold
        // when finale() runs.
        int hold = at(29.6f) - at(29f) + 2;
        for (class_1297 entity : level.method_8333((class_1297) null, zone(),
                e -> e instanceof class_1309 && !e.method_31481() && !e.method_7325())) {
            if (!inside(entity)) continue;
            if (entity instanceof class_3222 player && player.method_7337()) continue;
            class_1309 living = (class_1309) entity;
            // The velocity is zeroed before the effects are applied.
            living.method_18799(class_243.field_1353);
            living.method_6092(new class_1293(class_1294.field_5909, hold, 9, false, false));
            living.method_6092(new class_1293(class_1294.field_5913, hold, 250, false, false));
        }
    }

    private void finale() {
        class_243 center = new class_243(cx, surfaceY, cz);
        // The filter reaps only positions inside the circle. The last argument maps a position 40
        // up and radius + 30 along x, which is outside the circle for any center.
        Reaper.reap(level, zone(),
                p -> (p.field_1352 - cx) * (p.field_1352 - cx) + (p.field_1350 - cz) * (p.field_1350 - cz)
                        <= radius * radius,
                params, casterPlayer(), Reaper.Spare.EVACUATE,
                p -> p.method_1031(0, 40, 0).method_1031(radius + 30, 0, 0));
        // The shock uses a wider box than zone(): reach = radius * 1.4 horizontally and 128
        // vertically, with the circle's radius and reach passed separately.
        double reach = radius * SHOCK_REACH;
        Reaper.shock(level, new class_238(center, center).method_1009(reach, 128, reach),
                center, radius, reach, 8f, casterPlayer());
    }

    /**
     * Works column by column over the chunk's 16 x 16 cells. Columns near the rim are weakened by
     * edge: it is 1 up to norm 0.9 and eases down to 0 at 1.02, so at norm 0.96, t = 0.5 and edge
     * = 0.5. Columns whose surface is within 12 of the edit's lowest y are skipped. Weathering
     * runs before erosion, so it sees the surface as it was before that column was lowered.
     */
    private void age(ChunkEdit edit, int pass) {
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double dx = x + 0.5 - cx;
                double dz = z + 0.5 - cz;
                float norm = (float) Math.sqrt(dx * dx + dz * dz) / radius;
                if (norm > 1.02f) continue;
                float edge = 1f - smooth(class_3532.method_15363((norm - 0.9f) / 0.12f, 0f, 1f));
                int surface = Basin.surface(edit, x, z);
                if (surface <= edit.minY + 12) continue;
                weather(edit, x, z, surface, pass, edge);
                erode(edit, x, z, pass, edge);
            }
        }
    }

    /**
     * Smoothstep curve 3x^2 - 2x^3; it maps 0 to 0, 0.5 to 0.5 and 1 to 1, with a flat slope at
     * both ends.
     */
    private static float smooth(float x) {
        return x * x * (3 - 2 * x);
    }

    /**
     * Passes 0 to 5 give 1/6 to 1. A threshold of 0.15 is first met at pass 0, 0.3 at pass 1, 0.45
     * at pass 2, 0.6 at pass 3 and 0.8 at pass 4.
     */
    private static float ages(int pass) {
        return (pass + 1) / 6f;
    }

    /** Invecchia i blocchi sopra il suolo di questa colonna; l'acqua viene asciugata al massimo per due celle. */
    private void weather(ChunkEdit edit, int x, int z, int surface, int pass, float edge) {
        float ripeness = ages(pass);
        int top = edit.top(x, z);
        // The roll uses a fixed seed offset and y = 0, so the stump height does not change between
        // passes or heights; if the roll is below 1, it is 1 to 3.
        int stump = 1 + (int) (Basin.roll(seed + 17, x, 0, z) * 3);
        // Water cells are counted from the top down. Only the first two can be removed, and cells
        // further down are still counted but left in place.
        int dried = 0;
        for (int y = top; y > surface; y--) {
            class_2680 state = edit.get(x, y, z);
            if (state.method_26215()) continue;
            class_2680 next;
            // The seed offset changes with pass, so each pass makes fresh choices for the same
            // cell.
            float roll = Basin.roll(seed + 131L * (pass + 1), x, y, z);
            if (state.method_26204() instanceof class_2404 && state.method_26227().method_15767(class_3486.field_15517)) {
                if (dried < 2 && roll < 0.9f * edge) {
                    edit.set(x, y, z, AIR);
                }
                dried++;
                continue;
            }
            // The same roll decides both whether the cell changes at all (it must be below edge)
            // and, inside weathered, what it becomes. With edge 0 at the rim, nothing changes
            // there.
            if (roll >= edge) continue;
            if ((next = weathered(state, y - surface, stump, ripeness, roll)) == state || next == null) continue;
            edit.set(x, y, z, next);
            if (next.method_27852(ModBlocks.ANCIENT_DUST) || next.method_27852(ModBlocks.RUBBLE)) {
                // The level gets the position, the new block and a delay of 2 + (int)(roll * 30)
                // for dust or rubble: a roll of 0.5 gives 17.
                edit.level.method_39279(new class_2338(x, y, z), next.method_26204(), 2 + (int) (roll * 30));
            }
        }
    }

    /** Lo stato invecchiato del blocco, o null se resta com'e'. */
    @Nullable
    private class_2680 weathered(class_2680 state, int height, int stump, float ripeness, float roll) {
        // The checks are tried in order and the first match decides the result. Most branches also
        // require a minimum ripeness, so early passes change little.
        class_2248 block = state.method_26204();
        boolean wet = !state.method_26227().method_15769();
        if (state.method_26164(class_3481.field_15503)) {
            // The threshold 0.6 + 0.6 * ripeness reaches 1.2 at the last pass, so any roll below 1
            // passes there. A cell that holds fluid becomes the listed block instead of air.
            return roll < 0.6f + 0.6f * ripeness
                    ? (wet ? class_2246.field_10382.method_9564() : AIR) : null;
        }
        if (state.method_26164(class_3481.field_15475) && state.method_28498(class_2741.field_12496)) {
            // Above the stump, crumble grows with both ripeness and height: at ripeness 1 and
            // stump + 6 it is 0.85, and rolls below 0.102 give dust instead of air. At or below
            // the stump, the block becomes petrified wood that keeps the source's property value.
            if (height > stump) {
                float crumble = (0.2f + 0.65f * ripeness) * (0.6f + 0.4f * Math.min(1f, (height - stump) / 6f));
                if (ripeness > 0.2f && roll < crumble) {
                    return roll < crumble * 0.12f ? ModBlocks.ANCIENT_DUST.method_9564() : AIR;
                }
                return null;
            }
            return ripeness > 0.3f && roll < 0.65f
                    ? ModBlocks.PETRIFIED_WOOD.method_9564()
                    .method_11657(class_2465.field_11459, state.method_11654(class_2741.field_12496)) : null;
        }
        if (plant(state)) {
            // The threshold 0.75 + 0.4 * ripeness passes 1 from pass 3 on, so plants are almost
            // always cleared then.
            if (roll >= 0.75f + 0.4f * ripeness) return null;
            if (wet) return class_2246.field_10382.method_9564();
            // Only a block with no two-part property, or the lower part of one, directly above the
            // surface can become the other block, and only with a 4% roll.
            boolean lower = !state.method_28498(class_2741.field_12533)
                    || state.method_11654(class_2741.field_12533) == class_2756.field_12607;
            return lower && height == 1 && roll < 0.04f ? class_2246.field_10428.method_9564() : AIR;
        }
        if (state.method_27852(class_2246.field_10477) || state.method_27852(class_2246.field_27879)) {
            return AIR;
        }
        // Solo cio' che e' costruito e non ha un block entity invecchia.
        if (!built(state) || state.method_31709()) {
            return null;
        }
        if (state.method_26164(class_3481.field_15481) || state.method_26164(class_3481.field_15479)
                || state.method_26164(class_3481.field_16443) || state.method_26164(class_3481.field_15501)
                || state.method_26164(class_3481.field_26983) || state.method_27852(class_2246.field_10336)
                || state.method_27852(class_2246.field_10099) || state.method_26164(class_3481.field_41282)
                || state.method_27852(class_2246.field_9983) || state.method_27852(class_2246.field_16492)
                || state.method_27852(class_2246.field_10359) || state.method_27852(class_2246.field_10343)) {
            return ripeness > 0.15f && roll < 0.45f ? AIR : null;
        }
        if (wooden(state)) {
            return ripeness > 0.3f && roll < 0.22f ? (roll < 0.03f && full(state)
                    ? ModBlocks.ANCIENT_DUST.method_9564() : AIR) : null;
        }
        if (state.method_27852(class_2246.field_10033) || block instanceof class_2506
                || state.method_27852(class_2246.field_27115)) {
            return ripeness > 0.3f && roll < 0.3f
                    ? (roll < 0.1f ? ModBlocks.CHRONOGLASS.method_9564() : AIR) : null;
        }
        if (state.method_27852(class_2246.field_10285) || block instanceof class_2504) {
            return ripeness > 0.3f && roll < 0.35f ? AIR : null;
        }
        // Advances one step along the chain from method_34737, applied to the current state. The
        // ripeness is not checked, so this can happen from the first pass.
        if (block instanceof class_5955) {
            Optional<class_2248> next = class_5955.method_34737(block);
            return roll < 0.9f && next.isPresent() ? next.get().method_34725(state) : null;
        }
        if (state.method_27852(class_2246.field_10085)) {
            return ripeness > 0.45f && roll < 0.3f ? class_2246.field_33508.method_9564() : null;
        }
        if (state.method_27852(class_2246.field_10535) || state.method_27852(class_2246.field_10105)) {
            return ripeness > 0.3f && roll < 0.35f
                    ? (state.method_27852(class_2246.field_10535) ? class_2246.field_10105
                    : class_2246.field_10414).method_34725(state) : null;
        }
        if (state.method_27852(class_2246.field_10576) || state.method_27852(class_2246.field_9973)
                || state.method_27852(class_2246.field_10453) || state.method_26164(class_3481.field_15463)
                || state.method_27852(class_2246.field_16541) || state.method_27852(class_2246.field_22110)
                || state.method_27852(class_2246.field_10593) || state.method_27852(class_2246.field_10312)
                || state.method_27852(class_2246.field_10582) || state.method_27852(class_2246.field_23985)) {
            return ripeness > 0.3f && roll < 0.25f ? AIR : null;
        }
        if (state.method_27852(class_2246.field_10056) || state.method_27852(class_2246.field_10065)) {
            return ripeness > 0.15f && roll < 0.35f ? class_2246.field_10416.method_9564() : null;
        }
        if (state.method_27852(class_2246.field_28900)) {
            return ripeness > 0.15f && roll < 0.35f ? class_2246.field_29222.method_9564() : null;
        }
        if (state.method_27852(class_2246.field_28896)) {
            return ripeness > 0.15f && roll < 0.35f ? class_2246.field_29223.method_9564() : null;
        }
        if (state.method_27852(class_2246.field_10445)) {
            return ripeness > 0.3f && roll < 0.22f
                    ? (roll < 0.08f ? class_2246.field_9989.method_9564() : ModBlocks.CRUMBLING_STONE.method_9564()) : null;
        }
        if (state.method_27852(class_2246.field_10416) || state.method_27852(class_2246.field_9989)
                || state.method_27852(class_2246.field_29222) || state.method_27852(class_2246.field_29223)
                || state.method_27852(class_2246.field_10104) || state.method_27852(class_2246.field_10360)
                || state.method_27852(class_2246.field_10093) || state.method_27852(class_2246.field_10346)
                || state.method_27852(class_2246.field_10289) || state.method_27852(class_2246.field_9979)
                || state.method_27852(class_2246.field_10361) || state.method_27852(class_2246.field_10467)
                || state.method_27852(class_2246.field_10153) || state.method_26164(class_3481.field_36265)) {
            return ripeness > 0.45f && roll < 0.15f ? ModBlocks.CRUMBLING_STONE.method_9564() : null;
        }
        if (state.method_26164(class_3481.field_15459) || state.method_26164(class_3481.field_15469)
                || state.method_26164(class_3481.field_15504)) {
            return ripeness > 0.45f && roll < 0.12f ? AIR : null;
        }
        // Everything not matched above can vanish only at ripeness over 0.8, which means passes 4
        // and 5, and with a 7% roll.
        return ripeness > 0.8f && roll < 0.07f ? AIR : null;
    }

    /**
     * Besides weathered, built uses this to exclude vegetation.
     */
    private static boolean plant(class_2680 state) {
        class_2248 block = state.method_26204();
        return block instanceof class_2261
                || state.method_26164(class_3481.field_44470)
                || state.method_26164(class_3481.field_20341)
                || state.method_26164(class_3481.field_15462)
                || state.method_26164(class_3481.field_20339)
                || state.method_27852(class_2246.field_10597)
                || state.method_26164(class_3481.field_28621)
                || state.method_27852(class_2246.field_10424)
                || state.method_27852(class_2246.field_10211)
                || state.method_27852(class_2246.field_10029)
                || state.method_27852(class_2246.field_9993)
                || state.method_27852(class_2246.field_10463)
                || state.method_27852(class_2246.field_10376)
                || state.method_27852(class_2246.field_10238)
                || state.method_27852(class_2246.field_10556)
                || state.method_27852(class_2246.field_10580)
                || state.method_27852(class_2246.field_10240)
                || state.method_27852(class_2246.field_46282)
                || state.method_27852(class_2246.field_46283)
                || state.method_27852(class_2246.field_10302)
                || state.method_27852(class_2246.field_28686);
    }

    private static boolean wooden(class_2680 state) {
        return state.method_26164(class_3481.field_15471) || state.method_26164(class_3481.field_15502)
                || state.method_26164(class_3481.field_15468) || state.method_26164(class_3481.field_17619)
                || state.method_26164(class_3481.field_25147) || state.method_26164(class_3481.field_15494)
                || state.method_26164(class_3481.field_15491) || state.method_26164(class_3481.field_15499)
                || state.method_26164(class_3481.field_15477) || state.method_27852(class_2246.field_9980)
                || state.method_27852(class_2246.field_10504) || state.method_27852(class_2246.field_40295)
                || state.method_26164(class_3481.field_40986) || state.method_27852(class_2246.field_17563);
    }

    /** Blocco pieno, escluse alcune famiglie di blocchi non massicci. */
    private static boolean full(class_2680 state) {
        // The state must also pass its own shape test, checked against an empty world at the
        // origin.
        return !state.method_26164(class_3481.field_15459) && !state.method_26164(class_3481.field_15469)
                && !state.method_26164(class_3481.field_15504) && !state.method_26164(class_3481.field_16584)
                && !state.method_26164(class_3481.field_25147) && !state.method_26164(class_3481.field_15495)
                && !state.method_26164(class_3481.field_15487) && !state.method_27852(class_2246.field_10576)
                && !state.method_27852(class_2246.field_10285)
                && !(state.method_26204() instanceof class_2504)
                && state.method_26216(class_2682.field_12294, class_2338.field_10980);
    }

    /** Blocchi posati: ne' terreno, ne' tronchi, foglie o piante, ne' blocchi di questa mod. */
    private static boolean built(class_2680 state) {
        // && binds tighter than ||, so this rejects air, or a cell of that block type that holds
        // fluid.
        if (state.method_26215() || !state.method_26227().method_15769()
                && state.method_26204() instanceof class_2404) return false;
        if (Basin.groundLike(state)
                || state.method_26164(class_3481.field_15475)
                || state.method_26164(class_3481.field_15503)
                || state.method_27852(class_2246.field_9987)
                || plant(state)
                || state.method_27852(class_2246.field_10477)) return false;
        // Blocks whose registry id has the namespace "downfall" are excluded.
        return !"downfall".equals(class_7923.field_41175.method_10221(state.method_26204()).method_12836());
    }

    /** Abbassa i rilievi sopra la quota della zona e invecchia il suolo scoperto. */
    private void erode(ChunkEdit edit, int x, int z, int pass, float edge) {
        float ripeness = ages(pass);
        int surface = Basin.surface(edit, x, z);
        // One roll per column and pass drives every choice below, including the edge gate.
        float roll = Basin.roll(seed + 211L * (pass + 1), x, surface, z);
        if (roll >= edge) return;
        // hill is the height above the zone's base level. Only hills of 3 or more are lowered. For
        // hill 10 with bumps 0, rate is 0.16 and drop = round(1.6) = 2, so the column from 8 below
        // the new surface upward moves down 2.
        int hill = surface - surfaceY;
        if (hill >= 3) {
            float rate = WEAR * (0.7f + 0.6f * (0.5f + 0.5f * Basin.bumps(seed + 31L, x, z, 11, 1f)));
            int drop = Math.max(1, Math.round(hill * rate));
            shiftDown(edit, x, z, surface - drop - 8, drop);
            // Qualche cella di fossile nella roccia appena sotto il nuovo suolo.
            surface = Basin.surface(edit, x, z);
            for (int y = surface - 7; y < surface - 1; y++) {
                if (y > edit.minY && edit.get(x, y, z).method_26164(class_3481.field_25806)
                        && Basin.roll(seed + 307L * (pass + 1), x, y, z) < 0.06f) {
                    edit.set(x, y, z, ModBlocks.FOSSILSTONE.method_9564());
                }
            }
        }
        class_2680 ground = edit.get(x, surface, z);
        // open means the cell above is air; dust is placed only then.
        boolean open = edit.get(x, surface + 1, z).method_26215();
        if (ground.method_27852(class_2246.field_10219) || ground.method_27852(class_2246.field_10566)
                || ground.method_27852(class_2246.field_10520) || ground.method_27852(class_2246.field_10402)
                || ground.method_27852(class_2246.field_10362) || ground.method_27852(class_2246.field_10194)
                || ground.method_27852(class_2246.field_28685) || ground.method_27852(class_2246.field_28681)) {
            if (ripeness > 0.15f && roll < 0.55f) {
                edit.set(x, surface, z, ripeness > 0.6f && roll < 0.18f && open
                        ? ModBlocks.ANCIENT_DUST.method_9564() : class_2246.field_10253.method_9564());
            }
        } else if (ground.method_27852(class_2246.field_10253)) {
            if (ripeness > 0.6f && roll < 0.2f && open) {
                edit.set(x, surface, z, ModBlocks.ANCIENT_DUST.method_9564());
            }
        } else if (ground.method_26164(class_3481.field_25806) || ground.method_27852(class_2246.field_10445)) {
            // The cap 0.6 * ripeness keeps early passes mild: at pass 1, only rolls below 0.2
            // change stone.
            if (ripeness > 0.3f && roll < Math.min(0.6f, 0.6f * ripeness)) {
                edit.set(x, surface, z, roll < 0.04f
                        ? class_2246.field_10255.method_9564() : ModBlocks.CRUMBLING_STONE.method_9564());
            }
        } else if (ground.method_26164(class_3481.field_15466) || ground.method_27852(class_2246.field_10255)
                || ground.method_27852(class_2246.field_10460) || ground.method_27852(class_2246.field_37576)) {
            if (open && ripeness > 0.6f && roll < 0.3f) {
                edit.set(x, surface, z, ModBlocks.ANCIENT_DUST.method_9564());
            }
        }
        // Le conche sotto la quota della zona si coprono di polvere.
        if (ripeness > 0.45f && surface < surfaceY - 1 && open && roll < 0.7f) {
            edit.set(x, surface + 1, z, ModBlocks.ANCIENT_DUST.method_9564());
        }
    }

    /** Sposta in basso di drop celle la colonna da fromY in su e svuota le celle rimaste in cima. */
    private static void shiftDown(ChunkEdit edit, int x, int z, int fromY, int drop) {
        // Cells are copied in ascending order, so each source is read before a lower write can
        // overwrite it. Cells that are neither breakable nor air stay where they are, and their
        // destination keeps its old content. The top drop cells are cleared afterwards: top 80
        // with drop 2 clears 79 and 80.
        int top = edit.top(x, z);
        int from = Math.max(fromY, edit.minY + 2);
        if (drop <= 0 || top < from) return;
        for (int y = from; y <= top; y++) {
            class_2680 state = edit.get(x, y, z);
            if ((Basin.breakable(state) || state.method_26215()) && y - drop >= edit.minY) {
                edit.set(x, y - drop, z, state);
            }
        }
        for (int y = Math.max(top - drop + 1, from); y <= top; y++) {
            edit.clear(x, y, z);
        }
    }

    /** Passata finale: rovine, sedimento e segni di vetroluce. */
    private void collapse(ChunkEdit edit) {
        // The same column selection and edge falloff as age, but without passes: collapse runs
        // once per chunk.
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double dx = x + 0.5 - cx;
                double dz = z + 0.5 - cz;
                float dist = (float) Math.sqrt(dx * dx + dz * dz);
                float norm = dist / radius;
                if (norm > 1.02f) continue;
                float edge = 1f - smooth(class_3532.method_15363((norm - 0.9f) / 0.12f, 0f, 1f));
                int surface = Basin.surface(edit, x, z);
                if (surface <= edit.minY + 12) continue;
                ruin(edit, x, z, surface, edge);
                // The surface is read again after ruin has edited the cells above it, and silt
                // returns the height that glass then builds on.
                surface = Basin.surface(edit, x, z);
                int top = silt(edit, x, z, surface, edge);
                glass(edit, x, z, top, dist, (float) Math.atan2(dz, dx));
            }
        }
    }

    private void ruin(ChunkEdit edit, int x, int z, int surface, float edge) {
        int top = edit.top(x, z);
        // Height up to which ruins stand as walls: with bumps 0 it is surface + 1 + (int)2.25 =
        // surface + 3.
        int wall = surface + 1 + (int) (4.5f * (0.5f + 0.5f * Basin.bumps(seed + 41L, x, z, 5, 1f)));
        for (int y = top; y > surface; y--) {
            class_2680 state = edit.get(x, y, z);
            if (state.method_26215() || state.method_31709()) continue;
            // The roll has no pass offset, because this runs once.
            float roll = Basin.roll(seed + 509L, x, y, z);
            if (roll >= edge) continue;
            // Blocks with that tag more than 3 above the surface are removed even though built
            // would reject them.
            if (state.method_26164(class_3481.field_15475) && y - surface > 3) {
                edit.set(x, y, z, AIR);
                continue;
            }
            if (!built(state)) continue;
            // Above the wall, every placed block goes: 30% of full blocks become rubble with a
            // delayed update, and the rest become air. At or below the wall, wood and full blocks
            // crumble only partly, and chronoglass and the other excluded block are kept.
            if (y > wall) {
                if (roll < 0.3f && full(state)) {
                    edit.set(x, y, z, ModBlocks.RUBBLE.method_9564());
                    edit.level.method_39279(new class_2338(x, y, z), ModBlocks.RUBBLE, 2 + (int) (roll * 40));
                } else {
                    edit.set(x, y, z, AIR);
                }
            } else if (wooden(state)) {
                if (roll < 0.5f) edit.set(x, y, z, AIR);
            } else if (full(state)
                    && !state.method_27852(ModBlocks.CHRONOGLASS)
                    && !state.method_27852(class_2246.field_33508)
                    && roll < 0.35f) {
                edit.set(x, y, z, ModBlocks.CRUMBLING_STONE.method_9564());
            }
        }
    }

    /** Riempie le conche fino al fondale, o posa qualche strato di polvere.
     *  Restituisce la nuova quota del terreno. */
    private int silt(ChunkEdit edit, int x, int z, int surface, float edge) {
        // With bumps 0, bed = surfaceY - 1 - round(0.75) = surfaceY - 2.
        int bed = surfaceY - 1 - Math.round(1.5f * (0.5f + 0.5f * Basin.bumps(seed + 53L, x, z, 7, 1f)));
        int top = surface;
        if (surface < bed) {
            // Air, cells holding fluid and cells passing the third check are filled up to bed.
            // Only the first cell of a hollow at least 4 deep can become fossilstone, with a 30%
            // roll.
            for (int y = surface + 1; y <= bed; y++) {
                class_2680 was = edit.get(x, y, z);
                if (was.method_26215() || !was.method_26227().method_15769() || was.method_45474()) {
                    boolean deep = y <= surface + 1 && bed - surface >= 4;
                    edit.set(x, y, z, deep && Basin.roll(seed + 601L, x, y, z) < 0.3f
                            ? ModBlocks.FOSSILSTONE.method_9564() : ModBlocks.ANCIENT_DUST.method_9564());
                    top = y;
                }
            }
        } else {
            // A negative bumps value rounds to zero layers or fewer, so no dust is placed. The
            // loop stops at the first cell that is not air.
            float drift = 2.6f * Basin.bumps(seed + 67L, x, z, 6, 1f) * edge;
            int layers = Math.round(drift);
            for (int i = 1; i <= layers && edit.get(x, surface + i, z).method_26215(); i++) {
                edit.set(x, surface + i, z, ModBlocks.ANCIENT_DUST.method_9564());
                top = surface + i;
            }
        }
        return top;
    }

    /** Una cupola di vetroluce al centro e anelli tratteggiati ai raggi di RINGS. */
    private void glass(ChunkEdit edit, int x, int z, int top, float dist, float angle) {
        // Columns too close to the edit's floor are skipped, because the dome writes from top - 1
        // down.
        if (top <= edit.minY + 2) return;
        if (dist < 3.5f) {
            // A column at the center gets height 3, which fills 5 cells from top - 1 to top + 3;
            // at distance 2, round(1.29) = 1.
            int height = Math.round(3f * (1f - dist / 3.5f));
            for (int y = top - 1; y <= top + height; y++) {
                edit.set(x, y, z, ModBlocks.CHRONOGLASS.method_9564());
            }
            return;
        }
        for (int i = 0; i < RINGS.length; i++) {
            float ring = RINGS[i] * radius;
            if (Math.abs(dist - ring) >= 1.5f) continue;
            float dashes = 36 + 18 * i;
            // angle / 2π lies between -0.5 and 0.5, so adding 1 keeps phase positive. The rings
            // get 36, 54 and 72 dashes, each filled for 3/4 of its length.
            float phase = (angle / (float) (Math.PI * 2) + 1) * dashes;
            if (phase - class_3532.method_15375(phase) >= 0.75f) continue;
            // Ring cells cover a band up to 1.5 from each ring radius and replace both the top
            // cell and the one below it.
            edit.set(x, top, z, ModBlocks.CHRONOGLASS.method_9564());
            edit.set(x, top - 1, z, ModBlocks.CHRONOGLASS.method_9564());
        }
    }
}
