/*
 * Loads a space model from a little-endian binary resource, caches it by name and draws its parts
 * from shared GPU buffers. get() loads on first use through load() and parse(), which read each
 * part's name, pivot, vertices and part-local indices, split the name into group and index, and
 * pack everything into one vertex buffer and one index buffer held off-heap. upload() must run
 * before drawPart(), since drawing binds the vertex array it creates; upload() also frees the CPU
 * copies. Each mesh owns one Pose, handed out by pose(), whose values carry over between uses
 * unless reset() is called.
 */
package com.ralrania.client.render;

import static com.mojang.blaze3d.platform.GlStateManager._glBindBuffer;
import static com.mojang.blaze3d.platform.GlStateManager._glBindVertexArray;
import static com.mojang.blaze3d.platform.GlStateManager._glBufferData;
import static com.mojang.blaze3d.platform.GlStateManager._glGenBuffers;
import static com.mojang.blaze3d.platform.GlStateManager._glGenVertexArrays;
import static org.lwjgl.opengl.GL11.GL_TRIANGLES;
import static org.lwjgl.opengl.GL11.GL_UNSIGNED_INT;
import static org.lwjgl.opengl.GL15.GL_ARRAY_BUFFER;
import static org.lwjgl.opengl.GL15.GL_ELEMENT_ARRAY_BUFFER;
import static org.lwjgl.opengl.GL15.GL_STATIC_DRAW;
import static org.lwjgl.opengl.GL32.glDrawElementsBaseVertex;

import com.ralrania.Downfall;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.class_286;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.lwjgl.system.MemoryUtil;

/**
 * A space model loaded from a DFM1 file: named parts with pivots, packed into one vertex and
 * one index buffer. Each part is drawn on its own with {@link #drawPart}, using its base vertex
 * and first index.
 */
public final class SpaceMesh {

    /** A named part of the mesh and its range in the shared buffers. */
    public record Part(
            String name,
            String group,
            /** 0 when the part is unnumbered. */
            int index,
            Vector3f pivot,
            int baseVertex,
            int vertexCount,
            int firstIndex,
            int indexCount
    ) {
        /**
         * Exact, case-sensitive match on the group: "engine_3" and a plain "engine" both have
         * group "engine", so is("engine") is true for both.
         */
        public boolean is(String group) {
            return this.group.equals(group);
        }
    }

    /**
     * A pose for one part of one model. Starts as identity and accumulates, so rotations and
     * offsets compose.
     */
    public static final class Pose {

        public final Quaternionf rotation = new Quaternionf();
        public final Vector3f offset = new Vector3f();

        /**
         * Unlike rotation and offset, which accumulate, scale(float) replaces this value.
         */
        public float scale = 1;
        /** RGB light multiplier. */
        public float lightR = 1;
        public float lightG = 1;
        public float lightB = 1;
        public float heat;

        public boolean visible = true;

        /**
         * Puts every field back to its initial value, so the single shared Pose starts from
         * identity again.
         */
        void reset() {
            rotation.identity();
            offset.zero();
            scale = 1;
            lightR = 1;
            lightG = 1;
            lightB = 1;
            heat = 0;
            visible = true;
        }

        /**
         * Composes onto the current rotation instead of replacing it, so successive calls stack.
         */
        public Pose rotate(Vector3fc axis, float radians) {
            rotation.rotateAxis(radians, axis);
            return this;
        }

        public Pose rotateX(float radians) {
            rotation.rotateX(radians);
            return this;
        }

        public Pose rotateY(float radians) {
            rotation.rotateY(radians);
            return this;
        }

        public Pose rotateZ(float radians) {
            rotation.rotateZ(radians);
            return this;
        }

        public Pose move(float x, float y, float z) {
            offset.add(x, y, z);
            return this;
        }

        public Pose move(Vector3fc delta) {
            offset.add(delta);
            return this;
        }

        public Pose scale(float s) {
            scale = s;
            return this;
        }

        public Pose lights(float grey) {
            lightR = grey;
            lightG = grey;
            lightB = grey;
            return this;
        }

        /**
         * Ignores the top byte of rgb and scales each channel by i. For example, 0xFF8000 with i =
         * 2 gives R = 2, G ≈ 1.004 and B = 0.
         */
        public Pose lights(int rgb, float i) {
            lightR = ((rgb >> 16) & 255) / 255f * i;
            lightG = ((rgb >> 8) & 255) / 255f * i;
            lightB = (rgb & 255) / 255f * i;
            return this;
        }

        public Pose heat(float h) {
            heat = h;
            return this;
        }

