package com.ralrania.client.film;

import com.ralrania.Downfall;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.Textures;
import com.ralrania.skill.Timings;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_5819;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * The ground taking the Third Impact.
 *
 * A fixed grid of rings and spokes around the strike site on the sphere gets a
 * height map, and a jagged set of fracture tears is cut into that surface as
 * polylines. The terrain, the red layer over it and the magma in the tears are
 * all drawn against the same shaped surface.
 *
 * Points are addressed by plane coordinates: the tangent plane at the strike
 * site, mapped back onto the sphere by arc distance and bearing.
 */
final class ThirdImpactGround {

    static final float SITE_U = 0.415f;
    static final float SITE_V = 0.405f;

    /** Radians from the strike site out to the edge of the ground mesh. */
    static final float CAP = 0.5f;

    /** Ground texture. */
    static final class_2960 TEXTURE = Downfall.id("textures/space/third_impact_ground.png");

    /** Red-tinted ground, blended over the plain one by the red amount. */
    static final class_2960 TEXTURE_RED = Downfall.id("textures/space/third_impact_ground_red.png");

    /** The moment the crust splits and the crater starts opening. */
    static final float BREAK = 2.85f;

    /** The moment the fallen pieces land on the ground. */
    static final float LAND = Timings.ThirdImpact.LAID - 2.6f;

    private static final int RINGS = 112;
    private static final int SPOKES = 420;

    private static final int ROCK = 0x3A2C24;
    private static final int MAGMA = 0xFF6A1E;
    private static final int MAGMA_HOT = 0xFFD27A;

    /**
     * One fracture: a jagged polyline in plane coordinates.
     *
     * <p>The point at distance {@code d} along it starts opening at
     * {@code start + d / speed}, so the tip reaches {@code length} at
     * {@code start + length / speed}. Before its start a tear is neither drawn
     * nor deforms the ground.
     */
    private record Tear(
            float start,
            float speed,
            float length,
            float width,
            float depth,
            float[] xs,
            float[] ys,
            float[] along
    ) {
        /** Where the magma tip has run to at time {@code t}. */
        float tip(float t) {
            return class_3532.method_15363((t - start) * speed, 0, length);
        }
    }

    private final float radius;

    /**
     * The strike site's outward direction, and the two unit directions spanning
     * the tangent plane there. {@link #onPlane} rebuilds a point on the sphere
     * from the site and these two axes.
     */
    private final Vector3f site;
    private final Vector3f e1;
    private final Vector3f e2;

    private final List<Tear> tears = new ArrayList<>();

    /** Direction of every point from the sphere's centre. */
    private final float[] dirs;

    /** U/V of every point, laid as a disc centred on the site. */
    private final float[] uvs;

    /** Arc distance of each point from the strike site. */
    private final float[] arc;

    /** Distance from the nearest tear, how far along that tear the foot lies, and which tear it is. */
    private final float[] lateral;
    private final float[] along;
    private final int[] tearOf;

    /** Per-point noise in 0..1. */
    private final float[] jag;

    /** Displacement along the radial normal. */
    private final float[] heights;

    /** How far below the base surface a point sits. */
    private final float[] depthOf;

    /** World-space positions, refreshed whenever the heights are. */
    private final float[] pos;

    /** Plane coordinates of every point. */
    private final float[] planeX;
    private final float[] planeY;

    /** The fallen pieces as (ax, ay, bx, by, half-width) segments, and where they hit. */
    private float[] fallen = new float[0];
    private float hitX;
    private float hitY;

    /** Extra cracks opened where the pieces land, and each point's nearest one. */
    private final List<Tear> fallTears = new ArrayList<>();
    private int[] fallTearOf = new int[0];
    private float[] fallAlong = new float[0];
    private float[] fallLateral = new float[0];

