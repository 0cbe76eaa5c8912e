/*
 * Renders and voices one Thunderhead strike purely from its strike time t in seconds, with no
 * state kept between calls. Everything is derived from the strike, t and per-strike hash values.
 * base snaps the target to a block centre and bolt places each strike around it. draw layers the
 * ground rings (0.35–13 s), the cloud deck (10–72 s), per-bolt lightning, smoke and embers, and
 * the bore at 39 s. cues fires each sound whose time falls in (prev, t], and shake and flash
 * return camera amounts that fall off with distance from each bolt and the base.
 */
package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.film.ThunderheadImpacts;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.strike.ThunderheadStrike;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

/**
 * The Thunderhead: a brewing ground ring, a cloud deck, timed lightning
 * bolts and the final bore, plus its sound cues, camera shake and screen
 * flash. Bolt positions and times come from the same functions the
 * server uses, so everything is deterministic in the strike's own clock.
 */
public final class ThunderheadFx {

    /**
     * These colours carry no alpha byte; every use here passes them through Geo.argb with an
     * opacity, or through Geo.mix.
     */
    public static final int WHITE = 0xFFFFFF;
    public static final int BOLT = 0xC8D0FF;
    public static final int VIOLET = 0x9AA8FF;
    public static final int CLOUD = 0x14121A;
    public static final int SMOKE = 0x2A2622;

    /**
     * Cloud height above the ground surface in blocks: cells sit around ground + DECK, the deck
     * glow at DECK - 10 and the bore beam reaches DECK + 25.
     */
    public static final float DECK = 115F;
    /** Per-bolt flash length in seconds. */
    public static final float FLASH = 0.3F;

    private ThunderheadFx() {}

    /**
     * Centres the target on its block column by flooring x and z and adding 0.5, taking y from
     * surfaceY; for example x -3.2 floors to -4 and gives -3.5.
     */
    public static class_243 base(ClientStrike s) {
        return new class_243(class_3532.method_15357(s.target.field_1352) + 0.5, s.surfaceY,
                class_3532.method_15357(s.target.field_1350) + 0.5);
    }

    /** Bolt i's struck foot, straight from the pure server function. */
    public static class_243 bolt(ClientStrike s, int i) {
        // Uses the snapped base, so boltAt always sees the block-centred x and z; only the
        // horizontal result is taken, and draw later moves the height onto the terrain.
        class_243 base = base(s);
        double[] p = ThunderheadStrike.boltAt(i, s.seed,
                base.field_1352, base.field_1350, s.params.size());
        return new class_243(p[0], base.field_1351, p[1]);
    }

