package com.ralrania.client.mutant;

import com.ralrania.Downfall;
import com.ralrania.client.mixin.AgeableListModelAccessor;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3532;
import net.minecraft.class_3879;
import net.minecraft.class_4587;
import net.minecraft.class_4592;
import net.minecraft.class_5597;
import net.minecraft.class_5603;
import net.minecraft.class_630;

import org.joml.Vector3f;

/**
 * Derives a mutated look for a mob at runtime from its own texture and
 * model: sickened colours, rot, a ribcage and spine, sores and glowing eyes.
 *
 * <p>The model's cuboids are walked and each face is projected onto the
 * texel grid through its vertex UVs, so the paint lands on the right parts
 * of the texture without anything being authored per mob.
 *
 * <p>Images are built once per (texture, model class) and registered as
 * dynamic textures.
 */
public final class MutantLook {

    private static final Map<String, class_2960> SKINS = new HashMap<>();
    private static final Map<class_2960, class_2960> GLOWS = new HashMap<>();
    private static final Map<class_2960, class_2960> WOOL = new HashMap<>();
    /**
     * Keyed by identity, so two equal-looking model instances keep separate heads.
     */
    private static final Map<class_3879, class_630> HEADS = new IdentityHashMap<>();

    // Lesion colours, ARGB.
    private static final int BONE = 0xFFE8DCC4;
    private static final int BONE_SHADE = 0xFFB4A284;
    private static final int CAVITY = 0xFF3A0E0E;
    private static final int CAVITY_DEEP = 0xFF1C0505;
    private static final int RAW = 0xFF9C2A22;
    private static final int ROT = 0xFF3B2B2D;
    private static final int SORE = 0xFFC8FF50;
    private static final int SORE_EDGE = 0xFF6A8A2A;
    private static final int SORE_RING = 0xFF5A1A1A;
    private static final int EYE = 0xFF7CFF4A;

    private MutantLook() {
    }

    /**
     * @return the mutated skin for {@code texture} on this {@code model}'s
     * rig, built once and cached; {@code texture} itself if it can't be read.
     */
    public static class_2960 skin(class_2960 texture, class_3879 model) {
        // The key pairs the texture with the model class, not the instance. The painted faces
        // depend on the rig, so one texture gets one skin per model class. On a failed read the
        // cached value is the input texture itself, so the read is not retried until clear().
        String key = texture + "|" + model.getClass().getName();
        class_2960 made = SKINS.get(key);
        if (made == null) {
            made = make(texture, model);
            SKINS.put(key, made);
        }
        return made;
    }

    /**
     * @return the glow layer paired with a {@link #skin}, or {@code null}
     * if nothing on that skin glows.
     */
    @Nullable
    public static class_2960 glow(class_2960 skin) {
        return GLOWS.get(skin);
    }

    /**
     * @return a thinner, mangier copy of a coat texture, built once and
     * cached; {@code texture} itself if the coat can't be read
     */
    public static class_2960 wool(class_2960 texture) {
        class_2960 made = WOOL.get(texture);
        if (made == null) {
            made = makeWool(texture);
            WOOL.put(texture, made);
        }
        return made;
    }

    /**
     * Forgets every generated texture and cached head.
     */
    public static void clear() {
        // Only the lookup maps are emptied. The next request rebuilds and registers under the same
        // ids.
        SKINS.clear();
        GLOWS.clear();
        WOOL.clear();
        HEADS.clear();
    }

    /**
     * @return a detached copy of the model's {@code head} part with a zeroed
     * default transform, cached per model instance; {@code null} for rigs
     * without a head.
     */
    @Nullable
    public static class_630 extraHead(class_3879 model) {
        // This uses containsKey rather than a null check. A headless rig's null is then cached
        // too, and the copy is not rebuilt on every call.
        if (!HEADS.containsKey(model)) {
            class_630 root = rootOf(model);
            HEADS.put(model, root.method_41919("head") ? copy(root.method_32086("head"), true) : null);
        }
        return HEADS.get(model);
    }

