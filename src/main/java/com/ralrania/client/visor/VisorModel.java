package com.ralrania.client.visor;

import com.ralrania.Downfall;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_572;

/**
 * The Visor, drawn on a head rather than held in a hand.
 *
 * <p>Each triangle carries a glow flag: unflagged faces are drawn in a normal
 * pass, flagged faces in a second, emissive pass.
 */
public final class VisorModel {

    /**
     * Static holder only; the mesh is cached here, so nothing needs an instance.
     */
    private VisorModel() {}

    private static final class_2960 MESH =
            Downfall.id("models/visor/optic.mesh");
    private static final class_2960 WHITE =
            Downfall.id("textures/misc/white.png");

    private static float[] mesh;
    private static boolean failed;
    private static boolean logged;

    private static float[] mesh() {
        // A null mesh is retried on each call until a load fails; after that, null is returned
        // without touching the resource until reload() clears the flag.
        if (mesh != null || failed) return mesh;
        try (var in = new BufferedReader(new InputStreamReader(
                class_310.method_1551().method_1478()
                        .open(MESH), StandardCharsets.UTF_8))) {
            List<float[]> tris = new ArrayList<>();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] p = line.trim().split("\\s+");
                // face glow, rgb, then x y z nx ny nz for each vertex. Each
                // vertex carries its own normal.
                float[] t = new float[22];
                // Each line needs 22 tokens: glow flag, r, g, b, then three vertices of 6 values.
                // A short line throws, and the catch below discards the whole mesh.
                for (int i = 0; i < 4; i++) t[i] = Float.parseFloat(p[i]);
                for (int c = 0; c < 3; c++) {
                    int o = 4 + c * 6;
                    float bx = Float.parseFloat(p[o]);
                    float by = Float.parseFloat(p[o + 1]);
                    float bz = Float.parseFloat(p[o + 2]);
                    float nx = Float.parseFloat(p[o + 3]);
                    float ny = Float.parseFloat(p[o + 4]);
                    float nz = Float.parseFloat(p[o + 5]);
                    // Pixels to blocks, with Y and Z swapped (Z negated) and
                    // the mesh lowered by 4 pixels.
                    t[o] = bx / 16f;
                    // File Z becomes block Y. For example, z = 8 px gives (-8 - 4) / 16 = -0.75.
                    t[o + 1] = (-bz - 4f) / 16f;
                    t[o + 2] = by / 16f;
                    // Normals get the same axis swap as the positions.
                    t[o + 3] = nx;
                    t[o + 4] = -nz;
                    t[o + 5] = ny;
                }
                tris.add(t);
            }
            // Flat layout with a stride of 22 floats per triangle, so the triangle count is length
            // / 22.
            mesh = new float[tris.size() * 22];
            for (int i = 0; i < tris.size(); i++)
                System.arraycopy(tris.get(i), 0, mesh, i * 22, 22);
        } catch (Exception e) {
            // mesh is assigned only after every line parses, so a bad line leaves it null and the
            // Visor is simply not drawn.
            failed = true;
            Downfall.LOGGER.warn("Could not load the Visor's model", e);
        }
        return mesh;
    }

    /**
     * Clearing both fields makes the next render read the resource again. The triangle-count log
     * is not repeated.
     */
    public static void reload() { mesh = null; failed = false; }

    /**
     * Draws the Visor on the head of {@code model}, using the head part's
     * transform on the pose stack.
     */
    public static void render(class_572<?> model, class_4587 poseStack,
                              class_4597 buffers, int light) {
        float[] t = mesh();
        if (t == null) return;
        // Logged once, on the first successful draw.
        if (!logged) {
            logged = true;
            Downfall.LOGGER.info("Visor model: {} triangles drawn on a head", t.length / 22);
        }
        // Pushed and popped around the head transform, so the caller's pose stack is left
        // unchanged.
        poseStack.method_22903();
        model.field_3398.method_22703(poseStack);
        // Same mesh, two buffers. The glow flag picks which faces each pass draws, so each face is
        // drawn exactly once.
        emit(poseStack.method_23760(), buffers.getBuffer(class_1921.method_23576(WHITE)),
                t, false, light);
        emit(poseStack.method_23760(), buffers.getBuffer(class_1921.method_23026(WHITE)),
                t, true, light);
        poseStack.method_22909();
    }

    private static void emit(class_4587.class_4665 pose, class_4588 vc,
                             float[] t, boolean glow, int light) {
        for (int i = 0; i < t.length; i += 22) {
            // Flags above 0.5 count as glowing, so a file can use 0 and 1.
            if ((t[i] > 0.5f) != glow) continue;
            float r = t[i + 1], g = t[i + 2], b = t[i + 3];
            // Four vertices per triangle with the third repeated, so each triangle fills a
            // four-vertex face. The UV stays at the texture's centre, and colour comes only from
            // the vertex rgb.
            for (int c : new int[]{0, 1, 2, 2}) {
                int o = i + 4 + c * 6;
                vc.method_56824(pose, t[o], t[o + 1], t[o + 2])
                        .method_22915(r, g, b, 1f)
                        .method_22913(0.5f, 0.5f)
                        .method_22922(class_4608.field_21444)
                        .method_60803(light)
                        .method_60831(pose, t[o + 3], t[o + 4], t[o + 5]);
            }
        }
    }
}
