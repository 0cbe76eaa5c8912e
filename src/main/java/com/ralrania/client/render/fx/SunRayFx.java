/*
 * Renders a scripted orbital-beam strike on the client as a function of a single timeline value t,
 * and supplies the matching sound cues, camera shake and screen flash for the same timeline. draw
 * is the per-frame entry point: it always calls the pre-blast pieces, which each gate themselves
 * by their own time windows, and from t = 100 it adds the blast effects, all measured by since = t
 * - 100. Every particle layer reseeds its random generator from the strike seed on each call, so
 * particles keep stable identities frame to frame and move only through t. Fissure plans are the
 * only state kept between calls, cached per strike id.
 */
package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.skill.CoreBlast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_638;

public final class SunRayFx {

    private static final int GOLD = 0xFFB02E;
    private static final int WHITE = 0xFFF6E0;
    private static final int MAGMA = 0xFF5A14;
    private static final int SOOT = 0x1F1A17;
    private static final int SMOKE = 0x847566;
    private static final int DUST_SHADOW = 0x3A2E24;
    private static final int DUST = 0xB89A78;

    private SunRayFx() {
    }

    /**
     * Background unrest level shared by bore, the quake cue loudness and shake: eases in over
     * 36..45 and back out over 102..112.
     */
    public static float cataclysm(float t) {
        return Ease.span(t, 36f, 45f) * (1f - Ease.span(t, 102f, 112f));
    }

    /**
     * Fallout level: eases in from 101 to 110 and out over 128..134, the same window over which
     * dying eases in, so the two hand over.
     */
    public static float fallout(float t) {
        return Ease.span(t, 101f, 110f) * (1f - Ease.span(t, 128f, 134f));
    }

    public static float dying(float t) {
        return Ease.span(t, 128f, 134f);
    }

    private static class_243 base(ClientStrike strike) {
        return new class_243(strike.target.field_1352, strike.surfaceY, strike.target.field_1350);
    }

    /**
     * The blast is never smaller than 110: a strike of size 50 gives max(70, 110) = 110, while
     * size 100 gives 140.
     */
    public static float blastSize(ClientStrike strike) {
        return (float) Math.max(strike.params.size() * 1.4, 110);
    }

    // fissure plans cached per strike id; the cache is dropped once it holds more than a few strikes
    private static final Map<Integer, List<CoreBlast.Fissure>> FISSURES = new HashMap<>();

    /**
     * The cache is cleared once it holds more than 8 entries, before the lookup, so it never holds
     * more than 9. The plan is built from the strike's own seed and target, so rebuilding it after
     * a clear gives the same fissures.
     */
    private static List<CoreBlast.Fissure> fissures(ClientStrike strike) {
        if (FISSURES.size() > 8) FISSURES.clear();
        return FISSURES.computeIfAbsent(strike.id,
                id -> CoreBlast.plan(strike.seed, strike.target.field_1352, strike.target.field_1350, blastSize(strike)));
    }

    public static void draw(WorldCanvas canvas, ClientStrike strike, float t) {
        class_243 base = base(strike);
        float radius = strike.params.size();

        // The marker shows only from t = 0.35 until the beam lands at 25; beam and bore below are
        // always called and check their own windows.
        if (t >= 0.35f && t < 25f) mark(canvas, base, radius, t);
        beam(canvas, base, radius, t, strike.seed);
        bore(canvas, base, radius, t, strike.seed);

        // All blast layers take time since the blast at 100 rather than t, so their windows start
        // at zero.
        if (t >= 100f) {
            float since = t - 100f;
            float size = blastSize(strike);
            funnel(canvas, base, radius, since, strike.seed);
            eruption(canvas, base, size, since, strike.seed);
            fissureGlow(canvas, fissures(strike), since, strike.seed);
            shockwave(canvas, base, since, strike.seed);
            MushroomCloud.draw(canvas, base, size, since, strike.seed);
        }
    }

