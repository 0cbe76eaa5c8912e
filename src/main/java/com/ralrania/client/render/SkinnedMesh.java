/*
 * Loads a skinned figure from two little-endian resources, a mesh and its skin, interleaves them
 * into one 48-byte-per-vertex buffer, and draws it part by part with bone matrices solved per
 * draw. get caches one instance per name; parse fills the parts, the per-frame rotation and
 * translation keys, the sockets and the optional extents. upload later moves the buffers to the
 * GPU once and frees the native copies. For each draw, bones takes a block from a static pool,
 * solves it and consumes any pending Look; applyUniforms and applyBones then push the block before
 * drawPart and unbind. begin frees the pool, so a block stays valid only until the next begin, and
 * all static state (cache, bone names, pool, uniform locations) is shared by every figure.
 */
package com.ralrania.client.render;

import com.ralrania.Downfall;
import com.mojang.blaze3d.platform.GlStateManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.class_284;
import net.minecraft.class_286;
import net.minecraft.class_293;
import net.minecraft.class_296;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3532;
import net.minecraft.class_5944;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4fc;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL32;
import org.lwjgl.system.MemoryUtil;

/**
 * A skinned figure: parts bound to an armature of up to 64 bones, with an animation clip,
 * named sockets and optional per-frame extents, loaded from a DFM1 mesh and its DFS1 skin.
 */
public final class SkinnedMesh {
    private static final int MESH_MAGIC = 0x31_4D_46_44; // DFM1
    private static final int SKIN_MAGIC = 0x31_53_46_44; // DFS1
    /**
     * Bound on bone count checked in parse; bones always fills this many matrices, padding with
     * identity past the figure's own bones.
     */
    public static final int MAX_BONES = 64;
    /**
     * Fixed number of bone and weight slots per vertex in the GPU layout; skins with fewer
     * influences are padded with zero bones and zero weights.
     */
    private static final int INFLUENCES = 8;
    /**
     * Bytes per uploaded vertex: 12 position, 8 UV, 4 packed normal, 8 bone bytes and 16 weight
     * shorts, matching the offsets set in upload.
     */
    private static final int STRIDE = 48;

    /**
     * Names the seven attributes in the order of locations 0 to 6 bound in upload.
     */
    public static final class_293 FORMAT = class_293.method_60833()
            .method_60842("Position", class_296.field_52107)
            .method_60842("UV0", class_296.field_52109)
            .method_60842("Normal", class_296.field_52113)
            .method_60842("BonesA", new class_296(24, 0, class_296.class_297.field_1624, class_296.class_298.field_20782, 4))
            .method_60842("BonesB", new class_296(25, 0, class_296.class_297.field_1624, class_296.class_298.field_20782, 4))
            .method_60842("WeightsA", new class_296(26, 0, class_296.class_297.field_1622, class_296.class_298.field_20782, 4))
            .method_60842("WeightsB", new class_296(27, 0, class_296.class_297.field_1622, class_296.class_298.field_20782, 4))
            .method_60840();

    /** Blocks in flight at once; draws past that are skipped with a single warning. */
    private static final int SLOTS = 32;
    public static final float SHEET = 0.012f;

    /**
     * One figure per name, kept for the rest of the run; a figure that failed to load is cached as
     * the empty one, so it is not retried.
     */
    private static final Map<String, SkinnedMesh> LOADED = new HashMap<>();
    /**
     * Filled lazily by bones and reused every frame, so a returned block is overwritten once begin
     * runs and its slot is taken again.
     */
    private static final Bones[] POOL = new Bones[SLOTS];
    /**
     * Next free index into POOL for the current frame; reset by begin.
     */
    private static int used;
    /**
     * Set once and never cleared here, so the overflow warning is logged at most once per run.
     */
    private static boolean overflowWarned;

    /** {@code Bones} uniform location per program, looked up by name once. */
    private static final Map<Integer, Integer> BONES_AT = new HashMap<>();

    public final String name;
    public final class_2960 albedo;
    public final class_2960 data;
    /**
     * Parts in file order; their baseVertex and firstIndex offsets point into the single shared
     * vertex and index buffers.
     */
    private final List<Part> parts;
    private final Vector3f pivot;
    private final int bones;
    private final int frames;
    private final float fps;
    /**
     * Rotation keys, four per bone per frame, laid out frame-major: frame f, bone b starts at (f *
     * bones + b) * 4.
     */
    private final float[] rotations;
    /**
     * Translation keys in the same layout with three floats per entry.
     */
    private final float[] translations;
    private final Map<String, Socket> sockets;

