package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.skill.Timings;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import java.util.HashSet;
import java.util.Set;

/**
 * Renderer for the neutron pulse strike: ground marking, a falling pea,
 * three ring detonations with expanding fronts, and lingering smoke.
 */
public final class NeutronPulseFx {
    public static final int BLUE   = 0x3AB4FF;
    public static final int ICE    = 0xCFEFFF;
    public static final int WHITE  = 0xF0FAFF;
    public static final int DUST   = 0x4C5A6A;

    private NeutronPulseFx() {}

    /** Ground zero on the standing surface. */
    public static class_243 base(ClientStrike s) {
        return new class_243(s.target.field_1352, s.surfaceY, s.target.field_1350);
    }

    /** Pea altitude (blocks) above ground zero at local time t: it falls
     *  from 1400 blocks to the surface between 14.042 s and 15.067 s. */
    public static float peaHeight(float t) {
        float f = Ease.span(t, 14.042f, 15.067f);
        return 1400f * (1f - Ease.in(f));
    }

    /** Final radius (blocks) of ring k. */
    public static float ringRadius(ClientStrike s, int k) {
        return s.params.size() * Timings.NeutronPulse.RINGS[k];
    }

    /**
     * Any k other than 0 or 1 maps to the last ring, but ringRadius indexes RINGS[k] directly, so
     * k must stay within that array.
     */
    public static float ringTime(int k) {
        return k == 0 ? 17.094f
             : k == 1 ? 18.022f
             : 18.084f;
    }

    /** Pea visual size (blocks). */
    public static float peaSize(ClientStrike s) {
        return 3.5f + s.params.size() * 0.02f;
    }

