/*
 * Turns a ClientStrike's elapsed time into Pale Choir visuals, sounds and camera feedback, all
 * anchored at base(), the target column at the strike's surface height. draw takes the current
 * time and paints up to three overlapping phases onto a WorldCanvas. cues takes the previous and
 * current time and plays each sound whose mark falls between them. shake and flash return camera
 * intensities for the given time and camera position. No state is kept between calls: each
 * particle's angle, distance and phase comes from strike.hash with fixed keys rather than from
 * stored fields.
 */
package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.strike.PaleChoirStrike;

import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/**
 * Client side visuals, sound cues and camera feedback for the Pale Choir strike.
 */
public final class PaleChoirFx {

    /**
     * Hex colour values, each passed to Geo.argb together with an alpha factor computed per frame.
     */
    public static final int PALE = 0xD9D2C2;
    public static final int BONE = 0xFFFDF5;
    public static final int DUST = 0x8F8A80;
    public static final int POWDER = 0xA9A49A;

    private PaleChoirFx() {
    }

    /**
     * Keeps the target's field_1352 and field_1350 but puts strike.surfaceY in the middle slot, so
     * every effect sits on the ground under the target rather than at the target's own height.
     */
    public static class_243 base(ClientStrike strike) {
        return new class_243(strike.target.field_1352, strike.surfaceY, strike.target.field_1350);
    }

    /**
     * Recomputed on every call: draw needs it each frame and cues each tick. Both base coordinates
     * pass through method_15357 and then get 0.5 added before going to PaleChoirStrike.sinkholes
     * with the seed and the strike size.
     */
    public static List<PaleChoirStrike.Sinkhole> sinkholes(ClientStrike strike) {
        class_243 base = base(strike);
        return PaleChoirStrike.sinkholes(strike.seed, class_3532.method_15357(base.field_1352) + 0.5,
                class_3532.method_15357(base.field_1350) + 0.5, strike.params.size());
    }

