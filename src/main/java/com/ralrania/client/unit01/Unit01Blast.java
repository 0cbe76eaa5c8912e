/*
 * Draws the procedural lights and effects of one blast sequence onto a WorldCanvas, driven by the
 * scene time sc.t and by keyed curves, sockets and a per-strike hash read from Unit01Scene. draw
 * calls every effect on every frame, and each effect returns early outside its own time window, so
 * the timeline lives entirely in the float bounds inside each method. Blast geometry (pillar foot,
 * front reach, cross height) is derived from sc.blast and anchored at sc.blastCentre snapped to
 * the canvas ground. Random-looking scatter comes from sc.strike.hash with a distinct integer
 * range per purpose, or from a Random seeded by the strike seed and time, so the same time always
 * reproduces the same picture.
 */
package com.ralrania.client.unit01;

import com.ralrania.Downfall;
import com.ralrania.client.film.Ease;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceLighting;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.render.fx.Billows;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

import org.joml.Vector3f;

/**
 * Procedural effects for the blast sequence: the giants' lights, the angel's
 * burst and overload, the pillar, the expanding front and the cross.
 */
final class Unit01Blast {

    /**
     * Texture layered inside the pillar's walls, scrolled faster than STREAMS so the two patterns
     * slide past each other.
     */
    private static final class_2960 VEINS =
            Downfall.id("textures/fx/unit01_veins.png");
    /**
     * Main pillar texture, used for its inner column, outer walls and rim layers.
     */
    private static final class_2960 STREAMS =
            Downfall.id("textures/fx/unit01_pillar.png");

    /**
     * Colours for the figures' eye, core and body lights and for the pillar's inner layers and
     * rim.
     */
    static final int EYES = 0xFFF6CC;
    static final int CORE_RED = 0xFF2418;
    static final int GOLD = 0xFFC23C;
    static final int GOLD_PALE = 0xFFE7A0;
    static final int CREAM = 0xFFF2E0;
    static final int RIM = 0xFF3EA8;

    /**
     * Colours for the pillar's outer haze, its seam rings and the embers above it.
     */
    static final int HAZE = 0x9A4CFF;
    static final int RING = 0xFF70C8;
    static final int EMBER = 0xFF9A3C;

    /**
     * Colours for the cross shaft, its arms and the dark streaks beside each segment.
     */
    static final int CROSS_CORE = 0xEEFF84;
    static final int CROSS_EDGE = 0x74FF36;
    static final int CROSS_DARK = 0x2E7A18;

    private Unit01Blast() {}

    /**
     * Calls every effect unconditionally; the time checks sit inside each one. Unit01Field.draw
     * runs between the angel's overload and the pillar.
     */
    static void draw(WorldCanvas c, Unit01Scene sc) {
        giants(c, sc);      // eye, body and core lights of both figures
        angelBurst(c, sc);  // 204.3-207.5: the angel's core bursts
        overload(c, sc);
        Unit01Field.draw(c, sc);
        pillar(c, sc);
        front(c, sc);
        cross(c, sc);
    }