    public static void draw(WorldCanvas c, ClientStrike s, float t) {
        float size = s.params.size();
        class_243 base = base(s);
        double gy = s.surfaceY;

        // ===== Target marking on the ground =====
        if (t >= 0.35f && t < 17.094f) {
            float din = Ease.span(t, 0.35f, 0.75f);
            float dfade = 1f - Ease.out(Ease.span(t, 0.55f, 1.95f));
            // The + 0.001f keeps that argument above zero once dfade reaches 0.
            c.groundCircle(base, size, 0.45f + size * 0.003f,
                    Geo.argb(0.45f * din * dfade, BLUE), 0.25, 10, 0.8f * dfade + 0.001f,
                    t * 0.004f);
            c.groundCircle(base, 3.0f, 0.35f,
                    Geo.argb(0.6f * din, ICE), 0.15, 4, 0.7f, t * 0.3f);
        }
        // ===== Falling pea =====
        if (t >= 13.941999f && t < 15.127001f) {
            float ps = peaSize(s) * 1.6f;
            class_243 pp = base.method_1031(0, peaHeight(t), 0);
            // grow with camera distance beyond 120 blocks so the pea stays visible
            float apparent = (float) Math.max(1.0, c.camera.method_1022(pp) / 120.0);
            c.beam(pp, pp.method_1031(0, 600, 0),
                    ps * 2.0f * apparent, ps * 0.5f,
                    Geo.argb(0.8f, ICE), Geo.argb(0f, BLUE));
            c.glow(pp, ps * 6.0f * apparent, Geo.argb(0.55f, BLUE));
            c.glow(pp, ps * 2.4f * apparent, Geo.argb(0.9f, ICE));
            c.disc(pp, ps * 0.9f * apparent, Geo.argb(1f, WHITE));
            c.flare(pp, ps * 9.0f * apparent, t * 0.8f, Geo.argb(0.6f, ICE));
        }
        // streaks drawn up from the ground toward the falling pea
        if (t >= 14.267f && t < 15.067f) {
            float travel = Ease.span(t, 14.267f, 15.067f);
            class_243 pp = base.method_1031(0, peaHeight(t), 0);
            // One streak per two blocks of size, clamped to 24..110, e.g. size 100 gives 50.
            int streaks = class_3532.method_15340((int) (size / 2.0f), 24, 110);
            for (int i = 0; i < streaks; i++) {
                float ang = s.hash(i * 7L) * 6.2831855f;
                // The modulo wraps each streak's progress so it restarts from the ground in a
                // loop.
                float prog = (t * (0.8f + 0.5f * s.hash(i * 3L)) + s.hash(i * 11L)) % 1f;
                double rad = size * (1.05 - prog) * (0.6 + 0.4 * s.hash(i * 5L));
                class_243 g = new class_243(base.field_1352 + Math.cos(ang) * rad,
                        gy + 1 + 3 * s.hash(i * 13L),
                        base.field_1350 + Math.sin(ang) * rad);
                class_243 p = g.method_35590(pp, Ease.in(prog) * travel);
                c.glow(p, 1.2f + 1.5f * prog, Geo.argb(0.7f * (1f - prog * 0.6f) * travel, prog > 0.7f ? ICE : BLUE));
            }
        }

        // ===== Touchdown flash =====
        float td = Ease.pulse(t, 15.067f, 0, 0.6f);
        if (td > 0) {
            c.glow(base.method_1031(0, 3, 0), size * 1.6f * td + 20, Geo.argb(0.9f * td, WHITE));
        }

        // ===== Charge glow and outlines of the rings still to detonate =====
        if (t >= 15.067f && t < 19.084f) {
            // Ramps in over 0.3 s after touchdown and out over the second after the last ring.
            float charge = Ease.span(t, 15.067f, 15.367001f)
                    * (1f - Ease.span(t, 18.084f, 19.084f));
            float throb = 0.75f + 0.25f * class_3532.method_15374(t * 14f);
            c.glow(base.method_1031(0, 3, 0), 12 + size * 0.25f * throb,
                    Geo.argb(0.8f * charge, ICE));
            c.flatGlow(base.method_1031(0, 1.5, 0), size * 0.3f,
                    Geo.argb(0.5f * charge * throb, BLUE));
            for (int k = 0; k < 3; k++) {
                float ta = ringTime(k);
                // Rings that have already detonated drop their outline here and are drawn by the
                // detonation loop instead.
                if (t >= ta) continue;
                float r = ringRadius(s, k);
                // Each later ring starts brightening 0.15 s after the one before it.
                float brighten = Ease.span(t, 15.067f + 0.15f * k, ta) * charge;
                float flick = 0.8f + 0.2f * class_3532.method_15374(t * (20f + k * 6f));
                c.groundCircle(base, r, 0.8f + r * 0.012f,
                        Geo.argb(Math.min(1f, (0.35f + 0.65f * brighten) * flick),
                                k == 0 ? WHITE : ICE), 0.30, 0, 1f, 0f);
                c.groundCircle(base, r, 3f + r * 0.04f,
                        Geo.argb(0.3f * brighten * flick, BLUE), 0.25, 0, 1f, 0f);
            }
        }

        // ===== Ring detonations: rising wall with dust, flash, expanding front =====
        for (int k = 0; k < 3; k++) {
            float ta = ringTime(k);
            if (t < ta) continue;
            float since = t - ta;
            float r = ringRadius(s, k);
            float burst = Ease.pulse(t, ta, 0.02f, 0.9f);
            // The wall rises over 0.35 s, holds until 0.5 s, then fades out by 2.5 s after
            // detonation.
            float wall = Ease.out(Ease.span(since, 0f, 0.35f)) * (1f - Ease.span(since, 0.5f, 2.5f));
            if (wall > 0) {
                float wh = (12f + r * 0.25f) * Ease.out(Ease.span(since, 0f, 0.35f));
                int sides = class_3532.method_15340((int) (r * 0.7f), 32, 256);
                c.column(Textures.STREAK, base, r, gy - 2, gy + wh, sides,
                        Geo.argb(0.95f * wall, WHITE), Geo.argb(0f, BLUE), 0.05f, -t * 2.5f);
                c.wall(Textures.DUST, base, r * 1.01f, gy - 2, gy + wh * 1.6, sides,
                        Geo.argb(0.7f * wall, DUST), Geo.argb(0f, DUST), 0.02f, t * 0.3f);
                int puffs = class_3532.method_15340((int) (r / 3f), 12, 140);
                for (int i = 0; i < puffs; i++) {
                    // Puffs are spaced by index around the circle and offset within their slot by
                    // the hash.
                    float ang = (i + s.hash(i * 3L + k)) / puffs * 6.2831855f;
                    double up = s.hash(i * 9L + k) * wh * 1.4;
                    class_243 p = new class_243(base.field_1352 + Math.cos(ang) * r,
                            gy + 2 + up, base.field_1350 + Math.sin(ang) * r);
                    c.smoke(p, 6f + wh * 0.4f, s.hash(i * 5L + k) * 6f,
                            Geo.argb(0.5f * wall, DUST));
                }
            }
            // detonation flash
            if (burst > 0) {
                c.glow(base.method_1031(0, 4, 0), r * 1.6f * burst + 30,
                        Geo.argb(0.8f * burst, ICE));
                c.flatRing(Textures.RING, base.method_1031(0, 1.5, 0), r * 0.8f, r * 1.15f, 128,
                        Geo.argb(0f, BLUE), Geo.argb(0.9f * burst, WHITE), 0, 1f, 0f);
            }
            // The last ring's front runs out to 2.2 x size; the others stop 0.3 x size past their
            // own radius.
            float reach = (k == 2)
                    ? size * 2.2f
                    : ringRadius(s, k) + size * 0.3f;
            // The front moves at 160 blocks/s. With r = 100 and size = 200, ring 0 reaches 160
            // after 0.375 s and starts fading at 136.
            float rr = r + 160f * since;
            if (rr < reach) {
                float rf = 1f - Ease.span(rr, r + (reach - r) * 0.6f, reach);
                float wh = 8f + size * 0.05f;
                int sides = class_3532.method_15340((int) (rr * 0.7f), 32, 256);
                c.column(Textures.STREAK, base, rr, gy - 2, gy + wh, sides,
                        Geo.argb(0.7f * rf, ICE), Geo.argb(0f, BLUE), 0.05f, -t * 2.0f);
                c.flatRing(Textures.RING, base.method_1031(0, 1, 0), rr * 0.92f, rr * 1.02f, 128,
                        Geo.argb(0f, BLUE), Geo.argb(0.6f * rf, WHITE), 0, 1f, 0f);
            }
        }

        // ===== Lingering glow and settling smoke =====
        if (t >= 18.084f) {
            // Fades in over 2 s after the charge glow is gone and out between 35 s and 45 s.
            float sf = Ease.span(t, 19.084f, 21.084f)
                    * (1f - Ease.span(t, 35f, 45f));
            if (sf > 0) {
                float soft = 0.7f + 0.3f * class_3532.method_15374(t * 5f);
                c.glow(base.method_1031(0, 2, 0), 10 + size * 0.12f,
                        Geo.argb(0.5f * sf * soft, BLUE));
                c.flatGlow(base.method_1031(0, 1.5, 0), size * 0.1f + 4f,
                        Geo.argb(0.4f * sf * soft, ICE));
                int wisps = class_3532.method_15340((int) (size / 3f), 20, 120);
                for (int i = 0; i < wisps; i++) {
                    float ang = s.hash(i * 19L) * 6.2831855f;
                    // The square root spreads the points evenly over the disc's area instead of
                    // bunching them at the centre.
                    double rad = size * Math.sqrt(s.hash(i * 23L));
                    // Each wisp loops upward once every 25 s.
                    float rise = (t * 0.04f + s.hash(i * 29L)) % 1f;
                    class_243 p = new class_243(base.field_1352 + Math.cos(ang) * rad,
                            gy + 2 + rise * 30, base.field_1350 + Math.sin(ang) * rad);
                    c.smoke(p, 7f + rise * 16f, s.hash(i) * 6f,
                            Geo.argb(0.22f * sf * class_3532.method_15374(rise * 3.1415927f), DUST));
                }
            }
        }
    }

