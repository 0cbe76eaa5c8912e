/*
 * Renders, voices and shakes the Helios Array strike on the client, driven by one timeline value
 * t. While arming it shows a gold ground circle. From about 21.7 to 42.6 a sky-high beam rides a
 * moving spot, and behind it a molten track cools. Every position comes from base(), which centres
 * the target in its block at the strike's surface height, and from spot(), which asks
 * HeliosArrayStrike.spotAt for the beam's point at t. cues() plays sounds when a frame's time
 * interval crosses fixed marks, and shake() and flash() return camera effects that shrink with
 * distance.
 */
package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.strike.HeliosArrayStrike;
import com.ralrania.world.Glassing;

import net.minecraft.class_243;
import net.minecraft.class_3532;

public final class HeliosArrayFx {
    /**
     * RGB colours without an alpha byte; each use passes one to Geo.argb together with an opacity
     * factor.
     */
    public static final int GOLD = 0xFFC24A, HOT = 0xFFF0C8, WHITE = 0xFFFBF0, EMBER = 0xFF6A18, SMOKE = 0x2A2220;

    private HeliosArrayFx() {}

    /**
     * Adds 0.5 to the class_3532.method_15357 result of the target's first and third coordinates
     * and takes the height from s.surfaceY, so every effect shares one fixed anchor.
     */
    public static class_243 base(ClientStrike s) {
        return new class_243(class_3532.method_15357(s.target.field_1352) + 0.5, s.surfaceY,
                class_3532.method_15357(s.target.field_1350) + 0.5);
    }

    public static class_243 spot(ClientStrike s, float t) {
        class_243 b = base(s);
        // spotAt receives the anchor's first and third coordinates, the strike size and t, and
        // returns a pair. That pair replaces those two coordinates, while the anchor's height is
        // kept.
        double[] xz = HeliosArrayStrike.spotAt(b.field_1352, b.field_1350, s.params.size(), t);
        return new class_243(xz[0], b.field_1351, xz[1]);
    }