    /** Lights drawn on the unit's and the angel's sockets. */
    private static void giants(WorldCanvas c, Unit01Scene sc) {
        // Lights of the unit; they are drawn only before 205 and again from 212, so nothing is
        // drawn for the unit in between.
        float t = sc.t;
        Unit01Scene.Pose unit01 = sc.unit();
        if (unit01 != null && (t < 205f || t >= 212f)) {
            // Before 205 the dissolve amount comes from Unit01Fx.dissolve; afterwards a smooth
            // ramp over 322.3–324.9 dims the eyes to nothing.
            float gone = t < 205f
                    ? Unit01Fx.dissolve(t)
                    : Ease.smooth(Ease.span(t, 322.3f, 324.9f));
            float eyes = sc.curve("unit01.eyes", 0f) * (1f - gone);
            if (eyes > 0.01f) {
                // Berserk ramps over 159–161.2 and widens the pre-blast eye glows: inner size
                // factor 4 to 8, outer 12 to 26.
                float berserk = Ease.span(t, 159f, 161.2f);
                // After the blast the eye glow is only shown where the head
                // faces the camera.
                boolean after = t >= 205f;
                // The head socket is only needed for the facing test after the blast, so it stays
                // null before 205 and is never read then.
                class_243 head = after ? unit01.socket("head") : null;
                // Camera position from the client's game renderer, used for the per-eye facing
                // test.
                class_243 camera = class_310.method_1551().field_1773
                        .method_19418().method_19326();
                for (String s : new String[]{"eyeL", "eyeR"}) {
                    class_243 eye = unit01.socket(s);
                    // Flicker runs from 0.84 to 1.0. Both socket names have four characters, so
                    // both eyes share the same phase.
                    float flick = 0.92f
                            + 0.08f * class_3532.method_15374(t * 23f + s.length());
                    if (after) {
                        // Dot product of the head-to-eye direction and the eye-to-camera
                        // direction, ramped between -0.1 and 0.35. An eye facing straight at the
                        // camera gives 1, so its glow shows fully; an eye pointing sideways or
                        // away gives 0 and is skipped.
                        float facing = Ease.smooth(Ease.span(
                                (float) eye.method_1020(head).method_1029()
                                        .method_1026(camera.method_1020(eye).method_1029()),
                                -0.1f, 0.35f));
                        if (facing <= 0.01f) continue;
                        // Eye values from 1.6 to 2.4 ramp in a white flare. Glow size stops
                        // growing at 1.6 and alpha stops at 1, so larger values only feed the
                        // flare.
                        float roar = Ease.span(eyes, 1.6f, 2.4f);
                        c.glow(eye, 3.4f * Math.min(eyes, 1.6f) * flick,
                                Geo.argb(Math.min(1f, eyes) * facing, EYES));
                        c.glow(eye, 9f * Math.min(eyes, 1.6f),
                                Geo.argb(0.35f * Math.min(1f, eyes) * facing, 0xFFD890));
                        if (roar > 0f) {
                            c.flare(eye, 16f * roar, t,
                                    Geo.argb(0.55f * roar * facing, 0xFFFFFF));
                        }
                        continue;
                    }
                    c.glow(eye, (4f + 4f * berserk) * Math.min(eyes, 1.6f) * flick,
                            Geo.argb(Math.min(1f, eyes), EYES));
                    c.glow(eye, (12f + 14f * berserk) * Math.min(eyes, 1.6f),
                            Geo.argb(0.35f * Math.min(1f, eyes),
                                    berserk > 0.5f ? 0xFFFFFF : 0xFFD890));
                    // Before the blast the flare starts at eyes = 1. For example, eyes = 1.5 gives
                    // a flare of size 15 at alpha 0.25.
                    if (eyes > 1f) {
                        // Eye values above 1 add a flare.
                        c.flare(eye, 30f * (eyes - 1f), t,
                                Geo.argb(0.5f * Math.min(1f, eyes - 1f), 0xFFFFFF));
                    }
                }
            }
            // Body glow only exists before the blast; after 205 body is 0 and the loop is skipped.
            float body = t < 205f ? sc.curve("unit01.glow", 0f) : 0f;
            if (body > 0.01f) {
                String[] source = {"chest", "pelvis", "head", "palmL", "palmR", "mouth"};
                for (int i = 0; i < source.length; i++) {
                    class_243 p = unit01.socket(source[i]);
                    // Each socket flickers at its own rate (13, 16.1, 19.2, … rad per second)
                    // between 0.2 and 1.0. Even sockets use GOLD and odd sockets use GOLD_PALE.
                    float flick = 0.6f + 0.4f
                            * class_3532.method_15374(t * (13f + i * 3.1f) + i);
                    c.glow(p, (14f + 10f * flick) * body,
                            Geo.argb(0.45f * body * flick,
                                    i % 2 == 0 ? GOLD : GOLD_PALE));
                }
            }
        }

        Unit01Scene.Pose angel = sc.angel();
        // Angel lights stop at 205, when angelBurst takes over the core.
        if (angel != null && t < 205f) {
            // The same curve is read with a different second argument before and after 24.
            float core = t < 24f
                    ? sc.curve("angel.core", 0.3f)
                    : sc.curve("angel.core", 0.6f);
            // Before 24 the angel is far off: the lights are scaled to the
            // figure's on-screen size and kept a minimum size with distance.
            float k = t < 24f
                    ? c.figureShrink(angel.mesh, angel.pos, angel.rot, angel.scale, angel.time)
                    : 1f;
            // Minimum glow size grows with camera distance, 1.5% of it. At 2000 units it is 30, so
            // the far core never shrinks below a visible dot before the k scaling.
            float far = t < 24f ? (float) c.camera.method_1022(angel.pos) * 0.015f : 0f;
            if (core > 0.01f) {
                // Unit01Fx.nearer moves the socket position using the same shrink factor k that
                // scales the glow sizes.
                class_243 p = Unit01Fx.nearer(c, angel.socket("core"), k);
                // The core flickers between 184.3 and 189.
                float flick = t > 184.3f && t < 189f
                        ? 0.5f + 0.5f * (class_3532.method_15374(t * 31f) > 0f ? 1f : 0.2f)
                        : 1f;
                // Violet ramps over 190–194.5 and moves both core glows and the local light from
                // the red end of the blend toward the violet end.
                float violet = Ease.span(t, 190f, 194.5f);
                // Between 184.3 and 189 the flicker is a square wave: 1.0 while the sine is
                // positive and 0.6 otherwise. Outside that window it stays at 1.
                c.glow(p, Math.max(16f * core * flick, far) * k,
                        Geo.argb(Math.min(1f, 0.8f * core * flick),
                                Geo.mix(CORE_RED, 0xA050FF, violet)));
                c.glow(p, Math.max(40f * core * flick, far * 2.5f) * k,
                        Geo.argb(0.25f * core * flick,
                                Geo.mix(0xFF5030, 0x8040F0, violet)));
                // At near range the core also lights its surroundings.
                if (t >= 24f) {
                    // The light source sits 5 units out along the angel's facing, in front of the
                    // core, so it falls on nearby surfaces.
                    class_243 light = p.method_1019(angel.facing().method_1021(5.0));
                    c.lighting.local(c.rel(light), new Vector3f(0f, -1f, 0f),
                            1f, SpaceLighting.ALL_ROUND, 110f, 26f, Geo.mix(CORE_RED, 0xA050FF, violet),
                            1.3f * core * flick);
                    // The charge before the burst adds a wider, stronger light.
                    float charge = Ease.span(t, 194.5f, 204.7f);
                    // During the 194.5–204.7 charge, a second light grows in radius from 260 to
                    // 460 and in strength from 1.2 to 4.2, times the flicker.
                    if (charge > 0f && t < 205f) {
                        c.lighting.local(c.rel(light), new Vector3f(0f, -1f, 0f),
                                1f, SpaceLighting.ALL_ROUND, 260f + 200f * charge, 60f, 0xA060FF,
                                (1.2f + 3f * charge) * flick);
                    }
                }
            }
            float face = t < 24f ? sc.curve("angel.face", 0f) : 0f;
            // The face glow is drawn only in the far phase, and only for meshes that define an
            // "eyes" socket.
            if (face > 0.01f && angel.mesh.socket("eyes") != null) {
                class_243 e = Unit01Fx.nearer(c, angel.socket("eyes"), k);
                c.glow(e, Math.max(9f * face, far * 0.6f) * k,
                        Geo.argb(Math.min(1f, 0.7f * face), 0xFFF4E0));
            }
        }
    }

