package com.ralrania.client.render.fx;

import com.ralrania.Downfall;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.WorldCanvas;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Queues camera-facing billboard puffs of cloud, smoke and fire and draws them
 * in one flush. Clouds and smoke are sorted back to front; fire is drawn last,
 * unsorted, into the glow buffer.
 */
public final class Billows {

    public static final class_2960 SMOKE =
            Downfall.id("textures/fx/billow_smoke.png");
    public static final class_2960 FIRE =
            Downfall.id("textures/fx/billow_fire.png");
    /**
     * The cumulus atlas, a 4x4 grid of cloud shapes picked by {@code variant}.
     */
    public static final class_2960 CUMULUS =
            Downfall.id("textures/fx/billow_cumulus.png");

    /** One cumulus body. {@code tall} stretches the billboard vertically. */
    private record Lit(float x, float y, float z, float size, float tall,
                       float angle, int variant, int albedo,
                       float nx, float ny, float nz,
                       int glow, int heat, int sun, int sky,
                       float distance) {}

    /** The sky as cloud and smoke lighting needs it, sampled once per pass. */
    public record Sky(Vector3f toSun, int sunColor,
                      float sunStrength, int haze, int overhead) {

        /**
         * This is sampled once per Billows, in its constructor. With no level loaded, the fixed
         * fallback colours below are used, angle stays 0, and strength comes from that angle
         * alone.
         */
        static Sky at(class_243 camera) {
            var client = class_310.method_1551();
            class_638 level = client.field_1687;
            float angle = 0f;
            int haze = 0x9AB4D8;
            int overhead = 0x78A8FF;
            int sunColor = 0xFFF0D8;
            float strength = 1f;
            if (level != null) {
                float partial = client.method_60646().method_60637(true);
                angle = level.method_8442(partial);
                float[] fog = RenderSystem.getShaderFogColor();
                haze = rgb(fog[0], fog[1], fog[2]);
                var sky = level.method_23777(camera, partial);
                overhead = rgb((float) sky.field_1352, (float) sky.field_1351, (float) sky.field_1350);
                // Warm the sun toward the dimension's sunrise/sunset colour.
                float[] rays = level.method_28103()
                        .method_28109(level.method_30274(partial), partial);
                // rays may be null. rays[3] weights the warm tint and is ignored below 0.05; the
                // weight is rays[3] * 1.3 capped at 1, so 0.5 gives 0.65.
                if (rays != null && rays[3] > 0.05f) {
                    int tint = rgb(rays[0], rays[1], rays[2]);
                    sunColor = Geo.mix(sunColor, tint, Math.min(1f, rays[3] * 1.3f));
                }
            }
            var toSun = new org.joml.Vector3f(
                    -class_3532.method_15374(angle),
                    class_3532.method_15362(angle), 0f).normalize();
            // Fade in sun light just before the horizon so sunrise is not a pop.
            strength = class_3532.method_15363((toSun.y + 0.12f) / 0.35f, 0f, 1f);
            return new Sky(toSun, sunColor, strength, haze, overhead);
        }

        /**
         * Each channel is clamped to 0..255 before shifting, so an out-of-range input saturates
         * instead of spilling into the neighbouring channel.
         */
        private static int rgb(float r, float g, float b) {
            return class_3532.method_15340((int) (r * 255f), 0, 255) << 16
                    | class_3532.method_15340((int) (g * 255f), 0, 255) << 8
                    | class_3532.method_15340((int) (b * 255f), 0, 255);
        }

        /**
         * Shades a smoke surface: sunlight on the side facing the sun, sky light
         * from above, an optional glow, and a fade toward the haze colour with
         * distance. {@code shadow} is the unlit colour, {@code lit} the sunlit one.
         */
        public int smoke(float nx, float ny, float nz, int shadow, int lit,
                         float glow, int glowColor, double distance) {
            // The +0.35 wraps sunlight past the terminator. A normal square to the sun still gets
            // 0.35 / 1.35 ≈ 0.26, and only a dot product of -0.35 or less gives 0.
            float sun = Math.max(0f, (nx * toSun.x + ny * toSun.y
                    + nz * toSun.z + 0.35f) / 1.35f) * sunStrength;
            // Sky light runs from 0.7 for an upward normal down to 0 for a downward one.
            float sky = 0.35f + 0.35f * ny;
            int color = Geo.mix(shadow, Geo.mix(lit, haze, 0.25f),
                    class_3532.method_15363(sky * 0.55f, 0f, 1f));
            color = Geo.mix(color, multiply(lit, sunColor), sun * 0.85f);
            if (glow > 0f) {
                color = Geo.mix(color, glowColor, class_3532.method_15363(glow, 0f, 1f));
            }
            // At distance 2600, far ≈ 0.63, so the haze weight is about 0.47. The weight never
            // exceeds 0.75.
            float far = 1f - (float) Math.exp(-distance / 2600.0);
            return Geo.mix(color, haze, far * 0.75f);
        }

        /**
         * This is a per-channel product over 255: 0xFF times 0x80 gives 0x80, and white leaves the
         * other colour unchanged. Alpha bits are dropped.
         */
        static int multiply(int a, int b) {
            int r = ((a >> 16) & 0xFF) * ((b >> 16) & 0xFF) / 255;
            int g = ((a >> 8) & 0xFF) * ((b >> 8) & 0xFF) / 255;
            int bl = (a & 0xFF) * (b & 0xFF) / 255;
            return r << 16 | g << 8 | bl;
        }
    }

