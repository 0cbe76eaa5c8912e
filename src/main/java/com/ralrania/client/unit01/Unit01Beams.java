package com.ralrania.client.unit01;

import com.ralrania.client.film.Ease;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.render.fx.Billows;
import com.ralrania.strike.unit01.Unit01Site;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * Light, fire and smoke for the Unit-01 scene: the charge glows, the first shot and its sweep,
 * the thrown lance and its trench, the ray between the angel's eyes and the unit's chest, the
 * shot into the sky, the bursts, and the residual burn of the sweep.
 *
 * <p>Every method is a function of {@code (scene, t)}: all randomness is seeded from the strike
 * seed, so scrubbing back or restarting rebuilds the same picture.
 */
final class Unit01Beams {

    static final int CORE = 0xFFFFFF;
    static final int HOT = 0xFFE8CC;
    static final int GLOW = 0xFF7A34;
    static final int EDGE = 0xFF4E9A;
    static final int LANCE = 0xFF8A62;
    static final int EMBER = 0xFFB050;

    private static final int SMOKE_SHADOW = 0x4C463F;
    private static final int SMOKE_LIT = 0x9E9282;

    private static final class_243 STRAY_TO = new class_243(760, 190, -140);
    private static final float TRENCH = 110;

    private Unit01Beams() {
    }

    // ================================================================================= draw

    static void draw(WorldCanvas c, Unit01Scene sc) {
        float t = sc.t;
        Unit01Scene.Pose angel = sc.angel();
        if (angel != null) {
            // Charge glows before each shot.
            charge(c, sc, angel.socket("eyes"), Ease.window(t, 44, 47.7f, 0.5f) * sc.curve("angel.face", 0), t, 47.5f, 1f);
            // The palm glow keeps at least 30% of the window even when the palm curve is low.
            charge(c, sc, angel.socket("palmR"), Ease.window(t, 56.5f, 58.552f, 0.3f) * Math.max(0.3f, sc.curve("angel.palmR", 0)), t, 58.502f, 0.7f);
            // The eye charge dips to 25% around t = 107.5–108 before the ray fires.
            float stutter = 1 - 0.75f * Ease.window(t, 107.5f, 108, 0.12f);
            charge(c, sc, angel.socket("eyes"), Ease.window(t, 103.6f, 109.799995f, 1.5f) * stutter, t, 109.6f, 0.8f);
            charge(c, sc, angel.socket("palmR"), Ease.window(t, 182, 184.1f, 0.4f), t, 184, 0.7f);

            firstShot(c, sc, angel, t);
            lance(c, sc, angel, t);

            Unit01Scene.Pose unit = sc.unit();
            // The ray from the angel's eyes onto the unit's chest, stopping just short of it.
            if (unit != null && t > 109.5f && t < 115.9f) {
                float on = Ease.window(t, 109.6f, 115.6f, 0.12f) * (0.85f + 0.15f * class_3532.method_15374(t * 23));
                class_243 from = unit.socket("chest");
                class_243 toward = angel.socket("eyes").method_1020(from);
                // The ray stops 18 blocks short of the chest, on the side facing the eyes.
                class_243 to = from.method_1019(toward.method_1029().method_1021(18));
                ray(c, angel.socket("eyes"), to, 9 + 2.5f * Ease.span(t, 114.1f, 115.6f), on, t, 1f);
                // The spray restarts every 1.4 s, and the salt changes with each cycle so every
                // cycle is different. At t = 112.5 the cycle index is 2 and since is 0.1.
                sparks(c, sc, to, (t - 109.6f) % 1.4f, 1.4f, 30, 9100L + (long) ((t - 109.6f) / 1.4f));
                c.glow(to, 40 * on, Geo.argb(0.6f * on, HOT));
            }
            if (unit != null && t > 115.6f && t < 145.6f) {
                burst(c, sc, unit.socket("chest"), t - 115.6f, 60, 20903, false);
            }

            // The last shot, up into the sky.
            if (t > 183.9f && t < 228) {
                // The beam from the palm ends at 187.4, but the burst overhead goes on until 228.
                class_243 shoot = t < 187.4f ? angel.socket("palmR") : null;
                class_243 to = skyBurst(sc);
                if (shoot != null) {
                    float on = Ease.window(t, 184, 187, 0.1f) * (0.85f + 0.15f * class_3532.method_15374(t * 29));
                    class_243 toward = to.method_1020(shoot);
                    // The ray grows out of the palm over half a second.
                    float reach = Ease.out(Ease.span(t, 184, 184.5f));
                    ray(c, shoot, shoot.method_1019(toward.method_1021(reach)), 11, on, t, 0.8f);
                }
                if (t > 188) {
                    burst(c, sc, to, t - 188, 260, 23675, true);
                }
            }
        }

        residue(c, sc, t);
    }

