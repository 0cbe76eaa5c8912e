/*
 * Runs Undertow. start() schedules, for every chunk within reach of the lined sphere, one feed job
 * per shell from the chunk's first relevant shell outward. The jobs are timed by momentOf, so
 * inner shells go first and the six-unit spread follows the easing of reached. feed clears one
 * shell to air and, on the last shell, glazes solid blocks in the lining. Between at(11) and
 * at(17), onTick pulls and swirls entities toward center, damages those inside the growing sphere
 * every third tick, and sends a shock on the tick the pull ends.
 */
package com.ralrania.strike;

import com.ralrania.registry.ModBlocks;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.world.ChunkEdit;
import com.ralrania.world.Reaper;
import com.ralrania.world.UndoLog;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/**
 * Undertow: hollows out a sphere around the target shell by shell, lines its
 * rim with glass, pulls entities toward the centre and ends with a shockwave.
 */
public class UndertowStrike extends Strike {

    private static final class_2680 AIR = class_2246.field_10124.method_9564();
    /** Thickness of each carved shell. */
    public static final double SHELL = 10;
    /** Width of the lining just outside the radius. */
    private static final double LINING = 1.4;

    /**
     * Sphere centre, two blocks above the target.
     */
    private final class_243 center;
    private final double radius;

    public UndertowStrike(int id, class_3218 level, class_3222 caster, class_243 target, float yaw,
                          StrikeParams params, long seed, @Nullable UndoLog undo) {
        super(id, Skill.UNDERTOW, level, caster, target, yaw, params, seed, undo);
        this.center = centerOf(target);
        this.radius = params.size();
    }

    /** Two blocks above the target. */
    public static class_243 centerOf(class_243 target) {
        return target.method_1031(0, 2, 0);
    }

    /** Distance reached at progress u, fast at first and slowing toward the radius. */
    public static double reached(double u, double radius) {
        u = class_3532.method_15350(u, 0.0, 1.0);
        // Ease-out curve: u = 0.5 gives 0.75 radius.
        return radius * (1 - (1 - u) * (1 - u));
    }

    /** Inverse of {@link #reached}: the progress at which a distance is reached. */
    public static double momentOf(double r, double radius) {
        double f = class_3532.method_15350(r / radius, 0.0, 1.0);
        // 0.75 radius gives 1 - sqrt(0.25) = 0.5.
        return 1 - Math.sqrt(1 - f);
    }

    @Override
    public void start() {
        // Outer edge of the lining; reach adds one more block of margin.
        double shell = radius + LINING;
        double reach = shell + 1;
        // A radius of 25 gives 3 shells: 0-10, 10-20 and 20-25.
        int bands = (int) Math.ceil(radius / SHELL);
        float overArea = 6f;   // time spread across the shells
        for (int cx = class_3532.method_15357(center.field_1352 - reach) >> 4; cx <= class_3532.method_15357(center.field_1352 + reach) >> 4; cx++)
            for (int cz = class_3532.method_15357(center.field_1350 - reach) >> 4; cz <= class_3532.method_15357(center.field_1350 + reach) >> 4; cz++) {
                class_1923 c = new class_1923(cx, cz);
                // Gap between the centre and the chunk's block span on each axis, zero when the
                // centre lies within it.
                double qx = Math.max(Math.max(c.method_8326() - center.field_1352, 0), center.field_1352 - (c.method_8327() + 1));
                double qz = Math.max(Math.max(c.method_8328() - center.field_1350, 0), center.field_1350 - (c.method_8329() + 1));
                double near = Math.sqrt(qx * qx + qz * qz);
                if (near > reach) continue;
                // Shells that end before the chunk's nearest point are skipped.
                for (int band = Math.max(0, Math.min((int) (near / SHELL), bands - 1)); band < bands; band++) {
                    double in = band * SHELL, out = Math.min(radius, in + SHELL);
                    boolean lastBand = band == bands - 1;
                    // With radius 25, band 1 starts at 10: momentOf = 1 - sqrt(0.6) ≈ 0.225, so
                    // the job runs at about 12.35.
                    float at = 11f + (float) momentOf(in, radius) * overArea;
                    schedule(c, at, in, e -> feed(e, in, out, lastBand));
                }
            }
    }

