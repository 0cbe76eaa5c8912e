package com.ralrania.client.render;

import com.ralrania.Downfall;
import com.mojang.blaze3d.platform.GlStateManager;

import java.nio.FloatBuffer;

import javax.annotation.Nullable;

import net.minecraft.class_286;
import net.minecraft.class_293;
import net.minecraft.class_296;
import net.minecraft.class_2960;

import org.joml.Vector3d;
import org.lwjgl.opengl.ARBDrawInstanced;
import org.lwjgl.opengl.ARBInstancedArrays;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL33;
import org.lwjgl.opengl.GLCapabilities;
import org.lwjgl.system.MemoryUtil;

/**
 * A field of crosses, each made of three crossed cards, kept in its own vertex
 * array. Each cross carries its base position, birth time, height and seed.
 *
 * Drawn with per-instance attribute divisors where the context offers them
 * (core OpenGL 3.3 functions, or the ARB extension twins), and otherwise as
 * plain triangles with every cross's fields copied into each of its vertices,
 * capped at {@link #PLAIN_MAX} crosses.
 */
public final class CrossField implements AutoCloseable {

    /** Corner (4 floats), Base (3 floats) and Info (4 floats) attributes. */
    public static final class_293 FORMAT = class_293.method_60833()
            .method_60842("Corner", new class_296(28, 0, class_296.class_297.field_1623, class_296.class_298.field_20782, 4))
            .method_60842("Base", new class_296(29, 0, class_296.class_297.field_1623, class_296.class_298.field_20782, 3))
            .method_60842("Info", new class_296(30, 0, class_296.class_297.field_1623, class_296.class_298.field_20782, 4))
            .method_60840();

    public static final class_2960 TEXTURE = Downfall.id("textures/fx/cross_field.png");

    /** Three crossed cards, one shared quad each. */
    private static final int VERTICES = 6 * 3;
    /** Most crosses the plain path uploads. */
    private static final int PLAIN_MAX = 48_000;

    private enum Mode { CORE, ARB, PLAIN }

    /** base(3) born(1) height(1) seed(1) and a zero, seven floats per instance. */
    private final float[] data;
    private final int count;
    private final int nearFrom;
    private int vao;
    private int corners;
    private int instances;
    private Mode mode = Mode.CORE;
    /** Crosses drawn per command; less than the count where the plain path capped them. */
    private int drawn;

    /**
     * Passing born.length as nearFrom treats every cross as far, so the plain path may thin all of
     * them.
     */
    public CrossField(float[] base, float[] born, float[] height, float[] seed) {
        this(base, born, height, seed, born.length);
    }

    /**
     * Crosses from index {@code nearFrom} upward are near ones: the plain path
     * keeps them first and thins out only the crosses before them.
     */
    public CrossField(float[] base, float[] born, float[] height, float[] seed, int nearFrom) {
        // born sets the count. base needs 3*count entries, while height and seed need count
        // entries each.
        this.count = born.length;
        // Clamped into 0..count, so the near and far ranges always fit.
        this.nearFrom = Math.max(0, Math.min(nearFrom, this.count));
        this.data = new float[count * 7];
        for (int i = 0; i < count; i++) {
            data[i * 7] = base[i * 3];
            data[i * 7 + 1] = base[i * 3 + 1];
            data[i * 7 + 2] = base[i * 3 + 2];
            data[i * 7 + 3] = born[i];
            data[i * 7 + 4] = height[i];
            data[i * 7 + 5] = seed[i];
            data[i * 7 + 6] = 0f;
        }
    }

    public int count() {
        return count;
    }

    private static Mode pick() {
        GLCapabilities caps = GL.getCapabilities();
        // A zero function pointer means the context lacks the function.
        if (caps.glVertexAttribDivisor != 0 && caps.glDrawArraysInstanced != 0) {
            return Mode.CORE;
        }
        if (caps.glVertexAttribDivisorARB != 0 && caps.glDrawArraysInstancedARB != 0) {
            return Mode.ARB;
        }
        return Mode.PLAIN;
    }