    public static void draw(WorldCanvas c, ClientStrike s, float t) {
        float size = s.params.size();
        class_243 base = base(s);
        double ground = s.surfaceY;
        int bolts = ThunderheadStrike.boltCount(size);

        // Ground rings while the storm brews.
        if (t >= 0.35F && t < 13F) {
            // brew fades the rings in over 0.35–0.75 s and swell eases the large ring out over
            // 0.55–1.95 s; the added 0.001 keeps that argument above zero while swell is still 0.
            float brew = Ease.span(t, 0.35F, 0.75F);
            float swell = Ease.out(Ease.span(t, 0.55F, 1.95F));
            c.groundCircle(base, size,
                    0.45F + size * 0.003F,
                    Geo.argb(0.45F * brew * swell, VIOLET), 0.25, 8,
                    0.8F * swell + 0.001F, t * 0.004F);
            c.groundCircle(base, 3F, 0.35F, Geo.argb(0.6F * brew, BOLT), 0.15, 4, 0.7F, t * 0.3F);
        }

        // Brightest flash among the bolts striking right now.
        float any = 0F;
        int first = -1;
        // Each bolt whose window [at, at + FLASH) holds t decays linearly from 1 to 0, and the
        // strongest one wins; t 0.1 s after a strike gives 1 - 0.1 / 0.3 = 0.667.
        for (int i = 0; i < bolts; i++) {
            float at = ThunderheadStrike.boltTime(i, bolts);
            if (t >= at && t < at + FLASH) {
                any = Math.max(any, 1F - (t - at) / FLASH);
                if (first < 0) {
                    first = i;
                }
            }
        }

        // The bore lights the clouds too.
        float clear = Ease.window(t, 39F, 40.5F, 0.1F);
        // The deck tint and its glow follow whichever is brighter: the current bolt flashes or the
        // bore window that starts at 39 s.
        float flash = Math.max(any, clear);

        // The cloud deck.
        float brew = Ease.span(t, 10F, 13F) * (1F - Ease.span(t, 60F, 72F));
        // brew rises over 10–13 s and falls over 60–72 s, so the deck draws nothing outside 10–72
        // s.
        if (brew > 0F) {
            // One cell per three blocks of size, clamped to 30–150; size 240 gives 80 cells.
            int cells = class_3532.method_15340((int) (size / 3F), 30, 150);
            for (int i = 0; i < cells; i++) {
                // Angle, radius, height and size each come from s.hash with a different
                // multiplier, so a cell keeps its place from frame to frame and only drifts 0.02
                // rad per second. The square root spreads cells evenly over the disc's area
                // instead of bunching them at the centre, and the disc grows from 30% to 100% of
                // 1.4 × size as brew rises.
                float dir = s.hash(i * 7L) * 6.2831855F + t * 0.02F;
                double rr = size * 1.4 * Math.sqrt(s.hash(i * 11L)) * (0.3 + 0.7 * brew);
                double lift = ground + DECK + (s.hash(i * 13L) - 0.3) * 40D;
                class_243 p = new class_243(base.field_1352 + Math.cos(dir) * rr, lift,
                        base.field_1350 + Math.sin(dir) * rr);
                int tint = Geo.mix(CLOUD, VIOLET, 0.6F * flash);
                c.smoke(p, 26F + size * 0.18F + 10F * s.hash(i * 17L),
                        s.hash(i * 19L) * 6F + t * 0.03F,
                        Geo.argb(0.75F * brew, tint));
            }
            if (flash > 0F) {
                c.glow(base.method_1031(0D, DECK - 10D, 0D), size * 0.9F, Geo.argb(0.35F * flash, VIOLET));
            }
        }

        // Each bolt: the strike, its smoke and an ember glow.
        for (int i = 0; i < bolts; i++) {
            float at = ThunderheadStrike.boltTime(i, bolts);
            float dt = t - at;
            // Bolts not yet struck, or struck more than 8 s ago, are skipped; 8 s is where their
            // smoke fade reaches zero.
            if (dt < 0F || dt > 8F) {
                continue;
            }
            class_243 foot = bolt(s, i);
            // Moves the foot onto the height c.ground reports, with surfaceY passed as its
            // fallback, and lifts it half a block.
            foot = new class_243(foot.field_1352, c.ground(foot.field_1352, foot.field_1350, ground) + 0.5,
                    foot.field_1350);
            float w = ThunderheadStrike.boltSize(i, s.seed);

            if (dt < FLASH) {
                float life = 1F - dt / FLASH;
                // Flicker stays between 0.4 and 1.0; adding i keeps bolts that strike together
                // from pulsing in step.
                float flick = 0.7F + 0.3F * class_3532.method_15374(t * 90F + i);
                // Forked lightning descending from the clouds.
                thread(c, s, foot, 140F, i, 1F + w * 0.25F, life * flick, 7);
                c.glow(foot.method_1031(0D, 1D, 0D), 8F + w * 3F, Geo.argb(0.9F * life, WHITE));
                c.glow(foot.method_1031(0D, 110D, 0D), 40F + w * 6F, Geo.argb(0.7F * life, BOLT));
                c.flatRing(Textures.RING, foot.method_1031(0D, 0.6D, 0D),
                        w * (1F + 3F * dt / FLASH), w * (1.3F + 3F * dt / FLASH),
                        48, Geo.argb(0F, VIOLET), Geo.argb(0.8F * life, WHITE), 0, 1F, 0F);
            }

            // Smoke fades out between 3 and 8 seconds after the strike.
            float fade = 1F - Ease.span(dt, 3F, 8F);
            for (int k = 0; k < 4; k++) {
                // Each puff climbs through 0–1 at 0.3 per second from its own hashed offset; the
                // sin(rise·π) alpha is zero at both ends, so the wrap back to the bottom is not
                // visible.
                float rise = (dt * 0.3F + s.hash(i * 31L + k)) % 1F;
                class_243 p = foot.method_1031((s.hash(i * 37L + k) - 0.5) * w * 2D, 1D + rise * 14D,
                        (s.hash(i * 41L + k) - 0.5) * w * 2D);
                c.smoke(p, 2.5F + rise * 5F, s.hash(k * 43L) * 6F,
                        Geo.argb(0.35F * fade * class_3532.method_15374(rise * (float) Math.PI), SMOKE));
            }
            // The ember glow holds until 1 s after the strike, fades out by 6 s, and pulses by up
            // to 40%.
            float dwell = (1F - Ease.span(dt, 1F, 6F))
                    * (0.6F + 0.4F * class_3532.method_15374(t * 7F + i));
            c.glow(foot.method_1031(0D, 0.6D, 0D), w * 1.2F, Geo.argb(0.4F * dwell, 0xA8B4FF));
        }

        // The bore: one great strike at the centre, then a lingering glow.
        if (t >= 39F && t < 53F) {
            // Seconds since the bore; the block runs to 53 s so that the 8–14 s fade of end can
            // finish.
            float since = t - 39F;
            class_243 b = new class_243(base.field_1352, ground + 0.5, base.field_1350);
            // During the first 1.5 s, three forks are drawn; their seed changes eight times a
            // second, so the fork shapes re-roll and the strike crackles.
            if (since < 1.5F) {
                float life = 1F - Ease.span(since, 1.2F, 1.5F);
                float flick = 0.8F + 0.2F * class_3532.method_15374(t * 70F);
                for (int k = 0; k < 3; k++) {
                    thread(c, s, b, 140F, 1000 + k + (int) (t * 8F),
                            2F + size * 0.01F, life * flick, 9);
                }
                c.beam(b, b.method_1031(0D, DECK + 25D, 0D), 2.5F + size * 0.01F, 2F,
                        Geo.argb(0.9F * life, WHITE), Geo.argb(0.6F * life, BOLT));
                c.glow(b.method_1031(0D, 2D, 0D), 30F + size * 0.15F, Geo.argb(0.9F * life, WHITE));
                c.glow(b.method_1031(0D, DECK - 5D, 0D), 90F, Geo.argb(0.8F * life, BOLT));
                // The ring widens from 0 to 0.6 × size across the 1.5 s while its white edge fades
                // to zero.
                float ring = since / 1.5F;
                c.flatRing(Textures.RING, b.method_1031(0D, 0.6D, 0D), size * 0.6F * ring,
                        size * 0.6F * ring + 2F + size * 0.02F, 128,
                        Geo.argb(0F, VIOLET), Geo.argb(0.7F * (1F - ring), WHITE), 0, 1F, 0F);
            }
            // The lingering glow fades in over 0.5–1.5 s, holds, and fades out over 8–14 s after
            // the bore.
            float end = Ease.span(since, 0.5F, 1.5F) * (1F - Ease.span(since, 8F, 14F));
            if (end > 0F) {
                // Glowing column down into the bore, with rising smoke.
                float pulse = 0.7F + 0.3F * class_3532.method_15374(t * 5F);
                c.column(Textures.STREAK, b, 3F + size * 0.015F,
                        ground - 40D, ground + 3D, 24,
                        Geo.argb(0.5F * end * pulse, VIOLET),
                        Geo.argb(0.6F * end, BOLT), 0.05F, t * 0.5F);
                c.flatGlow(b.method_1031(0D, 1D, 0D), 6F + size * 0.04F,
                        Geo.argb(0.4F * end * pulse, VIOLET));
                for (int k = 0; k < 10; k++) {
                    float rise = (since * 0.2F + s.hash(k * 53L)) % 1F;
                    c.smoke(b.method_1031((s.hash(k * 59L) - 0.5) * 8D, 2D + rise * 40D,
                            (s.hash(k * 61L) - 0.5) * 8D),
                            5F + rise * 10F, k * 0.7F,
                            Geo.argb(0.3F * end * class_3532.method_15374(rise * (float) Math.PI), SMOKE));
                }
            }
        }
    }

