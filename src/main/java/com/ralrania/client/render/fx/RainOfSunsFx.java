/*
 * Renders the seven-star strike as a pure function of strike time t in seconds, and also supplies
 * its sound cues, screen shake and screen flash. draw stacks five time-gated layers: the ground
 * constellation and pre-flight rings, sky stars drawn at camera-pulled proxy points, falling
 * streaks with crater aftermath, trenches along SevenSuns.LINES, and a closing flare. Each layer
 * reads its moments from Timings.RainOfSuns per star or per line, so visuals, sounds, shake and
 * flash stay in step. No state is kept between calls; everything is rebuilt from the ClientStrike
 * and t.
 */
package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.skill.SevenSuns;
import com.ralrania.skill.Timings;

import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/**
 * THE RAIN OF SUNS — a constellation of seven falling stars lands on the
 * target, kindling seven crater-fires joined by a violet trench network,
 * followed by a final constellation flare.
 */
public final class RainOfSunsFx {

    /**
     * RGB colours with no alpha channel; each draw call adds opacity through Geo.argb.
     */
    public static final int VIOLET = 0xA77BFF;
    public static final int LILAC = 0xD9C8FF;
    public static final int WHITE = 0xF6F2FF;
    public static final int DEEP = 0x5B2DD6;

    /** Seconds a falling star spends in flight. */
    public static final float FALL = 0.62F;

    private RainOfSunsFx() {
    }

    /** Where star {@code star} burns in the sky before it falls. */
    public static class_243 skyStar(ClientStrike s, int star) {
        // The layout spreads over 1.5 times the strike size.
        float span = s.params.size();
        class_241[] layout = SevenSuns.layout(span * 1.5F, s.yaw);
        // Sky height grows with size, e.g. span 360 puts stars 380 + 198 = 578 blocks above
        // surfaceY.
        double height = 380.0 + span * 0.55;
        // The layout vector's two components offset the target's x and z, so every star sits at
        // the same height.
        return new class_243(s.target.field_1352 + layout[star].field_1343, s.surfaceY + height,
                s.target.field_1350 + layout[star].field_1342);
    }

    /** Points beyond the render distance are pulled radially toward the
     *  camera so they stay drawable; direction is preserved. Writes the
     *  drawn position to {@code out[0]} and returns the applied scale. */
    private static double proxy(WorldCanvas c, class_243 point, class_243[] out) {
        class_243 offset = point.method_1020(c.camera);
        double distance = offset.method_1033();
        class_310 mc = class_310.method_1551();
        // The limit is the view distance in chunks times 16 blocks times 3.2, e.g. 12 chunks gives
        // 614.4 blocks.
        double limit = mc.field_1690.method_38521() * 16.0 * 3.2; // ~visible zone
        if (distance <= limit) {
            out[0] = point;
            return 1.0;
        }
        // A star 1228.8 blocks away with that limit gets scale 0.5 and is drawn halfway along its
        // offset. Callers multiply sizes by the returned scale, so the apparent size is unchanged.
        double scale = limit / distance;
        out[0] = c.camera.method_1019(offset.method_1021(scale));
        return scale;
    }