    ThirdImpactGround(float radius, Vector3fc site, Vector3fc e1, Vector3fc e2, long seed) {
        this.radius = radius;
        this.site = new Vector3f(site);
        this.e1 = new Vector3f(e1);
        this.e2 = new Vector3f(e2);

        class_5819 random = class_5819.method_43049(seed);
        // The tears must exist before the point loop below, which measures each point's distance
        // to them.
        makeTears(random);

        // Rings run from 0 to RINGS inclusive, so there are RINGS + 1 rings of SPOKES points, 113
        // × 420 = 47460 in all. Ring 0 is SPOKES copies of the site itself, one per bearing.
        int n = RINGS * SPOKES + SPOKES;
        dirs = new float[n * 3];
        uvs = new float[n * 2];
        arc = new float[n];
        lateral = new float[n];
        along = new float[n];
        tearOf = new int[n];
        jag = new float[n];
        heights = new float[n];
        depthOf = new float[n];
        pos = new float[n * 3];
        planeX = new float[n];
        planeY = new float[n];

        float reach = CAP * radius;
        for (int i = 0; i <= RINGS; i++) {
            /* The rings are dense near the site and spread out towards the rim,
               so the region the tears open into is meshed finely and the far side
               stays cheap. */
            float s = reach * (float) Math.pow(i / (float) RINGS, 1.15);
            // Ring i sits at s = reach * (i / RINGS)^1.15, and heightAt inverts this with the
            // exponent 1 / 1.15, so the two must change together. Ring 56, halfway in index, lands
            // at about 0.45 of the reach rather than 0.5.
            float angle = s / radius;
            for (int j = 0; j < SPOKES; j++) {
                int k = i * SPOKES + j;
                float a = j * ((float) Math.PI * 2) / SPOKES;
                float ca = class_3532.method_15362(a);
                float sa = class_3532.method_15374(a);

                /* Rotate from the site's axis towards the in-plane bearing by the
                   arc angle. */
                float sin = class_3532.method_15374(angle);
                float cos = class_3532.method_15362(angle);
                // This is a unit direction only if site, e1 and e2 are mutually perpendicular unit
                // vectors. pos scales dirs by radius plus height and relies on that.
                dirs[k * 3] = site.x() * cos + (e1.x() * ca + e2.x() * sa) * sin;
                dirs[k * 3 + 1] = site.y() * cos + (e1.y() * ca + e2.y() * sa) * sin;
                dirs[k * 3 + 2] = site.z() * cos + (e1.z() * ca + e2.z() * sa) * sin;

                /* The texture is laid as a disc centred on the site. */
                float r = s / reach;
                uvs[k * 2] = 0.5f + 0.5f * r * ca;
                uvs[k * 2 + 1] = 0.5f + 0.5f * r * sa;

                arc[k] = s;
                planeX[k] = s * ca;
                planeY[k] = s * sa;
                // Only the low 32 bits of the seed take part in the per-point noise.
                jag[k] = hash(i * 7919 + j * 104729 + (int) seed);
                nearestTear(k, s * ca, s * sa);
            }
        }
    }

    /**
     * Pick the fractures: twelve main tears spread around the site, each with
     * one or two forks, so the ground reads as broken in several places at once
     * rather than as one radial seam.
     */
    private void makeTears(class_5819 random) {
        int count = 12;
        for (int k = 0; k < count; k++) {
            // Tear k's heading falls in the middle half of its own twelfth of the circle, so no
            // two main tears share a sector.
            float heading = (k + 0.25f + 0.5f * random.method_43057()) * ((float) Math.PI * 2) / count;
            float length = 28f + 20f * random.method_43057();
            float width = 3.6f + 3.4f * random.method_43057();

            /* Every third tear starts early; each takes 2.6 to 4.8 to run to its
               full length. */
            float start = 0.4f + 0.9f * random.method_43057() + (k % 3 == 0 ? 0f : 0.8f);
            // Tears with k divisible by 3 start between 0.4 and 1.3, the rest between 1.2 and 2.1.
            // Dividing the length by 2.6 to 4.8 makes the tip reach length exactly that long after
            // start.
            float speed = length / (2.6f + 2.2f * random.method_43057());

            // Each main tear begins 4 to 6 units out from the site along its heading, with a floor
            // depth of 5 to 8.
            Tear main = path(random, 4f + 2f * random.method_43057(), heading, length, width,
                    5f + 3f * random.method_43057(), start, speed);
            tears.add(main);

            /* Fork a little way out: one branch or two. */
            int branches = 1 + random.method_43048(2);
            for (int b = 0; b < branches; b++) {
                float at = (0.3f + 0.35f * random.method_43057()) * length;
                int seg = 0;
                // Stops at the second-to-last vertex so seg + 1 stays valid. The fork is rooted at
                // the vertex just before distance at, not at at itself. With 15 segments and at
                // between 0.3 and 0.65 of the length, seg lands between 4 and 9.
                while (seg < main.along.length - 2 && main.along[seg + 1] < at) {
                    seg++;
                }
                float rootX = main.xs[seg];
                float rootY = main.ys[seg];
                float rootHeading = (float) Math.atan2(main.ys[seg + 1] - main.ys[seg], main.xs[seg + 1] - main.xs[seg]);
                float turn = (random.method_43056() ? 1f : -1f) * (0.4f + 0.35f * random.method_43057());

                /* The fork opens once the parent's tip has come to its root, and
                   runs slower than the parent. */
                float branchStart = main.start + main.along[seg] / main.speed;
                // Same arithmetic as Tear.tip: the parent's tip reaches along[seg] at start +
                // along[seg] / speed. Branches are 0.25 to 0.5 of the parent's length, 0.6 of its
                // width, with a fixed depth of 2.2.
                tears.add(pathFrom(random, rootX, rootY, rootHeading + turn,
                        (0.25f + 0.25f * random.method_43057()) * length, width * 0.6f, 2.2f, branchStart, speed * 0.8f));
            }
        }
    }