    /**
     * t is time since the strike began, on the same scale as the marks in cues. The phase windows
     * overlap between 31 and 31.3, so for that short span the grind and the shockwave both draw.
     */
    public static void draw(WorldCanvas canvas, ClientStrike strike, float t) {
        float r = strike.params.size();
        class_243 base = base(strike);
        double gy = strike.surfaceY;

        // 0.35..17: the crack races across, the font sits over the target
        if (t >= 0.35f && t < 17) {
            float crack = Ease.span(t, 0.35f, 0.75f);
            float reach = Ease.out(Ease.span(t, 0.55f, 1.95f));
            canvas.groundCircle(base, r, 0.45f + r * 0.003f, Geo.argb(0.4f * crack * reach, PALE),
                    0.25, 12, 0.8f * reach + 0.001f, t * 0.003f);
            canvas.groundCircle(base, 3.0f, 0.35f, Geo.argb(0.55f * crack, BONE),
                    0.15, 4, 0.7f, t * 0.3f);
        }

        // 17..31: cracks, pulses, dust, pulverising, the grind
        if (t >= 17 && t < 31.3f) {
            float grind = Ease.span(t, 17, 31);
            float quake = Ease.span(t, 17, 17.4f);
            // concentric cracks opening, brightening on the beat
            int rings = 9;
            for (int i = 0; i < rings; i++) {
                // Ring radii sit at the middle of nine equal bands. For r = 90 they are 5, 15, 25
                // and so on up to 85.
                float fr = r * (i + 0.5f) / rings;
                // Each ring's phase is shifted by 0.9 from the one before, so the brightening
                // ripples across the rings instead of all flashing together.
                float beat = 0.5f + 0.5f * class_3532.method_15374(t * 9 - i * 0.9f);
                canvas.groundCircle(base, fr, 0.5f + fr * 0.004f,
                        Geo.argb((0.08f + 0.22f * grind) * beat * quake, PALE), 0.3, 0, 1, 0);
            }
            // dust rising over the zone
            int dust = class_3532.method_15340((int) (r / 2.2f), 30, 160);
            for (int i = 0; i < dust; i++) {
                // Angle, distance, speed and phase use separate hash keys (i*7, i*11, i*13, i*17,
                // i*19), so these properties don't move in lockstep. The square root on the
                // distance pushes points away from the centre.
                float ang = strike.hash(i * 7L) * 6.2831855f;
                double dist = r * Math.sqrt(strike.hash(i * 11L));
                // The remainder of division by 1 makes each particle loop from the ground upward
                // and start again. For example, t = 20 with speed 0.08 and offset 0.3 gives 1.9,
                // which becomes 0.9, near the top of its climb.
                float out = (t * (0.06f + 0.05f * strike.hash(i * 13L)) + strike.hash(i * 17L)) % 1.0f;
                class_243 p = new class_243(base.field_1352 + Math.cos(ang) * dist,
                        gy + 1 + out * (12 + 30 * grind),
                        base.field_1350 + Math.sin(ang) * dist);
                canvas.smoke(p, 5 + 10 * out + 6 * grind, strike.hash(i * 19L) * 6 + t * 0.1f,
                        Geo.argb((0.12f + 0.25f * grind) * class_3532.method_15374(out * 3.1415927f) * quake, DUST));
            }
            // each sinkhole: an opening ring with powder rising out of it
            for (PaleChoirStrike.Sinkhole h : sinkholes(strike)) {
                float open = Ease.span(t, 18, 31);
                class_243 at = new class_243(h.x(), gy + 1, h.z());
                canvas.groundCircle(at, h.radius() * (0.4f + 0.6f * open), 0.6f,
                        Geo.argb(0.3f * open, DUST), 0.2, 0, 1, 0);
                for (int i = 0; i < 10; i++) {
                    // Adding the truncated sinkhole coordinates to the keys gives each sinkhole
                    // its own particle layout. The i*37 rotation key doesn't include them, so
                    // rotations repeat from one sinkhole to the next.
                    float ang = strike.hash(i * 23L + (long) h.x()) * 6.2831855f;
                    float dist = h.radius() * 0.8f * strike.hash(i * 29L + (long) h.z());
                    float rise = (t * 0.12f + strike.hash(i * 31L + (long) h.x())) % 1.0f;
                    class_243 p = new class_243(h.x() + Math.cos(ang) * dist,
                            gy + 1 + rise * 22, h.z() + Math.sin(ang) * dist);
                    canvas.smoke(p, 6 + 8 * rise, strike.hash(i * 37L) * 6,
                            Geo.argb(0.35f * open * class_3532.method_15374(rise * 3.1415927f), POWDER));
                }
            }
            // pulsing glow over the centre
            canvas.flatGlow(base.method_1031(0, 1.5, 0), r * 0.2f * grind,
                    Geo.argb(0.12f * grind * (0.6f + 0.4f * class_3532.method_15374(t * 9)), PALE));
        }

        // 31..: the shockwave, the flash, the exhale, then the settle
        if (t >= 31) {
            // since is the time after the 31 mark. The front advances 600 per unit of t, so at
            // since = 0.5 it sits 300 out from the centre.
            float since = t - 31;
            // the shockwave expanding from the centre
            float front = 600 * since;
            float reach = r * PaleChoirStrike.SHOCK_REACH;
            // The wall and ring are drawn only until the front reaches r * SHOCK_REACH. After that
            // the shockwave simply stops drawing.
            if (front < reach) {
                float spent = 1 - Ease.span(front, reach * 0.7f, reach);
                int seg = class_3532.method_15340((int) (front * 0.7f), 32, 256);
                canvas.wall(Textures.DUST, base, front, gy - 2, gy + 14 + r * 0.06, seg,
                        Geo.argb(0.6f * spent, POWDER), Geo.argb(0.0f, POWDER), 0.02f, t * 0.3f);
                canvas.flatRing(Textures.RING, base.method_1031(0, 1, 0),
                        front * 0.92f, front * 1.02f, 128,
                        Geo.argb(0.0f, PALE), Geo.argb(0.7f * spent, BONE), 0, 1, 0);
            }
            // the flash at the centre
            float flash = Ease.pulse(t, 31, 0.02f, 0.9f);
            if (flash > 0) {
                canvas.glow(base.method_1031(0, 4, 0), r * 2.0f * flash + 30,
                        Geo.argb(0.85f * flash, BONE));
                canvas.flatGlow(base.method_1031(0, 2, 0), r * 0.6f,
                        Geo.argb(0.6f * flash, PALE));
            }
            // the exhale, filling above the zone, lingering
            float breath = Ease.span(since, 0, 1.5f) * (1 - Ease.span(since, 10, 22));
            if (breath > 0) {
                float zone = r * 0.45f;
                int puffs = class_3532.method_15340((int) (r / 3.0f), 24, 140);
                for (int i = 0; i < puffs; i++) {
                    float ang = strike.hash(i * 41L) * 6.2831855f;
                    // The factor 0.6 + 0.8 * span widens the spread as since advances over its
                    // first 6 units.
                    double dist = zone * Math.sqrt(strike.hash(i * 43L)) * (0.6 + 0.8 * Ease.span(since, 0, 6));
                    // Subtracting up to 1.5 from since per puff staggers the rise, so puffs don't
                    // all lift in the same frame.
                    float up = Ease.out(Ease.span(since - strike.hash(i * 47L) * 1.5f, 0, 5));
                    class_243 p = new class_243(base.field_1352 + Math.cos(ang) * dist,
                            gy + 2 + up * (30 + zone * 0.4), base.field_1350 + Math.sin(ang) * dist);
                    canvas.smoke(p, 12 + 20 * up + zone * 0.12f, strike.hash(i * 53L) * 6 + t * 0.05f,
                            Geo.argb(0.5f * breath, DUST));
                }
            }
            // and the dust settling back down
            float settle = Ease.span(since, 3, 6) * (1 - Ease.span(since, 24, 34));
            if (settle > 0) {
                int flakes = class_3532.method_15340((int) (r / 2.5f), 30, 140);
                for (int i = 0; i < flakes; i++) {
                    float ang = strike.hash(i * 59L) * 6.2831855f;
                    double dist = r * 0.9 * Math.sqrt(strike.hash(i * 61L));
                    float out = (t * 0.05f + strike.hash(i * 67L)) % 1.0f;
                    class_243 p = new class_243(base.field_1352 + Math.cos(ang) * dist,
                            gy + 2 + (1 - out) * 26, base.field_1350 + Math.sin(ang) * dist);
                    canvas.smoke(p, 6 + 10 * (1 - out), strike.hash(i * 71L) * 6,
                            Geo.argb(0.2f * settle * class_3532.method_15374(out * 3.1415927f), DUST));
                }
            }
        }
    }

