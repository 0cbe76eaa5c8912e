/*
 * Draws the Vulcan strike as a fixed timeline keyed on strike time t, plays its sound cues as t
 * moves past marked times, and gives camera shake and screen flash strengths for a camera
 * position. draw stacks overlapping phases, each gated by its own time window and faded by Ease
 * spans: ground markings until impact at 14.006, the falling nose from 12.075, impact and ground
 * shock, glowing ground, the breach column, then the volcano until end 84.088 plus fading tails.
 * noseHeight, coneHeight and coneRadius are shared by drawing and audio, so fountain sounds come
 * from the cone top the drawing uses. cues expects consecutive from/to intervals, so each marked
 * time is passed once. Particle scatter comes from strike.hash with a different multiplier for
 * each attribute.
 */
package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.strike.VulcanStrike;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import java.util.HashSet;
import java.util.Set;

/**
 * Client-side visuals, sound cues, camera shake and flash for the Vulcan strike.
 */
public final class VulcanFx {
    // ── Palette ──────────────────────────────────────────────────────────────────────────────────
    public static final int EMBER = 0xFF6A18;
    /**
     * Palette entries are packed 24-bit RGB with no alpha; the draw calls add alpha through
     * Geo.argb or mix two entries with Geo.mix.
     */
    public static final int GOLD = 0xFFC048;
    public static final int WHITE = 0xFFF0D0;
    public static final int ASH = 0x4A4440;
    public static final int PLUME = 0x2A2220;

    // ── Geometry ─────────────────────────────────────────────────────────────────────────────────
    public static final float FALL = 1.9309998f;

    /**
     * noseHeight returns (1 - fall) * FALL_FROM, so a fall value of 0 puts the nose 1600 above the
     * surface and 1 puts it on it.
     */
    private static final double FALL_FROM = 1600.0;   // height above the surface the nose falls from

    /**
     * Only static members; no instances are made.
     */
    private VulcanFx() {
    }

    /** The target on the surface, for FX that stay on the ground. */
    public static class_243 base(ClientStrike strike) {
        // Snaps the target's x and z to the centre of their block and takes y from surfaceY; for
        // example x = -3.2 floors to -4 and becomes -3.5.
        return new class_243(class_3532.method_15357(strike.target.field_1352) + 0.5, strike.surfaceY,
                class_3532.method_15357(strike.target.field_1350) + 0.5);
    }

    /** Height of the falling nose above the surface, from FALL_FROM down to zero. */
    public static double noseHeight(float t) {
        // The fall runs over the window 12.075 to 14.006, the same window the impact branches of
        // draw start from.
        float fall = Ease.in(Ease.span(t, 12.075f, 14.006f));
        return (1.0 - fall) * FALL_FROM;
    }

    /** Height of the volcano cone, growing with the strike. */
    public static float coneHeight(ClientStrike strike, float t) {
        // The peak height is 0.55 of the strike size capped at 72: size 100 gives 55, size 200
        // would give 110 and is capped to 72.
        float size = strike.params.size();
        float top = Math.min(72f, size * 0.55f);

        // A growth of 0 leaves the cone at 5% of its peak and a growth of 1 gives the full peak;
        // the 0.85 exponent lifts the early part of the curve.
        return top * (0.05f + 0.95f * (float) Math.pow(VulcanStrike.growth(t), 0.85));
    }

    /**
     * The radius goes from a quarter of the strike size at growth 0 to the full size at growth 1,
     * with a 0.7 exponent.
     */
    public static float coneRadius(ClientStrike strike, float t) {
        return strike.params.size() * (0.25f + 0.75f * (float) Math.pow(VulcanStrike.growth(t), 0.7));
    }

    // ── Orchestration ────────────────────────────────────────────────────────────────────────────