    private Tear path(class_5819 random, float root, float heading, float length, float width,
                      float depth, float start, float speed) {
        return pathFrom(random, class_3532.method_15362(heading) * root, class_3532.method_15374(heading) * root,
                heading, length, width, depth, start, speed);
    }

    /** A walking path: the heading drifts as it goes, so the tear is jagged rather than straight. */
    private Tear pathFrom(class_5819 random, float x, float y, float heading, float length,
                          float width, float depth, float start, float speed) {
        // Sixteen vertices give fifteen segments of equal step, so along[15] equals length.
        int points = 16;
        float[] xs = new float[points];
        float[] ys = new float[points];
        float[] along = new float[points];
        float step = length / (points - 1);
        float h = heading;
        xs[0] = x;
        ys[0] = y;
        for (int p = 1; p < points; p++) {
            h += (random.method_43057() - 0.5f) * 0.7f;

            /* The drift is pulled back toward the starting heading, so the tear
               keeps its general direction. */
            h = class_3532.method_16439(0.25f, h, heading);
            // The lerp above keeps three quarters of the drifted heading, pulling it a quarter of
            // the way back. Each step's jitter is up to ±0.35 radians.
            xs[p] = xs[p - 1] + class_3532.method_15362(h) * step;
            ys[p] = ys[p - 1] + class_3532.method_15374(h) * step;
            along[p] = along[p - 1] + step;
        }
        return new Tear(start, speed, length, width, depth, xs, ys, along);
    }

    /**
     * Finds the closest foot point on any segment of any tear, keeping the first on ties. With no
     * tears, tearOf stays -1, which shape checks before use.
     */
    private void nearestTear(int k, float x, float y) {
        float best = Float.MAX_VALUE;
        int which = -1;
        float bestAlong = 0;
        for (int n = 0; n < tears.size(); n++) {
            Tear tear = tears.get(n);
            float[] xs = tear.xs;
            float[] ys = tear.ys;
            for (int p = 0; p < xs.length - 1; p++) {
                float ax = xs[p];
                float ay = ys[p];
                float dx = xs[p + 1] - ax;
                float dy = ys[p + 1] - ay;
                float len2 = dx * dx + dy * dy;
                // u is the foot's fraction along the segment, clamped so the foot stays on it.
                // bestAlong adds that fraction of the segment to the distance at its start.
                float u = class_3532.method_15363(((x - ax) * dx + (y - ay) * dy) / len2, 0, 1);
                float px = ax + dx * u - x;
                float py = ay + dy * u - y;
                float d = px * px + py * py;
                if (d < best) {
                    best = d;
                    which = n;
                    bestAlong = tear.along[p] + u * (float) Math.sqrt(len2);
                }
            }
        }
        lateral[k] = (float) Math.sqrt(best);
        along[k] = bestAlong;
        tearOf[k] = which;
    }