    /** What one block carries to the shaders: the bone rows, the fog vectors and {@code Reach}. */
    public static final class Bones {
        /**
         * Native memory for 64 bones of 12 floats each, not freed here; pooled blocks live for the
         * run.
         */
        final FloatBuffer rows = org.lwjgl.system.MemoryUtil.memAllocFloat(MAX_BONES * 12);
        final float[] earth = new float[4];
        final float[] haze = new float[4];
        final float[] air = new float[4];
        final float[] reach = new float[4];

        /**
         * Sets the four vector uniforms by name on each call; unlike the bone rows, no location
         * cache is kept.
         */
        void applyUniforms(class_5944 shader) {
            shader.method_35785("Earth").method_1254(earth[0], earth[1], earth[2], earth[3]);
            shader.method_35785("Haze").method_1254(haze[0], haze[1], haze[2], haze[3]);
            shader.method_35785("Air").method_1254(air[0], air[1], air[2], air[3]);
            shader.method_35785("Reach").method_1254(reach[0], reach[1], reach[2], reach[3]);
        }

        void applyBones(class_5944 shader) {
            // Locations are cached per program id, a negative one included, which then skips the
            // upload every time until reloaded clears the cache.
            int at = BONES_AT.computeIfAbsent(shader.method_1270(), id -> class_284.method_22096(id, "Bones"));
            if (at >= 0) {
                // Rewinds first because glUniform4fv sends from position to limit, 192 vectors for
                // a full block.
                this.rows.position(0);
                org.lwjgl.opengl.GL20.glUniform4fv(at, this.rows);
            }
        }
    }

    /**
     * Offsets into the shared buffers: baseVertex is added to each index at draw time, and
     * firstIndex counts 4-byte indices, not bytes.
     */
    public record Part(String name, int baseVertex, int vertexCount, int firstIndex, int indexCount) {}

    /** A named attachment on a bone, frozen to the bind pose. */
    public record Socket(String name, int bone, Vector3f rest) {}

    /** Authored bone names by figure, registered on load. */
    private static final Map<String, String[]> BONE_NAMES = new HashMap<>();

    /** A bend at a joint: turn {@code turn} about {@code pivot}, for the listed {@code bones}. */
    public record Look(int[] bones, Vector3f pivot, Quaternionf turn) {
        /**
         * Linear scan over the listed bones; a duplicate entry changes nothing.
         */
        public boolean moves(int bone) {
            for (int b : bones) if (b == bone) return true;
            return false;
        }

        /** Carry a position rigidly with the bend. */
        public Vector3f apply(int bone, Vector3f point) {
            // Points on bones outside the list come back unchanged; the given vector is changed in
            // place and returned.
            if (moves(bone)) {
                point.sub(pivot);
                turn.transform(point);
                point.add(pivot);
            }
            return point;
        }
    }

    /** One bend for the next block this figure fills, then cleared. */
    @Nullable
    private Look nextLook;

    /** Per-frame min x y z, max x y z over all vertices of every part. */
    @Nullable
    private final float[] extents;

    /**
     * Largest vertex distance from the origin, set in parse; 0 for the empty figure.
     */
    private final float radius;

    @Nullable
    private ByteBuffer vertexData;
    @Nullable
    private ByteBuffer indexData;
    private int vao;
    private int vbo;
    private int ebo;

    /**
     * Kept until the next call to bones on this figure, which reads and clears it; calling again
     * before then replaces the earlier look.
     */
    public void lookNext(@Nullable Look look) {
        this.nextLook = look;
    }

