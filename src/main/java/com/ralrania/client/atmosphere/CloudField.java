/*
 * Keeps CPU copies of two cloud noise textures and samples them for the cloud density at a world
 * point. On first use, ready() loads the base noise as an atlas of 128 slices in 16 columns and
 * the weather map as a plain repeating plane. A failed load stays failed until reload() clears it.
 * sample() walks the active layers in order and scores a layer only when the point lies in its
 * height band, with coverage from the weather map and shape from the base noise. It returns the
 * first positive density, scaled by the layer's and the setting's density.
 */
package com.ralrania.client.atmosphere;

import com.ralrania.Downfall;

import java.io.InputStream;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

/**
 * A CPU copy of the cloud noise textures, sampled to tell how dense the clouds are at a
 * point in the world.
 */
public final class CloudField {
    /**
     * Texels hold four floats in 0..1 per pixel, row by row; n is the slice count and columns the
     * slices per atlas row, both used only by sample3.
     */
    private record Volume(float[] texels, int width, int height, int n, int columns) {
        float at(int x, int y, int channel) {
            // floorMod wraps negative and overflowing coordinates so every read tiles; x = -1 on a
            // width of 128 reads column 127.
            x = Math.floorMod(x, width);
            y = Math.floorMod(y, height);
            return texels[(y * width + x) * 4 + channel];
        }

        /** Bilinear across the repeating plane. */
        float sample2(double u, double v, int channel) {
            // The -0.5 puts texel centres at half-integers, so u = 0.5/width lands exactly on
            // texel 0 with fx = 0.
            double x = u * width - 0.5;
            double y = v * height - 0.5;
            int x0 = (int) Math.floor(x);
            int y0 = (int) Math.floor(y);
            float fx = (float) (x - x0);
            float fy = (float) (y - y0);
            float top = at(x0, y0, channel) * (1 - fx) + at(x0 + 1, y0, channel) * fx;
            float bottom = at(x0, y0 + 1, channel) * (1 - fx) + at(x0 + 1, y0 + 1, channel) * fx;
            return top * (1 - fy) + bottom * fy;
        }

        /** Trilinear across the tiled slices, each slice padded by one texel on every side. */
        float sample3(double px, double py, double pz, int channel) {
            // Only the fractional part of each coordinate is kept, scaled to slice texels; px =
            // 2.25 with n = 128 gives qx = 32.
            double qx = (px - Math.floor(px)) * n;
            double qy = (py - Math.floor(py)) * n;
            double qz = (pz - Math.floor(pz)) * n;

            double z = qz - 0.5;
            int z0 = (int) Math.floor(z);
            float f = (float) (z - z0);

            // Slices wrap in depth, so the neighbour below slice 0 is slice n-1 and the volume
            // repeats along z as well.
            int s0 = Math.floorMod(z0, n);
            int s1 = Math.floorMod(z0 + 1, n);
            // Each slice spans n+2 texels a side; the +1 on qx and qy skips the padding so edge
            // reads stay inside the slice.
            int tile = n + 2;

            float lower = slice(s0, tile, qx + 1, qy + 1, channel);
            float upper = slice(s1, tile, qx + 1, qy + 1, channel);
            return lower * (1 - f) + upper * f;
        }

        private float slice(int s, int tile, double x, double y, int channel) {
            // Slice s starts at column s % columns and row s / columns; with 16 columns and tile
            // 130, slice 17 starts at (130, 130).
            int ox = (s % columns) * tile;
            int oy = (s / columns) * tile;
            double tx = x - 0.5;
            double ty = y - 0.5;
            int x0 = (int) Math.floor(tx);
            int y0 = (int) Math.floor(ty);
            float fx = (float) (tx - x0);
            float fy = (float) (ty - y0);
            float top = at(ox + x0, oy + y0, channel) * (1 - fx) + at(ox + x0 + 1, oy + y0, channel) * fx;
            float bottom = at(ox + x0, oy + y0 + 1, channel) * (1 - fx) + at(ox + x0 + 1, oy + y0 + 1, channel) * fx;
            return top * (1 - fy) + bottom * fy;
        }
    }

