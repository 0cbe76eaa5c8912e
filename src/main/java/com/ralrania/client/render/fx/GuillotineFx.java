/*
 * Builds the guillotine strike's visuals, sound, camera shake and flash, all as functions of the
 * strike time t and the strike's own fields. Two anchor points come from the strike: the ground
 * base at the centre of the target block, and the plane at the cut height above it. draw layers
 * overlapping time windows (ground circles, gathering glow, sweep, cut) and asks power for the
 * blade's brightness, so one frame can show several phases. Randomness comes only from s.hash with
 * fixed keys, so the same strike and time always give the same picture. The only shared state is
 * the heard set of strike ids used by cues.
 */
package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.strike.GuillotineStrike;

import net.minecraft.class_243;
import net.minecraft.class_3532;

import org.joml.Vector3f;

import java.util.HashSet;
import java.util.Set;

/** Client visuals and sounds for the guillotine strike: a gathering glow, a blade sweeping around the cut plane,
 *  then light along the swept chord and the sectors burning and smoking one after another. */
public final class GuillotineFx {

    private GuillotineFx() {}

    /**
     * Colours are plain 0xRRGGBB values; each draw call pairs one with an opacity through
     * Geo.argb.
     */
    public static final int CYAN = 0x4DF0FF, ICE = 0xBFFAFF, WHITE = 0xFFFFFF, DEEP = 0x0C7E9C, SMOKE = 0x24303A;
    /**
     * Index SECTORS itself is also used, as one extra large sector at the plane centre, so the
     * loops run from 0 to SECTORS inclusive.
     */
    public static final int SECTORS = 32;
    public static final float SECTOR_LIFE = 10f;

    /**
     * Rounds the target's x and z down and adds 0.5 to centre them on a block, e.g. x = -3.2 gives
     * -4 + 0.5 = -3.5; y is the strike's surface height.
     */
    public static class_243 base(ClientStrike strike) {
        return new class_243(class_3532.method_15357(strike.target.field_1352) + 0.5, strike.surfaceY,
                class_3532.method_15357(strike.target.field_1350) + 0.5);
    }

    /**
     * Same x and z as base; only the height changes, to the cut height GuillotineStrike derives
     * from the surface.
     */
    public static class_243 plane(ClientStrike strike) {
        class_243 b = base(strike);
        return new class_243(b.field_1352, GuillotineStrike.cutHeight(strike.surfaceY), b.field_1350);
    }

    public static void clear() {}

    /** Sector i's collapse time: ring order, the middle sector halfway through. */
    public static float sectorTime(int i) {
        // Ring sectors start 0.35/32 s apart: sector 0 at 16.09, sector 31 at about 16.429, and
        // the centre index SECTORS at 16.265, the same time as sector 16.
        return 16.09f + (i < SECTORS ? i / (float) SECTORS : 0.5f) * 0.35f;
    }

    /**
     * Each ring sector sits at 0.6 r from the plane, half a step past its slot, so with sweep 0
     * sector 0 lies at 2π·0.5/32 ≈ 0.098 rad; the centre index returns the plane point itself.
     */
    private static class_243 sectorPos(class_243 p, float sweep, float r, int i) {
        if (i >= SECTORS) return p;
        float at = sweep + 6.2831855f * (i + 0.5f) / SECTORS;
        return p.method_1031(class_3532.method_15362(at) * r * 0.6, 0, class_3532.method_15374(at) * r * 0.6);
    }

