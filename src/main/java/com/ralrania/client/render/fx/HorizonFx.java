/*
 * Draws, voices and shakes the Undertow strike on the client from a timeline value t. A cyan
 * circle marks the target until 11. A hole drops from 900 above onto the target between 10.4 and
 * 11, feeds until 17, then vanishes in a bright burst. center() takes the point from
 * UndertowStrike.centerOf and horizon() sizes the hole from the strike size, and the other methods
 * place their effects from these two. draw scatters with s.hash, so it repeats for a strike, while
 * tick picks debris with one shared random source that differs on every call.
 */
package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.strike.UndertowStrike;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_5819;
import net.minecraft.class_638;

import org.joml.Vector3f;

public final class HorizonFx {
    public static final int CYAN = 0x62E6FF, ICE = 0xD6F8FF;
    public static final int DISK_HOT = 0xFFE7C2, DISK_WARM = 0xFF9A4A;
    public static final float FALL = 0.6f;

    /**
     * Shared by every strike and unseeded per strike, so tick's debris is not repeatable, unlike
     * draw's s.hash values.
     */
    private static final class_5819 RANDOM = class_5819.method_43047();

    private HorizonFx() {}

    public static class_243 center(ClientStrike s) {
        return UndertowStrike.centerOf(s.target);
    }

    public static float horizon(ClientStrike s) {
        // Linear in the strike size: 1.4 + 40·0.03 = 2.6.
        return 1.4f + s.params.size() * 0.03f;   // ~2.6 at r≈40
    }

    /** The hole's center: falls from 900 blocks up onto the target. */
    public static class_243 position(ClientStrike s, float t) {
        class_243 c = center(s);
        float f = Ease.span(t, 10.4f, 11f);
        // Ease.span confines the drop to 10.4–11; before that the offset is the full 900 and after
        // 11 it stays at the final position.
        return c.method_1031(0, (1.0 - Ease.in(f)) * 900.0, 0);
    }