    /**
     * Cloud lighting for one pass, packed into shader uniforms by {@link #write}.
     * It is derived from the same {@link Sky} as {@link Sky#smoke}.
     */
    public static final class CloudLight {
        /** Unit vector toward the sun; at night the opposite direction. */
        public final org.joml.Vector3f toSun = new org.joml.Vector3f(0f, 1f, 0f);
        public float sunStrength;
        public int sunColor;
        public float silver = 1.6f;
        public int skyColor;
        public float exposure = 1.5f;
        public int groundColor;
        public int hazeColor;
        public float hazeMax = 0.8f;
        /** Haze distance in blocks. */
        public float hazeDistance = 3000f;
        public float lobes = 0.6f;

        static CloudLight at(class_243 camera, Sky sky) {
            var light = new CloudLight();
            int skyColor = sky.overhead();
            float day = sky.sunStrength();
            // The -0.05 threshold keeps the sun as the light source slightly below the horizon.
            // Past that, light comes from the opposite direction with a fixed strength and a cool
            // colour.
            if (sky.toSun().y > -0.05f) {
                light.toSun.set(sky.toSun());
                // By day, strength runs from 0.15 at sunStrength 0 to 1.4 at full sun.
                light.sunStrength = 0.15f + 1.25f * day;
                light.sunColor = sky.sunColor();
            } else {
                light.toSun.set(sky.toSun()).negate();
                light.sunStrength = 0.32f;
                light.sunColor = 0xA8BCE8;
            }
            // The colour blends from a night colour toward the overhead sky lightened 20% toward
            // white, and reaches the lightened sky once day ≥ 0.83.
            light.skyColor = Geo.mix(0x1A2230, Geo.mix(skyColor, 0xFFFFFF, 0.2f),
                    class_3532.method_15363(day * 1.2f, 0f, 1f));
            light.groundColor = Geo.mix(0x0C0B0A, 0x6E6155, day);
            light.hazeColor = sky.haze();
            // The haze distance is 1600 blocks at night and 4000 blocks at full day.
            light.hazeDistance = 1600f + 2400f * day;
            return light;
        }

        /**
         * Packs the lighting as 24 floats, with the sun and up directions
         * transformed into view space.
         */
        float[] write(WorldCanvas c) {
            Matrix4f view = c.viewMatrix();
            // transformDirection ignores translation, so only the view rotation matters here. The
            // result is normalized again in case the matrix scales.
            var sun = view.transformDirection(new org.joml.Vector3f(toSun)).normalize();
            // World up in view space.
            var up = view.transformDirection(new org.joml.Vector3f(0f, 1f, 0f)).normalize();
            // The array holds six vec4 slots: sun direction + strength, sun rgb + silver, sky rgb
            // + exposure, ground rgb + hazeMax, haze rgb + hazeDistance, up + lobes. It is handed
            // to c.billows in this order.
            float[] d = new float[24];
            put(d, 0, sun.x, sun.y, sun.z, sunStrength);
            put(d, 4, sunColor, silver);
            put(d, 8, skyColor, exposure);
            put(d, 12, groundColor, hazeMax);
            put(d, 16, hazeColor, hazeDistance);
            put(d, 20, up.x, up.y, up.z, lobes);
            return d;
        }

        /**
         * This unpacks 0xRRGGBB into 0..1 floats and ignores any alpha bits.
         */
        private static void put(float[] d, int at, int rgb, float w) {
            put(d, at, (rgb >> 16 & 0xFF) / 255f, (rgb >> 8 & 0xFF) / 255f,
                    (rgb & 0xFF) / 255f, w);
        }

        private static void put(float[] d, int at, float x, float y, float z, float w) {
            d[at] = x;
            d[at + 1] = y;
            d[at + 2] = z;
            d[at + 3] = w;
        }
    }

    /** One smoke or fire puff in camera-relative space. */
    private record Puff(float x, float y, float z, float size, float angle,
                        int variant, int top, int bottom, float distance) {}