        public Pose hide() {
            visible = false;
            return this;
        }
    }

    /** Poses the parts of a model for one frame. */
    @FunctionalInterface
    public interface Poser {
        void pose(Part part, Pose pose);
    }

    /**
     * Compared against the file's first int, read in little-endian order.
     */
    private static final int MAGIC = 0x314D4644; // "DFM1"
    /**
     * Bytes per packed vertex: three position floats (12), two more floats (8), a 4-byte colour
     * and four normal bytes.
     */
    private static final int VERTEX_SIZE = 28;

    /**
     * Failed or missing loads are cached too, as empty meshes, so each is logged only once per
     * name.
     */
    private static final Map<String, SpaceMesh> LOADED = new HashMap<>();

    public final String name;

    public final class_2960 albedo;

    public final class_2960 data;

    private final List<Part> parts;

    /**
     * Packed vertices and indices, held CPU-side until {@link #upload} puts them on the GPU,
     * then freed.
     */
    @Nullable
    private ByteBuffer vertexData;

    @Nullable
    private ByteBuffer indexData;

    /**
     * These stay 0 until upload() runs, and vao != 0 is what marks the mesh as uploaded.
     */
    private int vao;
    private int vbo;
    private int ebo;
    private final Pose pose = new Pose();

    private SpaceMesh(String name, List<Part> parts, @Nullable ByteBuffer vertexData, @Nullable ByteBuffer indexData) {
        this.name = name;
        this.parts = parts;
        this.vertexData = vertexData;
        this.indexData = indexData;
        this.albedo = Downfall.id("textures/space/" + name + "_albedo.png");
        this.data = Downfall.id("textures/space/" + name + "_data.png");
    }

    /**
     * The mesh for a model name, loaded on first use and cached.
     */
    public static SpaceMesh get(String name) {
        // A name that fails to load still returns a mesh, one with no parts and no geometry.
        return LOADED.computeIfAbsent(name, SpaceMesh::load);
    }

    public List<Part> parts() {
        return parts;
    }

    @Nullable
    public Part part(String name) {
        // Linear search: if two parts share a name, the first one wins.
        for (Part part : parts) {
            if (part.name().equals(name)) return part;
        }
        return null;
    }

    Pose pose() {
        return pose;
    }

    /* ----------------------------------------------------------- load / parse */