    public static void draw(WorldCanvas canvas, ClientStrike strike, float t) {
        // R, the strike size, scales the radii, ring sizes, glow sizes and flake count of every
        // phase below.
        float R = strike.params.size();
        class_243 base = base(strike);
        double surface = strike.surfaceY;
        // The same 84.088 end is written out again in cues and shake; the volcano branch runs to
        // end + 14 so its plume and glow can fade after the fountain stops.
        float end = 84.088f;

        // Marking circles on the ground around the target until the impact.
        if (t >= 0.35f && t < 14.006f) {
            float fade = Ease.span(t, 0.35f, 0.75f);
            float spread = Ease.out(Ease.span(t, 0.55f, 1.95f));

            // The outer circle has radius R and its alpha grows with both fade and spread; the
            // inner circle has a fixed radius of 3 and only fades in.
            canvas.groundCircle(base, R, 0.45f + R * 0.003f, Geo.argb(0.45f * fade * spread, EMBER),
                    0.25, 8, 0.80f * spread + 0.001f, t * 0.004f);
            canvas.groundCircle(base, 3f, 0.35f, Geo.argb(0.60f * fade, GOLD), 0.15, 4, 0.7f, t * 0.30f);
        }

        // The falling nose: a dark needle with a glowing head and a trail above it, brighter while still high.
        if (t >= 12.075f && t < 14.106f) {
            // The window runs 0.1 past the 14.006 end of the fall, so the nose overlaps the first
            // frames of the impact flash.
            class_243 tip = new class_243(base.field_1352, surface + noseHeight(t), base.field_1350);
            canvas.beam(tip, tip.method_1031(0.0, 60.0, 0.0), 2.4f, 2.0f,
                    Geo.argb(1.0f, 0x1A1416), Geo.argb(1.0f, 0x1A1416));
            // far is 1 at the top of the fall and 0 at the surface, so glows, flare and trail
            // shrink as the nose drops; at half height far is 0.5 and the white glow is 14 + 30 =
            // 44.
            float far = (float) (noseHeight(t) / FALL_FROM);

            canvas.glow(tip, 14f + 60f * far, Geo.argb(0.95f, WHITE));
            canvas.glow(tip.method_1031(0.0, 8.0, 0.0), 30f + 120f * far, Geo.argb(0.60f, EMBER));
            canvas.flare(tip, 40f + 160f * far, t * 0.8f, Geo.argb(0.50f, GOLD));

            canvas.beam(tip, tip.method_1031(0.0, 900.0, 0.0), 8.0f + 30f * far, 2.0f,
                    Geo.argb(0.80f, GOLD), Geo.argb(0.0f, EMBER));
            canvas.beam(tip, tip.method_1031(0.0, 1200.0, 0.0), 20f + 50f * far, 6.0f,
                    Geo.argb(0.35f, PLUME), Geo.argb(0.0f, PLUME));
        }

        // Impact: a white flash, an expanding ring and a rising column of dust.
        if (t >= 14.006f && t < 26.088f) {
            // since counts time from the impact, the zero point for the ring and the dust columns.
            float since = t - 14.006f;
            float flash = Ease.pulse(t, 14.006f, 0f, 0.7f);

            if (flash > 0f) {
                canvas.glow(base.method_1031(0.0, 3.0, 0.0), 40f + R * 0.6f * flash, Geo.argb(0.9f * flash, WHITE));
            }

            float ring = Ease.span(since, 0f, 1.6f);

            // The ring is drawn only until its span completes, growing to 0.8 R while its white
            // edge fades out.
            if (ring < 1f) {
                float r = R * 0.8f * Ease.out(ring);

                canvas.flatRing(Textures.RING, base.method_1031(0.0, 1.0, 0.0), r * 0.88f, r * 1.02f, 96,
                        Geo.argb(0f, EMBER), Geo.argb(0.8f * (1f - ring), WHITE), 0, 1.0f, 0f);
            }

            // The dust fades over the last two units of the branch, reaching its end at 26.088
            // with the window.
            float dust = 1f - Ease.span(t, 24.088f, 26.088f);

            for (int i = 0; i < 30; i++) {
                // rise wraps with % 1, so each puff climbs and restarts at the bottom. The hash
                // offset is ramped in over the first 3 units, so at since = 0 every puff starts at
                // rise 0 on the ground before they spread out.
                float rise = (since * (0.25f + 0.2f * strike.hash(i * 3L))
                        + strike.hash(i * 13L) * Math.min(1f, since / 3f)) % 1f;
                // Horizontal scatter widens with height: at rise 0 a puff lies within 4 of the
                // centre on each axis, at rise 1 within 12.
                class_243 at = base.method_1031((strike.hash(i * 5L) - 0.5) * 16.0 * (0.5 + rise), 2.0 + rise * 90.0,
                        (strike.hash(i * 7L) - 0.5) * 16.0 * (0.5 + rise));

                // The alpha curve sin(rise * 0.9 pi + 0.1) starts near 0.1, peaks midway and ends
                // near 0.21, so puffs fade in and out without vanishing at the wrap.
                canvas.smoke(at, 6f + rise * 14f, strike.hash(i * 11L) * 6f + t * 0.05f,
                        Geo.argb(0.5f * dust * class_3532.method_15374(rise * 3.1415927f * 0.9f + 0.1f), ASH));
            }
        }

        // Ground shock: a second flash, a wide ash ring and smoke lifting across the footprint.
        if (t >= 14.079f && t < 18.051f) {
            // The ground shock starts 0.073 after the impact flash, so the two flashes and rings
            // follow each other closely.
            float since = t - 14.079f;
            float flash = Ease.pulse(since, 0f, 0.05f, 1.6f);

            canvas.glow(base.method_1031(0.0, 6.0, 0.0), 50f + R * 0.7f * flash, Geo.argb(0.85f * flash, GOLD));

            float ring = Ease.span(since, 0f, 2.2f);

            if (ring < 1f) {
                float r = R * 1.3f * Ease.out(ring);

                // This ring reaches 1.3 R, wider than the impact ring's 0.8 R, and spans from 0.8
                // to 1.0 of its radius.
                canvas.flatRing(Textures.RING, base.method_1031(0.0, 1.5, 0.0), r * 0.80f, r, 96,
                        Geo.argb(0f, ASH), Geo.argb(0.70f * (1f - ring), 0x8A7A6A), 0, 1.0f, 0f);
            }

            for (int i = 0; i < 40; i++) {
                float a = strike.hash(i * 61L) * 6.2831855f;
                double rr = R * (0.15 + 0.6 * strike.hash(i * 67L));
                // Unlike the wrapping dust columns, rise is clamped at 1, so each puff climbs once
                // and stays 50 above the ground while the alpha fades over since 2 to 4.
                float rise = class_3532.method_15363(since * (0.6f + 0.5f * strike.hash(i * 71L)), 0f, 1f);
                // The height comes from canvas.ground at the puff's own x and z, so the smoke
                // follows the terrain across the footprint instead of the target's height.
                class_243 at = new class_243(base.field_1352 + Math.cos(a) * rr,
                        canvas.ground(base.field_1352 + Math.cos(a) * rr, base.field_1350 + Math.sin(a) * rr, surface)
                                + 2.0 + rise * 50.0,
                        base.field_1350 + Math.sin(a) * rr);

                canvas.smoke(at, 8f + rise * 18f, strike.hash(i * 73L) * 6f + t * 0.04f,
                        Geo.argb(0.55f * class_3532.method_15374(rise * 3.1415927f * 0.9f + 0.1f)
                                * (1f - Ease.span(since, 2f, 4f)), 0x6A5E54));
            }
        }

        // Glowing ground: a throbbing hot spot with lava veins creeping outward along the terrain.
        if (t >= 14.079f && t < 25.588f) {
            float grow = Ease.span(t, 14.079f, 22.007f);
            float fade = 1f - Ease.span(t, 24.088f, 25.588f);
            // thrum swings between 0.6 and 1.0, and its rate rises from 6 to 16 as grow goes from
            // 0 to 1, so the throb quickens while the hot spot spreads.
            float thrum = 0.8f + 0.2f * class_3532.method_15374(t * (6f + 10f * grow));

            canvas.flatGlow(base.method_1031(0.0, 1.2, 0.0), 6.0f + R * 0.25f * grow,
                    Geo.argb(Math.min(1f, (0.30f + 0.50f * grow) * thrum * fade), EMBER));
            for (int i = 0; i < 9; i++) {
                // Nine veins spaced 40 degrees apart, each turned by up to 0.35 radians from its
                // hash.
                float a = i * 6.2831855f / 9f + 0.35f * strike.hash(i * 83L);
                // Vein i starts growing 0.2 * i after 14.079, so the veins creep out one after
                // another; all reach full length at 21.007.
                float reach = R * (0.25f + 0.45f * strike.hash(i * 89L))
                        * Ease.out(Ease.span(t, 14.079f + 0.2f * i, 21.007f));

                // Each vein is drawn as six beam segments from the previous point to the next,
                // with points placed on the terrain.
                class_243 prev = base;
                for (int j = 1; j <= 6; j++) {
                    float d = reach * j / 6f;
                    // wobble bends each point by up to 0.25 radians either side of the vein's
                    // direction.
                    float wobble = (strike.hash(i * 97L + j) - 0.5f) * 0.5f;
                    double gx = base.field_1352 + Math.cos(a + wobble) * d, gz = base.field_1350 + Math.sin(a + wobble) * d;
                    class_243 point = new class_243(gx, canvas.ground(gx, gz, surface) + 1.1, gz);
                    // Brightness drops along the vein by (1 - j / 8): 0.875 on the first segment,
                    // 0.25 on the sixth.
                    float vein = Math.min(1f, (0.50f + 0.40f * grow) * thrum * fade * (1f - j / 8f));

                    canvas.beam(prev.method_1031(0.0, 1.1, 0.0), point, 1.2f + 2.0f * grow, 1.0f + 1.5f * grow,
                            Geo.argb(vein, GOLD), Geo.argb(vein, EMBER));
                    // prev is stored 1.1 below the point because the next beam adds 1.1 back, so
                    // consecutive segments meet at the same height.
                    prev = new class_243(gx, point.field_1351 - 1.1, gz);
                }
            }
        }

        // Breach: a tall column of fire shooting up from the target with smoke rising inside it.
        if (t >= 21.907f && t < 25.288f) {
            // The column switches on over 0.35 and fades out from 24.088 to 25.288, ahead of the
            // branch's end.
            float on = Ease.span(t, 21.907f, 22.257f) * (1f - Ease.span(t, 24.088f, 25.288f));
            float flicker = 0.88f + 0.12f * class_3532.method_15374(t * 31f) * class_3532.method_15374(t * 13f);
            // The column's top shoots from 120 to 1020 within 0.9.
            double top = 120.0 + 900.0 * Ease.out(Ease.span(t, 22.007f, 22.907f));
            class_243 mouth = base.method_1031(0.0, 1.0, 0.0);
            float w = 6f + R * 0.06f;

            canvas.beam(mouth, mouth.method_1031(0.0, top, 0.0), w * flicker, w * 0.5f,
                    Geo.argb(0.95f * on, WHITE), Geo.argb(0f, GOLD));
            canvas.beam(mouth, mouth.method_1031(0.0, top * 0.9, 0.0), w * 2.6f * flicker, w * 1.6f,
                    Geo.argb(0.6f * on, GOLD), Geo.argb(0f, EMBER));
            canvas.beam(mouth, mouth.method_1031(0.0, top * 0.7, 0.0), w * 5f, w * 3f,
                    Geo.argb(0.3f * on, EMBER), Geo.argb(0f, EMBER));
            canvas.glow(mouth, w * 6f, Geo.argb(0.9f * on, GOLD));
            canvas.flare(mouth.method_1031(0.0, 10.0, 0.0), w * 8f, t * 0.7f, Geo.argb(0.5f * on, WHITE));

            for (int i = 0; i < 24; i++) {
                // rise wraps so smoke keeps climbing inside the column, and its alpha (1 - rise)
                // fades it out near the top.
                float rise = (t * (0.9f + 0.6f * strike.hash(i * 101L)) + strike.hash(i * 103L)) % 1f;
                class_243 at = mouth.method_1031((strike.hash(i * 107L) - 0.5) * w * 2.0, rise * top * 0.8,
                        (strike.hash(i * 109L) - 0.5) * w * 2.0);

                canvas.smoke(at, w * (1.5f + 3f * rise), strike.hash(i * 113L) * 6f + t * 0.1f,
                        Geo.argb(0.45f * on * (1f - rise), PLUME));
            }
        }

        // The volcano: a fountain at the vent, the smoke plume, glowing flanks and falling ash.
        if (t >= 23.788f && t < end + 14f) {
            // alive ramps in over about 1.1 and falls to zero from end to end + 6; the branch
            // stays open to end + 14 for the tails below.
            float alive = Ease.span(t, 23.788f, 24.887999f) * (1f - Ease.span(t, end, end + 6f));
            float height = coneHeight(strike, t);
            float span = coneRadius(strike, t);
            // The vent sits at 78% of the cone height plus 1.
            class_243 vent = base.method_1031(0.0, height * 0.78 + 1.0, 0.0);
            float jet = 20f + R * 0.3f;

            if (alive > 0f) {
                float flicker = 0.85f + 0.15f * class_3532.method_15374(t * 23f) * class_3532.method_15374(t * 7f);

                canvas.beam(vent, vent.method_1031(0.0, jet * flicker, 0.0), 3f + R * 0.03f, 1f,
                        Geo.argb(0.95f * alive, WHITE), Geo.argb(0f, EMBER));
                canvas.beam(vent, vent.method_1031(0.0, jet * 1.3f * flicker, 0.0), 8f + R * 0.07f, 3f,
                        Geo.argb(0.5f * alive, EMBER), Geo.argb(0f, EMBER));
                canvas.glow(vent, 14f + R * 0.15f, Geo.argb(0.9f * alive, GOLD));
                canvas.flare(vent, 20f + R * 0.2f, t * 0.7f, Geo.argb(0.6f * alive * flicker, WHITE));

                // Lava bombs thrown out of the vent on ballistic arcs, cooling from white to ember.
                for (int i = 0; i < 60; i++) {
                    // Each bomb cycles life from 0 to 1 and restarts. Height follows jet * 1.2 *
                    // life - 40 * life squared, scaled by the bomb's hash; with R = 100, jet is 50
                    // and the bracket is 20 at life 0.5 and 20 again at life 1. The colour goes
                    // white below 0.3, gold below 0.7, ember after.
                    float life = (t * (0.5f + 0.4f * strike.hash(i * 3L)) + strike.hash(i * 5L)) % 1f;
                    float a = strike.hash(i * 7L) * 6.2831855f;
                    double rr = 6.0 + 14.0 * strike.hash(i * 11L);
                    double x = vent.field_1352 + Math.cos(a) * rr * life * 2.5;
                    double z = vent.field_1350 + Math.sin(a) * rr * life * 2.5;
                    double y = vent.field_1351 + (jet * 1.2 * life - 40.0 * life * life)
                            * (0.6 + 0.5 * strike.hash(i * 13L));

                    canvas.glow(new class_243(x, y, z), 0.7f + 1.3f * (1f - life),
                            Geo.argb(0.9f * alive * (1f - life * 0.7f),
                                    life < 0.3f ? WHITE : life < 0.7f ? GOLD : EMBER));
                }
            }

            // Taking the larger of alive and the tail keeps the plume up for 8 after the fountain
            // is gone; the second factor fades it in over 24.088 to 27.088.
            float plume = Math.max(alive, 1f - Ease.span(t, end + 6f, end + 14f)) * Ease.span(t, 24.088f, 27.088f);

            if (plume > 0f) {
                for (int i = 0; i < 70; i++) {
                    // The plume rises slowly, 0.04 of its height per unit of time scaled per puff,
                    // and spreads with rise squared so it widens toward the top.
                    float rise = (t * 0.04f * (0.6f + 0.8f * strike.hash(i * 17L)) + strike.hash(i * 19L)) % 1f;
                    float a = strike.hash(i * 23L) * 6.2831855f + rise * 2f;
                    double spread = (4.0 + rise * rise * (R * 1.1 + 60.0)) * (0.5 + 0.5 * strike.hash(i * 29L));
                    class_243 at = new class_243(vent.field_1352 + Math.cos(a) * spread,
                            vent.field_1351 + 6.0 + rise * (140.0 + R * 0.5),
                            vent.field_1350 + Math.sin(a) * spread);
                    // The ember tint sits at the base of the plume and only while the fountain is
                    // alive.
                    int tint = Geo.mix(PLUME, EMBER, 0.5f * (1f - rise) * (1f - rise) * alive);

                    canvas.smoke(at, 8f + rise * (34f + R * 0.2f), strike.hash(i * 31L) * 6f + t * 0.03f,
                            Geo.argb(0.5f * plume * class_3532.method_15374(rise * 3.1415927f * 0.85f + 0.15f), tint));
                }
            }

            // The flank glow fades in from 24.088 to 26.088 and its fade-out factor starts at end
            // + 8.
            float glow = Ease.span(t, 24.088f, 26.088f) * (1f - Ease.span(t, end + 8f, end + 20f));

            if (glow > 0f) {
                canvas.flatGlow(base.method_1031(0.0, height * 0.8 + 1.5, 0.0), span * 0.35f,
                        Geo.argb(0.5f * glow, EMBER));
                // Lava flows down the flanks in five directions.
                for (int k = 0; k < 5; k++) {
                    // Five flows 72 degrees apart, turned by 0.2 radians; the four spots sit at
                    // 0.38, 0.56, 0.74 and 0.92 of the cone radius, dimming outward.
                    float a = k * 6.2831855f / 5f + 0.2f;
                    for (int j = 1; j <= 4; j++) {
                        float d = span * (0.2f + 0.18f * j);
                        double gx = base.field_1352 + Math.cos(a) * d;
                        double gz = base.field_1350 + Math.sin(a) * d;

                        canvas.flatGlow(new class_243(gx, canvas.ground(gx, gz, surface) + 1.2, gz), 3f + span * 0.03f,
                                Geo.argb(0.35f * glow * (1f - j * 0.15f), EMBER));
                    }
                }
            }

            // Ash starts falling only from 30.088 and stops with the fountain.
            float ash = alive * Ease.span(t, 30.088f, 36.087997f);

            if (ash > 0f) {
                // One flake per 2 blocks of size, clamped to 40 to 160: R = 100 gives 50, R = 40
                // gives 40, R = 500 gives 160.
                int flakes = class_3532.method_15340((int) (R / 2f), 40, 160);

                for (int i = 0; i < flakes; i++) {
                    float fall = (t * 0.08f + strike.hash(i * 37L)) % 1f;
                    float a = strike.hash(i * 41L) * 6.2831855f;
                    // The square root of the hash spreads the flakes over the disc of radius 2 R
                    // rather than bunching them at the centre.
                    double d = R * 2.0 * Math.sqrt(strike.hash(i * 43L));
                    double gx = base.field_1352 + Math.cos(a) * d + Math.sin(t * 0.5f + i) * 4.0;
                    double gz = base.field_1350 + Math.sin(a) * d;
                    // Each flake falls from 162 above the ground to 2 as fall goes from 0 to 1,
                    // then wraps back to the top.
                    double gy = canvas.ground(gx, gz, surface) + 2.0 + (1.0 - fall) * 160.0;

                    canvas.sprite(Textures.SMOKE, new class_243(gx, gy, gz), 1.2f + 1.5f * strike.hash(i * 47L),
                            i * 0.3f, Geo.argb(0.6f * ash, 0x5A5450));
                }
            }
        }
    }