    /**
     * Builds a jagged bolt from a hashed point about 20 blocks off to the side at the given
     * height, down to the foot in segs segments. Each segment is drawn as a wide faint violet halo
     * under a thin white core.
     */
    private static void thread(WorldCanvas c, ClientStrike s, class_243 foot, float height,
                               int seedI, float width, float life, int segs) {
        class_243 prev = foot.method_1031((s.hash(seedI * 101L) - 0.5) * 40D, height,
                (s.hash(seedI * 103L) - 0.5) * 40D);
        class_243 top = prev;
        for (int k = 1; k <= segs; k++) {
            float u = k / (float) segs;
            double jx = (s.hash(seedI * 7L + k * 13L) - 0.5) * 9D * (1D - u * 0.6);
            double jz = (s.hash(seedI * 11L + k * 17L) - 0.5) * 9D * (1D - u * 0.6);
            // Joints lie along the line from top to foot, with hashed sideways jitter that shrinks
            // toward the foot; the last joint lands exactly on the foot so the bolt meets the
            // ground.
            class_243 p = k == segs ? foot : top.method_35590(foot, u).method_1031(jx, 0D, jz);
            c.beam(prev, p, width * 3.5F, width * 3.5F, Geo.argb(0.35F * life, VIOLET), Geo.argb(0.35F * life, VIOLET));
            c.beam(prev, p, width, width, Geo.argb(life, WHITE), Geo.argb(life, WHITE));
            // Side forks stay off the first joint and the last two, and branch downward from a
            // joint only when its hash is below 0.4.
            if (k > 1 && k < segs - 1 && s.hash(seedI * 19L + k * 23L) < 0.4) {
                class_243 fork = p.method_1031((s.hash(seedI * 29L + k) - 0.5) * 24D,
                        -(6D + s.hash(seedI * 31L + k) * 14D),
                        (s.hash(seedI * 37L + k) - 0.5) * 24D);
                c.beam(p, fork, width * 0.6F, 0.1F, Geo.argb(0.8F * life, BOLT), Geo.argb(0f, VIOLET));
            }
            prev = p;
        }
    }