    public static void draw(WorldCanvas c, ClientStrike s, float t) {
        float radius = s.params.size();
        class_243 center = center(s);

        // ── the paint: a cold circle around the target, before any mass ─────────
        if (t >= 0.35f && t < 11f) {
            float g = Ease.span(t, 0.35f, 0.75f);
            float opened = Ease.out(Ease.span(t, 0.55f, 1.75f));
            c.groundCircle(center, radius, 0.5f, Geo.argb(0.7f * g * opened, CYAN),
                    0.30, 48, 0.55f * opened + 0.001f, t * 0.01f);
            // Three tilted rings spaced π/3 apart, all turning with t, sweep the full radius to
            // mark the area.
            for (int k = 0; k < 3; k++) {
                float a = t * 0.3f + k * (float)Math.PI / 3f;
                Vector3f x = new Vector3f(class_3532.method_15362(a), 0, class_3532.method_15374(a));
                Vector3f y = new Vector3f(0, 1, 0);
                Geo.ring(c.glowTex(Textures.RING), c.rel(center), x, y, radius * 0.995f, radius * 1.005f,
                        96, Geo.argb(0.25f * g * opened, CYAN), Geo.argb(0.25f * g * opened, CYAN), 40, 0.5f, t * 0.02f);
            }
            c.glow(center, 3f, Geo.argb(0.8f * g, ICE));
            c.flare(center, 6f, t * 0.5f, Geo.argb(0.6f * g, CYAN));
        }

        // ── arrival + the feast ────────────────────────────────────────────
        float fed = Ease.window(t, 11f, 17f, 0.05f);
        // This window starts at 10.4, before the paint ends at 11, so the falling hole and the
        // circle overlap briefly.
        if (t >= 10.4f && t < 17f) {
            class_243 hole = position(s, t);
            float h = horizon(s);
            float grow = Ease.span(t, 10.8f, 12.5f);
            // The hole starts at 0.35 of the horizon size and grows to the full horizon between
            // 10.8 and 12.5, for example from about 0.91 to 2.6 at size 40.
            float r = h * (0.35f + 0.65f * grow);

            // The seam only shows while the hole is still falling, since the fall finishes at 11.
            if (t < 11f)   // bright seam above the falling hole
                c.beam(hole, hole.method_1031(0, 300, 0), r * 2.5f, 0.5f, Geo.argb(0.8f, ICE), Geo.argb(0, CYAN));

            drawHole(c, hole, r, t, 1f);

            if (fed > 0) {
                // smoke spiralling in toward the hole
                int debris = 48;
                for (int i = 0; i < debris; i++) {
                    // Each of the 48 puffs cycles frac through 0..1 at a hashed speed.
                    // class_3532.method_16436 on frac moves it between radius·1.2 and h·2. The
                    // frac² term turns it faster as frac grows, and the vertical spread shrinks
                    // with (1 − frac).
                    float frac = (t * (0.15f + s.hash(i * 5L) * 0.2f) + s.hash(i)) % 1f;
                    double rr = class_3532.method_16436(frac, radius * 1.2, h * 2.0);
                    float ang = s.hash(i * 7L) * (float)Math.PI * 2f + frac * frac * 14f;   // tightening spiral
                    class_243 p = hole.method_1031(Math.cos(ang) * rr, (s.hash(i * 9L) - 0.5) * rr * 0.25 * (1 - frac),
                            Math.sin(ang) * rr);
                    c.smoke(p, 3f + (float)rr * 0.15f, ang,
                            Geo.argb(0.35f * fed * class_3532.method_15374(frac * (float)Math.PI), 0x3A3440));
                }
                // faint cyan bloom around the hole
                c.glow(hole, radius * 1.2f, Geo.argb(0.06f * fed, CYAN));
            }
        }

        // ── evaporation: the swallowed mass leaves in one furious gasp ─────
        float gasp = Ease.pulse(t, 17f, 0.05f, 1.4f);
        if (gasp > 0) {
            c.glow(center, radius * 2.8f * gasp + 6f, Geo.argb(0.95f * gasp, ICE));
            c.flare(center, radius * 2f * gasp, 0.3f, Geo.argb(gasp, 0xFFFFFF));
            // The halo shell spreads from 0.3 to 1.9 times the radius over 17–18.2 while its
            // opacity falls with (1 − ring).
            float ring = Ease.span(t, 17f, 18.2f);   // expanding, fading halo shell
            float rr = radius * (0.3f + 1.6f * Ease.out(ring));
            c.sprite(Textures.HALO, center, rr, 0f, Geo.argb(0.8f * (1 - ring), CYAN));
        }
    }