    // target marker before the beam falls, with heat haze building up as the descent starts
    private static void mark(WorldCanvas canvas, class_243 base, float radius, float t) {
        // on fades the marker in over 0.35..0.85; heat rises with the beam's descent over 20..25
        // and widens both the beam and the glow by up to radius.
        float on = Ease.span(t, 0.35f, 0.85f);
        float heat = Ease.in(Ease.span(t, 20f, 25f));

        canvas.beam(base, base.method_1031(0, 900, 0), 0.6f + heat * radius * 0.3f, 0.4f,
                Geo.argb(0.7f * on, GOLD), Geo.argb(0f, GOLD));
        canvas.glow(base.method_1031(0, 1, 0), 4f + heat * radius, Geo.argb(0.8f * on, GOLD));
        canvas.groundCircle(base, radius, 0.6f, Geo.argb(0.7f * on, GOLD), 0.3, 0, 1f, 0f);

        // Haze is skipped until heat passes 0.05; the fixed seed 77 puts the 40 puffs at the same
        // spots each frame.
        if (heat <= 0.05f) return;
        class_5819 rng = class_5819.method_43049(77);
        for (int i = 0; i < 40; i++) {
            float a = rng.method_43057() * 6.2831855f;
            float out = radius * class_3532.method_15355(rng.method_43057());
            // Each puff loops its rise every 4 time units (t * 0.25), offset by its own random
            // phase.
            float life = (t * 0.25f + rng.method_43057()) % 1f;
            double x = base.field_1352 + class_3532.method_15362(a) * out;
            double z = base.field_1350 + class_3532.method_15374(a) * out;
            double y = canvas.ground(x, z, base.field_1351) + life * radius * 0.5;
            canvas.billows.smoke(canvas, x, y, z, 2f + life * radius * 0.12f, rng.method_43057(), rng.method_43048(16),
                    Geo.argb(0.5f * heat * (1f - life), 0xD8D0C8), Geo.argb(0.5f * heat * (1f - life), 0x8C8478));
        }
    }