    // ============================================================================== body fire

    /** Pulsing light at a body socket, with motes drawn in towards it as the shot nears. */
    private static void charge(WorldCanvas c, Unit01Scene sc, class_243 at, float strength, float t, float fire, float size) {
        if (strength <= 0.01f) return;
        float near = Ease.span(t, fire - 3.5f, fire); // rises to 1 at the moment of firing
        float pulse = 0.75f + 0.25f * class_3532.method_15374(t * (8 + 30 * near));
        c.glow(at, 18 * size * (0.6f + 0.8f * near) * pulse, Geo.argb(Math.min(1, 0.9f * strength), HOT));
        c.glow(at, 46 * size * (0.5f + near) * pulse, Geo.argb(0.4f * strength, GLOW));
        c.flare(at, 70 * size * near * pulse, t * 0.7f, Geo.argb(0.25f * strength * near, EDGE));

        // Motes falling in onto the socket.
        int motes = 48;
        for (int i = 0; i < motes; i++) {
            float speed = 0.6f + 0.9f * sc.strike.hash(5100L + i);
            // u cycles through [0, 1) and sets the radius from 60·size down to 0, so each mote
            // falls inwards. Motes fall up to three times faster as firing nears.
            float u = (t * speed * (1 + 2 * near) + sc.strike.hash(5200L + i)) % 1;
            float r = 60 * size * (1 - u);
            float a = sc.strike.hash(5300L + i) * 6.2831855f;
            // Elevation spans half a turn and azimuth a full turn, so the motes start on a whole
            // sphere.
            float b = (sc.strike.hash(5400L + i) - 0.5f) * 3.1415927f;
            class_243 p = at.method_1031(class_3532.method_15362(a) * class_3532.method_15362(b) * r, class_3532.method_15374(b) * r, class_3532.method_15374(a) * class_3532.method_15362(b) * r);
            // Motes fade in over the first 20% of the fall and turn HOT for the last 30%.
            c.glow(p, 1.6f + 2.4f * u, Geo.argb(0.8f * strength * Ease.span(u, 0, 0.2f),
                    u > 0.7f ? HOT : GLOW));
        }
        c.groundGlow(new class_243(at.field_1352, c.ground(at.field_1352, at.field_1350, at.field_1351 - 120.0), at.field_1350), 70 * size * near,
                Geo.argb(0.25f * strength * near, GLOW), 0.5);
    }

    // ========================================================================================= ray

    /**
     * A beam from {@code a} to {@code b}: a faint tinted column, layered sheaths around a white
     * core, motes running down it, and glows at both ends.
     */
    static void ray(WorldCanvas c, class_243 a, class_243 b, float width, float on, float t, float heat) {
        if (on <= 0) return;
        float flicker = 0.88f + 0.12f * class_3532.method_15374(t * 61) * class_3532.method_15374(t * 37);
        c.tint(a, b, width * 5.5f, width * 6.5f, Geo.argb(0.06f * on, 0x8A8070), Geo.argb(0.05f * on, 0x8A8070));
        c.beam(a, b, width * 4.2f, Geo.argb(0.22f * on, EDGE));
        c.beam(a, b, width * 2.2f * flicker, Geo.argb(0.7f * on, GLOW));
        c.beam(a, b, width * 1.0f, Geo.argb(0.95f * on, Geo.mix(GLOW, HOT, heat)));
        c.beam(a, b, width * 0.42f, Geo.argb(on, CORE));

        // Pulses marching down the core, one per 40 blocks of length (4 to 24).
        double length = a.method_1022(b);
        // For example, a 600-block ray gets 15 pulses and a 100-block ray is raised to 4.
        int pulses = class_3532.method_15340((int) (length / 40), 4, 24);
        for (int k = 0; k < pulses; k++) {
            // Pulses are evenly spaced and cover 3.1 ray lengths a second whatever the length.
            float u = (t * 3.1f + (float) k / pulses) % 1;
            c.glow(a.method_35590(b, u), width * (2.4f + 1.2f * class_3532.method_15374((u + t) * 9)), Geo.argb(0.4f * on, HOT));
        }

        c.glow(a, width * 9 * flicker, Geo.argb(0.7f * on, HOT));
        c.flare(a, width * 16, t * 1.3f, Geo.argb(0.35f * on, GLOW));
        c.glow(b, width * 12 * flicker, Geo.argb(0.85f * on, HOT));
        c.glow(b, width * 26, Geo.argb(0.35f * on, GLOW));
        // The glow is lifted one block so it sits just above the end point.
        c.flatGlow(b.method_1031(0, 1, 0), width * 18, Geo.argb(0.55f * on, GLOW));
    }