    /** Draws the hole: a dark smoke body, a tilted accretion disk brightened and warmed by its angle,
     *  a black disc with a halo and a warm glow around it. */
    public static void drawHole(WorldCanvas c, class_243 hole, float h, float t, float alpha) {
        // dark smoke body
        c.smoke(hole, h * 9f, t * 0.2f, Geo.argb(0.5f * alpha, 0x05030A));
        // Two smoke layers turn in opposite directions with t, giving the body its churning look.
        c.smoke(hole, h * 5f, -t * 0.3f, Geo.argb(0.45f * alpha, 0x020104));

        // the disk plane, tilted out of the horizontal
        class_4588 vc = c.glowTex(Textures.ACCRETION, true);
        Vector3f cc = c.rel(hole);
        float tilt = 0.32f;   // rad
        Vector3f xAx = new Vector3f(1, 0, 0);
        // xAx and yAx span the disk plane; diskVertex offsets each corner along them, and the tilt
        // moves yAx out of the flat plane.
        Vector3f yAx = new Vector3f(0, class_3532.method_15374(tilt), class_3532.method_15362(tilt));
        int segs = 96;
        // The disk starts at 1.6 times h, outside the black disc of radius h drawn after it, and
        // reaches 8.5 times h.
        float inner = h * 1.6f, outer = h * 8.5f;
        float spin = t * 0.35f;

        for (int pass = 0; pass < 2; pass++) {      // drawn twice for extra brightness
            for (int i = 0; i < segs; i++) {
                float a0 = (float) i / segs * (float)Math.PI * 2f;
                float a1 = (float)(i + 1) / segs * (float)Math.PI * 2f;
                // doppler weight: brighter and hotter where cos > 0
                float w0 = 0.55f + 0.45f * class_3532.method_15362(a0);
                float w1 = 0.55f + 0.45f * class_3532.method_15362(a1);
                // One weight per edge sets both opacity and the warm-to-hot mix, so each side of
                // the ring is dimmer and warmer together.
                int ci0 = Geo.argb(alpha * w0, Geo.mix(DISK_WARM, DISK_HOT, w0));
                int ci1 = Geo.argb(alpha * w1, Geo.mix(DISK_WARM, DISK_HOT, w1));
                // Outer corners keep 0.2 of the inner opacity in DISK_WARM, so the disk fades
                // toward its rim.
                int co0 = Geo.argb(alpha * w0 * 0.2f, DISK_WARM), co1 = Geo.argb(alpha * w1 * 0.2f, DISK_WARM);
                // Adding spin to u scrolls the texture around the ring with t, while the geometry
                // stays still.
                float u0 = (float) i / segs + spin, u1 = (float)(i + 1) / segs + spin;
                // The four corners go inner a0, inner a1, outer a1, outer a0, a loop around the
                // segment's quad. Changing this order would cross the quad's edges.
                diskVertex(vc, cc, xAx, yAx, a0, inner, u0, 0f, ci0);
                diskVertex(vc, cc, xAx, yAx, a1, inner, u1, 0f, ci1);
                diskVertex(vc, cc, xAx, yAx, a1, outer, u1, 1f, co1);
                diskVertex(vc, cc, xAx, yAx, a0, outer, u0, 1f, co0);
            }
        }

        // the black disc at the center
        c.disc(hole, h, Geo.argb(alpha, 0x000000));
        c.sprite(Textures.HALO, hole, h * 1.35f, t, Geo.argb(0.9f * alpha, ICE));
        // warm glow around the hole
        c.glow(hole, h * 4f, Geo.argb(0.4f * alpha, DISK_HOT));
    }

    private static void diskVertex(class_4588 vc, Vector3f center, Vector3f x, Vector3f y,
                                   float a, float r, float u, float v, int argb) {
        float ca = class_3532.method_15362(a) * r, sa = class_3532.method_15374(a) * r;
        Geo.vertex(vc, center.x + x.x * ca + y.x * sa, center.y + x.y * ca + y.y * sa,
                center.z + x.z * ca + y.z * sa, u, v, argb);
    }

