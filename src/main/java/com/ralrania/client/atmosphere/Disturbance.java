package com.ralrania.client.atmosphere;

import net.minecraft.class_243;

/**
 * One disturbance of the cloud - a hole, or a passage held open between two
 * ends - as a value.
 *
 * @param a the first end of the passage
 * @param b the second end of the passage
 * @param radius the size of what made it
 * @param seed varies the look of each disturbance
 */
public record Disturbance(Disturbance.Kind kind, class_243 a, class_243 b, double timeA, double timeB, int layer, int layers, float radius,
                          float widest, float rim, float open, float healStart, float healTime, float strength,
                          float thicken, float ragged, float seed) {
    public enum Kind {
        // The numeric code of each kind.
        HOLE(0), SHOCK(1), IMPLODE(2), BURN(3), BANK(5);

        final int code;

        Kind(int code) {
            this.code = code;
        }
    }

    /** When it is over: a second after it has healed. */
    double ends() {
        // With timeA 10, timeB 12, healStart 2 and healTime 5, it ends at 20.
        return Math.max(timeA, timeB) + healStart + healTime + 1.0;
    }

    /** How much it matters now: wider, longer-lasting and younger ones weigh more. */
    float weight(double now) {
        double age = now - Math.min(timeA, timeB);
        double left = Math.max(0.0, ends() - now);
        // With widest 3, 10 seconds left and age 100: 3 × 0.5 / 1.2 = 1.25.
        return (float) (Math.max(widest, radius) * Math.min(1.0, left / 20.0) / (1.0 + Math.max(0.0, age) * 0.002));
    }
}
