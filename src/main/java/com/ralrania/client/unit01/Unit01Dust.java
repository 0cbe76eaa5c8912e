/*
 * Draws the dust, smoke, streak and debris effects of one sequence onto a WorldCanvas, each gated
 * by its own window on the scene clock scene.t. draw runs four passes in a fixed order: the
 * falling angel's streaks, the landing impact, the ground contacts of the choreography, and the
 * blast aftermath. Each pass reads poses, sites and the seeded hash from Unit01Scene and keeps
 * nothing between frames. Scatter comes from scene.strike.hash with a fixed key per effect and
 * index, or from generators reseeded from scene.strike.seed on every call, so the same t always
 * gives the same layout.
 */
package com.ralrania.client.unit01;

import com.ralrania.choreo.Choreography;
import com.ralrania.client.film.Ease;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.render.fx.Billows;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Polvo y humo de la secuencia: estela de la caída del ángel, impacto del aterrizaje,
 *  contactos con el suelo de la coreografía y secuelas de la explosión.
 *  Sin estado propio, lee el {@link Unit01Scene}. */
final class Unit01Dust {
    private Unit01Dust() {
    }

    // Tonos base del humo (sombra y luz), que el cielo matiza según la dirección y la distancia.
    private static final int DUST_SHADOW = 0x6E6454, DUST_LIT = 0xBCAE96;

    /**
     * Called once per frame. Each pass returns early outside its own time window, so any t is
     * accepted, and passes are submitted to the canvas in this order.
     */
    static void draw(WorldCanvas canvas, Unit01Scene scene) {
        descent(canvas, scene);
        landing(canvas, scene);
        contacts(canvas, scene);
        aftermath(canvas, scene);
    }

    // -------- estela de la caída del ángel ---------------------------

    private static void descent(WorldCanvas canvas, Unit01Scene scene) {
        float t = scene.t;
        Unit01Scene.Pose angel = scene.angel();
        // Active only for 12 < t < 24. The landing pass takes over at t = 24, where its own clock
        // starts.
        if (angel == null || t <= 12 || t >= 24) {
            return;
        }
        // The pose gives no velocity, so fall speed is measured from the choreography's root track
        // for "angel".
        Choreography.Giant g = scene.choreo.giant("angel");
        if (g == null) {
            return;
        }
        Vector3f now = new Vector3f();
        Vector3f before = new Vector3f();
        Quaternionf q = new Quaternionf();
        // q is scratch and is overwritten by both calls; only the two positions are used.
        g.root(t, now, q);
        g.root(t - 0.2F, before, q);
        // Example: root height 500 at t - 0.2 and 470 at t gives 30 / 0.2 = 150 blocks/s. While
        // the angel is rising the value is negative.
        float speed = (before.y - now.y) / 0.2F;                          // bloques/s (positivo al caer)
        // Speed is divided by 300, so 150 blocks/s gives 0.5, and bounded to 0..1 before the ramp
        // over t 12–15 is applied. A negative speed therefore ends at zero and takes the early
        // return below.
        float streak = class_3532.method_15363(speed / 300.0F, 0.0F, 1.0F)
                * Ease.span(t, 12, 15);                                   // la estela gana fuerza al bajar
        if (streak <= 0) {
            return;
        }
        // Rayos hacia arriba desde varios puntos del cuerpo, más largos cuanto más rápida la caída.
        float shrink = canvas.figureShrink(angel.mesh, angel.pos, angel.rot, angel.scale, angel.time);
        // shrink scales every width and glow size in this pass and is handed to Unit01Fx.nearer
        // with each point. Each socket index also keys the hash (4100 + i), so each ray keeps its
        // length from frame to frame.
        String[] from = {"pelvis", "chest", "palmL", "palmR", "footL", "footR", "eyes"};
        for (int i = 0; i < from.length; i++) {
            class_243 p = angel.socket(from[i]);
            // length = speed × (0.4 + 0.5·hash). At 150 blocks/s with a hash of 0.5 this is 97.5.
            double length = speed * (0.4 + 0.5 * scene.strike.hash(4100L + i));
            // Each ray tapers from width 6 to 1 (times shrink), and its alpha goes from
            // 0.35·streak to zero at the top end.
            canvas.beam(Unit01Fx.nearer(canvas, p, shrink),
                    Unit01Fx.nearer(canvas, p.method_1031(0, length, 0), shrink), 6.0F * shrink, 1.0F * shrink,
                    Geo.argb(0.35F * streak, 0xE8ECF4), Geo.argb(0, 0xE8ECF4));
        }
        // Trazos alrededor del ángel que suben con la caída, escalonados en altura.
        for (int i = 0; i < 18; i++) {
            // u loops twice per second with a per-trace phase, so each trace climbs and then jumps
            // back to the start when u wraps past 1.
            float u = (t * 2.0F + scene.strike.hash(4200L + i)) % 1.0F;
            float a = scene.strike.hash(4300L + i) * 6.2831855F;
            // Traces sit on a circle of radius 50 around the angel, starting 60 above it and
            // climbing by u·speed·0.8.
            class_243 p = angel.pos.method_1031(class_3532.method_15362(a) * 50, 60 + u * speed * 0.8,
                    class_3532.method_15374(a) * 50);
            // Alpha falls with 1 - u, so a trace is faint by the time it wraps, which hides the
            // jump.
            canvas.beam(Unit01Fx.nearer(canvas, p, shrink),
                    Unit01Fx.nearer(canvas, p.method_1031(0, 40 + speed * 0.3, 0), shrink),
                    1.5F * shrink, 0.4F * shrink, Geo.argb(0.4F * streak * (1.0F - u), 0xFFFFFF), 0);
        }
        // Resplandor entre los pies.
        canvas.glow(Unit01Fx.nearer(canvas, angel.socket("footL").method_35590(angel.socket("footR"), 0.5), shrink),
                90.0F * streak * shrink, Geo.argb(0.2F * streak, 0xF4F6FF));
    }

