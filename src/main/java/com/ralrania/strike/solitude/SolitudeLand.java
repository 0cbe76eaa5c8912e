package com.ralrania.strike.solitude;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3481;
import net.minecraft.class_3532;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * The land Solitude raises.
 *
 * The ground is cut by a jittered grid, each cell becoming a <b>piece</b>
 * around its own site. The cut lines wander (two octaves of lattice value
 * noise) so the crack meanders instead of following ruled lines. Every
 * piece derives only from (seed, cell).
 */
public final class SolitudeLand {
    /** One piece per 24 blocks. */
    public static final float CELL = 24.0f;
    /** Horizontal reach from a player within which pieces are lifted. */
    public static final float RANGE = 176.0f;
    /** Seconds at which the earliest piece lifts. */
    public static final float FIRST = 77.5f;
    /** Seconds at which the latest piece lifts. */
    public static final float LAST = 91.4f;
    /** Radius around a player within which a piece counts as under them. */
    public static final float CLEAR_OF_PLAYERS = 15.0f;

    private SolitudeLand() {}

    /** One cell's fall, fully derived. */
    public record Piece(int i, int j, double sx, double sz, float lift,
            int depth, float accel, float spin, float axis, float sway,
            boolean stays) {
        public long key() { return SolitudeLand.key(i, j); }
    }

    /**
     * i fills the high 32 bits and j the low 32, masked so a negative j cannot smear its sign into
     * i. key(-1, 2) is 0xFFFFFFFF00000002, and piece(seed, key) splits it back into -1 and 2.
     */
    public static long key(int i, int j) {
        return ((long) i << 32) ^ (j & 0xFFFFFFFFL);
    }

    /** Direction toward the hole from the thrown yaw, tilted thirty-one
     * degrees above horizontal.
     */
    public static Vector3f holeDirection(float yaw) {
        float ry = yaw * (float) (Math.PI / 180.0);
        // Thirty-one degrees in radians (31 × π / 180).
        float pitch = 0.54105204f;
        // The horizontal part is scaled by the cosine of the pitch, about 0.857, so it never
        // vanishes. The normalize only absorbs float error.
        return new Vector3f(
                -class_3532.method_15374(ry) * class_3532.method_15362(pitch), class_3532.method_15374(pitch),
                class_3532.method_15362(ry) * class_3532.method_15362(pitch)).normalize();
    }

    /** [0,1) hash of one (cell, salt) — stable for a given seed. */
    static float hash(long seed, long i, long j, long salt) {
        // Each salt gives an independent value for the same cell, so lift, depth, spin and the
        // rest do not correlate.
        long h = seed ^ (i * -7046029254386353131L) ^ (j * -4417276706812531889L) ^ salt * 1609587929392839161L;
        h ^= h >>> 33;
        h *= -49064778989728563L;
        h ^= h >>> 33;
        h *= -4265267296055464877L;
        h ^= h >>> 33;
        // The top 24 bits over 2^24 give a value in [0, 1) that never reaches 1.
        return (float) (h >>> 40) / 16777216f;
    }

    /** A cell's site in world coordinates: jittered inside the cell. */
    public static double[] site(long seed, int i, int j) {
        // The jitter keeps a site within 0.12 to 0.88 of its cell, at least 2.88 blocks from the
        // cell edge. With i = 0 and a hash of 0.5, x = 12.
        return new double[] {
                (i + 0.12 + 0.76 * hash(seed, i, j, 1)) * CELL,
                (j + 0.12 + 0.76 * hash(seed, i, j, 2)) * CELL };
    }

    /** Bilinear value noise on hashed lattice corners, smoothstep-eased. */
    private static float noise(long seed, double x, double z) {
        int ix = class_3532.method_15357(x), iz = class_3532.method_15357(z);
        float fx = (float) (x - ix), fz = (float) (z - iz);
        // Easing with 3f² − 2f³ makes the slope zero at lattice lines, so the blend shows no
        // creases.
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        float a = hash(seed, ix, iz, 7), b = hash(seed, ix + 1, iz, 7);
        float c = hash(seed, ix, iz + 1, 7), d = hash(seed, ix + 1, iz + 1, 7);
        return class_3532.method_16439(fz, class_3532.method_16439(fx, a, b), class_3532.method_16439(fx, c, d));
    }

