package com.ralrania.client.render;

import com.ralrania.client.film.Frame;

import javax.annotation.Nullable;

import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_5819;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.joml.Vector4fc;

/**
 * A camera-relative drawing context for the space scene, painted through {@link FxBatch}es.
 *
 * <p>All coordinates are GLOBAL space units and rendered camera-relative at float precision: the
 * camera sits at the origin of our view matrix and every entity is offset by {@code entity −
 * camera} in double precision before being packed into a float.</p>
 *
 * <p>Lit spheres take their sun light as one world direction pointing {@code "to the sun"},
 * plus an ambient floor for the night side.</p>
 */
public final class SpaceCanvas {

    /** Near/far clip planes for the space pass. */
    public static final float NEAR = 0.05F;
    /**
     * The default backdrop radii, 1e6 for the panorama and 500000 for stars, sit well inside this
     * far plane.
     */
    public static final float FAR = 5.0e7F;

    final FxBatch backdrop;
    final FxBatch solid;
    final FxBatch light;

    public final SpaceLighting lighting = new SpaceLighting();

    private final Frame frame;
    private final Vector3d camera;
    private final Matrix4f view;

    /** Camera basis vectors (world) for camera-facing billboards. */
    public final Vector3f right = new Vector3f();
    public final Vector3f up = new Vector3f();
    public final Vector3f forward = new Vector3f();

    public SpaceCanvas(FxBatch backdrop, FxBatch solid, FxBatch light, Frame frame) {
        this.backdrop = backdrop;
        this.solid = solid;
        this.light = light;
        this.frame = frame;
        // The position is copied, so later changes to the frame do not shift this canvas partway
        // through a pass.
        this.camera = new Vector3d(frame.spacePos);
        // View matrix = inverse camera rotation only; world is rebased around the camera per draw.
        this.view = new Matrix4f().rotation(new Quaternionf(frame.spaceRotation).conjugate());
        frame.spaceRotation.transform(right.set(1, 0, 0));
        frame.spaceRotation.transform(up.set(0, 1, 0));
        // Forward is -Z, matching project(), which treats negative view-space z as in front of the
        // camera.
        frame.spaceRotation.transform(forward.set(0, 0, -1));
    }

    /** The camera view matrix. */
    public Matrix4f view() { return view; }

    /** Camera-relative float position of a global point. */
    public Vector3f rel(double gx, double gy, double gz) {
        // The subtraction is done in double before the cast. For example, at a camera coordinate
        // of 1e7 a float steps by 1, but a 0.3 offset survives as 0.3.
        return new Vector3f((float) (gx - camera.x), (float) (gy - camera.y), (float) (gz - camera.z));
    }

    public Vector3f rel(Vector3d global) { return rel(global.x, global.y, global.z); }

    /**
     * A copy is returned, so callers cannot move the camera.
     */
    public Vector3d cameraPos() { return new Vector3d(camera); }

    /** Distance from the camera to a global point. */
    public double distance(double gx, double gy, double gz) {
        return camera.distance(gx, gy, gz);
    }

    // ---- backdrop ----

    /** An equirect sky texture on a large sphere behind everything. */
    public void panorama(class_2960 skyTex, Quaternionfc orientation, float strength, float alpha) {
        panorama(skyTex, orientation, strength, alpha, 1.0e6F);
    }

    public void panorama(class_2960 skyTex, Quaternionfc orientation, float strength, float alpha,
            float radius) {
        Matrix4f m = new Matrix4f(view).rotate(orientation);
        class_4588 vc = backdrop.begin(FxPipelines.SPACE_BACKDROP_TEX, skyTex,
                FxBatch.Sampling.MIPMAPPED_REPEAT, m, new Vector4f(strength, strength, strength, alpha));
        Geo.sphere(vc, new Vector3f(), radius, 24, 48, new Vector3f(0, 1, 0), 1f, 0xFFFFFF, 1f, 0f);
    }

    /** Star glow points filling the backdrop dome. */
    public void starfield(long seed, int count, float brightness, float radialSize) {
        starfield(seed, count, brightness, radialSize, 500000.0F, null);
    }