    public static void tick(ClientStrike s, float t) {
        if (t < 11f || t > 17f) return;
        class_310 mc = class_310.method_1551();
        class_638 world = mc.field_1687;
        if (world == null) return;
        float radius = s.params.size();
        class_243 center = center(s);

        // debris is pulled from the shell the swallow curve has reached, slightly ahead of the current time
        float last = 6f;
        // The feeding phase is 6 long, so dr runs 0..1 across 11–17. At t = 14, dr = 0.5 and the
        // shell is looked up at 0.58, a little ahead of the swallow.
        double dr = (t - 11f) / last;
        double reachedR = UndertowStrike.reached(Math.min(1.0, dr + 0.08), radius);
        // The shell is 12 thick, clamped at 0 so the inner bound never goes negative near the
        // start.
        double innerR = Math.max(0.0, reachedR - 12.0);
        // fewer launches when the camera is far away
        double camDist = mc.field_1773.method_19418().method_19326().method_1022(center);
        // 6 launches per call when the camera is more than 400 from the center, otherwise 28.
        int launches = camDist > 400.0 ? 6 : 28;
        float h = horizon(s);
        class_2338.class_2339 mp = new class_2338.class_2339();
        for (int i = 0; i < launches; i++) {
            double rr = class_3532.method_16436(RANDOM.method_43058(), innerR, reachedR);   // random point in the shell
            // u picks the height fraction and th the angle, and sq = √(1 − u²) scales the
            // horizontal part, which yields a direction spread evenly over a sphere.
            double u = RANDOM.method_43058() * 2.0 - 1.0, th = RANDOM.method_43058() * Math.PI * 2.0, sq = Math.sqrt(1.0 - u * u);
            double px = center.field_1352 + Math.cos(th) * sq * rr, py = center.field_1351 + u * rr, pz = center.field_1350 + Math.sin(th) * sq * rr;
            mp.method_10102(px, py, pz);
            class_2680 state = world.method_8320(mp);
            // skip air; blocks holding fluid only lift a third of the time
            if (state.method_26215() || (!state.method_26227().method_15769() && RANDOM.method_43048(3) != 0)) continue;
            mc.field_1713.method_3058(new SpiralDebrisParticle(world, px, py, pz, state,
                    center, h * 0.8, (s.seed & 1L) == 0L));
        }
    }

    public static void cues(ClientStrike s, float from, float to, boolean filming) {
        class_243 center = center(s);
        // Size 40 gives 40·4 + 400 = 560, and the evaporation sound reaches 560·1.4 = 784.
        double range = s.params.size() * 4.0 + 400.0;
        if (crossed(from, to, 0.35f))
            FilmSounds.world(ModSounds.LASER_MARK, center, 0.6f, 1.4f, 160.0);   // lock-on tone
        if (crossed(from, to, 10.4f))
            FilmSounds.world(ModSounds.HORIZON_FALL, center, 1.2f, 1.0f, range);
        if (crossed(from, to, 11f))
            FilmSounds.world(ModSounds.HORIZON_FEED, center, 1.4f, 1.0f, range);
        if (crossed(from, to, 14f))
            FilmSounds.world(ModSounds.HORIZON_FEED, center, 1.2f, 0.9f, range);
        if (crossed(from, to, 17f))
            FilmSounds.world(ModSounds.HORIZON_EVAPORATE, center, 2.0f, 1.0f, range * 1.4);
    }

    /**
     * True only for a mark in (from, to], so each cue fires once per forward pass and never when
     * time steps back.
     */
    static boolean crossed(float from, float to, float at) {
        return from < at && to >= at;
    }

    /** Tremble while it feeds, a kick when it arrives and a larger one when it evaporates. */
    public static float shake(ClientStrike s, float t, class_243 camera) {
        double d = camera.method_1022(center(s));
        float near = (float) class_3532.method_15350(1.0 - (d - s.params.size()) / 500.0, 0.0, 1.0);
        float feed = Ease.window(t, 11f, 17f, 0.3f);
        // The three terms are a tremble over the feeding window, a 2.5 kick at 17 and a 1.0 kick
        // at 11, all scaled by nearness. Nearness falls from 1 at the strike size to 0 at 500
        // beyond it.
        return near * (0.35f * feed + 2.5f * Ease.pulse(t, 17f, 0.02f, 1.2f) + 1.0f * Ease.pulse(t, 11f, 0f, 0.6f));
    }

    public static float flash(ClientStrike s, float t, class_243 camera) {
        double d = camera.method_1022(center(s));
        float near = (float) class_3532.method_15350(1.0 - (d - s.params.size()) / 700.0, 0.0, 1.0);
        // Nearness falls to zero 700 beyond the strike size. For example, size 40 at d = 390 gives
        // 1 − 350/700 = 0.5.
        return near * Ease.pulse(t, 17f, 0.05f, 1.0f);
    }
}
