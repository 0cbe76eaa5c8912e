/*
 * Draws a timed Moon strike from a time t in seconds, and plays its sounds, camera shake and
 * screen flash. Most pieces are placed around base(), the block-centred point on the strike's
 * surface. draw() picks stages by t: landing rings from 0.35 s, the Moon from 11.5 s, and impact
 * effects from 22 s, which fireball() and plume() help build. Random values come from generators
 * re-seeded with the strike's seed on every call, so each frame rebuilds the same puffs and only t
 * moves them. cues() needs the previous and current times so that each sound fires once.
 */
package com.ralrania.client.render.fx;

import com.ralrania.client.atmosphere.AtmosFrame;
import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.strike.MoonfallStrike;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_5819;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Moonfall strike effect: landing rings on the target, the Moon falling and
 * heating up, then the impact flash, fireball, shockwave ring, dust curtain
 * and a rising smoke plume, plus the matching sounds, camera shake and flash.
 */
public final class MoonfallFx {

    /**
     * Colour constants in 0xRRGGBB form, passed to Geo.argb with an alpha or blended with Geo.mix.
     */
    public static final int BONE = 0xE6E2D8;
    public static final int DUST = 0x9A948A;
    public static final int ASH = 0x4A4642;
    public static final int EMBER = 0xFF8A30;
    public static final int WHITE_HOT = 0xFFF4E4;

    /** Seconds the Moon takes to fall to the ground. */
    public static final float FALL = 8.5f;

    /**
     * Dark and lit smoke colours handed to the sky's smoke colouring for each plume puff.
     */
    private static final int SMOKE_SHADOW = 0x1E1B19;
    private static final int SMOKE_LIT = 0x9C948A;
    /**
     * Fixed light direction for the Moon sphere, normalized once; draw() turns it toward straight
     * down as the Moon heats.
     */
    private static final Vector3f SUNLIGHT = new Vector3f(0.35f, 0.85f, 0.25f).normalize();

    private MoonfallFx() {
    }

    /**
     * Floors the target's horizontal coordinates and adds 0.5 to centre on a block, so -3.2
     * becomes -4 + 0.5 = -3.5; the height is the strike's surfaceY.
     */
    public static class_243 base(ClientStrike s) {
        return new class_243(class_3532.method_15357(s.target.field_1352) + 0.5, s.surfaceY,
                class_3532.method_15357(s.target.field_1350) + 0.5);
    }

    /**
     * Never below 48, so a strike of size 30 still gets a Moon of size 48.
     */
    public static float moonSize(ClientStrike s) {
        return Math.max(48f, s.params.size());
    }

    /** Where the Moon starts its fall. */
    private static class_243 start(ClientStrike s) {
        class_243 out = class_243.method_1030(0f, s.yaw);
        float size = moonSize(s);
        Vector3fc m = AtmosFrame.moonDirection();
        // Above 0.12, the start is 4000 units out along the normalized Moon direction; otherwise
        // it is size * 3 back along the strike yaw and size * 6.5 up, which is 144 back and 312 up
        // at size 48.
        if (m.y() > 0.12f) {
            // The sky Moon is up: fall from its direction.
            return base(s).method_1019(new class_243(m.x(), m.y(), m.z()).method_1029().method_1021(4000d));
        }
        return base(s).method_1020(out.method_1021(size * 3.0)).method_1031(0.0, size * 6.5, 0.0);
    }

    /** The Moon's center at this moment of the fall. */
    public static class_243 moonAt(ClientStrike s, float t) {
        // The fall runs from 13.5 s to 22 s, the 8.5 s held in FALL.
        float u = Ease.span(t, 13.5f, 22f);
        // The end point is 0.85 of the Moon size above base, not base itself.
        class_243 rest = base(s).method_1031(0.0, moonSize(s) * 0.85, 0.0);
        class_243 from = start(s);
        // Accelerating fall.
        return from.method_35590(rest, Math.pow(u, 2.4));
    }