    /**
     * Star glow points filling a dome of {@code radius} around the camera. {@code orientation}
     * rotates the FIELD around the viewer; the billboard basis is rotated back by its inverse so
     * the stars keep facing the camera.
     */
    public void starfield(long seed, int count, float brightness, float radialSize, float radius,
            @Nullable Quaternionfc orientation) {
        Matrix4f m = orientation == null ? view : new Matrix4f(view).rotate(orientation);
        Vector3f r = right, u = up;
        if (orientation != null) {
            // m turns the field by orientation, so the billboard axes are pre-rotated by the
            // inverse to land back on the camera's right and up after m.
            Quaternionf inv = new Quaternionf(orientation).conjugate();
            r = inv.transform(new Vector3f(right));
            u = inv.transform(new Vector3f(up));
        }
        class_4588 vc = backdrop.begin(FxPipelines.SPACE_BACKDROP_TEX, Textures.GLOW,
                FxBatch.Sampling.MIPMAPPED, m, new Vector4f(1, 1, 1, 1));
        // The same seed rebuilds the identical star field each frame. The number and order of the
        // four draws per star must stay fixed, or every star moves.
        class_5819 rnd = class_5819.method_43049(seed);
        Vector3f p = new Vector3f();
        for (int i = 0; i < count; i++) {
            // Uniform directions on a dome of radius.
            float z = rnd.method_43057() * 2f - 1f;
            float a = rnd.method_43057() * (float) (Math.PI * 2);
            float rr = class_3532.method_15355(1f - z * z);
            p.set(class_3532.method_15362(a) * rr * radius, z * radius, class_3532.method_15374(a) * rr * radius);
            // Magnitude distribution: mostly faint, a few bright.
            float mag = rnd.method_43057();
            // Size scales with radius, so the stars keep their angular size whatever the dome
            // radius. mag² keeps most stars near 0.6× and only a few near 2.8×. For example,
            // radialSize 0.002 at radius 500000 gives 600..2800.
            float star = radialSize * radius * (0.6F + mag * mag * 2.2F);
            int rgb = stellarColor(rnd.method_43057());
            // Alpha runs from 0.35 to 1.0 of brightness. It uses the same mag as the size, so
            // larger stars are also brighter.
            Geo.billboard(vc, p, r, u, star, 0f, Geo.argb(brightness * (0.35F + 0.65F * mag), rgb));
        }
    }

    /** A star color picked from four tints by {@code t}. */
    public static int stellarColor(float t) {
        // For a uniform t, 20% of stars are blue-white, 40% white, 25% warm and 15% orange.
        if (t < 0.20f) return 0xAFC8FF; // blue-white
        if (t < 0.60f) return 0xFFFFFF;
        if (t < 0.85f) return 0xFFF2D6; // warm
        return 0xFFD2A0;                // orange
    }

    // ---- planets, stars, shells ----

    /** A lit planet sphere. {@code toSunWorld} points FROM the planet TO the sun. */
    public void planet(class_2960 tex, double gx, double gy, double gz, float radius,
            Vector3f toSunWorld, float ambient, float rotationRad, int tint, Quaternionfc orientation) {
        planet(tex, gx, gy, gz, radius, toSunWorld, ambient, rotationRad, tint, orientation, 32, 64);
    }

    public void planet(class_2960 tex, double gx, double gy, double gz, float radius,
            Vector3f toSunWorld, float ambient, float rotationRad, int tint, Quaternionfc orientation,
            int stacks, int slices) {
        Vector3f c = rel(gx, gy, gz);
        // Translating before rotating makes the sphere turn about its own center, not about the
        // camera.
        Matrix4f m = new Matrix4f(view).translate(c).rotate(orientation);
        // The light direction is moved into the sphere's local frame because the sphere is shaded
        // in model space. It is copied before normalizing, so the caller's vector is unchanged.
        Vector3f lightLocal = new Quaternionf(orientation).conjugate().transform(new Vector3f(toSunWorld).normalize());
        class_4588 vc = solid.begin(FxPipelines.SPACE_SOLID_TEX, tex, m,
                new Vector4f(1, 1, 1, 1), true);
        Geo.sphere(vc, new Vector3f(), radius, stacks, slices, lightLocal, ambient, tint, 1f, rotationRad);
    }

