package com.ralrania.client.solitude;

import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.skill.Skill;

import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_3532;

/**
 * DF-25's hush: scales each sound source's volume down while a Solitude
 * strike plays.
 */
public final class SolitudeHush {
    private SolitudeHush() {}

    /** The running Solitude strike's clock, or -1 when there is none. */
    private static float time() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return -1f;
        for (ClientStrike strike : ClientStrikes.all()) {
            if (strike.skill == Skill.SOLITUDE) {
                // The first Solitude strike found sets the clock.
                return strike.time(mc.method_60646().method_60637(false));
            }
        }
        return -1f;
    }

    /**
     * Gives 1 up to from and 0 from from + over, with a smoothstep between. Halfway, x = 0.5 gives
     * 0.5.
     */
    private static float fade(float t, float from, float over) {
        float x = class_3532.method_15363((t - from) / over, 0f, 1f);
        return 1f - x * x * (3f - 2f * x);
    }

    /** The volume factor for one sound source; 1 outside the strike. */
    public static float factor(class_3419 source) {
        float t = time();
        // Also covers the -1 of no strike. Every source stays at 1 until the strike's clock
        // reaches 2.
        if (t < 2f) return 1f;

        // A late fade that takes the last source down to 15%.
        float air = 0.15f + 0.85f * fade(t, 101.7f, 6f);

        return switch (source) {
            case field_15254 -> 0.15f * fade(t, 2f, 4f);
            case field_15251 -> 0.2f * fade(t, 3f, 5f);
            case field_15252 -> 0.1f * fade(t, 3.5f, 5.5f);
            // This source falls from 1 to 0.08 between 4.5 and 11. The next one falls to 0.55, and
            // after 107.7 air takes it to about 0.08.
            case field_15256 -> 0.08f + 0.92f * fade(t, 4.5f, 6.5f);
            case field_15245 -> (0.55f + 0.45f * fade(t, 5f, 6f)) * air;
            default -> 1f;
        };
    }
}
