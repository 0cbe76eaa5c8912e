/*
 * Renders, times and scores the client side of a frost strike purely as a function of the strike's
 * clock t, so any moment of the sequence can be drawn without stored per-frame state. draw stacks
 * overlapping time windows (ground markings, a sky beam, the spreading frost layer, sparks, the
 * dome via dome, the collapse, then snowfall via snow) in one pass. Per-particle randomness comes
 * from s.hash with fixed seeds per index, so each particle keeps its path from frame to frame.
 * cues, shake and flash follow the same timeline, keyed to the impact at 16.099 and the dome break
 * at 21.096. The only state kept across calls is the static id set used by cues.
 */
package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_4588;

import org.joml.Vector3f;

import java.util.HashSet;
import java.util.Set;

/** Client visuals, sound, camera shake and flash for the Absolute Zero strike. */
public final class AbsoluteZeroFx {

    private AbsoluteZeroFx() {}

    /**
     * RGB colours without alpha; each use pairs one with an opacity through Geo.argb.
     */
    public static final int ICE = 0x9ED8FF;
    public static final int PALE = 0xE2F6FF;
    public static final int WHITE = 0xFFFFFF;
    public static final int DEEP = 0x1E4A7A;

    /**
     * Dome radius as a fraction of the strike size: with size 100 the dome reaches 80, and the
     * collapse ring and shards start from that same radius.
     */
    public static final float DOME_SIZE = 0.8f;

    /**
     * The anchor for every effect: the target's two horizontal coordinates with the height
     * replaced by surfaceY.
     */
    public static class_243 base(ClientStrike s) {
        return new class_243(s.target.field_1352, s.surfaceY, s.target.field_1350);
    }

