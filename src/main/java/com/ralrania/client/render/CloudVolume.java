/*
 * Packs each volume request's Params into a 56-float array of fourteen four-float slots and emits
 * a world box whose six faces the volume shader fills. The static counter is shared by every
 * caller: begin() clears it and draw() spends one slot per accepted request. Origin and directions
 * are moved into view space before packing, so the shader works relative to the camera.
 */
package com.ralrania.client.render;

import com.ralrania.Downfall;

import net.minecraft.class_156;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4588;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Clouds, smoke, mushroom columns: volumes drawn as a box whose faces the
 * volume shader fills. At most {@link #SLOTS} are drawn between calls to
 * {@link #begin()}.
 */
public final class CloudVolume {

    public static final class_2960 NOISE = Downfall.id("textures/fx/noise_rg.png");
    private static final int SLOTS = 8;
    /**
     * Requests accepted since the last begin(); if begin() is not called, every draw after the
     * eighth is skipped.
     */
    private static int used;

    private CloudVolume() {
    }

    /** The per-request parameters, packed into the shader's data slots. */
    public static final class Params {
        /**
         * Mode 1 makes slot 13's third value carry deckHeight; any other mode sends stemReach
         * there.
         */
        public int mode;
        public class_243 origin = class_243.field_1353;
        public float radius = 100f;
        public float time;
        /* Mushroom cloud: slot 3 fire height/radius, heat, shell radius; slot 4 cap
           height, cap radius, tube, stem top; slot 5 stem foot, surge radius and
           height, density. */
        public float fireHeight, fireRadius, heat, shellRadius, shellOpacity;
        public float capHeight, capRadius, capTube, stemTop, stemFoot, stemReach;
        public float surgeRadius, surgeHeight;
        /**
         * halfSize, top and bottom are multiples of radius: with the defaults and radius 100, the
         * box spans y from -5 to 100 around the origin and 100 blocks to each horizontal side.
         */
        public float density = 1f, halfSize = 1f, top = 1f, bottom = -0.05f, deckHeight;
        public float coverage = 0.6f;
        public Vector3f sunDir = new Vector3f(0.3f, 0.8f, 0.4f);
        public float daylight = 1f;
        public Vector3f sunColor = new Vector3f(1f, 0.95f, 0.88f);
        public float moonlight;
        public Vector3f skyColor = new Vector3f(0.45f, 0.6f, 0.85f);
        public float exposure = 1.2f;
        public Vector3f fogColor = new Vector3f(0.7f, 0.8f, 0.95f);
        public float hazeDistance = 3000f;
        public Vector3f wind = new Vector3f(1f, 0f, 0f);
        public float lean;
        public float seed;
    }

    static void begin() {
        used = 0;
    }

    public static void draw(WorldCanvas c, Params p) {
        if (used >= SLOTS || c.volume == null) {
            return;
        }
        // The slot is counted only once the request passes both checks, so a missing volume batch
        // uses up no slots.
        used++;

        Matrix4f view = c.view();
        Vector3f origin = view.transformPosition(c.rel(p.origin));
        // transformDirection ignores translation, and normalizing strips any scale the view matrix
        // carries.
        Vector3f up = view.transformDirection(new Vector3f(0f, 1f, 0f)).normalize();
        Vector3f east = view.transformDirection(new Vector3f(1f, 0f, 0f)).normalize();
        Vector3f sun = view.transformDirection(new Vector3f(p.sunDir)).normalize();
        Vector3f wind = view.transformDirection(new Vector3f(p.wind)).normalize();

        class_276 target = class_310.method_1551().method_1522();
        float[] d = new float[14 * 4];
        CloudVolume.put(d, 0, origin.x, origin.y, origin.z, p.radius);
        CloudVolume.put(d, 1, up.x, up.y, up.z, p.time);
        CloudVolume.put(d, 2, east.x, east.y, east.z, p.mode);
        CloudVolume.put(d, 3, p.fireHeight, p.fireRadius, p.heat, p.shellRadius);
        CloudVolume.put(d, 4, p.capHeight, p.capRadius, p.capTube, p.stemTop);
        CloudVolume.put(d, 5, p.stemFoot, p.surgeRadius, p.surgeHeight, p.density);
        CloudVolume.put(d, 6, p.halfSize, p.top, p.bottom, p.shellOpacity);
        CloudVolume.put(d, 7, sun.x, sun.y, sun.z, p.daylight);
        CloudVolume.put(d, 8, p.sunColor.x, p.sunColor.y, p.sunColor.z, p.moonlight);
        CloudVolume.put(d, 9, p.skyColor.x, p.skyColor.y, p.skyColor.z, p.exposure);
        CloudVolume.put(d, 10, p.fogColor.x, p.fogColor.y, p.fogColor.z, p.hazeDistance);
        // Two fields of the main render target, then a 1 or 0 flag for whether the canvas has a
        // nonzero depth handle.
        CloudVolume.put(d, 11, target.field_1482, target.field_1481, 0f,
                c.depth != 0 ? 1f : 0f);
        CloudVolume.put(d, 12, wind.x, wind.y, wind.z, p.lean);
        // The clock is wrapped to 100000 and divided by 1000 so the float stays small and precise;
        // 123456789 becomes 56.789.
        CloudVolume.put(d, 13, p.seed,
                class_156.method_658() % 100_000L / 1000f,
                p.mode == 1 ? p.deckHeight : p.stemReach, p.coverage);

        class_243 o = p.origin;
        double r = p.radius;
        double h = p.halfSize * r;
        double y0 = o.field_1351 + p.bottom * r, y1 = o.field_1351 + p.top * r;
        Vector3f[] corner = new Vector3f[8];
        // Bit 0 of i picks the x side, bit 1 the bottom or top, bit 2 the z side; corner 6 (binary
        // 110) is min x, top, max z.
        for (int i = 0; i < 8; i++) {
            corner[i] = c.rel(
                    (i & 1) == 0 ? o.field_1352 - h : o.field_1352 + h,
                    (i & 2) == 0 ? y0 : y1,
                    (i & 4) == 0 ? o.field_1350 - h : o.field_1350 + h);
        }

        class_4588 v = c.volume.own(FxPipelines.WORLD_VOLUME, FxShaders::volume, NOISE,
                FxBatch.Sampling.REPEAT, view, "Cloud", d, c.depth);
        // Six rows of four corner indices, one quad per box face, written in order as 24
        // positions.
        int[][] faces = {{0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1},
                {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};
        for (int[] f : faces) {
            for (int idx : f) {
                v.method_22912(corner[idx].x, corner[idx].y, corner[idx].z);
            }
        }
    }

    /**
     * Slot n fills indices n*4 to n*4+3, so slot 13 ends at index 55, the last in the array.
     */
    private static void put(float[] d, int slot, float x, float y, float z, float w) {
        d[slot * 4] = x;
        d[slot * 4 + 1] = y;
        d[slot * 4 + 2] = z;
        d[slot * 4 + 3] = w;
    }
}