    public static void draw(WorldCanvas c, ClientStrike s, float t) {
        float radius = s.params.size();
        class_243 base = base(s);
        double ground = s.surfaceY;
        float spotR = Glassing.spotRadius(radius);

        // ── arming: ground circle around the target
        if (t >= 0.35f && t < 22f) {
            float g = Ease.span(t, 0.35f, 0.75f);
            float open = Ease.out(Ease.span(t, 0.55f, 1.95f));
            c.groundCircle(base, radius, 0.45f + radius * 0.003f, Geo.argb(0.45f * g * open, GOLD),
                    0.25, 8, 0.8f * open + 0.001f, t * 0.004f);
            c.groundCircle(base, 3f, 0.35f, Geo.argb(0.6f * g, HOT), 0.15, 4, 0.7f, t * 0.3f);
        }

        // ── ignition – the beam stands on the moving spot ─────────────────
        if (t >= 21.7f && t < 42.6f) {
            float gate = Ease.span(t, 21.7f, 22f) * (1f - Ease.span(t, 42f, 42.6f));
            class_243 spot = spot(s, t);
            class_243 foot = new class_243(spot.field_1352, c.ground(spot.field_1352, spot.field_1350, ground) + 0.5,
                    spot.field_1350);
            // Puts the column's top 30000 above the higher of the ground and the camera, so the
            // beam still runs out of view when the camera flies above the ground.
            double top = Math.max(ground, c.camera.field_1351) + 30000.0;
            class_243 crown = new class_243(spot.field_1352, top, spot.field_1350);
            float flick = 0.92f + 0.08f * class_3532.method_15374(t * 47f);

            // outer scalding column + core + white axis
            c.tint(foot, crown, spotR * 2.2f, spotR * 2.2f, Geo.argb(0.5f * gate, 0x8A5A10), Geo.argb(0.2f * gate, 0x8A5A10));
            c.beam(foot, crown, spotR * 1.8f, spotR * 1.6f, Geo.argb(0.25f * gate, GOLD), Geo.argb(0.05f * gate, GOLD));
            c.beam(foot, crown, spotR * 0.95f * flick, spotR * 0.8f, Geo.argb(0.75f * gate, HOT), Geo.argb(0.2f * gate, HOT));
            c.beam(foot, crown, spotR * 0.35f, spotR * 0.3f, Geo.argb(gate, WHITE), Geo.argb(0.35f * gate, WHITE));
            // the furnace – incandescent floor + boiling head
            c.glow(foot.method_1031(0, 2, 0), spotR * 3f, Geo.argb(0.8f * gate, HOT));
            c.flare(foot.method_1031(0, 3, 0), spotR * 5f, t * 0.6f, Geo.argb(0.6f * gate, WHITE));
            c.flatGlow(foot.method_1031(0, 0.8, 0), spotR * 1.4f, Geo.argb(0.7f * gate, EMBER));
            // sparks spinning up the beam
            for (int i = 0; i < 30; i++) {
                // Each of the 30 sparks cycles u through 0..1 at its own hashed speed and phase.
                // The spark rises by u·(18 + spotR), spreads outward by (1 + u) and fades by (1 −
                // u). It is HOT while u < 0.4 and EMBER after that.
                float u = (t * (0.8f + 0.6f * s.hash(i * 3L)) + s.hash(i * 7L)) % 1f;
                float ang = s.hash(i * 11L) * (float) Math.PI * 2f + t * 0.3f;
                double r = spotR * (0.3 + 0.9 * s.hash(i * 5L)) * (1.0 + u);
                class_243 p = new class_243(foot.field_1352 + Math.cos(ang) * r, foot.field_1351 + u * (18.0 + spotR),
                        foot.field_1350 + Math.sin(ang) * r);
                c.glow(p, 0.8f + 1.2f * (1f - u), Geo.argb(0.9f * gate * (1f - u), u < 0.4f ? HOT : EMBER));
            }
            // the smoke head rising around the beam
            for (int i = 0; i < 16; i++) {
                float u = (t * 0.3f + s.hash(i * 13L)) % 1f;
                float ang = s.hash(i * 17L) * (float) Math.PI * 2f;
                double r = spotR * (0.8 + 1.2 * u);
                class_243 p = new class_243(foot.field_1352 + Math.cos(ang) * r,
                        foot.field_1351 + 2.0 + u * (30.0 + spotR * 2.0), foot.field_1350 + Math.sin(ang) * r);
                c.smoke(p, 4f + spotR * 0.5f * u + 6f * u, s.hash(i * 19L) * 6f + t * 0.1f,
                        Geo.argb(0.45f * gate * class_3532.method_15374(u * (float) Math.PI), SMOKE));
            }
        }

        // ── the sweep: a cooling molten track behind the spot ──────
        if (t >= 22.5f) {
            // The sweep block has no upper time bound; the life and burst fades decide when it
            // stops showing anything.
            float head = HeliosArrayStrike.sweepU(t);
            int n = 70;
            for (int i = 0; i < n; i++) {
                float u = head * i / n;
                // Samples further behind the head are older. For example, with head 0.5 the sample
                // i = 35 sits at u = 0.25 and has age 0.25·18.5 ≈ 4.6 before t = 42, so it is
                // still EMBER. After 42 every sample ages together by t − 42.
                float age = (head - u) * 18.5f + Math.max(0, t - 42f);
                float life = 1f - Ease.span(age, 2f, 40f);
                if (life <= 0) continue;
                double[] xz = Glassing.spot(base.field_1352, base.field_1350, radius, u);
                class_243 gp = new class_243(xz[0], c.ground(xz[0], xz[1], ground) + 0.9, xz[1]);
                // scar over the molten track
                c.flatGlow(gp, spotR * 0.9f, Geo.argb(0.45f * life, age < 6f ? EMBER : 0xB03A10));
                // Only every third sample smokes, and the (int)(t·2) offset moves which samples
                // those are every half unit of t.
                if (age < 12f && (i + (int) (t * 2f)) % 3 == 0)
                    c.smoke(gp.method_1031(0, 2.0 + (t * 0.4f + i) % 6.0, 0), 3f + spotR * 0.3f, i * 0.7f + t * 0.05f,
                            Geo.argb(0.25f * life, 0x3A3030));
            }
            // glow over the center
            float burst = Ease.span(t, 23.8f, 24.5f) * (1f - Ease.span(t, 56f, 76f));
            if (burst > 0)
                c.glow(base.method_1031(0, 6, 0), 6f + spotR * 0.6f,
                        Geo.argb(0.4f * burst * (0.8f + 0.2f * class_3532.method_15374(t * 3f)), GOLD));
        }
    }