    /** A translucent lit shell sphere. */
    public void shell(class_2960 tex, double gx, double gy, double gz, float radius, Vector3f toSunWorld,
            float ambient, float rotationRad, float alpha, Quaternionfc orientation) {
        Vector3f c = rel(gx, gy, gz);
        Matrix4f m = new Matrix4f(view).translate(c).rotate(orientation);
        Vector3f lightLocal = new Quaternionf(orientation).conjugate().transform(new Vector3f(toSunWorld).normalize());
        class_4588 vc = light.begin(FxPipelines.SPACE_TRANSLUCENT_TEX, tex, m,
                new Vector4f(1, 1, 1, alpha), true);
        Geo.sphere(vc, new Vector3f(), radius, 32, 64, lightLocal, ambient, 0xFFFFFF, 1f, rotationRad);
    }

    /** A lit planet sphere cut open along a plane with normal {@code cutNormalWorld}. */
    public void planetCut(class_2960 tex, double gx, double gy, double gz, float radius,
            Vector3f toSunWorld, float ambient, float rotationRad, int tint, Quaternionfc orientation,
            Vector3f cutNormalWorld) {
        Vector3f c = rel(gx, gy, gz);
        Matrix4f m = new Matrix4f(view).translate(c).rotate(orientation);
        Quaternionf inv = new Quaternionf(orientation).conjugate();
        Vector3f lightLocal = inv.transform(new Vector3f(toSunWorld).normalize());
        // The cut plane normal goes through the same inverse rotation as the light, so both are in
        // the sphere's local frame.
        Vector3f cutLocal = inv.transform(new Vector3f(cutNormalWorld).normalize());
        class_4588 vc = solid.begin(FxPipelines.SPACE_SOLID_TEX, tex, m,
                new Vector4f(1, 1, 1, 1), true);
        Geo.sphereCut(vc, new Vector3f(), radius, 48, 96, lightLocal, ambient, tint, 1f, rotationRad, cutLocal);
    }

    /** A masked sphere layer, additive or translucent, with per-vertex alpha from {@code sphereAlpha}. */
    public void shellMasked(class_2960 tex, double gx, double gy, double gz, float radius, float rotationRad,
            Quaternionfc orientation, int rgb, boolean additive, Geo.SphereAlpha sphereAlpha) {
        Vector3f c = rel(gx, gy, gz);
        Matrix4f m = new Matrix4f(view).translate(c).rotate(orientation);
        class_4588 vc = light.begin(additive ? FxPipelines.SPACE_GLOW_TEX : FxPipelines.SPACE_TRANSLUCENT_TEX, tex,
                m, new Vector4f(1, 1, 1, 1), true);
        Geo.sphereMasked(vc, new Vector3f(), radius, 48, 96, rgb, rotationRad, sphereAlpha);
    }

    /** A soft luminous atmosphere halo billboard. */
    public void atmosphere(double gx, double gy, double gz, float radius, int rgb, float strength) {
        Vector3f c = rel(gx, gy, gz);
        class_4588 vc = light.begin(FxPipelines.SPACE_GLOW_TEX, Textures.HALO, view);
        // The halo is drawn at 1.32 × radius.
        Geo.billboard(vc, c, right, up, radius * 1.32f, 0f, Geo.argb(strength, rgb));
    }

    /** A textured ring plane. */
    public void texturedRing(class_2960 tex, double gx, double gy, double gz, Quaternionfc orientation,
            float innerRadius, float outerRadius, float alpha) {
        Vector3f c = rel(gx, gy, gz);
        Matrix4f m = new Matrix4f(view).translate(c).rotate(orientation);
        class_4588 vc = light.begin(FxPipelines.SPACE_TRANSLUCENT_TEX, tex, m,
                new Vector4f(1, 1, 1, alpha), false);
        // The ring lies in the local XZ plane, so orientation's local Y is the ring normal.
        Geo.ring(vc, new Vector3f(), new Vector3f(1, 0, 0), new Vector3f(0, 0, 1),
                innerRadius, outerRadius, 128, -1, -1, 0, 1f, 0f);
    }

    /** A solid scene model in camera-relative space. The caller draws into the returned consumer. */
    public class_4588 solidAt(double gx, double gy, double gz, Quaternionfc orientation, float scale) {
        Matrix4f m = new Matrix4f(view).translate(rel(gx, gy, gz)).rotate(orientation).scale(scale);
        return solid.begin(FxPipelines.SPACE_SOLID, (class_2960) null, m);
    }