    /**
     * Plays the sound cues whose times fall in (prev, t]: storm rolls,
     * each bolt's crack and its thunder delayed by distance, the bore and
     * its aftermath.
     */
    public static void cues(ClientStrike s, float prev, float t, boolean following) {
        class_243 base = base(s);
        float size = s.params.size();
        // Hearing range for storm-wide sounds; size 100 gives 800 blocks.
        double reach = size * 2D + 600D;
        int bolts = ThunderheadStrike.boltCount(size);
        class_243 eye = class_310.method_1551().field_1773
                .method_19418().method_19326();

        if (crossed(prev, t, 0.35F)) {
        }
        // The brewing storm: distant rolls.
        for (int k = 0; k < 4; k++) {
            // Four rolls at 12, 19.5, 27 and 34.5 s, with pitch alternating between 0.95 and 0.99.
            if (crossed(prev, t, 12F + k * 7.5F)) {
                FilmSounds.world(
                        ModSounds.THUNDER_STORM,
                        base.method_1031(0D, 60D, 0D), 1.2F, 0.95F + (k % 2) * 0.04F, reach);
            }
        }
        for (int i = 0; i < bolts; i++) {
            float at = ThunderheadStrike.boltTime(i, bolts);
            // A 4 s look-back keeps bolts whose delayed thunder, capped at 3 s, still falls inside
            // this step.
            if (at < prev - 4F || at > t) {
                continue;
            }
            class_243 foot = bolt(s, i);
            double dist = eye.method_1022(foot);
            if (crossed(prev, t, at)) {
                // The crack; close bolts also hit the camera.
                float loud = (float) class_3532.method_15350(1D - dist / 120D, 0D, 1D);
                FilmSounds.world(
                        ModSounds.THUNDER_BOLT, foot, 1.4F,
                        0.9F + s.hash(i) * 0.25F, 420D);
                if (loud > 0F) {
                    ThunderheadImpacts.bolt(foot, 8F + 20F * loud);
                }
            }
            // Thunder arrives later the farther the bolt is.
            float lag = (float) Math.min(3D, dist / 340D);
            if (crossed(prev, t, at + lag)) {
                FilmSounds.world(
                        ModSounds.THUNDER_THUNDER, foot, 1.3F,
                        0.85F + s.hash(i * 3L) * 0.3F, reach);
            }
        }
        if (crossed(prev, t, 39F)) {
            FilmSounds.world(
                    ModSounds.THUNDER_BORE, base, 2F, 1F, reach * 1.3D);
        }
        if (crossed(prev, t, 41.5F)) {
            FilmSounds.world(
                    ModSounds.THUNDER_AFTER, base, 1F, 1F, reach);
        }
    }