    /** The whole sequence in the strike's clock, drawn in one pass. */
    public static void draw(WorldCanvas c, ClientStrike s, float t) {
        float size = s.params.size();
        class_243 base = base(s);
        double gy = s.surfaceY;

        // The ground markings end at 16.099, the moment the frost layer takes over.
        if (t >= 0.35f && t < 16.099f) {
            float unfold = Ease.span(t, 0.35f, 0.75f);
            float bloom = Ease.out(Ease.span(t, 0.55f, 1.95f));
            c.groundCircle(base, size, 0.45f + size * 0.003f, Geo.argb(0.45f * unfold * bloom, ICE),
                    0.25, 12, 0.8f * bloom + 1e-3f, -t * 0.004f);
            c.groundCircle(base, 3.0f, 0.35f, Geo.argb(0.6f * unfold, PALE), 0.15, 4, 0.7f, t * 0.3f);
        }

        float sweepEnd = 17.278002f;
        // The beam window, 15.699 to 17.878, overlaps the impact; the product of the two spans is
        // its fade in and fade out.
        if (t >= 15.699001f && t < sweepEnd + 0.6f) {
            float on = Ease.span(t, 15.699001f, 16.099f) * (1.0f - Ease.span(t, sweepEnd, sweepEnd + 0.6f));
            // Taking the higher of the ground and the camera and adding 30000 keeps the beam's top
            // far above the view wherever the camera is.
            double sky = Math.max(gy, c.camera.field_1351) + 30000.0;
            class_243 top = new class_243(base.field_1352, sky, base.field_1350);
            // With size 100, rr is 9, so the three nested beams have base radii of 27, 9 and 2.7.
            float rr = 4.0f + size * 0.05f;
            c.beam(base, top, rr * 3.0f, rr * 2.0f, Geo.argb(0.35f * on, ICE), Geo.argb(0.05f * on, ICE));
            c.beam(base, top, rr, rr * 0.7f, Geo.argb(0.9f * on, PALE), Geo.argb(0.2f * on, PALE));
            c.beam(base, top, rr * 0.3f, rr * 0.2f, Geo.argb(1.0f * on, WHITE), Geo.argb(0.3f * on, WHITE));
            c.glow(base.method_1031(0, 2, 0), 12.0f + size * 0.2f, Geo.argb(0.8f * on, PALE));
            for (int i = 0; i < 40; i++) {
                // Each particle cycles phase through 0..1 at its own speed and offset; the height
                // uses 1 - phase, so particles fall from 262 to 2 above the surface and then jump
                // back to the top.
                float phase = (t * (0.5f + 0.4f * s.hash(i * 3L)) + s.hash(i * 7L)) % 1.0f;
                float ang = s.hash(i * 11L) * 6.2831855f;
                double r = rr * (0.6 + 1.6 * s.hash(i * 5L));
                class_243 p = new class_243(base.field_1352 + Math.cos(ang) * r, gy + 2 + (1.0 - phase) * 260.0, base.field_1350 + Math.sin(ang) * r);
                c.smoke(p, 3.0f + rr * 0.4f, s.hash(i * 13L) * 6.0f, Geo.argb(0.35f * on, PALE));
            }
        }

        // the spreading frost layer
        if (t >= 16.099f && t < 21.396f) {
            float grow = Ease.out(Ease.span(t, 16.099f, 19.759f));
            float fade = 1.0f - Ease.span(t, 21.096f, 21.396f);
            // The frost radius runs from 0 up to the full size as grow reaches 1.
            float front = size * grow;
            c.flatGlow(base.method_1031(0, 1.5, 0), front, Geo.argb(0.4f * fade, PALE));
            // The leading ring and streak column are drawn only while the front is still moving;
            // once grow hits 1 only the flat glow remains until the fade.
            if (grow < 1.0f) {
                c.flatRing(Textures.RING, base.method_1031(0, 1.4, 0), front * 0.86f, front, 128, Geo.argb(0f, ICE), Geo.argb(0.85f * fade, PALE), 0, 1, 0);
                c.column(Textures.STREAK, base, front, gy - 1.0, gy + 4.0 + size * 0.03, class_3532.method_15340((int) (front * 0.6f), 24, 200),
                        Geo.argb(0.45f * fade, PALE), Geo.argb(0f, ICE), 0.05f, -t * 1.5f);
            }
            int puffs = class_3532.method_15340((int) (size / 2.5f), 20, 140);
            for (int i = 0; i < puffs; i++) {
                float ang = s.hash(i * 17L) * 6.2831855f;
                // Even-indexed puffs sit on the front (0.9 to 1.0 of its radius) and odd-indexed
                // ones are scattered anywhere inside it.
                double r = front * (i % 2 == 0 ? 0.9 + 0.1 * s.hash(i * 19L) : s.hash(i * 19L));
                double px = base.field_1352 + Math.cos(ang) * r, pz = base.field_1350 + Math.sin(ang) * r;
                c.smoke(new class_243(px, c.ground(px, pz, gy) + 2.0, pz), 6.0f + size * 0.05f,
                        s.hash(i * 23L) * 6.0f + t * 0.1f, Geo.argb(0.32f * fade, WHITE));
            }
        }

        // glittering sparks over the frozen ground, only inside the frost front
        if (t >= 16.099f) {
            float grow = Ease.span(t, 16.099f, 19.759f);
            float fade = 1.0f - Ease.span(t, 36.0f, 44.0f);
            int n = class_3532.method_15340((int) (size / 1.5f), 30, 200);
            for (int i = 0; i < n && fade > 0; i++) {
                float ang = s.hash(i * 29L) * 6.2831855f;
                // The square root pushes more points outward, so a hash spread evenly over 0..1
                // gives sparks spread evenly by area instead of clustering at the centre.
                float rad = (float) Math.sqrt(s.hash(i * 31L));
                // A spark is skipped if it lies outside the current frost front, or while its own
                // oscillating term is at or below 0.6, which makes each one twinkle on and off.
                if (rad > grow || class_3532.method_15374(t * (6.0f + 6.0f * s.hash(i * 37L)) + i) <= 0.6f) continue;
                double r = size * rad;
                double px = base.field_1352 + Math.cos(ang) * r, pz = base.field_1350 + Math.sin(ang) * r;
                c.glow(new class_243(px, c.ground(px, pz, gy) + 1.2, pz), 0.8f, Geo.argb(0.9f * fade, WHITE));
            }
        }

        // Drawn before the collapse effects so the burst lies over the dome's last frames.
        dome(c, s, t, size, base);

        // the collapse: an outgoing ring, a burst of light and falling ice shards
        if (t >= 21.096f) {
            float time = t - 21.096f;
            float domeR = size * DOME_SIZE, reach = size * 2.2f;
            float core = size * 0.6f;
            // The ring leaves the dome edge at 320 units per second; with size 100 it starts at 80
            // and passes reach at 220 after 0.4375 s, after which it is no longer drawn.
            float ring = domeR + 320.0f * time;
            if (ring < reach) {
                // The ring fades only over its outer stretch, from 1.4 to 2.2 times the size.
                float fade = 1.0f - Ease.span(ring, size * 1.4f, reach);
                c.flatRing(Textures.RING, base.method_1031(0, 1, 0), ring * 0.88f, ring * 1.03f, 128, Geo.argb(0f, ICE), Geo.argb(0.9f * fade, WHITE), 0, 1, 0);
                c.column(Textures.STREAK, base, ring, gy - 2.0, gy + 8.0 + domeR * 0.2, class_3532.method_15340((int) (ring * 0.7f), 32, 220),
                        Geo.argb(0.7f * fade, PALE), Geo.argb(0f, ICE), 0.05f, -t * 2.0f);
            }
            float flash = Ease.pulse(t, 21.096f, 0.0f, 1.4f);
            if (flash > 0) {
                c.glow(base.method_1031(0, domeR * 0.3, 0), domeR * 3.0f * flash + 16.0f, Geo.argb(0.95f * flash, PALE));
                c.flare(base.method_1031(0, domeR * 0.3, 0), domeR * 3.5f * flash, t * 0.5f, Geo.argb(0.7f * flash, WHITE));
            }
            float chunks = 1.0f - Ease.span(time, 1.5f, 3.0030003f);
            if (chunks > 0) {
                for (int i = 0; i < 120; i++) {
                    float ang = s.hash(i * 241L) * 6.2831855f;
                    float up = 0.2f + 0.9f * s.hash(i * 251L);
                    double sp = domeR * (0.6 + 1.4 * s.hash(i * 257L));
                    // Outward travel stops growing after 2.5 s, so the shards settle at a fixed
                    // spread while they keep falling.
                    double px = base.field_1352 + Math.cos(ang) * sp * Math.min(time, 2.5) * 0.7;
                    double pz = base.field_1350 + Math.sin(ang) * sp * Math.min(time, 2.5) * 0.7;
                    // Height follows a throw: a start above the base, an upward term that grows
                    // with time and a downward term of 7 per second squared; the floor below keeps
                    // shards from sinking into the terrain.
                    double py = base.field_1351 + domeR * 0.4 * up + sp * 0.5 * up * time - 7.0 * time * time;
                    double floor = c.ground(px, pz, gy) + 0.5;
                    c.glow(new class_243(px, Math.max(py, floor), pz), 1.2f + domeR * 0.012f, Geo.argb(0.9f * chunks, i % 3 == 0 ? WHITE : PALE));
                }
            }
            // mist rising after the collapse, then a lingering crystal glow at the centre
            float dust = Ease.span(time, 0.0f, 0.4f) * (1.0f - Ease.span(t, 24.099f, 28.099f));
            if (dust > 0) {
                for (int i = 0; i < 60; i++) {
                    float ang = s.hash(i * 53L) * 6.2831855f;
                    // The cloud's radius grows from half to full over the first 2 s after the
                    // break.
                    double sp = domeR * (0.2 + 1.1 * s.hash(i * 59L)) * (0.5 + 0.5 * Ease.out(Ease.span(time, 0.0f, 2.0f)));
                    // age cycles through 0..1; it raises each puff, enlarges it and, through the
                    // age-based factor in the colour, sets its opacity.
                    float age = (t * 0.12f + s.hash(i * 61L)) % 1.0f;
                    class_243 p = new class_243(base.field_1352 + Math.cos(ang) * sp, gy + age * (20.0 + domeR * 0.8), base.field_1350 + Math.sin(ang) * sp);
                    c.smoke(p, 8.0f + age * 18.0f + domeR * 0.08f, s.hash(i * 67L) * 6.0f,
                            Geo.argb(0.45f * dust * class_3532.method_15374(age * 3.1415927f), WHITE));
                }
            }
            float crystal = Ease.span(t, 22.596f, 24.096f) * (1.0f - Ease.span(t, 40.0f, 50.0f));
            if (crystal > 0) {
                float beat = 0.75f + 0.25f * class_3532.method_15374(t * 2.5f);
                c.glow(base.method_1031(0, 2, 0), 8.0f + core * 0.25f, Geo.argb(0.45f * crystal * beat, ICE));
                c.flatGlow(base.method_1031(0, 1.5, 0), core * 0.3f + 3.0f, Geo.argb(0.35f * crystal * beat, PALE));
            }
        }

        snow(c, s, t, size, base);
    }

