/*
 * Provides stateless float curves for timing. Three of them take an absolute time and bounds and
 * return a 0..1 envelope, and pulse reuses span for its falling edge. The rest reshape a progress
 * value that clamp first pins to 0..1. Nothing is stored between calls.
 */
package com.ralrania.client.film;

/**
 * Timing curves shared by the films and effects. Every function returns 0..1; the one-argument
 * curves take a progress u, clamp it to 0..1 and map 0 to 0 and 1 to 1.
 */
public final class Ease {

    private Ease() {}

    /** Linear progress of t through [a, b]: 0 until a, 1 from b on, clamped. */
    public static float span(float t, float a, float b) {
        // With a = 4 and b = 6, t = 5 gives 0.5. When a equals b this is a hard step at a.
        if (t <= a) return 0f;
        if (t >= b) return 1f;
        return (t - a) / (b - a);
    }

    /**
     * 0 before {@code at}, rising linearly to 1 over {@code rise}, then falling linearly back to 0
     * over {@code fall}. With rise 0 the pulse is already 1 at {@code at}.
     */
    public static float pulse(float t, float at, float rise, float fall) {
        if (t < at) return 0f;
        float peak = at + rise;
        // Example: at 2, rise 1, t 2.5 gives 0.5. With rise 0 the peak equals at, so this branch
        // is skipped and the division by rise never happens.
        if (t < peak) return (t - at) / rise;
        // Example: peak 3, fall 2, t 4 gives 1 - 0.5 = 0.5. With fall 0, span is a hard step, so
        // the value is 1 exactly at the peak and 0 right after.
        return 1f - span(t, peak, peak + fall);
    }

    /**
     * 1 inside [a, b] and 0 outside. The edges ramp linearly over {@code fade} inside the window, so
     * it reaches 1 at a + fade and leaves it at b - fade; fade 0 is a hard on/off.
     */
    public static float window(float t, float a, float b, float fade) {
        // A window with a after b never opens.
        if (t < a || t > b) return 0f;
        if (fade <= 0f) return 1f;
        // Example: a 0, b 10, fade 2, t 1 gives min(1, 0.5, 4.5) = 0.5. If fade is more than half
        // the window, the two ramps meet below 1.
        return Math.min(1f, Math.min((t - a) / fade, (b - t) / fade));
    }

    /** Smoothstep: flat at both ends, 0.5 at the middle. */
    public static float smooth(float u) {
        u = clamp(u);
        // This is 3u^2 - 2u^3; u 0.25 gives 0.0625 * 2.5 = 0.15625.
        return u * u * (3f - 2f * u);
    }

    /** Smootherstep: like smooth, but also flat in its second derivative at both ends. */
    public static float smoother(float u) {
        u = clamp(u);
        // This is 6u^5 - 15u^4 + 10u^3 in nested form; u 0.5 gives 0.125 * 4 = 0.5.
        return u * u * u * (u * (u * 6f - 15f) + 10f);
    }

    /** Quadratic ease-in: starts slow and accelerates. */
    public static float in(float u) {
        u = clamp(u);
        return u * u;
    }

    /** Quadratic ease-out: starts fast and slows to a stop. */
    public static float out(float u) {
        u = 1f - clamp(u);
        // Mirror of in: u 0.25 becomes 1 - 0.75^2 = 0.4375.
        return 1f - u * u;
    }

    /** Quadratic ease in and out, symmetric: 0.5 at u = 0.5. */
    public static float inOut(float u) {
        u = clamp(u);
        if (u < 0.5f) return 2f * u * u;
        float v = 1f - u;
        // The second half mirrors the first about (0.5, 0.5): u 0.75 gives 1 - 2 * 0.0625 = 0.875.
        return 1f - 2f * v * v;
    }

    /** Exponential ease-in: near 0 for most of the way, climbing steeply as u nears 1. */
    public static float expIn(float u) {
        u = clamp(u);
        // The formula alone gives 2^-10, about 0.001, at u 0, so 0 is forced there to start
        // exactly at 0; u 0.5 gives 2^-5 = 0.03125.
        return u == 0f ? 0f : (float) Math.pow(2.0, 10.0 * (u - 1.0));
    }

    private static float clamp(float u) {
        // NaN fails both comparisons and passes through unchanged.
        return u < 0f ? 0f : u > 1f ? 1f : u;
    }
}