    /** An additive glow scene model in camera-relative space. */
    public class_4588 glowAt(double gx, double gy, double gz, Quaternionfc orientation, float scale) {
        Matrix4f m = new Matrix4f(view).translate(rel(gx, gy, gz)).rotate(orientation).scale(scale);
        return light.begin(FxPipelines.SPACE_GLOW, (class_2960) null, m);
    }

    /**
     * A posed mesh model. Each part is placed at its pivot, then offset, rotated and scaled by the
     * pose the {@code poser} fills in; invisible parts are skipped.
     */
    public void model(SpaceMesh mesh, double gx, double gy, double gz, Quaternionfc orientation, float scale,
            SpaceMesh.Poser poser) {
        if (!mesh.upload()) return;

        int albedo = MachineTextures.id(mesh.albedo);
        int data = MachineTextures.id(mesh.data);
        Matrix4f root = new Matrix4f(view).translate(rel(gx, gy, gz)).rotate(orientation).scale(scale);
        // One matrix is reused for every part; set(root) overwrites it each iteration.
        Matrix4f m = new Matrix4f();
        for (SpaceMesh.Part part : mesh.parts()) {
            SpaceMesh.Pose pose = mesh.pose();
            // The pose is reset before each poser call, so no value from the previous part carries
            // over and a poser only sets what it changes.
            pose.reset();
            poser.pose(part, pose);
            if (!pose.visible) continue;

            // The order is pivot, offset, rotation: the part turns about its offset pivot. The
            // scale comes last and is skipped at exactly 1.
            m.set(root).translate(part.pivot()).translate(pose.offset).rotate(pose.rotation);
            if (pose.scale != 1f) m.scale(pose.scale);
            solid.model(FxPipelines.SPACE_LIT, mesh, part, albedo, data, m,
                    new Vector4f(pose.lightR, pose.lightG, pose.lightB, pose.heat));
        }
    }

    /** An additive glow-textured scene model in camera-relative space. */
    public class_4588 glowTexAt(class_2960 tex, double gx, double gy, double gz, Quaternionfc orientation, float scale) {
        Matrix4f m = new Matrix4f(view).translate(rel(gx, gy, gz)).rotate(orientation).scale(scale);
        return light.begin(FxPipelines.SPACE_GLOW_TEX, tex, m);
    }

    /** A camera-facing glow point. */
    public void glow(double gx, double gy, double gz, float size, int argb) {
        class_4588 vc = light.begin(FxPipelines.SPACE_GLOW_TEX, Textures.GLOW, view);
        Geo.billboard(vc, rel(gx, gy, gz), right, up, size, 0f, argb);
    }

    /** A camera-facing flare sprite. */
    public void flare(double gx, double gy, double gz, float size, float rollRad, int argb) {
        class_4588 vc = light.begin(FxPipelines.SPACE_GLOW_TEX, Textures.FLARE, view);
        Geo.billboard(vc, rel(gx, gy, gz), right, up, size, rollRad, argb);
    }

    /** A translucent camera-facing disc. */
    public void disc(double gx, double gy, double gz, float size, int argb) {
        class_4588 vc = light.begin(FxPipelines.SPACE_TRANSLUCENT_TEX, Textures.DISC, view);
        Geo.billboard(vc, rel(gx, gy, gz), right, up, size, 0f, argb);
    }

    /** A custom additive camera-facing texture. */
    public void sprite(class_2960 tex, double gx, double gy, double gz, float size, float rollRad, int argb) {
        class_4588 vc = light.begin(FxPipelines.SPACE_GLOW_TEX, tex, view);
        Geo.billboard(vc, rel(gx, gy, gz), right, up, size, rollRad, argb);
    }

    /** A textured plane patch at a global position and orientation. */
    public void plane(class_2960 tex, double gx, double gy, double gz, Quaternionfc orientation,
            float halfSize, int argb, boolean additive) {
        Matrix4f m = new Matrix4f(view).translate(rel(gx, gy, gz)).rotate(orientation);
        class_4588 vc = light.begin(additive ? FxPipelines.SPACE_GLOW_TEX : FxPipelines.SPACE_TRANSLUCENT_TEX, tex,
                m);
        // The patch lies in the local XZ plane, facing along local Y.
        Geo.billboard(vc, new Vector3f(), new Vector3f(1, 0, 0), new Vector3f(0, 0, 1), halfSize, 0f, argb);
    }

