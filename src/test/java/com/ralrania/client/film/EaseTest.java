/*
 * Pins the easing helpers down at their edges and at known points. Every curve is 0 at or before 0
 * and 1 at or after 1. span and window turn a time into a 0..1 weight between two edges, and pulse
 * rises and then falls around a start time.
 */
package com.ralrania.client.film;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EaseTest {

    @Test
    void curvesRunFromZeroToOneAndClampOutside() {
        // All six curves go through the same four checks, including inputs outside [0, 1].
        for (String name : new String[] {"smooth", "smoother", "in", "out", "inOut", "expIn"}) {
            float before = curve(name, -0.5f), start = curve(name, 0f), end = curve(name, 1f), after = curve(name, 3f);
            assertEquals(0f, before, 1e-6f, name);
            assertEquals(0f, start, 1e-6f, name);
            assertEquals(1f, end, 1e-6f, name);
            assertEquals(1f, after, 1e-6f, name);
        }
        assertEquals(0.5f, Ease.inOut(0.5f), 1e-6f);
        assertEquals(0.5f, Ease.smooth(0.5f), 1e-6f);
        assertTrue(Ease.in(0.5f) < 0.5f && Ease.out(0.5f) > 0.5f);
    }

    private static float curve(String name, float u) {
        return switch (name) {
            case "smooth" -> Ease.smooth(u);
            case "smoother" -> Ease.smoother(u);
            case "in" -> Ease.in(u);
            case "out" -> Ease.out(u);
            case "inOut" -> Ease.inOut(u);
            // Any name not listed above falls through to expIn.
            default -> Ease.expIn(u);
        };
    }

    @Test
    void spanIsZeroBeforeAndOneAfterItsWindow() {
        assertEquals(0f, Ease.span(15.8f, 15.9f, 16.15f));
        // Worked value: (16.1 − 15.9) / (16.15 − 15.9) = 0.2 / 0.25 = 0.8.
        assertEquals(0.8f, Ease.span(16.1f, 15.9f, 16.15f), 1e-4f);
        assertEquals(1f, Ease.span(16.2f, 15.9f, 16.15f));
        // Equal edges are a hard step.
        assertEquals(0f, Ease.span(0.99f, 1f, 1f));
        assertEquals(1f, Ease.span(1.01f, 1f, 1f));
    }

    @Test
    void pulseRisesThenFalls() {
        assertEquals(0f, Ease.pulse(0.9f, 1f, 0.5f, 2f));
        // 1.25 is halfway through a rise from 1 to 1.5, and 2.5 is halfway through a fall from 1.5
        // to 3.5, so both give 0.5. 3.6 lies past 3.5, so it gives 0.
        assertEquals(0.5f, Ease.pulse(1.25f, 1f, 0.5f, 2f), 1e-5f);
        assertEquals(1f, Ease.pulse(1.5f, 1f, 0.5f, 2f), 1e-5f);
        assertEquals(0.5f, Ease.pulse(2.5f, 1f, 0.5f, 2f), 1e-5f);
        assertEquals(0f, Ease.pulse(3.6f, 1f, 0.5f, 2f));
        // Without a rise it is already full at its start.
        assertEquals(1f, Ease.pulse(1f, 1f, 0f, 2f));
    }

    @Test
    void windowIsOpenInsideItsEdgesAndFadesWithinThem() {
        assertEquals(0f, Ease.window(4.7f, 4.738f, 5.238f, 0.1f));
        assertEquals(1f, Ease.window(5.0f, 4.738f, 5.238f, 0.1f));
        assertEquals(0f, Ease.window(5.3f, 4.738f, 5.238f, 0.1f));
        // 4.76 is 0.022 past the start, inside the 0.1 fade, so the window is not yet full.
        assertTrue(Ease.window(4.76f, 4.738f, 5.238f, 0.1f) < 1f);
        // With a fade of 0, the window is full right at its start.
        assertEquals(1f, Ease.window(4.738f, 4.738f, 5.238f, 0f));
        // A window whose start is after its end never opens.
        assertEquals(0f, Ease.window(220.7f, 221f, 220.5f, 3f));
    }
}