    private static @Nullable Volume base;
    private static @Nullable Volume weather;
    private static boolean failed;

    private CloudField() {
    }

    private static @Nullable Volume load(class_2960 id, int n, int columns) {
        try {
            Optional<class_3298> resource = class_310.method_1551().method_1478().method_14486(id);
            if (resource.isEmpty()) return null;
            try (InputStream in = resource.get().method_14482(); class_1011 image = class_1011.method_4309(in)) {
                int w = image.method_4307();
                int h = image.method_4323();
                float[] texels = new float[w * h * 4];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        // Channel 0 takes the lowest byte of the packed pixel and channel 3 the
                        // highest, each divided by 255.
                        int abgr = image.method_4315(x, y);
                        int i = (y * w + x) * 4;
                        texels[i] = (abgr & 0xFF) / 255f;
                        texels[i + 1] = (abgr >>> 8 & 0xFF) / 255f;
                        texels[i + 2] = (abgr >>> 16 & 0xFF) / 255f;
                        texels[i + 3] = (abgr >>> 24 & 0xFF) / 255f;
                    }
                }
                return new Volume(texels, w, h, n, columns);
            }
        } catch (Exception e) {
            // Any exception gives null, which ready() turns into a lasting failure.
            Downfall.LOGGER.warn("Could not read the clouds' noise {} for the CPU", id, e);
            return null;
        }
    }

    private static boolean ready() {
        if (failed) return false;
        // A null base means not yet loaded; both volumes are checked together, so either one
        // missing fails the whole field.
        if (base == null) {
            base = load(CloudNoise.BASE, 128, 16);
            // The weather map is read only through sample2, so its slice count and columns are
            // zero.
            weather = load(CloudNoise.WEATHER, 0, 0);
            if (base == null || weather == null) {
                failed = true;
                return false;
            }
        }
        return true;
    }

    /** Drops the loaded volumes so they are read again on next use. */
    public static void reload() {
        base = null;
        weather = null;
        failed = false;
    }

    private static double remap(double v, double lo, double hi, double nlo, double nhi) {
        // The divisor is floored at 1e-5, so equal or reversed bounds do not divide by zero or
        // flip sign.
        return nlo + (v - lo) * (nhi - nlo) / Math.max(hi - lo, 1.0e-5);
    }

    private static double smooth(double a, double b, double x) {
        double t = Math.min(1.0, Math.max(0.0, (x - a) / (b - a)));
        return t * t * (3.0 - 2.0 * t);
    }

    /** The vertical shaping of each kind of layer. */
    private static double profile(int kind, double h, double tower) {
        // Heaps rise fast from the base and fade toward a top that grows with tower: tower 0 fades
        // over h 0.2025 to 0.45, tower 1 over 0.45 to 1.0.
        if (kind == 0) {
            double top = 0.45 + 0.55 * tower;
            return smooth(0.0, 0.035, h) * (1.0 - smooth(top * 0.45, top, h));
        }
        if (kind == 1) return smooth(0.0, 0.3, h) * (1.0 - smooth(0.55, 1.0, h));
        if (kind == 2) return smooth(0.0, 0.35, h) * (1.0 - smooth(0.6, 1.0, h));
        // Any other kind, the veil included, peaks at mid-height.
        return smooth(0.0, 0.5, h) * (1.0 - smooth(0.5, 1.0, h));
    }

    /**
     * The cloud density at a point in the world, with the layers bending down away from the
     * camera.
     *
     * @param layerOut receives the index of the deck the point is in, or -1
     */
    public static double density(double x, double y, double z, @Nullable int[] layerOut) {
        return sample(x, y, z, layerOut, true);
    }

    /**
     * As {@link #density}, without the bending around the camera.
     */
    public static double overhead(double x, double y, double z) {
        return sample(x, y, z, null, false);
    }

    private static double sample(double x, double y, double z, @Nullable int[] layerOut,
                                 boolean bent) {
        // Reset first so every early return reports no deck.
        if (layerOut != null) layerOut[0] = -1;
        if (!ready() || !Atmosphere.cloudsEnabled()) return 0;
        Volume base = CloudField.base;
        Volume weather = CloudField.weather;

        if (bent) {
            double fx = x - AtmosFrame.camera.field_1352;
            double fz = z - AtmosFrame.camera.field_1350;
            // The sample height is offset by the squared horizontal distance from the camera over
            // 320000; 4000 blocks away that is 50 blocks.
            y -= (fx * fx + fz * fz) / 320000.0;
        }

        double time = AtmosFrame.time;
        float height = CloudLayers.cloudHeight();
        double coverageBase = AtmosFrame.weather.x;
        double storm = AtmosFrame.weather.w;
        double alpha = AtmosFrame.cloudTint.w;
        float density = Atmosphere.settings().cloudDensity;

        for (int i = 0; i < CloudLayers.count(); i++) {
            var l = CloudLayers.active(i);
            double lo = height + l.base();
            double hi = height + l.top();
            if (y <= lo || y >= hi) continue;  // outside this layer
            // h runs from 0 at the layer's base to 1 at its top.
            double h = (y - lo) / (hi - lo);

            double[] drift = CloudLayers.drift(l, time);
            // Coordinates are in noise tiles with the layer's drift removed, the same values
            // CloudLayers.write sends in slots 4-7.
            double qx = (x - drift[0]) / l.tileAcross();
            double qy = y / l.tileUp();
            double qz = (z - drift[1]) / l.tileAcross();

            // Sampled at the same scale the renderer is given for the weather map.
            double wr = weather.sample2(qx * 0.125, qz * 0.125, 0);
            double wg = weather.sample2(qx * 0.125, qz * 0.125, 1);
            double wb = weather.sample2(qx * 0.125, qz * 0.125, 2);

            // For example, coverageBase 0.5, bias -0.12, wr 0.7 and no storm give 0.38 + 0.14 =
            // 0.52 before alpha.
            double cov = Math.min(1.0, Math.max(0.0, coverageBase + l.coverageBias()
                    + (wr - 0.5) * 0.7 + storm * wb * 0.55)) * alpha;
            if (cov <= 0.0) continue;

            double d;
            if (l.kind() == CloudLayers.WISPS) {
                // Wisps come from the coverage alone, without the base noise.
                d = cov * 0.5 * profile(l.kind(), h, 0.0);
            } else {
                double tower = Math.min(1.0, Math.max(0.0, wg * 0.8 + storm * wb));
                double prof = profile(l.kind(), h, tower);
                if (prof <= 0.0) continue;
                float r = base.sample3(qx, qy, qz, 0);
                float g = base.sample3(qx, qy, qz, 1);
                float bl = base.sample3(qx, qy, qz, 2);
                float a = base.sample3(qx, qy, qz, 3);
                // The weights sum to 1, so wfbm stays in 0..1.
                double wfbm = g * 0.625 + bl * 0.25 + a * 0.125;
                // Red is remapped against the fbm and then cut by coverage; with cov 0.52 only
                // shape above 0.48 gives positive density.
                double shape = remap(r, wfbm - 1.0, 1.0, 0.0, 1.0) * prof;
                d = remap(shape, 1.0 - cov, 1.0, 0.0, 1.0);
            }
            // The negated test also skips NaN.
            if (!(d > 0.0)) continue;

            if (layerOut != null) layerOut[0] = indexOf(l);
            return Math.min(1.0, d) * l.density() * density;
        }
        return 0;
    }

    private static int indexOf(CloudLayers.Layer l) {
        // Matches by identity, so the index is into the full LAYERS table, not the active list.
        for (int j = 0; j < CloudLayers.LAYERS.length; j++) if (CloudLayers.LAYERS[j] == l) return j;
        return -1;
    }
}
