package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmPlayer;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_638;

import org.joml.Vector3f;

/**
 * Javelin strike effect: a marker beam and ground circles while the strike charges, a javelin
 * falling onto the target, then the impact flash, an outward blast wave and lingering smoke.
 */
public final class JavelinFx {

    public static final int EMBER = 0xFF7A1E;
    public static final int GOLD = 0xFFC36A;
    public static final int WHITE_HOT = 0xFFF1D8;
    public static final int DUST = 0x6E5A48;

    public static final float FALL = 0.55F;

    /** Length of the falling javelin in blocks. */
    public static final double NEEDLE_LENGTH = 1000.0D;

    private JavelinFx() {}

    /** The marked point at the surface the fall is aimed at. */
    public static class_243 base(ClientStrike s) {
        return new class_243(class_3532.method_15357(s.target.field_1352) + 0.5D, s.surfaceY,
                class_3532.method_15357(s.target.field_1350) + 0.5D);
    }

    /**
     * The javelin's tip as a world height: it drops from 1400 blocks above the surface down to
     * the surface between t=14.45 and t=15.
     */
    public static double tipY(ClientStrike s, float t) {
        float fall = Ease.span(t, 14.45F, 15.0F);
        // At fall 0 the tip is 1400 above the surface, at fall 0.5 it is 700 above, and at fall 1
        // it touches the surface.
        return s.surfaceY + (1.0D - fall) * 1400.0D;
    }