    private void feed(ChunkEdit e, double in, double out, boolean lastBand) {
        // Squared radii let the tests skip square roots.
        double in2 = in * in, out2 = out * out, shell2 = (radius + LINING) * (radius + LINING), radius2 = radius * radius;
        // Vertical range is clamped to the chunk's own height limits.
        int y0 = Math.max(e.minY, class_3532.method_15357(center.field_1351 - radius - LINING - 1));
        int y1 = Math.min(e.maxY - 1, class_3532.method_15384(center.field_1351 + radius + LINING + 1));
        for (int x = e.minX; x < e.minX + 16; x++) {
            double dx = (x + 0.5 - center.field_1352);
            for (int z = e.minZ; z < e.minZ + 16; z++) {
                double dz = (z + 0.5 - center.field_1350), flat = dx * dx + dz * dz;
                if (flat > shell2) continue;
                for (int y = y0; y <= y1; y++) {
                    double dy = (y + 0.5 - center.field_1351);
                    double d = flat + dy * dy;
                    // Blocks inside this shell's inner radius, beyond the lining, or in empty
                    // sections are left alone.
                    if (d < in2 || d > shell2 || e.sectionEmpty(y)) continue;
                    // Blocks between the shell's inner and outer radius become air.
                    if (d <= out2) { e.set(x, y, z, AIR); continue; }
                    // Outermost shell: solid blocks beyond the radius become glass, fluids are woken.
                    if (lastBand && d > radius2) {
                        class_2680 s = e.get(x, y, z);
                        if (!s.method_26215() && s.method_26227().method_15769())
                            e.set(x, y, z, ModBlocks.UNDERTOW_GLASS.method_9564());
                        else if (!s.method_26227().method_15769()) e.wakeFluid(x, y, z);
                    }
                }
            }
        }
    }

    @Override
    protected void onTick() {
        int rise = at(11f), gone = at(17f);
        if (age >= rise && age < gone) {
            // Progress runs from 0 toward 1 over the pull; max(1, ...) keeps the division safe
            // when both marks fall on the same tick.
            double u = (double) (age - rise) / Math.max(1, gone - rise);
            // Kept at least 2.5 so the damage sphere is never empty at the start.
            double r = Math.max(2.5, UndertowStrike.reached(u, radius));
            // Pull nearby entities toward the centre with a swirl.
            double draw = radius * 2.2;
            class_238 box = new class_238(center, center).method_1014(draw);
            for (class_1297 e : level.method_8333((class_1297) null, box, x -> !x.method_31481())) {
                if (e instanceof class_1657 p && p.method_7325()) continue;
                // Vector from the entity's mid-height to the centre.
                class_243 to = center.method_1020(e.method_19538().method_1031(0, e.method_17682() * 0.5, 0));
                double dist = to.method_1033();
                // Entities at the centre are skipped because their vector cannot be normalised.
                if (dist > draw || dist < 0.001) continue;
                // Pull strength is 0.06 at the edge and 0.56 at the centre; halfway out it is 0.06
                // + 0.5 × 0.25 = 0.185.
                double k = 0.06 + 0.5 * (1 - dist / draw) * (1 - dist / draw);
                if (e instanceof class_1657 p && p.method_7337()) k *= 0.25;
                // Horizontal vector perpendicular to the pull, at 0.6 of its strength, which makes
                // entities spiral in.
                class_243 swirl = new class_243(-to.field_1350, 0, to.field_1352).method_1029().method_1021(k * 0.6);
                class_243 v = to.method_1029().method_1021(k).method_1019(swirl);
                e.method_5762(v.field_1352, v.field_1351, v.field_1350);
                e.field_6017 = 0;
            }
            // Every third tick, hits entities within distance r of the centre.
            if ((age - rise) % 3 == 0)
                Reaper.reap(level, new class_238(center, center).method_1014(r),
                    en -> en.method_1025(center) <= r * r,
                    params, casterPlayer(), Reaper.Spare.STAY, s -> s);
        }
        if (age == gone) {
            // Shock at 1.8 radii, sent once, on the tick the pull stops.
            double ring = radius * 1.8;
            Reaper.shock(level, new class_238(center, center).method_1014(ring), center,
                radius * 0.6, ring, 10f, casterPlayer());
        }
    }
}
