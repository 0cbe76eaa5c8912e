package com.ralrania.client.solitude;

import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.skill.Skill;

import net.minecraft.class_310;
import net.minecraft.class_3532;

/**
 * Solitude's eyes: the eyelid, blur, tunnel and view pull-back over the strike and inside the
 * realm, and when the HUD is hidden.
 */
public final class SolitudeBlink
{
    /** System.nanoTime() when the realm was entered, or 0 when not in it. */
    private static long since;
    /**
     * Negative means the natural blink schedule has not started.
     */
    private static float next = -1.0f;
    /**
     * Far in the past, so blink() returns 0 until the first scheduled blink.
     */
    private static float blinkAt = -100.0f;
    private static boolean doubled;
    private static int count;

    private SolitudeBlink() {}

    /** Smoothstep: eyelids neither click shut nor snap open. */
    private static float ease(float x)
    {
        // Clamped first, so out-of-range input holds at 0 or 1. ease(0.25) = 0.15625.
        x = class_3532.method_15363(x, 0.0f, 1.0f);
        return x * x * (3.0f - 2.0f * x);
    }

    /**
     * One blink, starting at {@code at}: the lid comes down over {@code close} seconds, holds,
     * and lifts over {@code open}. Returns how closed the eye is, {@code 0..depth}.
     */
    private static float blink(float t, float at, float close, float hold, float open, float depth)
    {
        float x = t - at;
        // Closed only inside (at, at + close + hold + open). For example, 0.12 + 0.04 + 0.20 lasts
        // 0.36 s.
        if (x <= 0.0f || x >= close + hold + open) return 0.0f;
        if (x < close) return depth * ease(x / close);
        if (x < close + hold) return depth;
        return depth * (1.0f - ease((x - close - hold) / open));
    }

    /** The live Solitude strike's clock, or NaN with no world or no Solitude strike. */
    private static float strikeTime()
    {
        class_310 mc = class_310.method_1551();
        if (mc.field_1687 == null) return Float.NaN;
        for (ClientStrike s : ClientStrikes.all())
            if (s.skill == Skill.SOLITUDE)
                return s.time(mc.method_60646().method_60637(false));
        return Float.NaN;
    }

    /**
     * The end of the strike: three blinks, each slower than the last, then the eyes fall shut
     * with one last flutter.
     */
    private static float goingIn(float t)
    {
        float lid = 0.0f;
        lid = Math.max(lid, blink(t, 135.6f, 0.12f, 0.04f, 0.20f, 1.0f));
        lid = Math.max(lid, blink(t, 138.4f, 0.18f, 0.10f, 0.35f, 1.0f));
        lid = Math.max(lid, blink(t, 140.5f, 0.25f, 0.20f, 0.60f, 1.0f));

        // Then a slow shut, with an uneven fight to stay open.
        if (t > 142.20f)
        {
            // The shut completes at about 143.8; lid() returns 1 outright from 144.
            float shut = ease((t - 142.20f) / 1.6000061f);
            // Up to 0.35 is taken off the shut between 143.0 and 143.45.
            float flutter = blink(t, 143.00f, 0.15f, 0.0f, 0.30f, 0.35f);
            lid = Math.max(lid, shut - flutter);
        }

        return class_3532.method_15363(lid, 0.0f, 1.0f);
    }

    // -------------------- inside the realm --------------------
    //
    // Entering, the eye opens several times, each wider than the last; all but the last shut
    // again after being held.
    static final float[] OPEN_AT = { 1.4f, 4.5f, 7.6f, 10.6f };
    /**
     * OPEN_AT and WIDTH are read with the same index and must stay the same length.
     */
    static final float OPENING = 1.5f;
    static final float HELD = 0.90f;
    static final float SHUTTING = 0.14f;
    static final float[] WIDTH = { 0.42f, 0.68f, 0.88f, 1.00f };
    /**
     * The 13-second end of entering, read by hudHidden() and lid() here and by MemoryPlayer.lid().
     */
    static final float ENTERED = 13.0f;

    /** The lid while entering the realm, {@code r} seconds in: 1 shut, 0 open. */
    static float entering(float r)
    {
        // Scanning from the end finds the latest opening already begun. At r = 5: i = 1, x = 0.5,
        // lid = 1 − 0.68·ease(1/3) ≈ 0.82.
        for (int i = OPEN_AT.length - 1; i >= 0; i--)
        {
            float x = r - OPEN_AT[i];
            if (x < 0.0f) continue;
            float open = WIDTH[i] * ease(x / OPENING);
            // An earlier opening shuts fully 2.54 s after it starts, then stays shut until the
            // next one. The last never shuts.
            return (i == OPEN_AT.length - 1 || x < OPENING + HELD)
                ? 1.0f - open
                : 1.0f - WIDTH[i] * (1.0f - ease((x - OPENING - HELD) / SHUTTING));
        }
        // Shut until the first opening at 1.4 s.
        return 1.0f;
    }

