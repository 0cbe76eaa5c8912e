package com.ralrania.client.render;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_284;
import net.minecraft.class_5944;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.lwjgl.opengl.GL20;
import org.lwjgl.system.MemoryUtil;

/**
 * The light rig for a space frame: a sun, a fill light and up to {@link #MAX_LOCALS} local
 * lights. {@link #write} moves the rig into view space; the result reaches the shaders either
 * as individual uniforms or as a std140 block.
 */
public final class SpaceLighting {

    /** Most local lights a frame can hold. */
    public static final int MAX_LOCALS = 8;

    /**
     * Not read anywhere in this class; callers pass it in where a float is taken.
     */
    public static final float ALL_ROUND = -2f;

    /**
     * [0..2] sun dir, [3] sun intensity | [4..6] sun color, [7] ambient term |
     * [8..10] fill dir, [11] fill intensity | [12..14] fill color, [15] zero |
     * [16] time | [17] exposure | [18] emission scale | [19] clock
     */
    private static final float[] CURRENT = new float[20];

    private static int currentLocals;

    /**
     * The local lights in view space, as four vec4 arrays padded to {@link #MAX_LOCALS} entries.
     */
    private static final FloatBuffer LOCAL_POS = MemoryUtil.memAllocFloat(4 * MAX_LOCALS);

    /**
     * Same layout as LOCAL_POS: 32 floats (8 vec4s), rebuilt by every write().
     */
    private static final FloatBuffer LOCAL_DIR = MemoryUtil.memAllocFloat(4 * MAX_LOCALS);
    private static final FloatBuffer LOCAL_COLOR = MemoryUtil.memAllocFloat(4 * MAX_LOCALS);
    private static final FloatBuffer LOCAL_REF = MemoryUtil.memAllocFloat(4 * MAX_LOCALS);

    /** Sun direction, normalized (world space). */
    public final Vector3f sunDir = new Vector3f(-0.75f, 0.25f, 0.62f).normalize();
    public float sunIntensity = 3.2f;
    public int sunColor = 0xFFF4E4;

    /** Constant ambient term. */
    public float ambient = 0.012f;

    /** Counter-fill light. */
    public final Vector3f fillDir = new Vector3f(0, -1, 0);
    public float fillIntensity = 0.30f;
    public int fillColor = 0x6E9CDC;

    /** Exposure scale. */
    public float exposure = 1.0f;

    /** Emission strength multiplier. */
    public float emission = 2.6f;

    public float clock;

    /** Position+reach, direction+cosEdge, colour+cosCore per local (12 floats each); count in localCount. */
    private final float[] locals = new float[MAX_LOCALS * 12];

    /** Per-slot reference value, uploaded as the first component of LocalRef. */
    private final float[] refs = new float[MAX_LOCALS];

    private int localCount;

    /**
     * Add a local light.
     *
     * @return false once full, or for a zero-intensity light.
     */
    public boolean local(Vector3fc rel, Vector3fc dir, float cosCore, float cosEdge,
                         float reach, float reference, int rgb, float intensity) {
        // At most MAX_LOCALS lights; the ninth and later calls return false and are dropped.
        if (localCount >= MAX_LOCALS || intensity <= 0f) return false;
        int o = localCount * 12;
        locals[o] = rel.x();
        locals[o + 1] = rel.y();
        locals[o + 2] = rel.z();
        locals[o + 3] = reach;
        locals[o + 4] = dir.x();
        locals[o + 5] = dir.y();
        locals[o + 6] = dir.z();
        locals[o + 7] = cosEdge;
        // Colour is premultiplied by intensity, so components can exceed 1. For example, 0xFF8000
        // at intensity 2 gives (2, 1.004, 0).
        locals[o + 8] = ((rgb >> 16) & 255) / 255f * intensity;
        locals[o + 9] = ((rgb >> 8) & 255) / 255f * intensity;
        locals[o + 10] = (rgb & 255) / 255f * intensity;
        locals[o + 11] = cosCore;
        refs[localCount] = reference;
        localCount++;
        return true;
    }

    public int locals() {
        return localCount;
    }

    public SpaceLighting sun(Vector3fc dir, float intensity, int rgb) {
        sunDir.set(dir).normalize();
        sunIntensity = intensity;
        sunColor = rgb;
        return this;
    }

    public SpaceLighting fill(Vector3fc dir, float intensity, int rgb) {
        fillDir.set(dir).normalize();
        fillIntensity = intensity;
        fillColor = rgb;
        return this;
    }