    private static void beam(WorldCanvas canvas, class_243 base, float radius, float t, long seed) {
        float descent = Ease.span(t, 20f, 25f);
        // Descent phase: only between 20 and 25, before the landed beam takes over.
        if (descent > 0f && t < 25f) {
            // The head falls along a cubic curve: at descent 0.5 it sits 30000 * 0.125 = 3750
            // above the base, dropping fastest at first and slowing near the ground.
            double headY = base.field_1351 + 30000.0 * Math.pow(1.0 - descent, 3.0);
            class_243 head = new class_243(base.field_1352, headY, base.field_1350);
            class_243 high = base.method_1031(0, 30000, 0);
            canvas.beam(head, high, radius * 0.5f, radius * 0.5f, Geo.argb(0.85f, WHITE), Geo.argb(0.3f, GOLD));
            canvas.beam(head, high, radius * 1.4f, radius * 1.4f, Geo.argb(0.3f, GOLD), Geo.argb(0.05f, GOLD));
            canvas.glow(head, radius * 2.4f + (float) (headY - base.field_1351) * 0.012f, Geo.argb(0.95f, WHITE));
            canvas.glow(head, radius * 5f, Geo.argb(0.4f, GOLD));
        }

        // Landed beam strength over 25..32; nothing below runs outside that window.
        float beam = Ease.window(t, 25f, 32f, 0.4f);
        if (beam <= 0f) return;

        class_243 sky = base.method_1031(0, 30000, 0);
        class_243 bottom = base.method_1031(0, -200, 0);
        float flicker = 0.92f + 0.08f * class_3532.method_15374(t * 43f);
        double toAxis = Math.sqrt((canvas.camera.field_1352 - base.field_1352) * (canvas.camera.field_1352 - base.field_1352)
                + (canvas.camera.field_1350 - base.field_1350) * (canvas.camera.field_1350 - base.field_1350));
        // The camera counts as inside the beam when it is horizontally within 1.1 radius of the
        // axis and below base + 20; then only a narrower beam and a glow 12 below the camera's
        // height are drawn, in place of the wide tinted column.
        boolean inside = toAxis < radius * 1.1f && canvas.camera.field_1351 < base.field_1351 + 20;
        if (inside) {
            canvas.beam(bottom, sky, radius * 0.4f * flicker, radius * 0.4f,
                    Geo.argb(0.75f * beam, WHITE), Geo.argb(0.45f * beam, GOLD));
            canvas.glow(new class_243(base.field_1352, canvas.camera.field_1351 - 12, base.field_1350), radius * 0.22f,
                    Geo.argb(0.3f * beam, GOLD));
        } else {
            canvas.tint(bottom, sky, radius * 1.2f, radius * 1.2f,
                    Geo.argb(0.75f * beam, 0xC07010), Geo.argb(0.45f * beam, 0xC07010));
            canvas.beam(bottom, sky, radius * 1.7f, radius * 1.7f, Geo.argb(0.25f * beam, GOLD), Geo.argb(0.05f * beam, GOLD));
            canvas.beam(bottom, sky, radius * 0.55f * flicker, radius * 0.5f,
                    Geo.argb(0.65f * beam, WHITE), Geo.argb(0.2f * beam, WHITE));
            canvas.flatGlow(base.method_1031(0, 2, 0), radius * 1.8f, Geo.argb(0.6f * beam, GOLD));
        }

        float since = t - 25f;
        // Every iteration of both loops takes the same number of draws whatever the values, so the
        // fire loop continues the shared stream from the same point each frame and keeps its puffs
        // stable.
        class_5819 rng = class_5819.method_43049(seed ^ 0xBEA7L);
        for (int i = 0; i < 120; i++) {
            float a = rng.method_43057() * 6.2831855f;
            // Each smoke puff cycles at its own speed between 0.18 and 0.28 per time unit,
            // drifting out from 1 radius to 1.9 radius and rising 2.2 radius over one cycle.
            float life = (since * (0.18f + 0.1f * rng.method_43057()) + rng.method_43057()) % 1f;
            float out = radius * (1f + life * 0.9f) * (0.8f + 0.4f * rng.method_43057());
            double x = base.field_1352 + class_3532.method_15362(a) * out;
            double z = base.field_1350 + class_3532.method_15374(a) * out;
            double y = base.field_1351 + life * radius * 2.2f;
            // Alpha ramps up in the first tenth of a cycle and falls linearly to zero at its end,
            // so looping puffs never pop.
            float alpha = beam * Ease.span(life, 0f, 0.1f) * (1f - life) * 0.8f;
            canvas.billows.smoke(canvas, x, y, z, radius * (0.18f + 0.4f * life), rng.method_43057() * 0.6f,
                    rng.method_43048(16), Geo.argb(alpha, 0xF0E4D2), Geo.argb(alpha, 0xA0907E));
        }
        for (int i = 0; i < 40; i++) {
            float a = rng.method_43057() * 6.2831855f;
            float out = radius * (0.85f + 0.3f * rng.method_43057());
            double y = base.field_1351 + rng.method_43057() * radius * 0.3f;
            canvas.billows.fire(canvas, base.field_1352 + class_3532.method_15362(a) * out, y,
                    base.field_1350 + class_3532.method_15374(a) * out,
                    radius * (0.15f + 0.12f * rng.method_43057()), rng.method_43057() * 6.2831855f + since,
                    rng.method_43048(16), Geo.argb(0.6f * beam, Geo.mix(MAGMA, WHITE, rng.method_43057() * 0.6f)));
        }
    }

    // glowing smoke column rising from the impact point until the final blast
    private static void bore(WorldCanvas canvas, class_243 base, float radius, float t, long seed) {
        // Fades in over 28..33 and cuts out over 100..102, as the blast takes over.
        float bore = Ease.span(t, 28f, 33f) * (1f - Ease.span(t, 100f, 102f));
        if (bore <= 0f) return;

        canvas.flatGlow(base.method_1031(0, 1, 0), radius * 1.1f, Geo.argb(0.5f * bore, 0xFF5010));
        canvas.glow(base.method_1031(0, 20, 0), radius * 0.8f, Geo.argb(0.35f * bore, 0xFF5010));

        float unrest = cataclysm(t);
        class_5819 rng = class_5819.method_43049(seed ^ 0xB0E5L);
        // Column height grows from 260 at zero unrest to 600 at full unrest.
        float columnHeight = 260f + 340f * unrest;
        for (int i = 0; i < 150; i++) {
            float life = (t * 0.035f * (0.8f + 0.4f * rng.method_43057()) + rng.method_43057()) % 1f;
            float width = radius * (0.5f + life * 1.3f);
            float a = rng.method_43057() * 6.2831855f + t * 0.05f;
            float out = width * class_3532.method_15355(rng.method_43057()) * 0.7f;
            // Puffs drift up to 40 along x as they age, leaning the column; the swirl angle also
            // turns with t.
            double x = base.field_1352 + class_3532.method_15362(a) * out + life * 40.0;
            double z = base.field_1350 + class_3532.method_15374(a) * out;
            double y = base.field_1351 + life * columnHeight;
            // Fades in over the first 8% of a cycle and out over the last 25%; glow falls with the
            // square of age, so young puffs near the ground mix most toward the hot colors.
            float alpha = bore * Ease.span(life, 0f, 0.08f) * (1f - Ease.span(life, 0.75f, 1f)) * 0.85f;
            float glow = (1f - life) * (1f - life) * 0.7f;
            canvas.billows.smoke(canvas, x, y, z, width * (0.45f + 0.25f * rng.method_43057()), rng.method_43057() * 0.6f - 0.3f,
                    rng.method_43048(16), Geo.argb(alpha, Geo.mix(SMOKE, 0xD08050, glow * 0.6f)),
                    Geo.argb(alpha, Geo.mix(SOOT, MAGMA, glow)));
        }
    }