    /**
     * Each stage is gated only on t, so stages overlap: the rings run until 22 s, while the Moon
     * shows from 11.5 s.
     */
    public static void draw(WorldCanvas c, ClientStrike s, float t) {
        float r = s.params.size();
        class_243 base = base(s);
        double ground = s.surfaceY;

        // 1. Landing rings ramp up for a long beat before anything falls.
        if (t >= 0.35f && t < 22f) {
            float on = Ease.span(t, 0.35f, 0.75f);
            // Alpha and radius scale with grow, and 0.001 is added so the radius factor never
            // drops to zero.
            float grow = Ease.out(Ease.span(t, 0.55f, 2.1499999f));
            c.groundCircle(base, r, 0.5f + r * 0.004f, Geo.argb(0.5f * on * grow, BONE), 0.25,
                    8, 0.85f * grow + 0.001f, t * 0.003f);
            c.groundCircle(base, 4f, 0.4f, Geo.argb(0.6f * on, BONE), 0.15, 4, 0.7f, t * 0.3f);
        }

        // 2. The falling Moon.
        if (t >= 11.5f && t < 22f) {
            // Before 13.5 s the Moon is drawn at the u = 0 end of its path while shown fades it
            // in.
            float u = Ease.span(t, 13.5f, 22f);
            class_243 m = moonAt(s, t);
            float size = moonSize(s);

            // Surface heat: white overhead, warming toward orange and lit
            // from below as it nears the ground.
            float heat = Ease.span(u, 0.5f, 0.82f);
            float shown = Ease.span(t, 11.5f, 13f);
            class_4588 vc = c.solidTex(Textures.MOON);
            // At full heat the tint is white blended 60% toward orange.
            int tint = Geo.mix(0xFFFFFF, 0xFFB070, 0.6f * heat);
            org.joml.Vector3f light = new org.joml.Vector3f(SUNLIGHT)
                    .lerp(new org.joml.Vector3f(0f, -1f, 0f), heat).normalize();
            // Ambient brightness rises from 0.28 to 0.58 with heat.
            Geo.sphere(vc, c.rel(m), size, 48, 96, light, 0.28f + 0.3f * heat, tint, shown, t * 0.004f);

            if (heat > 0f) {
                c.sprite(Textures.HALO, m, size * 1.4f, 0f, Geo.argb(0.75f * heat, EMBER));
                // Glow under the Moon and on the target ground.
                class_243 under = m.method_1023(0.0, size * 0.92, 0.0);
                c.glow(under, size * 2.4f, Geo.argb(0.7f * heat, EMBER));
                c.glow(under, size * 1.2f, Geo.argb(0.9f * heat, WHITE_HOT));
                c.flatGlow(base, size * 1.6f, Geo.argb(0.45f * heat, EMBER));
                // Smoke rising off the hot surface.
                class_5819 rs = class_5819.method_43049(s.seed);
                for (int i = 0; i < 24; i++) {
                    float a = rs.method_43057() * 6.2831855f;
                    // The modulo wraps rise into 0..1, so each puff loops upward at 0.4 to 0.9
                    // cycles per second with its own phase, fading as it climbs and turning from
                    // ember to ash past 0.4.
                    float rise = (t * (0.4f + rs.method_43057() * 0.5f) + rs.method_43057()) % 1f;
                    class_243 p = m.method_1031(Math.cos(a) * size * 1.02, -size * 0.3 + rise * size * 1.4,
                            Math.sin(a) * size * 1.02);
                    c.smoke(p, size * (0.12f + 0.2f * rise), rs.method_43057() * 6f,
                            Geo.argb(0.35f * heat * (1f - rise), rise < 0.4f ? EMBER : ASH));
                }
            }

            float shade = Ease.span(u, 0.7f, 1f);
            if (shade > 0f) {
                c.flatGlow(base, size * 1.1f, Geo.argb(0f * shade, ASH));
            }
        }

        // 3. Impact: flash, fireball, shockwave ring, dust curtain and rising plume.
        if (t >= 22f) {
            // From here the times are measured from impact, so the stage timings below start at
            // zero.
            float since = t - 22f;              // continuous seconds after impact
            // With r = 100 the fireball size is 80; small strikes are kept at 16 or more.
            float ballSize = Math.max(16f, r * 0.8f); // fireball size
            class_243 b = base;

            // White-hot flash right at impact.
            float flash = Ease.pulse(t, 22f, 0f, 1.1f);
            if (flash > 0f) {
                c.glow(b.method_1031(0.0, r * 0.3, 0.0), 120f + r * 3.5f * flash, Geo.argb(0.95f * flash, WHITE_HOT));
            }

            fireball(c, s, b, ballSize, since);

            // Crater shockwave: dust ring racing out over the ground.
            float reach = r * MoonfallStrike.GUST_REACH;
            // The ring grows at 180 units per second and stops at reach; with reach 360 it stops
            // at 2 s.
            float rr = Math.min(reach, 180f * since);
            // Fading starts only once the ring has reached full size and ends 2.5 s later.
            float shockFade = 1f - Ease.span(since, reach / 180f, reach / 180f + 2.5f);
            if (shockFade > 0f && rr > 4f) {
                float h = 10f + r * 0.12f;
                // Segments follow the ring size, clamped to 32..256: rr = 100 gives 80.
                int seg = class_3532.method_15340((int) (rr * 0.8f), 32, 256);
                c.wall(Textures.DUST, b, rr * 1.01f, ground - 3, ground + 2 * h, seg,
                        Geo.argb(0.8f * shockFade, DUST), Geo.argb(0f, DUST), 0.02f, t * 0.3f);
                // Streak column riding the ring.
                c.column(Textures.STREAK, b, rr, ground - 2, ground + h, seg,
                        Geo.argb(0.85f * shockFade, BONE), Geo.argb(0f, DUST), 0.05f, -t * 2f);
                c.flatRing(Textures.RING, b.method_1031(0.0, 1.0, 0.0), rr * 0.84f, rr * 1.02f, 128,
                        Geo.argb(0f, DUST), Geo.argb(0.6f * shockFade, WHITE_HOT), 0, 1f, 0f);
                // Smoke puffs riding the ring.
                int count = class_3532.method_15340((int) (rr / 4f), 12, 140);
                for (int i = 0; i < count; i++) {
                    // Each puff takes its slot around the circle by index, shifted by a per-index
                    // hash value; the hashes give the same placement every frame.
                    float a = (i + s.hash(i * 3L)) / count * 6.2831855f;
                    double ir = rr * (1d + 0.03 * s.hash(i));
                    class_243 p = new class_243(b.field_1352 + Math.cos(a) * ir, ground + 2 + s.hash(i * 9L) * h,
                            b.field_1350 + Math.sin(a) * ir);
                    c.smoke(p, 6f + h * 0.6f, s.hash(i * 5L) * 6f, Geo.argb(0.5f * shockFade, DUST));
                }
            }

            // Dust curtain rising around the impact site.
            float curtain = Ease.span(since, 0.2f, 0.8f) * (1f - Ease.span(since, 4f, 9f));
            // The curtain rises over 0.2 to 0.8 s and fades out from 4 to 9 s.
            if (curtain > 0f) {
                float rise = Ease.out(Ease.span(since, 0.2f, 5f));
                c.wall(Textures.DUST, b, r * (0.75f + 0.35f * rise), ground,
                        ground + r * (0.3f + 0.9f * rise), 96,
                        Geo.argb(0.6f * curtain, DUST), Geo.argb(0f, DUST), 0.01f, since * 0.15f);
            }

            plume(c, s, b, ballSize, since);

            // Lingering warm glow at the impact site.
            float glow = 1f - Ease.span(since, 8f, 70f);
            // The glow fades between 8 and 70 s after impact.
            c.glow(b.method_1031(0.0, 3.0, 0.0), 10f + r * 0.25f, Geo.argb(0.55f * glow, EMBER));
        }
    }