    /** Starts the full neutron track in the world when the 0.05 s cue is
     *  crossed, or resumes it mid-way the first time a strike is seen
     *  before 18.084 s. Nothing is played while filming. */
    public static void cues(ClientStrike s, float prev, float t, boolean filming) {
        class_243 base = base(s);
        float size = s.params.size();
        double range = size * 3.0 + 600.0;
        // fresh is true only on the first call for a strike id. heard is updated even while
        // filming, so a strike first seen during filming is not resumed afterwards.
        boolean fresh = heard.add(s.id);
        if (!filming && (crossed(prev, t, 0.05f)
                || (fresh && t > 0.05f && t < 18.084f))) {
            // The offset starts the track where the strike already is, e.g. t = 6.05 starts 6 s
            // in. Resumes are only attempted up to the third ring at 18.084 s.
            FilmSounds.worldInTime(ModSounds.NEUTRON_FULL, base, 2.0f, range * 1.4,
                    Math.max(0f, t - 0.05f), false);
        }
    }

    /**
     * Every strike id seen so far, so strikes playing at once each count as heard.
     */
    private static final Set<Integer> heard = new HashSet<>();

    static boolean crossed(float prev, float t, float at) {
        // Half-open test: it fires once when time moves across at, and not again when prev already
        // equals at.
        return prev < at && t >= at;
    }

