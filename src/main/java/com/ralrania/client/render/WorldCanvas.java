package com.ralrania.client.render;

import com.ralrania.Downfall;
import com.ralrania.client.render.fx.Billows;
import com.ralrania.client.solitude.SolitudeGl;
import com.ralrania.platform.Platform;

import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

import javax.annotation.Nullable;

import net.minecraft.class_1059;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4588;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.joml.Vector4f;
import org.joml.Vector4fc;

/**
 * A world-space canvas for one frame: effects are given in absolute world coordinates and posted
 * camera-relative into the solid, crystal, smoke and light batches.
 */
public final class WorldCanvas {

    /** The batches this canvas posts into. */
    final FxBatch solid;
    final FxBatch crystal;
    final FxBatch smoke;
    final FxBatch light;

    /** The view matrix the batches are posted with. */
    private final Matrix4f view;

    public final SpaceLighting lighting = new SpaceLighting();

    /** Raised whenever a mesh or direct draw is posted through this canvas. */
    boolean models;

    /** The camera, in the world's own coordinates. */
    public final class_243 camera;
    public final Vector3f right = new Vector3f();

    public final Vector3f up = new Vector3f();
    public final Vector3f forward = new Vector3f();
    /** The frame's partial tick. */
    public final float partialTick;
    /** The level, held for surface sampling. */
    private final class_638 level;
    /** With Distant Horizons loaded the land fade is pushed out of reach. */
    private static final boolean DISTANT_HORIZONS = Platform.INSTANCE.isModLoaded("distanthorizons");
    /** Where the land begins to fade to nothing, and where it is gone. */
    private final double fogStart;
    private final double fogEnd;
    /** This frame's cloud billows. */
    public final Billows billows;
    /** The volume pass, or null when there is none. */
    @Nullable final FxBatch volume;
    /** The volume pass depth; 0 when there is no pass. */
    final int depth;

    /**
     * This builds a canvas with no volume pass and a depth of 0.
     */
    WorldCanvas(FxBatch solid, FxBatch crystal, FxBatch smoke, FxBatch light, Matrix4f view, class_4184 camera, float partialTick) {
        this(solid, crystal, null, 0, smoke, light, view, camera, partialTick);
    }

    WorldCanvas(FxBatch solid, FxBatch crystal, @Nullable FxBatch volume, int depth, FxBatch smoke, FxBatch light,
                Matrix4f view, class_4184 camera, float partialTick) {
        this.volume = volume;
        this.depth = depth;
        this.solid = solid;
        this.crystal = crystal;
        this.smoke = smoke;
        this.light = light;
        this.view = view;
        this.camera = camera.method_19326();
        this.right.set(camera.method_35689()).negate();
        this.up.set(camera.method_19336());
        this.forward.set(camera.method_19335());
        this.partialTick = partialTick;
        this.level = class_310.method_1551().field_1687;
        // Worked example: a render distance of 12 gives 192 blocks of reach, with the fog starting
        // at 138.24 and ending at 182.4.
        double renderDistance = class_310.method_1551().field_1690.method_38521() * 16.0;
        // Reach is read once per canvas, so a change in render distance shows up with the next
        // canvas. With Distant Horizons the fade distances become so large that no vertex is ever
        // faded, while the arithmetic stays finite.
        double reach = DISTANT_HORIZONS ? Double.MAX_VALUE / 4.0 : renderDistance;
        this.fogStart = reach * 0.72;
        this.fogEnd = reach * 0.95;
        this.billows = new Billows(this.camera);
    }

    /**
     * Posts every visible part of a mesh at a place in the world, each part posed by {@code poser}.
     * The model matrix is built on the camera-relative position, so the numbers stay small.
     */
    public void model(SpaceMesh mesh, class_243 pos, Quaternionfc orientation, float scale, SpaceMesh.Poser poser) {
        if (!mesh.upload()) return;
        int albedo = MachineTextures.id(mesh.albedo);
        int data = MachineTextures.id(mesh.data);
        Matrix4f root = new Matrix4f(view).translate(rel(pos)).rotate(orientation).scale(scale);
        Matrix4f model = new Matrix4f();
        for (SpaceMesh.Part part : mesh.parts()) {
            SpaceMesh.Pose pose = mesh.pose();
            // The pose is reset before each poser call, so the poser starts from default values
            // for every part.
            pose.reset();
            poser.pose(part, pose);
            if (!pose.visible) continue;
            // The order matters: root, then the part's pivot, then the pose offset, then the
            // rotation. The rotation therefore turns the part about its offset pivot.
            model.set(root).translate(part.pivot()).translate(pose.offset).rotate(pose.rotation);
            if (pose.scale != 1f) model.scale(pose.scale);
            solid.model(FxPipelines.WORLD_LIT, mesh, part, albedo, data, model,
                new Vector4f(pose.lightR, pose.lightG, pose.lightB, pose.heat));
        }
        // This is set even when every part was hidden. An upload that fails returns before it and
        // leaves the flag unchanged.
        models = true;
    }