    /** Seventy sparks born over {@code life} seconds, each flying for 1.1 seconds under gravity. */
    static void sparks(WorldCanvas c, Unit01Scene sc, class_243 at, float since, float life, float spread, long salt) {
        if (since < 0 || since > life + 1.2f) return;
        class_5819 r = class_5819.method_43049(sc.strike.seed ^ salt);
        for (int i = 0; i < 70; i++) {
            float born = r.method_43057() * life;
            float age = since - born;
            float vx = (r.method_43057() - 0.5f) * spread;
            float vy = r.method_43057() * spread * 0.8f;
            float vz = (r.method_43057() - 0.5f) * spread;
            // This test comes after all four draws so every spark always uses the same four
            // numbers. Skipping earlier would shift the values of every later spark and make the
            // spray jump from frame to frame.
            if (age < 0 || age > 1.1f) continue;
            // Gravity pulls a spark 30·age² down, which is 36.3 blocks by the end of its 1.1 s.
            class_243 p = at.method_1031(vx * age, vy * age - 30 * age * age, vz * age);
            float fade = 1 - age / 1.1f;
            // A spark is white for its first 0.25 s, then ember.
            c.glow(p, 1.2f + 1.4f * fade, Geo.argb(0.95f * fade, age < 0.25f ? CORE : EMBER));
        }
    }

    // ================================================================================= the beams

    /** The first shot: the ray from the eyes reaching the ground and sweeping, with fire at its tip. */
    private static void firstShot(WorldCanvas c, Unit01Scene sc, Unit01Scene.Pose angel, float t) {
        if (t < 47.45f || t > 55.5f) return;
        class_243 eyes = angel.socket("eyes");
        float on = Ease.window(t, 47.5f, 55, 0.3f);
        // Where the tip is along the sweep right now.
        class_243 tip = sweepPoint(c, sc, Ease.span(t, 50, 55));
        // The beam grows from the eyes to the tip in 0.3 s. The fire below waits until it is 95%
        // there.
        float reach = Ease.out(Ease.span(t, 47.5f, 47.8f));
        ray(c, eyes, eyes.method_35590(tip, reach), 10, on, t, 1f);
        // Fire around the tip once the ray has reached the ground.
        if (reach > 0.95f) {
            // The seed changes 20 times a second, so the fire flickers but is the same whenever a
            // moment is revisited.
            class_5819 r = class_5819.method_43049(sc.strike.seed ^ (long) (t * 20));
            for (int i = 0; i < 6; i++) {
                class_243 p = tip.method_1031((r.method_43057() - 0.5f) * 30, r.method_43057() * 22, (r.method_43057() - 0.5f) * 30);
                c.billows.fire(c, p.field_1352, p.field_1351, p.field_1350, 10 + 12 * r.method_43057(), r.method_43057() * 6.2831855f, r.method_43048(16), Geo.argb(0.7f * on, GLOW));
            }
        }
    }