    /** Expanding fireball in the first seconds after impact. */
    private static void fireball(WorldCanvas c, ClientStrike s, class_243 b, float ballSize, float since) {
        // Brightest at impact, gone after a few seconds.
        float fire = 1f - Ease.span(since, 0.4f, 3.4f);
        if (fire <= 0f) {
            return;
        }

        // XOR with 0x51 gives a stream that differs from the other effects but repeats every frame
        // for the same strike.
        class_5819 rs = class_5819.method_43049(s.seed ^ 0x51L);

        // Rising glow plus fire puffs, cooling from white-hot through ember to dark red.
        c.glow(b.method_1031(0.0, ballSize * (0.4f + since * 0.8f), 0.0), ballSize * (1.6f + 2.4f * Ease.out(Math.min(1f, since))),
                Geo.argb(0.7f * fire, EMBER));
        // With ballSize 80 this draws 20 + 40 = 60 puffs.
        int count = 20 + (int) (ballSize * 0.5f);
        for (int i = 0; i < count; i++) {
            org.joml.Vector3f dir = new org.joml.Vector3f(rs.method_43057() - 0.5f, rs.method_43057() * 0.8f,
                    rs.method_43057() - 0.5f).normalize();
            // Spread grows quickly during the first second, and each puff reaches between 40% and
            // 100% of it.
            float reach = ballSize * (0.2f + 1.1f * Ease.out(Math.min(1f, since * 1.2f))) * (0.4f + rs.method_43057() * 0.6f);
            double x = b.field_1352 + dir.x * reach;
            // The whole ball lifts by half its size each second.
            double y = b.field_1351 + dir.y * reach + since * ballSize * 0.5f;
            double z = b.field_1350 + dir.z * reach;
            float size = ballSize * (0.3f + rs.method_43057() * 0.3f) * (0.7f + 0.5f * Ease.out(Math.min(1f, since * 2f)));
            // White-hot under 0.3 s, then a blend from 0xFFC040 to ember until 1 s, then toward
            // dark red, reached fully at 2.8 s.
            int col = since < 0.3f ? WHITE_HOT : since < 1f ? Geo.mix(0xFFC040, EMBER, (since - 0.3f) / 0.7f)
                    : Geo.mix(EMBER, 0xC02808, Math.min(1f, (since - 1f) / 1.8f));
            c.billows.fire(c, x, y, z, size, rs.method_43057() * 6.2831855f + since * 0.8f,
                    rs.method_43048(16), Geo.argb(0.8f * fire, col));
        }
    }