    /** The index of a named bone, or -1 when the figure has no such bone. */
    public int boneIndex(String bone) {
        // Names come from the last parse under this name; a figure whose skin was never read has
        // none, so every lookup gives -1.
        String[] names = BONE_NAMES.get(this.name);
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(bone)) return i;
            }
        }
        return -1;
    }

    /** The rotation of a bone at {@code time}, or identity for an unknown bone or a figure without keys. */
    public Quaternionf boneTurn(int bone, float time, Quaternionf out) {
        // Writes the shared scratch matrix also used by bones, so the rotation is copied into out
        // before returning.
        if (bone >= 0 && bone < this.bones && this.frames != 0) {
            boneAt(bone, time, this.bone);
            return this.bone.getNormalizedRotation(out);
        }
        return out.identity();
    }

    private SkinnedMesh(String name, List<Part> parts, Vector3f pivot, int bones, int frames, float fps,
                        float[] rotations, float[] translations, Map<String, Socket> sockets,
                        @Nullable float[] extents, float radius,
                        @Nullable ByteBuffer vertexData, @Nullable ByteBuffer indexData) {
        this.name = name;
        this.parts = parts;
        this.pivot = pivot;
        this.bones = bones;
        this.frames = frames;
        this.fps = fps;
        this.rotations = rotations;
        this.translations = translations;
        this.sockets = sockets;
        this.extents = extents;
        this.radius = radius;
        this.vertexData = vertexData;
        this.indexData = indexData;
        // Texture ids follow from the figure name alone, even for an empty figure.
        this.albedo = Downfall.id("textures/space/" + name + "_albedo.png");
        this.data = Downfall.id("textures/space/" + name + "_data.png");
    }

    public static SkinnedMesh get(String name) {
        // The first request loads and parses synchronously; later ones return the cached figure,
        // empty or not.
        return LOADED.computeIfAbsent(name, SkinnedMesh::load);
    }

    public List<Part> parts() {
        return this.parts;
    }

    public Vector3f pivot() {
        return this.pivot;
    }

    public float duration() {
        // Time spanned by the keys: 31 frames at 30 fps give 30 intervals, so 1 second; a single
        // frame or none gives 0.
        return this.frames > 1 ? (this.frames - 1) / this.fps : 0;
    }

    public float radius() {
        return this.radius;
    }

    /** A named attachment, or null for an unknown name. */
    @Nullable
    public Socket socket(String name) {
        return this.sockets.get(name);
    }

    /**
     * The position of a socket at {@code time}: the bone's transform applied to the rest
     * offset.
     */
    public Vector3f socket(String name, float time, Vector3f out) {
        Socket socket = this.sockets.get(name);
        // An unknown socket or a figure without keys leaves out untouched, so the caller sees
        // whatever it held.
        if (socket == null || this.frames == 0) return out;
        boneAt(socket.bone(), time, this.bone);
        return this.bone.transformPosition(socket.rest(), out);
    }

    /** The posed bounding box around the pivot at {@code time}; false for a figure without keys. */
    public boolean extent(float time, Vector3f min, Vector3f max) {
        float[] ext = this.extents;
        // Without extents the box is a cube of the vertex radius around the origin; the empty
        // figure, radius 0, gets a point.
        if (ext == null || this.frames == 0) {
            min.set(-this.radius);
            max.set(this.radius);
            return false;
        }
        // Same frame pick as boneAt, but the box is the union of the two neighbouring keyed boxes
        // rather than a blend: time 0.1 at 30 fps gives frame 3, so lo is 18 and hi 24, the boxes
        // of frames 3 and 4.
        float frame = class_3532.method_15363(time * this.fps, 0, this.frames - 1);
        int lo = Math.min((int) frame, this.frames - 1) * 6;
        int hi = Math.min((int) frame + 1, this.frames - 1) * 6;
        min.set(Math.min(ext[lo], ext[hi]), Math.min(ext[lo + 1], ext[hi + 1]), Math.min(ext[lo + 2], ext[hi + 2]));
        max.set(Math.max(ext[lo + 3], ext[hi + 3]), Math.max(ext[lo + 4], ext[hi + 4]), Math.max(ext[lo + 5], ext[hi + 5]));
        return true;
    }

    // Scratch for the bone solve, owned here so it does not allocate.
    private final Quaternionf q0 = new Quaternionf();
    private final Quaternionf q1 = new Quaternionf();
    private final Matrix4f bone = new Matrix4f();

    /**
     * Needs frames above 0; boneTurn and bones also check the bone index, socket checks only
     * frames. Builds a rigid transform from the keys of the two frames around time.
     */
    private Matrix4f boneAt(int boneIndex, float time, Matrix4f out) {
        // Example: time 0.25 at 30 fps gives frame 7.5, so f0 is 7, f1 is 8 and mix 0.5; on the
        // last frame f1 equals f0 and mix is 0.
        float frame = class_3532.method_15363(time * this.fps, 0, this.frames - 1);
        int f0 = Math.min((int) frame, this.frames - 1);
        int f1 = Math.min(f0 + 1, this.frames - 1);
        float mix = frame - f0;

        // With 10 bones, frame 7 and bone 3 start at (70 + 3) * 4 = 292 in rotations.
        int i0 = (f0 * this.bones + boneIndex) * 4;
        int i1 = (f1 * this.bones + boneIndex) * 4;
        this.q0.set(this.rotations[i0], this.rotations[i0 + 1], this.rotations[i0 + 2], this.rotations[i0 + 3]);
        this.q1.set(this.rotations[i1], this.rotations[i1 + 1], this.rotations[i1 + 2], this.rotations[i1 + 3]);
        // Normalized linear blend of the two keys; q0 holds the result and feeds
        // translationRotate.
        this.q0.nlerp(this.q1, mix);

        int t0 = (f0 * this.bones + boneIndex) * 3;
        int t1 = (f1 * this.bones + boneIndex) * 3;
        float x = class_3532.method_16439(mix, this.translations[t0], this.translations[t1]);
        float y = class_3532.method_16439(mix, this.translations[t0 + 1], this.translations[t1 + 1]);
        float z = class_3532.method_16439(mix, this.translations[t0 + 2], this.translations[t1 + 2]);
        // Sets out to translate then rotate, overwriting whatever it held.
        return out.translationRotate(x, y, z, this.q0);
    }

    // ---- The per-block solve ----

    /** Start a frame: the pooled blocks free again. */
    static void begin() {
        // Blocks handed out earlier in the previous frame are reused from here on.
        used = 0;
    }

    /** The shader programs changed; the cached uniform locations keyed on them are stale. */
    static void reloaded() {
        // The next applyBones on each program looks the location up again.
        BONES_AT.clear();
    }

    /** One block for a figure to fill and a single draw to carry, or null when the pool is out. */
    @Nullable
    Bones bones(float time, Vector4fc earth, Vector4fc haze, Vector4fc air,
                float reach, float backPush) {
        // Once 32 blocks are out, every further call returns null until begin; the caller has to
        // skip that draw.
        if (used >= SLOTS) {
            if (!overflowWarned) {
                overflowWarned = true;
                Downfall.LOGGER.warn("More than {} figure draws in one frame: the rest are skipped", SLOTS);
            }
            return null;
        }
        Bones out = POOL[used];
        // Each slot allocates its block on first use only.
        if (out == null) out = POOL[used] = new Bones();
        used++;

        FloatBuffer rows = out.rows;
        rows.clear();
        // The pending look is taken and cleared only once a block is granted; when the pool is out
        // it stays for the next call.
        Look look = this.nextLook;
        this.nextLook = null;
        for (int b = 0; b < MAX_BONES; b++) {
            // Slots past the figure's bones, and every slot of a figure without keys, get identity
            // so the shader always sees a full 64-bone block.
            if (b < this.bones && this.frames > 0) {
                boneAt(b, time, this.bone);
                // Only the listed bones bend, and the bend is applied after the animated pose, in
                // the same space as the pivot.
                if (look != null && look.moves(b)) {
                    // Turn about the joint: M' = T(p) · R · T(-p) · M.
                    this.bone.set(new Matrix4f().translation(look.pivot())
                            .rotate(look.turn())
                            .translate(-look.pivot().x, -look.pivot().y, -look.pivot().z)
                            .mul(this.bone));
                }
            } else {
                this.bone.identity();
            }
            // Three rows of four: the transposed upper 3x4 of the bone matrix.
            Matrix4f m = this.bone;
            // Each group of four is one matrix row, so a shader can dot it with (x, y, z, 1); the
            // dropped bottom row is (0, 0, 0, 1) for these affine transforms.
            rows.put(m.m00()).put(m.m10()).put(m.m20()).put(m.m30());
            rows.put(m.m01()).put(m.m11()).put(m.m21()).put(m.m31());
            rows.put(m.m02()).put(m.m12()).put(m.m22()).put(m.m32());
        }
        // Leaves position 0 and limit 768 floats for the upload in applyBones.
        rows.flip();

        set(out.earth, earth);
        set(out.haze, haze);
        set(out.air, air);
        // reach and backPush are passed through as given; the other two components are fixed.
        out.reach[0] = reach;
        out.reach[1] = 0.5f;
        out.reach[2] = backPush;
        out.reach[3] = 0;
        return out;
    }

    private static void set(float[] to, Vector4fc v) {
        to[0] = v.x();
        to[1] = v.y();
        to[2] = v.z();
        to[3] = v.w();
    }

    // ---- Upload and draw ----

    boolean upload() {
        // Once a vertex array exists this returns true at once, so repeated calls do no work.
        if (this.vao != 0) return true;
        // False for a figure with no native buffers, which covers the empty figure and one with no
        // indices.
        if (this.vertexData == null || this.indexData == null) return false;
        this.vao = GlStateManager._glGenVertexArrays();
        GlStateManager._glBindVertexArray(this.vao);

        // 34962 = GL_ARRAY_BUFFER, 35044 = GL_STATIC_DRAW
        this.vbo = GlStateManager._glGenBuffers();
        GlStateManager._glBindBuffer(34962, this.vbo);
        // The interleaved vertices of every part go up in one buffer.
        GlStateManager._glBufferData(34962, this.vertexData, 35044);

        // 5126 = GL_FLOAT, 5120 = GL_BYTE, 5121 = GL_UNSIGNED_BYTE, 5123 = GL_UNSIGNED_SHORT
        GL20.glEnableVertexAttribArray(0);
        // Locations 0 to 6 follow FORMAT; the normal is read as signed bytes normalized to -1..1.
        GL20.glVertexAttribPointer(0, 3, 5126, false, STRIDE, 0L);
        GL20.glEnableVertexAttribArray(1);
        GL20.glVertexAttribPointer(1, 2, 5126, false, STRIDE, 12L);
        GL20.glEnableVertexAttribArray(2);
        GL20.glVertexAttribPointer(2, 4, 5120, true, STRIDE, 20L);
        GL20.glEnableVertexAttribArray(3);
        // Bone indices use the integer pointer so the shader receives whole numbers, not floats.
        GL30.glVertexAttribIPointer(3, 4, 5121, STRIDE, 24L);
        GL20.glEnableVertexAttribArray(4);
        GL30.glVertexAttribIPointer(4, 4, 5121, STRIDE, 28L);
        GL20.glEnableVertexAttribArray(5);
        // Weights are unsigned shorts normalized to 0..1, so a stored 65535 reads as 1.0.
        GL20.glVertexAttribPointer(5, 4, 5123, true, STRIDE, 32L);
        GL20.glEnableVertexAttribArray(6);
        GL20.glVertexAttribPointer(6, 4, 5123, true, STRIDE, 40L);

        // 34963 = GL_ELEMENT_ARRAY_BUFFER
        this.ebo = GlStateManager._glGenBuffers();
        GlStateManager._glBindBuffer(34963, this.ebo);
        GlStateManager._glBufferData(34963, this.indexData, 35044);

        // The element buffer binding is held by the vertex array, so the array is unbound only
        // after that binding is set.
        GlStateManager._glBindVertexArray(0);
        class_286.method_43436();
        // The GPU now holds the data, so the native copies are freed and nulled; later calls go by
        // vao instead.
        MemoryUtil.memFree(this.vertexData);
        MemoryUtil.memFree(this.indexData);
        this.vertexData = null;
        this.indexData = null;
        return true;
    }

    /**
     * Needs a successful upload; the byte offset is firstIndex * 4, so a part starting at index
     * 300 reads from byte 1200, and baseVertex shifts its part-local indices.
     */
    void drawPart(Part part) {
        GlStateManager._glBindVertexArray(this.vao);
        // 4 = GL_TRIANGLES, 5125 = GL_UNSIGNED_INT
        GL32.glDrawElementsBaseVertex(4, part.indexCount(), 5125,
                (long) part.firstIndex() * 4, part.baseVertex());
    }

    static void unbind() {
        GlStateManager._glBindVertexArray(0);
        class_286.method_43436();
    }

    // ---- Loading ----

    private static SkinnedMesh load(String name) {
        try {
            // Both files are needed; a missing one is logged by read and gives the empty figure.
            ByteBuffer mesh = read(Downfall.id("models/space/" + name + ".dfm"));
            ByteBuffer skin = read(Downfall.id("models/space/" + name + ".dfs"));
            if (mesh == null || skin == null) return empty(name);
            SkinnedMesh figure = parse(name, mesh, skin);
            Downfall.LOGGER.info("Figure {}: {} parts, {} bones, {} frames", name, figure.parts.size(), figure.bones, figure.frames);
            return figure;
        } catch (IOException | RuntimeException e) {
            Downfall.LOGGER.error("Figure {} failed to load", name, e);
            return empty(name);
        }
    }

    private static SkinnedMesh empty(String name) {
        // No parts, bones, keys or buffers: extent gives a zero box, duration 0 and upload false.
        return new SkinnedMesh(name, List.of(), new Vector3f(), 0, 0, 30, new float[0], new float[0], Map.of(), null, 0, null, null);
    }

    @Nullable
    private static ByteBuffer read(class_2960 id) throws IOException {
        Optional<class_3298> resource = class_310.method_1551().method_1478().method_14486(id);
        if (resource.isEmpty()) {
            Downfall.LOGGER.error("Figure file {} is missing", id);
            return null;
        }
        try (InputStream in = resource.get().method_14482()) {
            // Both formats are little-endian throughout.
            return ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    private static String string(ByteBuffer in) {
        // A 16-bit unsigned length, up to 65535, then that many UTF-8 bytes.
        byte[] bytes = new byte[in.getShort() & 0xFFFF];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static SkinnedMesh parse(String name, ByteBuffer mesh, ByteBuffer skin) {
        // Skin fields are read strictly in file order, interleaved with the mesh, so reordering
        // any read here breaks the parse.
        if (mesh.getInt() != MESH_MAGIC || skin.getInt() != SKIN_MAGIC) {
            throw new IllegalStateException("not a DFM1 mesh with its DFS1 skin");
        }
        int bones = skin.getShort() & 0xFFFF;
        if (bones > MAX_BONES) throw new IllegalStateException(bones + " bones, more than " + MAX_BONES);
        String[] boneNames = new String[bones];
        for (int b = 0; b < bones; b++) boneNames[b] = string(skin);
        // Registered before the later checks, so the names stay even when one of them throws.
        BONE_NAMES.put(name, boneNames);
        int frames = skin.getShort() & 0xFFFF;
        float fps = skin.getFloat();
        // Bone and weight pairs per vertex in the skin; it sets the skin record size and must fit
        // the eight slots.
        int influences = skin.get() & 0xFF;
        if (influences > INFLUENCES) throw new IllegalStateException(influences + " bones a vertex, more than " + INFLUENCES);
        int partCount = mesh.getInt();
        if ((skin.getShort() & 0xFFFF) != partCount) {
            throw new IllegalStateException("the skin's parts are not the mesh's");
        }

        List<Part> parts = new ArrayList<>(partCount);
        List<int[]> indexArrays = new ArrayList<>(partCount);
        List<ByteBuffer> vertexChunks = new ArrayList<>(partCount);
        // Every part must carry the same pivot within 1e-6; the first part's becomes the figure's.
        Vector3f pivot = null;
        int baseVertex = 0;
        int totalIndices = 0;
        float radius = 0;
        int[] bone = new int[INFLUENCES];
        int[] weight = new int[INFLUENCES];

        for (int p = 0; p < partCount; p++) {
            String partName = string(mesh);
            Vector3f partPivot = new Vector3f(mesh.getFloat(), mesh.getFloat(), mesh.getFloat());
            if (pivot == null) pivot = partPivot;
            else if (!pivot.equals(partPivot, 1e-6f)) {
                throw new IllegalStateException("the parts of a figure share one pivot");
            }
            int vertexCount = mesh.getInt();
            int indexCount = mesh.getInt();
            // Each skin part is matched to its mesh part by name and vertex count.
            if (!string(skin).equals(partName) || skin.getInt() != vertexCount) {
                throw new IllegalStateException("the skin's part " + partName + " is not the mesh's");
            }

            // Heap buffer in native order, so its bytes copy straight into the native vertex
            // buffer later.
            ByteBuffer chunk = ByteBuffer.allocate(vertexCount * STRIDE).order(ByteOrder.nativeOrder());
            // Skin records are read by absolute index from here, then the position is moved past
            // all of them after the loop.
            int skinAt = skin.position();
            for (int v = 0; v < vertexCount; v++) {
                float x = mesh.getFloat(), y = mesh.getFloat(), z = mesh.getFloat();
                float nx = mesh.getFloat(), ny = mesh.getFloat(), nz = mesh.getFloat();
                float u = mesh.getFloat(), w = mesh.getFloat();
                // The radius is the largest distance of any vertex from the origin, not from the
                // pivot.
                radius = Math.max(radius, class_3532.method_15355(x * x + y * y + z * z));

                // A skin record is influences bone bytes then influences 16-bit weights, 3 *
                // influences bytes; with 4 influences vertex 10 starts 120 bytes in and its
                // weights 4 bytes later.
                int at = skinAt + v * influences * 3;
                for (int i = 0; i < INFLUENCES; i++) {
                    bone[i] = i < influences ? skin.get(at + i) & 0xFF : 0;
                    weight[i] = i < influences ? skin.getShort(at + influences + i * 2) & 0xFFFF : 0;
                }

                // Output order differs from input: UV goes before the normal, to match the offsets
                // in upload.
                chunk.putFloat(x).putFloat(y).putFloat(z);
                chunk.putFloat(u).putFloat(w);
                // The fourth byte pads the normal so bone indices start at offset 24.
                chunk.put(snorm(nx)).put(snorm(ny)).put(snorm(nz)).put((byte) 0);
                for (int i = 0; i < INFLUENCES; i++) chunk.put((byte) bone[i]);
                for (int i = 0; i < INFLUENCES; i++) chunk.putShort((short) weight[i]);
            }
            skin.position(skinAt + vertexCount * influences * 3);
            chunk.flip();
            vertexChunks.add(chunk);

            int[] idx = new int[indexCount];
            for (int i = 0; i < indexCount; i++) idx[i] = mesh.getInt();
            indexArrays.add(idx);

            // Offsets are running totals, so each part's vertices and indices follow those of
            // every earlier part.
            parts.add(new Part(partName, baseVertex, vertexCount, totalIndices, indexCount));
            baseVertex += vertexCount;
            totalIndices += indexCount;
        }

        // Keys follow the parts: per frame and bone, four signed shorts of rotation, then three
        // floats of translation.
        float[] rotations = new float[frames * bones * 4];
        float[] translations = new float[frames * bones * 3];
        for (int i = 0; i < frames * bones; i++) {
            // Dividing by 32767 maps 32767 to 1.0 and -32767 to -1.0.
            for (int c = 0; c < 4; c++) rotations[i * 4 + c] = skin.getShort() / 32_767f;
            for (int c = 0; c < 3; c++) translations[i * 3 + c] = skin.getFloat();
        }
        Map<String, Socket> sockets = new HashMap<>();
        for (int s = 0, n = skin.getShort() & 0xFFFF; s < n; s++) {
            String socketName = string(skin);
            int b = skin.getShort() & 0xFFFF;
            sockets.put(socketName, new Socket(socketName, b,
                    new Vector3f(skin.getFloat(), skin.getFloat(), skin.getFloat())));
        }
        // Extents are optional and trail the sockets.
        float[] extents = null;
        // Extents are read only when at least 24 bytes per frame remain, 744 for 31 frames;
        // otherwise the figure has none.
        if (skin.remaining() >= frames * 4 * 6) {
            extents = new float[frames * 6];
            for (int i = 0; i < extents.length; i++) extents[i] = skin.getFloat();
        }

        // A figure with no indices keeps its keys and sockets but gets no buffers, so upload
        // reports false.
        if (totalIndices == 0) {
            return new SkinnedMesh(name, parts, pivot != null ? pivot : new Vector3f(), bones, frames, fps,
                    rotations, translations, sockets, extents, radius, null, null);
        }

        // Chunks are joined in part order, matching each part's baseVertex.
        ByteBuffer vertexData = MemoryUtil.memAlloc(baseVertex * STRIDE);
        for (ByteBuffer chunk : vertexChunks) vertexData.put(chunk);
        vertexData.flip();
        // Indices are written as 4-byte native ints, the unsigned-int type drawPart names.
        ByteBuffer indexData = MemoryUtil.memAlloc(totalIndices * 4).order(ByteOrder.nativeOrder());
        for (int[] idx : indexArrays) for (int i : idx) indexData.putInt(i);
        indexData.flip();

        return new SkinnedMesh(name, parts, pivot != null ? pivot : new Vector3f(), bones, frames, fps,
                rotations, translations, sockets, extents, radius, vertexData, indexData);
    }

    private static byte snorm(float v) {
        // Scales a normal component to a signed byte: 0.5 becomes 64 and 1 becomes 127.
        return (byte) Math.round(class_3532.method_15363(v, -1, 1) * 127);
    }
}