    /**
     * Where the swept tip is at parameter {@code u}: radius and angle interpolated between
     * {@code FIRE_1} and {@code SWEEP_END} the short way round, placed on the ground.
     */
    private static class_243 sweepPoint(WorldCanvas c, Unit01Scene sc, float u) {
        double r0 = Math.hypot(Unit01Site.FIRE_1.field_1352, Unit01Site.FIRE_1.field_1350);
        double r1 = Math.hypot(Unit01Site.SWEEP_END.field_1352, Unit01Site.SWEEP_END.field_1350);
        double a0 = Math.atan2(Unit01Site.FIRE_1.field_1350, Unit01Site.FIRE_1.field_1352);
        double a1 = Math.atan2(Unit01Site.SWEEP_END.field_1350, Unit01Site.SWEEP_END.field_1352);
        double r = class_3532.method_16436(u, r0, r1);
        // The angle difference is wrapped in degrees and turned back into radians, so the tip
        // turns the short way round. For example, from 170° to -170° it turns +20° rather than
        // -340°.
        double a = a0 + class_3532.method_15338((a1 - a0) * 57.2957763671875) * 0.01745329238474369 * u;
        return sc.onGround(c, Math.cos(a) * r, Math.sin(a) * r);
    }

    /**
     * The lance: a wind-up ring at the palm, a tracer from the hand to the hit point, an impact
     * flash and burst, then a trench of smaller bursts running on along the throw line.
     */
    private static void lance(WorldCanvas c, Unit01Scene sc, Unit01Scene.Pose angel, float t) {
        if (t < 56.45f || t > 104.554f) return;
        class_243 hit = sc.onGround(c, Unit01Site.FIRE_2.field_1352, Unit01Site.FIRE_2.field_1350);
        class_243 palm = angel.socket("palmR");

        // The wind-up ring before the throw.
        float rs = t - 57.535f;
        if (rs >= 0 && rs < 2.5f) {
            float f = Ease.pulse(rs, 0, 0, 0.9f);
            c.glow(palm, TRENCH * (0.3f + f), Geo.argb(0.9f * f, HOT));
            c.glow(palm, 40 * (0.5f + f), Geo.argb(Math.min(1, 1.3f * f), CORE));
            c.flare(palm, 260 * f, rs, Geo.argb(0.4f * f, EDGE));
            float out = Ease.out(Ease.span(rs, 0, 1.2f));
            c.flatRing(Textures.RING, palm, 20 + 160 * out, 30 + 180 * out, 64,
                    Geo.argb(0, HOT), Geo.argb(0.6f * (1 - out), GLOW), 0, 1, 0);
        }

        // Flying: a tracer from the hand to the hit point.
        if (t >= 58.502f && t < 60.149f) {
            // The head reaches the hit at 59.549, the same moment the impact flash starts.
            float u = Ease.span(t, 58.502f, 59.549f);
            float on = Ease.window(t, 58.502f, 59.999f, 0.08f);
            class_243 head = palm.method_35590(hit, u);
            ray(c, palm, head, 9 + 4 * u, on, t, 0.7f);
            c.glow(head, 46 * on, Geo.argb(0.8f * on, HOT));
            c.glow(head, 16 * on, Geo.argb(on, CORE));
        }

        // The impact flash, then the burst.
        float hs = t - 59.549f;
        if (hs >= 0 && hs < 0.6f) {
            float f = 1 - Ease.span(hs, 0, 0.6f);
            c.glow(hit.method_1031(0, 10, 0), 90 * f, Geo.argb(f, CORE));
        }

        float bs = t - 59.585f;
        // Returning here also holds back the trench, which starts no earlier than this burst.
        if (bs < 0f) return;
        burst(c, sc, hit.method_1031(0, 20, 0), bs, 150, 176551, false, 90);

        // The trench: ten bursts following one another along the throw direction, each with a
        // glowing groove back to the previous one.
        Unit01Scene.Pose then = sc.poseAt(1, 58.502f);
        class_243 palmThen = then != null ? then.socket("palmR") : palm;
        class_243 along = new class_243(hit.field_1352 - palmThen.field_1352, 0, hit.field_1350 - palmThen.field_1350);
        // If the hit is straight below the release point, fall back to +x instead of normalising a
        // zero vector.
        along = along.method_1027() < 1e-4 ? new class_243(1, 0, 0) : along.method_1029();
        int n = 10;
        // Each of the ten segments is 46 times the frame scale long.
        double length = 460 * sc.frame.scale();
        for (int k = 1; k <= n; k++) {
            // The trench bursts start 0.417 s apart: segment 1 at about 60.002, segment 10 at
            // 63.754.
            float at = class_3532.method_16439((float) k / n, 59.585f, 63.754f);
            float since = t - at;
            // Later segments start later, so nothing after this one has begun either.
            if (since < 0) break;
            class_243 seg = hit.method_1019(along.method_1021(length * k / n));
            seg = new class_243(seg.field_1352, c.ground(seg.field_1352, seg.field_1350, hit.field_1351 + 200) + 6, seg.field_1350);
            // The radius shrinks from 104 to 50 times the frame scale along the trench. Each
            // segment has its own salt so the smoke differs.
            burst(c, sc, seg, since, (TRENCH - 6 * k) * sc.frame.scale(), 176551 + k * 977L, false, 28);
            // The groove it left, glowing away.
            float glow = 1 - Ease.span(since, 0.5f, 14);
            if (glow > 0f) {
                class_243 prev = hit.method_1019(along.method_1021(length * (k - 1) / n));
                prev = new class_243(prev.field_1352, c.ground(prev.field_1352, prev.field_1350, hit.field_1351 + 200) + 2, prev.field_1350);
                c.beam(prev, seg, 24 * glow, Geo.argb(0.7f * glow, GLOW));
                c.beam(prev, seg, 9 * glow, Geo.argb(0.9f * glow, HOT));
            }
        }
    }