    /**
     * The surroundings a crystal mesh gathers its light from: the open sky above, the horizon
     * band, and the ground, plus day, time, solidity and a tint kept below 1.
     */
    public record CrystalSky(org.joml.Vector3f sky, org.joml.Vector3f horizon, org.joml.Vector3f ground, float day, float time, float solid, float tint) {
        public CrystalSky {
            // The tint is clamped to 0..0.999 so that pass * 2 + tint never reaches the next
            // pass's range. Pass 0 gives 0..0.999 and pass 1 gives 2..2.999, so the whole part is
            // the pass and the fraction is the tint.
            tint = Math.max(0f, Math.min(0.999f, tint));
        }
    }

    /**
     * Posts a mesh shaded by {@link FxPipelines#WORLD_CRYSTAL} and {@link FxPipelines#WORLD_CRYSTAL_NEAR},
     * one pass each, against the supplied sky. Everything else {@link #model} takes.
     */
    public void crystal(SpaceMesh mesh, class_243 pos, Quaternionfc orientation, float scale, SpaceMesh.Poser poser, CrystalSky sky) {
        if (!mesh.upload()) return;
        int albedo = MachineTextures.id(mesh.albedo);
        int data = MachineTextures.id(mesh.data);
        Matrix4f root = new Matrix4f(view).translate(rel(pos)).rotate(orientation).scale(scale);
        // World up and north, carried into view space.
        org.joml.Vector3f up = view.transformDirection(new org.joml.Vector3f(0f, 1f, 0f)).normalize();
        org.joml.Vector3f north = view.transformDirection(new org.joml.Vector3f(0f, 0f, 1f)).normalize();
        Matrix4f model = new Matrix4f();
        // Each visible part is posted twice, once per crystal pipeline. The poser is therefore
        // called twice per part per frame.
        for (int pass = 0; pass < 2; pass++) {
            // The pass index rides in the horizon column's w, above the tint.
            Matrix4f env = new Matrix4f()
                .setColumn(0, new Vector4f(up, sky.time()))
                .setColumn(1, new Vector4f(sky.sky(), sky.day()))
                .setColumn(2, new Vector4f(sky.horizon(), pass * 2f + sky.tint()))
                .setColumn(3, new Vector4f(sky.ground(), sky.solid()));
            for (SpaceMesh.Part part : mesh.parts()) {
                SpaceMesh.Pose pose = mesh.pose();
                pose.reset();
                poser.pose(part, pose);
                if (!pose.visible) continue;
                model.set(root).translate(part.pivot()).translate(pose.offset).rotate(pose.rotation);
                if (pose.scale != 1f) model.scale(pose.scale);
                crystal.crystal(pass == 0 ? FxPipelines.WORLD_CRYSTAL : FxPipelines.WORLD_CRYSTAL_NEAR, mesh, part,
                    albedo, data, model, new Vector4f(pose.lightR, pose.lightG, pose.lightB, pose.heat), env, north);
            }
        }
        models = true;
    }

    /** A soft glow billboard posted to the crystal batch. */
    public void glowBehind(class_243 pos, float size, int argb) {
        Geo.billboard(crystal.begin(FxPipelines.WORLD_GLOW_TEX, Textures.GLOW, view), rel(pos), right, up, size, 0f, argb);
    }

    /** A ring posted to the crystal batch. */
    public void ringBehind(net.minecraft.class_2960 texture, class_243 center,
                           org.joml.Vector3fc u, org.joml.Vector3fc v,
                           float inner, float outer, int segments, int argbInner, int argbOuter) {
        Geo.ring(crystal.begin(FxPipelines.WORLD_GLOW_TEX, texture, view), rel(center),
            u, v, inner, outer, segments, argbInner, argbOuter, 0, 1f, 0f);
    }

    /** A ring posted to the light batch. */
    public void ring(net.minecraft.class_2960 texture, class_243 center,
                     org.joml.Vector3fc u, org.joml.Vector3fc v,
                     float inner, float outer, int segments, int argbInner, int argbOuter) {
        Geo.ring(glowTex(texture), rel(center), u, v, inner, outer, segments, argbInner, argbOuter, 0, 1f, 0f);
    }

    /** The view matrix this canvas posts with. */
    Matrix4f view() {
        return view;
    }