    /**
     * r is the strike size and scales every distance; sweep is the start angle from the strike
     * yaw, so the blade, ring arc, chord columns and sectors all begin from one direction.
     */
    public static void draw(WorldCanvas c, ClientStrike s, float t) {
        float r = s.params.size();
        class_243 b = base(s), p = plane(s);
        float sweep = GuillotineStrike.startAngle(s.yaw);
        float sweepEnd = 12.467f, grab = 12.017f;
        float frontEnd = 16.44f;

        // Phase 1 — the power gathers: a glow at the plane with threads drawn in toward it.
        if (t >= 3.1f && t < 12.267f) {
            // g is progress through the gathering; out fades everything during the last 0.25 s
            // before 12.267, after the sweep has begun to appear.
            float g = Ease.span(t, 3.1f, grab);
            float out = 1f - Ease.span(t, grab, 12.267f);
            // The jitter frequency rises with g, from 8 at the start to 48 when fully gathered.
            float jitter = 0.85f + 0.15f * class_3532.method_15374(t * (8f + 40f * g));
            float glowSize = (3.0f + r * 0.14f) * (0.15f + 0.85f * g * g) * jitter;
            c.glow(p, glowSize * 4f, Geo.argb(out * Math.min(1f, 0.25f + 0.45f * g), CYAN));
            c.glow(p, glowSize * 1.6f, Geo.argb(out * Math.min(1f, 0.5f + 0.5f * g), ICE));
            c.glow(p, glowSize * 0.7f, Geo.argb(out, WHITE));
            // Thread count grows with g, e.g. g = 0.5 gives 6 + 9 = 15; period shrinks from 1.4 to
            // 0.5, so threads also cycle faster.
            int threads = 6 + (int) (18 * g);
            float speed = 1.4f - 0.9f * g;
            for (int i = 0; i < threads; i++) {
                // (t + h·speed)/speed equals t/speed + h, a per-thread offset phase; its whole
                // part counts cycles and re-seeds the angle below, so each new pass comes from a
                // fresh direction.
                float ph = ((t + s.hash(i * 41L) * speed) / speed) % 1f;
                float ang = s.hash(i * 43L + (long) ((t + s.hash(i * 41L) * speed) / speed) * 7L) * 6.2831855f;
                // Distance shrinks to zero as ph reaches 1, which pulls each thread inward toward
                // the plane; q1 lies at 0.6 of q0's offset.
                float dist = r * (0.15f + 0.7f * s.hash(i * 47L)) * (1f - ph);
                float rise = (s.hash(i * 53L) - 0.5f) * r * 0.3f * (1f - ph);
                class_243 q0 = p.method_1031(class_3532.method_15362(ang) * dist, rise,
                        class_3532.method_15374(ang) * dist);
                class_243 q1 = p.method_1031(class_3532.method_15362(ang) * dist * 0.6, rise * 0.6,
                        class_3532.method_15374(ang) * dist * 0.6);
                // sin(ph·π) fades each thread in and out within its own cycle.
                float aa = out * Math.min(1f, (0.3f + 0.6f * g) * class_3532.method_15374(ph * 3.1415927f));
                c.beam(q0, q1, 0.6f + 0.9f * g, 0.3f, Geo.argb(aa, ICE), Geo.argb(aa, WHITE));
            }
        }

        // Ground circles drawn in around the target until the sweep starts.
        if (t >= 0.35f && t < grab) {
            float in = Ease.span(t, 0.35f, 0.75f), len = Ease.out(Ease.span(t, 0.55f, 1.95f));
            c.groundCircle(b, r, 0.45f + r * 0.003f, Geo.argb(0.45f * in * len, CYAN), 0.25, 8,
                    0.8f * len + 0.001f, t * 0.004f);
            c.groundCircle(b, 3f, 0.35f, Geo.argb(0.6f * in, WHITE), 0.15, 4, 0.7f, t * 0.3f);
        }

        // Computed once and used only to gate and dim the sweep.
        float power = power(s, t);

        // Phase 2 — the sweep: a blade beam turning around the plane, with a ring arc following its edge.
        if (t >= 11.817f && t < 16.09f && power > 0) {
            // The edge turns one full circle in the 0.45 s from grab to sweepEnd; appear fades it
            // in over the 0.2 s before that.
            float ang01 = Ease.span(t, grab, sweepEnd);              // the edge's own progress
            float appear = Ease.span(t, 11.817f, grab) * Math.min(1f, power);
            boolean descending = t >= 13.073f;
            float dap = descending ? 0.75f + 0.25f * class_3532.method_15374(t * 34f) : 1f;
            // After 13.073 the blade keeps turning with growing speed: one second in, drop =
            // 2π·(0.35 + 0.12), almost half a turn.
            float drop = descending
                    ? 6.2831855f * (0.35f * (t - 13.073f) + 0.12f * (t - 13.073f) * (t - 13.073f)) : 0f;
            float angle = sweep + ang01 * 6.2831855f + drop
                    + (descending ? 0.004f * class_3532.method_15374(t * 61f) : 0f);
            float len = r + 10;
            float thick = 1.0f + r * 0.009f;
            if (descending) thick *= 1f + 0.6f * Ease.span(t, 13.073f, 16.09f);

            boolean sweeping = t < sweepEnd;
            // Five trailing copies while the edge is moving; one in the still gap between sweepEnd
            // and 13.073.
            int trail = sweeping || descending ? 5 : 1;
            for (int k = 0; k < trail; k++) {
                float off = k * 0.025f;
                // Stops trailing copies that would fall behind the start angle early in the sweep,
                // e.g. at ang01 = 0.005 (0.031 rad) only k = 0 and k = 1 draw; k = 0 always draws.
                if (off > ang01 * 6.2831855f && k > 0) break;
                float a = angle - off;
                class_243 edge = p.method_1031(class_3532.method_15362(a) * len, 0, class_3532.method_15374(a) * len);
                // Trail opacity drops with k: 1 for the head, then 0.176, 0.132, 0.088, 0.044.
                float aa = (k == 0 ? 1f : 0.22f * (1f - k / 5f)) * appear * dap;
                c.beam(p, edge, thick * 3f, thick * 2f, Geo.argb(0.3f * aa, CYAN), Geo.argb(0.25f * aa, CYAN));
                c.beam(p, edge, thick, thick * 0.7f, Geo.argb(aa, WHITE), Geo.argb(aa, ICE));
            }
            class_243 bright = p.method_1031(class_3532.method_15362(angle) * len, 0, class_3532.method_15374(angle) * len);
            c.glow(bright, 5f + r * 0.03f, Geo.argb(0.6f * appear * dap, ICE));
            // Ring arc traced from the start angle up to the edge's progress.
            if (ang01 > 0) {
                var ringU = new Vector3f(class_3532.method_15362(sweep), 0, class_3532.method_15374(sweep));
                var ringV = new Vector3f(-class_3532.method_15374(sweep), 0, class_3532.method_15362(sweep));
                Geo.ring(c.glowTex(Textures.RING), c.rel(p), ringU, ringV, r - 0.3f, r + 0.3f, 128,
                        Geo.argb(0, CYAN), Geo.argb(Math.min(1f, 0.7f * appear), ICE), 1, ang01, 0);
            }

            // Flickering sparks along the blade while it descends.
            if (descending) {
                // burst changes 15 times a second, re-rolling each spark's spot along the blade,
                // its height and whether it shows (about half do).
                int burst = (int) (t * 15f);
                for (int i = 0; i < 10; i++) {
                    float d = s.hash(i * 17L + burst * 101L);
                    class_243 m = p.method_1031(class_3532.method_15362(angle) * len * d, 0,
                            class_3532.method_15374(angle) * len * d);
                    float on = s.hash(i * 29L + burst * 109L) > 0.5f ? 0.8f : 0f;
                    c.glow(m.method_1031(0, (s.hash(i * 23L + burst * 7L) - 0.5f) * 3f, 0), 1.2f,
                            Geo.argb(on, ICE));
                }
            }
        }

        // Phase 3 — the cut: light rises along the swept chord, then the sectors burn and smoke in turn.
        if (t >= 16.09f) {
            float since = t - 16.09f;

            // Columns of light running out along the chord the blade sweeps once more.
            if (t < frontEnd + 0.15f) {
                // The chord columns sweep one full turn between 16.09 and frontEnd, then fade over
                // 0.15 s.
                float u = Ease.span(t, 16.09f, frontEnd);
                float alive = 1f - Ease.span(t, frontEnd, frontEnd + 0.15f);
                float phi = sweep + u * 6.2831855f;
                var dir = new class_243(class_3532.method_15362(phi), 0, class_3532.method_15374(phi));
                int cols = 6;
                float top = 60f + r * 0.5f;
                float w = 10f + r * 0.06f;
                // Seven columns, from 0.08 r to 1.03 r out along the current direction, each with
                // a taller, wider cyan halo.
                for (int i = 0; i <= cols; i++) {
                    var base = p.method_1019(dir.method_1021(r * (0.08 + 0.95 * i / cols)));
                    c.beam(base, base.method_1031(0, top, 0), w, w * 0.4f,
                            Geo.argb(0.9f * alive, WHITE), Geo.argb(0f, CYAN));
                    c.beam(base, base.method_1031(0, top * 1.3, 0), w * 3f, w,
                            Geo.argb(0.35f * alive, CYAN), Geo.argb(0f, CYAN));
                }
                c.glow(p.method_1019(dir.method_1021(r * 0.6)), r * 0.5f, Geo.argb(0.9f * alive, WHITE));
            }

            // The sectors, each living SECTOR_LIFE seconds from its own collapse time.
            for (int i = 0; i <= SECTORS; i++) {
                // age is the time since this sector's own collapse, e.g. sector 16 at t = 17 has
                // age 17 − 16.265 = 0.735.
                float age = since - (sectorTime(i) - 16.09f);
                if (age < 0 || age > SECTOR_LIFE) continue;
                class_243 pi = sectorPos(p, sweep, r, i);
                boolean big = i == SECTORS;
                float sz = big ? r * 1.2f : r * 0.55f;

                float hit = Ease.pulse(age, 0, 0, 0.5f);
                if (hit > 0) c.glow(pi.method_1031(0, sz * 0.2, 0), sz * (0.8f + 1.4f * (1f - hit)),
                        Geo.argb(0.9f * hit, WHITE));
                // Three flames per sector rise and widen with age and go from white toward cyan,
                // fading between 0.4 and 7.41.
                float fire = 1f - Ease.span(age, 0.4f, 7.41f);
                if (fire > 0) for (int k = 0; k < 3; k++) {
                    float dy = sz * (0.15f + 0.9f * age / 3f) * (0.7f + 0.6f * s.hash(i * 31L + k));
                    float sc = sz * (0.5f + 0.9f * Ease.out(Math.min(1f, age / 1.2f)))
                            * (0.6f + 0.5f * s.hash(i * 37L + k));
                    class_243 q = pi.method_1031((s.hash(i * 41L + k) - 0.5) * sz * 0.8, dy,
                            (s.hash(i * 43L + k) - 0.5) * sz * 0.8);
                    c.glow(q, sc, Geo.argb(0.75f * fire,
                            Geo.mix(WHITE, CYAN, Math.min(1f, age * 1.2f))));
                }
                float smoke = Ease.span(age, 0.2f, 0.8f)
                        * (1f - Ease.span(age, 7.5f, SECTOR_LIFE));
                if (smoke > 0) {
                    int puffs = big ? 14 : 7;
                    for (int k = 0; k < puffs; k++) {
                        float phase = s.hash(i * 47L + k);
                        float sp = 0.5f + 0.7f * phase;
                        // rr reaches 1 after 5/sp seconds, from 10 s for the slowest puff (sp 0.5)
                        // to about 4.2 s for the fastest (sp 1.2); puffs rise by up to 60 + 0.9 r.
                        float rr = class_3532.method_15363((age * sp) / 5f, 0, 1);
                        float lat = sz * (0.3f + 0.9f * rr);
                        float an = s.hash(i * 53L + k) * 6.2831855f;
                        class_243 q = pi.method_1031(
                                class_3532.method_15362(an) * lat * s.hash(i * 59L + k),
                                2 + rr * (60.0 + r * 0.9),
                                class_3532.method_15374(an) * lat * s.hash(i * 61L + k));
                        // Puffs darken from ice to smoke colour as they rise, reaching full smoke
                        // at rr ≈ 0.53.
                        int dirty = Geo.mix(ICE, SMOKE, Math.min(1f, rr * 1.5f + 0.2f));
                        int c0 = Geo.argb(0.5f * smoke * class_3532.method_15374(rr * 3.1415927f * 0.85f + 0.15f), dirty);
                        c.smoke(q, sz * (0.25f + 0.6f * rr), s.hash(i * 67L + k) * 6f + t * 0.08f, c0);
                    }
                }
                float dwell = 1f - Ease.span(age, 0.5f, 7.91f);
                if (dwell > 0) c.flatGlow(pi, sz * 1.2f, Geo.argb(0.35f * dwell, CYAN));
            }

            // A pillar of light above the plane, pulsing in shortly after the cut.
            float pillarAge = since - 0.175f;
            float tail = 8.735f;
            if (pillarAge >= 0 && pillarAge < tail) {
                float bell = Ease.pulse(pillarAge, 0, 0.08f, tail);
                double col = p.field_1351 + 240 + r * 1.5;
                c.column(Textures.STREAK, b, r * 0.22f * (0.7f + 0.6f * bell), p.field_1351, col,
                        32, Geo.argb(0.7f * bell, WHITE), Geo.argb(0, CYAN), 0.02f, t * 0.6f);
                c.column(Textures.STREAK, b, r * 0.4f, p.field_1351, p.field_1351 + (col - p.field_1351) * 0.8,
                        32, Geo.argb(0.3f * bell, CYAN), Geo.argb(0, CYAN), 0.015f, -t * 0.4f);
                c.glow(p.method_1031(0, r * 0.3, 0), r * (1.2f + 1.5f * (1f - bell)),
                        Geo.argb(0.8f * bell, ICE));
            }

            // The shockwave: rings expanding flat across the plane and the ground.
            float sp = Ease.span(since, 0, 2.2f);
            if (sp < 1) {
                float rr = r * (0.3f + 2.4f * Ease.out(sp));
                c.flatRing(Textures.RING, p, rr * 0.9f, rr * 1.02f + 2f, 128, Geo.argb(0, CYAN),
                        Geo.argb(0.85f * (1 - sp), WHITE), 0, 1f, 0);
                c.flatRing(Textures.RING, p, rr * 0.7f, rr * 0.9f, 128, Geo.argb(0, CYAN),
                        Geo.argb(0.4f * (1 - sp), CYAN), 0, 1f, 0);
                c.groundCircle(b, rr, 1.5f + r * 0.01f, Geo.argb(0.7f * (1 - sp), CYAN), 0.4, 0, 1f, 0);
            }

            // The dust wall fades in over 0.5 s and out between 5 and 10 s; its radius, height and
            // colour grow over the first 4 s.
            float dust = Ease.span(since, 0, 0.5f) * (1 - Ease.span(since, 5, 10));
            if (dust > 0) {
                float rr = r * (0.5f + 1.9f * Ease.out(Ease.span(since, 0, 4f)));
                c.wall(Textures.SMOKE, b, rr, p.field_1351 - 4, p.field_1351 + 20 + (40.0 + r * 0.5) * Ease.out(Ease.span(since, 0, 4f)), 64,
                        Geo.argb(0.4f * dust, Geo.mix(DEEP, SMOKE, Ease.out(Ease.span(since, 0, 4f)))),
                        Geo.argb(0, SMOKE), 0.5f, t * 0.02f);
            }
        }
    }