    /** The angel's core swells, bursts and fades. */
    private static void angelBurst(WorldCanvas c, Unit01Scene sc) {
        float t = sc.t;
        if (t < 204.3f || t > 207.5f) return;
        // The pose is sampled no later than 204.98, so the burst stays pinned where the core was
        // just before 205.
        Unit01Scene.Pose angel = sc.poseAt(1, Math.min(t, 204.98f));
        // Returns quietly when the angel has no pose or its mesh has no core socket.
        if (angel == null || angel.mesh.socket("core") == null) return;
        class_243 core = angel.socket("core");
        // Three phases: swell over 204.3–205, burst over 205–205.7, then hold fades over
        // 205.7–207.5.
        float swell = Ease.span(t, 204.3f, 205f);
        float burst = Ease.span(t, 205f, 205.7f);
        float hold = 1f - Ease.span(t, 205.7f, 207.5f);
        // Swell grows the radius quadratically from 24 to 94; the burst then adds up to 420 more.
        // With both at full the radius is 514, the red halo 976 and the flare 1336.
        float r = 24f + 70f * swell * swell + 420f * Ease.smooth(burst);
        c.glow(core, r, Geo.argb(Math.min(1f, 0.95f * hold), 0xFFFFFF));
        c.glow(core, r * 1.9f, Geo.argb(0.55f * hold, CORE_RED));
        // The flare's alpha is halved as the burst completes, so the white and red glows dominate
        // the fade.
        c.flare(core, r * 2.6f, t, Geo.argb(0.45f * hold * (1f - 0.5f * burst), 0xFFD0C0));
    }

    /**
     * Effects of the angel charging before the burst, from 189.5 to 206: a heating core, arc
     * lightning, rising smoke, ground rings and circle, and a growing sphere with tilted rings.
     */
    private static void overload(WorldCanvas c, Unit01Scene sc) {
        float t = sc.t;
        Unit01Scene.Pose angel = sc.angel();
        if (angel == null || t < 189.5f || t > 206f) return;
        // Charge level u: 0.3 comes from the 190–194.5 ramp and 0.7 from the 198.5–204.7 ramp, so
        // u reaches 1 only once both have completed.
        float u = 0.3f * Ease.span(t, 190f, 194.5f)
                + 0.7f * Ease.span(t, 198.5f, 204.7f);
        class_243 core = angel.socket("core");
        class_243 foot = angel.pos;
        // Point on the ground below the angel's feet; the smoke, rings and ground circle are
        // anchored to it.
        class_243 ground = new class_243(foot.field_1352,
                c.ground(foot.field_1352, foot.field_1350, foot.field_1351), foot.field_1350);
        // Pulse ranges over 0.70–1.0 of the glow size. Its rate rises from 6 to 24 rad per second
        // as u goes from 0 to 1.
        float pulse = 0.85f + 0.15f * class_3532.method_15374(t * (6f + 18f * u));

        // The core heats up as the charge builds.
        c.glow(core, (6f + 150f * u * u) * pulse,
                Geo.argb(Math.min(1f, 0.4f + 0.6f * u), Geo.mix(0x8A3CFF, 0xF4E8FF, u * u)));
        c.glow(core, (20f + 260f * u * u) * pulse,
                Geo.argb(0.35f * u, Geo.mix(0x6A20E0, 0xC890FF, u)));
        c.flare(core, 60f + 400f * u * u, t * 0.5f,
                Geo.argb(0.3f * u, 0xB070FF));

        // Arc lightning between body sockets, sometimes down to the ground.
        String[] points = {"core", "eyes", "palmL", "palmR", "elbowL", "elbowR", "core"};
        // Seeded from the strike seed and the time in twelfths of a second, so the bolt layout
        // changes twelve times per second and is identical for the same t.
        class_5819 rnd = class_5819.method_43049(sc.strike.seed ^ (long) (t * 12f));
        // Bolt count rises from 2 at u = 0 to 12 at u = 1; the int cast truncates, so u = 0.55
        // gives 7.
        int bolts = 2 + (int) (u * 10f);
        for (int i = 0; i < bolts; i++) {
            // "core" appears twice in points, so each end picks it with probability 2 in 7.
            class_243 a = angel.socket(points[rnd.method_43048(points.length)]);
            // About 30% of bolts end at a random ground point within ±40 units of the feet instead
            // of another socket.
            class_243 b = rnd.method_43057() < 0.3f
                    ? ground.method_1031((rnd.method_43057() - 0.5f) * 80f, 0,
                        (rnd.method_43057() - 0.5f) * 80f)
                    : angel.socket(points[rnd.method_43048(points.length)]);
            // The same rnd is passed on, so bolt jitter draws continue the seeded sequence.
            bolt(c, a, b, 1.2f + 2f * u, Geo.argb(0.9f,
                    rnd.method_43056() ? 0xD8B8FF : 0xF0E4FF), rnd);
        }

        // Rising smoke with glowing motes around the angel.
        for (int i = 0; i < 70; i++) {
            // Seconds since 190; it drives each mote's climb phase.
            float y0 = t - 190f;
            // Climb phase col wraps through one cycle at 0.08–0.18 per second, offset per mote by
            // a hash. It sets the mote's height (up to 220·u), and adds up to 2 radians of swirl
            // to its angle.
            float col = ((y0 * (0.08f + 0.1f * sc.strike.hash(1100 + i)))
                    + sc.strike.hash(1200 + i)) % 1f;
            float ang = sc.strike.hash(1300 + i) * 6.2831855f + col * 2f;
            float rad = 20f + 160f * sc.strike.hash(1400 + i);
            // Motes sit on a circle of radius 20–180 around the feet, so the smoke column widens
            // with the hash spread rather than over time.
            class_243 at = ground.method_1031(class_3532.method_15362(ang) * rad, col * 220f * u,
                    class_3532.method_15374(ang) * rad);
            c.smoke(at, 2f + 4f * sc.strike.hash(1500 + i), t + i,
                    Geo.argb(0.9f * Ease.span(t, 190f, 193f), 0x3A3430));
            c.glow(at, 1.5f, Geo.argb(0.6f * u, 0xC8A0FF));
        }

        // Flat rings rising and expanding from the ground.
        for (int i = 0; i < 4; i++) {
            // Each ring's phase advances 0.6 per second, so one cycle lasts about 1.67 s. The four
            // rings are a quarter cycle apart. Over a cycle a ring rises from 2 to 62 units and
            // widens from 30 to 250, fading out as its phase nears 1.
            float r = ((t - 190f) * 0.6f + i * 0.25f) % 1f;
            c.flatRing(Textures.RING, ground.method_1031(0, 2.0 + 60.0 * r, 0),
                    30f + 220f * r, 36f + 230f * r, 96,
                    Geo.argb(0f, 0xFFFFFF), Geo.argb(0.35f * u * (1f - r), 0xC090FF),
                    0, 1f, 0f);
        }

        // A circle and glow on the ground at the angel's feet.
        float flash = Ease.span(t, 198f, 200f);
        // Flash over 198–200 widens the circle from 50 to 90 and thickens its line from 3 to 7.
        c.groundCircle(ground, 50f + 40f * flash, 3f + 4f * flash,
                Geo.argb(0.4f + 0.5f * u, 0xB070FF), 0.5, 0, 1f, 0f);
        c.groundGlow(ground, 120f + 200f * u, Geo.argb(0.45f * u, 0x9050F0), 0.5);

        // A growing sphere of light with tilted rings around the body.
        float burst = Ease.span(t, 200f, 204.7f);
        if (burst > 0f) {
            // Centre of the sphere, 0.45 of the figure's scale above its feet.
            class_243 heart = angel.pos.method_1031(0, angel.scale * 0.45, 0);
            c.glow(heart, 120f + 260f * burst,
                    Geo.argb(0.5f + 0.4f * burst, 0xF4ECFF));
            c.glow(heart, 300f + 500f * burst,
                    Geo.argb(0.35f * burst, 0xB080FF));
            for (int i = 0; i < 3; i++) {
                // Each ring's axis spins about the vertical with t. Its vertical part is 0, 0.25
                // and 0.5, so the three rings tilt by different amounts.
                Vector3f n = new Vector3f(class_3532.method_15362(i * 1.1f + t), 0.25f * i,
                        class_3532.method_15374(i * 1.1f + t)).normalize();
                // Horizontal direction perpendicular to the axis, from its cross product with up.
                // When that product collapses, the x axis is used instead.
                Vector3f e = new Vector3f(n).cross(0, 1, 0).normalize();
                if (e.lengthSquared() < 0.5f) e.set(1, 0, 0);
                c.ring(Textures.RING, heart, n.cross(e, new Vector3f()).normalize(), e,
                        130f + 90f * burst, 140f + 100f * burst, 96,
                        Geo.argb(0f, 0xFFFFFF), Geo.argb(0.5f * burst, 0xC8A0FF));
            }
        }
    }