    /** The ice dome: it grows up from the ground, solidifies, then breaks with a burst of rays. */
    private static void dome(WorldCanvas c, ClientStrike s, float t, float size, class_243 base) {
        // The window closes at 21.216, the instant morph reaches zero, so the dome vanishes
        // exactly as its fade completes.
        if (t < 19.959f || t >= 21.216002f) return;
        float swell = size * DOME_SIZE * (0.9f + 0.1f * Ease.out(Ease.span(t, 20.059f, 21.019f)));
        float morph = 1.0f - Ease.span(t, 21.096f, 21.216002f);

        // the growth front climbs the sphere; the lower hemisphere is never drawn
        float open = Ease.smooth(Ease.span(t, 19.959f, 20.939f));
        // grow runs from -0.05 to 1.1, so the front starts just under y = 0 and ends past the top
        // of the sphere.
        float grow = -0.05f + 1.15f * open;
        float kill = Ease.span(t, 20.769f, 21.019f);
        float star = 0.85f + 0.15f * class_3532.method_15374(t * 23.0f);
        // look is ctr negated and normalised; in the ice mask, rim is largest where (x, y, z) is
        // perpendicular to look.
        Vector3f ctr = c.rel(base);
        Vector3f look = new Vector3f(ctr).negate().normalize();

        Geo.sphereMasked(c.smokeTex(Textures.EARTH_CLOUDS), ctr, swell * 0.99f, 32, 72,
                0x6FB8E8, t * 0.02f,
                (x, y, z) -> {
                    // Points below y = -0.02 are masked out; at or above it, opacity ramps to full
                    // over a 0.1 band below the front, so the filled part follows grow upward.
                    if (y < -0.02f) return 0;
                    return class_3532.method_15363((grow - y) / 0.1f, 0, 1) * morph;
                });
        Geo.sphereMasked(c.smokeTex(Textures.GLOW), ctr, swell * 0.98f, 24, 48,
                0x8FD8F0, 0,
                (x, y, z) -> {
                    if (y < -0.02f) return 0;
                    return class_3532.method_15363((grow - y) / 0.1f, 0, 1) * morph;
                });

        // the ice skin: filled below the front, a bright band at the front, brighter at the rim
        class_4588 ice = c.glowTex(Textures.EARTH_CLOUDS, true);
        Geo.sphereMasked(ice, ctr, swell, 32, 72, ICE, t * 0.05f,
                (x, y, z) -> {
                    if (y < -0.02f) return 0;
                    float below = class_3532.method_15363((grow - y) / 0.1f, 0, 1);
                    // A band 0.06 thick either side of the front, dimmed by up to 60% as open
                    // reaches 1.
                    float ring = class_3532.method_15363(1.0f - Math.abs(grow - y) / 0.06f, 0, 1) * (1.0f - open * 0.6f);
                    float rim = 1.0f - Math.abs(x * look.x + y * look.y + z * look.z);
                    // kill halves the body in the dome's last moments while the inner glows below
                    // take over.
                    float body = below * (0.35f + 0.6f * rim * rim) * (1.0f - 0.5f * kill);
                    return Math.min(1.0f, (body + ring) * star * morph);
                });
        Geo.sphereMasked(c.glowTex(Textures.EARTH_CLOUDS, true), ctr, swell * 0.985f, 24, 48,
                PALE, -t * 0.03f + 0.37f,
                (x, y, z) -> {
                    if (y < -0.02f) return 0;
                    return 0.3f * class_3532.method_15363((grow - y) / 0.1f, 0, 1) * morph;
                });

        c.flatRing(Textures.RING, base.method_1031(0, 1.2, 0), swell * 0.94f, swell * 1.02f, 128,
                Geo.argb(0f, ICE), Geo.argb(0.8f * morph, PALE), 0, 1, 0);

        if (kill > 0) {
            class_243 core = base.method_1031(0, swell * 0.05, 0);
            // These fade in with kill and out with morph, so they show only between 20.769 and
            // 21.216.
            c.disc(core, swell * 1.0f, Geo.argb(0.55f * kill * morph, 0x7FE6E8));
            c.glow(core, swell * 1.25f, Geo.argb(0.75f * kill * morph, 0x9FF4F4));
            c.glow(core, swell * 2.0f, Geo.argb(0.35f * kill * morph, ICE));
        }

        // the breaking moment: a bright core with seven rays shooting out
        float rays = Ease.span(t, 21.035f, 21.075f) * morph;
        if (rays > 0) {
            class_243 rc = base.method_1031(0, swell * 0.35, 0);
            c.glow(rc, swell * (0.4f + 0.5f * rays), Geo.argb(1.0f * rays, WHITE));
            c.flare(rc, swell * 1.6f * rays, 0.3f, Geo.argb(0.9f * rays, WHITE));
            for (int i = 0; i < 7; i++) {
                // Seven evenly spaced angles, each jittered by up to 0.6 radians, with a tilt
                // between -0.5 and 0.9 radians so most rays point upward.
                float la = i * 6.2831855f / 7.0f + s.hash(i * 271L) * 0.6f;
                float tilt = -0.5f + 1.4f * s.hash(i * 277L);
                class_243 dir = new class_243(Math.cos(la) * Math.cos(tilt), Math.sin(tilt), Math.sin(la) * Math.cos(tilt));
                // Ray length grows from zero over 21.035 to 21.096, reaching 2.5 to 4.5 times the
                // dome radius.
                double reach = swell * (2.5 + 2.0 * s.hash(i * 281L)) * Ease.out(Ease.span(t, 21.035f, 21.096f));
                float wd = swell * (0.05f + 0.08f * s.hash(i * 283L));
                c.beam(rc, rc.method_1019(dir.method_1021(reach)), wd * 0.4f, wd * 2.0f, Geo.argb(1.0f * rays, WHITE), Geo.argb(0f, PALE));
                c.beam(rc, rc.method_1019(dir.method_1021(reach)), wd * 1.4f, wd * 5.0f, Geo.argb(0.5f * rays, PALE), Geo.argb(0f, ICE));
            }
        }
    }

