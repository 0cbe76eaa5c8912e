/*
 * Lazily compiles three shader programs on the first draw and latches a failure, so a broken load
 * is logged once and later draws are skipped. Builder packs vertices into a native buffer in the
 * 28-byte layout and hands them, with an index array, to Mesh, which owns a VAO plus its vertex
 * and index buffers. draw picks a program by Kind and sets the matrices, colour, atlas samplers
 * and freshly uploaded lighting. It then draws the mesh's triangles and unbinds the VAO and
 * program. Programs and the light buffer are static and shared by every caller, so all calls must
 * run on the thread that owns the GL context.
 */
package com.ralrania.client.solitude;

import com.ralrania.Downfall;
import com.ralrania.client.atmosphere.AtmosGl;
import com.ralrania.client.mixin.ShaderInstanceAccessor;
import com.ralrania.client.render.SpaceLighting;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.annotation.Nullable;

import net.minecraft.class_1059;
import net.minecraft.class_286;
import net.minecraft.class_310;
import net.minecraft.class_4588;

import org.joml.Matrix4f;
import org.joml.Vector4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryUtil;

/**
 * DF-25's shader programs and the GPU meshes they draw.
 */
public final class SolitudeGl {
    /** Bytes per vertex: position (3 floats), texture UV (2 floats), colour
     *  (4 bytes), normal (3 bytes and one of padding). */
    private static final int STRIDE = 28;

    /**
     * Non-null only between a successful ensure and the next release; land alone is checked as the
     * sign that all three exist.
     */
    @Nullable private static AtmosGl.Program land;
    @Nullable private static AtmosGl.Program tesseract;
    @Nullable private static AtmosGl.Program deform;
    /**
     * Set when loading throws; nothing in this class clears it, so every later ensure returns
     * false without retrying.
     */
    private static boolean failed;

    static final AtmosGl.Ubo SPACE_LIGHT = new AtmosGl.Ubo(3);
    static final AtmosGl.Ubo DEFORM = new AtmosGl.Ubo(4);
    /**
     * Scratch native buffer that light clears and refills on each draw; writing more than its
     * capacity would throw.
     */
    private static final ByteBuffer LIGHT =
            MemoryUtil.memAlloc(608).order(ByteOrder.nativeOrder());

    private SolitudeGl() {}

    /**
     * WINDOW shares the tesseract program but is the only kind drawn with translucent blending;
     * DEFORM additionally binds the DEFORM block.
     */
    public enum Kind { LAND, TESSERACT, DEFORM, WINDOW }

    /**
     * Returns true when the programs exist, building all three on the first call. If any
     * constructor throws, release deletes those already built, so a partial set is never kept.
     */
    private static boolean ensure() {
        if (failed) return false;
        if (land != null) return true;
        try {
            land = new AtmosGl.Program("solitude_land", "solitude/lit.vsh", "solitude/land.fsh");
            tesseract = new AtmosGl.Program("solitude_tesseract", "solitude/lit.vsh", "solitude/tesseract.fsh");
            deform = new AtmosGl.Program("solitude_deform", "solitude/deform.vsh", "solitude/deform.fsh");
            return true;
        } catch (RuntimeException e) {
            failed = true;
            Downfall.LOGGER.error("DF-25's shaders failed to load; its land and realm are not drawn", e);
            release();
            return false;
        }
    }

    /**
     * Deletes whichever programs exist and nulls all three; failed is untouched, so after a plain
     * release the next ensure rebuilds them.
     */
    public static void release() {
        for (AtmosGl.Program p : new AtmosGl.Program[] {land, tesseract, deform})
            if (p != null) p.delete();
        land = tesseract = deform = null;
    }

    /** A tesselated mesh on the GPU. */
    public static final class Mesh {
        /**
         * vao is zeroed by free; vbo and ebo are deleted together with it, so vao alone guards
         * against a double delete.
         */
        private int vao, vbo, ebo;
        private final int count;