    // fire rising from just above the world's bottom up to the surface
    private static void funnel(WorldCanvas canvas, class_243 base, float radius, float since, long seed) {
        // Burns only in the first 10 units after the blast, fading in over 0.2 and out over 5..10.
        float on = Ease.span(since, 0f, 0.2f) * (1f - Ease.span(since, 5f, 10f));
        if (on <= 0f) return;

        class_638 level = class_310.method_1551().field_1687;
        // Without a loaded level the floor falls back to -64; the column starts 4 above the floor.
        double floor = (level == null ? -64 : level.method_31607()) + 4;
        double depth = base.field_1351 - floor;
        // front climbs from the floor at depth / 0.9 per unit and stops 40 above the base: with
        // depth 128 it is 64 at since 0.45 and caps at 168 by since 1.8.
        float front = (float) Math.min(depth + 40, depth * since / 0.9f);

        class_5819 rng = class_5819.method_43049(seed ^ 0xF00DL);
        for (int i = 0; i < 260; i++) {
            float life = (since * (0.9f + 0.5f * rng.method_43057()) + rng.method_43057()) % 1f;
            float y = life * front;
            float a = rng.method_43057() * 6.2831855f;
            float out = radius * 0.75f * class_3532.method_15355(rng.method_43057());
            float size = radius * (0.22f + 0.2f * rng.method_43057());
            int color = Geo.mix(WHITE, Geo.mix(0xFFB040, MAGMA, life), life);
            canvas.billows.fire(canvas, base.field_1352 + class_3532.method_15362(a) * out, floor + y,
                    base.field_1350 + class_3532.method_15374(a) * out,
                    size, rng.method_43057() * 6.2831855f + since * 2f, rng.method_43048(16),
                    Geo.argb(on * (0.85f - 0.35f * life), color));
        }
        // Five glows sit at 10%, 30%, 50%, 70% and 90% of the depth and each appears once the
        // front has climbed past it.
        for (int k = 0; k < 5; k++) {
            double y = floor + depth * (k + 0.5) / 5.0;
            if (y < floor + front) canvas.glow(new class_243(base.field_1352, y, base.field_1350), radius * 1.6f, Geo.argb(0.45f * on, MAGMA));
        }
    }