    /** The lingering snowfall inside the frozen zone, centred on the camera where possible. */
    private static void snow(WorldCanvas c, ClientStrike s, float t, float size, class_243 base) {
        // Snow builds from 21.696 to 24.096, then thins over the next 30 s until 121.096.
        float bury = Ease.span(t, 21.696001f, 24.096f) * (1.0f - Ease.span(t, 91.096f, 121.096f));
        if (bury <= 0) return;
        class_243 cam = c.camera;
        double dx = cam.field_1352 - base.field_1352, dz = cam.field_1350 - base.field_1350;
        double dist = Math.sqrt(dx * dx + dz * dz);
        double reach = size * 1.3;
        // Inside the zone the snow centres on the camera; outside, on the nearest point of the
        // zone edge. Example: base at the origin, camera 300 away on x, size 100 gives reach 130
        // and a centre at x = 130. At dist 0 the first branch is taken, so there is no division by
        // zero.
        double sx = dist <= reach ? cam.field_1352 : base.field_1352 + dx / dist * reach;
        double sz = dist <= reach ? cam.field_1350 : base.field_1350 + dz / dist * reach;
        double ground = c.ground(sx, sz, s.surfaceY);
        // the fall starts near the camera's height and the tile widens with altitude
        double low = Math.max(ground, Math.min(cam.field_1351 - 40.0, ground + 80.0));
        double span = 50.0 + Math.min(150.0, Math.max(0.0, cam.field_1351 - ground) * 0.8);
        int flakes = 360;
        for (int i = 0; i < flakes; i++) {
            float phase = (t * (0.05f + 0.04f * s.hash(i * 307L)) + s.hash(i * 311L)) % 1.0f;
            // Flakes are laid out in a grid of tiles 2 * span wide; the wrap below folds each
            // flake into the square of half-width span around the centre, so flakes stay put as
            // the centre moves within a tile.
            double tx = Math.floor(sx / (span * 2.0)) * span * 2.0;
            double tz = Math.floor(sz / (span * 2.0)) * span * 2.0;
            double px = tx + s.hash(i * 313L) * span * 2.0 + Math.sin(t * 0.7f + i) * 1.5;
            double pz = tz + s.hash(i * 317L) * span * 2.0 + Math.cos(t * 0.5f + i * 1.3f) * 1.5;
            if (px < sx - span) px += span * 2.0; else if (px > sx + span) px -= span * 2.0;
            if (pz < sz - span) pz += span * 2.0; else if (pz > sz + span) pz -= span * 2.0;
            // snow only falls inside the frozen zone
            double ox = px - base.field_1352, oz = pz - base.field_1350;
            // Flakes outside the reach circle around the base are dropped.
            if (ox * ox + oz * oz > reach * reach) continue;
            double py = low + (1.0 - phase) * 120.0;
            // flakes grow with the tile span so they stay visible from altitude
            float wsize = 0.3f + 0.3f * s.hash(i * 331L) + (float) span * 0.004f;
            c.glow(new class_243(px, py, pz), wsize, Geo.argb(0.85f * bury, WHITE));
        }
    }