    /**
     * Records the fallen pieces and where they hit, and cuts extra cracks from
     * the pieces' edges. These cracks open shortly after {@link #LAND}, so the
     * same shape routine handles them without a special case at draw time.
     */
    void fall(float[] pieces, float x, float y, long seed) {
        fallen = pieces;
        hitX = x;
        hitY = y;

        class_5819 random = class_5819.method_43049(seed ^ 0xFA11L);
        // Pieces are five floats each. A trailing remainder is ignored.
        int count = pieces.length / 5;
        int cracks = 9;
        // The count check means a random index is never drawn from an empty range. With no whole
        // pieces, no cracks are cut.
        for (int k = 0; k < cracks && count > 0; k++) {
            int piece = random.method_43048(count) * 5;

            /* A crack starts at the rim of a piece, beside a random point along
               it, and runs out roughly perpendicular to it at a jittered angle. */
            float u = 0.15f + 0.7f * random.method_43057();
            float ax = pieces[piece];
            float ay = pieces[piece + 1];
            float bx = pieces[piece + 2];
            float by = pieces[piece + 3];
            float half = pieces[piece + 4];
            float along = (float) Math.atan2(by - ay, bx - ax);
            float heading = along + (random.method_43056() ? 1f : -1f) * (float) (Math.PI / 2)
                    + (random.method_43057() - 0.5f) * 0.9f;

            // Offsetting by half along the heading puts the crack root on the piece's rim, on the
            // side the crack runs toward.
            float px = class_3532.method_16439(u, ax, bx) + class_3532.method_15362(heading) * half;
            float py = class_3532.method_16439(u, ay, by) + class_3532.method_15374(heading) * half;
            float length = 12f + 16f * random.method_43057();
            // Cracks start 0.05 to 0.5 after LAND and, with the speed below, take 1 to 2.4 to run
            // their 12 to 28 length.
            float start = LAND + 0.05f + 0.45f * random.method_43057();

            fallTears.add(pathFrom(random, px, py, heading, length,
                    2.6f + 2.6f * random.method_43057(), 4f + 3.5f * random.method_43057(),
                    start, length / (1f + 1.4f * random.method_43057())));
        }

        // The nearest crack per point is found once here, so shape only looks it up each frame.
        int n = this.arc.length;
        fallTearOf = new int[n];
        fallAlong = new float[n];
        fallLateral = new float[n];
        for (int k = 0; k < n; k++) {
            float best = Float.MAX_VALUE;
            int which = -1;
            float bestAlong = 0;
            for (int i = 0; i < fallTears.size(); i++) {
                Tear tear = fallTears.get(i);
                for (int p = 0; p < tear.xs.length - 1; p++) {
                    float ax = tear.xs[p];
                    float ay = tear.ys[p];
                    float dx = tear.xs[p + 1] - ax;
                    float dy = tear.ys[p + 1] - ay;
                    float len2 = dx * dx + dy * dy;
                    float u = class_3532.method_15363(((planeX[k] - ax) * dx + (planeY[k] - ay) * dy) / len2, 0, 1);
                    float qx = ax + dx * u - planeX[k];
                    float qy = ay + dy * u - planeY[k];
                    float d = qx * qx + qy * qy;
                    if (d < best) {
                        best = d;
                        which = i;
                        bestAlong = tear.along[p] + u * (float) Math.sqrt(len2);
                    }
                }
            }
            fallTearOf[k] = which;
            fallAlong[k] = bestAlong;
            fallLateral[k] = (float) Math.sqrt(best);
        }
    }

    /** Lift and sink for one point at time {@code t}, caused by the fallen pieces. */
    private float[] fallen(int k, float t) {
        float x = planeX[k];
        float y = planeY[k];
        float crush = Ease.out(Ease.span(t, LAND, LAND + 0.5f));

        float raise = 0;
        float sink = 0;
        float nearest = Float.MAX_VALUE;
        for (int p = 0; p < fallen.length; p += 5) {
            float ax = fallen[p];
            float ay = fallen[p + 1];
            float dx = fallen[p + 2] - ax;
            float dy = fallen[p + 3] - ay;
            // The floor on len2 keeps a piece whose ends coincide from dividing by zero. Such a
            // piece acts as a disc.
            float len2 = Math.max(1e-4f, dx * dx + dy * dy);
            float u = class_3532.method_15363(((x - ax) * dx + (y - ay) * dy) / len2, 0, 1);
            float qx = ax + dx * u - x;
            float qy = ay + dy * u - y;
            // Distance is in half-widths: below 1 the point lies under a piece, and 1 to 2 is the
            // band beside it.
            nearest = Math.min(nearest, (float) Math.sqrt(qx * qx + qy * qy) / fallen[p + 4]);
        }
        // The sink follows sqrt(1 - n²): 3.2 at full crush on the centre line, zero at the edge.
        // The bulge falls linearly from 1.6 at the edge to zero one half-width out.
        if (nearest < 1) {
            /* Under a piece the ground is pressed in; just outside it bulges up. */
            sink = 3.2f * crush * (float) Math.sqrt(1 - nearest * nearest) * (0.85f + 0.3f * jag[k]);
        } else if (nearest < 2) {
            raise = 1.6f * crush * (1 - (nearest - 1)) * (0.7f + 0.6f * jag[k]);
        }

        /* A ring wave runs out from the hit point for three seconds. */
        float since = t - LAND;
        if (since < 3) {
            float dx = x - hitX;
            float dy = y - hitY;
            float d = (float) Math.sqrt(dx * dx + dy * dy);
            // shape calls this only after LAND, so since is positive. The front moves 36 units per
            // time unit with a Gaussian profile 3.5 wide, and its height fades to zero at since =
            // 3.
            float r = 36f * since;
            float ring = (float) Math.exp(-((d - r) / 3.5f) * ((d - r) / 3.5f));
            raise += 1.3f * ring * (1 - since / 3);
        }

        /* The extra cracks open from their root outward and leave lips standing
           a little above the ground beside them. */
        int tear = fallTearOf[k];
        if (tear >= 0) {
            Tear tr = fallTears.get(tear);
            float at = fallAlong[k];
            // Fall cracks open over 0.7 rather than the 0.9 of the main tears.
            float open = Ease.out(Ease.span(t, tr.start + at / tr.speed, tr.start + at / tr.speed + 0.7f));
            // The at <= length check keeps the base of the 0.6 power from going negative, which
            // would give NaN.
            if (open > 0 && at <= tr.length) {
                float taper = (float) Math.pow(1 - at / tr.length, 0.6f);
                float half = 0.5f * tr.width * taper * open * (0.85f + 0.3f * jag[k]);
                float l = fallLateral[k];
                if (l < half) {
                    float c = l / half;
                    // A max, not a sum, so a crack under a pressed-in piece sinks only as deep as
                    // the deeper of the two.
                    sink = Math.max(sink, tr.depth * (0.55f + 0.45f * taper) * (1 - c * c * c * c) * open);
                } else if (l < half * 1.9f) {
                    raise += 0.35f * tr.depth * open * taper * (1 - (l - half) / (half * 0.9f));
                }
            }
        }
        return new float[]{raise, sink};
    }