    /**
     * Transforms the rig into view space and stores it for the shaders. Unused local slots are
     * filled with neutral values.
     */
    static void write(SpaceLighting rig, Matrix4f view, float clock) {
        // transformDirection drops the view translation. Normalizing again keeps the length at 1
        // if the view matrix scales.
        Vector3f sun = view.transformDirection(new Vector3f(rig.sunDir)).normalize();
        Vector3f fill = view.transformDirection(new Vector3f(rig.fillDir)).normalize();
        float[] d = CURRENT;
        d[0] = sun.x;
        d[1] = sun.y;
        d[2] = sun.z;
        d[3] = rig.sunIntensity;
        color(d, 4, rig.sunColor, rig.ambient);
        d[8] = fill.x;
        d[9] = fill.y;
        d[10] = fill.z;
        d[11] = rig.fillIntensity;
        color(d, 12, rig.fillColor, 0f);
        d[16] = clock;
        d[17] = rig.exposure;
        d[18] = rig.emission;
        d[19] = rig.clock;

        int n = rig.localCount;
        // Kept apart from the rig so apply() and std140() can send the count without the rig.
        SpaceLighting.currentLocals = n;
        float[] locs = rig.locals;
        Vector3f tmp = new Vector3f();
        LOCAL_POS.clear();
        LOCAL_DIR.clear();
        LOCAL_COLOR.clear();
        LOCAL_REF.clear();
        // All MAX_LOCALS slots are always written, so every buffer ends up holding exactly 32
        // floats whatever n is.
        for (int i = 0; i < MAX_LOCALS; i++) {
            if (i < n) {
                // Positions also go through transformDirection, so the view translation is not
                // applied. rel is rotated as an offset from the view origin.
                view.transformDirection(tmp.set(locs[i * 12], locs[i * 12 + 1], locs[i * 12 + 2]));
                LOCAL_POS.put(tmp.x).put(tmp.y).put(tmp.z).put(locs[i * 12 + 3]);
                view.transformDirection(tmp.set(locs[i * 12 + 4], locs[i * 12 + 5], locs[i * 12 + 6])).normalize();
                LOCAL_DIR.put(tmp.x).put(tmp.y).put(tmp.z).put(locs[i * 12 + 7]);
                LOCAL_COLOR.put(locs[i * 12 + 8]).put(locs[i * 12 + 9]).put(locs[i * 12 + 10]).put(locs[i * 12 + 11]);
                LOCAL_REF.put(rig.refs[i]).put(0f).put(0f).put(0f);
            } else {
                LOCAL_POS.put(0f).put(0f).put(0f).put(0f);
                // Padding slots get zero colour, direction +Z, a cosine of 1 and ref 1. They hold
                // fixed values instead of leftovers from an earlier frame.
                LOCAL_DIR.put(0f).put(0f).put(1f).put(1f);
                LOCAL_COLOR.put(0f).put(0f).put(0f).put(1f);
                LOCAL_REF.put(1f).put(0f).put(0f).put(0f);
            }
        }
        // Flip sets the limit to 32, so glUniform4fv uploads 8 vec4s. std140() reads by absolute
        // index and ignores the position.
        LOCAL_POS.flip();
        LOCAL_DIR.flip();
        LOCAL_COLOR.flip();
        LOCAL_REF.flip();
    }

    /** Sets the lighting as individual uniforms. */
    static void apply(class_5944 shader) {
        float[] d = CURRENT;
        shader.method_35785("SunDir").method_1254(d[0], d[1], d[2], d[3]);
        shader.method_35785("SunColor").method_1254(d[4], d[5], d[6], d[7]);
        shader.method_35785("FillDir").method_1254(d[8], d[9], d[10], d[11]);
        shader.method_35785("FillColor").method_1254(d[12], d[13], d[14], d[15]);
        shader.method_35785("Params").method_1254(d[16], d[17], d[18], d[19]);
        // The count goes out as the float x of a vec4.
        shader.method_35785("LocalCount").method_1254(currentLocals, 0, 0, 0);
    }

    /** Uploads the local lights as plain vec4 arrays, caching uniform locations per program. */
    static void applyLocals(class_5944 shader) {
        // Locations are cached per program id and cleared by reloaded(). A uniform the program
        // lacks comes back as -1 and is skipped.
        int[] at = LOCATIONS.computeIfAbsent(shader.method_1270(), id -> new int[]{
                class_284.method_22096(id, "LocalPos"), class_284.method_22096(id, "LocalDir"),
                class_284.method_22096(id, "LocalColor"), class_284.method_22096(id, "LocalRef"),});
        if (at[0] >= 0) GL20.glUniform4fv(at[0], LOCAL_POS);
        if (at[1] >= 0) GL20.glUniform4fv(at[1], LOCAL_DIR);
        if (at[2] >= 0) GL20.glUniform4fv(at[2], LOCAL_COLOR);
        if (at[3] >= 0) GL20.glUniform4fv(at[3], LOCAL_REF);
    }

    private static final Map<Integer, int[]> LOCATIONS = new HashMap<>();

    /** std140: 5 vec4 params + local count (+pad), then the four 8-light vec4 arrays. */
    public static final int STD140_SIZE = 96 + 4 * MAX_LOCALS * 16;

    /**
     * Writes exactly STD140_SIZE bytes at buf's position, in buf's own byte order. buf must have
     * that much room left.
     */
    public static void std140(ByteBuffer buf) {
        float[] d = CURRENT;
        for (int i = 0; i < 20; i++) buf.putFloat(d[i]);
        buf.putFloat(currentLocals).putFloat(0f).putFloat(0f).putFloat(0f);
        for (FloatBuffer b : new FloatBuffer[]{LOCAL_POS, LOCAL_DIR, LOCAL_COLOR, LOCAL_REF}) {
            for (int i = 0; i < 4 * MAX_LOCALS; i++) {
                buf.putFloat(i < b.limit() ? b.get(i) : 0f);
            }
        }
    }

    /**
     * Program ids can change across a reload, so cached locations would point at the wrong
     * program.
     */
    static void reloaded() {
        LOCATIONS.clear();
    }

    /**
     * Unpacks 0xRRGGBB into 0..1 with w as the fourth value. For example, 0xFFF4E4 gives (1,
     * 0.957, 0.894).
     */
    private static void color(float[] d, int at, int rgb, float w) {
        d[at] = ((rgb >> 16) & 255) / 255f;
        d[at + 1] = ((rgb >> 8) & 255) / 255f;
        d[at + 2] = (rgb & 255) / 255f;
        d[at + 3] = w;
    }

}
