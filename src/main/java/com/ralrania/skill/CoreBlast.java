package com.ralrania.skill;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * Fissure geometry for core blasts: radial cracks spreading out from
 * the blast, and rifts passing near a point.
 */
public final class CoreBlast {

    private CoreBlast() {}

    /** Crack front speed, blocks per second. */
    public static final float CRACK_SPEED = 110f;

    public record Fissure(double[] xs, double[] zs, float[] along,
                          float start, float width, float depth) {
        public float length() { return along[along.length - 1]; }

        /**
         * Fissure.start is a distance in blocks, so timing counts from the blast center. With r =
         * 200 a trunk's first point is reached at 184 / 110, about 1.67 s.
         */
        public float reachTime(int i) { return (start + along[i]) / CRACK_SPEED; }

        /** Crack width and depth taper toward the tip. */
        public float widthAt(float t) { return width * (1f - 0.65f * t / Math.max(1f, length())); }
        /**
         * At the tip, width falls to 35% and depth to 40% of their base values. Math.max keeps
         * short fissures from dividing by less than 1.
         */
        public float depthAt(float t) { return depth * (1f - 0.6f * t / Math.max(1f, length())); }
    }

    /** Rift front speed, blocks per second. */
    public static final float RIFT_SPEED = 32f;
    /** Start times of the caster's rifts. */
    public static final float[] CASTER_RIFTS = {41.5f, 55f, 67.5f, 79f, 88.5f};

    /** A fissure that opens from start onward, its front moving at RIFT_SPEED. */
    public record Rift(float start, Fissure fissure, float drop) {
        /**
         * Here start is in seconds, and the fissure was walked with start 0. Rift timing therefore
         * does not use Fissure.reachTime.
         */
        public float reachTime(int i) { return start + fissure.along()[i] / RIFT_SPEED; }
        public float end() { return start + fissure.length() / RIFT_SPEED; }
    }

    /** One rift per entry of CASTER_RIFTS, each passing near (cx, cz). */
    public static List<Rift> casterRifts(long seed, double cx, double cz) {
        // This constant differs from the one in plan, so one seed gives separate streams for rifts
        // and cracks. The order of the draws fixes every rift, so reordering any call changes
        // every result for a seed.
        class_5819 rng = class_5819.method_43049(seed ^ 0x41F7C0DEL);
        List<Rift> out = new ArrayList<>();
        for (float t : CASTER_RIFTS) {
            out.add(near(rng, cx, cz, t, 22f, 48f));
        }
        return out;
    }

    /** A rift whose fissure passes between closeR and farR blocks from
     *  (cx, cz), running roughly sideways to that point. */
    public static Rift near(class_5819 rng, double cx, double cz, float start, float closeR, float farR) {
        float side = rng.method_43057() * 6.2831855f;
        float range = closeR + rng.method_43057() * (farR - closeR);
        double px = cx + class_3532.method_15362(side) * range, pz = cz + class_3532.method_15374(side) * range;
        // The bearing is about a quarter turn from side, give or take 0.35 rad, so the rift runs
        // across the line to the center. Backing up by lead puts the aim point 25 to 45% of the
        // way along the path. The walk wanders, so it only passes near that point.
        float bearing = side + 1.5707964f + (rng.method_43057() - 0.5f) * 0.7f;
        float len = 180f + rng.method_43057() * 160f;
        float lead = len * (0.25f + rng.method_43057() * 0.2f);
        double sx = px - class_3532.method_15362(bearing) * lead, sz = pz - class_3532.method_15374(bearing) * lead;
        Fissure f = walk(rng, sx, sz, bearing, len, 0,
                2.4f + rng.method_43057() * 1.8f, 12f + rng.method_43057() * 10f);
        return new Rift(start, f, 2f + rng.method_43057() * 3f);
    }