    // ── live sound cues ───────

    private static final Set<Integer> heard = new HashSet<>();

    /**
     * from and to are the previous and current strike times; sound reach is 2.5 r + 700, passed on
     * multiplied by 1.4.
     */
    public static void cues(ClientStrike s, float from, float to, boolean cinematic) {
        class_243 p = plane(s);
        float r = s.params.size();
        double reach = r * 2.5 + 700.0;
        if (crossed(from, to, 0.35f)) {}
        // Every strike id is remembered, so joined is true only the first time an id arrives.
        // The id is recorded even for cinematic calls, which then return before any
        // sound plays.
        boolean joined = heard.add(s.id);
        if (cinematic) return;
        // Started on time, or mid-track when this client joins a strike already under way.
        if (crossed(from, to, 0.05f) || joined && to > 0.05f && to < 30.06f)
            FilmSounds.worldInTime(ModSounds.GUILLOTINE_FULL, p, 1.9f, reach * 1.4,
                    Math.max(0f, to - 0.05f), false);
    }

    /**
     * Full brightness until sweepEnd; then a flicker toward dark, a gap with no blade, then a
     * surge to 1.3 that settles to 1 over 0.6 s.
     */
    static float power(ClientStrike s, float t) {
        if (t < 12.467f) return 1f;
        if (t < 12.98f) {
            float r = Ease.span(t, 12.467f, 12.98f);
            // Re-rolled every 1/30 s; the threshold rises from 0.35 to 0.95, so the blade is lit
            // less often and dims from 1 to 0.5, else falls to 0.05.
            boolean lit = s.hash((long) (t * 30f) * 31 + 7) > 0.35f + 0.6f * r;
            return lit ? 1f - 0.5f * r : 0.05f;
        }
        if (t < 13.073f) return 0f;
        return 1f + 0.3f * (1f - Ease.span(t, 13.073f, 13.673f));
    }

