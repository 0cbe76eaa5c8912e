/*
 * Turns a map from packed block positions to block states into a single mesh whose coordinates are
 * offsets from a pivot. For each block it asks the model for quads on each of six faces plus the
 * unfaced set, skipping faces hidden by captured neighbours. It bakes tint and face shading into a
 * vertex colour, derives a normal from the quad's corners, and appends four vertices and six
 * indices to a SolitudeGl.Builder. Optional water positions then add one flat quad each, and
 * everything is uploaded in one call, which creates GL objects and so needs the GL context.
 */
package com.ralrania.client.solitude;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongCollection;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_1163;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_310;
import net.minecraft.class_324;
import net.minecraft.class_3481;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_776;
import net.minecraft.class_777;

import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * Bakes captured block states into one GPU mesh, relative to a pivot.
 */
public final class SolitudeMesher {
    /** A baked mesh ready to draw. */
    public record Mesh(SolitudeGl.Mesh gpu) {
        /**
         * Releases the GPU buffers; the record must not be drawn afterwards.
         */
        public void free() { gpu.free(); }
        public int indexCount() { return gpu.indexCount(); }
    }

    private SolitudeMesher() {}

    /** The directional brightness a quad's colour is baked with. */
    static float shade(@Nullable class_2350 face) {
        // A colour channel of 200 under the 0.6 factor becomes 120; quads with no face get 0.9.
        if (face == null) return 0.9f;
        return switch (face) {
            case field_11036 -> 1.0f;
            case field_11033 -> 0.5f;
            case field_11043, field_11035 -> 0.8f;
            case field_11034, field_11039 -> 0.6f;
        };
    }

    /**
     * Bakes the captured blocks into one mesh, with its origin at
     * {@code pivot}. A face is skipped when the captured neighbour behind it
     * is opaque, or is the same block and the state is in
     * {@code class_3481.field_15503}.
     *
     * <p>{@code level} supplies tints where the block's chunk is loaded;
     * otherwise colours are looked up without a level. Baking stops after
     * {@code maxQuads} block quads.
     */
    @Nullable
    public static Mesh build(Long2ObjectMap<class_2680> blocks, Vector3d pivot,
                             @Nullable class_638 level, int maxQuads) {
        // Passes no water set, so no water quads are baked.
        return build(blocks, null, pivot, level, maxQuads);
    }