    // ── Audio ────────────────────────────────────────────────────────────────────────────────────

    /** Plays the sound cues whose times fall between the previous frame's time and this one's. */
    public static void cues(ClientStrike strike, float from, float to, boolean filming) {
        class_243 base = base(strike);
        float R = strike.params.size();
        // Hearing range grows with size: R = 100 gives 850, and the full track reaches 1.4 times
        // that, 1190.
        double range = R * 2.5 + 600.0;
        float end = 84.088f;

        if (crossed(from, to, 0.35f)) {
        }

        // A strike seen for the first time mid-way still starts the full track at the right offset.
        // heard keeps every strike already seen, so first is true only once per strike.
        boolean first = heard.add(strike.id);

        // The track starts at offset to - 0.05, lining it up with the 0.05 cue; a strike first
        // seen at t = 10 starts 9.95 into the track. Filming holds back only this track, not the
        // cues below.
        if (!filming && (crossed(from, to, 0.05f) || first && to > 0.05f && to < 24.088f)) {
            FilmSounds.worldInTime(ModSounds.VULCAN_FULL, base, 1.9f, range * 1.4, Math.max(0f, to - 0.05f), false);
        }
        // The breach sound matches the time the dust and glowing ground start to fade.
        if (crossed(from, to, 24.088f)) {
            FilmSounds.world(ModSounds.VULCAN_BREACH, base, 2.0f, 1.0f, range * 1.3);
        }
        // Fountain bursts come every 6 from 25.588; the last, at 79.588, is still before end, so
        // all ten play, each from the cone top at its own time with pitch cycling through 0.95,
        // 0.98 and 1.01.
        for (int k = 0; k < 10; k++) {
            float at = 25.588f + k * 6f;

            if (at < end && crossed(from, to, at)) {
                FilmSounds.world(ModSounds.VULCAN_FOUNTAIN, base.method_1031(0.0, coneHeight(strike, at), 0.0), 1.6f,
                        0.95f + 0.03f * (k % 3), range);
            }
        }
        // Rumbles come every 8 from 26.088; the last at 82.088 is still before end, so all eight
        // play, with pitch alternating 0.9 and 0.95.
        for (int k = 0; k < 8; k++) {
            float at = 26.088f + k * 8f;

            if (at < end && crossed(from, to, at)) {
                FilmSounds.world(ModSounds.VULCAN_RUMBLE, base, 1.2f, 0.9f + 0.05f * (k % 2), range);
            }
        }
        // The closing sound plays one unit after the volcano's end.
        if (crossed(from, to, end + 1f)) {
            FilmSounds.world(ModSounds.VULCAN_AFTER, base, 1.2f, 1.0f, range);
        }
    }

