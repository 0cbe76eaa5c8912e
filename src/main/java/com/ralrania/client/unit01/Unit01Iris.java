/*
 * Animates a disc of ground that splits into twelve wedge segments, which twist, sink, turn and
 * slide apart, all as functions of scene time t. read samples three block layers for each column
 * inside radius r into a Cap. The Cap assigns each column a segment and marks the side faces that
 * border another segment or the rim, and Caps are cached per strike id in CAPS. draw decides from
 * t whether to prefetch, build or render, places each column using turn, drop and slide, and emits
 * faces through quad, whose sprites come from the per-state FACES cache.
 */
package com.ralrania.client.unit01;

import com.ralrania.client.compat.ShaderCompat;
import com.ralrania.client.film.Ease;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.WorldCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_777;

import org.joml.Vector3f;

/**
 * <h2>십이분할 홍채 셔터</h2>
 * <p>둘레 안의 블럭 기둥을 읽어 세그먼트 12개로 나누고, 돌리고 떨어뜨리고 바깥으로 밀어내며 그린다.
 */
final class Unit01Iris {

    /** 세그먼트(판) 수. */
    static final int SEGMENTS = 12;
    /** 기둥 하나에서 읽는 층 수. */
    private static final int LAYERS = 3;
    /** 첫 세그먼트 경계의 각. */
    private static final float SEAM = 0.13f;

    private Unit01Iris() {}

    // ========================================================================
    // 타이밍
    // ========================================================================

    static void clear() { CAPS.clear(); }

    /**
     * The unlock term adds up to 0.157 rad and the opening term up to 1.396 rad, about 1.553 rad
     * once both finish; draw and rimPoint add this same angle to every offset and bisector.
     */
    static float turn(float t) {
        // 잠금 해제(76.0–77.4) 뒤 열림 회전(78.0–87.6).
        return 0.15707964f * Ease.out(Ease.span(t, 76.0f, 77.4f))
             + 1.3962634f  * Ease.inOut(Ease.span(t, 78.0f, 87.6f));
    }

    static float drop(float t) { return 1.6f * Ease.inOut(Ease.span(t, 76.9f, 77.8f)); }

    /**
     * Reaches r + 6 on the same curve as open. For r = 10 the full push is 16, beyond the r + 4 =
     * 14 cull in draw; every column lies within 15 degrees of its bisector, so its distance is at
     * least the push and all columns are culled before the end.
     */
    static float slide(float t, float r) { return (r + 6.0f) * Ease.inOut(Ease.span(t, 78.2f, 87.6f)); }

    /** 열림 진행도(0..1). */
    static float open(float t) { return Ease.inOut(Ease.span(t, 78.2f, 87.6f)); }

    /**
     * draw emits geometry only inside this window, which starts just after the 75.6 build point
     * and ends 0.2 after the opening motion.
     */
    static boolean moving(float t) { return t > 75.7f && t < 87.8f; }

    // ========================================================================
    // 판 읽기
    // ========================================================================

    /// 둘레 안 블럭 기둥들의 캐시.
    private static final class Cap {
        final double cx, cz;          // 읽을 때의 중심(리셋 가드용)
        final int capY;               // 윗면 블럭의 월드 Y

        /**
         * Offsets end in .5 because they point to block centres; round(px - 0.5) recovers the
         * integer grid cell used for neighbour lookups.
         */
        final float[] px, pz;         // 중심에서 블럭 중심까지의 오프셋
        final int[]   seg;            // 세그먼트 번호
        final int[]   exposed;        // 다른 세그먼트와 닿는 옆면 비트(W1 E2 N4 S8)
        final class_2680[][] states;  // [0]=윗면, [1..]=아래 층
        final int[] tint;
        /**
         * False for a fallback-only Cap; draw retries the world read for such a Cap only before
         * 75.6.
         */
        final boolean read;           // 월드에서 읽었는가

        /**
         * Fills the parallel per-column arrays, indexes each column by grid cell in at, then tests
         * the four neighbours. Example: an east neighbour in another segment and a west cell
         * outside the disc give exposed = 2 | 1 = 3.
         */
        Cap(double cx, double cz, int capY, List<float[]> cols,
            List<class_2680[]> states,
            List<Integer> tints, float r, boolean read) {
            this.cx = cx; this.cz = cz; this.capY = capY; this.read = read;
            int n = cols.size();
            px = new float[n]; pz = new float[n]; seg = new int[n]; exposed = new int[n];
            this.states = new class_2680[n][]; tint = new int[n];
            Map<Long, Integer> at = new HashMap<>();
            for (int i = 0; i < n; i++) {
                px[i] = cols.get(i)[0]; pz[i] = cols.get(i)[1];
                seg[i] = segmentOf(px[i], pz[i]);
                this.states[i] = states.get(i); tint[i] = tints.get(i);
                at.put(key(Math.round(px[i] - 0.5f), Math.round(pz[i] - 0.5f)), i);
            }
            // 옆면 비트: 이웃이 없거나 같은 세그먼트가 아닐 때만 그 면을 그린다.
            int[][] dirs = {{-1, 0, 1}, {1, 0, 2}, {0, -1, 4}, {0, 1, 8}}; // W E N S
            for (int i = 0; i < n; i++) {
                int bx = Math.round(px[i] - 0.5f), bz = Math.round(pz[i] - 0.5f);
                for (int[] d : dirs) {
                    Integer j = at.get(key(bx + d[0], bz + d[1]));
                    if (j == null || seg[j] != seg[i]) exposed[i] |= d[2];
                }
            }
        }