    public static void draw(WorldCanvas c, ClientStrike s, float t) {
        float size = s.params.size();
        class_243 base = base(s);
        double ground = s.surfaceY;

        // The marker beam rising from the target until just after impact.
        if (t >= 0.35F && t < 15.1F) {
            float grow = Ease.span(t, 0.35F, 0.75F);
            float seal = Ease.in(Ease.span(t, 11.0F, 15.0F));
            float flicker = 0.8F + 0.2F * class_3532.method_15374(t * 23.0F);
            c.beam(base, base.method_1031(0.0D, 700.0D, 0.0D),
                    (0.5F + seal * 1.5F), 0.2F,
                    Geo.argb(0.6F * grow * flicker, EMBER), Geo.argb(0.0F, EMBER));
            c.glow(base.method_1031(0.0D, 0.3D, 0.0D), 3.0F + seal * 8.0F,
                    Geo.argb(0.9F * grow, EMBER));
            // The blast circle drawn on the ground.
            float circle = Ease.out(Ease.span(t, 0.55F, 2.1499999F));
            c.groundCircle(base, size, 0.5F + size * 0.004F,
                    Geo.argb(0.7F * grow * circle, EMBER), 0.25D, 6, 0.9F * circle + 0.001F, t * 0.004F);
            c.groundCircle(base, size * 0.98F, 0.25F,
                    Geo.argb(0.4F * grow * circle, GOLD), 0.25D, 96, 0.3F, -t * 0.01F);
            for (int i = 1; i <= 3; i++) {
                // The inner rings sit at a quarter, a half and three quarters of size, with 12, 24
                // and 36 as the count argument.
                c.groundCircle(base, size * i / 4.0F, 0.25F,
                        Geo.argb(0.25F * grow * circle, EMBER), 0.2D, 12 * i, 0.5F, t * 0.02F * i);
            }
            // Small spinning circle at the centre.
            c.groundCircle(base, 4.0F, 0.4F, Geo.argb(grow * flicker, GOLD),
                    0.15D, 6, 0.75F, t * 0.3F);
        }

        // The javelin itself, falling onto the target.
        if (t >= 14.45F && t < 16.0F) {
            double nose = tipY(s, t);
            // The shaft runs upward from the tip for NEEDLE_LENGTH blocks.
            drawNeedle(c, base, nose, nose + NEEDLE_LENGTH, 1.0F);
            // Glow and trail at the tip until it lands.
            float slam = 1.0F - Ease.span(t, 14.98F, 15.05F);
            if (slam > 0.0F) {
                c.glow(new class_243(base.field_1352, nose + 4.0D, base.field_1350), 22.0F,
                        Geo.argb(0.95F * slam, WHITE_HOT));
                c.glow(new class_243(base.field_1352, nose + 10.0D, base.field_1350), 40.0F,
                        Geo.argb(0.6F * slam, EMBER));
                c.beam(new class_243(base.field_1352, nose, base.field_1350),
                        new class_243(base.field_1352, nose + 900.0D, base.field_1350),
                        9.0F, 2.0F, Geo.argb(0.8F * slam, GOLD), Geo.argb(0.0F, EMBER));
            }
        }

        // The landed javelin spanning the build height, drawn only while its chunk isn't loaded.
        if (t >= 16.0F) {
            class_638 level = class_310.method_1551().field_1687;
            float live = 1.0F - Ease.span(t, 25.0F, 27.0F);
            // Shifting the block coordinate right by 4 gives the chunk coordinate. With no level
            // present, the landed javelin is not drawn.
            if (level != null && live > 0.0F && !level.method_2935().method_12123(
                    class_3532.method_15357(base.field_1352) >> 4, class_3532.method_15357(base.field_1350) >> 4)) {
                drawNeedle(c, base, level.method_31607(), level.method_31600() - 1, live);
            }
        }

        // The impact: a lingering glow and a short flash at the strike point.
        if (t >= 15.0F) {
            float erupt = 1.0F - Ease.span(t, 17.0F, 27.0F);
            c.glow(base.method_1031(0.0D, 2.0D, 0.0D), 14.0F, Geo.argb(0.7F * erupt, EMBER));
            float flash = Ease.pulse(t, 15.0F, 0.0F, 0.9F);
            if (flash > 0.0F) {
                c.glow(base.method_1031(0.0D, 3.0D, 0.0D), 60.0F + size * 1.6F * flash,
                        Geo.argb(0.9F * flash, WHITE_HOT));
            }
            // The blast wave races out and dissipates.
            float wave = Ease.span(t, 15.0F, 17.6F);
            float veil = 1.0F - Ease.span(t, 17.6F, 18.800001F);
            if (veil > 0.0F) {
                // The radius is at least 4 blocks, so the wave has some size while wave is 0.
                // Example: size 200 at wave 0.5 gives radius 100, 80 sides and 25 puffs.
                float radius = Math.max(4.0F, size * wave);
                float height = 8.0F + size * 0.09F;
                int sides = class_3532.method_15340((int) (radius * 0.8F), 32, 256);
                // The dust wall sits at 1.01 of the radius, just outside the streak column, so the
                // two cylinders never share a surface.
                c.wall(Textures.DUST, base, radius * 1.01F, ground - 3.0D, ground + height * 1.8D,
                        sides, Geo.argb(0.75F * veil, DUST), Geo.argb(0.0F, DUST),
                        0.02F, t * 0.3F);
                // Streak column at the wavefront.
                c.column(Textures.STREAK, base, radius, ground - 2.0D, ground + height, sides,
                        Geo.argb(0.9F * veil, GOLD), Geo.argb(0.0F, EMBER),
                        0.05F, -t * 2.0F);
                c.flatRing(Textures.RING, base.method_1031(0.0D, 1.0D, 0.0D), radius * 0.82F, radius * 1.02F,
                        128, Geo.argb(0.0F, EMBER), Geo.argb(0.7F * veil, WHITE_HOT), 0, 1.0F, 0.0F);
                // Smoke puffs along the wavefront.
                int flak = class_3532.method_15340((int) (radius / 4.0F), 12, 140);
                for (int i = 0; i < flak; i++) {
                    // Adding the hash to i moves each puff off the even spacing. With a hash below
                    // 1, the puff stays within its own slice of the circle.
                    float a = (i + s.hash(i * 3L)) / flak * 6.2831855F;
                    double dist = radius * (1.0D + 0.03D * s.hash(i));
                    class_243 p = new class_243(base.field_1352 + Math.cos(a) * dist,
                            ground + 2.0D + s.hash(i * 9L) * height,
                            base.field_1350 + Math.sin(a) * dist);
                    c.smoke(p, 6.0F + height * 0.6F, s.hash(i * 5L) * 6.0F,
                            Geo.argb(0.5F * veil, DUST));
                }
            }
            // Smoke rising over the blast area.
            float billow = Ease.span(t, 16.0F, 18.0F) * (1.0F - Ease.span(t, 21.0F, 27.0F));
            if (billow > 0.0F) {
                int puffs = class_3532.method_15340((int) (size / 2.0F), 20, 160);
                for (int i = 0; i < puffs; i++) {
                    float a = s.hash(i * 19L) * 6.2831855F;
                    // Taking the square root pushes puffs outward. With a hash uniform in [0, 1),
                    // this spreads them evenly over the disc's area instead of crowding the
                    // centre.
                    double dist = size * Math.sqrt(s.hash(i * 23L));
                    // The rise loops from 0 to 1 every 20 time units, offset per puff, so each
                    // puff climbs 40 blocks and then starts again at the ground.
                    float rise = (t * 0.05F + s.hash(i * 29L)) % 1.0F;
                    class_243 p = new class_243(base.field_1352 + Math.cos(a) * dist,
                            ground + rise * 40.0D,
                            base.field_1350 + Math.sin(a) * dist);
                    c.smoke(p, 8.0F + rise * 18.0F, s.hash(i) * 6.0F,
                            Geo.argb(0.3F * billow * class_3532.method_15374(rise * 3.1415927F), 0x3A3028));
                }
            }
        }
    }