    /** An additive glowing beam between two global points. */
    public void beam(double ax, double ay, double az, double bx, double by, double bz,
            float widthStart, int argb) {
        beam(ax, ay, az, bx, by, bz, widthStart, widthStart, argb, argb);
    }

    public void beam(double ax, double ay, double az, double bx, double by, double bz,
            float widthStart, float widthEnd, int argbStart, int argbEnd) {
        class_4588 vc = light.begin(FxPipelines.SPACE_GLOW_TEX, Textures.BEAM, view);
        Geo.beam(vc, rel(ax, ay, az), rel(bx, by, bz), widthStart, widthEnd, argbStart, argbEnd, 0f, 0f);
    }

    /**
     * Warp starline streaks along a direction.
     *
     * @param intensity warp strength; drives streak speed, length and width
     * @param phase     time driving the streak motion
     */
    public void warp(long seed, int count, float intensity, float phase, Vector3f directionWorld,
            int rgb, float alpha) {
        // This returns before begin(), so a faint or idle warp adds nothing to the batch.
        if (intensity <= 0.001f || alpha <= 0.001f) return;
        class_4588 vc = light.begin(FxPipelines.SPACE_GLOW_TEX, Textures.BEAM, view);
        // The same seed yields the same streak set every frame. Reordering or adding draws from
        // rnd reshuffles every streak.
        class_5819 rnd = class_5819.method_43049(seed);
        Vector3f d = new Vector3f(directionWorld).normalize();
        // Build a transverse basis for the spread.
        Vector3f t1 = new Vector3f(d).cross(Math.abs(d.y) > 0.9f ? new Vector3f(1, 0, 0) : new Vector3f(0, 1, 0)).normalize();
        // d and t1 are orthogonal unit vectors, so this is already unit length; normalize only
        // trims rounding.
        Vector3f t2 = new Vector3f(d).cross(t1).normalize();
        // Each streak's position along the heading wraps through [-half, half] over time.
        float half = 400.0F;
        for (int i = 0; i < count; i++) {
            float ang = rnd.method_43057() * (float) (Math.PI * 2);
            // The product of two uniforms biases streaks toward the axis, with radii between 6 and
            // 126.
            float rad = 6f + rnd.method_43057() * rnd.method_43057() * 120f;
            float seedZ = rnd.method_43057();
            float speed = 0.6f + rnd.method_43057();
            // Wrapped coordinate in [0,1).
            float wrap = ((seedZ - phase * (0.6F + intensity * 4.0F) * speed) % 1f + 1f) % 1f;
            // As phase grows, wrap falls, so s climbs from -half toward +half along d and then
            // jumps back. For example, wrap 0.25 gives s = 200.
            float s = half * (1f - 2f * wrap);
            Vector3f a = new Vector3f(t1).mul(class_3532.method_15362(ang) * rad)
                    .add(new Vector3f(t2).mul(class_3532.method_15374(ang) * rad))
                    .add(new Vector3f(d).mul(s));
            // The streak length grows with intensity squared. For example, intensity 0.5 gives 61
            // units and intensity 1 gives 226.
            float len = 6f + intensity * intensity * 220f;
            Vector3f b = new Vector3f(a).sub(new Vector3f(d).mul(len));
            // sin(wrap·π) is zero at both ends of the wrap range, so a streak's jump from one end
            // of the slab to the other happens while it is invisible. It peaks at wrap 0.5, where
            // s = 0.
            float fade = class_3532.method_15374(wrap * (float) Math.PI);
            int col = Geo.argb(alpha * fade, rgb);
            // The end color keeps the rgb but clears the top byte, so each streak fades out toward
            // its tail. The width tapers from 0.25..0.75 down to 0.02.
            Geo.beam(vc, a, b, 0.25f + intensity * 0.5f, 0.02f, col, col & 0xFFFFFF, 0f, 0f);
        }
    }

    // ---- projection ----