    /**
     * How far the view is pulled back inside the realm, easing down a step shortly before each
     * opening; 0 outside the realm.
     */
    public static float reveal()
    {
        if (!SolitudeRealmFx.inRealm()) return 0.0f;
        float r = realmClock();
        // Each step starts at its own from value 0.6 s before its opening and eases to its to
        // value over 3 s (3.8 s for the last). At r = 13.8 the pull-back reaches 0.
        float[] from = { 380.0f, 190.0f, 85.0f, 26.0f };
        float[] to = { 300.0f, 140.0f, 60.0f, 0.0f };
        for (int i = OPEN_AT.length - 1; i >= 0; i--)
            if (r >= OPEN_AT[i] - 0.6f)
            {
                float x = (r - (OPEN_AT[i] - 0.6f)) / (3.0f + (i == OPEN_AT.length - 1 ? 0.8f : 0.0f));
                return class_3532.method_16439(class_3532.method_15363(x, 0.0f, 1.0f), from[i], to[i]);
            }
        return from[0];
    }

    /** Width of the tunnel view inside the realm; 0 outside it and once the last opening is done. */
    public static float tunnel()
    {
        if (!SolitudeRealmFx.inRealm()) return 0.0f;
        float r = realmClock();
        float[] width = { 0.22f, 0.38f, 0.62f, 1.10f };
        for (int i = OPEN_AT.length - 1; i >= 0; i--)
            if (r >= OPEN_AT[i] - 0.6f)
            {
                // The last opening widens the tunnel until it is gone; earlier ones only grow it a little.
                if (i == OPEN_AT.length - 1)
                {
                    // From 10.6 s the width grows from 1.10 toward 1.6 over 2.2 s, then drops to 0
                    // from 12.8 s.
                    float x = ease((r - OPEN_AT[i]) / 2.2f);
                    return x >= 1.0f ? 0.0f : class_3532.method_16439(x, width[i], 1.6f);
                }
                // Earlier openings grow by at most 12%: 0.22 reaches about 0.246.
                return width[i] * (1.0f + 0.12f * ease((r - OPEN_AT[i]) / 2.4f));
            }
        return width[0];
    }

    /** Ordinary blinking at uneven, deterministic intervals, sometimes as a double blink. */
    private static float natural(float r)
    {
        // Restart the schedule on first use or when the clock has gone back.
        if (next < 0.0f || r < blinkAt - 1.0f)
        {
            next = r + 2.5f;
            blinkAt = -100.0f;
        }
        if (r >= next)
        {
            blinkAt = next;
            count++;
            float h = hash(count);
            // About 18% of blinks are doubled, 0.42 s apart.
            doubled = h < 0.18f;
            // Gaps run from 3.8 to 9.3 seconds.
            next = blinkAt + 3.8f + 5.5f * hash(count * 7 + 3);
        }
        float lid = blink(r, blinkAt, 0.075f, 0.04f, 0.15f, 1.0f);
        if (doubled)
            lid = Math.max(lid, blink(r, blinkAt + 0.42f, 0.07f, 0.03f, 0.15f, 1.0f));
        return lid;
    }

    /** A deterministic value in 0..1 for {@code n}. */
    private static float hash(int n)
    {
        long h = n * -7046029254386353131L;
        h ^= h >>> 31;
        h *= -4658895280553007687L;
        h ^= h >>> 29;
        // The top 24 bits over 2^24 give a value in [0, 1).
        return (h >>> 40) / 16777216.0f;
    }

    /** Seconds since the realm was entered; 0 (and reset) outside it. */
    private static float realmClock()
    {
        if (!SolitudeRealmFx.inRealm())
        {
            since = 0L;
            return 0.0f;
        }
        long now = System.nanoTime();
        if (since == 0L) since = now;
        return (now - since) / 1e9f;
    }

    /** Whether the HUD should be hidden: while rewinding or waking, entering the realm, or late in the strike. */
    public static boolean hudHidden()
    {
        float w = MemoryPlayer.waking();
        // A negative waking value means not waking.
        if (MemoryPlayer.rewinding() || (w >= 0.0f && w < ENTERED)) return true;
        // Calling realmClock here also starts the realm clock.
        if (SolitudeRealmFx.inRealm()) return realmClock() < ENTERED;
        float t = strikeTime();
        return !Float.isNaN(t) && t >= 112.0f;
    }

    /** How closed the eye is this frame: 0 open, 1 shut. */
    public static float lid()
    {
        // The memory playback owns the lid while it has one.
        float back = MemoryPlayer.lid();
        // A negative value means playback has no lid to impose.
        if (back >= 0.0f) return back;

        float t = strikeTime();
        boolean realm = SolitudeRealmFx.inRealm();

        if (!realm)
        {
            // Keeps the realm clock reset while outside.
            realmClock();
            if (Float.isNaN(t)) return 0.0f;
            if (t >= 144.0f) return 1.0f;
            // Before the first closing blink at 135.6, goingIn returns 0 anyway.
            return t > 130.0f ? goingIn(t) : 0.0f;
        }

        float r = realmClock();
        if (r < ENTERED) return entering(r);

        return natural(r);
    }

    /** How blurred the view is. */
    public static float blur()
    {
        float w = MemoryPlayer.waking();
        if (w >= 0.0f)
            return 0.8f * (1.0f - ease((w - 1.4f) / 10.5f));
        if (SolitudeRealmFx.inRealm())
            return 0.80f * (1.0f - ease((realmClock() - 1.4f) / 10.5f));
        float t = strikeTime();
        if (Float.isNaN(t)) return 0.0f;

        // Zero until 140.5, rising to 0.25 at 144, then 0.8.
        return t < 144.0f ? 0.25f * ease((t - 140.5f) / 3.5f) : 0.80f;
    }
}