    /**
     * As above, and each position in {@code water} gets a flat water quad an
     * eighth below its block's top. A null or empty set bakes none.
     */
    @Nullable
    public static Mesh build(Long2ObjectMap<class_2680> blocks, @Nullable LongCollection water,
                             Vector3d pivot, @Nullable class_638 level, int maxQuads) {
        class_310 mc = class_310.method_1551();
        class_776 dispatcher = mc.method_1541();
        class_324 colors = mc.method_1505();

        // Grows by doubling when the next six indices would not fit, 4096 to 8192 and so on.
        int[] indices = new int[4096];
        int indexCount = 0;
        int quads = 0;
        // Starts at 1 MiB, room for 37449 vertices before the first doubling.
        SolitudeGl.Builder builder = new SolitudeGl.Builder(1 << 20);
        // Index of the next vertex the builder receives; every quad advances it by 4.
        int vertex = 0;

        // Mutable positions reused for every neighbour lookup and tint query rather than allocated
        // per block.
        class_2338.class_2339 next = new class_2338.class_2339();
        class_2338.class_2339 at = new class_2338.class_2339();
        Vector3f normal = new Vector3f();
        Vector3f edge = new Vector3f();
        Vector3f[] pos = {new Vector3f(), new Vector3f(), new Vector3f(), new Vector3f()};
        float[] us = new float[4];
        float[] vs = new float[4];
        class_5819 random = class_5819.method_43047();

        entries:
        for (Long2ObjectMap.Entry<class_2680> e : blocks.long2ObjectEntrySet()) {
            long packed = e.getLongKey();
            class_2680 state = e.getValue();
            int bx = class_2338.method_10061(packed);
            int by = class_2338.method_10071(packed);
            int bz = class_2338.method_10083(packed);
            // Subtracting in double and narrowing afterwards keeps precision near the pivot even
            // at large world coordinates.
            float ox = (float) (bx - pivot.x);
            float oy = (float) (by - pivot.y);
            float oz = (float) (bz - pivot.z);

            class_1087 model = dispatcher.method_3349(state);
            // Sides 0 to 5 are the six faces; side 6 asks with a null direction for quads that
            // belong to no face, and these skip the neighbour test.
            for (int side = 0; side <= 6; side++) {
                class_2350 dir = side < 6 ? class_2350.method_10143(side) : null;
                if (dir != null) {
                    next.method_10103(bx + dir.method_10148(), by + dir.method_10164(), bz + dir.method_10165());
                    // Only captured blocks can hide a face; a neighbour outside the map leaves the
                    // face drawn.
                    class_2680 other = blocks.get(next.method_10063());
                    if (other != null && (other.method_26216(class_2682.field_12294,
                            class_2338.field_10980) || other.method_26204() == state.method_26204()
                            && state.method_26164(class_3481.field_15503))) {
                        continue;
                    }
                }
                // Reseeded from the packed position before each query, so every query for a block
                // starts from the same seed derived from its position.
                random.method_43052(packed * 3129871L);
                for (class_777 q : model.method_4707(state, dir, random)) {
                    int argb = 0xFFFFFFFF;
                    // Only tinted quads take a tint. The level and position are passed only when
                    // chunk (bx >> 4, bz >> 4) is loaded, and a result of -1 keeps white.
                    if (q.method_3360()) {
                        at.method_10103(bx, by, bz);
                        boolean loaded = level != null && level.method_8393(bx >> 4, bz >> 4);
                        int tint = colors.method_1697(state, loaded ? level : null, loaded ? at : null,
                                q.method_3359());
                        if (tint != -1) argb = 0xFF000000 | tint;
                    }
                    // Directional shading is baked into the colour.
                    class_2350 face = q.method_3358();
                    float k = shade(face);
                    // For example, 0xFF80C040 under 0.5 becomes 0xFF406020; alpha is always forced
                    // to 255.
                    int col = 0xFF000000
                            | ((int) ((argb >> 16 & 0xFF) * k) << 16)
                            | ((int) ((argb >> 8 & 0xFF) * k) << 8)
                            | (int) ((argb & 0xFF) * k);

                    // Positions and UVs of the baked quad's four vertices.
                    int[] v = q.method_3357();
                    // Each vertex takes v.length / 4 ints, e.g. 8 for 32 ints; position floats sit
                    // at 0 to 2 of each vertex and the UV at 4 and 5.
                    int step = v.length / 4;
                    for (int i = 0; i < 4; i++) {
                        pos[i].set(Float.intBitsToFloat(v[i * step]),
                                Float.intBitsToFloat(v[i * step + 1]),
                                Float.intBitsToFloat(v[i * step + 2]));
                        us[i] = Float.intBitsToFloat(v[i * step + 4]);
                        vs[i] = Float.intBitsToFloat(v[i * step + 5]);
                    }
                    // The normal comes from the quad's geometry, falling back
                    // to its face when the quad is degenerate.
                    normal.set(pos[1]).sub(pos[0]).cross(edge.set(pos[2]).sub(pos[0]));
                    // A squared length below 1e-12 counts as degenerate.
                    if (normal.lengthSquared() < 1e-12f) {
                        normal.set(face.method_10148(), face.method_10164(), face.method_10165());
                    }
                    normal.normalize();
                    // Quad positions are relative to their block, so adding the block's pivot
                    // offset places them in mesh space.
                    for (int i = 0; i < 4; i++) {
                        builder.method_22912(ox + pos[i].x, oy + pos[i].y, oz + pos[i].z)
                                .method_22913(us[i], vs[i])
                                .method_39415(col)
                                .method_22914(normal.x, normal.y, normal.z);
                    }
                    if (indexCount + 6 > indices.length) indices = Arrays.copyOf(indices, indices.length * 2);
                    // Two triangles, 0-1-2 and 0-2-3, split the quad along the diagonal from its
                    // first to its third vertex.
                    indices[indexCount++] = vertex;
                    indices[indexCount++] = vertex + 1;
                    indices[indexCount++] = vertex + 2;
                    indices[indexCount++] = vertex;
                    indices[indexCount++] = vertex + 2;
                    indices[indexCount++] = vertex + 3;
                    vertex += 4;
                    // Counts block quads only and leaves all loops at once; maxQuads of 1 or less
                    // stops after the first quad. Water quads below are still added and are not
                    // counted.
                    if (++quads >= maxQuads) break entries;
                }
            }
        }

        // One flat quad per water position.
        if (water != null && !water.isEmpty()) {
            class_2680 still = class_2246.field_10382.method_9564();
            // A sprite taken from the default water state's model supplies the UV corners for
            // every water quad.
            class_1058 sprite = dispatcher.method_3349(still).method_4711();
            for (long packed : water) {
                int bx = class_2338.method_10061(packed);
                int by = class_2338.method_10071(packed);
                int bz = class_2338.method_10083(packed);
                at.method_10103(bx, by, bz);
                // Uses the level's water colour, masked to RGB, when the chunk is loaded;
                // otherwise it falls back to a fixed colour.
                int tint = level != null && level.method_8393(bx >> 4, bz >> 4)
                        ? (class_1163.method_4961(level, at) & 0xFFFFFF)
                        : 0x3F76E4;
                int col = 0xFF000000 | tint;
                float x0 = (float) (bx - pivot.x);
                float y0 = (float) (by - pivot.y) + 0.875f;
                float z0 = (float) (bz - pivot.z);
                // Corners go (x0,z0), (x0,z0+1), (x0+1,z0+1), (x0+1,z0) with the sprite's matching
                // corner UVs, and all four face straight up.
                builder.method_22912(x0, y0, z0).method_22913(sprite.method_4594(), sprite.method_4593())
                        .method_39415(col).method_22914(0, 1, 0);
                builder.method_22912(x0, y0, z0 + 1).method_22913(sprite.method_4594(), sprite.method_4575())
                        .method_39415(col).method_22914(0, 1, 0);
                builder.method_22912(x0 + 1, y0, z0 + 1).method_22913(sprite.method_4577(), sprite.method_4575())
                        .method_39415(col).method_22914(0, 1, 0);
                builder.method_22912(x0 + 1, y0, z0).method_22913(sprite.method_4577(), sprite.method_4593())
                        .method_39415(col).method_22914(0, 1, 0);
                if (indexCount + 6 > indices.length) indices = Arrays.copyOf(indices, indices.length * 2);
                indices[indexCount++] = vertex;
                indices[indexCount++] = vertex + 1;
                indices[indexCount++] = vertex + 2;
                indices[indexCount++] = vertex;
                indices[indexCount++] = vertex + 2;
                indices[indexCount++] = vertex + 3;
                vertex += 4;
            }
        }

        // Gives null when nothing was baked; the builder's CPU buffer is freed either way.
        SolitudeGl.Mesh gpu = builder.upload(indices, indexCount);
        return gpu == null ? null : new Mesh(gpu);
    }
}