    private static void eruption(WorldCanvas canvas, class_243 base, float size, float since, long seed) {
        float on = Ease.span(since, 0f, 0.3f) * (1f - Ease.span(since, 7f, 16f));
        if (on <= 0f) return;

        // The plume reaches its full 1400 at since 1.6; width approaches 0.42 * size
        // exponentially, so for size 110 at since 0.5 it is about 46.2 * 0.865 = 40.
        float height = 1400f * Ease.out(Math.min(1f, since / 1.6f));
        float width = size * 0.42f * (1f - (float) Math.exp(-since * 4f));
        class_243 top = base.method_1031(0, height, 0);

        canvas.beam(base, top, width * 1.6f, width * 0.6f, Geo.argb(0.55f * on, MAGMA), Geo.argb(0f, MAGMA));
        canvas.beam(base, top, width * 0.7f, width * 0.25f, Geo.argb(0.9f * on, WHITE), Geo.argb(0.05f * on, 0xFFD080));
        canvas.flatGlow(base.method_1031(0, 3, 0), size * 2.6f, Geo.argb(0.7f * on, MAGMA));
        canvas.glow(base.method_1031(0, size * 0.3, 0), size * 3f, Geo.argb(0.5f * on, 0xFF7A2A));

        class_5819 rng = class_5819.method_43049(seed ^ 0xE2E9L);
        for (int i = 0; i < 170; i++) {
            // Fire puffs climb the full plume height while spreading from 0.3 to 0.8 of width and
            // shading from white toward magma.
            float life = (since * (0.35f + 0.2f * rng.method_43057()) + rng.method_43057()) % 1f;
            float y = life * height;
            float spread = width * (0.3f + 0.5f * life);
            float a = rng.method_43057() * 6.2831855f;
            float out = spread * class_3532.method_15355(rng.method_43057());
            int color = Geo.mix(WHITE, Geo.mix(0xFFB040, MAGMA, life), Math.min(1f, life * 1.6f));
            canvas.billows.fire(canvas, base.field_1352 + class_3532.method_15362(a) * out, base.field_1351 + y,
                    base.field_1350 + class_3532.method_15374(a) * out,
                    spread * (0.6f + 0.4f * rng.method_43057()), rng.method_43057() * 6.2831855f + since, rng.method_43048(16),
                    Geo.argb(on * (0.7f - 0.45f * life), color));
        }

        // ejected embers on ballistic arcs, cooling as they fly and dropped once below ground
        for (int i = 0; i < 220; i++) {
            // All four values are drawn before the skip test, so skipped embers never shift the
            // stream and each ember keeps its launch time, angle and speeds across frames.
            float launch = rng.method_43057() * 4f;
            float flight = since - launch;
            float a = rng.method_43057() * 6.2831855f;
            float vy = 50f + rng.method_43057() * 110f;
            float vh = 15f + rng.method_43057() * 60f;
            if (flight < 0f || flight > 9f) continue;
            double x = base.field_1352 + class_3532.method_15362(a) * (size * 0.3f + vh * flight);
            double z = base.field_1350 + class_3532.method_15374(a) * (size * 0.3f + vh * flight);
            // Height follows a parabola with gravity term 7: an ember with vy 50 comes back to the
            // base height after 50 / 7, about 7.1 units; embers are drawn only for the first 9
            // units of flight and are dropped once more than 2 below the ground.
            double y = base.field_1351 + vy * flight - 7f * flight * flight;
            if (y < canvas.ground(x, z, base.field_1351) - 2.0) continue;
            // Over flight 2..9 an ember shrinks from 3.5 to 2, dims to 40% and shifts toward
            // magma.
            float cool = Ease.span(flight, 2f, 9f);
            canvas.glow(new class_243(x, y, z), 3.5f - 1.5f * cool, Geo.argb(0.95f * (1f - cool * 0.6f), Geo.mix(0xFFD070, MAGMA, cool)));
        }
    }