        private static long key(int x, int z) { return ((long) x << 32) ^ (z & 0xFFFFFFFFL); }
    }

    private static final Map<Integer, Cap> CAPS = new HashMap<>();

    /** 방위각 → 세그먼트 번호. */
    private static int segmentOf(float x, float z) {
        // Angle runs from +X toward +Z, is shifted back by SEAM, wrapped into one turn and divided
        // by the 0.5236 rad segment width. Example: offset (1, 0) gives -0.13, wrapped to 6.153, /
        // 0.5236 = 11.75, segment 11; offset (0, 1) gives 1.441 / 0.5236 = 2.75, segment 2. The
        // min guards a quotient of exactly 12.
        float a = (float) Math.atan2(z, x) - SEAM;
        a = class_3532.method_15341(a, (float) (Math.PI * 2));
        return Math.min(SEGMENTS - 1, (int) (a / ((float) (Math.PI * 2) / SEGMENTS)));
    }

    /** 세그먼트 k의 가운데 각. */
    private static float bisector(int k) {
        return SEAM + (k + 0.5f) * (float) (Math.PI * 2) / SEGMENTS;
    }

    /** 세그먼트 k의 시작 각. */
    static float seam(int k) { return SEAM + k * (float) (Math.PI * 2) / SEGMENTS; }

    /** 둘레 안의 기둥을 capY부터 아래로 세 층 읽는다. 읽지 않았거나 빈 칸은
     *  잔디/흙/철 블럭으로 채운다. */
    private static Cap read(int id, class_243 centre, float r, int capY, boolean useWorld) {
        // Scans the bounding square of the disc; each kept column adds one entry to each of the
        // three parallel lists in scan order, with LAYERS states from capY downward.
        class_638 level = class_310.method_1551().field_1687;
        List<float[]> cols = new ArrayList<>();
        List<class_2680[]> states = new ArrayList<>();
        List<Integer> tints = new ArrayList<>();
        // 중심 청크가 로드돼 있을 때만 월드에서 읽는다.
        boolean read = useWorld && level != null && level.method_8393(
                class_3532.method_15357(centre.field_1352) >> 4,
                class_3532.method_15357(centre.field_1350) >> 4);
        class_2680 grass = class_2246.field_10219.method_9564();
        class_2680 dirt  = class_2246.field_10566.method_9564();
        class_2680 steel = class_2246.field_10085.method_9564();
        for (int x = class_3532.method_15357(centre.field_1352 - r);
             x <= class_3532.method_15357(centre.field_1352 + r); x++)
        for (int z = class_3532.method_15357(centre.field_1350 - r);
             z <= class_3532.method_15357(centre.field_1350 + r); z++) {
            double dx = x + 0.5 - centre.field_1352, dz = z + 0.5 - centre.field_1350;
            // Strict test: a block centre at exactly distance r is left out. With centre (0.5,
            // 0.5) and r = 2, block (2, 0) has dx = 2, dz = 0 and 4 >= 4, so it is skipped.
            if (dx * dx + dz * dz >= r * r) continue;
            class_2680[] column = new class_2680[LAYERS];
            for (int k = 0; k < LAYERS; k++) {
                class_2680 s = null;
                // Each column's own chunk is checked too, since the scan can cross into chunks
                // other than the centre's.
                if (read && level.method_8393(x >> 4, z >> 4)) {
                    s = level.method_8320(new class_2338(x, capY - k, z));
                    if (s.method_26215() || !s.method_26227().method_15769()) s = null; // 공기나 액체는 대체 블럭으로
                }
                column[k] = s != null ? s : k == 0 ? grass : k == 2 ? steel : dirt;
            }
            cols.add(new float[]{(float) dx, (float) dz});
            states.add(column);
            tints.add(Unit01Iris.tint(column[0], new class_2338(x, capY, z)));
        }
        return new Cap(centre.field_1352, centre.field_1350, capY, cols, states, tints, r, read);
    }