    /** Builds the buffers; false when there is nothing to draw. */
    boolean upload() {
        // A nonzero vao means the field is already built, so a second call does nothing.
        if (vao != 0) {
            return true;
        }
        if (count == 0) {
            return false;
        }
        mode = pick();
        /* One shared quad template both draw paths use. */
        float[][] card = {{-1, 0}, {1, 0}, {1, 1}, {-1, 0}, {1, 1}, {-1, 1}};

        vao = GlStateManager._glGenVertexArrays();
        GlStateManager._glBindVertexArray(vao);
        if (mode == Mode.PLAIN) {
            uploadPlain(card);
        } else {
            uploadInstanced(card);
        }
        GlStateManager._glBindVertexArray(0);
        class_286.method_43436();
        if (mode != Mode.CORE) {
            Downfall.LOGGER.info("Crosses drawn {} ({} of {}): no OpenGL 3.3 instancing in this context (GL {})",
                    mode == Mode.ARB ? "instanced (ARB)" : "one by one", drawn, count,
                    GL11.glGetString(GL11.GL_VERSION));
        }
        return true;
    }

    private void uploadInstanced(float[][] card) {
        FloatBuffer shape = MemoryUtil.memAllocFloat(VERTICES * 4);
        for (int c = 0; c < 3; c++) {
            for (float[] v : card) {
                // The third component is the card index 0..2, which tells the shader which card a
                // vertex belongs to.
                shape.put(v[0]).put(v[1]).put(c).put(0f);
            }
        }
        shape.flip();
        FloatBuffer each = MemoryUtil.memAllocFloat(data.length);
        each.put(data).flip();

        corners = GlStateManager._glGenBuffers();
        GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, corners);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, shape, GL15.GL_STATIC_DRAW);
        GL20.glEnableVertexAttribArray(0);
        // A stride of 16 bytes is 4 floats per corner vertex.
        GL20.glVertexAttribPointer(0, 4, GL11.GL_FLOAT, false, 16, 0L);

        instances = GlStateManager._glGenBuffers();
        GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, instances);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, each, GL15.GL_STATIC_DRAW);
        GL20.glEnableVertexAttribArray(1);
        // A stride of 28 bytes is the 7-float record. Base sits at offset 0 and Info at 12 bytes
        // (born, height, seed, zero).
        GL20.glVertexAttribPointer(1, 3, GL11.GL_FLOAT, false, 28, 0L);
        // Divisor 1 advances Base and Info once per instance, while corners advance per vertex.
        divisor(1);
        GL20.glEnableVertexAttribArray(2);
        GL20.glVertexAttribPointer(2, 4, GL11.GL_FLOAT, false, 28, 12L);
        divisor(2);

        drawn = count;
        MemoryUtil.memFree(shape);
        MemoryUtil.memFree(each);
    }

    private void divisor(int attribute) {
        if (mode == Mode.ARB) {
            ARBInstancedArrays.glVertexAttribDivisorARB(attribute, 1);
        } else {
            GL33.glVertexAttribDivisor(attribute, 1);
        }
    }

    private void uploadPlain(float[][] card) {
        /* Near crosses (from nearFrom on) are kept first; the far ones before them
           are thinned out evenly with a stride to fit what is left of the cap. */
        int far = nearFrom;
        int near = count - nearFrom;
        // For example, with count 60,000 and nearFrom 40,000, near is 20,000 and farKept is
        // min(40,000, 28,000) = 28,000, so drawn is 48,000. When near alone exceeds the cap,
        // farKept is 0.
        int farKept = Math.max(0, Math.min(far, PLAIN_MAX - near));
        int nearKept = Math.min(near, PLAIN_MAX);
        drawn = farKept + nearKept;

        /* Per vertex: corner(4), base(3), info(4), copied from each cross. */
        FloatBuffer all = MemoryUtil.memAllocFloat(drawn * VERTICES * 11);
        for (int k = 0; k < farKept; k++) {
            // The long math avoids int overflow in k*far. The index stays below far, and the
            // division only runs when farKept is above 0.
            putCross(all, card, (int) ((long) k * far / farKept));
        }
        for (int k = 0; k < nearKept; k++) {
            putCross(all, card, nearFrom + k);
        }
        all.flip();
        corners = GlStateManager._glGenBuffers();
        GlStateManager._glBindBuffer(GL15.GL_ARRAY_BUFFER, corners);
        GL15.glBufferData(GL15.GL_ARRAY_BUFFER, all, GL15.GL_STATIC_DRAW);
        GL20.glEnableVertexAttribArray(0);
        // A stride of 44 bytes is 11 floats, with Base at 16 and Info at 28.
        GL20.glVertexAttribPointer(0, 4, GL11.GL_FLOAT, false, 44, 0L);
        GL20.glEnableVertexAttribArray(1);
        GL20.glVertexAttribPointer(1, 3, GL11.GL_FLOAT, false, 44, 16L);
        GL20.glEnableVertexAttribArray(2);
        GL20.glVertexAttribPointer(2, 4, GL11.GL_FLOAT, false, 44, 28L);
        MemoryUtil.memFree(all);
    }

    private void putCross(FloatBuffer to, float[][] card, int i) {
        int at = i * 7;
        for (int c = 0; c < 3; c++) {
            for (float[] v : card) {
                to.put(v[0]).put(v[1]).put(c).put(0f);
                to.put(data[at]).put(data[at + 1]).put(data[at + 2]);
                to.put(data[at + 3]).put(data[at + 4]).put(data[at + 5]).put(data[at + 6]);
            }
        }
    }

    /**
     * Requires upload() to have returned true. The vao is left bound until unbind().
     */
    void draw() {
        GlStateManager._glBindVertexArray(vao);
        switch (mode) {
            // The instanced paths draw 18 vertices per cross, and the plain path draws them all as
            // one run.
            case CORE -> GL31.glDrawArraysInstanced(GL11.GL_TRIANGLES, 0, VERTICES, drawn);
            case ARB -> ARBDrawInstanced.glDrawArraysInstancedARB(GL11.GL_TRIANGLES, 0, VERTICES, drawn);
            case PLAIN -> GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, VERTICES * drawn);
        }
    }

    static void unbind() {
        GlStateManager._glBindVertexArray(0);
        class_286.method_43436();
    }

    /** The uniform block the shader reads: eye, timing values and two RGB colors. */
    float[] block(Vector3d eye, float time, float fade, float key, float storm, int sky, int fire) {
        // Colors are 0xRRGGBB unpacked to 0..1 with alpha 1. For example, 0xFF8000 gives 1, 0.502,
        // 0. Each row is a vec4, so eye is padded with 0.
        return new float[] {
                (float) eye.x, (float) eye.y, (float) eye.z, 0f,
                time, fade, key, storm,
                ((sky >> 16) & 0xFF) / 255f, ((sky >> 8) & 0xFF) / 255f, (sky & 0xFF) / 255f, 1f,
                ((fire >> 16) & 0xFF) / 255f, ((fire >> 8) & 0xFF) / 255f, (fire & 0xFF) / 255f, 1f
        };
    }

    @Override
    public void close() {
        if (vao != 0) {
            GlStateManager._glDeleteVertexArrays(vao);
            GlStateManager._glDeleteBuffers(corners);
            // instances stays 0 on the plain path.
            if (instances != 0) {
                GlStateManager._glDeleteBuffers(instances);
            }
            // Resetting vao lets a later upload() rebuild the field.
            vao = 0;
            instances = 0;
        }
    }

    /** No field: nothing to build, nothing to draw. */
    @Nullable
    static CrossField none() {
        // Callers must handle null as "no field".
        return null;
    }
}