    /** Converts an absolute position to the camera-relative space the batches are posted in. */
    public Vector3f rel(class_243 p) {
        // The subtraction is done in double before the cast to float, so large world coordinates
        // keep their precision near the camera.
        return new Vector3f((float) (p.field_1352 - camera.field_1352), (float) (p.field_1351 - camera.field_1351), (float) (p.field_1350 - camera.field_1350));
    }

    public Vector3f rel(double x, double y, double z) {
        return new Vector3f((float) (x - camera.field_1352), (float) (y - camera.field_1351), (float) (z - camera.field_1350));
    }

    /**
     * Surface height of the column under (x, z), or {@code fallback} where the chunk is not loaded
     * or the column is empty.
     */
    public double ground(double x, double z, double fallback) {
        int bx = class_3532.method_15357(x);
        int bz = class_3532.method_15357(z);
        // An arithmetic shift floors negative block coordinates, so -1 >> 4 is -1 and not 0. A
        // missing level or an unloaded chunk gives the fallback.
        if (level == null || !level.method_8393(bx >> 4, bz >> 4)) return fallback;
        int y = level.method_8624(class_2902.class_2903.field_13203, bx, bz);
        return y <= level.method_31607() ? fallback : y;
    }

    /** Like {@link #ground} but read from another heightmap. */
    public double top(double x, double z, double fallback) {
        int bx = class_3532.method_15357(x);
        int bz = class_3532.method_15357(z);
        if (level == null || !level.method_8393(bx >> 4, bz >> 4)) return fallback;
        int y = level.method_8624(class_2902.class_2903.field_13197, bx, bz);
        return y <= level.method_31607() ? fallback : y;
    }

    /** Whether the chunk under (x, z) is loaded. */
    public boolean onLand(double x, double z) {
        return level != null && level.method_8393(class_3532.method_15357(x) >> 4, class_3532.method_15357(z) >> 4);
    }