    /** 블럭 색(없으면 흰색), 알파 없이. */
    private static int tint(class_2680 state, class_2338 at) {
        // A result of -1 maps to white; otherwise the alpha byte is masked off, so 0xFF7FB238
        // becomes 0x7FB238.
        class_310 mc = class_310.method_1551();
        int color = mc.method_1505().method_1697(state, mc.field_1687, at, 0);
        return color == -1 ? 0xFFFFFF : color & 0xFFFFFF;
    }

    /** 면별 스프라이트와 틴트 여부. 블럭 상태별로 캐시한다. */
    private record Face(class_1058 sprite, boolean tinted) {}
    private static final Map<class_2680, Face[]> FACES = new HashMap<>();

    private static Face face(class_2680 state, class_2350 dir) {
        Face[] faces = FACES.computeIfAbsent(state, s -> {
            Face[] out = new Face[6];
            class_1087 model = class_310.method_1551().method_1541().method_3349(s);
            class_1058 particle = model.method_4711();
            for (class_2350 d : class_2350.values()) {
                Face f = null;
                // The fixed seed makes the quad list depend only on state and side; the particle
                // fallback is never tinted.
                List<class_777> quads = model.method_4707(s, d, class_5819.method_43049(42));
                // 그 면의 첫 쿼드 스프라이트, 없으면 파티클 스프라이트.
                if (!quads.isEmpty()) { class_777 q = quads.get(0); f = new Face(q.method_35788(), q.method_3360()); }
                out[d.method_10146()] = f != null ? f : new Face(particle, false);
            }
            return out;
        });
        return faces[dir.method_10146()];
    }

    // ========================================================================
    // 드로
    // ========================================================================

    static void draw(WorldCanvas c, Unit01Scene sc, class_243 centre, double top, float r) {
        float t = sc.t;
        // capY is the block just below top: top 64.0 and top 64.7 both give 63.
        int capY = class_3532.method_15357(top) - 1;
        Cap cap = CAPS.get(sc.strike.id);
        // 중심이 옮겨졌으면 캐시를 버린다.
        if (cap != null && (Math.abs(cap.cx - centre.field_1352) > 0.5
                        || Math.abs(cap.cz - centre.field_1350) > 0.5)) {
            cap = null; CAPS.remove(sc.strike.id);
        }

        // 75.6 전에는 그리지 않는다. 70.0부터는 월드에서 읽어 두되, 아직 월드에서 읽지 못했으면 다시 읽는다.
        if (t < 75.6f) {
            // Between 70.0 and 75.6 the world read is retried every frame until a Cap with read
            // true is stored.
            if (t > 70.0f && (cap == null || !cap.read))
                CAPS.put(sc.strike.id, read(sc.strike.id, centre, r, capY, true));
            return;
        }
        // If 75.6 arrives with no Cap, a fallback-only Cap is built and cached; the retry branch
        // no longer runs, so it stays until recentre or clear.
        if (cap == null) { cap = read(sc.strike.id, centre, r, capY, false); CAPS.put(sc.strike.id, cap); }
        if (!moving(t)) return;

        float turn = turn(t), drop = drop(t);
        float slide = slide(t, r);
        // 76.3 전까지 약간 띄운다.
        double lift = t < 76.3f ? 0.02 : 0.0;

        class_4588 vc = c.blocks();
        // One cos/sin pair serves all columns: it rotates each offset here and each face's corners
        // in quad, so blocks stay aligned with the turned grid.
        float cos = class_3532.method_15362(turn);
        float sin = class_3532.method_15374(turn);
        double limit = r + 4.0;
        for (int i = 0; i < cap.px.length; i++) {
            int k = cap.seg[i];
            float b = bisector(k) + turn;
            // 회전한 뒤 세그먼트 가운데 방향으로 밀어낸다.
            double x = cap.px[i] * cos - cap.pz[i] * sin + class_3532.method_15362(b) * slide;
            double z = cap.px[i] * sin + cap.pz[i] * cos + class_3532.method_15374(b) * slide;
            if (x * x + z * z > limit * limit) continue;
            double wx = centre.field_1352 + x, wz = centre.field_1350 + z;
            for (int layer = 0; layer < LAYERS; layer++) {
                class_2680 state = cap.states[i][layer];
                // Layer 0 is centred at capY + 0.5 before drop, with each lower layer one block
                // under it. Example: capY 63, drop 1.6 and no lift put layer 0 at 61.9 and layer 2
                // at 59.9.
                double y = cap.capY - layer + 0.5 - drop + lift;
                int tint = layer == 0 ? cap.tint[i] : 0xFFFFFF; // 틴트는 윗층에만
                // 윗층은 윗면, 아래층은 밑면, 옆면은 드러난 쪽만 그린다.
                if (layer == 0) quad(c, vc, state, class_2350.field_11036, wx, y, wz, cos, sin, tint);
                if (layer == 2) quad(c, vc, state, class_2350.field_11033, wx, y, wz, cos, sin, 0xFFFFFF);
                // Side bits come from the unturned grid and stay valid because each segment turns
                // as a rigid whole; every layer of a column shares them.
                int e = cap.exposed[i];
                if ((e & 1) != 0) quad(c, vc, state, class_2350.field_11039, wx, y, wz, cos, sin, tint); // W
                if ((e & 2) != 0) quad(c, vc, state, class_2350.field_11034, wx, y, wz, cos, sin, tint); // E
                if ((e & 4) != 0) quad(c, vc, state, class_2350.field_11043, wx, y, wz, cos, sin, tint); // N
                if ((e & 8) != 0) quad(c, vc, state, class_2350.field_11035, wx, y, wz, cos, sin, tint); // S
            }
        }
    }