    // --------- golpe al suelo: onda, humo y escombros ----------------------------

    private static void landing(WorldCanvas canvas, Unit01Scene scene) {
        // since counts from t = 24, the end of the descent window, and the pass runs for 40 s.
        float since = scene.t - 24;
        if (since < 0 || since > 40) {
            return;
        }
        // The impact point is the scene site at the origin. Its height is replaced by
        // canvas.ground, queried with x, z and then the old height.
        class_243 anchor = scene.site(0, 0, 0);
        class_243 ground = new class_243(anchor.field_1352,
                canvas.ground(anchor.field_1352, anchor.field_1350, anchor.field_1351),
                anchor.field_1350);
        // radius 110 sets the distances at which the ring and corona fade, and the spread of the
        // dust cloud.
        float radius = 110.0F;
        // Destello del impacto.
        float flash = Ease.pulse(since, 0, 0, 0.8F);
        canvas.glow(ground.method_1031(0, 40, 0), 600.0F * flash, Geo.argb(0.6F * flash, 0xFFFFFF));
        canvas.flatGlow(ground.method_1031(0, 2, 0), radius * 3, Geo.argb(0.45F * flash, 0xFFF0E0));
        // Onda circular que se expande por el suelo.
        float front = since * 150.0F;
        // The front moves at 150 blocks/s. The ring fades between front 154 and 352, that is
        // between about 1.03 s and 2.35 s after impact.
        float ring = 1.0F - Ease.span(front, radius * 1.4F, radius * 3.2F);
        if (ring > 0) {
            // Line width grows with the front: at front 150 it is 4 + 3 = 7.
            canvas.groundCircle(ground, front, 4.0F + front * 0.02F,
                    Geo.argb(0.55F * ring, 0xF4EEE4), 1.0, 0, 1.0F, 0.0F);
            canvas.flatRing(Textures.SHOCK, ground.method_1031(0, 6, 0), front * 0.9F, front * 1.05F, 96,
                    Geo.argb(0, 0xFFFFFF), Geo.argb(0.4F * ring, 0xEEF2FF), 0, 1, 0);
        }
        // Corona de humo en el frente de la onda, con tonos del cielo según la distancia.
        Billows.Sky sky = canvas.billows.sky;
        // The corona is skipped once front reaches 374 (about 2.49 s), and it fades from front 198
        // onward.
        if (front < radius * 3.4F) {
            float fade = 1.0F - Ease.span(front, radius * 1.8F, radius * 3.4F);
            int puffs = 120;
            for (int i = 0; i < puffs; i++) {
                // The 120 puffs take evenly spaced slots, each shifted by up to 0.8 of a slot.
                float angle = (i + scene.strike.hash(3000L + i) * 0.8F) / puffs * 6.2831855F;
                // r spans 0.94 to 1.02 of the front, so the corona keeps a ragged edge.
                float r = front * (0.94F + 0.08F * scene.strike.hash(3100L + i));
                double x = ground.field_1352 + class_3532.method_15362(angle) * r;
                double z = ground.field_1350 + class_3532.method_15374(angle) * r;
                // Each puff samples the terrain at its own x, z, so the corona follows the ground.
                double y = canvas.ground(x, z, ground.field_1351);
                // Puffs grow with the front. At front 150 the base is 8 + 12 = 20, then scaled by
                // 0.7–1.3.
                float puff = (8.0F + front * 0.08F) * (0.7F + 0.6F * scene.strike.hash(3200L + i));
                double distance = canvas.camera.method_1022(new class_243(x, y, z));
                // lit and shade use the same horizontal direction with vertical parts +0.6 and
                // -0.3, giving the upper and lower tones of each billow from the sky.
                int lit = sky.smoke(class_3532.method_15362(angle), 0.6F, class_3532.method_15374(angle),
                        DUST_SHADOW, DUST_LIT, 0, 0, distance);
                int shade = sky.smoke(class_3532.method_15362(angle), -0.3F, class_3532.method_15374(angle),
                        DUST_SHADOW, DUST_LIT, 0, 0, distance);
                // The centre is lifted by 0.45 of the puff size so the puff rests on the ground. i
                // & 15 gives an index from 0 to 15.
                canvas.billows.smoke(canvas, x, y + puff * 0.45, z, puff,
                        scene.strike.hash(3300L + i) * 0.6F - 0.3F, i & 15,
                        Geo.argb(0.75F * fade, lit), Geo.argb(0.75F * fade, shade));
            }
        }
        // Escombros balísticos que suben y vuelven a caer.
        for (int i = 0; i < 90; i++) {
            // Each piece has a fixed heading, an outward speed of 40–150 and a launch rate of
            // 50–140.
            float angle = scene.strike.hash(3400L + i) * 6.2831855F;
            float speed = 40.0F + 110.0F * scene.strike.hash(3500L + i);
            float up = 50.0F + 90.0F * scene.strike.hash(3600L + i);
            // Parabola y = ground + 10 + up·s − 16·s². With up = 80 at s = 2 this is ground + 106.
            // It drops below ground − 10 once 16s² − 80s − 20 > 0, at about s = 5.23.
            double y = ground.field_1351 + 10 + up * since - 16.0 * since * since;
            // continue rather than break, because each piece lands at a different time; after 12 s
            // none are drawn.
            if (since > 12 || y < ground.field_1351 - 10) {
                continue;       // ya de vuelta en el suelo
            }
            class_243 p = new class_243(ground.field_1352 + class_3532.method_15362(angle) * speed * since,
                    y, ground.field_1350 + class_3532.method_15374(angle) * speed * since);
            canvas.smoke(p, 3.0F + 3.0F * scene.strike.hash(3700L + i), since * 3 + i,
                    Geo.argb(0.9F, 0x4A4038));
        }
        // Nube de polvo que crece en el sitio del impacto y se aclara con el tiempo.
        float thin = 1.0F - 0.55F * Ease.span(scene.t, 28.5F, 32.5F)
                - 0.45F * Ease.span(scene.t, 34, 43);
        // thin is 1 until t 28.5, falls to 0.45 by 32.5 and to 0 by t 43, after which the whole
        // cloud is skipped.
        if (thin > 0) {
            // The parent generator is reseeded every frame, and each puff takes a child seeded
            // from the parent's next long. The number of draws a puff makes cannot shift any other
            // puff, but reordering draws inside the loop changes that puff's look.
            class_5819 random = class_5819.method_43049(scene.strike.seed ^ 0xD057);
            int puffs = 150;
            for (int i = 0; i < puffs; i++) {
                class_5819 pr = class_5819.method_43049(random.method_43055());
                // Puffs start staggered over 1.5 s. A skipped puff has already taken its child
                // seed, so the puffs after it are unchanged.
                float delay = pr.method_43057() * 1.5F;
                float local = since - delay;
                if (local < 0) {
                    continue;
                }
                // Spread reaches full size 6 s after a puff starts; rise reaches full height after
                // 9 s.
                float grow = Ease.out(Math.min(1.0F, local / 6.0F));
                float angle = pr.method_43057() * 6.2831855F;
                // At full growth puffs land between 0.10 and 1.35 of radius, that is 11 to 148.5
                // blocks out.
                float out = radius * (0.10F + 1.25F * pr.method_43057()) * grow;
                // The product of two fractions biases rise toward low values, so most dust stays
                // near the ground.
                float rise = 160.0F * pr.method_43057() * pr.method_43057()
                        * Ease.out(Math.min(1.0F, local / 9.0F));
                // local·0.4 makes the whole cloud drift along x over time.
                double x = ground.field_1352 + class_3532.method_15362(angle) * out + local * 0.4;
                double z = ground.field_1350 + class_3532.method_15374(angle) * out;
                // 110 × 0.32 × 0.6 = 21.12, so the base height is ground − 11.12 + rise.
                double y = ground.field_1351 - radius * 0.32F * 0.6 + rise + 10;
                float puff = (24.0F + 40.0F * pr.method_43057()) * (0.5F + 0.6F * grow);
                // Aparición gradual; la mitad de las bocanadas se aclara más deprisa.
                float alpha = 0.9F * Ease.span(local, 0, 0.6F) * thin * (pr.method_43057() < 0.5F ? 1.0F : thin);
                // With the squared factor, half the puffs are at thin², for example 0.45² ≈ 0.20
                // against 0.45 for the rest.
                double distance = canvas.camera.method_1022(new class_243(x, y, z));
                float nx = class_3532.method_15362(angle), nz = class_3532.method_15374(angle);
                int lit = sky.smoke(nx, 0.7F, nz, DUST_SHADOW, DUST_LIT, 0, 0, distance);
                int shade = sky.smoke(nx, -0.4F, nz, DUST_SHADOW, DUST_LIT, 0, 0, distance);
                // The lower tone is darkened a further 15% by Geo.scale.
                canvas.billows.smoke(canvas, x, y, z, puff, pr.method_43057() * 0.6F - 0.3F, pr.method_43048(16),
                        Geo.argb(alpha, lit), Geo.argb(alpha, Geo.scale(shade, 0.85F)));
            }
        }
        // Polvo que se desprende del pecho y las palmas del ángel.
        Unit01Scene.Pose angel = scene.angel();
        float shed = Ease.window(scene.t, 30, 44, 1.5F);
        if (angel != null && shed > 0) {
            for (int i = 0; i < 40; i++) {
                // Sources cycle by i % 3: 14 puffs from chest, 13 from palmL and 13 from palmR.
                String from = i % 3 == 0 ? "chest" : i % 3 == 1 ? "palmL" : "palmR";
                class_243 p = angel.socket(from);
                // u loops every 2 s. Height falls by u²·110, so the dust speeds up as it drops
                // while it grows and fades.
                float u = (scene.t * 0.5F + scene.strike.hash(3800L + i)) % 1.0F;
                double x = p.field_1352 + (scene.strike.hash(3900L + i) - 0.5F) * 30;
                double z = p.field_1350 + (scene.strike.hash(3950L + i) - 0.5F) * 30;
                double y = p.field_1351 - u * u * 110.0;
                canvas.billows.smoke(canvas, x, y, z, 5.0F + 9.0F * u, u * 3, i & 15,
                        Geo.argb(0.5F * shed * (1.0F - u), 0x9A8E7C),
                        Geo.argb(0.5F * shed * (1.0F - u), 0x5E564A));
            }
        }
    }