    public static void cues(ClientStrike s, float from, float to, boolean filming) {
        float radius = s.params.size();
        // The hearing range grows with strike size: size 40 gives 40·2 + 500 = 580, and the
        // landing sound reaches 580·1.3 = 754.
        double range = radius * 2.0 + 500.0;
        if (crossed(from, to, 0.35f)) {}
        if (crossed(from, to, 22f))
            FilmSounds.world(ModSounds.HELIOS_REACH, base(s), 2f, 1f, range * 1.3);        // the beam lands
        // Three bars at 23.5, 29.5 and 35.5 each play a sweep sound at the point the spot reaches
        // 3 later. Each also plays a crackle at bar + 2.5, placed where the spot was at the bar,
        // and the pitch steps up by 0.04 per bar.
        for (int k = 0; k < 3; k++) {
            float bar = 23.5f + k * 6f;
            if (crossed(from, to, bar))
                FilmSounds.world(ModSounds.HELIOS_SWEEP, spot(s, bar + 3f), 1.6f, 0.95f + k * 0.04f, range);
            if (crossed(from, to, bar + 2.5f))
                FilmSounds.world(ModSounds.HELIOS_CRACKLE, spot(s, bar), 1f, 1f, range);
        }
        if (crossed(from, to, 42f))
            FilmSounds.world(ModSounds.HELIOS_LIFT, spot(s, 42f), 1.4f, 1f, range);
        if (crossed(from, to, 43.5f))
            FilmSounds.world(ModSounds.HELIOS_AFTER, base(s), 1f, 1f, range);
    }

    /**
     * True only when the mark lies in (from, to]. A frame that starts exactly on the mark does not
     * fire again, and a backward step, where to < from, never fires.
     */
    static boolean crossed(float from, float to, float at) {
        return from < at && to >= at;
    }

    /** A low tremble near the spot while the beam runs, plus a jolt near the base when it lands. */
    public static float shake(ClientStrike s, float t, class_243 camera) {
        if (t < 21.5f || t > 43f) return 0f;
        double d = camera.method_1022(spot(s, t));
        // Full strength within the spot radius, falling to zero 200 beyond it. For example, with
        // spotR 5 and d = 105 the value is 1 − 100/200 = 0.5.
        float near = (float) class_3532.method_15350(1.0 - (d - Glassing.spotRadius(s.params.size())) / 200.0, 0.0, 1.0);
        float tremble = 0.35f * Ease.window(t, 22f, 42f, 0.4f);
        float bite = 1.6f * Ease.pulse(t, 22f, 0.02f, 0.8f) * (float) class_3532.method_15350(1.0 - camera.method_1022(base(s)) / 600.0, 0.0, 1.0);
        return near * tremble + bite;
    }

    public static float flash(ClientStrike s, float t, class_243 camera) {
        double d = camera.method_1022(base(s));
        // Falls off over 800 beyond the strike size: size 40 at d = 440 gives 1 − 400/800 = 0.5.
        float near = (float) class_3532.method_15350(1.0 - (d - s.params.size()) / 800.0, 0.0, 1.0);
        return near * 0.8f * Ease.pulse(t, 22f, 0.02f, 0.6f);
    }
}