    // glowing fissure segments that open as the blast reaches them, with smoke rising from some of them
    private static void fissureGlow(WorldCanvas canvas, List<CoreBlast.Fissure> fissures, float since, long seed) {
        // Fissures fade out between 26 and 60 after the blast.
        float fade = 1f - Ease.span(since, 26f, 60f);
        if (fade <= 0f) return;
        class_5819 seq = class_5819.method_43049(seed ^ 0xF155L);
        for (CoreBlast.Fissure fissure : fissures) {
            // Each fissure has its own stream, so one opening leaves the others' smoke alone.
            class_5819 rng = class_5819.method_43049(seq.method_43055());
            double[] xs = fissure.xs();
            double[] zs = fissure.zs();
            for (int i = 0; i + 1 < xs.length; i++) {
                float reached = since - fissure.reachTime(i);
                // Stops at the first segment whose reach time is still ahead, so no later segment
                // of this fissure is drawn that frame.
                if (reached < 0f) break;
                float open = Math.min(1f, reached / 0.4f);
                // Heat decays toward 0.4 with a time constant of 9: at reached 9 it is 0.4 + 0.6 /
                // e, about 0.62.
                float hot = 0.4f + 0.6f * (float) Math.exp(-reached / 9.0);
                float width = fissure.widthAt(fissure.along()[i]);
                class_243 a = new class_243(xs[i], 0, zs[i]);
                class_243 b = new class_243(xs[i + 1], 0, zs[i + 1]);
                float flicker = 0.85f + 0.15f * class_3532.method_15374(since * 7f + i * 1.3f);
                // Two strokes per segment: a wide flickering magma edge and a narrower bright
                // core, both scaled by open, which grows to full over 0.4 after reach.
                canvas.groundLine(a, b, width * 2.2f, open, Geo.argb(0.75f * hot * fade * flicker, MAGMA), 0.4);
                canvas.groundLine(a, b, width * 0.8f, open, Geo.argb(0.9f * hot * fade, 0xFFC060), 0.5);

                // smoke from every third segment once it has opened
                if (i % 3 == 0 && reached > 0.3f) {
                    float life = (since * 0.12f + rng.method_43057()) % 1f;
                    double x = xs[i], z = zs[i];
                    // Smoke starts 2 above the ground and rises 46 over a cycle of about 8.3 units
                    // (since * 0.12).
                    double y = canvas.ground(x, z, 64) + 2 + life * 46.0;
                    float alpha = 0.55f * fade * Ease.span(life, 0f, 0.15f) * (1f - life);
                    canvas.billows.smoke(canvas, x, y, z, 5f + life * 14f, rng.method_43057(), rng.method_43048(16),
                            Geo.argb(alpha, SMOKE), Geo.argb(alpha, Geo.mix(SOOT, MAGMA, (1f - life) * hot)));
                }
            }
        }
    }

    // expanding ring of dust on the ground; the front moves 140 blocks per time unit
    private static void shockwave(WorldCanvas canvas, class_243 base, float since, long seed) {
        // The front moves 140 per unit and fades out as it grows from 1800 to 3400, i.e. between
        // about 12.9 and 24.3 after the blast.
        float radius = 140f * since;
        float fade = 1f - Ease.span(radius, 1800f, 3400f);
        if (since <= 0f || fade <= 0f) return;

        // A bright ring marks the front only for its first 3 units, dimming linearly to zero.
        if (since < 3f) {
            float front = 1f - since / 3f;
            canvas.flatRing(Textures.RING, base.method_1031(0, 2, 0),
                    Math.max(0f, radius - 30f), radius + 6f, 160,
                    Geo.argb(0f, 0xFFC080), Geo.argb(0.6f * front, 0xFFE0B0), 0, 1f, 0f);
        }

        class_5819 seq = class_5819.method_43049(seed ^ 0x5C0CL);
        // About one puff per 16 of circumference, held between 48 and 420: radius 140 gives 54
        // puffs, radius 1400 would give 549 and is held at 420.
        int count = class_3532.method_15340((int) (radius * 6.2831855f / 16f), 48, 420);
        // Puffs grow with the ring, from 10 up to 56 once the radius reaches 2300.
        float height = 10f + Math.min(46f, radius * 0.02f);
        for (int i = 0; i < count; i++) {
            // Each puff has its own stream, so culled puffs leave the others' draws alone.
            class_5819 rng = class_5819.method_43049(seq.method_43055());
            float a = (i + rng.method_43057() * 0.8f) / count * 6.2831855f;
            float out = radius * (0.97f + 0.04f * rng.method_43057());
            double x = base.field_1352 + class_3532.method_15362(a) * out;
            double z = base.field_1350 + class_3532.method_15374(a) * out;
            double dx = x - canvas.camera.field_1352, dz = z - canvas.camera.field_1350;
            // Puffs more than 1600 horizontally from the camera are skipped; their stream was
            // already taken from seq, so the rest do not change.
            if (dx * dx + dz * dz > 1600.0 * 1600.0) continue;
            double y = canvas.ground(x, z, base.field_1351) + height * (0.3f + 0.5f * rng.method_43057());
            float alpha = 0.75f * fade;
            // The lit side starts warm and turns to plain dust over the first 2 units.
            int lit = Geo.mix(DUST, 0xFFC890, Math.max(0f, 1f - since / 2f));
            canvas.billows.smoke(canvas, x, y, z, height * (0.9f + 0.5f * rng.method_43057()),
                    rng.method_43057() * 0.6f - 0.3f, rng.method_43048(16),
                    Geo.argb(alpha, canvas.billows.sky.smoke(class_3532.method_15362(a), 0.5f, class_3532.method_15374(a),
                            DUST_SHADOW, lit, 0f, 0, Math.sqrt(dx * dx + dz * dz))),
                    Geo.argb(alpha * 0.9f, DUST_SHADOW));
        }
    }