    /** Jagged lightning between two points as a zigzag of beams. */
    static void bolt(WorldCanvas c, class_243 a, class_243 b, float width, int argb, class_5819 rnd) {
        // Seven segments; the six interior points are jittered and the last point is exactly b, so
        // every bolt meets both ends.
        int steps = 7;
        class_243 prev = a;
        // Jitter scales with the bolt's length. Each axis moves up to ±4% of it, so a 100-unit
        // bolt wanders up to ±4 units per axis.
        double spread = a.method_1022(b);
        for (int i = 1; i <= steps; i++) {
            class_243 mid = a.method_35590(b, (double) i / steps);
            // Only interior points get jitter; point i lies i/7 of the way from a to b before the
            // offset.
            if (i < steps) {
                mid = mid.method_1031((rnd.method_43057() - 0.5f) * (spread * 0.08),
                        (rnd.method_43057() - 0.5f) * (spread * 0.08),
                        (rnd.method_43057() - 0.5f) * (spread * 0.08));
            }
            c.beam(prev, mid, width, argb);
            // Each segment is drawn twice: a core beam in the given colour and a beam four times
            // as wide in a faint fixed halo colour.
            c.beam(prev, mid, width * 4f, Geo.argb(0.25f, 0xB090FF));
            prev = mid;
        }
    }

    // ------------------------------------------------------------- the blast

    /** Radius of the pillar's foot, from the blast size, clamped to 60-170. */
    private static float footRadius(Unit01Scene sc) {
        // For example, blast 200 gives 84. Blast 100 gives 42, raised to 60; blast 500 gives 210,
        // capped at 170.
        return class_3532.method_15363(sc.blast * 0.42f, 60f, 170f);
    }

    /**
     * The pillar's radius over its height u in [0,1]: full at the foot,
     * narrowing to nothing at the top.
     */
    private static float profile(float u, float foot) {
        // Heights outside [0,1] are clamped, so u > 1 gives 0 rather than a NaN from the power.
        u = class_3532.method_15363(u, 0f, 1f);
        // Computes foot · (1 − u^2.2)^0.55. For example, u = 0.5 gives about 0.87 · foot, and u =
        // 1 gives 0. The Math.max guards the base of the outer power against small negative
        // rounding.
        return foot * (float) Math.pow(Math.max(0.0, 1.0 - Math.pow(u, 2.2)), 0.55);
    }