    /** Radius of the crater at time t. */
    static float pit(float t) {
        // Zero until BREAK, then eases out to 8.5 by BREAK + 2.6.
        return 8.5f * Ease.out(Ease.span(t, BREAK, BREAK + 2.6f));
    }

    /** Write the current heights and world positions for time {@code t}. */
    void shape(float t) {
        /* The crust bulges before it splits; after the break the rim heaves up
           and then partly settles. */
        float bulge = 3.2f * Ease.smooth(Ease.span(t, 0.4f, BREAK)) * (1 - Ease.span(t, BREAK, BREAK + 0.35f));
        // bulge rises smoothly from t = 0.4 to 3.2 at BREAK and collapses to zero 0.35 later. Its
        // Gaussian is down to about 0.37 of its peak 9 units out.
        float pit = pit(t);
        // heave reaches 4.8 by BREAK + 2, then settles to 3.4 by BREAK + 5.
        float heave = 4.8f * Ease.out(Ease.span(t, BREAK, BREAK + 2f))
                - 1.4f * Ease.smooth(Ease.span(t, BREAK + 2f, BREAK + 5f));

        int n = arc.length;
        for (int k = 0; k < n; k++) {
            float s = arc[k];
            int spoke = k % SPOKES;

            /* Bulge centred on the site. */
            float h = bulge * (float) Math.exp(-(s / 9f) * (s / 9f));
            float depth = 0;

            if (pit > 0) {
                if (s < pit) {
                    /* Inside the crater the floor is sunk. */
                    float c = s / pit;
                    // Depth is 7 at the centre and 4.2 just inside the edge. The ground outside is
                    // not sunk, so the crater wall is a step at s = pit.
                    depth = 7f * (1 - c * c * 0.4f);
                } else {
                    /* Outside it the rim is raised in uneven slabs, fading with
                       distance. */
                    int slab = (spoke * 13) / SPOKES;
                    // spoke * 13 / SPOKES splits the rim into 13 slabs of about 32 spokes, each
                    // with one lift between 0.55 and 1.45.
                    float lift = 0.55f + 0.9f * hash(slab * 31 + 7);
                    // The rim crest sits 4.5 beyond the crater edge and falls to 0.37 of its
                    // height 7 units either side.
                    float d = (s - pit - 4.5f) / 7f;
                    h += heave * lift * (float) Math.exp(-d * d) * (0.85f + 0.3f * jag[k]);
                }
            }

            /* The fractures: a tear sinks the ground inside its width and pushes
               up lips beside it, opening from its root outward. */
            int tear = tearOf[k];
            // Tears are skipped inside the crater, which swallows their roots as it grows.
            if (tear >= 0 && s >= pit) {
                Tear tr = tears.get(tear);
                float at = along[k];
                float open = Ease.out(Ease.span(t, tr.start + at / tr.speed, tr.start + at / tr.speed + 0.9f));
                // at <= length keeps the 0.6 power below off a negative base.
                if (open > 0 && at <= tr.length) {

                    /* A tear is widest where it begins and runs out to nothing. */
                    float taper = (float) Math.pow(1 - at / tr.length, 0.6f);
                    // taper is 1 at the root, about 0.66 halfway and 0 at the tip. jag varies the
                    // half-width by ±15%.
                    float half = 0.5f * tr.width * taper * open * (0.85f + 0.3f * jag[k]);
                    float l = lateral[k];
                    if (l < half) {
                        float c = l / half;
                        // The 1 - c^4 profile keeps the floor nearly flat and steepens sharply at
                        // the walls. Taking the max with the crater depth keeps the two from
                        // stacking.
                        depth = Math.max(depth, tr.depth * (0.55f + 0.45f * taper) * (1 - c * c * c * c) * open);
                    } else if (l < half * 1.9f) {
                        /* just beyond the throat the crust is pushed up into lips */
                        h += 0.35f * tr.depth * open * taper * (1 - (l - half) / (half * 0.9f));
                    }
                }
            }

            /* Once the pieces have landed, the ground reacts to them. */
            if (t > LAND && fallen.length > 0) {
                // fallen reads fallTearOf, which stays empty until fall runs. The length check
                // keeps it from being indexed before then.
                float[] change = fallen(k, t);
                h += change[0];
                depth = Math.max(depth, change[1]);
            }

            // depthOf keeps the sink alone for the rock tint in land. heights holds the net
            // displacement.
            heights[k] = h - depth;
            depthOf[k] = depth;
            float r = radius + heights[k];
            pos[k * 3] = dirs[k * 3] * r;
            pos[k * 3 + 1] = dirs[k * 3 + 1] * r;
            pos[k * 3 + 2] = dirs[k * 3 + 2] * r;
        }
    }