    /**
     * The piece claiming a world column: the cell whose weighted site is
     * nearest the noise-warped sample point.
     */
    public static long cellAt(long seed, int x, int z) {
        // The warp moves the point by at most ±4.5 from the coarse octave and ±1.25 from the fine
        // one, ±5.75 blocks per axis. The shifted seeds keep the four noise fields independent.
        double wx = x + 0.5 + 9.0 * (noise(seed, x / 13.0, z / 13.0) - 0.5)
                + 2.5 * (noise(seed + 5, x / 4.0, z / 4.0) - 0.5);
        double wz = z + 0.5 + 9.0 * (noise(seed + 11, x / 13.0, z / 13.0) - 0.5)
                + 2.5 * (noise(seed + 17, x / 4.0, z / 4.0) - 0.5);
        int ci = class_3532.method_15357(wx / CELL), cj = class_3532.method_15357(wz / CELL);
        double best = Double.MAX_VALUE;
        long out = 0;
        // The search covers only the 3×3 cells around the warped point's cell.
        for (int di = -1; di <= 1; di++) {
            for (int dj = -1; dj <= 1; dj++) {
                int i = ci + di, j = cj + dj;
                double[] s = site(seed, i, j);
                // Weighted distance: heavier sites claim more ground.
                double w = 0.7 + 0.6 * hash(seed, i, j, 3);
                double dist = ((s[0] - wx) * (s[0] - wx) + (s[1] - wz) * (s[1] - wz)) / (w * w);
                // The comparison is strict, so on a tie the first cell scanned keeps the column.
                // best starts at MAX_VALUE, so out is always set.
                if (dist < best) {
                    best = dist;
                    out = key(i, j);
                }
            }
        }
        return out;
    }

    /** Derive a piece — pure function of (seed, cell). */
    public static Piece piece(long seed, int i, int j) {
        double[] s = site(seed, i, j);
        float h = hash(seed, i, j, 4);
        // Lift times lean late.
        float lift = FIRST + (LAST - FIRST) * (float) Math.pow(h, 0.8);
        float late = (lift - FIRST) / (LAST - FIRST);
        // Later pieces may cut deeper.
        int depth = 3 + Math.round((4 + 10 * late) * hash(seed, i, j, 5));
        float accel = 1.6f + 3.4f * hash(seed, i, j, 6);
        // Spin direction chosen by hash.
        float spin = (5.0f + 22.0f * hash(seed, i, j, 8))
                * (hash(seed, i, j, 9) < 0.5f ? -1 : 1);
        float axis = (float) (2 * Math.PI) * hash(seed, i, j, 10);
        float sway = hash(seed, i, j, 12);
        // About one cell in seven never lifts.
        boolean stays = hash(seed, i, j, 11) < 0.14f;
        return new Piece(i, j, s[0], s[1], lift, depth, accel, spin, axis, sway, stays);
    }

    public static Piece piece(long seed, long key) {
        return piece(seed, (int) (key >> 32), (int) key);
    }

    /** The piece's displacement tau seconds after its lift, written into
     * {@code out}: a small shaken heave, then an accelerating climb that
     * drifts toward the hole.
     */
    public static Vector3d offset(Piece p, float tau, Vector3f toHole, Vector3d out) {
        if (tau <= 0) {
            return out.set(0, 0, 0);
        }
        // The heave rises 0.35 blocks over the first 1.4 s. The tremor amplitude shrinks to zero
        // at 1.4 s, so the two meet without a jump.
        float heave = Math.min(tau, 1.4f);
        // Tremor during the heave, fading out by its end.
        float shake = tau < 1.4f
                ? 0.06f * class_3532.method_15374(tau * 47.0f + p.sway() * 9.0f) * (1.4f - tau)
                : 0;
        double y = 0.35 * class_3532.method_15374(heave / 1.4f * (float) (Math.PI * 0.5)) + shake;
        float free = Math.max(0, tau - 1.4f);
        // The same climb as travel(). For accel 2 and tau 3.4, free = 2, giving 0.5 × 2 × 4 × 1.16
        // = 4.64 blocks.
        y += 0.5 * p.accel() * free * free * (1 + 0.08 * free);
        // Sideways drift toward the hole, as a fraction of the rise.
        double flat = Math.sqrt(toHole.x * toHole.x + toHole.z * toHole.z);
        // The drift is 25% to 60% of the height, set by sway.
        double drift = y * (0.25 + 0.35 * p.sway());
        return out.set(toHole.x / flat * drift, y, toHole.z / flat * drift);
    }