    /**
     * Projects a global point to normalized screen coordinates using the frame's camera rotation
     * and field of view. Returns x,y in [0,1] (y down) and z=1, or z=-1 when behind the camera.
     */
    public static Vector3f project(Frame frame, double gx, double gy, double gz, float aspect) {
        Vector3f cam = new Vector3f((float) (gx - frame.spacePos.x), (float) (gy - frame.spacePos.y),
                (float) (gz - frame.spacePos.z));
        new Quaternionf(frame.spaceRotation).conjugate().transform(cam);
        // A z at or just below zero means the point is behind the camera or in its plane. The
        // margin avoids dividing by a near-zero depth.
        if (cam.z >= -1e-4f) return new Vector3f(0, 0, -1);
        // f is the cotangent of half the vertical fov. For example, fov 90 gives f = 1, so a view
        // point (1, 0, -2) at aspect 1 maps to nx = 0.5, screen x = 0.75.
        float f = 1.0f / (float) Math.tan(Math.toRadians(frame.spaceFov) / 2.0);
        float nx = cam.x / -cam.z * f / aspect;
        float ny = cam.y / -cam.z * f;
        // ny is negated because the result uses y-down screen coordinates.
        return new Vector3f(0.5f + nx * 0.5f, 0.5f - ny * 0.5f, 1f);
    }

    /** A solid, neutral-lit textured model. */
    public class_4588 solidTexAt(class_2960 tex, double gx, double gy, double gz,
            Quaternionfc orientation, float scale) {
        Matrix4f m = new Matrix4f(view).translate(rel(gx, gy, gz)).rotate(orientation).scale(scale);
        return solid.begin(FxPipelines.SPACE_SOLID_TEX, tex, m, new Vector4f(1, 1, 1, 1), true);
    }

    /** A translucent textured model. */
    public class_4588 translucentTexAt(class_2960 tex, double gx, double gy, double gz,
            Quaternionfc orientation, float scale) {
        Matrix4f m = new Matrix4f(view).translate(rel(gx, gy, gz)).rotate(orientation).scale(scale);
        return light.begin(FxPipelines.SPACE_TRANSLUCENT_TEX, tex, m, new Vector4f(1, 1, 1, 1), true);
    }

    /**
     * A skinned figure, posed from the mesh's bones at {@code phase} and drawn around the mesh
     * pivot. Nothing is drawn if the mesh can't upload or yields no bones.
     */
    public void figure(SkinnedMesh mesh, double gx, double gy, double gz, Quaternionfc orientation,
            float scale, float phase, Vector4fc heat) {
        if (!mesh.upload()) return;
        Vector4f center = new Vector4f();
        SkinnedMesh.Bones bones = mesh.bones(phase, heat, center, center, 1f, 0.012f * scale);
        if (bones == null) return;
        int albedo = MachineTextures.id(mesh.albedo);
        int data = MachineTextures.id(mesh.data);
        Matrix4f m = new Matrix4f(view).translate(rel(gx, gy, gz)).rotate(orientation).scale(scale)
                .translate(mesh.pivot());
        for (SkinnedMesh.Part part : mesh.parts()) {
            solid.figure(FxPipelines.SPACE_FIGURE, mesh, part, albedo, data, m,
                    new Vector4f(1, 1, 1, -1), bones);
        }
    }

    /** An instanced field of crossed sprites. */
    public void crossField(CrossField field, float phase, float light, float influence,
            int topArgb, int baseArgb) {
        crossField(field, phase, light, influence, 1f, topArgb, baseArgb);
    }

    public void crossField(CrossField field, float phase, float light, float influence,
            float damageShade, int topArgb, int baseArgb) {
        if (!field.upload()) return;
        float[] block = field.block(camera, phase, light, influence, damageShade, topArgb, baseArgb);
        // rel(0,0,0) is the negated camera position, so this matrix rebases the field's global
        // vertices around the camera.
        Matrix4f m = new Matrix4f(view).translate(rel(0, 0, 0)); // verts are already global
        // this.light names the batch because the light parameter shadows the field.
        this.light.instanced(FxPipelines.SPACE_CROSSES, field, CrossField.TEXTURE, m, block);
    }

    /** A soft translucent haze billboard. */
    public void haze(class_2960 sprite, double gx, double gy, double gz, float size, float rollRad, int argb) {
        class_4588 vc = light.begin(FxPipelines.SPACE_TRANSLUCENT_TEX, sprite, view);
        Geo.billboard(vc, rel(gx, gy, gz), right, up, size, rollRad, argb);
    }

}
