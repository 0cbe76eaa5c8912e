package com.ralrania.client.film;

import com.ralrania.Downfall;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceCanvas;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_3532;
import net.minecraft.class_4588;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * A square heightfield patch bent onto a globe of the given radius. The mesh is built from a centre
 * and two tangents, each corner placed by geodesic distance and bearing from the centre, with its
 * lighting baked once against the sun direction.
 */
final class ThirdImpactPan {

    /** Offset of the patch centre from the site, in the plane of e1 and e2. */
    static final float X = 75f, Y = -55f;
    /** The patch's half-extent. */
    static final float L = 32f;
    /** Height the surface sits above the heightfield. */
    static final float LIFT = 0.02f;
    private static final class_2960 TEXTURE = Downfall.id("textures/space/third_impact_pan.png");
    private static final class_2960 TEXTURE_RED = Downfall.id("textures/space/third_impact_pan_red.png");
    private static final class_2960 HEIGHTS = Downfall.id("models/space/third_impact_pan.bin");
    /** Rotation of the patch's ahead axis about its centre, in radians. */
    private static final float TURN = -0.221f;
    // Sunlit and ambient colour weights.
    private static final float[] SUN = {1.45f, 1.25f, 1.05f}, SKY = {0.42f, 0.44f, 0.52f};
    /** Quads per side of the grid. */
    private static final int QUADS = 180;

    private final float radius;
    final Vector3f centre, right, ahead;
    /**
     * An empty map with mapSize 0 makes heightAt return 0, so a missing file leaves the patch
     * flat.
     */
    private float[] map = new float[0];
    private int mapSize;
    /** The grid's (QUADS+1)² corners: positions, texture coordinates and baked lighting. */
    private final float[] pos, uv;
    private final int[] light;

    ThirdImpactPan(float radius, Vector3fc site, Vector3fc e1, Vector3fc e2, Vector3fc toSun) {
        this.radius = radius;
        // The centre lies at arc distance s from the site, in the direction (X, Y).
        float s = (float) Math.sqrt(X * X + Y * Y);
        float a = (float) Math.atan2(Y, X);
        Vector3f out = new Vector3f(e1).mul((float) Math.cos(a)).add(new Vector3f(e2).mul((float) Math.sin(a)));
        // A great-circle step of s along out; this assumes site is a unit vector and that e1 and
        // e2 are unit tangents perpendicular to it and to each other.
        centre = new Vector3f(site).mul((float) Math.cos(s / radius)).add(new Vector3f(out).mul((float) Math.sin(s / radius))).normalize();
        // The direction of travel at the centre, tangent to the globe there.
        Vector3f radial = new Vector3f(site).mul((float) -Math.sin(s / radius)).add(new Vector3f(out).mul((float) Math.cos(s / radius))).normalize();
        ahead = new Vector3f(radial).mul((float) Math.cos(TURN)).add(new Vector3f(centre).cross(radial).mul((float) Math.sin(TURN))).normalize();
        // Right completes the tangent frame at the centre, perpendicular to both ahead and centre.
        right = new Vector3f(ahead).cross(centre).normalize();
        // The heightfield must be read before the grid loop calls heightAt; if reading fails every
        // height is 0.
        load();

        int n = QUADS + 1;
        pos = new float[n * n * 3]; uv = new float[n * n * 2]; light = new int[n * n];
        Vector3f p = new Vector3f();
        for (int j = 0; j < n; j++) for (int i = 0; i < n; i++) {
            int k = j * n + i;
            // pa runs from -L to L: i = 0 gives -32, i = 90 gives 0, i = 180 gives 32.
            float pa = (i / (float) QUADS * 2f - 1f) * L;
            float pb = (j / (float) QUADS * 2f - 1f) * L;
            at(pa, pb, LIFT + heightAt(pa, pb), p);
            pos[k * 3] = p.x(); pos[k * 3 + 1] = p.y(); pos[k * 3 + 2] = p.z();
            uv[k * 2] = (pa / L + 1f) * 0.5f; uv[k * 2 + 1] = (pb / L + 1f) * 0.5f;
        }
        Vector3f na = new Vector3f(), nb = new Vector3f(), normal = new Vector3f();
        for (int j = 0; j < n; j++) for (int i = 0; i < n; i++) {
            int k = j * n + i;
            // Normal from central differences, flipped to face outward
            int L2 = j * n + Math.max(i - 1, 0), R2 = j * n + Math.min(i + 1, QUADS);
            int D = Math.max(j - 1, 0) * n + i, U = Math.min(j + 1, QUADS) * n + i;
            na.set(pos[R2 * 3] - pos[L2 * 3], pos[R2 * 3 + 1] - pos[L2 * 3 + 1], pos[R2 * 3 + 2] - pos[L2 * 3 + 2]);
            nb.set(pos[U * 3] - pos[D * 3], pos[U * 3 + 1] - pos[D * 3 + 1], pos[U * 3 + 2] - pos[D * 3 + 2]);
            // The cross-product order sets the sign; the next line turns the normal to face away
            // from the origin.
            nb.cross(na, normal);
            if (normal.dot(pos[k * 3], pos[k * 3 + 1], pos[k * 3 + 2]) < 0) normal.negate();
            normal.normalize();
            float key = Math.max(0f, normal.dot(toSun));
            float u = (i / (float) QUADS * 2f - 1f) * L, v = (j / (float) QUADS * 2f - 1f) * L;
            // Towards the rim, the local lighting fades into the globe's day-night shading
            float edge = Ease.smooth((float) (Math.sqrt(u * u + v * v) / L - 0.62) / 0.34f);
            // The globe shading ranges from 0.04 on the night side to 1.
            float globe = (0.04f + 0.96f * class_3532.method_15363(new Vector3f(pos[k * 3], pos[k * 3 + 1], pos[k * 3 + 2])
                    .normalize().dot(toSun) * 1.2f + 0.1f, 0f, 1f));
            // Sun and sky together can pass 1 (1.45 + 0.42 = 1.87, about 477), so each channel is
            // clamped to 255.
            int r = class_3532.method_15340(Math.round(class_3532.method_16439(edge, SKY[0] + SUN[0] * key, globe) * 255f), 0, 255);
            int g = class_3532.method_15340(Math.round(class_3532.method_16439(edge, SKY[1] + SUN[1] * key, globe) * 255f), 0, 255);
            int b = class_3532.method_15340(Math.round(class_3532.method_16439(edge, SKY[2] + SUN[2] * key, globe) * 255f), 0, 255);
            // Only RGB is packed; alpha is added per draw in put.
            light[k] = (r << 16) | (g << 8) | b;
        }
    }