    /** Smoke plume climbing from the impact; most puffs form the spreading head. */
    private static void plume(WorldCanvas c, ClientStrike s, class_243 b, float ballSize, float since) {
        // Delays reach at most 1.4 s and lives at most 30 s, so every puff has expired by 31.4 s;
        // past 60 s the loop is skipped outright.
        if (since > 60f) {
            return;
        }
        Billows.Sky sky = c.billows.sky;
        class_5819 root = class_5819.method_43049(s.seed ^ 0x77L);
        // Clamped to 40..150: ballSize 80 gives 88 puffs.
        int count = class_3532.method_15340(40 + (int) (ballSize * 0.6f), 40, 150);
        // The plume top is 3.4 times the fireball size, capped at 520.
        float top = Math.min(520f, ballSize * 3.4f);
        for (int i = 0; i < count; i++) {
            // Each puff gets its own generator seeded from the root stream, so changing the draws
            // inside one puff does not alter any other puff.
            class_5819 rs = class_5819.method_43049(root.method_43055());
            float delay = rs.method_43057() * 1.4f;
            float life = 16f + rs.method_43057() * 14f;
            float age = since - delay;
            if (age < 0f || age > life) {
                continue;
            }
            float u = age / life;
            org.joml.Vector3f dir = new org.joml.Vector3f(rs.method_43057() - 0.5f, 0.5f + rs.method_43057() * 0.5f,
                    rs.method_43057() - 0.5f).normalize();
            // About 60% of puffs form the high, wide cap; the rest fill the stem below it.
            boolean cap = rs.method_43057() < 0.6f;
            float y = top * (cap ? 0.75f + 0.25f * rs.method_43057() : 0.1f + 0.6f * rs.method_43057())
                    * Ease.out(Math.min(1f, u * 1.6f));
            float reach = ballSize * (cap ? 0.4f + 2.4f * Ease.span(u, 0.25f, 0.9f) : 0.3f + 0.9f * Ease.out(Math.min(1f, u * 2f)))
                    * (0.3f + 0.7f * rs.method_43057());
            double x = b.field_1352 + dir.x * reach + age * 0.6;   // drifts sideways over time
            double z = b.field_1350 + dir.z * reach;
            float size = ballSize * (cap ? 0.5f + 0.9f * Ease.out(Math.min(1f, u * 2f)) : 0.35f + 0.4f * u)
                    * (0.8f + 0.4f * rs.method_43057());
            // Fades in over the first 0.4 s of a puff's life and out over the last 40% of it.
            float fade = 0.8f * Ease.span(age, 0f, 0.4f) * (1f - Ease.span(u, 0.6f, 1f));
            // Fire lighting on the puff lasts only until about 3.5 s of its age.
            float lit = 1f - Ease.span(age, 0.3f, 3.5f);
            double d = c.camera.method_1022(new class_243(x, b.field_1351 + y + ballSize * 0.2, z));
            // Two colours are taken from the sky, with an upward and a downward vertical
            // component, to shade the top and bottom of each puff; camera distance is passed
            // along.
            int litCol = sky.smoke(dir.x, 0.8f, dir.z, SMOKE_SHADOW, SMOKE_LIT, lit * 0.5f, EMBER, d);
            int shadowCol = sky.smoke(dir.x, -0.4f, dir.z, SMOKE_SHADOW, SMOKE_LIT, lit, EMBER, d);
            c.billows.smoke(c, x, b.field_1351 + y + ballSize * 0.2, z, size, rs.method_43057() * 0.6f - 0.3f, rs.method_43048(16),
                    Geo.argb(fade, litCol), Geo.argb(fade, Geo.scale(shadowCol, 0.85f)));
        }
    }