    /**
     * The queues are emptied by flush, so one Billows can collect and draw again.
     */
    private final List<Puff> smoke = new ArrayList<>();
    private final List<Puff> fire = new ArrayList<>();
    private final List<Lit> cloud = new ArrayList<>();
    public final Sky sky;
    public final CloudLight light;

    public Billows(class_243 camera) {
        this.sky = Sky.at(camera);
        this.light = CloudLight.at(camera, sky);
    }

    /** A cumulus body. {@code albedo} is its ARGB colour; {@code sun},
     *  {@code sky}, {@code glow} and {@code heat} are 0..1 light terms. */
    public void cloud(WorldCanvas c, double x, double y, double z, float size,
                      float angle, int variant, int albedo,
                      float nx, float ny, float nz,
                      float sun, float sky, float glow, float heat) {
        cloud(c, x, y, z, size, 1f, angle, variant, albedo, nx, ny, nz, sun, sky, glow, heat);
    }

    /** {@code tall} squashes or stretches the body vertically. */
    public void cloud(WorldCanvas c, double x, double y, double z, float size,
                      float tall, float angle, int variant, int albedo,
                      float nx, float ny, float nz,
                      float sun, float sky, float glow, float heat) {
        // Fully transparent or sizeless bodies would draw nothing, so they are never queued.
        if (albedo >>> 24 == 0 || size <= 0f) {
            return;
        }
        var p = c.rel(x, y, z);
        if (p.dot(c.forward) < -size * 1.5f) {
            return; // behind the camera
        }
        // variant & 15 keeps the index inside the 16 atlas cells. The squared length is kept only
        // for sorting, and it orders puffs the same way the true distance would.
        cloud.add(new Lit(p.x, p.y, p.z, size, tall,
                angle, variant & 15, albedo, nx, ny, nz,
                thousandths(glow), thousandths(heat), thousandths(sun),
                thousandths(sky), p.lengthSquared()));
    }

    /** Pack a 0..1 light term as thousandths. */
    private static int thousandths(float v) {
        // A value of 0.4567 becomes 457. Out-of-range input saturates, so 1.5 becomes 1000.
        return Math.round(class_3532.method_15363(v, 0f, 1f) * 1000f);
    }

    /** One smoke puff. {@code top} colours the crest, {@code bottom} the
     *  underside, both ARGB. */
    public void smoke(WorldCanvas c, double x, double y, double z, float size,
                      float angle, int variant, int top, int bottom) {
        add(smoke, c, x, y, z, size, angle, variant, top, bottom);
    }

    /** One fire puff in a single ARGB colour. */
    public void fire(WorldCanvas c, double x, double y, double z, float size,
                     float angle, int variant, int argb) {
        // Top and bottom are the same colour, so the height blend in corner leaves a fire puff
        // flat.
        add(fire, c, x, y, z, size, angle, variant, argb, argb);
    }

    private void add(List<Puff> into, WorldCanvas c, double x, double y, double z,
                     float size, float angle, int variant, int top, int bottom) {
        // && binds tighter than ||, so a puff is skipped when both colours have zero alpha, or
        // when its size is not positive.
        if ((top >>> 24) == 0 && (bottom >>> 24) == 0 || size <= 0f) {
            return;
        }
        var p = c.rel(x, y, z);
        // Behind the camera by more than the puff can reach: off screen.
        if (p.dot(c.forward) < -size * 1.5f) {
            return;
        }
        into.add(new Puff(p.x, p.y, p.z, size, angle,
                variant & 15, top, bottom, p.lengthSquared()));
    }

    public boolean isEmpty() {
        return smoke.isEmpty() && fire.isEmpty() && cloud.isEmpty();
    }

    /** Draw clouds, then smoke, then fire, emptying each queue. */
    public void flush(WorldCanvas c) {
        if (!cloud.isEmpty()) {
            // The lighting is rewritten on every flush so its directions follow the current view
            // matrix.
            float[] light = this.light.write(c);
            // Sorting farthest first lets alpha blending stack nearer puffs over farther ones.
            cloud.sort((a, b) -> Float.compare(b.distance, a.distance));
            var vc = c.billows(CUMULUS, light);
            for (Lit puff : cloud) {
                lit(vc, c, puff);
            }
            cloud.clear();
        }
        if (!smoke.isEmpty()) {
            smoke.sort((a, b) -> Float.compare(b.distance, a.distance));
            var vc = c.smokeTex(SMOKE);
            for (Puff puff : smoke) {
                quad(vc, c, puff);
            }
            smoke.clear();
        }
        if (!fire.isEmpty()) {
            var vc = c.glowTex(FIRE);
            for (Puff puff : fire) {
                quad(vc, c, puff);
            }
            fire.clear();
        }
    }