    /** Fades a land vertex's alpha to nothing between the fog start and end, by horizontal distance from the camera. */
    private int landFade(int argb, double x, double z) {
        double dx = x - camera.field_1352;
        double dz = z - camera.field_1350;
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance <= fogStart) return argb;
        // Worked example: at a render distance of 12, reach is 192, the fog starts at 138.24 and
        // ends at 182.4. A vertex 160.32 away keeps (1 - 0.5) of its alpha, so 255 becomes 127.
        // Only the alpha byte changes; the colour bytes are kept.
        float keep = 1f - (float) class_3532.method_15350((distance - fogStart) / (fogEnd - fogStart), 0, 1);
        // The unsigned shift reads the alpha as 0..255 even when the top bit is set, and the int
        // cast truncates.
        return ((int) ((argb >>> 24) * keep)) << 24 | (argb & 0xffffff);
    }

    /** A textured quad stream in the light batch. */
    public class_4588 glowTex(net.minecraft.class_2960 texture) {
        return light.begin(FxPipelines.WORLD_GLOW_TEX, texture, view);
    }

    /** As {@link #glowTex}, with the texture's repeat set explicitly. */
    public class_4588 glowTex(net.minecraft.class_2960 texture, boolean repeat) {
        // The tint is an explicit white, so only the repeat setting differs from the plain
        // glowTex.
        return light.begin(FxPipelines.WORLD_GLOW_TEX, texture, view, new Vector4f(1f, 1f, 1f, 1f), repeat);
    }

    public class_4588 glow() {
        // The null cast picks the overload that takes a texture.
        return light.begin(FxPipelines.WORLD_GLOW, (class_2960) null, view);
    }

    /** A translucent textured quad stream in the smoke batch. */
    public class_4588 smokeTex(net.minecraft.class_2960 texture) {
        return smoke.begin(FxPipelines.WORLD_TRANSLUCENT_TEX, texture, view);
    }

    /** Textured solid geometry with nearest sampling. */
    public class_4588 solidTexNearest(net.minecraft.class_2960 texture) {
        return solid.begin(FxPipelines.WORLD_SOLID_TEX, texture, FxBatch.Sampling.NEAREST, view, new Vector4f(1f, 1f, 1f, 1f));
    }

    /**
     * Draws one meshed block: the model matrix arrives complete, so only the view joins it. The
     * draw runs on the solid batch in posting order.
     */
    public void blockMesh(SolitudeGl.Kind kind, SolitudeGl.Mesh mesh, Matrix4f model, Vector4f color) {
        Matrix4f mv = new Matrix4f(view).mul(model);
        // The matrix and the colour are copied because the draw runs later, when the batch runs.
        // Changes the caller makes to model or color after this call do not reach it.
        Vector4f c = new Vector4f(color);
        solid.run(() -> SolitudeGl.draw(kind, mesh, mv, c));
        models = true;
    }

    /** Like {@link #blockMesh} but drawn as {@link SolitudeGl.Kind#DEFORM}, with {@code origin} passed in place of the colour. */
    public void deformMesh(SolitudeGl.Mesh mesh, Matrix4f model, org.joml.Vector3f origin) {
        Matrix4f mv = new Matrix4f(view).mul(model);
        // The origin travels in the colour slot as xyz, with w set to 0.
        Vector4f c = new Vector4f(origin.x, origin.y, origin.z, 0f);
        solid.run(() -> SolitudeGl.draw(SolitudeGl.Kind.DEFORM, mesh, mv, c));
        models = true;
    }

    public class_4588 solidTex(net.minecraft.class_2960 texture) {
        return solid.begin(FxPipelines.WORLD_SOLID_TEX, texture, view);
    }

    public class_4588 solid() {
        return solid.begin(FxPipelines.WORLD_SOLID, (class_2960) null, view);
    }

    /** Textured solid quads on the block atlas. */
    public class_4588 blocks() {
        return solid.begin(FxPipelines.WORLD_SOLID_TEX, class_1059.field_5275, FxBatch.Sampling.AS_IS, view, new Vector4f(1f, 1f, 1f, 1f));
    }

    /** A textured overlay quad stream in the light batch. */
    public class_4588 overlayTex(net.minecraft.class_2960 texture) {
        return light.begin(FxPipelines.OVERLAY_GLOW_TEX, texture, view);
    }

    // Emitters: one call per effect in absolute coordinates.

    public void glow(class_243 pos, float size, int argb) {
        Geo.billboard(glowTex(Textures.GLOW), rel(pos), right, up, size, 0f, argb);
    }

    public void flare(class_243 pos, float size, float angle, int argb) {
        Geo.billboard(glowTex(Textures.FLARE), rel(pos), right, up, size, angle, argb);
    }

    public void sprite(net.minecraft.class_2960 texture, class_243 pos, float size, float angle, int argb) {
        Geo.billboard(glowTex(texture), rel(pos), right, up, size, angle, argb);
    }

    /** A filled round spot, alpha-blended. */
    public void disc(class_243 pos, float size, int argb) {
        Geo.billboard(smokeTex(Textures.DISC), rel(pos), right, up, size, 0f, argb);
    }

    public void smoke(class_243 pos, float size, float angle, int argb) {
        Geo.billboard(smokeTex(Textures.SMOKE), rel(pos), right, up, size, angle, argb);
    }

    /** Tessellates a glow pool over the terrain so it follows the land's heights. */
    public void groundGlow(class_243 center, float radius, int argb, double lift) {
        // A zero radius or zero alpha draws nothing. This also avoids a zero-sized grid step.
        if (radius <= 0 || (argb >>> 24) == 0) return;
        class_4588 vc = glowTex(Textures.GLOW);
        // Worked example: a radius of 20 gives 8 cells of 5 blocks each. The clamp keeps between 4
        // and 64 cells per side whatever the radius.
        int cells = class_3532.method_15340((int) (radius / 2.5f), 4, 64);
        double step = radius * 2.0 / cells;
        double x0 = center.field_1352 - radius;
        double z0 = center.field_1350 - radius;
        // The heights are stored per grid corner, (cells + 1) squared of them, so neighbouring
        // cells share their edge heights and the pool has no cracks.
        double[] heights = new double[(cells + 1) * (cells + 1)];
        for (int i = 0; i <= cells; i++) for (int j = 0; j <= cells; j++)
            heights[i * (cells + 1) + j] = top(x0 + i * step, z0 + j * step, center.field_1351) + lift;
        // This is compared against squared distances. Adding one step keeps edge cells whose
        // centres fall just outside the radius, which gives a roughly round footprint of square
        // cells.
        double reach = (radius + step) * (radius + step);
        for (int i = 0; i < cells; i++) for (int j = 0; j < cells; j++) {
            double ax = x0 + i * step, az = z0 + j * step;
            double mx = ax + step * 0.5, mz = az + step * 0.5;
            double ox = mx - center.field_1352, oz = mz - center.field_1350;
            if (ox * ox + oz * oz > reach) continue;
            if (!onLand(mx, mz)) continue;
            // With k at corner (i, j), k + 1 is (i, j + 1), k + cells + 1 is (i + 1, j) and k +
            // cells + 2 is (i + 1, j + 1). The four vertices go around the cell in order.
            int k = i * (cells + 1) + j;
            poolVertex(vc, ax, heights[k], az, x0, z0, radius, argb);
            poolVertex(vc, ax, heights[k + 1], az + step, x0, z0, radius, argb);
            poolVertex(vc, ax + step, heights[k + cells + 2], az + step, x0, z0, radius, argb);
            poolVertex(vc, ax + step, heights[k + cells + 1], az, x0, z0, radius, argb);
        }
    }

    private void poolVertex(class_4588 vc, double x, double y, double z, double x0, double z0, float radius, int argb) {
        Vector3f p = rel(x, y, z);
        // uv runs 0..1 across the whole footprint.
        Geo.vertex(vc, p.x, p.y, p.z, (float) ((x - x0) / (radius * 2.0)), (float) ((z - z0) / (radius * 2.0)), landFade(argb, x, z));
    }

    /** A flat halo lying on the ground, facing up. */
    public void flatGlow(class_243 center, float radius, int argb) {
        Geo.billboard(glowTex(Textures.GLOW), rel(center), new Vector3f(1, 0, 0), new Vector3f(0, 0, 1), radius, 0f, argb);
    }

    /** A translucent beam in the smoke batch. */
    public void tint(class_243 a, class_243 b, float widthA, float widthB, int argbA, int argbB) {
        Geo.beam(smokeTex(Textures.BEAM), rel(a), rel(b), widthA, widthB, argbA, argbB, 0f, 0f);
    }

    public void beam(class_243 a, class_243 b, float width, int argb) {
        Geo.beam(glowTex(Textures.BEAM), rel(a), rel(b), width, argb);
    }

    public void beam(class_243 a, class_243 b, float widthA, float widthB, int argbA, int argbB) {
        Geo.beam(glowTex(Textures.BEAM), rel(a), rel(b), widthA, widthB, argbA, argbB, 0f, 0f);
    }

    /** A ring lying on the horizontal plane, facing up. */
    public void flatRing(net.minecraft.class_2960 texture, class_243 center, float inner, float outer,
                         int segments, int argbInner, int argbOuter, int dashes, float fill, float phase) {
        Geo.ring(glowTex(texture), rel(center), new Vector3f(1f, 0f, 0f), new Vector3f(0f, 0f, 1f),
            inner, outer, segments, argbInner, argbOuter, dashes, fill, phase);
    }

    /** A vertical cylinder in the light batch, with a repeating texture. */
    public void column(net.minecraft.class_2960 texture, class_243 base, float radius, double y0, double y1, int segments,
                       int argbBottom, int argbTop, float vScale, float vOffset) {
        Vector3f b = rel(base);
        // Only the height needs converting here; x and z come from the camera-relative base.
        Geo.cylinder(glowTex(texture, true), b.x, b.z, (float) (y0 - camera.field_1351), (float) (y1 - camera.field_1351),
            radius, segments, argbBottom, argbTop, vScale, vOffset);
    }

    /**
     * A vertical wall following segment {@code a}->{@code b} (horizontal positions only), as {@code bands}
     * horizontal rows, colour-graded from {@code argbTop} to {@code argbBottom}.
     */
    public void hotWall(class_243 a, class_243 b, double yTop, double yBottom, int argbTop, int argbBottom, int bands) {
        class_4588 vc = glowTex(WHITE_TEX);
        for (int i = 0; i < bands; i++) {
            // Worked example: with 4 bands, band 1 spans 0.25..0.5 from top to bottom. A bands
            // value of 0 or less draws nothing.
            float u0 = (float) i / bands, u1 = (float) (i + 1) / bands;
            double y0 = class_3532.method_16436(u0, yTop, yBottom), y1 = class_3532.method_16436(u1, yTop, yBottom);
            int c0 = Geo.mixArgb(argbTop, argbBottom, u0), c1 = Geo.mixArgb(argbTop, argbBottom, u1);
            Vector3f p0 = rel(a.field_1352, y0, a.field_1350), p1 = rel(b.field_1352, y0, b.field_1350);
            Vector3f p2 = rel(b.field_1352, y1, b.field_1350), p3 = rel(a.field_1352, y1, a.field_1350);
            Geo.vertex(vc, p0.x, p0.y, p0.z, 0, 0, c0);
            Geo.vertex(vc, p1.x, p1.y, p1.z, 1, 0, c0);
            Geo.vertex(vc, p2.x, p2.y, p2.z, 1, 1, c1);
            Geo.vertex(vc, p3.x, p3.y, p3.z, 0, 1, c1);
        }
    }

    /**
     * One horizontal quad covering {@code [x0..x1] x [z..z+1]} just above block height {@code y},
     * vertex-coloured {@code argbStart}->{@code argbEnd} along +X.
     */
    public void hotFloor(int x0, int x1, int z, int y, int argbStart, int argbEnd) {
        class_4588 vc = glowTex(WHITE_TEX);
        // The quad lies 0.012 above the top face of block y, so it does not share that face's
        // plane.
        double fy = y + 1.012;
        // Adding 1 to x1 and z covers the end blocks fully: x0 = 3 and x1 = 5 span 3..6.
        Vector3f p0 = rel(x0, fy, z), p1 = rel(x0, fy, z + 1), p2 = rel(x1 + 1, fy, z + 1), p3 = rel(x1 + 1, fy, z);
        Geo.vertex(vc, p0.x, p0.y, p0.z, 0, 0, argbStart);
        Geo.vertex(vc, p1.x, p1.y, p1.z, 0, 1, argbStart);
        Geo.vertex(vc, p2.x, p2.y, p2.z, 1, 1, argbEnd);
        Geo.vertex(vc, p3.x, p3.y, p3.z, 1, 0, argbEnd);
    }

    /** Solid white, so vertex colour draws as flat colour. */
    private static final net.minecraft.class_2960 WHITE_TEX = com.ralrania.Downfall.id("textures/misc/white.png");

    /** A vertical cylinder in the translucent smoke batch, with a repeating texture. */
    public void wall(net.minecraft.class_2960 texture, class_243 base, float radius, double y0, double y1, int segments,
                     int argbBottom, int argbTop, float vScale, float vOffset) {
        Vector3f b = rel(base);
        Geo.cylinder(smoke.begin(FxPipelines.WORLD_TRANSLUCENT_TEX, texture, view,
                new Vector4f(1f, 1f, 1f, 1f), true),
            b.x, b.z, (float) (y0 - camera.field_1351), (float) (y1 - camera.field_1351),
            radius, segments, argbBottom, argbTop, vScale, vOffset);
    }

    /**
     * A strip following the ground from {@code a} toward {@code b}: {@code reach} is the fraction of
     * the way drawn, and {@code lift} raises it over the surface.
     */
    public void groundLine(class_243 a, class_243 b, float halfWidth, float reach, int argb, double lift) {
        if (reach <= 0) return;
        class_4588 vc = glowTex(Textures.BEAM);
        double dx = b.field_1352 - a.field_1352, dz = b.field_1350 - a.field_1350;
        double length = Math.sqrt(dx * dx + dz * dz);
        // This guards the division just below; points that coincide horizontally draw nothing.
        if (length < 0.001) return;
        // This is the horizontal perpendicular to a->b, halfWidth long.
        double sx = -dz / length * halfWidth, sz = dx / length * halfWidth;
        // Worked example: a length of 100 drawn to reach 0.5 gives 20 steps of 2.5 blocks. There
        // is always at least 1 step and never more than 600.
        int steps = class_3532.method_15340((int) (length * reach / 2.5), 1, 600);
        double prevX = a.field_1352, prevZ = a.field_1350, prevY = ground(prevX, prevZ, a.field_1351) + lift;
        for (int i = 1; i <= steps; i++) {
            // f runs up to reach, not to 1, so the strip stops part way along.
            double f = (double) (reach * i) / steps;
            double x = a.field_1352 + dx * f, z = a.field_1350 + dz * f;
            // Where the ground cannot be read, the height is interpolated between a's and b's
            // heights.
            double y = ground(x, z, class_3532.method_16436(f, a.field_1351, b.field_1351)) + lift;
            // A step is drawn when either end is loaded, so the strip reaches up to the edge of
            // the loaded land.
            if (onLand(prevX, prevZ) || onLand(x, z)) {
                Vector3f p0 = rel(prevX - sx, prevY, prevZ - sz), p1 = rel(prevX + sx, prevY, prevZ + sz);
                Vector3f p2 = rel(x + sx, y, z + sz), p3 = rel(x - sx, y, z - sz);
                // Fade each edge by its own distance.
                int from = landFade(argb, prevX, prevZ), to = landFade(argb, x, z);
                Geo.vertex(vc, p0.x, p0.y, p0.z, 0, 0, from);
                Geo.vertex(vc, p1.x, p1.y, p1.z, 1, 0, from);
                Geo.vertex(vc, p2.x, p2.y, p2.z, 1, 1, to);
                Geo.vertex(vc, p3.x, p3.y, p3.z, 0, 1, to);
            }
            // The previous point advances even for skipped steps, so the next drawn step starts in
            // the right place.
            prevX = x; prevZ = z; prevY = y;
        }
    }

    /** A ring following the terrain, optionally dashed. */
    public void groundCircle(class_243 center, float radius, float halfWidth, int argb, double lift, int dashes, float fill, float phase) {
        class_4588 vc = glowTex(Textures.BEAM);
        // Worked example: a radius of 40 gives a circumference of about 251, so 100 segments of
        // about 2.5 blocks each. The clamp holds the count between 24 and 720.
        int segments = class_3532.method_15340((int) (radius * 6.2831855f / 2.5f), 24, 720);
        for (int i = 0; i < segments; i++) {
            float t0 = (float) i / segments, t1 = (float) (i + 1) / segments;
            // The sweep rotates as a whole, so the gaps walk around the ring instead of popping in place.
            if (dashes > 0) {
                // Java's % keeps the sign of the dividend, so the second + 1 and % 1 bring a
                // negative phase back into 0..1. Example: -0.1 with 4 dashes gives -0.4, which
                // becomes 0.6.
                float local = (((t0 + phase) * dashes) % 1f + 1f) % 1f;
                if (local > fill) continue; // the gap between the dashes
            }
            // Phase is added to the angle as well as to the dash test, so the whole ring turns
            // with it.
            double a0 = (t0 + phase) * 6.2831855f, a1 = (t1 + phase) * 6.2831855f;
            double x0 = center.field_1352 + Math.cos(a0) * radius, z0 = center.field_1350 + Math.sin(a0) * radius;
            double x1 = center.field_1352 + Math.cos(a1) * radius, z1 = center.field_1350 + Math.sin(a1) * radius;
            // A segment is skipped only when both of its ends are unloaded.
            if (!onLand(x0, z0) && !onLand(x1, z1)) continue;
            double y0 = ground(x0, z0, center.field_1351) + lift, y1 = ground(x1, z1, center.field_1351) + lift;
            // The width offsets are radial, so the strip spans inward and outward from the circle.
            double ix0 = Math.cos(a0) * halfWidth, iz0 = Math.sin(a0) * halfWidth;
            double ix1 = Math.cos(a1) * halfWidth, iz1 = Math.sin(a1) * halfWidth;
            Vector3f p0 = rel(x0 - ix0, y0, z0 - iz0), p1 = rel(x0 + ix0, y0, z0 + iz0);
            Vector3f p2 = rel(x1 + ix1, y1, z1 + iz1), p3 = rel(x1 - ix1, y1, z1 - iz1);
            int from = landFade(argb, x0, z0), to = landFade(argb, x1, z1);
            Geo.vertex(vc, p0.x, p0.y, p0.z, 0, 0, from);
            Geo.vertex(vc, p1.x, p1.y, p1.z, 1, 0, from);
            Geo.vertex(vc, p2.x, p2.y, p2.z, 1, 1, to);
            Geo.vertex(vc, p3.x, p3.y, p3.z, 0, 1, to);
        }
    }

    public void figure(SkinnedMesh mesh, class_243 pos, Quaternionfc orientation, float scale, float time,
                       Vector4fc earth, Vector4fc haze, Vector4fc air) {
        figure(mesh, pos, orientation, scale, time, earth, haze, air, null, null);
    }

    public void figure(SkinnedMesh mesh, class_243 pos, Quaternionfc orientation, float scale, float time,
                       Vector4fc earth, Vector4fc haze, Vector4fc air, @Nullable Predicate<String> parts,
                       @Nullable Function<String, Vector3fc> tint) {
        figure(mesh, pos, orientation, scale, time, earth, haze, air, parts, tint, null);
    }

    /**
     * Posts a skinned mesh, shrunk toward the camera by {@link #figureShrink} so it fits the depth
     * range. {@code parts} filters parts by name, {@code tint} colours them and {@code heat} gives
     * each a 0..1 heat.
     */
    public void figure(SkinnedMesh mesh, class_243 pos, Quaternionfc orientation, float scale, float time,
                       Vector4fc earth, Vector4fc haze, Vector4fc air, @Nullable Predicate<String> parts,
                       @Nullable Function<String, Vector3fc> tint, @Nullable ToDoubleFunction<String> heat) {
        if (!mesh.upload()) return;
        Vector3f rel = rel(pos);
        float shrink = figureShrink(mesh, pos, orientation, scale, time);
        SkinnedMesh.Bones bones = mesh.bones(time, earth, haze, air, 1f / shrink, 0.012f * scale * shrink);
        if (bones == null) return;
        int albedo = MachineTextures.id(mesh.albedo);
        int data = MachineTextures.id(mesh.data);
        // Position and size are both multiplied by shrink about the camera, which sits at the
        // origin. The figure therefore covers the same part of the screen while its depth values
        // fall inside the depth range. rel.mul mutates rel, and rel is not used after this line.
        Matrix4f model = new Matrix4f(view).translate(rel.mul(shrink)).rotate(orientation).scale(scale * shrink)
            .translate(mesh.pivot());
        for (SkinnedMesh.Part part : mesh.parts()) {
            if (parts != null && !parts.test(part.name())) continue;
            Vector3fc t = tint != null ? tint.apply(part.name()) : null;
            // The heat is clamped to 0..1, and is 0 when there is no heat function.
            float h = heat != null ? (float) class_3532.method_15350(heat.applyAsDouble(part.name()), 0.0, 1.0) : 0f;
            // Parts without a tint are modulated by white.
            Vector4f modulator = t != null ? new Vector4f(t.x(), t.y(), t.z(), h) : new Vector4f(1f, 1f, 1f, h);
            solid.figure(FxPipelines.WORLD_FIGURE, mesh, part, albedo, data, model, modulator, bones);
        }
        models = true;
    }

    /**
     * How far a figure must be shrunk toward the camera so it stays inside the depth range: 1 when
     * its farthest corner is already within it.
     */
    public float figureShrink(SkinnedMesh mesh, class_243 pos, Quaternionfc orientation, float scale, float time) {
        Vector3f rel = rel(pos);
        Vector3f lo = new Vector3f();
        Vector3f hi = new Vector3f();
        mesh.extent(time, lo, hi);
        // The camera, measured in the mesh's own frame.
        Vector3f eye = new Matrix4f().translation(rel).rotate(orientation).scale(scale).translate(mesh.pivot())
            .invertAffine().transformPosition(new Vector3f());
        // This clamps the eye into the extent box to find the box's closest point. The distance is
        // 0 when the eye is inside the box, which the 0.001 floor below relies on. Multiplying by
        // scale turns mesh units back into world units; rotation does not change distances.
        double near = new org.joml.Vector3f(
            class_3532.method_15363(eye.x, lo.x, hi.x),
            class_3532.method_15363(eye.y, lo.y, hi.y),
            class_3532.method_15363(eye.z, lo.z, hi.z)).distance(eye) * scale;
        double far = 0;
        for (int corner = 0; corner < 8; corner++) {
            float x = (corner & 1) == 0 ? lo.x : hi.x;
            float y = (corner & 2) == 0 ? lo.y : hi.y;
            float z = (corner & 4) == 0 ? lo.z : hi.z;
            far = Math.max(far, eye.distance(x, y, z) * scale);
        }
        var mc = class_310.method_1551();
        double land = mc.field_1690.method_38521() * 16.0;
        double depthFar = mc.field_1773.method_32796();
        // A figure whose farthest corner already lies within 95% of the depth far distance is
        // drawn unshrunk.
        if (far <= depthFar * 0.95) return 1f;
        // The nearer of the two bounds stands: the render distance past the figure's nearest point,
        // and the depth range past its farthest corner.
        double clearing = Math.min(land * 1.15 / Math.max(near, 0.001), depthFar * 0.95 / far);
        return (float) Math.min(1.0, clearing);
    }

    /** A quad stream in the smoke batch shaded by {@link FxPipelines#WORLD_BILLOW}, lit from {@code light}. */
    public class_4588 billows(net.minecraft.class_2960 texture, float[] light) {
        return smoke.own(FxPipelines.WORLD_BILLOW, FxShaders::billow, texture, FxBatch.Sampling.CLAMP, view, "Billow", light, 0);
    }

    /** A copy of the view matrix. */
    public org.joml.Matrix4f viewMatrix() {
        return new org.joml.Matrix4f(view);
    }

    /**
     * Pulls a camera-relative position in so it is drawn past the land's edge but inside the depth
     * range, easing toward the far plane with distance.
     */
    public Vector3f beyondLand(Vector3f rel) {
        double d = rel.length();
        var mc = class_310.method_1551();
        int renderDistance = mc.field_1690.method_38521();
        double land = (renderDistance + 3) * 16.0 * 1.05;
        double depthFar = mc.field_1773.method_32796();
        // Worked example: at a render distance of 12, land is (12 + 3) * 16 * 1.05 = 252. Any
        // point closer than land * 0.5 = 126 is placed at exactly 252, so near points are pushed
        // outward as well as far ones pulled in. Past 126 the drawn distance eases from land
        // toward 0.9 of the depth far distance. At 30000 beyond that knee it has covered about 63%
        // of the gap.
        double drawn = land + (depthFar * 0.9 - land) * (1.0 - Math.exp(-Math.max(0, d - land * 0.5) / 30000.0));
        // The floor of 0.001 keeps a zero vector from dividing by zero, and a zero vector stays
        // zero. JOML's mul scales the argument in place and returns it, so the caller's vector
        // changes too.
        return rel.mul((float) (drawn / Math.max(d, 0.001)));
    }

}