    /**
     * from and to are the previous and current times, and a cue plays only in the call whose
     * interval crosses its mark. When filming is set, the note, final and after sounds are
     * skipped. The crumble, sinkhole and pulverise sounds play either way.
     */
    public static void cues(ClientStrike strike, float from, float to, boolean filming) {
        class_243 base = base(strike);
        float r = strike.params.size();
        double reach = r * 3.0 + 600;

        if (crossed(from, to, 0.35f)) {
        }
        if (crossed(from, to, 17)) {
            if (!filming) FilmSounds.world(ModSounds.PALE_NOTE, base.method_1031(0, 20, 0),
                    2.4f, 1.0f, reach * 1.5);
        }
        // the ground goes at intervals through the grind
        for (int k = 0; k < 4; k++) {
            // The crumbles fall at 18, 21.4, 24.8 and 28.2.
            if (crossed(from, to, 18 + k * 3.4f)) {
                float ang = strike.hash(k * 83L) * 6.2831855f;
                double dist = r * 0.6 * strike.hash(k * 89L);
                FilmSounds.world(ModSounds.PALE_CRUMBLE, new class_243(
                                base.field_1352 + Math.cos(ang) * dist, base.field_1351 + 6,
                                base.field_1350 + Math.sin(ang) * dist),
                        1.3f, 0.9f + 0.2f * strike.hash(k), reach);
            }
        }
        // each sinkhole as it forms
        List<PaleChoirStrike.Sinkhole> sinkholes = sinkholes(strike);
        for (int k = 0; k < sinkholes.size(); k++) {
            PaleChoirStrike.Sinkhole h = sinkholes.get(k);
            // Sinkhole k sounds at 19.2 + 2.1k, so k = 5 lands at 29.7, and any k of 6 or more
            // lands after 31. The sound pairs with list position, so it depends on sinkholes()
            // returning its list in a stable order.
            if (crossed(from, to, 19.2f + k * 2.1f)) {
                FilmSounds.world(ModSounds.PALE_SINKHOLE, new class_243(h.x(), base.field_1351, h.z()),
                        1.4f, 0.9f + 0.25f * strike.hash(k * 97L), reach);
            }
        }
        if (crossed(from, to, 31)) {
            if (!filming) FilmSounds.world(ModSounds.PALE_FINAL, base, 2.4f, 1.0f, reach * 1.5);
            FilmSounds.world(ModSounds.PALE_PULVERISE, base, 2.0f, 1.0f, reach * 1.5);
        }
        if (!filming && crossed(from, to, 32.1f)) {
            class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
            double dist = eye.method_1022(base);
            if (dist < r * 2.0 + 300) {
            }
        }
        if (!filming && crossed(from, to, 34.5f)) {
            FilmSounds.world(ModSounds.PALE_AFTER, base, 1.0f, 1.0f, r * 2.5 + 400);
        }
    }