    /**
     * Half-open so a mark is crossed once: a frame ending exactly on at fires, and the next,
     * starting there, does not.
     */
    static boolean crossed(float from, float to, float at) { return from < at && to >= at; }

    // ── camera shake and flash, fading with distance from the plane ─

    public static float shake(ClientStrike s, float t, class_243 camera) {
        double d = camera.method_1022(plane(s));
        // Full strength within half the strike size of the plane, falling linearly to zero 600
        // further out, e.g. size 100 at distance 350 gives 1 − 300/600 = 0.5.
        float near = (float) class_3532.method_15350(1.0 - (d - s.params.size() * 0.5) / 600.0, 0, 1);
        float frontEnd = 16.44f;
        // Each term follows one phase (sweep, descent, chord columns, cut pulse at 16.265,
        // lingering rumble); the cut pulse dominates at 3.5.
        float amp = 0.12f * Ease.window(t, 12.017f, 12.467f, 0.1f)
                + 0.3f * Ease.window(t, 13.073f, 16.09f, 0.1f)
                  * (0.5f + 0.5f * class_3532.method_15374(t * 34f))
                + 0.8f * Ease.window(t, 16.09f, frontEnd, 0.05f)
                + 3.5f * Ease.pulse(t, 16.265f, 0.05f, 1.8f)
                + 0.15f * Ease.window(t, 17.09f, 26.112f, 0.5f);
        return amp * near;
    }

    public static float flash(ClientStrike s, float t, class_243 camera) {
        double d = camera.method_1022(plane(s));
        // Same falloff as shake but over 700; a half-second pulse at 16.14, capped at 1.
        float near = (float) class_3532.method_15350(1.0 - (d - s.params.size() * 0.5) / 700.0, 0, 1);
        return Math.min(1f, near * Ease.pulse(t, 16.14f, 0, 0.5f));
    }
}