    /**
     * The pillar of light rising from the blast centre: textured layered
     * slices, seam rings, embers and glowing motes.
     */
    private static void pillar(WorldCanvas c, Unit01Scene sc) {
        // Seconds since the blast at 205; the pillar runs for 26 s.
        float tt = sc.t - 205f;
        if (tt < 0f || tt > 26f) return;
        // Base of the pillar, 6 units below the ground at the blast centre, so the foot is buried
        // rather than floating on uneven terrain.
        class_243 cLocal = new class_243(sc.blastCentre.field_1352,
                c.ground(sc.blastCentre.field_1352, sc.blastCentre.field_1350, sc.blastCentre.field_1351) - 6.0,
                sc.blastCentre.field_1350);
        float foot = footRadius(sc);
        // Full height is 2.9 times the foot radius, for example 243.6 for a foot of 84.
        float H = foot * 2.9f;

        // Bright glow at the pillar's base as it appears; it is drawn before the early return
        // below.
        float appear = Ease.pulse(tt, 0f, 0f, 1f);
        c.glow(cLocal.method_1031(0, foot * 0.8, 0), foot * 6f * (0.5f + appear),
                Geo.argb(0.9f * appear, 0xFFFFFF));

        // Rise eases over 0.1–2.6 s and raises the height H2 from 35% to 100% of H.
        float rise = Ease.out(Ease.span(tt, 0.1f, 2.6f));
        float fade = 1f - Ease.span(tt, 17f, 22f);
        // From GRAB2 on the pillar pulses and narrows a little.
        float GRAB2 = 10f;
        // From GRAB2 the pillar pulses between 0.64 and 1.0 of its alpha. Over the next 6 s its
        // radius narrows by up to 10%.
        float pulse = tt > GRAB2 ? 0.82f + 0.18f * class_3532.method_15374((tt - GRAB2) * 4.2f) : 1f;
        float constrict = 1f - 0.10f * Ease.span(tt, GRAB2, GRAB2 + 6f);
        float a = fade * pulse;
        // Once fade reaches 0 (22 s after the blast) nothing past the appear glow is drawn.
        if (a <= 0f || rise <= 0f) return;
        float H2 = H * (0.35f + 0.65f * rise);

        // All texture layers scroll downward at 0.3 per second; the layers use different multiples
        // of it.
        float scroll = -tt * 0.3f;

        // The pillar is cut into 44 horizontal slices. Each slice's radius comes from the profile
        // at the slice's mid-height, so the stack follows the taper in steps.
        int N = 44;
        for (int i = 0; i < N; i++) {
            float u0 = i / (float) N, u1 = (i + 1) / (float) N;
            float um = (u0 + u1) * 0.5f;
            float breath = 1f + 0.03f * class_3532.method_15374(tt * 2f + i * 0.9f);
            // A slow ±3% breathing per slice, with a phase that shifts by 0.9 per slice, makes
            // ripples run along the height.
            float r = profile(um, foot) * constrict * breath;
            // Near the top the profile falls below 1 unit, and those slices are skipped.
            if (r < 1f) continue;

            // Slices fade out from the bottom up, each with some jitter.
            float topFrac = 1f - u0;
            // The wipe window depends on height. The slice at u0 = 0 starts at 19–21 s and ends at
            // 23 s, while the top slice starts at 16–18 s and ends at about 21 s, so upper slices
            // begin to wipe earlier.
            float lo = 16f + 3f * topFrac + 2f * sc.strike.hash(9_000 + i);
            float wipe = Ease.span(tt, lo, 21f + 2f * topFrac);
            float ai = a * (1f - wipe);
            if (ai <= 0.01f) continue;

            // Slice bounds are measured from the buried base and scale with the current height H2.
            double y0 = cLocal.field_1351 + H2 * u0, y1 = cLocal.field_1351 + H2 * u1;
            int seg = 48;

            // Six shells per slice, from the inside out: a streams wall at 0.90r, veins at 0.91r,
            // a cream column at 0.86r, a rim column at 1.02r, an outer wall at 1.05r and a soft
            // haze column at 1.3r.
            c.wall(STREAMS, cLocal, r * 0.90f, y0, y1, seg,
                    Geo.argb(0.92f * ai, 0xFFEEDC), Geo.argb(0.92f * ai, 0xFFEEDC),
                    0.4f, scroll + u0 * 0.4f);
            c.wall(VEINS, cLocal, r * 0.91f, y0, y1, seg,
                    Geo.argb(0.95f * ai, 0xFFFFFF), Geo.argb(0.95f * ai, 0xFFFFFF),
                    0.35f, scroll * 1.3f + u0 * 0.35f);
            c.column(STREAMS, cLocal, r * 0.86f, y0, y1, seg,
                    Geo.argb(0.22f * ai, CREAM), Geo.argb(0.22f * ai, CREAM),
                    0.4f, scroll + u0 * 0.4f);

            // Rim layers scroll at 0.8 and 0.7 of the base speed, so they drift against the inner
            // layers.
            c.column(STREAMS, cLocal, r * 1.02f, y0, y1, seg,
                    Geo.argb(0.55f * ai, RIM), Geo.argb(0.55f * ai, RIM),
                    0.4f, scroll * 0.8f + u0 * 0.4f);
            c.wall(STREAMS, cLocal, r * 1.05f, y0, y1, seg,
                    Geo.argb(0.35f * ai, 0xE040A0), Geo.argb(0.35f * ai, 0xE040A0),
                    0.4f, scroll * 0.7f);

            c.column(Textures.GLOW, cLocal, r * 1.3f, y0, y1, seg,
                    Geo.argb(0.18f * ai, HAZE), Geo.argb(0.18f * ai, HAZE),
                    1f, 0f);
        }

        // Three glows along the axis: a cream hot spot near the top and two broad halos around
        // mid-height.
        class_243 hot = cLocal.method_1031(0, H2 * 0.92, 0);
        c.glow(hot, foot * 1.4f, Geo.argb(0.35f * a, CREAM));
        c.glow(cLocal.method_1031(0, H2 * 0.45, 0), foot * 4.5f, Geo.argb(0.25f * a, RIM));
        c.glow(cLocal.method_1031(0, H2 * 0.5, 0), foot * 7.0f, Geo.argb(0.12f * a, HAZE));

        // Ground glow radius follows the blast size rather than the foot, so small blasts with a
        // clamped foot still scale their ground light.
        c.groundGlow(cLocal, sc.blast * 1.5f, Geo.argb(0.35f * a, 0xFF60B0), 0.5);
        c.flatGlow(cLocal.method_1031(0, 6, 0), foot * 2.5f, Geo.argb(0.6f * a, 0xFFB0E0));
        // A streak of light along the ground toward the viewer.
        Vector3f toEye = c.rel(cLocal).negate();
        // Horizontal distance from the pillar to the viewer, from the camera-relative base
        // position negated.
        float flat = (float) Math.sqrt(toEye.x * toEye.x + toEye.z * toEye.z);
        // The streak only appears when the viewer is more than two foot radii away horizontally,
        // which also keeps the division by flat away from zero.
        if (flat > foot * 2f) {
            class_243 near = cLocal.method_1031(toEye.x / flat * foot * 1.5, 0,
                    toEye.z / flat * foot * 1.5);
            // The streak runs from 1.5 foot toward the viewer, out to 80% of the distance or 9
            // foot, whichever is less. For foot 84 at distance 1000 it ends at 756.
            double reachOut = Math.min(flat * 0.8, foot * 9.0);
            class_243 far = cLocal.method_1031(toEye.x / flat * reachOut, 0,
                    toEye.z / flat * reachOut);
            c.groundLine(near, far, foot * 0.9f, 1f, Geo.argb(0.25f * a, 0xFF70C0), 0.6);
        }

        // Seam rings on the surface: start time, height, radius scale,
        // width scale, tilt and spin speed.
        float[][] seams = {
            {0.5f, 0.03f, 1.8f, 0.020f, 0.02f, 0.2f},
            {1.0f, 0.42f, 2.5f, 0.018f, 0.05f, -0.35f},
            {1.6f, 0.62f, 2.1f, 0.020f, 0.07f, 0.3f},
            {2.2f, 0.80f, 1.7f, 0.025f, 0.09f, -0.25f},
            {2.8f, 0.92f, 1.6f, 0.030f, 0.06f, 0.4f},
        };
        // Each seam ring appears at its start time: it grows from half to full radius over 1.6 s
        // and fades in over 0.3 s. It fades out between 12 + 4·height and 19 + 2·height seconds.
        for (float[] s : seams) {
            float st = tt - s[0];
            if (st < 0f) continue;
            float grow = Ease.out(Ease.span(st, 0f, 1.6f));
            float grew = Ease.span(st, 0f, 0.3f)
                    * (1f - Ease.span(tt, 12f + s[1] * 4f, 19f + s[1] * 2f));
            if (grew <= 0f) continue;
            double y = cLocal.field_1351 + H2 * s[1];
            // Radius follows the narrowed profile at the seam's height but never drops below 0.35
            // foot. This keeps the top seams wide even where the pillar tapers to nothing.
            float rad = Math.max(profile(s[1], foot) * constrict, foot * 0.35f)
                    * s[2] * (0.5f + 0.5f * grow);
            // Width is a fraction of the radius with a floor of 1.5 units. It is drawn as a faint
            // band at ±4 widths and a bright band at ±1 width.
            float thick = Math.max(1.5f, rad * s[3]);
            float ang = s[5] * tt;                               // slow spin
            Vector3f normal = new Vector3f(class_3532.method_15362(ang), class_3532.method_15374(s[4]),
                    class_3532.method_15374(ang)).normalize();
            Vector3f east = new Vector3f(-class_3532.method_15374(ang), class_3532.method_15374(s[4] * 0.6f),
                    class_3532.method_15362(ang)).normalize();
            class_243 at = new class_243(cLocal.field_1352, y, cLocal.field_1350);
            // The ring spins about the vertical at the row's spin speed, with the tilt value
            // raising the vertical part of both ring axes.
            c.ring(Textures.RING, at, normal, east, rad - thick * 4f, rad + thick * 4f, 160,
                    Geo.argb(0f, RING), Geo.argb(0.35f * grew * pulse, RING));
            c.ring(Textures.RING, at, normal, east, rad - thick, rad + thick, 160,
                    Geo.argb(0f, 0xFFFFFF), Geo.argb(0.95f * grew * pulse, 0xFFB0E4));
        }

        // Embers rising from the top of the pillar.
        for (int p = 0; p < 110; p++) {
            // Each ember loops on its own period of 3–6 s, starting at a hashed phase so they
            // don't rise in step.
            float period = 3f + 3f * sc.strike.hash(1700 + p);
            // local stays in [0, period) because tt is never negative here.
            float local = (tt + sc.strike.hash(1800 + p) * period) % period;
            float frac = local / period;
            float ang = sc.strike.hash(1900 + p) * 6.2831855f;
            // Embers start 0.85·H2 up and climb another 0.9·H2. Their distance from the axis grows
            // with progress, while their size and alpha shrink toward 0.
            float r = foot * 0.35f * sc.strike.hash(2000 + p)
                    * (0.3f + frac);                           // spread as they climb
            class_243 at = new class_243(cLocal.field_1352 + class_3532.method_15362(ang) * r,
                    cLocal.field_1351 + H2 * 0.85 + frac * H2 * 0.9,
                    cLocal.field_1350 + class_3532.method_15374(ang) * r);
            c.glow(at, 2.5f + 3f * (1f - frac), Geo.argb(0.95f * a * (1f - frac), EMBER));
        }

        // Motes climbing along the pillar's surface.
        for (int b = 0; b < 60; b++) {
            // Motes climb the whole height once every 2.5 s, each offset by a hash, hugging the
            // surface at 1.08 of the profile radius.
            float frac = ((tt * 0.4f) + sc.strike.hash(2050 + b)) % 1f;
            float ang = sc.strike.hash(2060 + b) * 6.2831855f;
            float r = profile(frac, foot) * 1.08f;
            class_243 at = new class_243(cLocal.field_1352 + class_3532.method_15362(ang) * r,
                    cLocal.field_1351 + H2 * frac,
                    cLocal.field_1350 + class_3532.method_15374(ang) * r);
            c.glow(at, 3.0f, Geo.argb(0.6f * a, 0xFFE0F0));
        }
    }

