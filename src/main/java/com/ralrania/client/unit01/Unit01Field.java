/*
 * Draws an octagonal field between the unit's chest and the angel's core for scene times 164.65 to
 * 169, then a burst flash and spreading ground rings from t 166. draw places a vertical plane at
 * right angles to the horizontal line between the two poses, clamped to time 166 so the field
 * stays fixed after the burst. octagon traces the eight-sided outlines in that plane with canvas
 * beams. Nothing is stored; every frame is recomputed from Unit01Scene.
 */
package com.ralrania.client.unit01;

import com.ralrania.Downfall;
import com.ralrania.client.film.Ease;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3532;

import org.joml.Vector3f;

/** Campo octogonal entre la unidad y el ángel: se enciende, palpita, estalla en 166 y
 *  deja un destello y anillos en el suelo.
 *  Sin estado propio, lee el {@link Unit01Scene}. */
final class Unit01Field {
    private Unit01Field() {
    }

    /**
     * Plain texture for the filled disc drawn with canvas.ring.
     */
    private static final class_2960 WHITE = Downfall.id("textures/misc/white.png");

    private static final int GOLD = 0xFFB040, HOT = 0xFFF0C0, DEEP = 0xFF6A10;

    static void draw(WorldCanvas canvas, Unit01Scene scene) {
        float t = scene.t;
        if (t < 164.65001F || t > 169) {
            return;
        }
        // The live unit pose is only checked for presence; placement uses the poses frozen at 166.
        Unit01Scene.Pose unit = scene.unit();
        // Poses de ambos fijadas como mucho en 166, el momento del estallido.
        Unit01Scene.Pose angel = scene.poseAt(1, Math.min(t, 166));
        Unit01Scene.Pose unitAt = scene.poseAt(0, Math.min(t, 166));
        if (unit == null || angel == null || unitAt == null) {
            return;
        }
        class_243 from = unitAt.socket("chest");
        class_243 to = angel.socket("core");
        class_243 delta = new class_243(to.field_1352 - from.field_1352, 0, to.field_1350 - from.field_1350);
        double len = delta.method_1033();
        // Horizontal distances under 1 return early, so the direction is never divided by a
        // near-zero length.
        if (len < 1) {
            return;
        }
        class_243 normal = delta.method_1021(1 / len);
        // The centre lies 62% of the way from chest to core, lowered by 10 × frame scale. For len
        // 200 it is 124 from the chest.
        class_243 centre = from.method_1019(normal.method_1021(len * 0.62)).method_1031(0, -10.0 * scene.frame.scale(), 0);
        // Plano vertical perpendicular a la línea entre ambos.
        Vector3f axisU = new Vector3f((float) -normal.field_1350, 0, (float) normal.field_1352);
        // axisU (−nz, 0, nx) is the horizontal perpendicular; with this vertical axis it spans the
        // field's plane.
        Vector3f axisV = new Vector3f(0, 1, 0);
        float frameScale = scene.frame.scale();
        float base = 105.0F * frameScale;
        // Encendido, expansión y desvanecimiento del octágono.
        float ignite = Ease.span(t, 164.65001F, 164.85F);
        float burst = Ease.span(t, 166, 166.9F);
        float fade = 1.0F - Ease.span(t, 166.2F, 167.1F);
        // strength ramps in over t 164.65–164.85 and fades over t 166.2–167.1.
        float strength = ignite * fade;
        if (strength > 0) {
            // After the burst the radius reaches 4.5 × base, so 472.5 × frame scale. push swings
            // between 0.5 and 1.0 as sin(19t) varies.
            float radius = base * (1.0F + 3.5F * Ease.out(burst));
            // Palpitación rápida.
            float push = 0.75F + 0.25F * class_3532.method_15374(t * 19.0F);
            // Disco relleno.
            canvas.ring(WHITE, centre, axisU, axisV, 0, radius, 8, Geo.argb(0.05F * strength, GOLD),
                    Geo.argb(0.22F * strength, GOLD));
            // Octágonos concéntricos que se abren hacia el borde.
            for (int k = 0; k < 7; k++) {
                // Seven outlines, each offset by 1/7 of a cycle, travel outward at 1.6 cycles per
                // second and wrap. They are brightest halfway out and drawn wider while small.
                float ph = (t * 1.6F + k / 7.0F) % 1.0F;
                float r = radius * (0.08F + 0.92F * ph);
                float alpha = strength * (0.25F + 0.6F * class_3532.method_15374(ph * 3.1415927F)) * push;
                octagon(canvas, centre, axisU, axisV, r, (1.4F + 2.6F * (1.0F - ph)) * frameScale,
                        Geo.argb(Math.min(1, alpha), k % 2 == 0 ? GOLD : HOT));
            }
            // Borde del octágono y su halo.
            octagon(canvas, centre, axisU, axisV, radius, 3.2F * frameScale, Geo.argb(Math.min(1, 0.9F * strength), HOT));
            octagon(canvas, centre, axisU, axisV, radius * 1.02F, 9.0F * frameScale, Geo.argb(0.25F * strength, DEEP));
            // Resplandor en el lado de la unidad.
            class_243 press = centre.method_1019(normal.method_1021(-2)).method_1031(0, 30.0 * frameScale, 0);
            canvas.glow(press, 60.0F * frameScale * push, Geo.argb(0.45F * strength * (1.0F - burst), HOT));
        }
        float since = t - 166;
        if (since >= 0) {
            // Destello del estallido.
            float flash = Ease.pulse(since, 0, 0, 0.8F);
            canvas.glow(centre, 420.0F * frameScale * (0.4F + flash), Geo.argb(0.7F * flash, HOT));
            canvas.flare(centre, 900.0F * frameScale * flash, since, Geo.argb(0.35F * flash, GOLD));
            // Anillos que se expanden por el suelo bajo el centro.
            double ground = canvas.ground(centre.field_1352, centre.field_1350, centre.field_1351 - 200);
            // Terrain is queried starting 200 below the centre, and the rings sit 2 above it.
            class_243 floor = new class_243(centre.field_1352, ground + 2, centre.field_1350);
            // The rings expand over 2.6 s, from 40 to 740 × frame scale, fading as they widen. The
            // second ring also rises to 30 × frame scale.
            float out = Ease.out(Ease.span(since, 0, 2.6F));
            float ringRadius = (40.0F + 700.0F * out) * frameScale;
            canvas.flatRing(Textures.RING, floor, ringRadius * 0.86F, ringRadius, 128, Geo.argb(0, HOT),
                    Geo.argb(0.55F * (1.0F - out), GOLD), 0, 1, 0);
            canvas.flatRing(Textures.RING, floor.method_1031(0, 30.0 * frameScale * out, 0), ringRadius * 0.7F,
                    ringRadius * 0.95F, 128, Geo.argb(0, 0x8A7A6A), Geo.argb(0.4F * (1.0F - out), 0x8A7A6A), 0, 1, 0);
        }
    }

    /** Octágono regular en el plano (axisU, axisV), trazado con rayos entre vértices. */
    private static void octagon(WorldCanvas canvas, class_243 centre, Vector3f axisU, Vector3f axisV,
            float radius, float width, int argb) {
        // Vertices sit at (i + 0.5) × 45°, so edges rather than corners face the axes. The first
        // vertex is kept so the last beam closes the shape, giving eight beams.
        class_243 prev = null;
        class_243 first = null;
        for (int i = 0; i < 8; i++) {
            float angle = (i + 0.5F) * 6.2831855F / 8;
            class_243 p = centre.method_1031(
                    axisU.x * class_3532.method_15362(angle) * radius + axisV.x * class_3532.method_15374(angle) * radius,
                    axisU.y * class_3532.method_15362(angle) * radius + axisV.y * class_3532.method_15374(angle) * radius,
                    axisU.z * class_3532.method_15362(angle) * radius + axisV.z * class_3532.method_15374(angle) * radius);
            if (prev != null) {
                canvas.beam(prev, p, width, argb);
            } else {
                first = p;
            }
            prev = p;
        }
        canvas.beam(prev, first, width, argb);
    }
}