    // ----- contactos con el suelo de la coreografía --

    private static void contacts(WorldCanvas canvas, Unit01Scene scene) {
        // The event loop stops at the first event more than 0.05 s in the future, so
        // scene.choreo.events must be ordered by time.
        float t = scene.t;
        Billows.Sky sky = canvas.billows.sky;
        // n numbers only the events that pass the filters in this frame and keys their hash
        // values. When an event passes its 9 s window, later events get a new n.
        int n = 0;
        for (Choreography.Event e : scene.choreo.events) {
            float since = t - e.t();
            if (since < -0.05F) {
                break;
            }
            // Only giant indices 0 and 1 raise dust, and only for 9 s after the event.
            if (since > 9 || e.giant() > 1) {
                continue;
            }
            // Event kind sets the size factor. Kinds not listed get 0 and are skipped. A low
            // kind-3 event with a = 1 gets 2.6 + 0.4 = 3.0.
            float factor = switch (e.kind()) {
                case 0 -> 1.0F;
                case 3 -> e.y() < 8 ? 2.6F + e.a() * 0.4F : 2.2F;
                case 1, 4 -> 1.8F;
                case 2 -> 1.2F;
                case 8 -> 1.4F;
                default -> 0.0F;
            };
            if (factor <= 0 || since < 0) {
                continue;
            }
            n++;
            // The height offset from Unit01Fx.ground for this giant at the event time is added to
            // the event's y.
            float dy = Unit01Fx.ground(scene.strike, e.giant(), e.t());
            class_243 at = scene.site(e.x(), e.y() + dy, e.z());
            // Contacts below 8 are snapped onto the terrain.
            if (e.y() < 8) {
                at = new class_243(at.field_1352,
                        canvas.ground(at.field_1352, at.field_1350, at.field_1351), at.field_1350);
            }
            // Full strength for 2 s, then the dust fades out by 9 s.
            float fade = 1.0F - Ease.span(since, 2, 9);
            // Anillo de polvo que se abre y sube.
            int puffs = (int) (10 * factor);
            for (int i = 0; i < puffs; i++) {
                float angle = (i + scene.strike.hash(n * 977L + i)) / puffs * 6.2831855F;
                // The spread opens from 8 to 34 over 2.5 s, times factor and a 0.6–1.1 jitter.
                // Factor 1.8 at full spread gives 61.2 before jitter.
                float out = (8.0F + 26.0F * Ease.out(Math.min(1.0F, since / 2.5F))) * factor
                        * (0.6F + 0.5F * scene.strike.hash(n * 991L + i));
                double x = at.field_1352 + class_3532.method_15362(angle) * out;
                double z = at.field_1350 + class_3532.method_15374(angle) * out;
                // The ring rises by 1.5·factor per second.
                double y = at.field_1351 + 2 + since * 1.5F * factor;
                float puff = (6.0F + 6.0F * Math.min(1.0F, since)) * factor;
                double distance = canvas.camera.method_1022(new class_243(x, y, z));
                int lit = sky.smoke(class_3532.method_15362(angle), 0.6F, class_3532.method_15374(angle),
                        DUST_SHADOW, DUST_LIT, 0, 0, distance);
                int shade = sky.smoke(class_3532.method_15362(angle), -0.3F, class_3532.method_15374(angle),
                        DUST_SHADOW, DUST_LIT, 0, 0, distance);
                canvas.billows.smoke(canvas, x, y, z, puff, angle, (n + i) & 15,
                        Geo.argb(0.6F * fade, lit), Geo.argb(0.6F * fade, shade));
            }
            // Círculo en el suelo en los contactos fuertes.
            if (since < 0.6F && factor >= 1.8F) {
                canvas.groundCircle(at, 10.0F + since * 120.0F * factor, 2.0F,
                        Geo.argb(0.4F * (1.0F - since / 0.6F), 0xE8E0D4), 1.0, 0, 1.0F, 0.0F);
            }
        }
    }