    /**
     * @return the model's root part: single-part models expose it directly;
     * animal models get their head and body parts, and any other model its
     * non-static part fields, gathered under a fresh empty root.
     */
    public static class_630 rootOf(class_3879 model) {
        if (model instanceof class_5597<?> hierarchical) {
            return hierarchical.method_32008();
        }
        Map<String, class_630> children = new LinkedHashMap<>();
        if (model instanceof class_4592<?> ageable) {
            AgeableListModelAccessor parts = (AgeableListModelAccessor) ageable;
            for (class_630 head : parts.downfall$headParts()) {
                // The first head part is named "head" and any further ones "head_N", where N is
                // the number of children so far. Body parts work the same way with "body" and
                // "part_N". Only the parts named "head" and "body" can get eyes, ribs or a spine.
                children.put(children.containsKey("head") ? "head_" + children.size() : "head", head);
            }
            for (class_630 body : parts.downfall$bodyParts()) {
                children.put(children.containsKey("body") ? "part_" + children.size() : "body", body);
            }
        } else {
            // Fields are gathered from the class up to, not including, Object. Parts found this
            // way are all named "part_N", so these rigs get no ribcage, spine or eyes. The
            // containsValue check skips a part already gathered under another field.
            for (Class<?> type = model.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (field.getType() == class_630.class && !Modifier.isStatic(field.getModifiers())) {
                        try {
                            field.setAccessible(true);
                            Object part = field.get(model);
                            if (part != null && !children.containsValue(part)) {
                                children.put("part_" + children.size(), (class_630) part);
                            }
                        } catch (ReflectiveOperationException | RuntimeException e) {
                            // inaccessible field: skip it instead of crashing
                        }
                    }
                }
            }
        }
        // The fresh root holds no cubes of its own. A new one is built on every call for these
        // models.
        return new class_630(List.of(), children);
    }

    /**
     * @return a deep copy of one part. {@code top} gives the copy a zero
     * default transform; nested parts keep their own.
     */
    private static class_630 copy(class_630 part, boolean top) {
        Map<String, class_630> children = new HashMap<>();
        part.field_3661.forEach((name, child) -> children.put(name, copy(child, false)));
        class_630 copy = new class_630(part.field_3663, children);
        // Only the top copy drops its placement, so it can be positioned freely. Nested parts keep
        // their offsets from it.
        copy.method_41918(top ? class_5603.field_27701 : part.method_41921());
        copy.method_41923();
        return copy;
    }

    /**
     * One textured quad of the rig, projected onto the texel grid.
     */
    private record Face(
            String part, int box, float area, int u0, int v0, int u1, int v1,
            Vector3f normal, float alongU, float alongV, boolean frontAtLow) {
    }

    @Nullable
    private static class_1011 load(class_2960 texture) {
        Optional<class_3298> resource = class_310.method_1551().method_1478().method_14486(texture);
        if (resource.isEmpty()) {
            return null;
        }
        try (InputStream in = resource.get().method_14482()) {
            return class_1011.method_4309(in);
        } catch (IOException e) {
            Downfall.LOGGER.warn("Could not read {} to mutate it", texture, e);
            return null;
        }
    }

    private static class_2960 register(class_2960 texture, String suffix, class_1011 image) {
        // The path is the namespace, then the path without ".png", then the suffix. It is
        // lowercased, and anything outside [a-z0-9/._-] becomes "_". For example,
        // "minecraft:textures/entity/zombie.png" with suffix "_wool" gives
        // "mutant/minecraft/textures/entity/zombie_wool". The id is the same on every build, so a
        // rebuild after clear() reuses it.
        String path = texture.method_12836() + "/" + texture.method_12832().replace(".png", "") + suffix;
        class_2960 id = Downfall.id("mutant/" + path.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9/._-]", "_"));
        class_310.method_1551().method_1531().method_4616(id, new class_1043(image));
        return id;
    }

    /**
     * Builds the skin + glow pair for a mob texture and rig.
     */
    private static class_2960 make(class_2960 texture, class_3879 model) {
        class_1011 image = load(texture);
        if (image == null) {
            return texture;
        }
        try {
            int w = image.method_4307();
            int h = image.method_4323();
            int[] px = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    // Pixels are swapped to the ARGB layout the colour constants use, and swapped
                    // back when written out.
                    px[y * w + x] = argb(image.method_4315(x, y));
                }
            }
            // The snapshot is taken before sicken() and rot() run. Eye placement then picks by the
            // untinted luminance.
            int[] original = px.clone(); // eye sampling reads the healthy skin
            int[] glow = new int[w * h];
            // The seed depends only on the texture name. The same texture therefore gets the same
            // rot and sores on every rig and every run.
            long seed = texture.toString().hashCode() * 0x9E3779B97F4A7C15L;

            List<Face> faces = faces(model, w, h);

            // The order is load-bearing. Rot goes under everything. The ribcage comes before the
            // sores, so the bone check in sores() sees the ribs. Eyes come last, so a sore can
            // never cover an eye.
            sicken(px);
            // Rot first, so the ribcage, spine and sores paint over it.
            for (Face face : faces) {
                rot(px, w, face, seed);
            }
            // The ribcage and spine go only on faces of the same cuboid as the largest side-facing
            // body face.
            Face ribs = largest(faces, "body", true);
            if (ribs != null) {
                for (Face face : faces) {
                    if (face.part.equals("body") && face.box == ribs.box && Math.abs(face.normal.x) > 0.7f) {
                        ribcage(px, w, face);
                    }
                    if (face.part.equals("body") && face.box == ribs.box && face.normal.y < -0.7f) {
                        spine(px, w, face);
                    }
                }
            }
            for (Face face : faces) {
                sores(px, glow, w, face, seed);
            }
            Face eyes = largest(faces, "head", false);
            if (eyes != null) {
                eyes(px, original, glow, w, eyes);
            }

            class_1011 skin = new class_1011(w, h, false);
            class_1011 lit = new class_1011(w, h, true);
            boolean anyGlow = false;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    skin.method_4305(x, y, abgr(px[y * w + x]));
                    lit.method_4305(x, y, abgr(glow[y * w + x]));
                    // Any texel with nonzero glow alpha means the glow layer is registered.
                    // Otherwise the unused image is closed.
                    anyGlow |= (glow[y * w + x] >>> 24) != 0;
                }
            }
            class_2960 skinId = register(texture, "_" + Integer.toHexString(model.getClass().getName().hashCode()), skin);
            if (anyGlow) {
                GLOWS.put(skinId, register(texture, "_" + Integer.toHexString(model.getClass().getName().hashCode()) + "_glow", lit));
            } else {
                lit.close();
            }
            return skinId;
        } finally {
            image.close();
        }
    }

    /**
     * Walks every cuboid quad of the rig at its default pose and projects it
     * onto the texel grid.
     */
    private static List<Face> faces(class_3879 model, int w, int h) {
        List<Face> faces = new ArrayList<>();
        class_630 root = rootOf(model);
        // Walk the default pose; the current poses are put back afterwards.
        List<class_630> parts = root.method_32088().toList();
        // Nine pose values per part are saved here. They are written back in the same order below,
        // so the two lists must stay in step.
        List<float[]> saved = new ArrayList<>();
        for (class_630 part : parts) {
            saved.add(new float[]{part.field_3657, part.field_3656, part.field_3655, part.field_3654, part.field_3675,
                    part.field_3674, part.field_37938, part.field_37939, part.field_37940});
            part.method_41923();
        }
        // The counter is an array so the lambda can change it. It goes up once per cuboid, from 1,
        // so all faces of one cuboid share a box number.
        final int[] box = {0};
        try {
            root.method_35745(new class_4587(), (pose, part, index, cube) -> {
                String name = part.isEmpty() ? "" : part.substring(part.lastIndexOf('/') + 1);
                box[0]++;
                for (class_630.class_593 polygon : cube.field_3649) {
                    class_630.class_618[] v = polygon.field_3502;
                    if (v.length < 4) {
                        continue;
                    }
                    float uMin = Float.MAX_VALUE;
                    float uMax = -Float.MAX_VALUE;
                    float vMin = Float.MAX_VALUE;
                    float vMax = -Float.MAX_VALUE;
                    for (class_630.class_618 vertex : v) {
                        uMin = Math.min(uMin, vertex.field_3604);
                        uMax = Math.max(uMax, vertex.field_3604);
                        vMin = Math.min(vMin, vertex.field_3603);
                        vMax = Math.max(vMax, vertex.field_3603);
                    }
                    // Vertex UVs are fractions of the texture size. They become texel bounds,
                    // clamped to [0, w] and [0, h] and used half-open. For example, u from 0.125
                    // to 0.25 on a 64-wide texture gives u0 = 8, u1 = 16, so 8 texels.
                    int u0 = class_3532.method_15340(Math.round(uMin * w), 0, w);
                    int u1 = class_3532.method_15340(Math.round(uMax * w), 0, w);
                    int v0 = class_3532.method_15340(Math.round(vMin * h), 0, h);
                    int v1 = class_3532.method_15340(Math.round(vMax * h), 0, h);
                    if (u1 - u0 < 1 || v1 - v0 < 1) {
                        continue; // covers no texels
                    }
                    Vector3f normal = pose.method_23762().transform(new Vector3f(polygon.field_21618));
                    // Vertex positions are divided by 16 before the pose matrix is applied,
                    // matching the scale the pose is built in.
                    Vector3f start = pose.method_23761().transformPosition(v[0].field_3605.x() / 16f, v[0].field_3605.y() / 16f, v[0].field_3605.z() / 16f, new Vector3f());
                    Vector3f firstEnd = pose.method_23761().transformPosition(v[1].field_3605.x() / 16f, v[1].field_3605.y() / 16f, v[1].field_3605.z() / 16f, new Vector3f());
                    Vector3f secondEnd = pose.method_23761().transformPosition(v[3].field_3605.x() / 16f, v[3].field_3605.y() / 16f, v[3].field_3605.z() / 16f, new Vector3f());
                    Vector3f edgeFirst = new Vector3f(firstEnd).sub(start);
                    Vector3f edgeSecond = new Vector3f(secondEnd).sub(start);
                    // v[1] and v[3] are the two neighbours of v[0] in the quad. The edge with the
                    // larger z extent is taken as the face's front-to-back axis.
                    boolean firstAlong = Math.abs(edgeFirst.z) >= Math.abs(edgeSecond.z);
                    Vector3f along = firstAlong ? edgeFirst : edgeSecond;
                    class_630.class_618 end = firstAlong ? v[1] : v[3];
                    float du = end.field_3604 - v[0].field_3604;
                    float dv = end.field_3603 - v[0].field_3603;
                    boolean backwards = along.z > 0.0F;
                    // u wins only when it changes strictly more than v, so ties go to v. ribcage()
                    // and spine() pick their axis from alongU != 0.
                    float alongU = Math.abs(du) > Math.abs(dv) ? Math.signum(du) : 0.0F;
                    float alongV = Math.abs(du) > Math.abs(dv) ? 0.0F : Math.signum(dv);
                    // whether the low texel end of the front-to-back axis lies at the model's front (-z)
                    boolean frontAtLow = backwards == (alongU + alongV) > 0.0F;
                    faces.add(new Face(
                            name, box[0],
                            (u1 - u0) * (v1 - v0), u0, v0, u1, v1, normal, alongU, alongV, frontAtLow
                    ));
                }
            });
        } finally {
            // Restoring in finally puts every part's pose back even if the walk throws.
            for (int i = 0; i < parts.size(); i++) {
                class_630 part = parts.get(i);
                float[] pose = saved.get(i);
                part.field_3657 = pose[0]; part.field_3656 = pose[1]; part.field_3655 = pose[2];
                part.field_3654 = pose[3]; part.field_3675 = pose[4]; part.field_3674 = pose[5];
                part.field_37938 = pose[6]; part.field_37939 = pose[7]; part.field_37940 = pose[8];
            }
        }
        return faces;
    }

    /**
     * @param faces faces
     * @param part part
     * @param side true for side faces, false for front faces
     */
    @Nullable
    private static Face largest(List<Face> faces, String part, boolean side) {
        Face best = null;
        for (Face face : faces) {
            // A face counts as a side face when the normal's x magnitude exceeds 0.7. It counts as
            // a front face when z is below -0.7. With the strict comparison, the first of two
            // equal areas wins.
            boolean facing = side ? Math.abs(face.normal.x) > 0.7f : face.normal.z < -0.7f;
            if (face.part.equals(part) && facing && (best == null || face.area > best.area)) {
                best = face;
            }
        }
        return best;
    }

    /**
     * Desaturates every opaque pixel and tints it toward a sickly olive.
     */
    private static void sicken(int[] px) {
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            if ((c >>> 24) == 0) {
                continue;
            }
            float r = ((c >> 16) & 0xFF) / 255f;
            float g = ((c >> 8) & 0xFF) / 255f;
            float b = (c & 0xFF) / 255f;
            float l = 0.3f * r + 0.59f * g + 0.11f * b;
            r = class_3532.method_16439(0.42f, r, l);
            g = class_3532.method_16439(0.42f, g, l);
            b = class_3532.method_16439(0.42f, b, l);
            r = class_3532.method_16439(0.16f, r, 0x8A / 255f) * 0.97f;
            g = class_3532.method_16439(0.16f, g, 0x96 / 255f) * 0.97f;
            b = class_3532.method_16439(0.16f, b, 0x62 / 255f) * 0.93f;
            px[i] = (c & 0xFF000000) | rgb(r, g, b);
        }
    }

    /**
     * Patches of dark rot and raw flesh over a face, placed by value noise.
     *
     * @param w w
     * @param face face
     */
    private static void rot(int[] px, int w, Face face, long seed) {
        for (int y = face.v0; y < face.v1; y++) {
            for (int x = face.u0; x < face.u1; x++) {
                int i = y * w + x;
                if ((px[i] >>> 24) == 0) {
                    continue;
                }
                // Sampling at one third scale makes patches several texels wide. Above 0.8 rot
                // blends in: n = 0.9 gives 0.65 and the cap of 0.7 is reached near 0.92. Below
                // 0.07 raw flesh blends in: n = 0.035 gives 0.75, capped at 0.85.
                float n = noise(x / 3f, y / 3f, seed);
                if (n > 0.80f) {
                    px[i] = mix(px[i], ROT, Math.min(0.7f, (n - 0.8f) / 0.2f * 1.3f));
                } else if (n < 0.07f) {
                    px[i] = mix(px[i], RAW, Math.min(0.85f, (0.07f - n) / 0.07f * 1.5f));
                }
            }
        }
    }

    /**
     * Paints an oval ribcage on a body side face: alternating rows of bone
     * and cavity along the face's front-to-back axis, ringed with raw flesh.
     *
     * @param w w
     * @param face face
     */
    private static void ribcage(int[] px, int w, Face face) {
        int fw = face.u1 - face.u0;
        int fh = face.v1 - face.v0;
        boolean alongIsU = face.alongU != 0 ? true : false;
        int length = alongIsU ? fw : fh;
        int across = alongIsU ? fh : fw;
        // The oval spans 22 to 66% of the length and 18 to 82% of the width. d up to 1 is ribs or
        // cavity, and 1 to 1.25 is the raw ring. For length 12, the centre is at 5.28 with radius
        // 2.64.
        if (length < 5 || across < 4) {
            return;
        }
        float a0 = 0.22f * length;
        float a1 = 0.66f * length;
        float c0 = 0.18f * across;
        float c1 = 0.82f * across;
        float ca = (a0 + a1) / 2;
        float cc = (c0 + c1) / 2;
        float ra = (a1 - a0) / 2;
        float rc = (c1 - c0) / 2;
        for (int a = 0; a < length; a++) {
            for (int c = 0; c < across; c++) {
                float da = (a + 0.5f - ca) / ra;
                float dc = (c + 0.5f - cc) / rc;
                float d = da * da + dc * dc;
                if (d > 1.25f) {
                    continue;
                }
                // Flipping by frontAtLow keeps the ribs toward the model's front whichever way the
                // texture runs.
                int offset = face.frontAtLow ? a : length - 1 - a;
                int x = face.u0 + (alongIsU ? offset : c);
                int y = face.v0 + (alongIsU ? c : offset);
                int i = y * w + x;
                if ((px[i] >>> 24) == 0) {
                    continue;
                }
                if (d > 1.0f) {
                    px[i] = RAW;
                } else {
                    // Rows alternate, with bone on the row at round(a0).
                    boolean rib = (a - Math.round(a0)) % 2 == 0;
                    float edge = Math.abs(dc);
                    if (rib) {
                        px[i] = edge > 0.7f ? BONE_SHADE : BONE;
                    } else {
                        px[i] = edge < 0.6f ? CAVITY_DEEP : CAVITY;
                    }
                }
            }
        }
    }

    /**
     * A two-texel-wide row of vertebrae down the middle of the face.
     *
     * @param w w
     * @param face face
     */
    private static void spine(int[] px, int w, Face face) {
        int fw = face.u1 - face.u0;
        int fh = face.v1 - face.v0;
        boolean alongIsU = face.alongU != 0 ? true : false;
        int length = alongIsU ? fw : fh;
        int across = alongIsU ? fh : fw;
        if (length < 6 || across < 3) {
            return;
        }
        // With across of at least 3, middle - 1 is never negative.
        int middle = across / 2;
        // For length 10, vertebrae fill rows 1 to 8, with even rows bone and odd rows cavity.
        for (int a = Math.round(0.12f * length); a < Math.round(0.88f * length); a++) {
            for (int c = middle - 1; c <= middle; c++) {
                int x = face.u0 + (alongIsU ? a : c);
                int y = face.v0 + (alongIsU ? c : a);
                int i = y * w + x;
                if ((px[i] >>> 24) == 0) {
                    continue;
                }
                px[i] = a % 2 == 0 ? (c == middle ? BONE : BONE_SHADE) : CAVITY;
            }
        }
    }

    /**
     * Puts one or two glowing sores on each large non-leg face, never on
     * bone, at spots picked by a seeded hash so the same texture always
     * gets the same sores.
     *
     * @param glow glow
     * @param w w
     * @param face face
     */
    private static void sores(int[] px, int[] glow, int w, Face face, long seed) {
        int fw = face.u1 - face.u0;
        int fh = face.v1 - face.v0;
        // Faces must be at least 3 by 3. The sore centre then lies at least one texel inside, and
        // its 3x3 patch stays on the face.
        if (fw < 3 || fh < 3 || face.part.contains("leg") || face.area < 40) {
            return;
        }
        // Areas 40 to 134 get one sore, and 135 and up get two.
        int count = Math.min(2, Math.max(1, Math.round(face.area / 90f)));
        // Mixing in the box and corner gives each face its own sequence. The step is a 64-bit LCG.
        // The top bits taken by >>> 33 are never negative, so the modulo is not either.
        long h = seed ^ (face.box * 7146057691288625177L) ^ ((long) face.u0 << 20) ^ face.v0;
        for (int k = 0; k < count; k++) {
            h = h * 6364136223846793005L + 1442695040888963407L;
            int x = face.u0 + 1 + (int) ((h >>> 33) % Math.max(1, fw - 2));
            h = h * 6364136223846793005L + 1442695040888963407L;
            int y = face.v0 + 1 + (int) ((h >>> 33) % Math.max(1, fh - 2));
            int i = y * w + x;
            // A centre on transparent or bone texels is dropped, not moved, so a face may end up
            // with fewer sores.
            if ((px[i] >>> 24) == 0 || px[i] == BONE || px[i] == BONE_SHADE) {
                continue;
            }
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++) {
                    int j = (y + dy) * w + (x + dx);
                    if ((px[j] >>> 24) == 0) {
                        continue;
                    }
                    if (dx == 0 && dy == 0) {
                        px[j] = SORE; // centre
                        glow[j] = 0xFFB0FF60;
                    } else if (dx == 0 || dy == 0) {
                        px[j] = mix(px[j], SORE_EDGE, 0.6f); // sides
                    } else {
                        px[j] = mix(px[j], SORE_RING, 0.6f); // corners
                    }
                }
            }
        }
    }

    /**
     * Marks a glowing eye at the darkest pixel of the healthy skin in the
     * upper part of each half of the head's front face.
     *
     * @param px px
     * @param original original
     * @param glow glow
     * @param w w
     * @param face face
     */
    private static void eyes(int[] px, int[] original, int[] glow, int w, Face face) {
        int fw = face.u1 - face.u0;
        int fh = face.v1 - face.v0;
        // The search covers the top 65% of rows, at least one. For fh = 8 that is 5 rows. With an
        // odd width the right half gets the extra column.
        int top = face.v0 + Math.max(1, Math.round(fh * 0.65f));
        for (int side = 0; side < 2; side++) {
            int x0 = side == 0 ? face.u0 : face.u0 + fw / 2;
            int x1 = side == 0 ? face.u0 + fw / 2 : face.u1;
            int best = -1;
            float darkest = Float.MAX_VALUE;
            for (int y = face.v0; y < top; y++) {
                for (int x = x0; x < x1; x++) {
                    int c = original[y * w + x];
                    if ((c >>> 24) == 0) {
                        continue;
                    }
                    float l = 0.3f * ((c >> 16) & 0xFF) + 0.59f * ((c >> 8) & 0xFF) + 0.11f * (c & 0xFF);
                    // The strict comparison keeps the first darkest texel in row order. A half
                    // with no opaque texels gets no eye.
                    if (l < darkest) {
                        darkest = l;
                        best = y * w + x;
                    }
                }
            }
            if (best >= 0) {
                px[best] = EYE;
                glow[best] = 0xFFA0FF70;
            }
        }
    }

    /**
     * Thins a coat texture: noise punches holes in it and tints the rest
     * with matted and dull patches.
     */
    private static class_2960 makeWool(class_2960 texture) {
        class_1011 image = load(texture);
        if (image == null) {
            return texture;
        }
        try {
            int w = image.method_4307();
            int h = image.method_4323();
            // The multiplier differs from the skin seed's, so a texture's coat noise does not line
            // up with its rot.
            long seed = texture.toString().hashCode() * 2685821657736338717L;
            class_1011 out = new class_1011(w, h, false);
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = argb(image.method_4315(x, y));
                    float n = noise(x / 2.5f, y / 2.5f, seed);
                    // Above 0.58 the texel becomes a hole with zero alpha. 0.5 to 0.58 is matted,
                    // and the rest is dulled. Transparent texels stay transparent.
                    if (n > 0.58f) {
                        c = 0;
                    } else if (n > 0.50f && (c >>> 24) != 0) {
                        c = (c & 0xFF000000) | (mix(c, 0xFF6E6650, 0.55f) & 0xFFFFFF);
                    } else if ((c >>> 24) != 0) {
                        c = (c & 0xFF000000) | (mix(c, 0xFF9C9A84, 0.3f) & 0xFFFFFF);
                    }
                    out.method_4305(x, y, abgr(c));
                }
            }
            return register(texture, "_wool", out);
        } finally {
            image.close();
        }
    }

    /**
     * Hashes a lattice corner to a value in [0, 1).
     *
     * @param x x
     * @param y y
     */
    private static float hash(int x, int y, long seed) {
        // Multiplication binds before ^, so each coordinate is scaled first.
        long h = seed ^ x * 0x9E3779B97F4A7C15L ^ y * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 33;
        h *= 0xff51afd7ed558ccdL;
        h ^= h >>> 33;
        // The top 24 bits over 2^24 give at most (2^24 - 1) / 2^24, so the result stays below 1.
        return (float) (h >>> 40) / (1 << 24);
    }

    /**
     * Value noise: hashed lattice corners with smoothstep blending.
     */
    private static float noise(float x, float y, long seed) {
        int x0 = class_3532.method_15375(x);
        int y0 = class_3532.method_15375(y);
        float fx = x - x0;
        float fy = y - y0;
        // Smoothstep 3f^2 - 2f^3, for example 0.25 gives 0.15625. Floor keeps negative coordinates
        // on the right cell.
        fx = fx * fx * (3 - 2 * fx);
        fy = fy * fy * (3 - 2 * fy);
        float a = class_3532.method_16439(fx, hash(x0, y0, seed), hash(x0 + 1, y0, seed));
        float b = class_3532.method_16439(fx, hash(x0, y0 + 1, seed), hash(x0 + 1, y0 + 1, seed));
        return class_3532.method_16439(fy, a, b);
    }

    private static int rgb(float r, float g, float b) {
        // Channels are truncated and clamped. 0.5 gives 127 and 1.02 gives 255.
        return class_3532.method_15340((int) (r * 255), 0, 255) << 16
                | class_3532.method_15340((int) (g * 255), 0, 255) << 8
                | class_3532.method_15340((int) (b * 255), 0, 255);
    }

    private static int mix(int from, int to, float t) {
        int r = (int) class_3532.method_16439(t, (from >> 16) & 0xFF, (to >> 16) & 0xFF);
        int g = (int) class_3532.method_16439(t, (from >> 8) & 0xFF, (to >> 8) & 0xFF);
        int b = (int) class_3532.method_16439(t, from & 0xFF, to & 0xFF);
        // The result keeps from's alpha. Channels are truncated toward zero.
        return (from & 0xFF000000) | r << 16 | g << 8 | b;
    }

    private static int argb(int abgr) {
        // Alpha and green stay in place and bytes 0 and 2 trade places. For example, 0xFF112233
        // becomes 0xFF332211.
        return (abgr & 0xFF00FF00) | ((abgr & 0xFF) << 16) | ((abgr >> 16) & 0xFF);
    }

    private static int abgr(int argb) {
        return argb(argb); // the swap is an involution
    }
}