    /**
     * The window is half-open, (prev, t]: a cue fires once when each call passes the previous t as
     * prev, and nothing fires if t does not move forward.
     */
    static boolean crossed(float prev, float t, float at) {
        return prev < at && t >= at;
    }

    /** Camera shake from nearby bolt impacts and the bore. */
    public static float shake(ClientStrike s, float t, class_243 cam) {
        float amp = 0F;
        int bolts = ThunderheadStrike.boltCount(s.params.size());
        for (int i = 0; i < bolts; i++) {
            float at = ThunderheadStrike.boltTime(i, bolts);
            if (t < at || t > at + 0.6F) {
                continue;
            }
            double d = cam.method_1022(bolt(s, i));
            // Bolts struck within the last 0.6 s add shake that falls linearly to zero at 90
            // blocks.
            float near = (float) class_3532.method_15350(1D - d / 90D, 0D, 1D);
            amp += near * 1.4F * Ease.pulse(t, at, 0F, 0.4F);
        }
        double d = cam.method_1022(base(s));
        // Bore falloff starts 0.3 × size from the base and runs over 400 blocks; with size 100 and
        // the camera 130 blocks away, near is 1 - 100 / 400 = 0.75.
        float near = (float) class_3532.method_15350(1D - (d - s.params.size() * 0.3D) / 400D, 0D, 1D);
        amp += near * 2F * Ease.pulse(t, 39F, 0.02F, 1.2F);
        return amp;
    }

    /** Fullscreen flash from nearby bolts and the bore. */
    public static float flash(ClientStrike s, float t, class_243 cam) {
        float white = 0F;
        int bolts = ThunderheadStrike.boltCount(s.params.size());
        for (int i = 0; i < bolts; i++) {
            float at = ThunderheadStrike.boltTime(i, bolts);
            if (t < at || t > at + FLASH) {
                continue;
            }
            double d = cam.method_1022(bolt(s, i));
            float near = (float) class_3532.method_15350(1D - d / 160D, 0D, 1D);
            white += near * 0.45F * Ease.pulse(t, at, 0F, 0.2F);
        }
        double d = cam.method_1022(base(s));
        float near = (float) class_3532.method_15350(1D - (d - s.params.size() * 0.3D) / 500D, 0D, 1D);
        white += near * 0.8F * Ease.pulse(t, 39F, 0F, 0.6F);
        // Bolt and bore flashes add up, so the sum is capped at a full white screen.
        return Math.min(1F, white);
    }
}