    /** The sky shot's far end: 260 blocks out from the palm along the arm, 1400 blocks up. */
    static class_243 skyBurst(Unit01Scene sc) {
        // A fixed pose at t = 185 keeps the far end still while the arm moves.
        Unit01Scene.Pose then = sc.poseAt(1, 185);
        if (then == null) return sc.site(0, 1500, 0);
        class_243 palm = then.socket("palmR");
        class_243 out = palm.method_1020(then.socket("shoulderR"));
        out = new class_243(out.field_1352, 0, out.field_1350);
        // An arm pointing straight down has no horizontal direction, so a fixed fallback is used.
        out = out.method_1027() < 1e-4 ? class_243.field_1353 : out.method_1029();
        return palm.method_1019(out.method_1021(260)).method_1031(0, 1400, 0);
    }

    // ================================================================================ detonations

    /** A blast: flash, a ground glow unless airborne, and shaded smoke with fire while it is hot. */
    static void burst(WorldCanvas c, Unit01Scene sc, class_243 at, float since, float radius, long salt, boolean airborne) {
        burst(c, sc, at, since, radius, salt, airborne, airborne ? 90 : 60);
    }

    /** As above, with the number of smoke puffs given explicitly. */
    static void burst(WorldCanvas c, Unit01Scene sc, class_243 at, float since, float radius, long salt, boolean airborne, int n) {
        float flash = Ease.pulse(since, 0, 0, 1.4f);
        c.glow(at, radius * 5 * (0.4f + flash), Geo.argb(0.85f * flash, HOT));
        c.glow(at, radius * 2.2f * (0.5f + flash), Geo.argb(Math.min(1, 1.2f * flash), CORE));
        c.flare(at, radius * 7 * flash, since * 0.3f, Geo.argb(0.35f * flash, EDGE));
        if (!airborne) {
            c.flatGlow(new class_243(at.field_1352, c.ground(at.field_1352, at.field_1350, at.field_1351 - 200) + 2, at.field_1350), radius * 3.5f, Geo.argb(0.5f * flash, GLOW));
        }

        // Shaded smoke through the billows pipeline.
        Billows.Sky sky = c.billows.sky;
        class_5819 r = class_5819.method_43049(sc.strike.seed ^ salt);
        for (int i = 0; i < n; i++) {
            // Each puff gets its own generator seeded from one draw of r. A puff that is skipped
            // still uses exactly one draw, so the puffs after it keep their values.
            class_5819 pr = class_5819.method_43049(r.method_43055());
            // Puffs start up to 0.6 s late and live 10 to 28 s.
            float delay = pr.method_43057() * 0.6f, life = 10 + pr.method_43057() * 18;
            float local = since - delay;
            if (local < 0 || local > life) continue;
            float u = local / life;
            float angle = pr.method_43057() * 6.2831855f;
            // Airborne puffs spread up and down; ground puffs roll out and rise.
            float tilt = airborne ? (pr.method_43057() - 0.5f) * 1.2f : 0;
            float out = radius * (0.3f + 1.2f * pr.method_43057()) * Ease.out(Math.min(1, u * 3));
            float rise = radius * (airborne ? 0.6f * pr.method_43057() + tilt : 0.3f + 2.4f * pr.method_43057()) * Ease.out(Math.min(1, u * 1.6f));
            // Smoke drifts 0.6 blocks per second along +x.
            double x = at.field_1352 + class_3532.method_15362(angle) * out + local * 0.6;
            double y = at.field_1351 + rise - (airborne ? 0 : radius * 0.3);
            double z = at.field_1350 + class_3532.method_15374(angle) * out;
            float puff = radius * (0.35f + 0.6f * Ease.out(Math.min(1, u * 2))) * (0.8f + 0.4f * pr.method_43057());
            float heat = 1 - Ease.span(local, 0.3f, 3.5f);
            // Alpha fades in over 0.25 s and fades out over the second half of the puff's life.
            float alpha = 0.85f * Ease.span(local, 0, 0.25f) * (1 - Ease.span(u, 0.5f, 1));
            // Lit and shadowed sides of the puff, shaded by the sky for its distance.
            double distance = c.camera.method_1022(new class_243(x, y, z));
            int litC = sky.smoke(class_3532.method_15362(angle), 0.8f, class_3532.method_15374(angle), SMOKE_SHADOW, SMOKE_LIT, heat * 0.6f, GLOW, distance);
            int shadowC = sky.smoke(class_3532.method_15362(angle), -0.4f, class_3532.method_15374(angle), SMOKE_SHADOW, SMOKE_LIT, heat, GLOW, distance);
            c.billows.smoke(c, x, y, z, puff, pr.method_43057() * 0.6f - 0.3f, pr.method_43048(16),
                    Geo.argb(alpha, litC), Geo.argb(alpha, Geo.scale(shadowC, 0.85f)));
            if (heat > 0.05f) {
                c.billows.fire(c, x, y, z, puff * 0.7f, pr.method_43057() * 6.2831855f + local, pr.method_43048(16), Geo.argb(0.8f * heat * alpha, GLOW));
            }
        }
    }