    /** Ids of every strike whose cues have been played. */
    private static final Set<Integer> heard = new HashSet<>();

    /**
     * The interval is open at from and closed at to, so a cue exactly at from is not played twice
     * on back-to-back frames, and nothing plays when to equals from or time runs backwards.
     */
    static boolean crossed(float from, float to, float time) {
        return from < time && to >= time;
    }

    // ── Camera ───────────────────────────────────────────────────────────────────────────────────

    public static float shake(ClientStrike strike, float t, class_243 camera) {
        // Shake is full within the strike size of the target and falls linearly to zero 700 beyond
        // it; with size 100 a camera 450 away gets 1 - 350 / 700 = 0.5.
        double d = camera.method_1022(base(strike));
        float near = (float) class_3532.method_15350(1.0 - (d - strike.params.size()) / 700.0, 0.0, 1.0);
        float end = 84.088f;

        // The terms line up with the draw timeline: impact at 14.006, ground shock at 14.079, a
        // tremor from 17.051 to 24.088 growing from 0.2 toward 1.1, the breach jolt at 24.088 and
        // a low 0.3 rumble until end.
        return near * (2.2f * Ease.pulse(t, 14.006f, 0.02f, 1.2f) + 1.6f * Ease.pulse(t, 14.079f, 0.05f, 2.0f)
                + (0.2f + 0.9f * Ease.span(t, 17.051f, 22.007f)) * Ease.window(t, 17.051f, 24.088f, 0.4f)
                + 1.6f * Ease.pulse(t, 24.088f, 0.05f, 1.5f) + 0.3f * Ease.window(t, 24.088f, end, 1.0f));
    }

    public static float flash(ClientStrike strike, float t, class_243 camera) {
        double d = camera.method_1022(base(strike));
        // The flash reaches 200 further than shake, to size + 900.
        float near = (float) class_3532.method_15350(1.0 - (d - strike.params.size()) / 900.0, 0.0, 1.0);

        // Taking the larger of the impact and breach flashes keeps them from adding up where they
        // overlap.
        return near * Math.max(0.8f * Ease.pulse(t, 14.006f, 0f, 0.6f), 0.5f * Ease.pulse(t, 24.088f, 0.02f, 0.5f));
    }
}