    /** Point at cumulative distance d along a fissure, clamped to its ends. */
    public static double[] pointAt(Fissure f, float d) {
        double[] xs = f.xs(), zs = f.zs(); float[] along = f.along();
        if (d <= 0) return new double[]{xs[0], zs[0]};
        for (int i = 0; i + 1 < xs.length; i++) {
            if (d <= along[i + 1]) {
                float u = (d - along[i]) / Math.max(1e-4f, along[i + 1] - along[i]);
                return new double[]{xs[i] + (xs[i + 1] - xs[i]) * u, zs[i] + (zs[i + 1] - zs[i]) * u};
            }
        }
        return new double[]{xs[xs.length - 1], zs[zs.length - 1]};
    }

    /** Plan the blast: 11 to 14 trunk fissures starting just inside
     *  radius r around (cx, cz), each with up to two forks. */
    public static List<Fissure> plan(long seed, double cx, double cz, float r) {
        class_5819 rng = class_5819.method_43049(seed ^ 0x5EEDC0BEL);
        List<Fissure> out = new ArrayList<>();

        int spokes = 11 + rng.method_43048(4);
        for (int s = 0; s < spokes; s++) {
            // Each spoke stays inside its own 1/spokes sector. Spokes keep their order, and
            // neighbours are at least 0.3 of a sector apart.
            float bearing = (s + rng.method_43057() * 0.7f) / spokes * 6.2831855f;
            float start = r * 0.92f;
            float len = 220f + rng.method_43057() * 380f;
            float width = 2.2f + rng.method_43057() * 1.8f;
            float depth = 10f + rng.method_43057() * 12f;
            double x0 = cx + class_3532.method_15362(bearing) * start;
            double z0 = cz + class_3532.method_15374(bearing) * start;
            Fissure trunk = walk(rng, x0, z0, bearing, len, start, width, depth);
            out.add(trunk);

            // Forks off the trunk: shorter, thinner, turning off.
            int forks = rng.method_43048(3);
            for (int k = 0; k < forks; k++) {
                // i + 1 must be a valid index, because the fork direction comes from segment i.
                int i = class_3532.method_15340((int) (trunk.xs().length * (0.25f + rng.method_43057() * 0.45f)),
                        1, trunk.xs().length - 2);
                float side = rng.method_43056() ? 1f : -1f;
                float dx = (float) (trunk.xs()[i + 1] - trunk.xs()[i]);
                float dz = (float) (trunk.zs()[i + 1] - trunk.zs()[i]);
                float heading = (float) class_3532.method_15349(dz, dx)
                        + side * (0.45f + rng.method_43057() * 0.4f);
                float forkLen = (trunk.length() - trunk.along()[i]) * (0.35f + rng.method_43057() * 0.3f);
                // The fork starts where the trunk's distance leaves off, so it opens just as the
                // trunk front reaches the branch point. It begins at 70% of the trunk's tapered
                // width and depth.
                out.add(walk(rng, trunk.xs()[i], trunk.zs()[i], heading, forkLen,
                        start + trunk.along()[i],
                        trunk.widthAt(trunk.along()[i]) * 0.7f, trunk.depthAt(trunk.along()[i]) * 0.7f));
            }
        }
        return out;
    }

    /** A wandering path of 7-block steps that keeps pulling back toward heading. */
    public static Fissure walk(class_5819 rng, double x, double z, float heading, float len, float start,
                               float width, float depth) {
        float step = 7f;
        // There are always at least two points. Length is (n-1)*7, rounded down: len 220 gives 32
        // points and 217 blocks.
        int n = Math.max(2, (int) (len / step) + 1);
        double[] xs = new double[n], zs = new double[n];
        float[] along = new float[n];
        float h = heading;
        double cx = x, cz = z;
        for (int i = 0; i < n; i++) {
            xs[i] = cx; zs[i] = cz; along[i] = i * step;
            // Jitter of up to 0.25 rad per step, then a 12% pull back toward the original heading,
            // keeps the drift bounded.
            h += (rng.method_43057() - 0.5f) * 0.5f;
            h += (heading - h) * 0.12f;
            cx += class_3532.method_15362(h) * step;
            cz += class_3532.method_15374(h) * step;
        }
        return new Fissure(xs, zs, along, start, width, depth);
    }
}