    // ---------- secuelas: polvo, gotas y niebla ------------------

    private static void aftermath(WorldCanvas canvas, Unit01Scene scene) {
        // The clock starts at t 225. The pass runs from t 219 to t 336.5, where the fog below has
        // faded out.
        float since = scene.t - 225;
        if (since < -6 || scene.t > 336.5F) {
            return;
        }
        // Anclado en el centro de la explosión, a ras de suelo.
        class_243 centre = new class_243(scene.blastCentre.field_1352,
                canvas.ground(scene.blastCentre.field_1352, scene.blastCentre.field_1350,
                        scene.blastCentre.field_1351), scene.blastCentre.field_1350);
        // The affected area is 0.8 of scene.blast, on terrain height under the blast centre.
        float radius = scene.blast * 0.8F;
        Billows.Sky sky = canvas.billows.sky;
        // ---- 1. Polvo sobre la zona de la explosión, que se aclara por tramos ----
        float thick = Ease.span(since, -6, 0) * (1.0F - 0.55F * Ease.span(scene.t, 214.5F, 251))
                * (1.0F - 0.75F * Ease.span(scene.t, 257, 271));
        // thick ramps in over the 6 s before t 225, thins by 0.55 over t 214.5–251 and by another
        // 0.75 over t 257–271, leaving 0.45 × 0.25 ≈ 0.11. The generator scheme is the same as for
        // the landing cloud, with a different seed.
        class_5819 random = class_5819.method_43049(scene.strike.seed ^ 0xA5735);
        // settle goes from 1 to 0.4, so the ceiling of the dust drops from 70 to 28 above ground.
        float settle = 1.0F - 0.6F * Ease.smooth(Ease.span(scene.t, 214.5F, 251));   // va bajando de altura
        int puffs = 170;
        for (int i = 0; i < puffs; i++) {
            class_5819 pr = class_5819.method_43049(random.method_43055());
            float angle = pr.method_43057() * 6.2831855F;
            // The square root of a uniform fraction spreads puffs evenly by area over a disc of
            // 1.2·radius.
            float out = radius * (float) Math.sqrt(pr.method_43057()) * 1.2F;
            double x = centre.field_1352 + class_3532.method_15362(angle) * out + since * 0.6;   // deriva en x
            double z = centre.field_1350 + class_3532.method_15374(angle) * out;
            double y = canvas.ground(x, z, centre.field_1351) + 6
                    + 70.0 * settle * pr.method_43057() * pr.method_43057();
            float puff = 26.0F + 36.0F * pr.method_43057();
            // Hueco que se abre cerca del centro.
            double fromCentre = Math.sqrt((x - centre.field_1352) * (x - centre.field_1352)
                    + (z - centre.field_1350) * (z - centre.field_1350));
            // Between t 261 and 271, puffs within 50 blocks of the centre are faded out
            // completely; puffs beyond 160 are untouched.
            float part = 1.0F
                    - Ease.span(scene.t, 261, 271) * (1.0F - Ease.span((float) fromCentre, 50, 160));
            float alpha = 0.75F * thick * part;
            // Skipping here leaves the remaining draws of this puff unused, which affects no other
            // puff.
            if (alpha <= 0.01F) {
                continue;
            }
            double distance = canvas.camera.method_1022(new class_243(x, y, z));
            float nx = class_3532.method_15362(angle), nz = class_3532.method_15374(angle);
            int lit = sky.smoke(nx, 0.7F, nz, 0x625A52, 0xAAA092, 0, 0, distance);
            int shade = sky.smoke(nx, -0.4F, nz, 0x625A52, 0xAAA092, 0, 0, distance);
            canvas.billows.smoke(canvas, x, y, z, puff, pr.method_43057() * 0.6F - 0.3F + since * 0.01F,
                    pr.method_43048(16), Geo.argb(alpha, lit), Geo.argb(alpha, Geo.scale(shade, 0.85F)));
        }
        // ---- 2. Gotas incandescentes que caen ----
        float rain = Ease.window(scene.t, 221, 220.5F, 3.0F);
        // Each drop repeats with a period of 4–7 s and its own phase offset.
        if (rain > 0) {
            for (int i = 0; i < 80; i++) {
                float cycle = 4.0F + 3.0F * scene.strike.hash(2100L + i);   // una gota cada pocos s
                // Over one cycle u runs 0 to 1. The drop falls from 420 above the centre to the
                // centre's level, shrinks from 4 to 2, and switches colour halfway.
                float u = (scene.t + scene.strike.hash(2200L + i) * cycle) % cycle / cycle;
                float angle = scene.strike.hash(2300L + i) * 6.2831855F;
                float out = radius * 1.3F * scene.strike.hash(2400L + i);
                class_243 p = centre.method_1031(class_3532.method_15362(angle) * out,
                        420.0 * (1.0F - u), class_3532.method_15374(angle) * out);
                canvas.glow(p, 2.0F + 2.0F * (1.0F - u),
                        Geo.argb(0.8F * rain * (1.0F - u * 0.6F), u < 0.5F ? 0xFFD0E8 : 0xFF9A5A));
            }
        }
        // ---- 3. Niebla baja alrededor de la unidad ----
        float fog = Ease.span(scene.t, 255, 261) * (1.0F - 0.4F * Ease.span(scene.t, 271, 281))
                * (1.0F + 0.6F * Ease.span(scene.t, 310.5F, 322.5F)) * (1.0F - Ease.span(scene.t, 326.5F, 336.5F));
        // fog ramps in over t 255–261, eases to 0.6 by t 281, is raised up to ×1.6 over t
        // 310.5–322.5, and reaches zero at t 336.5.
        if (fog > 0) {
            Unit01Scene.Pose unit = scene.unit();
            // If there is no unit pose, the fog is centred on the blast site.
            class_243 feet = unit != null ? unit.pos : centre;
            for (int i = 0; i < 90; i++) {
                // The ring turns slowly, 0.01 rad per second of scene time, at 40 to 300 blocks
                // from the centre.
                float angle = scene.strike.hash(2500L + i) * 6.2831855F + scene.t * 0.01F;
                float out = 40.0F + 260.0F * scene.strike.hash(2600L + i);
                double x = feet.field_1352 + class_3532.method_15362(angle) * out;
                double z = feet.field_1350 + class_3532.method_15374(angle) * out;
                double y = canvas.ground(x, z, feet.field_1351) + 4 + 18.0 * scene.strike.hash(2700L + i);
                float puff = 22.0F + 26.0F * scene.strike.hash(2800L + i);
                double distance = canvas.camera.method_1022(new class_243(x, y, z));
                int lit = sky.smoke(class_3532.method_15362(angle), 0.6F, class_3532.method_15374(angle),
                        0x50565C, 0x9AA2A8, 0, 0, distance);
                int shade = sky.smoke(class_3532.method_15362(angle), -0.3F, class_3532.method_15374(angle),
                        0x50565C, 0x9AA2A8, 0, 0, distance);
                canvas.billows.smoke(canvas, x, y, z, puff, angle, i & 15,
                        Geo.argb(0.55F * fog, lit), Geo.argb(0.55F * fog, shade));
            }
        }
    }
}
