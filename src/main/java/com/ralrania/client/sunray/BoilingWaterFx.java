package com.ralrania.client.sunray;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_638;

/**
 * The Sun Ray's water: as the overworld dies, its water turns murky, steams and boils around
 * the player.
 *
 * <p>Everything is driven by {@link DeadSky#deadAmount()} (0..1), so the water follows the
 * darkening of the sky instead of needing its own sync channel.</p>
 */
public final class BoilingWaterFx {

    /** The water's colour when fully scorched. */
    private static final int MURK = 0x6A5C4C;

    private BoilingWaterFx() {}

    // ── Colour: what the eye reads as "the water has given out" ──────────────

    /**
     * The colour water should wear right now: pulled by {@code 0.8 * deadAmount} toward the
     * murk colour, alpha kept. Exactly the input at 0 dead.
     */
    public static int waterColor(int color) {
        float amount = DeadSky.deadAmount();
        // Below this threshold the input passes through untouched, which keeps the "exactly the
        // input at 0 dead" rule.
        if (amount <= 0.001f) return color;
        // The pull tops out at 0.8, so fully dead water keeps a fifth of its own colour. For
        // example, red 64 heads toward 106 and lands near 98.
        float t = 0.8f * amount;
        int r = class_3532.method_48781(t, color >> 16 & 255, MURK >> 16 & 255);
        int g = class_3532.method_48781(t, color >> 8 & 255, MURK >> 8 & 255);
        int b = class_3532.method_48781(t, color & 255, MURK & 255);
        // & binds tighter than |, so the input's alpha byte is kept and only RGB is replaced.
        return color & 0xFF000000 | r << 16 | g << 8 | b;
    }

    // ── Sound + life: rolling boils and steaming shores ──────────────────────

    /** Boil sounds and steam for the water surfaces near the camera. */
    public static void tick(class_310 mc) {
        class_638 level = mc.field_1687;
        // Runs only in the overworld, with a player present, once deadAmount reaches 0.2.
        if (level == null || mc.field_1724 == null
                        || level.method_27983() != class_1937.field_25179
                        || DeadSky.deadAmount() < 0.2f) {
            return;
        }
        class_5819 random = level.method_8409();
        class_243 eye = mc.field_1773.method_19418().method_19326();
        class_2338.class_2339 cursor = new class_2338.class_2339();
        // Sample 28 random columns within 28 blocks of the camera.
        for (int i = 0; i < 28; i++) {
            int x = class_3532.method_15357(eye.field_1352 + (random.method_43057() - 0.5f) * 56.0f);
            int z = class_3532.method_15357(eye.field_1350 + (random.method_43057() - 0.5f) * 56.0f);
            // Columns in unloaded chunks are skipped.
            if (!level.method_8393(x >> 4, z >> 4)) continue;
            // Takes the block one below the heightmap value. The column counts only if that block
            // is water with air above it.
            int surface = level.method_8624(class_2902.class_2903.field_13202, x, z) - 1;
            cursor.method_10103(x, surface, z);
            if (!level.method_8316(cursor).method_15767(class_3486.field_15517)
                        || !level.method_8320(cursor.method_10084()).method_26215()) {
                continue;
            }
            double px = x + random.method_43058();
            double pz = z + random.method_43058();
            // Steam rising off the surface.
            level.method_8406(class_2398.field_11204, px, surface + 1.05,
                    pz, (random.method_43058() - 0.5) * 0.02, 0.04 + random.method_43058() * 0.06,
                    (random.method_43058() - 0.5) * 0.02);
            // A second particle in 70% of qualifying columns.
            if (random.method_43057() < 0.7f) {
                level.method_8406(class_2398.field_11241, x + random.method_43058(),
                        surface + 0.92, z + random.method_43058(), 0.0, 0.04, 0.0);
            }
            // Occasional boil.
            if (random.method_43057() < 0.012f) {
                level.method_8486(x + 0.5, surface + 1.0, z + 0.5,
                        class_3417.field_15161, class_3419.field_15256,
                        0.35f + random.method_43057() * 0.25f,
                        0.6f + random.method_43057() * 0.3f, false);
            }
        }

        // Submerged: the water around you is seething.
        if (mc.field_1724.method_5869()) {
            for (int i = 0; i < 6; i++) {
                level.method_8406(class_2398.field_11247,
                        eye.field_1352 + (random.method_43058() - 0.5) * 6.0,
                        eye.field_1351 + (random.method_43058() - 0.5) * 4.0,
                        eye.field_1350 + (random.method_43058() - 0.5) * 6.0,
                        0.0, 0.15 + random.method_43058() * 0.2, 0.0);
            }
            // At 8% per tick, this plays about once every 12 ticks on average.
            if (random.method_43057() < 0.08f) {
                level.method_8486(eye.field_1352, eye.field_1351, eye.field_1350, class_3417.field_19195,
                        class_3419.field_15256, 0.6f, 0.7f, false);
            }
        }
    }
}