    /** 면별 꼭짓점 인덱스(비트: 1=+X, 2=+Y, 4=+Z). */
    private static final int[][] CORNERS = {
        {0, 2, 3, 1}, // NORTH (-Z) z=0
        {4, 5, 7, 6}, // SOUTH (+Z) z=1
        {0, 1, 5, 4}, // DOWN  (-Y) y=0
        {2, 6, 7, 3}, // UP    (+Y) y=1
        {0, 4, 6, 2}, // WEST  (-X) x=0
        {1, 3, 7, 5}, // EAST  (+X) x=1
    };

    private static int faceIndex(class_2350 dir) {
        return switch (dir) {
            case field_11043 -> 0;
            case field_11035 -> 1;
            case field_11033 -> 2;
            case field_11036 -> 3;
            case field_11039 -> 4;
            case field_11034 -> 5;
        };
    }

    private static void quad(WorldCanvas c, class_4588 vc, class_2680 state, class_2350 dir,
                             double x, double y, double z, float cos, float sin, int tint) {
        Face f = face(state, dir);
        class_1058 sp = f.sprite;
        float u0 = sp.method_4594(), u1 = sp.method_4577(), v0 = sp.method_4593(), v1 = sp.method_4575();
        // 면 방향별 음영.
        float base = switch (dir) {
            case field_11036 -> 1.0f;
            case field_11033 -> 0.5f;
            case field_11043, field_11035 -> 0.8f;
            default -> 0.65f;
        };
        // With shaders on, shade is scaled by a lerp from 1.0 to 0.14 by night, so an east face at
        // night 0.5 gets 0.65 * 0.57 = 0.37.
        float shade = base;
        // 셰이더가 켜져 있으면 밤에 어둡게 한다.
        if (ShaderCompat.shadersOn()) shade *= class_3532.method_16439(Unit01Sky.night(), 1.0f, 0.14f);
        int argb = Geo.argb(1.0f, Geo.scale(f.tinted ? tint : 0xFFFFFF, shade));
        // 면 평면 축 → (u, v).
        boolean flat = dir == class_2350.field_11036 || dir == class_2350.field_11033;
        boolean alongX = dir == class_2350.field_11043 || dir == class_2350.field_11035;
        for (int ci : CORNERS[faceIndex(dir)]) {
            // Corner bits give offsets of plus or minus 0.5 from the block centre, bit 1 for X,
            // bit 2 for Y and bit 4 for Z, so corner 7 is (+0.5, +0.5, +0.5) and corner 0 is all
            // -0.5.
            float lx = (ci & 1) == 0 ? -0.5f : 0.5f, ly = (ci & 2) == 0 ? -0.5f : 0.5f, lz = (ci & 4) == 0 ? -0.5f : 0.5f;
            float u, v;
            if (flat) { // 수평면: u=X, v=Z
                u = lx < 0 ? u0 : u1; v = lz < 0 ? v0 : v1;
            } else { // 수직면: 가로 u, 세로 v(위가 v0)
                u = (alongX ? lx : lz) < 0 ? u0 : u1; v = ly > 0 ? v0 : v1;
            }
            double wx = x + lx * cos - lz * sin, wz = z + lx * sin + lz * cos;
            Vector3f p = c.rel(wx, y + ly, wz);
            Geo.vertex(vc, p.x, p.y, p.z, u, v, argb);
        }
    }

    /** 열리는 홍채 테두리 위, 세그먼트 k 근처의 점. 판이 아직 충분히 밀려나지 않았으면 {@code null}. */
    @Nullable
    static class_243 rimPoint(class_243 centre, double top, float r, int k, float t) {
        if (slide(t, r) < 0.5f) return null;
        // The 0.2356 rad offset is under half the 0.5236 rad segment width, so the point stays
        // within segment k's arc as it turns, at radius r and half a block below top.
        float a = bisector(k) + turn(t) + 0.23561946f;
        return new class_243(centre.field_1352 + class_3532.method_15362(a) * r,
                top - 0.5, centre.field_1350 + class_3532.method_15374(a) * r);
    }
}
