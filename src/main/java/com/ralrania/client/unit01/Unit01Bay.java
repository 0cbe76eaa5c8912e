/*
 * Draws the bay part of a timed scene on each call, for scene time t from 64 to 125 only. It first
 * fixes a centre on the ground below scene.site and a rim radius r of 34. Warning lamps, saw
 * marks, shutters, platform, sparks and smoke are then layered on, each gated by its own time
 * window. Angles and positions come from Unit01Iris (turn, seam, slide, rimPoint, open), so the
 * effects stay lined up with the shutters. Per-element seeds passed to Unit01Beams.sparks and
 * scene.strike.hash give each lamp, plug and puff its own offsets.
 */
package com.ralrania.client.unit01;

import com.ralrania.client.film.Ease;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.render.fx.Billows;

import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * The bay: warning lamps around the rim, the saw cutting the floor, the shutters
 * opening, and the smoke and lights of the open shaft beneath them.
 */
final class Unit01Bay {
    private Unit01Bay() {}

    private static final int RED = 0xFF2A1E;     // emergency red
    private static final int SAW = 0xFFC870;     // the saw

    /**
     * Every effect below reads t, centre, floor and r, so centre must be settled before any
     * drawing.
     */
    static void draw(WorldCanvas canvas, Unit01Scene scene) {
        float t = scene.t;
        if (t < 64 || t > 125) return;

        float r = 34.0F;
        class_243 c = scene.site(0, 0, 760);
        // Settle the centre on the ground.
        double floor = canvas.ground(c.field_1352, c.field_1350, c.field_1351);
        // The centre keeps c's horizontal coordinates and takes its height from the ground query,
        // so every ring below sits on the terrain rather than at the site's own height.
        class_243 centre = new class_243(c.field_1352, floor, c.field_1350);

        // Blinking warning lamps around the rim.
        float lit = Ease.window(t, 65, 104, 1);
        if (lit > 0) {
            int lamps = 16;
            for (int i = 0; i < lamps; i++) {
                // There are 16 lamps, 22.5 degrees apart, on a circle of radius r + 6 = 40. Each
                // one is grounded on its own, and floor is passed as the height argument.
                float a = i * (float) Math.PI * 2 / lamps;
                double lx = centre.field_1352 + class_3532.method_15362(a) * (r + 6);
                double lz = centre.field_1350 + class_3532.method_15374(a) * (r + 6);
                class_243 lamp = new class_243(lx, canvas.ground(lx, lz, floor) + 2, lz);
                // Odd lamps add π to the phase, so neighbours blink in opposite phase. The value
                // is hard-switched to 1 or 0.15 rather than faded.
                float pulse = class_3532.method_15374(t * 7.5F + i % 2 * (float) Math.PI) > 0 ? 1 : 0.15F;
                canvas.glow(lamp, 6, Geo.argb(lit * pulse, RED));
                canvas.flare(lamp, 16, t * 2 + i, Geo.argb(0.35F * lit * pulse, RED));
                canvas.groundGlow(lamp, 12, Geo.argb(0.35F * lit * pulse, RED), 0.3);
            }
        }

        // The saw scores the floor.
        float cuttingSaw = Ease.span(t, 72, 76);
        // The block runs only between 72 and 78.4. held fades the marks out over 76.6 to 78.4,
        // after the cut finishes at 76.
        if (t > 72 && t < 78.4F) {
            float held = 1 - Ease.span(t, 76.6F, 78.4F);
            // The score line the saw leaves.
            canvas.groundCircle(centre, r, 0.8F, Geo.argb(held * 0.9F, SAW), 0.4, 1, cuttingSaw, 0);
            // The saw tip sparking along the cut.
            float ang = cuttingSaw * (float) Math.PI * 2;
            // The tip is drawn only while the cut is unfinished. At cuttingSaw 0.25 it sits a
            // quarter turn round the circle.
            if (cuttingSaw < 1) {
                class_243 tip = new class_243(centre.field_1352 + class_3532.method_15362(ang) * r, floor + 1,
                        centre.field_1350 + class_3532.method_15374(ang) * r);
                canvas.glow(tip, 10, Geo.argb(0.9F, 0xFFFFFF));
                // The spark phase repeats every whole unit of t, and the seed steps with it (9300,
                // 9301, ...), so each unit starts a new burst.
                Unit01Beams.sparks(canvas, scene, tip, (t - 72) % 1, 1, 22, 9300L + (long) (t - 72));
            }
            // Seam lines from the centre out to the rim.
            float spread = Ease.span(t, 73, 76) * (1 - Ease.span(t, 76.9F, 77.6F));
            float rest = Unit01Iris.turn(t);
            for (int i = 0; i < 12; i++) {
                float sa = Unit01Iris.seam(i) + rest;
                class_243 gap = new class_243(centre.field_1352 + class_3532.method_15362(sa) * r, floor,
                        centre.field_1350 + class_3532.method_15374(sa) * r);
                canvas.groundLine(centre, gap, 0.5F, Ease.span(t, 73, 76),
                        Geo.argb(held * 0.7F * spread, SAW), 0.4);
            }
        }

        // The shutters themselves.
        Unit01Iris.draw(canvas, scene, centre, floor, r);

        Unit01Platform.draw(canvas, scene);

        Billows.Sky sky = canvas.billows.sky;
        // The seals breaking: sparks at each plug and white smoke out of every seam.
        float break76 = t - 76;
        // The window starts slightly before 76. Math.max(0, break76) below keeps spark phase and
        // smoke rise from going negative in that first tenth.
        if (break76 > -0.1F && break76 < 2.5F) {
            // The plugs ejecting.
            for (int i = 0; i < 12; i++) {
                // The plug angles are offset by half of a 2π/12 step and rotate with the shutters
                // through Unit01Iris.turn.
                float pa = (i + 0.5F) * (float) Math.PI * 2 / 12 + Unit01Iris.turn(t);
                class_243 plug = new class_243(centre.field_1352 + class_3532.method_15362(pa) * r, floor + 0.5,
                        centre.field_1350 + class_3532.method_15374(pa) * r);
                Unit01Beams.sparks(canvas, scene, plug, Math.max(0, break76), 0.9F, 10, 9400L + i);
            }
            float blast = 1 - Ease.span(break76, 0.3F, 1.6F);
            // White smoke rising out of every seam.
            for (int i = 0; i < 12; i++) {
                float sa = Unit01Iris.seam(i) + Unit01Iris.turn(t);
                for (int j = 0; j < 2; j++) {
                    // There are two puffs per seam, at 0.45r and 0.8r. At break76 = 1, the outer
                    // puff (j = 1) sits 27.2 out, has risen 50 and has radius 15.5.
                    float reach = r * (0.45F + 0.35F * j);
                    float rise = Math.max(0, break76) * (40 + 10 * j);
                    double px = centre.field_1352 + class_3532.method_15362(sa) * reach;
                    double pz = centre.field_1350 + class_3532.method_15374(sa) * reach;
                    // Alpha ramps in over the first 0.12 after 76 and is scaled by blast, which
                    // falls from 0.3 to 1.6.
                    float pa = 0.32F * blast * Ease.span(break76, 0, 0.12F);
                    canvas.billows.smoke(canvas, px, floor + 3 + rise, pz,
                            3 + rise * 0.25F, sa + j, (i + j) & 15,
                            Geo.argb(pa, 0xEEF0F2), Geo.argb(pa, 0xA8ACB0));
                }
            }
        }

        // Dust ring around the rim as the shutters sink.
        float dust = Ease.window(t, 76.9F, 79.5F, 0.6F);
        if (dust > 0) {
            for (int i = 0; i < 40; i++) {
                // There are 40 dust puffs, 9 degrees apart. Each is nudged by a hashed fraction of
                // 0.15 so the ring is not perfectly regular.
                float a = i * (float) Math.PI * 2 / 40 + scene.strike.hash(9500L + i) * 0.15F;
                // Rise and growth start only at 76.9, when the dust window opens.
                float tt = Math.max(0, t - 76 - 0.9F);
                double px = centre.field_1352 + class_3532.method_15362(a) * (r + 1);
                double pz = centre.field_1350 + class_3532.method_15374(a) * (r + 1);
                double fog = canvas.camera.method_1022(new class_243(px, floor, pz));
                // The colour comes from sky.smoke between the two browns, using the puff's
                // direction and the camera value computed above.
                int c2 = sky.smoke(class_3532.method_15362(a), 0.6F, class_3532.method_15374(a), 0x3E3830, 0x8C8070,
                        0, 0, fog);
                canvas.billows.smoke(canvas, px, floor + 2 + tt * 5.0, pz,
                        5 + tt * 4, a, i & 15, Geo.argb(0.5F * dust, c2), Geo.argb(0.5F * dust, Geo.scale(c2, 0.7F)));
            }
        }

        // Sparks along the opening rim and dark smoke in the opening.
        float o = Ease.window(t, 78.2F, 86.5F, 0.5F);
        if (o > 0) {
            float outer = Unit01Iris.slide(t, r);
            for (int i = 0; i < 12; i++) {
                class_243 p = Unit01Iris.rimPoint(centre, floor, r, i, t);
                // rimPoint may return null; that slot then gets no sparks or glow, but its smoke
                // is still drawn.
                if (p != null) {
                    Unit01Beams.sparks(canvas, scene, p, (t * 1.7F + i * 0.13F) % 1, 0.8F, 9, 9550L + i);
                    canvas.glow(p, 4, Geo.argb(o * 0.45F, SAW));
                }
                // ang is offset by π/12 from the seam angle and follows the shutter turn.
                float ang = Unit01Iris.seam(i) + 0.2617994F + Unit01Iris.turn(t);
                // Smoke sinking down into the opening.
                float depth = Math.min(r, outer) + 1;
                for (int j = 0; j < 3; j++) {
                            float reach = depth;
                    double mx = centre.field_1352 + class_3532.method_15362(ang + (j - 1) * 0.12F) * reach;
                    double mz = centre.field_1350 + class_3532.method_15374(ang + (j - 1) * 0.12F) * reach;
                    // rise loops from 0 to 1 at 0.9 per unit of t. Each puff sinks from floor − 2
                    // to floor − 42 while its alpha drops by (1 − rise).
                    float rise = (t * 0.9F + scene.strike.hash(9600 + i * 7L + j)) % 1;
                    canvas.billows.smoke(canvas, mx, floor - 2 - rise * 40.0,
                            mz, 4 + rise * 6, ang + rise, (i + j) & 15,
                            Geo.argb(o * 0.45F * (1 - rise), 0x8C8070), Geo.argb(o * 0.45F * (1 - rise), 0x5A5248));
                }
            }
        }
        // The shaft effects scale with how far the shutters are open and are cut off over 100 to
        // 101.
        float open77 = Unit01Iris.open(t);
        // The open shaft: strobing lamps down its walls and smoke streaming up out of it.
        float abyss = open77 * (1 - Ease.span(t, 100, 101));
        if (abyss > 0) {
            for (int seg = 1; seg <= 6; seg++) {
                // There are six rings of lamps, 18 apart, down to floor − 108. Even rings are
                // white and odd rings red, and a lamp is lit only while its sine exceeds 0.6.
                double sy = floor - seg * 18;
                for (int i = 0; i < 8; i++) {
                    float a = (i + 0.5F) * (float) (Math.PI * 2 / 8);
                    float eye = class_3532.method_15374(t * 11 + seg * 0.9F + i * 0.4F) > 0.6F ? 1 : 0;
                    class_243 lamp = new class_243(centre.field_1352 + class_3532.method_15362(a) * (r - 1), sy,
                            centre.field_1350 + class_3532.method_15374(a) * (r - 1));
                    canvas.glow(lamp, 5, Geo.argb(abyss * eye, seg % 2 == 0 ? 0xFFFFFF : RED));
                }
            }
            // Smoke rising out of the shaft.
            for (int i = 0; i < 36; i++) {
                float life = 5 + scene.strike.hash(9700L + i) * 3;
                // tt is each puff's phase through its own hashed life. For example, with life 6, a
                // hashed offset of 3 and t 90, (93 % 6) / 6 gives tt = 0.5, so py = floor + 40 and
                // rad = 23.
                float tt = ((t + scene.strike.hash(9800L + i) * life) % life) / life;
                float a = scene.strike.hash(9900L + i) * (float) (Math.PI * 2);
                float reach = r * 0.9F * scene.strike.hash(9950L + i);
                double px = centre.field_1352 + class_3532.method_15362(a) * reach + tt * 10.0; // drifting sideways
                double pz = centre.field_1350 + class_3532.method_15374(a) * reach;
                double py = floor - 20 + tt * 120.0;
                float rad = 10 + 26 * tt;
                // Alpha fades in over the first fifth of the life and fades out over its second
                // half, so a puff is invisible as it wraps back to the bottom.
                float pa = 0.55F * abyss * Ease.span(tt, 0, 0.2F) * (1 - Ease.span(tt, 0.5F, 1));
                canvas.billows.smoke(canvas, px, py, pz, rad, a + tt, i & 15,
                        Geo.argb(pa, 0xE8ECEE), Geo.argb(pa, 0xA8AEB2));
            }
        }
        // Smoke spreading outward across the ground once the shaft is closed.
        float lock = t - 100;
        // This runs for ten units after the shaft cutoff at 100. It fades out from lock 1 to 10.
        if (lock > 0 && lock < 10) {
            float smoke = 1 - Ease.span(lock, 1, 10);
            for (int i = 0; i < 48; i++) {
                float a = (i + scene.strike.hash(9970L + i)) * (float) Math.PI * 2 / 48;
                // Outward speed varies per puff with its hash. At lock = 5 and hash 0.5, reach is
                // 36 + 40.5 = 76.5, with py = floor + 18 and rad = 33.
                float reach = r + 2 + lock * 9 * (0.6F + 0.6F * scene.strike.hash(9980L + i));
                double px = centre.field_1352 + class_3532.method_15362(a) * reach;
                double pz = centre.field_1350 + class_3532.method_15374(a) * reach;
                double py = floor + 3 + lock * 3.0;
                float rad = 8 + lock * 5;
                canvas.billows.smoke(canvas, px, py, pz, rad, a, i & 15,
                        Geo.argb(0.6F * smoke, 0xF0F2F4), Geo.argb(0.6F * smoke, 0xB0B4B8));
            }
        }
    }
}