    /** Plays the sounds whose cue times were crossed between {@code from} and {@code to}. */
    public static void cues(ClientStrike s, float from, float to, boolean filming) {
        class_243 base = base(s);
        float r = s.params.size();
        // r = 100 gives a hearing range of 1300.
        double range = r * 4d + 900d;
        if (crossed(from, to, 0.35f)) {
        }
        // The falling sound is skipped while filming.
        if (!filming && crossed(from, to, 14.7f)) {
            FilmSounds.world(ModSounds.MOONFALL_FALL, base.method_1031(0.0, 500.0, 0.0), 1.8f, 1f, range);
        }
        if (crossed(from, to, 22f)) {
            FilmSounds.world(ModSounds.MOONFALL_IMPACT, base, 2.6f, 1f, range * 1.5);
        }
        // The shockwave sound reaches the camera after travelling from the impact.
        class_243 cam = class_310.method_1551().field_1773.method_19418().method_19326();
        // Horizontal distance only; camera height is ignored.
        double flat = Math.sqrt((cam.field_1352 - base.field_1352) * (cam.field_1352 - base.field_1352)
                + (cam.field_1350 - base.field_1350) * (cam.field_1350 - base.field_1350));
        if (flat > r * 1.1 && flat < range) {
            // The sound arrives 22 s plus flat / 180, so at 650 units it plays at about 25.6 s,
            // matching the visual ring speed of 180.
            float arrive = 22f + (float) (flat / 180.0);
            if (crossed(from, to, arrive)) {
                // Volume falls with distance. With r = 100, range = 1300 and flat = 650, it is 1.4
                // - 0.5 = 0.9. Up to 0.4 times range it stays at the cap of 1.
                FilmSounds.play(ModSounds.MOONFALL_SHOCK, (float) Math.min(1.0, 1.4 - flat / range), 1f);
            }
        }
        if (crossed(from, to, 24.5f)) {
            FilmSounds.world(ModSounds.MOONFALL_AFTER, base, 1.2f, 1f, r * 3.0 + 600.0);
        }
    }

    /**
     * Half-open test: true only when at is above from and at or below to, so a cue fires once as
     * the frame interval passes it, even if a frame lands exactly on at.
     */
    static boolean crossed(float from, float to, float at) {
        return from < at && to >= at;
    }

    /** Rumble before impact, then jolts at impact and when the shockwave arrives. */
    public static float shake(ClientStrike s, float t, class_243 camera) {
        class_243 base = base(s);
        float r = s.params.size();
        double dist = camera.method_1022(base);
        // Full strength within r of base, fading linearly to zero at r + 1600.
        float near = (float) class_3532.method_15350(1.0 - (dist - r) / 1600.0, 0.0, 1.0);
        double flat = Math.sqrt((camera.field_1352 - base.field_1352) * (camera.field_1352 - base.field_1352)
                + (camera.field_1350 - base.field_1350) * (camera.field_1350 - base.field_1350));
        // Distance within r counts as zero here, unlike cues(); flat 460 with r 100 gives arrival
        // at 24 s.
        float shock = 22f + (float) (Math.max(0d, flat - r) / 180.0);
        // The rumble builds from 18 s up to impact, then stops.
        float rumble = t < 22f ? 1.2f * Ease.in(Ease.span(t, 18f, 22f)) : 0f;
        return near * (3.5f * Ease.pulse(t, 22f, 0.02f, 1.6f)
                + 2.2f * Ease.pulse(t, shock, 0.02f, 0.9f) + rumble);
    }

    public static float flash(ClientStrike s, float t, class_243 camera) {
        float r = s.params.size();
        double dist = camera.method_1022(base(s));
        // Falloff uses the same distance as the sound range in cues(), r * 4 + 900.
        float near = (float) class_3532.method_15350(1.0 - (dist - r) / (r * 4d + 900d), 0.0, 1.0);
        return near * Ease.pulse(t, 22f, 0f, 1.1f);
    }
}