    /** Draw the ground, the red layer over it, and the magma in its tears. */
    void draw(SpaceCanvas c, float t, float red, Vector3fc toSun) {
        // Shaping first keeps land's normals and positions on this t's heights.
        shape(t);
        Quaternionf none = new Quaternionf();

        land(c.solidTexAt(TEXTURE, 0, 0, 0, none, 1f), toSun, 1f);

        /* The red ground is blended over it by the red amount. */
        if (red > 0.004f) {
            // 0.004 is about one 8-bit alpha step, so a fainter red pass is skipped.
            land(c.translucentTexAt(TEXTURE_RED, 0, 0, 0, none, 1f), toSun, red);
        }

        magma(c, t, red);
    }

    /**
     * The ground mesh, one quad per cell. Normals are taken across the ring and
     * spoke neighbours of the current heights, so the shading follows every fold
     * and tear.
     */
    private void land(class_4588 vc, Vector3fc toSun, float alpha) {
        Vector3f a = new Vector3f();
        Vector3f b = new Vector3f();
        Vector3f normal = new Vector3f();
        // Colours are worked out per point first because each point is shared by up to four quads.
        int[] colors = new int[arc.length];

        for (int i = 0; i <= RINGS; i++) {
            for (int j = 0; j < SPOKES; j++) {
                int k = i * SPOKES + j;
                if (i == 0) {
                    // Every ring-0 point coincides with the site, so differences there vanish. The
                    // outward site direction stands in.
                    normal.set(site);
                } else {
                    int in = (i - 1) * SPOKES + j;
                    // At the outer ring, out clamps to the ring itself, giving a one-sided
                    // difference.
                    int out = Math.min(i + 1, RINGS) * SPOKES + j;
                    int left = i * SPOKES + (j + SPOKES - 1) % SPOKES;
                    int right = i * SPOKES + (j + 1) % SPOKES;
                    a.set(pos[out * 3] - pos[in * 3], pos[out * 3 + 1] - pos[in * 3 + 1], pos[out * 3 + 2] - pos[in * 3 + 2]);
                    b.set(pos[right * 3] - pos[left * 3], pos[right * 3 + 1] - pos[left * 3 + 1], pos[right * 3 + 2] - pos[left * 3 + 2]);
                    a.cross(b, normal);

                    /* Keep the normal pointing outward. */
                    if (normal.dot(dirs[k * 3], dirs[k * 3 + 1], dirs[k * 3 + 2]) < 0) {
                        // The cross product's sign depends on the handedness of e1 and e2, so it
                        // is flipped against the point's outward direction.
                        normal.negate();
                    }
                    normal.normalize();
                }

                /* A small ambient floor keeps the unlit side from going black. */
                float lit = normal.dot(toSun);
                // Shade runs from 0.05 to 1 and reaches full light once the sun's cosine is 0.8.
                float shade = 0.05f + 0.95f * class_3532.method_15363(lit * 1.15f + 0.08f, 0, 1);
                int color = Geo.scale(0xFFFFFF, shade);

                /* Sunken ground is tinted toward the rock colour. */
                float deep = class_3532.method_15363(depthOf[k] / 1.4f, 0, 1);
                // The rock tint is full at a depth of 1.4 or more.
                if (deep > 0) {
                    color = mix(color, Geo.scale(ROCK, 0.35f + 0.65f * shade), deep);
                }
                colors[k] = Geo.argb(alpha, color);
            }
        }

        // Ring 0's quads have two coincident corners and so draw as triangles. j1 wraps to close
        // the seam.
        for (int i = 0; i < RINGS; i++) {
            for (int j = 0; j < SPOKES; j++) {
                int j1 = (j + 1) % SPOKES;
                put(vc, i * SPOKES + j, colors);
                put(vc, (i + 1) * SPOKES + j, colors);
                put(vc, (i + 1) * SPOKES + j1, colors);
                put(vc, i * SPOKES + j1, colors);
            }
        }
    }