    /** Camera shake: buffeting while the pea falls, jolts at touchdown and
     *  each ring, scaled by horizontal proximity to ground zero, plus a
     *  jolt when the front arrives at the eye. */
    public static float shake(ClientStrike s, float t, class_243 eye) {
        class_243 base = base(s);
        float size = s.params.size();
        double dd = Math.sqrt((eye.field_1352 - base.field_1352) * (eye.field_1352 - base.field_1352)
                + (eye.field_1350 - base.field_1350) * (eye.field_1350 - base.field_1350));
        // Full strength within size blocks horizontally, falling to 0 at size + 700.
        float prox = (float) class_3532.method_15350(1.0 - (dd - size) / 700.0, 0.0, 1.0);

        float rumble = 0.35f * Ease.window(t, 14.267f, 15.067f, 0.4f)
                * Ease.span(t, 14.267f, 15.067f);
        float impact = 1.6f * Ease.pulse(t, 15.067f, 0.02f, 1f)
                + 1.4f * Ease.pulse(t, 17.094f, 0.02f, 0.8f)
                + 1.8f * Ease.pulse(t, 18.022f, 0.02f, 0.8f)
                + 2.4f * Ease.pulse(t, 18.084f, 0.02f, 1.2f);
        // The front's jolt is gated by its own falloff rather than prox. With size 100 it reaches
        // zero at 700 blocks.
        float pass = 1.8f * Ease.pulse(t, Timings.NeutronPulse.arrival(dd, size),
                0.02f, 0.7f)
                * (float) class_3532.method_15350(1.0 - dd / (size * 3.0 + 400.0), 0.0, 1.0);
        return prox * (rumble + impact) + pass;
    }

    /**
     * Whiteout strength: the strongest of the touchdown and ring flashes,
     * gated by the eye's distance from ground zero.
     */
    public static float flash(ClientStrike s, float t, class_243 eye) {
        // This gate uses the distance to ground zero from method_1022, not the horizontal distance
        // used by shake.
        double dd = eye.method_1022(base(s));
        // Full strength within size blocks, falling to 0 at size + 1000.
        float gate = (float) class_3532.method_15350(1.0 - (dd - s.params.size()) / 1000.0, 0.0, 1.0);
        // Takes the maximum rather than the sum, so the rings at 18.022 s and 18.084 s overlapping
        // never push the result past 0.9.
        float raw = Math.max(0.9f * Ease.pulse(t, 15.067f, 0, 0.5f),
                Math.max(0.6f * Ease.pulse(t, 17.094f, 0.02f, 0.6f),
                Math.max(0.7f * Ease.pulse(t, 18.022f, 0.02f, 0.6f),
                        0.85f * Ease.pulse(t, 18.084f, 0.02f, 0.9f))));
        return gate * raw;
    }
}