    // ================================================================================== residue

    /**
     * What the first shot leaves behind: a glowing trench and the swept path cooling to ember,
     * smoke rising from both, and motes drifting between the eyes and the sweep.
     */
    private static void residue(WorldCanvas c, Unit01Scene sc, float t) {
        float since = t - 47.5f;
        // Residue is drawn from 0.2 to 70 s after the first shot, that is for t from 47.7 to
        // 117.5.
        if (since < 0.2f || since > 70) return;
        class_243 g1 = sweepPoint(c, sc, 0);
        Unit01Scene.Pose angel = sc.angel();
        class_243 from = angel != null ? angel.pos : sc.site(0, 0, 0);
        // This is the horizontal heading from the angel, or from the site origin, to the first
        // hit.
        class_243 dir = new class_243(g1.field_1352 - from.field_1352, 0, g1.field_1350 - from.field_1350).method_1029();

        // The trench from the first hit, straight on along the angel's heading; it ploughs out
        // and then cools.
        class_243 end1 = g1.method_1019(dir.method_1021(TRENCH));
        float plough = Ease.out(Ease.span(since, 0.3f, 2.4f));
        // Both lines cool from t = 59 to t = 105.
        float cool = 1 - Ease.span(t, 59, 105);
        c.groundLine(g1, end1, 7, plough, Geo.argb(0.9f * cool, GLOW), 0.6);
        c.groundLine(g1, end1, 2.5f, plough, Geo.argb(0.9f * cool, HOT), 0.8);

        // The sweep's own path, as far as it has gone.
        float swept = Ease.span(t, 50, 55);
        int segments = 20;
        class_243 prev = sweepPoint(c, sc, 0);
        for (int k = 1; k <= segments; k++) {
            float u = (float) k / segments;
            // Stop at the first segment that starts beyond the sweep; the last drawn one is cut at
            // swept. With swept = 0.33, segment 7 is drawn ending at 0.33 and segment 8 breaks.
            if (u - 1f / segments > swept) break;
            class_243 next = sweepPoint(c, sc, Math.min(u, swept));
            // age is how long ago the tip passed this segment; the HOT core fades over the next 6
            // s.
            float age = t - class_3532.method_16439(u, 50, 55);
            float warm = cool * (1 - 0.5f * Ease.span(age, 0, 20));
            c.groundLine(prev, next, 7, 1, Geo.argb(0.85f * warm, GLOW), 0.6);
            c.groundLine(prev, next, 2.5f, 1, Geo.argb(0.8f * warm * (1 - Ease.span(age, 0, 6)), HOT), 0.8);
            prev = next;
        }

        // Smoke rising in repeating cycles from the trench and the swept path, thinning as
        // they cool.
        Billows.Sky tinter = c.billows.sky;
        int puffs = 150;
        for (int i = 0; i < puffs; i++) {
            // i % 50 gives three sets of 50 slots, each jittered within its slot, so u stays
            // within [0, 1).
            float u = class_3532.method_15363((i % 50 + sc.strike.hash(7000L + i)) / 50f, 0, 1);
            // Every third puff belongs to the trench, the rest to the swept path.
            boolean first = i % 3 == 0;
            // Trench puffs are born between 47.9 and 49.9, and path puffs as the tip passes them.
            float born = first ? 47.9f + u * 2 : class_3532.method_16439(u, 50, 55);
            // Path puffs appear only where the sweep has already reached.
            if (first ? false : u > swept) continue;
            float cycle = 9 + 5 * sc.strike.hash(7100L + i);
            float local = t - born;
            if (local < 0) continue;
            // Each column restarts every 9 to 14 s.
            float phase = (local % cycle) / cycle;
            // Columns thin out as the line cools.
            float strength = 1 - Ease.span(local, 12, 60);
            if (strength <= 0) continue;
            class_243 base = first ? g1.method_35590(end1, u) : sweepPoint(c, sc, u);
            float rise = 8 + 110 * phase;
            double x = base.field_1352 + phase * 18.0 + (sc.strike.hash(7150L + i) - 0.5f) * 14;
            double y = base.field_1351 + rise;
            double z = base.field_1350 + (sc.strike.hash(7160L + i) - 0.5f) * 14;
            float puff = 18 + 30 * phase;
            float alpha = 0.6f * strength * Ease.span(phase, 0, 0.15f) * (1 - Ease.span(phase, 0.6f, 1));
            double dist = c.camera.method_1022(new class_243(x, y, z));
            // For example, at local = 5 the heat is 0.4 times (1 − phase), and it is zero from
            // local = 15 on.
            float heat = Math.max(0, 0.6f - local * 0.04f) * (1 - phase);
            int lit = tinter.smoke(0, 0.8f, 0, SMOKE_SHADOW, SMOKE_LIT, heat, GLOW, dist);
            int shade = tinter.smoke(0, -0.4f, 0, SMOKE_SHADOW, SMOKE_LIT, heat, GLOW, dist);
            c.billows.smoke(c, x, y, z, puff, u * 6, i & 15,
                    Geo.argb(alpha, lit), Geo.argb(alpha, Geo.scale(shade, 0.85f)));
        }

        // Motes between the eyes and the sweep, drifting upwards and fading out.
        float motes = 1 - Ease.span(t, 55, 61);
        if (motes > 0 && angel != null) {
            class_243 eyes = angel.socket("eyes");
            for (int i = 0; i < 40; i++) {
                float u = sc.strike.hash(7300L + i);
                // Motes lie between the eyes and a random point on the swept part, rising 0.8
                // blocks a second since firing.
                class_243 p = eyes.method_35590(sweepPoint(c, sc, sc.strike.hash(7400L + i) * Ease.span(t, 50, 55)), u).method_1031(0, (t - 47.5f) * 0.8, 0);
                c.glow(p, 1.4f, Geo.argb(0.6f * motes * (0.5f + 0.5f * class_3532.method_15374(t * 7 + i)), EDGE));
            }
        }
    }
}