    /**
     * The interval is open at from and closed at to, so a mark is counted once even when a call's
     * range ends exactly on it. For example, the range 16.9 to 17.0 fires at 17, and the next
     * range 17.0 to 17.1 doesn't.
     */
    static boolean crossed(float from, float to, float at) {
        return from < at && to >= at;
    }

    /** a judder that builds through the grind, plus the blast arriving after 31, strongest close by */
    public static float shake(ClientStrike strike, float t, class_243 camera) {
        class_243 base = base(strike);
        float r = strike.params.size();
        // Only the field_1352 and field_1350 differences enter d, so the camera's middle
        // coordinate has no effect.
        double d = Math.sqrt((camera.field_1352 - base.field_1352) * (camera.field_1352 - base.field_1352)
                + (camera.field_1350 - base.field_1350) * (camera.field_1350 - base.field_1350));
        // With r = 100 and d = 400, the term is 1 - 300/600 = 0.5. Anywhere inside the zone's
        // radius the term is at least 1.
        float near = (float) class_3532.method_15350(1 - (d - r) / 600.0, 0, 1);
        float grind = Ease.span(t, 17, 31) * Ease.window(t, 17, 31, 0.3f);
        float shake = near * ((0.25f + 1.8f * grind)
                * (0.7f + 0.3f * class_3532.method_15374(t * 60)));
        // With r = 100 and d = 400, this gives 1 - 400/650, about 0.385. At d = 650 or more it
        // reaches 0 or less.
        float burst = (float) class_3532.method_15350(1 - d / (r * 2.5 + 400), 0, 1);
        // the blast arrives later the further the camera is from the core
        float blast = Ease.pulse(t, 31 + (float) (Math.max(0, d - r * PaleChoirStrike.CORE) / 600.0), 0.02f, 0.9f);
        return shake + 3.2f * blast * burst;
    }

    /** a brief screen flash at 17 and at 31, fading with distance */
    public static float flash(ClientStrike strike, float t, class_243 camera) {
        double d = camera.method_1022(base(strike));
        // With size 100 and d = 600 from method_1022, near is 1 - 500/1000 = 0.5. The return takes
        // the larger of the weaker 17 pulse and the stronger 31 pulse.
        float near = (float) class_3532.method_15350(1 - (d - strike.params.size()) / 1000.0, 0, 1);
        return near * Math.max(0.5f * Ease.pulse(t, 17, 0.0f, 0.3f),
                0.9f * Ease.pulse(t, 31, 0.0f, 0.6f));
    }
}