    public static void draw(WorldCanvas c, ClientStrike s, float t) {
        float span = s.params.size();
        // Normalises sizes to a 360-block strike, where scale is 1.0.
        float scale = span / 360.0F;
        // Nodes are fetched once per frame because every layer below reuses them.
        class_243[] nodes = new class_243[7];
        for (int i = 0; i < 7; i++) {
            nodes[i] = s.node(i);
        }

        // --- Constellation network, lines ignite in order -----------------
        if (t >= 0.8F && t < 24.6F) {
            // The ground layer fades in over 0.8 to 1.1 s.
            float on = Ease.span(t, 0.8F, 1.1F);
            for (int line = 0; line < SevenSuns.LINES.length; line++) {
                int a = SevenSuns.LINES[line][0];
                int b = SevenSuns.LINES[line][1];
                float reach = Ease.out(Ease.span(t, 0.8F + line * 0.07F, 1.3F + line * 0.07F));
                float burned = Ease.span(t, Timings.RainOfSuns.link(line), Timings.RainOfSuns.link(line) + 0.4F);
                // A ground line fades over 0.4 s once its trench ignites at link(line), so the
                // trench takes over. The sine term shimmers it between 75% and 100%.
                float alpha = on * (1.0F - burned) * (0.75F + 0.25F * class_3532.method_15374(t * 3.0F + line));
                // Width uses scale but never drops below 0.6 of its base, so small strikes keep
                // readable lines.
                c.groundLine(nodes[a], nodes[b], 0.9F * Math.max(0.6F, scale), reach,
                        Geo.argb(alpha, WHITE), 0.35);
            }
            // Pre-flight: ground rings and a glow per star site.
            for (int i = 0; i < 7; i++) {
                // Each site's markers fade over 0.3 s from that star's impact.
                float struck = Ease.span(t, Timings.RainOfSuns.impact(i), Timings.RainOfSuns.impact(i) + 0.3F);
                float alpha = on * (1.0F - struck);
                float r = (float) s.craterRadius[i];
                c.groundCircle(nodes[i], r, 0.5F * Math.max(0.6F, scale), Geo.argb(0.8F * alpha, WHITE), 0.35,
                        0, 1.0F, 0.0F);
                // The last argument drifts with time and flips sign on odd stars, so neighbouring
                // inner rings move in opposite directions.
                c.groundCircle(nodes[i], r * 0.6F, 0.3F, Geo.argb(0.45F * alpha, LILAC), 0.3, 18, 0.55F,
                        t * 0.05F * (i % 2 == 0 ? 1 : -1));
                c.glow(nodes[i].method_1031(0.0, 1.0, 0.0), 3.0F + r * 0.2F, Geo.argb(0.8F * alpha, LILAC));
            }
        }

        // --- Sky stars and their constellation lines ----------------------
        // Sky positions are drawn at proxy points pulled toward the camera,
        // with sizes scaled by the same factor.
        class_243[] proxy = new class_243[1];
        if (t >= 0.8F && t < 28.5F) {
            // The sky fades in over 0.8 to 1.6 s and out over 27.5 to 28.5 s.
            float sky = Ease.span(t, 0.8F, 1.6F) * (1.0F - Ease.span(t, 27.5F, 28.5F));
            // The sky lines wait until 0.3 s after the last star, index 6, locks.
            float linked = Ease.span(t, Timings.RainOfSuns.lock(6) + 0.3F, Timings.RainOfSuns.lock(6) + 0.9F);
            for (int i = 0; i < 7; i++) {
                class_243 from = skyStar(s, i);
                // The single-slot array is overwritten for each star, so proxy[0] is only valid
                // until the next proxy call.
                double shrink = proxy(c, from, proxy);
                float locked = Ease.span(t, Timings.RainOfSuns.lock(i), Timings.RainOfSuns.lock(i) + 0.15F);
                float lockFlash = Ease.pulse(t, Timings.RainOfSuns.lock(i), 0.0F, 0.6F);
                // fired pulses at launch, which is FALL seconds before impact.
                float fired = Ease.pulse(t, Timings.RainOfSuns.impact(i) - FALL, 0.05F, 0.5F);
                float bright = (0.35F + 0.65F * locked) * sky;
                // An unlocked star is 10 units times scale, shrink and 1.6. A locked star at the
                // peak of its lock flash reaches 60, and 90 if it is also firing.
                float size = (float) ((10.0F + 10.0F * locked + 40.0F * lockFlash + 30.0F * fired)
                        * scale * shrink * 1.6);
                c.sprite(Textures.GLOW, proxy[0], size * 1.6F, 0.0F, Geo.argb(0.55F * bright, VIOLET));
                c.sprite(Textures.FLARE, proxy[0], size, 0.3F, Geo.argb(bright, WHITE));
            }
            // Once every star is locked, the sky constellation links up.
            if (linked > 0.0F) {
                for (int[] line : SevenSuns.LINES) {
                    class_243 pa = proxyPoint(c, skyStar(s, line[0]));
                    class_243 pb = proxyPoint(c, skyStar(s, line[1]));
                    // Beam width uses only the first endpoint's proxy scale.
                    double k = proxyScale(c, skyStar(s, line[0]));
                    c.beam(pa, pb, (float) (1.2F * scale * k), Geo.argb(0.45F * linked * sky, LILAC));
                }
            }
        }

        // --- Falling stars and impacts -------------------------------------
        for (int i = 0; i < 7; i++) {
            float impact = Timings.RainOfSuns.impact(i);
            class_243 node = nodes[i];
            float r = (float) s.craterRadius[i];

            // Streak phase: the FALL = 0.62 s before impact.
            if (t >= impact - FALL && t < impact) {
                // Ease.in makes the star accelerate toward the crater.
                float u = Ease.in(Ease.span(t, impact - FALL, impact));
                class_243 from = skyStar(s, i);
                class_243 head = from.method_35590(node, u);
                // The tail trails 0.35 of the path behind the head and is clamped at the sky
                // point, e.g. at u = 0.2 the tail is still at the star.
                class_243 tail = from.method_35590(node, Math.max(0.0F, u - 0.35F));
                // Widths are floored at scale 1 so small strikes keep a visible streak.
                c.beam(head, tail, 3.5F * Math.max(1.0F, scale), 0.4F,
                        Geo.argb(0.95F, WHITE), Geo.argb(0.0F, VIOLET));
                c.beam(head, tail, 9.0F * Math.max(1.0F, scale), 1.0F,
                        Geo.argb(0.5F, VIOLET), Geo.argb(0.0F, DEEP));
                c.glow(head, 14.0F * Math.max(1.0F, scale), Geo.argb(0.9F, LILAC));
                c.flare(head, 22.0F * Math.max(1.0F, scale), t * 2.0F, Geo.argb(0.9F, WHITE));
            }

            // The crater aftermath lasts 12 s after impact.
            if (t >= impact && t < impact + 12.0F) {
                float flash = Ease.pulse(t, impact, 0.0F, 0.8F);
                if (flash > 0.0F) {
                    c.glow(node.method_1031(0.0, r * 0.3, 0.0), r * 3.5F * flash + 10.0F,
                            Geo.argb(0.9F * flash, WHITE));
                }
                float ringT = Ease.span(t, impact, impact + 1.3F);
                if (ringT < 1.0F) {
                    // The shock ring expands from r to 3.4 r.
                    float rr = r * (1.0F + 2.4F * Ease.out(ringT));
                    c.flatRing(Textures.RING, node.method_1031(0.0, 1.0, 0.0), rr * 0.85F, rr, 96,
                            Geo.argb(0.0F, VIOLET), Geo.argb(0.8F * (1.0F - ringT), LILAC), 0, 1.0F, 0.0F);
                }
                // Light column rising from the crater, thinning out.
                float column = 1.0F - Ease.span(t, impact + 0.2F, impact + 2.6F);
                if (column > 0.0F) {
                    c.beam(node.method_1031(0.0, -r * 0.4, 0.0), node.method_1031(0.0, 260.0, 0.0),
                            r * 0.5F * column, r * 0.1F, Geo.argb(0.8F * column, LILAC), Geo.argb(0.0F, VIOLET));
                }
                // Embers hold until 2 s after impact, then fade over 10 s while flickering between
                // 70% and 100%.
                float ember = (1.0F - Ease.span(t, impact + 2.0F, impact + 12.0F))
                        * (0.7F + 0.3F * class_3532.method_15374(t * 4.0F + i));
                c.glow(node.method_1031(0.0, -r * 0.25, 0.0), r * 1.3F, Geo.argb(0.45F * ember, VIOLET));

                // Debris: sparks blown radially off the crater.
                float debris = Ease.span(t, impact, impact + 2.5F);
                if (debris < 1.0F) {
                    for (int k = 0; k < 24; k++) {
                        // Seeds i*100+k and i*100+k+50 stay below (i+1)*100 for k < 24, so every
                        // spark's angle and speed are distinct and stable from frame to frame.
                        float angle = s.hash(i * 100L + k) * 6.2831855F;
                        float speed = 0.6F + s.hash(i * 100L + k + 50L) * 0.8F;
                        double d = r * (0.3 + 1.6 * debris * speed);
                        // 4(d − d²) is a parabola from 0 to 0, peaking at debris 0.5 with height
                        // 1.2·r·speed.
                        double h = r * 1.2 * speed * (debris - debris * debris) * 4.0;
                        class_243 p = node.method_1031(Math.cos(angle) * d, h, Math.sin(angle) * d);
                        c.glow(p, 1.5F + 2.0F * scale, Geo.argb(0.9F * (1.0F - debris), WHITE));
                    }
                }
            }
        }

        // --- Trenches: ignite -> hot rift -> smolder -----------------------
        for (int line = 0; line < SevenSuns.LINES.length; line++) {
            float start = Timings.RainOfSuns.link(line);
            // Each trench is drawn for 14 s from its ignition.
            if (t < start || t > start + 14.0F) {
                continue;
            }
            class_243 a = nodes[SevenSuns.LINES[line][0]];
            class_243 b = nodes[SevenSuns.LINES[line][1]];
            // The rift draws out from a to b over 0.3 s.
            float reach = Ease.out(Ease.span(t, start, start + 0.3F));
            // Bright rift that cools: white -> violet -> smolder.
            float hot = 1.0F - Ease.span(t, start + 0.3F, start + 2.0F);
            // The smoulder holds until 3 s, then fades out by 14 s.
            float burn = (1.0F - Ease.span(t, start + 3.0F, start + 14.0F))
                    * (0.75F + 0.25F * class_3532.method_15374(t * 9.0F + line * 1.3F));
            float width = SevenSuns.trenchHalfWidth(span);
            c.groundLine(a, b, width * (1.0F + hot), reach,
                    Geo.argb(0.9F * Math.max(hot, 0.4F * burn), WHITE), -0.5);
            c.groundLine(a, b, width * 2.4F, reach,
                    Geo.argb(0.55F * Math.max(hot, burn * 0.6F), VIOLET), 0.4);
            // A spark racing the rift front.
            if (hot > 0.0F) {
                class_243 front = a.method_35590(b, reach);
                // The spark is snapped to the terrain height at its x and z plus 2 blocks, so it
                // rides the ground rather than the straight line between nodes.
                front = new class_243(front.field_1352, c.ground(front.field_1352, front.field_1350,
                        front.field_1351) + 2.0, front.field_1350);
                c.glow(front, 10.0F + width * 3.0F, Geo.argb(0.9F * hot, WHITE));
                c.flare(front, 16.0F + width * 3.0F, t, Geo.argb(0.8F * hot, LILAC));
            }
        }

        // --- Constellation flare: beams from every crater to its sky star --
        if (t >= 24.4F && t < 28.5F) {
            // The flare rises over 24.4 to 24.75 s and fades over 27.0 to 28.5 s.
            float on = Ease.span(t, 24.4F, 24.75F) * (1.0F - Ease.span(t, 27.0F, 28.5F));
            float pulse = 0.85F + 0.15F * class_3532.method_15374(t * 14.0F);
            for (int i = 0; i < 7; i++) {
                class_243 from = skyStar(s, i);
                class_243 to = nodes[i];
                float w = (float) s.craterRadius[i] * 0.45F;
                // Flare beams run to the true sky positions, not the proxy points.
                c.beam(to, from, w * 2.2F, w * 0.3F, Geo.argb(0.35F * on, VIOLET), Geo.argb(0.05F * on, VIOLET));
                c.beam(to, from, w * pulse, w * 0.15F, Geo.argb(0.9F * on, WHITE), Geo.argb(0.2F * on, LILAC));
                c.glow(to.method_1031(0.0, 2.0, 0.0), w * 4.0F, Geo.argb(0.7F * on, LILAC));
            }
            for (int[] line : SevenSuns.LINES) {
                c.groundLine(nodes[line[0]], nodes[line[1]], SevenSuns.trenchHalfWidth(span) * 1.6F, 1.0F,
                        Geo.argb(0.8F * on * pulse, WHITE), 0.6);
            }
        }
    }

