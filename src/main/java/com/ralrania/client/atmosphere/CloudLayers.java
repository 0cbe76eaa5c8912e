package com.ralrania.client.atmosphere;

import java.nio.ByteBuffer;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * The cloud layers: their heights, their drift in a slowly turning wind, and the data the
 * renderer is given for them each frame.
 */
public final class CloudLayers {
    /**
     * These kinds are the values CloudField.profile branches on.
     */
    public static final int HEAPS = 0;
    public static final int SHEET = 1;
    public static final int WISPS = 2;
    public static final int VEIL = 3;

    /**
     * A cloud layer. Base and top are measured from the cloud level.
     *
     * @param tileAcross the horizontal size of one noise tile
     * @param tileUp     the vertical size of one noise tile
     * @param windSpeed  the speed of the wind carrying this layer
     * @param minQuality the lowest quality setting that shows this layer
     */
    public record Layer(String name, float base, float top, float density, int kind,
                        float tileAcross, float tileUp, float coverageBias, float windSpeed,
                        int minQuality) {
    }

    /**
     * The index in this array is used for disturbance masks (1 << j) and for CloudField's layer
     * index. The heights must not overlap, because density returns the first layer that contains a
     * point.
     */
    public static final Layer[] LAYERS = {
            new Layer("heaps", -20, 290, 1.0f, HEAPS, 2200, 700, 0.0f, 3.2f, 0),
            new Layer("sheet", 430, 490, 0.50f, SHEET, 2600, 700, -0.12f, 5.5f, 1),
            new Layer("wisps", 720, 790, 0.32f, WISPS, 9000, 500, -0.05f, 11.0f, 0),
            new Layer("veil", 1250, 1330, 0.06f, VEIL, 12000, 900, 0.1f, 2.0f, 2),
    };

    /**
     * Four slots, matching the four per-layer slots in each block that write fills.
     */
    private static final Layer[] ACTIVE = new Layer[4];
    private static int count;
    private static float cloudHeight = 192.0f;  // used until a level is loaded
    private static final double TURN = 7200;
    /**
     * How fast the wind turns, in radians per unit of time.
     */
    private static final double TURN_RATE = 0.0008726646259971648;
    /**
     * The wind's angle at time zero.
     */
    private static final double WIND_START = 0.35;
    /**
     * Rotates the combed (fibrous) strata off the world axes.
     */
    private static final double COMB = 0.60;

    private CloudLayers() {
    }

    /**
     * Reads the cloud height and picks the layers this quality setting shows.
     */
    static void update(int quality, class_243 camera) {
        class_638 level = class_310.method_1551().field_1687;
        cloudHeight = level == null ? 192.0f : level.method_28103().method_28108();
        // Rebuilt on every update, keeping the order of LAYERS.
        count = 0;
        for (Layer layer : LAYERS) {
            // Quality 0 shows heaps and wisps. Quality 1 adds the sheet, and quality 2 adds the
            // veil.
            if (quality >= layer.minQuality() && count < ACTIVE.length) ACTIVE[count++] = layer;
        }
    }

    public static int count() {
        return count;
    }

    public static float cloudHeight() {
        return cloudHeight;
    }

    public static Layer active(int i) {
        return ACTIVE[i];
    }

    /**
     * The wind's direction at a time; it turns steadily.
     */
    public static double windAngle(double time) {
        return WIND_START + TURN_RATE * time;
    }

    private static final double COMB_X = Math.cos(COMB);
    private static final double COMB_Z = Math.sin(COMB);

    /**
     * How far a layer's clouds have drifted: the integral of its turning wind, so not
     * simply time times speed.
     */
    public static double[] drift(Layer layer, double time) {
        // r is the radius of the circle the drift traces; for the heaps it is about 3667 blocks.
        // The drift is zero at time 0 and returns to zero after each full turn.
        double r = layer.windSpeed() / TURN_RATE;
        double a = windAngle(time);
        return new double[]{
                r * (Math.sin(a) - Math.sin(WIND_START)),
                r * (Math.cos(WIND_START) - Math.cos(a)),
        };
    }

    /**
     * Writes the active layers' data for the renderer.
     */
    static void write(ByteBuffer data, class_243 camera, double time) {
        float density = Atmosphere.settings().cloudDensity;

        // slots 0-3: each layer's world heights, density and kind.
        for (int i = 0; i < 4; i++) {
            if (i < count) {
                var l = ACTIVE[i];
                AtmosFrame.put(data, cloudHeight + l.base(), cloudHeight + l.top(), l.density() * density, l.kind());
            } else {
                AtmosFrame.put(data, 0, 0, 0, 0);
            }
        }

        // slots 4-7: the camera's drifted position in tiles, and the tile's width.
        for (int i = 0; i < 4; i++) {
            if (i < count) {
                var l = ACTIVE[i];
                double[] drift = drift(l, time);
                // Only the fractional tile position is sent, which keeps the float small at large
                // coordinates.
                AtmosFrame.put(data,
                        frac((camera.field_1352 - drift[0]) / l.tileAcross()),
                        frac(camera.field_1351 / l.tileUp()),
                        frac((camera.field_1350 - drift[1]) / l.tileAcross()),
                        l.tileAcross());
            } else {
                AtmosFrame.put(data, 0, 0, 0, 1);
            }
        }

        // slots 8-11: each layer's coverage bias, tile height and comb direction.
        for (int i = 0; i < 4; i++) {
            if (i < count) {
                var l = ACTIVE[i];
                AtmosFrame.put(data, l.coverageBias(), l.tileUp(),
                        (float) COMB_X, (float) COMB_Z);
            } else {
                AtmosFrame.put(data, 0, 1, 1, 0);
            }
        }

        // slots 12-15: the camera's position in the weather map and in the combed detail.
        for (int i = 0; i < 4; i++) {
            if (i < count) {
                var l = ACTIVE[i];
                double[] drift = drift(l, time);
                double qx = (camera.field_1352 - drift[0]) / l.tileAcross();
                double qz = (camera.field_1350 - drift[1]) / l.tileAcross();
                // The coordinates are rotated onto the comb direction, then stretched 1.5 along it
                // and 4.5 across it.
                double fu = (qx * COMB_X + qz * COMB_Z) * 1.5;
                double fv = (qz * COMB_X - qx * COMB_Z) * 4.5;
                AtmosFrame.put(data,
                        frac(qx * 0.125), frac(qz * 0.125),
                        frac(fu), frac(fv)
                );
            } else {
                AtmosFrame.put(data, 0, 0, 0, 0);
            }
        }
    }

    /**
     * The fractional part of a double, as GLSL's `fract`.
     */
    static float frac(double v) {
        // Negative input wraps upward: -0.25 gives 0.75.
        return (float) (v - Math.floor(v));
    }
}