    private static SpaceMesh load(String name) {
        class_2960 id = Downfall.id("models/space/" + name + ".dfm");
        try {
            Optional<class_3298> resource = class_310.method_1551().method_1478().method_14486(id);
            // A missing resource yields an empty mesh instead of an exception.
            if (resource.isEmpty()) {
                Downfall.LOGGER.error("Space model {} is missing", id);
                return new SpaceMesh(name, List.of(), null, null);
            }
            byte[] bytes;
            try (InputStream in = resource.get().method_14482()) {
                bytes = in.readAllBytes();
            }
            SpaceMesh mesh = parse(name, ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN));
            Downfall.LOGGER.info("Space model {}: {} parts", name, mesh.parts.size());
            return mesh;
        } catch (IOException | RuntimeException e) {
            Downfall.LOGGER.error("Space model {} failed to load", id, e);
            return new SpaceMesh(name, List.of(), null, null);
        }
    }

    private static SpaceMesh parse(String name, ByteBuffer in) {
        if (in.getInt() != MAGIC) throw new IllegalStateException("not a DFM1 model");
        int partCount = in.getInt();
        List<Part> parts = new ArrayList<>(partCount);

        List<float[]> verts = new ArrayList<>(partCount);
        List<int[]> inds = new ArrayList<>(partCount);
        int baseVertex = 0;
        int firstIndex = 0;
        for (int p = 0; p < partCount; p++) {
            // Masking reads the length as unsigned, from 0 to 65535 bytes.
            int nameLen = in.getShort() & 0xFFFF;
            byte[] nameBytes = new byte[nameLen];
            in.get(nameBytes);
            String partName = new String(nameBytes, StandardCharsets.UTF_8);
            Vector3f pivot = new Vector3f(in.getFloat(), in.getFloat(), in.getFloat());
            int vertexCount = in.getInt();
            int indexCount = in.getInt();

            // Each input vertex is 8 floats: position in 0..2, normal in 3..5, and two more floats
            // in 6..7.
            float[] v = new float[vertexCount * 8];
            for (int i = 0; i < v.length; i++) v[i] = in.getFloat();
            verts.add(v);

            int[] idx = new int[indexCount];
            // Indices are stored unchanged and count from the part's own first vertex. drawPart
            // adds baseVertex when drawing.
            for (int i = 0; i < indexCount; i++) idx[i] = in.getInt();
            inds.add(idx);

            // A trailing "_<number>" splits the name into group and index.
            String group = partName;
            int index = 0;
            // "thruster_12" becomes group "thruster" with index 12. "_5" (underscore at 0),
            // "wing_" (nothing after it) and "a_b" (not digits) keep the whole name as the group,
            // with index 0.
            int us = partName.lastIndexOf('_');
            if (us > 0 && us < partName.length() - 1 && partName.substring(us + 1).chars().allMatch(Character::isDigit)) {
                group = partName.substring(0, us);
                index = Integer.parseInt(partName.substring(us + 1));
            }
            parts.add(new Part(partName, group, index, pivot, baseVertex, vertexCount, firstIndex, indexCount));
            // Running totals give each part its offsets in the shared buffers. Once the loop ends,
            // they hold the total vertex and index counts.
            baseVertex += vertexCount;
            firstIndex += indexCount;
        }

        // Without indices no buffers are made, so upload() returns false for this mesh.
        if (firstIndex == 0) return new SpaceMesh(name, parts, null, null);

        // Native byte order, since these bytes go straight to OpenGL.
        ByteBuffer vb = MemoryUtil.memAlloc(baseVertex * VERTEX_SIZE).order(ByteOrder.nativeOrder());
        for (float[] v : verts) {
            for (int i = 0; i < v.length; i += 8) {
                vb.putFloat(v[i]).putFloat(v[i + 1]).putFloat(v[i + 2]);
                // The input order is reordered here: position, then floats 6..7, then the colour
                // and the normal.
                vb.putFloat(v[i + 6]).putFloat(v[i + 7]);
                vb.putInt(0xFFFFFFFF); // white
                // The fourth byte is padding to keep the 4-byte slot.
                vb.put(normalByte(v[i + 3])).put(normalByte(v[i + 4])).put(normalByte(v[i + 5])).put((byte) 0);
            }
        }
        vb.flip();

        ByteBuffer ib = MemoryUtil.memAlloc(firstIndex * Integer.BYTES).order(ByteOrder.nativeOrder());
        for (int[] idx : inds) {
            for (int i : idx) ib.putInt(i);
        }
        ib.flip();
        return new SpaceMesh(name, parts, vb, ib);
    }

    /**
     * Clamps to [-1, 1] and scales to a signed byte. For example, 0.5 gives round(63.5) = 64, and
     * -1 gives -127.
     */
    private static byte normalByte(float n) {
        return (byte) Math.round(Math.max(-1f, Math.min(1f, n)) * 127f);
    }

    /* -------------------------------------------------------------- GPU side */

    /**
     * Uploads the mesh to the GPU, on the render thread. Returns true once uploaded and false
     * when there is no geometry to upload.
     */
    boolean upload() {
        // Repeat calls return at once, because the CPU buffers are already freed.
        if (vao != 0) return true;
        // Empty or failed meshes never get GL objects.
        if (vertexData == null || indexData == null) return false;

        vao = _glGenVertexArrays();
        _glBindVertexArray(vao);

        vbo = _glGenBuffers();
        _glBindBuffer(GL_ARRAY_BUFFER, vbo);
        _glBufferData(GL_ARRAY_BUFFER, vertexData, GL_STATIC_DRAW);

        // Set up the vertex attributes for the bound buffer.
        class_290.field_1577.method_22649();

        ebo = _glGenBuffers();
        _glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, ebo);
        _glBufferData(GL_ELEMENT_ARRAY_BUFFER, indexData, GL_STATIC_DRAW);
        // Unbinding the vertex array keeps later buffer binds from changing the element buffer
        // recorded in it.
        _glBindVertexArray(0);
        class_286.method_43436();

        // After this the only copy is on the GPU. The null fields, together with the vao check,
        // keep a second call from uploading again.
        MemoryUtil.memFree(vertexData);
        MemoryUtil.memFree(indexData);
        vertexData = null;
        indexData = null;
        return true;
    }

    void drawPart(Part part) {
        _glBindVertexArray(vao);
        // The offset is in bytes, and baseVertex is added to every index. For example, firstIndex
        // 300 gives a byte offset of 1200.
        glDrawElementsBaseVertex(GL_TRIANGLES, part.indexCount(), GL_UNSIGNED_INT, (long) part.firstIndex() * Integer.BYTES, part.baseVertex());
    }

    static void unbind() {
        _glBindVertexArray(0);
        class_286.method_43436();
    }
}