    /** Audio for the client strike: one long sound, started in time with the strike's clock. */
    public static void cues(ClientStrike s, float from, float to, boolean filming) {
        class_243 base = base(s);
        float size = s.params.size();
        double range = size * 2.5 + 500.0;
        // a newly seen strike starts the sound part-way through if its clock is already running
        boolean fresh = seen.add(s.id);
        if (to >= 24.099f) seen.remove(s.id);
        // The sound starts either when the clock crosses 0.05 or, for a strike first seen
        // mid-window, at once; the offset to - 0.05 starts playback that far in, so it lines up
        // with the clock. No sound is started while filming.
        if (!filming && (crossed(from, to, 0.05f) || (fresh && to > 0.05f && to < 24.099f)))
            FilmSounds.worldInTime(ModSounds.ZERO_FULL, base, 1.9f, range * 1.4,
                    Math.max(0f, to - 0.05f), false);
    }
    /** Ids of strikes already seen by cues whose clocks are still inside the sound window. */
    private static final Set<Integer> seen = new HashSet<>();

    /**
     * True only on the one step whose interval (from, to] contains at, so a cue fires once, even
     * when a step jumps well past it.
     */
    static boolean crossed(float from, float to, float at) {
        return from < at && to >= at;
    }

    /** The camera's tremor: a kick at impact, a large boom when the dome breaks, a low rumble
     *  while the frost spreads and a growing one while the dome forms. */
    public static float shake(ClientStrike s, float t, class_243 camera) {
        // attenuated by distance from the edge of the strike
        double dist = camera.method_1022(base(s));
        // One at the strike edge and falling linearly to zero 600 beyond it, before the 0 and 1
        // bounds passed with it; with size 100 and dist 400 it is 0.5.
        float atten = (float) class_3532.method_15350(1.0 - (dist - s.params.size()) / 600.0, 0.0, 1.0);
        float riding = 0.25f * Ease.window(t, 16.099f, 20.059f, 0.3f);
        float massive = 0.9f * Ease.pulse(t, 16.099f, 0.02f, 0.5f);
        float boom = 2.4f * Ease.pulse(t, 21.096f, 0.02f, 1.6f);
        float grown = (0.3f + 0.8f * Ease.span(t, 20.059f, 21.096f)) * Ease.window(t, 20.059f, 21.096f, 0.1f);
        // The terms are summed, so overlapping windows add up; the dome-break term is the largest
        // at 2.4.
        return atten * (massive + boom + riding + grown);
    }

    /** The screen flash: at impact and when the dome breaks. */
    public static float flash(ClientStrike s, float t, class_243 camera) {
        double dist = camera.method_1022(base(s));
        // The same falloff as the shake but over 900, so the flash reaches farther.
        float atten = (float) class_3532.method_15350(1.0 - (dist - s.params.size()) / 900.0, 0.0, 1.0);
        // The larger of the two pulses is taken, not their sum, so overlapping flashes never go
        // beyond 0.95 before attenuation.
        return atten * Math.max(0.6f * Ease.pulse(t, 16.099f, 0.0f, 0.5f),
                0.95f * Ease.pulse(t, 21.096f, 0.0f, 0.9f));
    }
}