        /**
         * Expects vertices in the STRIDE layout and count 32-bit indices; glBufferData copies both
         * into GL, so the caller may free them right after.
         */
        Mesh(ByteBuffer vertices, ByteBuffer indices, int count) {
            this.count = count;
            vao = GL30.glGenVertexArrays();
            vbo = GL15.glGenBuffers();
            ebo = GL15.glGenBuffers();
            GlStateManager._glBindVertexArray(vao);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vbo);
            GL15.glBufferData(GL15.GL_ARRAY_BUFFER, vertices, GL15.GL_STATIC_DRAW);
            GL20.glEnableVertexAttribArray(0);
            // Offsets follow the layout: position at 0, UV at 12, colour at 20 as normalised
            // unsigned bytes, and normal at 24 as normalised signed bytes, where 127 maps to 1.0.
            GL20.glVertexAttribPointer(0, 3, GL11.GL_FLOAT, false, STRIDE, 0);
            GL20.glEnableVertexAttribArray(1);
            GL20.glVertexAttribPointer(1, 2, GL11.GL_FLOAT, false, STRIDE, 12);
            GL20.glEnableVertexAttribArray(2);
            GL20.glVertexAttribPointer(2, 4, GL11.GL_UNSIGNED_BYTE, true, STRIDE, 20);
            GL20.glEnableVertexAttribArray(3);
            GL20.glVertexAttribPointer(3, 3, GL11.GL_BYTE, true, STRIDE, 24);
            // The element buffer is bound while the VAO is still bound, so the VAO records it;
            // binding it after the VAO is unbound would leave draw without indices.
            GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, ebo);
            GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, indices, GL15.GL_STATIC_DRAW);
            GlStateManager._glBindVertexArray(0);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
            class_286.method_43436();
        }

        public int indexCount() { return count; }

        void draw() {
            GlStateManager._glBindVertexArray(vao);
            // Uses the element buffer captured in the VAO; offset 0 starts at its first index.
            GL11.glDrawElements(GL11.GL_TRIANGLES, count, GL11.GL_UNSIGNED_INT, 0L);
        }

        public void free() {
            if (vao != 0) {
                GL30.glDeleteVertexArrays(vao);
                GL15.glDeleteBuffers(vbo);
                GL15.glDeleteBuffers(ebo);
                vao = 0;
            }
        }
    }

    /**
     * Packs baked quads into the {@link #STRIDE}-byte layout.
     */
    public static final class Builder implements class_4588 {
        private ByteBuffer data;
        private int vertices;

        /**
         * Never smaller than 64 vertices (1792 bytes), so a small or zero capacity still has room
         * to grow by doubling.
         */
        public Builder(int capacity) {
            data = MemoryUtil.memAlloc(Math.max(STRIDE * 64, capacity)).order(ByteOrder.nativeOrder());
        }

        /**
         * Called before each new vertex. When fewer than 28 bytes remain, it copies the written
         * bytes into a buffer twice the size, e.g. 1792 to 3584, and leaves the position after the
         * copied data.
         */
        private void grow() {
            if (data.remaining() < STRIDE) {
                ByteBuffer bigger = MemoryUtil.memAlloc(data.capacity() * 2).order(ByteOrder.nativeOrder());
                data.flip();
                bigger.put(data);
                MemoryUtil.memFree(data);
                data = bigger;
            }
        }

        /** How many {@link #method_22912 vertices} have been pushed. */
        public int vertices() { return vertices; }

        /**
         * Starts a vertex with zero UV, opaque white and an upward normal; the UV, colour and
         * normal calls that follow overwrite these defaults in place.
         */
        @Override public class_4588 method_22912(float x, float y, float z) {
            grow();
            data.putFloat(x).putFloat(y).putFloat(z)
                    .putFloat(0).putFloat(0) // block UV
                    .putInt(0xFFFFFFFF)
                    .putInt(0x00007F00);     // normal (0,127,0) in little-endian order
            vertices++;
            return this;
        }

        @Override public class_4588 method_22913(float u, float v) {
            // Addresses the vertex just written: the position sits 28 bytes past its start, so
            // position - 16 lands on the UV at offset 12. This is only valid after method_22912,
            // because before any vertex the index is negative.
            int at = data.position() - (STRIDE - 12);
            data.putFloat(at, u).putFloat(at + 4, v);
            return this;
        }

        @Override public class_4588 method_1336(int r, int g, int b, int a) {
            // position - 8 is the colour at offset 20 of the last vertex; each component keeps
            // only its low byte, so 256 would store as 0.
            int at = data.position() - (STRIDE - 20);
            data.put(at, (byte) r).put(at + 1, (byte) g).put(at + 2, (byte) b).put(at + 3, (byte) a);
            return this;
        }

        // Overlay and lightmap coordinates are not stored in this layout.
        @Override public class_4588 method_60796(int u, int v) { return this; }
        @Override public class_4588 method_22921(int u, int v) { return this; }

        @Override public class_4588 method_22914(float x, float y, float z) {
            // position - 4 is offset 24; the fourth byte is padding and is zeroed.
            int at = data.position() - (STRIDE - 24);
            data.put(at, normal(x)).put(at + 1, normal(y)).put(at + 2, normal(z)).put(at + 3, (byte) 0);
            return this;
        }

        private static byte normal(float v) {
            // Clamps to [-1, 1] and scales to a signed byte: 0.5 gives round(63.5) = 64, and -2
            // gives -127.
            return (byte) Math.round(Math.max(-1f, Math.min(1f, v)) * 127f);
        }

        /** Uploads the accumulated vertices and the given index range, then
         *  releases the CPU copy. */
        @Nullable
        public Mesh upload(int[] indices, int count) {
            try {
                // An empty mesh yields null, and the finally block still frees the CPU buffer.
                if (vertices == 0 || count == 0) return null;
                // The duplicate shares data's memory but has its own position, so flipping it
                // leaves data as it is; the order is set again because a duplicate starts
                // big-endian.
                ByteBuffer vb = data.duplicate().order(ByteOrder.nativeOrder());
                vb.flip();
                ByteBuffer ib = MemoryUtil.memAlloc(count * 4).order(ByteOrder.nativeOrder());
                // Only the first count entries are copied, so the array may be longer than used,
                // but count must not exceed its length.
                for (int i = 0; i < count; i++) ib.putInt(indices[i]);
                ib.flip();
                Mesh m = new Mesh(vb, ib, count);
                MemoryUtil.memFree(ib);
                return m;
            } finally {
                // Frees the CPU copy on every path, so a Builder cannot be reused after upload.
                free();
            }
        }

        public void free() {
            if (data != null) {
                MemoryUtil.memFree(data);
                data = null;
            }
        }
    }

    /** Uploads the space lighting to its uniform block. */
    static void light() {
        // Clear, fill, flip: the upload sees exactly the bytes std140 wrote.
        LIGHT.clear();
        SpaceLighting.std140(LIGHT);
        LIGHT.flip();
        SPACE_LIGHT.upload(LIGHT);
    }

    /** Draws one mesh with its family's program, binding the block atlas
     *  and the lighting uniforms itself. */
    public static void draw(Kind kind, Mesh mesh, Matrix4f modelView, Vector4f color) {
        // Returns silently when loading failed, so callers need not check.
        if (!ensure()) return;
        AtmosGl.Program p = switch (kind) {
            case LAND -> land;
            case TESSERACT, WINDOW -> tesseract;
            case DEFORM -> deform;
        };
        if (p == null) return;
        try {
            p.use();
            p.set("ModelViewMat", modelView);
            p.set("ProjMat", RenderSystem.getProjectionMatrix());
            p.set("ColorModulator", color.x, color.y, color.z, color.w);
            // The block atlas is bound to both samplers, the lightmap slot included.
            int atlas = class_310.method_1551().method_1531()
                    .method_4619(class_1059.field_5275)
                    .method_4624();
            // Units 0 and 1 are used here; the finally block returns the active unit to 0.
            p.sampler("Sampler0", 0, atlas);
            p.sampler("Sampler1", 1, atlas);
            // Lighting is re-uploaded on every draw, so changes to SpaceLighting show up without
            // any invalidation.
            light();
            SPACE_LIGHT.bind();
            if (kind == Kind.DEFORM) DEFORM.bind();

            AtmosGl.blend(kind == Kind.WINDOW
                    ? AtmosGl.Blend.TRANSLUCENT : AtmosGl.Blend.NONE);
            // Depth writes are on with LEQUAL and culling is off, so faces of either winding are
            // drawn; these settings stay in place after the draw.
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(GL11.GL_LEQUAL);
            RenderSystem.depthMask(true);
            RenderSystem.disableCull();

            mesh.draw();

            // Blending is reset only for WINDOW, the one kind that switched it away from NONE.
            if (kind == Kind.WINDOW) AtmosGl.blend(AtmosGl.Blend.NONE);
        } finally {
            // Unbind what this draw bound.
            GlStateManager._glBindVertexArray(0);
            GlStateManager._glUseProgram(0);
            // glUseProgram(0) changed the bound program without going through the cached id, so
            // the cache is set to -1 to stop it matching the program used here.
            ShaderInstanceAccessor.downfall$setLastProgramId(-1);
            class_286.method_43436();
            RenderSystem.activeTexture(GL13.GL_TEXTURE0);
        }
    }
}