    // ------------------------------------------------------------- the front

    /**
     * The blast front: the expanding shock ring and the ring of smoke puffs
     * rolling out along the ground with it.
     */
    private static void front(WorldCanvas c, Unit01Scene sc) {
        // The front uses the same clock as the pillar, starting at 205.
        float tt = sc.t - 205f;
        // reach is 1.6 times the blast size, for example 320 for blast 200.
        float reach = sc.blast * 1.6f;
        // The ring expands at 90 units per second. It stops once it passes reach + 60, which for
        // blast 200 is after about 4.2 s.
        float r = tt * 90f;
        if (tt < 0f || r > reach + 60f) return;
        class_243 cLocal = new class_243(sc.blastCentre.field_1352,
                c.ground(sc.blastCentre.field_1352, sc.blastCentre.field_1350, sc.blastCentre.field_1351),
                sc.blastCentre.field_1350);
        // Fade starts at 70% of reach (224 for blast 200) and ends when the front is cut off at
        // reach + 60.
        float fade = 1f - Ease.span(r, reach * 0.7f, reach + 60f);

        // Shock ring drawn 10 units above the ground, spanning 0.94–1.04 of the current radius.
        c.flatRing(Textures.SHOCK, cLocal.method_1031(0, 10, 0), r * 0.94f, r * 1.04f, 128,
                Geo.argb(0f, 0xFFFFFF), Geo.argb(0.45f * fade, 0xFFE4F2), 0, 1f, 0f);

        Billows.Sky sky = c.billows.sky;
        // Puff count grows with the radius, 60 + 0.4·r, clamped to 60–180. For example, r = 100
        // gives 100 puffs.
        int puffs = class_3532.method_15340(60 + (int) (r * 0.4f), 60, 180);
        for (int p = 0; p < puffs; p++) {
            // Puffs are spread evenly round the circle, each nudged by up to 0.8 of a slot, so the
            // ring doesn't look gridded.
            float ang = (p + sc.strike.hash(2200 + p) * 0.8f) / puffs * 6.2831855f;
            float pr = r * (0.95f + 0.07f * sc.strike.hash(2300 + p));
            double x = cLocal.field_1352 + class_3532.method_15362(ang) * pr,
                    z = cLocal.field_1350 + class_3532.method_15374(ang) * pr;
            // Each puff is placed on the ground under its own position, so the ring follows the
            // terrain rather than the centre's height.
            double y = c.ground(x, z, cLocal.field_1351);
            // Puff size grows with the radius, 8 + 0.07·r, times a per-puff factor of 0.7–1.3.
            float sz = (8f + r * 0.07f) * (0.7f + 0.6f * sc.strike.hash(2400 + p));
            double d = c.camera.method_1022(new class_243(x, y, z));
            // Sky.smoke picks each puff's top and bottom colours from the sky along the puff's
            // outward direction. The upper sample is given a tint weighted by fade and the lower
            // one none, and both get the camera distance.
            int hi = sky.smoke(class_3532.method_15362(ang), 0.6f, class_3532.method_15374(ang),
                    0x3E3436, 0x8C7A80, 0.35f * fade, 0xFF80C0, d);
            int lo = sky.smoke(class_3532.method_15362(ang), -0.3f, class_3532.method_15374(ang),
                    0x3E3436, 0x8C7A80, 0f, 0, d);
            // Each puff is centred about half its size above the ground. It gets a hashed value in
            // ±0.3 and a variant index that cycles through 0–15.
            c.billows.smoke(c, x, y + sz * 0.45, z, sz,
                    sc.strike.hash(2500 + p) * 0.6f - 0.3f, p & 15,
                    Geo.argb(0.75f * fade, hi), Geo.argb(0.75f * fade, lo));
        }
    }