    /**
     * Wraps proxy for callers that need only the drawn position.
     */
    private static class_243 proxyPoint(WorldCanvas c, class_243 point) {
        class_243[] out = new class_243[1];
        proxy(c, point, out);
        return out[0];
    }

    /**
     * Wraps proxy for callers that need only the scale. It repeats the distance calculation.
     */
    private static double proxyScale(WorldCanvas c, class_243 point) {
        class_243[] out = new class_243[1];
        return proxy(c, point, out);
    }

    // --- Cues ----------------------------------------------------------------

    /**
     * Sound cues crossed between {@code from} and {@code to}: a falling
     * sound ahead of every star, the impact at contact, a sound per igniting
     * line, and the constellation flare.
     */
    public static void cues(ClientStrike s, float from, float to, boolean filming) {
        // Sounds are heard up to 600 blocks beyond the strike size.
        double range = s.params.size() + 600.0;
        for (int i = 0; i < 7; i++) {
            if (!filming && crossed(from, to, Timings.RainOfSuns.lock(i))) {
            }
            // The fall sound leads impact by 1.4 times the strike speed parameter.
            if (crossed(from, to, Timings.RainOfSuns.impact(i) - 1.4F * s.params.speed())) {
                FilmSounds.world(ModSounds.STAR_FALL, s.node(i), 1.0F, 1.0F, range);
            }
            if (crossed(from, to, Timings.RainOfSuns.impact(i))) {
                // Pitch cycles through 0.95, 1.0 and 1.05 by star index.
                FilmSounds.world(ModSounds.STAR_IMPACT, s.node(i), 1.6F, 0.95F + (i % 3) * 0.05F, range);
            }
        }
        for (int line = 0; line < SevenSuns.LINES.length; line++) {
            if (crossed(from, to, Timings.RainOfSuns.link(line))) {
                FilmSounds.world(ModSounds.LINE_IGNITE, s.node(SevenSuns.LINES[line][0]),
                        1.2F, 0.9F + line * 0.04F, range);
            }
        }
        // The flare sound fires at 24.6 s and carries 1.5 times as far as the others.
        if (crossed(from, to, 24.6F)) {
            FilmSounds.world(ModSounds.CONSTELLATION_FLARE, s.target, 1.8F, 1.0F, range * 1.5);
        }
    }