    private void put(class_4588 vc, int k, int[] colors) {
        Geo.vertex(vc, pos[k * 3], pos[k * 3 + 1], pos[k * 3 + 2], uvs[k * 2], uvs[k * 2 + 1], colors[k]);
    }

    /**
     * The magma in the open tears, drawn as glowing strips laid along each
     * tear's polyline inside the crack.
     */
    private void magma(SpaceCanvas c, float t, float red) {
        /* The glow dies back toward the end of the strike. */
        float cool = 1 - 0.45f * Ease.span(t, 10.799999f, Timings.ThirdImpact.LAID);
        // cool goes from 1 to 0.55 across the window above.
        class_4588 vc = c.glowTexAt(Textures.BEAM, 0, 0, 0, new Quaternionf(), 1f);
        Vector3f p = new Vector3f();
        Vector3f q = new Vector3f();

        /* A tear glows only as far as its tip has run. */
        List<Tear> all = new ArrayList<>(tears);
        all.addAll(fallTears);
        for (Tear tear : all) {
            float tip = tear.tip(t);
            if (tip <= 0) {
                continue;
            }
            for (int s = 0; s < tear.xs.length - 1; s++) {
                float a0 = tear.along[s];
                // along only grows, so once a segment starts at or past the tip no later one is
                // lit.
                if (a0 >= tip) {
                    break;
                }

                /* One segment may cross the tip: it is drawn only up to where the
                   magma is, and tapers to nothing at the tip itself. */
                float a1 = Math.min(tear.along[s + 1], tip);
                float u = (a1 - a0) / (tear.along[s + 1] - a0);
                float x1 = class_3532.method_16439(u, tear.xs[s], tear.xs[s + 1]);
                float y1 = class_3532.method_16439(u, tear.ys[s], tear.ys[s + 1]);
                float open0 = Ease.out(Ease.span(t, tear.start + a0 / tear.speed, tear.start + a0 / tear.speed + 0.9f));
                float open1 = Ease.out(Ease.span(t, tear.start + a1 / tear.speed, tear.start + a1 / tear.speed + 0.9f));
                // The strip half-width is 0.42 of the tear width times the ground's taper and
                // opening, without the per-point jag.
                float w0 = 0.42f * tear.width * (float) Math.pow(1 - a0 / tear.length, 0.6f) * open0;
                float w1 = 0.42f * tear.width * (float) Math.pow(1 - a1 / tear.length, 0.6f) * open1;
                // The strip sits at 0.9 of the tear's floor depth, just above the sunk ground.
                float depth0 = tear.depth * (0.55f + 0.45f * (float) Math.pow(1 - a0 / tear.length, 0.6f)) * open0 * 0.9f;
                float depth1 = tear.depth * (0.55f + 0.45f * (float) Math.pow(1 - a1 / tear.length, 0.6f)) * open1 * 0.9f;
                onPlane(tear.xs[s], tear.ys[s], -depth0, p);
                onPlane(x1, y1, -depth1, q);

                /* The vein flickers, but never goes out. */
                float flicker = 0.85f + 0.15f * class_3532.method_15374(t * 9f + s * 1.7f + tear.length);
                // flicker stays between 0.7 and 1.
                int hot = Geo.argb(Math.min(1, 0.95f * cool * flicker), MAGMA_HOT);
                int glow = Geo.argb(Math.min(1, 0.7f * cool * flicker), MAGMA);
                strip(vc, p, q, w0 * 2.2f, w1 * 2.2f, glow);
                strip(vc, p, q, w0 * 0.8f, w1 * 0.8f, hot);
            }
        }

        /* Once the crater is open, its floor glows. */
        float pit = pit(t);
        if (pit > 0) {
            onPlane(0, 0, -5.5f, p);
            c.glow(p.x, p.y, p.z, pit * 1.8f, Geo.argb(0.4f * cool, MAGMA));
        }
    }

    private void strip(class_4588 vc, Vector3f a, Vector3f b, float wa, float wb, int argb) {
        Vector3f along = new Vector3f(b).sub(a);
        // The sphere is centred at the origin, so a + b points outward at the segment's midpoint.
        // side then lies along the surface across the segment, and wa and wb are half-widths.
        Vector3f up = new Vector3f(a).add(b).normalize();
        Vector3f side = new Vector3f(along).cross(up).normalize();
        Geo.vertex(vc, a.x - side.x * wa, a.y - side.y * wa, a.z - side.z * wa, 0, 0, argb);
        Geo.vertex(vc, a.x + side.x * wa, a.y + side.y * wa, a.z + side.z * wa, 1, 0, argb);
        Geo.vertex(vc, b.x + side.x * wb, b.y + side.y * wb, b.z + side.z * wb, 1, 1, argb);
        Geo.vertex(vc, b.x - side.x * wb, b.y - side.y * wb, b.z - side.z * wb, 0, 1, argb);
    }