    /** Distance a piece has flown {@code tau} seconds after its lift,
     * past the initial heave. */
    public static float travel(Piece p, float tau) {
        float free = Math.max(0, tau - 1.4f);
        return 0.5f * p.accel() * free * free * (1 + 0.08f * free);
    }

    /** The piece's displacement while it is carried into the hole, written
     * into {@code out}: the climb bends over into the hole direction, and
     * {@code lateral} is taken back as the piece covers {@code reach}.
     */
    public static Vector3d intoHole(Piece p, float tau, Vector3f toHole, Vector3d lateral, float reach, Vector3d out) {
        if (tau <= 0) {
            return out.set(0, 0, 0);
        }
        float heave = Math.min(tau, 1.4f);
        float shake = tau < 1.4f
                ? 0.06f * class_3532.method_15374(tau * 47.0f + p.sway() * 9.0f) * (1.4f - tau)
                : 0;
        double d = travel(p, tau);
        // The rise saturates; the rest of the travel goes along the hole.
        double rise = 22.0 * (1.0 - Math.exp(-d / 22.0));
        double along = Math.max(0, d - 0.6 * rise);
        // The lateral offset is fully taken back once along reaches 90% of reach.
        double converge = Math.min(1.0, Math.pow(along / (reach * 0.9), 0.85));
        return out.set(toHole.x * along - lateral.x * converge,
                0.35 * class_3532.method_15374(heave / 1.4f * (float) (Math.PI * 0.5)) + shake + rise
                        + toHole.y * along - lateral.y * converge,
                toHole.z * along - lateral.z * converge);
    }

    /** The rotation to apply about the piece's centre at tau seconds:
     *  a small tip during the heave, then a spin that grows as it falls.
     */
    public static Quaternionf turn(Piece p, float tau, Quaternionf out) {
        out.identity();
        if (tau <= 0) {
            return out;
        }
        // The tip reaches 3.5° at the end of the heave.
        float tip = 3.5f * Math.min(1.0f, tau / 1.4f);
        float free = Math.max(0, tau - 1.4f);
        // free²/(free + 4) grows close to linearly later. With spin 10 and free 4, the spin adds
        // 20°.
        float angle = (tip + p.spin() * free * free / (free + 4.0f)) * (float) (Math.PI / 180.0);
        float ax = class_3532.method_15362(p.axis()), az = class_3532.method_15374(p.axis());
        // The axis is mostly horizontal, and sway tilts it by at most ±0.125 in y.
        return out.rotateAxis(angle, ax, 0.25f * (p.sway() - 0.5f), az);
    }

    /** The topmost fluid or solid full block in the column between
     * {@code top} and {@code bottom}, skipping air, two block tags and
     * replaceable blocks; {@code bottom} if none.
     */
    public static int ground(class_1922 level, int x, int z, int top, int bottom) {
        class_2338.class_2339 at = new class_2338.class_2339(x, top, z);
        // The scan is top-down and excludes bottom itself.
        for (int y = top; y > bottom; y--) {
            at.method_33098(y);
            class_2680 state = level.method_8320(at);
            if (!state.method_26227().method_15769()) {
                return y; // fluid counts as the surface
            }
            if (state.method_26215()
                    || state.method_26164(class_3481.field_15503)
                    || state.method_26164(class_3481.field_15475)
                    || state.method_45474()
                    || !state.method_26216(level, at)) {
                continue;
            }
            return y;
        }
        return bottom;
    }

    public static float gone(Piece p) {
        // Time by which the piece has flown about 1600 blocks.
        return 1.4f + (float) Math.sqrt(3200.0 / p.accel());
    }
}