    private static void quad(class_4588 vc, WorldCanvas c, Puff p) {
        // The low two bits of variant pick the atlas column and the high two bits pick the row.
        // Variant 6 gives u0 = 0.5 and v0 = 0.25.
        float u0 = (p.variant & 3) * 0.25f;
        float v0 = (p.variant >> 2) * 0.25f;
        float u1 = u0 + 0.25f;
        float v1 = v0 + 0.25f;
        float cos = class_3532.method_15362(p.angle);
        float sin = class_3532.method_15374(p.angle);
        var r = c.right;
        var u = c.up;
        // The camera's right and up axes are rotated within the view plane, so the quad keeps
        // facing the camera at any angle. Its half-extent is size, so the quad is 2·size across.
        float rx = (r.x() * cos + u.x() * sin) * p.size;
        float ry = (r.y() * cos + u.y() * sin) * p.size;
        float rz = (r.z() * cos + u.z() * sin) * p.size;
        float ux = (u.x() * cos - r.x() * sin) * p.size;
        float uy = (u.y() * cos - r.y() * sin) * p.size;
        float uz = (u.z() * cos - r.z() * sin) * p.size;
        // At angle 0 the corners run bottom-left, bottom-right, top-right, top-left. The bottom
        // corners take v1, so the texture stands upright.
        corner(vc, p, -rx - ux, -ry - uy, -rz - uz, u0, v1);
        corner(vc, p, rx - ux, ry - uy, rz - uz, u1, v1);
        corner(vc, p, rx + ux, ry + uy, rz + uz, u1, v0);
        corner(vc, p, -rx + ux, -ry + uy, -rz + uz, u0, v0);
    }

    /** Blends from the bottom to the top colour by the corner's height. */
    private static void corner(class_4588 vc, Puff p, float dx, float dy, float dz,
                               float u, float v) {
        // A corner's height offset is at most size·√2, so h stays within 0..1 and is 0.5 at the
        // puff's centre height. At angle 0 with a level camera, the corners get about 0.15 and
        // 0.85.
        float h = class_3532.method_15363(
                0.5f + 0.5f * dy / (p.size * 1.4142f), 0f, 1f);
        Geo.vertex(vc, p.x + dx, p.y + dy, p.z + dz, u, v, mixArgb(p.bottom, p.top, h));
    }

    private static void lit(class_4588 vc,
                            WorldCanvas c, Lit p) {
        float u0 = (p.variant & 3) * 0.25f;
        float v0 = (p.variant >> 2) * 0.25f;
        float u1 = u0 + 0.25f;
        float v1 = v0 + 0.25f;
        float cos = class_3532.method_15362(p.angle);
        float sin = class_3532.method_15374(p.angle);
        var r = c.right;
        var u = c.up;
        float rx = (r.x() * cos + u.x() * sin) * p.size;
        float ry = (r.y() * cos + u.y() * sin) * p.size;
        float rz = (r.z() * cos + u.z() * sin) * p.size;
        // Only the up axis is scaled by tall, so width stays at 2·size.
        float ux = (u.x() * cos - r.x() * sin) * p.size * p.tall;
        float uy = (u.y() * cos - r.y() * sin) * p.size * p.tall;
        float uz = (u.z() * cos - r.z() * sin) * p.size * p.tall;
        litCorner(vc, p, -rx - ux, -ry - uy, -rz - uz, u0, v1);
        litCorner(vc, p, rx - ux, ry - uy, rz - uz, u1, v1);
        litCorner(vc, p, rx + ux, ry + uy, rz + uz, u1, v0);
        litCorner(vc, p, -rx + ux, -ry + uy, -rz + uz, u0, v0);
    }

    /** The light terms ride in the two integer UV channels: (glow, heat) and
     *  (sun, sky), each in thousandths. */
    private static void litCorner(class_4588 vc, Lit p,
                                  float dx, float dy, float dz, float u, float v) {
        vc.method_22912(p.x + dx, p.y + dy, p.z + dz)
                .method_1336(p.albedo >> 16 & 255, p.albedo >> 8 & 255,
                        p.albedo & 255, p.albedo >>> 24)
                .method_22913(u, v)
                .method_60796(p.glow, p.heat)
                .method_22921(p.sun, p.sky)
                .method_22914(p.nx, p.ny, p.nz);
    }

    static int mixArgb(int a, int b, float t) {
        // Alpha is interpolated here on its own, and the result of Geo.mix is OR-ed in beneath it.
        int alpha = (int) class_3532.method_16439(t, a >>> 24, b >>> 24);
        return alpha << 24 | Geo.mix(a, b, t);
    }
}