    private void load() {
        Optional<class_3298> resource = class_310.method_1551().method_1478().method_14486(HEIGHTS);
        if (resource.isEmpty()) { Downfall.LOGGER.warn("Missing {}", HEIGHTS); return; }
        try (InputStream in = resource.get().method_14482()) {
            // The layout is a little-endian int n followed by n*n floats. A short or malformed
            // file throws inside the try, and map is assigned only after a full read.
            ByteBuffer data = ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
            int n = data.getInt();
            float[] map = new float[n * n];
            for (int i = 0; i < map.length; i++) map[i] = data.getFloat();
            this.map = map; mapSize = n;
        } catch (Exception e) { Downfall.LOGGER.warn("Could not read {}", HEIGHTS, e); }
    }

    /** World position at local (a,b): geodesic displacement from the centre, raised by lift. */
    Vector3f at(float a, float b, float lift, Vector3f out) {
        float r = (float) Math.sqrt(a * a + b * b);
        float angle = r / radius;
        // At the centre the bearing is undefined, so it is set to zero; sin(0) removes it anyway.
        float ca = r > 1e-6f ? a / r : 0, cb = r > 1e-6f ? b / r : 0;
        float sin = (float) Math.sin(angle), cos = (float) Math.cos(angle);
        out.set(centre.x * cos + (right.x * ca + ahead.x * cb) * sin,
                centre.y * cos + (right.y * ca + ahead.y * cb) * sin,
                centre.z * cos + (right.z * ca + ahead.z * cb) * sin);
        // Lift is in the same units as radius.
        return out.mul(radius + lift);
    }

    /**
     * A world direction in the patch's local frame, or NaN when it lies farther than twice the
     * half-extent from the centre.
     */
    float[] toLocal(Vector3fc dir) {
        float cos = class_3532.method_15363(dir.dot(centre), -1f, 1f);
        float r = (float) Math.acos(cos) * radius;
        // Beyond 2L = 64 of arc from the centre, both values are NaN.
        if (r > L * 2f) return new float[] {Float.NaN, Float.NaN};
        float a = dir.dot(right), b = dir.dot(ahead);
        float flat = (float) Math.sqrt(a * a + b * b);
        // A direction straight along the centre maps to (0, 0).
        return flat < 1e-6f ? new float[] {0, 0} : new float[] {r * a / flat, r * b / flat};
    }

    float heightAt(float a, float b) {
        int n = mapSize;
        // Outside the patch, or with fewer than two samples, the height is 0.
        if (n < 2 || Math.abs(a) > L || Math.abs(b) > L) return 0;
        float gx = (a / L + 1f) * 0.5f * (n - 1), gy = (b / L + 1f) * 0.5f * (n - 1);
        // Clamping to n-2 keeps x0+1 in range: at a = L, gx = n-1, x0 = n-2 and fx = 1.
        int x0 = class_3532.method_15340((int) gx, 0, n - 2), y0 = class_3532.method_15340((int) gy, 0, n - 2);
        float fx = gx - x0, fy = gy - y0;
        float h00 = map[y0 * n + x0], h10 = map[y0 * n + x0 + 1];
        float h01 = map[(y0 + 1) * n + x0], h11 = map[(y0 + 1) * n + x0 + 1];
        return class_3532.method_16439(fy, class_3532.method_16439(fx, h00, h10), class_3532.method_16439(fx, h01, h11));
    }

    /** Draws the base texture, then the red texture over it at the given opacity. */
    void draw(SpaceCanvas c, float red) {
        Quaternionf none = new Quaternionf();
        emit(c.solidTexAt(TEXTURE, 0, 0, 0, none, 1f), 1f);
        // Below 0.004, about 1/255, the red layer is skipped.
        if (red > 0.004f) emit(c.translucentTexAt(TEXTURE_RED, 0, 0, 0, none, 1f), red);
    }

    private void emit(class_4588 vc, float alpha) {
        int n = QUADS + 1;
        for (int j = 0; j < QUADS; j++) for (int i = 0; i < QUADS; i++) {
            // The four corners are put in this order for every quad.
            int k = j * n + i; // quad corners: k, k+n, k+n+1, k+1
            put(vc, k, alpha); put(vc, k + n, alpha); put(vc, k + n + 1, alpha); put(vc, k + 1, alpha);
        }
    }

    private void put(class_4588 vc, int k, float alpha) {
        Geo.vertex(vc, pos[k * 3], pos[k * 3 + 1], pos[k * 3 + 2], uv[k * 2], uv[k * 2 + 1], Geo.argb(alpha, light[k]));
    }
}