    /** The cross rising from the blast centre: a tapering shaft built from
     *  segments, arms that snap out at 230.5, and rising motes. Gone by 262. */
    private static void cross(WorldCanvas c, Unit01Scene sc) {
        float t = sc.t;
        // The cross is drawn only between 214.5 and 262.
        if (t < 214.5f || t > 262f) return;
        class_243 ground = new class_243(sc.blastCentre.field_1352,
                c.ground(sc.blastCentre.field_1352, sc.blastCentre.field_1350, sc.blastCentre.field_1351) - 2,
                sc.blastCentre.field_1350);
        // Full height is six times the blast size, clamped to 1200–2000. For example, blast 250
        // gives 1500.
        float H = class_3532.method_15363(sc.blast * 6f, 1200f, 2000f);

        // Three phases: the shaft rises over 214.5–230.5, the arms snap out over 230.5–231, and
        // the eviction runs over 251–261 and drives all fading and shrinking.
        float grow = Ease.inOut(Ease.span(t, 214.5f, 230.5f));    // shaft rises
        float arms = Ease.out(Ease.span(t, 230.5f, 231f));
        float evicted = Ease.span(t, 251f, 261f);
        // A slight flicker between 0.88 and 1.0, multiplied by the eviction fade.
        float fade = (1f - evicted) * (0.94f + 0.06f * class_3532.method_15374(t * 5f));
        // The shaft is thin until the arms appear, then widens.
        float base = H * 0.034f * (0.25f + 0.75f * arms) * (1f - 0.30f * evicted);
        float tip = H * 0.016f * (0.25f + 0.75f * arms) * (1f - 0.35f * evicted);
        // Apex and hilt rise with grow. The hilt stays at 0.78 of the shaft, where width()
        // switches from body to point.
        class_243 apex = ground.method_1031(0, H * grow, 0);
        class_243 hilt = ground.method_1031(0, H * 0.78 * grow, 0);
        int seg = 28;
        for (int i = 0; i < seg; i++) {
            float u0 = i / (float) seg, u1 = (i + 1) / (float) seg;
            // While fading, each segment drops out at its own moment.
            float spread = Ease.span(evicted, 0.2f + 0.7f * sc.strike.hash(6_000 + i), 1f);
            float ai = fade * (1f - spread);
            if (ai <= 0.01f) continue;
            // Segments interpolate straight from the ground point to the apex.
            class_243 p0 = ground.method_35590(apex, u0), p1 = ground.method_35590(apex, u1);
            // Widths are sampled at both segment ends, so adjacent segments share an edge width
            // and the taper stays continuous.
            float w0 = width(u0, base, tip), w1 = width(u1, base, tip);
            float flick = 0.12f * class_3532.method_15374(t * 3f + i * 1.7f);
            // Shaft layers from the outside in: a tinted sheath at 1.6w, a faint wide beam at 3w,
            // a flickering beam near 1.25w and a bright core at 0.8w.
            c.tint(p0, p1, w0 * 1.6f, w1 * 1.6f,
                    Geo.argb(0.45f * ai, CROSS_EDGE), Geo.argb(0.45f * ai, CROSS_EDGE));
            c.beam(p0, p1, w0 * 3.0f, w1 * 3.0f,
                    Geo.argb(0.12f * ai, CROSS_EDGE), Geo.argb(0.12f * ai, CROSS_EDGE));
            // The ±0.12 flicker is added at one end and subtracted at the other, so the beam's
            // width wobbles along its length.
            c.beam(p0, p1, w0 * (1.25f + flick), w1 * (1.25f - flick),
                    Geo.argb(0.55f * ai, CROSS_EDGE), Geo.argb(0.55f * ai, CROSS_EDGE));
            c.beam(p0, p1, w0 * 0.8f, w1 * 0.8f,
                    Geo.argb(0.9f * ai, CROSS_CORE), Geo.argb(0.9f * ai, CROSS_CORE));
            // A dark streak offset sideways from the segment.
            class_243 a = new class_243((sc.strike.hash(6_100 + i) - 0.5f) * w0 * 0.5f, 0,
                    (sc.strike.hash(6_200 + i) - 0.5f) * w0 * 0.5f);
            // The offset stays fixed per segment because it comes from the hash, and it reaches up
            // to ±0.25 of the segment's lower width.
            c.tint(p0.method_1019(a), p1.method_1019(a), w0 * 0.12f, w1 * 0.12f,
                    Geo.argb(0.35f * ai, CROSS_DARK), Geo.argb(0.35f * ai, CROSS_DARK));
        }
        // Bright flared base of the shaft and its glow on the ground.
        c.beam(ground, ground.method_1031(0, H * 0.05 * grow, 0), base * 2.4f, base,
                Geo.argb(0.7f * fade, CROSS_CORE), Geo.argb(0.7f * fade, CROSS_CORE));
        c.groundGlow(ground.method_1031(0, 2, 0), H * 0.15f, Geo.argb(0.3f * fade, CROSS_EDGE), 0.5);
        // The arms lie across the view direction, perpendicular to it.
        if (arms > 0f) {
            // Camera-relative position of the hilt; only its horizontal part sets the arms'
            // direction.
            Vector3f toward = c.rel(hilt);
            float len = (float) Math.sqrt(toward.x * toward.x + toward.z * toward.z);
            double armLen = H * 0.20 * arms * (1f - 0.25f * evicted);
            // The arms are turned 90° from the horizontal view direction, (−z, x), so they always
            // face the viewer broadside. When the viewer is straight above or below, they fall
            // back to the x axis.
            class_243 span = len < 0.001f
                    ? new class_243(armLen, 0, 0)
                    : new class_243(-toward.z / len * armLen, 0, toward.x / len * armLen);
            // armLen is 0.2·H (300 for H = 1500) and shrinks by a quarter during eviction. Arm
            // width comes from the shaft's tip width and halves during eviction.
            float armW = tip * 1.3f * (1f - 0.5f * evicted);
            // Arms fade out over 0.3–0.9 of the eviction, faster than the whole shaft.
            float held = fade * (1f - Ease.span(evicted, 0.3f, 0.9f));
            // Each arm is drawn in both directions from the hilt with three layers: tinted sheath,
            // wide faint beam and bright core. All of them taper toward the ends.
            c.tint(hilt, hilt.method_1019(span), armW * 1.5f, armW * 0.2f,
                    Geo.argb(0.5f * held, CROSS_EDGE), Geo.argb(0.2f * held, CROSS_EDGE));
            c.tint(hilt, hilt.method_1020(span), armW * 1.5f, armW * 0.2f,
                    Geo.argb(0.5f * held, CROSS_EDGE), Geo.argb(0.2f * held, CROSS_EDGE));
            c.beam(hilt, hilt.method_1019(span), armW * 2.6f, armW * 0.3f,
                    Geo.argb(0.4f * held, CROSS_EDGE), Geo.argb(0.1f * held, CROSS_EDGE));
            c.beam(hilt, hilt.method_1020(span), armW * 2.6f, armW * 0.3f,
                    Geo.argb(0.4f * held, CROSS_EDGE), Geo.argb(0.1f * held, CROSS_EDGE));
            c.beam(hilt, hilt.method_1019(span), armW, armW * 0.1f,
                    Geo.argb(0.95f * held, CROSS_CORE), Geo.argb(0.5f * held, CROSS_CORE));
            c.beam(hilt, hilt.method_1020(span), armW, armW * 0.1f,
                    Geo.argb(0.95f * held, CROSS_CORE), Geo.argb(0.5f * held, CROSS_CORE));
            // A flash where the arms meet as they appear.
            float bang = Ease.pulse(t, 230.5f, 0.05f, 1.2f);
            // Flash where the arms meet, from Ease.pulse around 230.5. Its size runs up to 0.35·H,
            // and a small constant share follows held.
            c.glow(hilt, H * (0.1f + 0.25f * bang),
                    Geo.argb(Math.min(1f, 0.6f * bang + 0.15f * held), CROSS_CORE));
        }

        // Broad faint glow whose height follows the shaft but is capped at 260.
        c.glow(ground.method_1031(0, Math.min(H * grow, 260), 0), H * 0.4f,
                Geo.argb(0.1f * fade, CROSS_EDGE));
        // Motes rising around the shaft.
        for (int i = 0; i < 70; i++) {
            // Motes loop every 6–12 s at a hashed phase and climb to 0.9 of the current shaft
            // height. Their distance from the axis is 1.5–5.5 times base, and they fade as they
            // rise.
            float period = 6f + 6f * sc.strike.hash(6_300 + i);
            float frac = (t + sc.strike.hash(6_400 + i) * period) % period / period;
            float ang = sc.strike.hash(6_500 + i) * 6.2831855f;
            float rad = base * (1.5f + 4f * sc.strike.hash(6_600 + i));
            class_243 at = new class_243(ground.field_1352 + class_3532.method_15362(ang) * rad,
                    ground.field_1351 + H * 0.9 * frac * grow,
                    ground.field_1350 + class_3532.method_15374(ang) * rad);
            c.glow(at, 3f, Geo.argb(0.7f * fade * (1f - frac),
                    i % 3 == 0 ? CROSS_CORE : CROSS_EDGE));
        }

    }

    /** The shaft's width over its height u: a flared foot, a long taper to
     *  the waist, then a fine point. */
    private static float width(float u, float base, float tip) {
        // Three linear pieces. Up to u = 0.06 the width shrinks from 2·base to base; up to 0.78 it
        // goes from base to tip; then it narrows to 0.12·tip at the apex. For example, u = 0.42 is
        // exactly halfway between base and tip.
        if (u < 0.06f) return class_3532.method_16439(u / 0.06f, base * 2.0f, base);      // flared foot
        if (u < 0.78f) return class_3532.method_16439((u - 0.06f) / 0.72f, base, tip);     // body
        return class_3532.method_16439((u - 0.78f) / 0.22f, tip, tip * 0.12f);             // point
    }
}