    /**
     * Half-open test, from < at ≤ to. With from = 1.0, to = 1.05 and at = 1.05 it fires, and the
     * next interval starting at 1.05 does not, so back-to-back intervals trigger a moment once.
     */
    static boolean crossed(float from, float to, float at) {
        return from < at && to >= at;
    }

    /** Screen shake from nearby impacts and the flare. */
    public static float shake(ClientStrike s, float t, class_243 camera) {
        float total = 0.0F;
        for (int i = 0; i < 7; i++) {
            double d = camera.method_1022(s.nodes[i]);
            // Falloff reaches zero at 12 crater radii plus 120, e.g. r = 10 gives 240 blocks, and
            // a camera 120 blocks away gets half strength.
            float near = (float) class_3532.method_15350(
                    1.0 - d / (s.craterRadius[i] * 12.0 + 120.0), 0.0, 1.0);
            total += near * 2.2F * Ease.pulse(t, Timings.RainOfSuns.impact(i), 0.02F, 0.9F);
        }
        // The flare kicks the stage, too.
        double d = camera.method_1022(s.target);
        // The flare shakes at full strength within the strike size and fades to zero 800 blocks
        // beyond it.
        float near = (float) class_3532.method_15350(1.0 - (d - s.params.size()) / 800.0, 0.0, 1.0);
        total += near * (0.4F * Ease.window(t, 24.6F, 26.9F, 0.3F));
        return total;
    }

    /** Screen flash intensity (0..1) from nearby impacts. */
    public static float flash(ClientStrike s, float t, class_243 camera) {
        float total = 0.0F;
        for (int i = 0; i < 7; i++) {
            double d = camera.method_1022(s.nodes[i]);
            // Flash reaches farther than shake: 16 radii plus 200.
            float near = (float) class_3532.method_15350(
                    1.0 - d / (s.craterRadius[i] * 16.0 + 200.0), 0.0, 1.0);
            total += near * 0.6F * Ease.pulse(t, Timings.RainOfSuns.impact(i), 0.0F, 0.5F);
        }
        // Overlapping impacts are summed, then capped at 1.
        return Math.min(1.0F, total);
    }
}