    /**
     * Plays each cue whose time lies in the span (from, to]; given contiguous spans across calls,
     * each cue fires once. filming is not read here.
     */
    public static void cues(ClientStrike strike, float from, float to, boolean filming) {
        class_243 base = base(strike);

        if (crossed(from, to, 25f)) FilmSounds.world(ModSounds.SUNRAY_IMPACT, base, 4f, 0.9f, 6000);
        if (crossed(from, to, 36f)) FilmSounds.play(ModSounds.SUNRAY_CORE, 1f, 1f);
        // Quake cues fire every 4 units from 39 to 99, 16 in all, louder as cataclysm rises.
        for (float q = 39f; q < 100f; q += 4f) {
            if (crossed(from, to, q)) FilmSounds.play(ModSounds.SUNRAY_QUAKE, 0.5f + 0.5f * cataclysm(q), 0.9f);
        }
        if (crossed(from, to, 100f)) FilmSounds.world(ModSounds.SUNRAY_FINAL, base, 8f, 1f, 20000);
        // the shockwave sound plays when the expanding front reaches the camera
        class_243 camera = class_310.method_1551().field_1773.method_19418().method_19326();
        double distance = Math.sqrt((camera.field_1352 - base.field_1352) * (camera.field_1352 - base.field_1352)
                + (camera.field_1350 - base.field_1350) * (camera.field_1350 - base.field_1350));
        // Arrival uses the ring's 140 per unit: a camera 700 away horizontally hears it at 100 + 5
        // = 105; within 40 it is skipped, as the front passes at once.
        float arrival = 100f + (float) (distance / 140.0);
        if (distance > 40 && crossed(from, to, arrival)) {
            FilmSounds.play(ModSounds.SUNRAY_SHOCKWAVE, 1f, 1f);
        }
        if (crossed(from, to, 134f)) FilmSounds.play(ModSounds.WORLD_DEAD, 1f, 1f);
    }

    /**
     * Half-open test: from must be strictly before at and to at or after it, so a span that ends
     * exactly on a cue fires it and the next span, starting there, does not.
     */
    static boolean crossed(float from, float to, float at) {
        return from < at && to >= at;
    }

    public static float shake(ClientStrike strike, float t, class_243 camera) {
        class_243 base = base(strike);
        double d = camera.method_1022(base);
        // Proximity scaling uses the full distance and stays between 0.2 and 1: 1500 away gives
        // 0.5, 2400 or more gives the floor of 0.2.
        float near = (float) class_3532.method_15350(1.0 - d / 3000.0, 0.2, 1.0);

        // arrival uses the same expansion rate as the shockwave ring
        double flat = Math.sqrt((camera.field_1352 - base.field_1352) * (camera.field_1352 - base.field_1352)
                + (camera.field_1350 - base.field_1350) * (camera.field_1350 - base.field_1350));
        float arrival = 100f + (float) (flat / 140.0);

        // The impact, core and blast pulses scale with proximity; the shockwave pulse at arrival
        // does not, since its timing already reflects distance.
        return 0.6f * cataclysm(t)
                + near * (2f * Ease.pulse(t, 25f, 0.02f, 1.5f)
                + 1.5f * Ease.pulse(t, 36f, 0.02f, 2f)
                + 4f * Ease.pulse(t, 100f, 0.05f, 4f))
                + 4.5f * Ease.pulse(t, arrival, 0.03f, 2.2f);
    }

    public static float flash(ClientStrike strike, float t, class_243 camera) {
        // Capped at 1 so the overlapping impact and blast pulses never oversaturate.
        return Math.min(1f, 0.8f * Ease.pulse(t, 25f, 0.02f, 1f) + Ease.pulse(t, 100f, 0.05f, 2.5f));
    }
}