    /** The javelin as a long shaft with two smaller boxes stacked below its bottom end. */
    public static void drawNeedle(WorldCanvas c, class_243 base, double from, double to, float fade) {
        class_4588 vc = c.solid();
        Vector3f b0 = c.rel(base.field_1352, from, base.field_1350);
        float height = (float) (to - from);
        Geo.box(vc, b0.x - 1.46F, b0.y, b0.z - 1.46F, b0.x + 1.46F, b0.y + height, b0.z + 1.46F,
                0x2E3038, fade);
        // Both smaller boxes hang below from and are 3 blocks tall each, so the drawn javelin
        // reaches 6 blocks lower than from.
        Geo.box(vc, b0.x - 1.0F, b0.y - 3.0F, b0.z - 1.0F, b0.x + 1.0F, b0.y, b0.z + 1.0F,
                0x161218, fade);
        Geo.box(vc, b0.x - 0.5F, b0.y - 6.0F, b0.z - 0.5F, b0.x + 0.5F, b0.y - 3.0F, b0.z + 0.5F,
                0x221A1E, fade);
        drawNeedleGlow(c, base, from, to, fade);
    }

    /** Ember glow sprites down the javelin shaft within 300 blocks of the camera's height. */
    private static void drawNeedleGlow(WorldCanvas c, class_243 base, double from, double to, float fade) {
        class_4588 vc = c.glowTex(Textures.GLOW);
        double camY = c.camera.field_1351;
        double lo = Math.max(from, camY - 300.0D);
        double hi = Math.min(to, camY + 300.0D);
        double step = 12.0D;
        // Snapping the first sprite to a multiple of 12 above from keeps the sprites at fixed
        // heights on the shaft while the camera moves. Example: from 64 and lo 101 give ceil(37 /
        // 12) = 4, so y0 is 112. If lo is above hi, the loop draws nothing.
        double y0 = Math.ceil((lo - from) / step) * step + from;
        for (double y = y0; y <= hi; y += step) {
            Vector3f p = c.rel(base.field_1352, y + 1.0D, base.field_1350);
            Geo.billboard(vc, p, c.right, c.up, 4.0F, 0.0F, Geo.argb(0.55F * fade, EMBER));
        }
    }

    public static void cues(ClientStrike s, float prev, float now, boolean replay) {
        class_243 base = base(s);
        // Example: size 200 gives a range of 1200 for the shock and 1800 for the boom.
        double range = s.params.size() * 3.0D + 600.0D;
        if (crossed(prev, now, 0.35F)) {
            FilmSounds.world(ModSounds.JAVELIN_MARK, base, 0.7F, 0.7F, 200.0D);
        }
        // The shock cue comes later while the film is playing.
        float shockAt = FilmPlayer.isPlaying(s) ? 16.25F : 15.52F;
        // While the film plays, this time equals the boom time, so the shock and the boom fire on
        // the same frame.
        if (crossed(prev, now, shockAt)) {
            FilmSounds.world(ModSounds.JAVELIN_SHOCK, base, 1.1F, 1.0F, range);
        }
        if (crossed(prev, now, 16.25F)) {
            FilmSounds.world(ModSounds.JAVELIN_BOOM, base, 2.0F, 1.0F, range * 1.5D);
        }
    }

    static boolean crossed(float prev, float now, float at) {
        // This fires once per forward crossing. A frame landing exactly on at counts, the frame
        // after does not, and stepping backward never fires.
        return prev < at && now >= at;
    }

    /** Camera shake around the impact, fading with distance beyond the strike radius. */
    public static float shake(ClientStrike s, float t, class_243 camera) {
        double dist = camera.method_1022(base(s));
        // The shake is at full strength within the strike radius and falls to zero 700 blocks
        // beyond it. Example: size 200 at distance 550 gives 1 - 350 / 700 = 0.5.
        float near = (float) class_3532.method_15350(1.0D - (dist - s.params.size()) / 700.0D, 0.0D, 1.0D);
        float tremor = Ease.window(t, 15.0F, 17.6F, 0.3F);
        float quake = Ease.pulse(t, 16.25F, 0.02F, 1.4F);
        float rumble = Ease.pulse(t, 15.0F, 0.0F, 0.4F);
        return near * (0.5F * tremor + 3.0F * quake + 0.8F * rumble);
    }

    /** Screen flash at impact, fading with distance beyond the strike radius. */
    public static float flash(ClientStrike s, float t, class_243 camera) {
        double dist = camera.method_1022(base(s));
        // This uses the same falloff as the shake but over 900 blocks, so the flash reaches
        // further.
        float near = (float) class_3532.method_15350(1.0D - (dist - s.params.size()) / 900.0D, 0.0D, 1.0D);
        return near * 0.9F * Ease.pulse(t, 15.0F, 0.0F, 0.7F);
    }
}