    /** Height above the base surface at plane coordinates (x, y), from the nearest sample; zero beyond the mesh. */
    float heightAt(float x, float y) {
        float s = (float) Math.sqrt(x * x + y * y);
        float reach = CAP * radius;
        if (s >= reach) {
            return 0;
        }
        /* Inverse of the ring spacing used to build the mesh. */
        int ring = class_3532.method_15340(Math.round(RINGS * (float) Math.pow(s / reach, 1.0 / 1.15)), 0, RINGS);
        // With that inverse, s = reach / 2 picks ring round(112 * 0.547) = 61.
        float a = (float) Math.atan2(y, x);
        if (a < 0) {
            a += (float) (Math.PI * 2);
        }
        // A bearing just under a full turn rounds to SPOKES, which the modulo wraps to spoke 0.
        int spoke = Math.round(a / (float) (Math.PI * 2) * SPOKES) % SPOKES;
        return heights[ring * SPOKES + spoke];
    }

    /**
     * Plane coordinates of a direction: its arc distance from the strike site,
     * along its bearing on the two tangent axes.
     */
    float[] toPlane(Vector3fc dir) {
        // The clamp keeps rounding from pushing acos out of range. dir is expected to be unit
        // length.
        float cos = class_3532.method_15363(dir.dot(site), -1, 1);
        float s = (float) Math.acos(cos) * radius;
        float x = dir.dot(e1);
        float y = dir.dot(e2);
        float flat = (float) Math.sqrt(x * x + y * y);
        // A direction with no tangent component, the site itself or its antipode, maps to the
        // origin.
        return flat < 1e-6f ? new float[]{0, 0} : new float[]{s * x / flat, s * y / flat};
    }

    /** Where on the ball a point at plane coordinates (x, y) lies, lifted off the base surface by {@code lift}. */
    Vector3f onPlane(float x, float y, float lift, Vector3f out) {
        float s = (float) Math.sqrt(x * x + y * y);
        float angle = s / radius;
        // At the site the bearing is undefined, so e1 is used.
        float ca = s > 1e-6f ? x / s : 1;
        float sa = s > 1e-6f ? y / s : 0;
        float sin = class_3532.method_15374(angle);
        float cos = class_3532.method_15362(angle);
        out.set(
                site.x * cos + (e1.x * ca + e2.x * sa) * sin,
                site.y * cos + (e1.y * ca + e2.y * sa) * sin,
                site.z * cos + (e1.z * ca + e2.z * sa) * sin
        );
        return out.mul(radius + lift);
    }

    /**
     * The vertices of the open tears, for hanging geometry on the cracks. Each is
     * the vertex's plane position and the moment the rock parted there.
     */
    List<float[]> openTears(float t) {
        List<float[]> out = new ArrayList<>();
        List<Tear> all = new ArrayList<>(tears);
        all.addAll(fallTears);
        for (Tear tear : all) {

            /* A rock cannot come loose of a tear that has not been cut. */
            float tip = tear.tip(t);
            if (t < tear.start) {
                continue;
            }
            // A vertex counts once the tip has reached it. The third value is that moment, by the
            // same formula as Tear.tip.
            for (int s = 0; s < tear.xs.length && tear.along[s] <= tip; s++) {
                out.add(new float[]{tear.xs[s], tear.ys[s], tear.start + tear.along[s] / tear.speed});
            }
        }
        return out;
    }

    private static int mix(int a, int b, float t) {
        // Blends each 8-bit colour channel by t. Any alpha bits in a or b are dropped.
        int r = class_3532.method_48781(t, a >> 16 & 255, b >> 16 & 255);
        int g = class_3532.method_48781(t, a >> 8 & 255, b >> 8 & 255);
        int bl = class_3532.method_48781(t, a & 255, b & 255);
        return r << 16 | g << 8 | bl;
    }

    /** Deterministic 0..1 hash of an integer, stable across runs. */
    static float hash(int n) {
        int h = n * 0x27D4EB2D;
        h ^= h >>> 15;
        h *= 0x2C1B3C6D;
        h ^= h >>> 12;
        // The top 24 bits over 2^24 give a value in [0, 1), never 1. Integer overflow wraps the
        // same way on every run.
        return (h >>> 8) / 16777216f;
    }
}
