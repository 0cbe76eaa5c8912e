package com.ralrania.client.render.fx;

import com.ralrania.client.compat.DistantHorizonsView;
import com.ralrania.client.film.Ease;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.skill.Timings;

import java.util.Arrays;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

import org.joml.Vector3f;

/**
 * The Tsar Bomba mushroom cloud. The cap and the stem are shells of
 * overlapping billows laid on an analytic profile, with a ground surge, an
 * early fireball, the travelling dust front and scattered fire plumes. Every
 * billow is lit by tracing toward the sun through a rough density model of
 * the cloud, so the cap and the stem shadow each other.
 */
public final class TsarCloud {

    private static final int WHITE = 0xF7F7F9;
    private static final int SOOT = 0x3A2A22;
    private static final int BROWN = 0x8E6A54;
    private static final int DUST = 0xB8AA92;
    private static final int SMOKE = 0x5E5650;

    // the shortest reach the far front is drawn to
    private static final double SIGHT = 2400.0;

    private TsarCloud() {}

    /**
     * Every quantity that describes the rising form at one moment.
     */
    static final class Shape {
        double x, y, z;        // ground zero

        float r;               // blast radius (scale for everything else)
        float capY, capR;      // cap centre height above ground zero; cap radius
        float capT;            // cap half-height
        float round;           // 1 = round cap, 0 = fully flattened profile
        // stem: radius, height of its top, and how far it has risen so far
        float stemR, stemTop, reach;
        // wind direction and how much the column leans per block of height
        double windX, windZ;
        float lean;

        /** Sideways offset of the column at height h, blown along the wind. */
        double driftX(double h) { return windX * lean * h; }
        double driftZ(double h) { return windZ * lean * h; }
        float heat;            // 0 cold … 1 hot
    }

    static Shape shape(ClientStrike s, float t) {
        final Shape sh = new Shape();
        // the cloud's clock starts 26.5 seconds into the strike
        final float tb = Math.max(0f, t - 26.5f);
        final float r = TsarBombaFx.radius(s);
        final class_243 gz = TsarBombaFx.groundZero(s);
        sh.x = gz.field_1352; sh.y = gz.field_1351; sh.z = gz.field_1350;
        sh.r = r;
        sh.heat = TsarBombaFx.heat(t);
        // the cap is centred on the rising fireball
        sh.capY = (float) (TsarBombaFx.fireCentre(s, t).field_1351 - gz.field_1351);
        // cap size: a quick first burst, then a slow exponential approach
        // with a small linear creep on top
        float grow = tb <= 1.1f ? 0.36f * Ease.out(tb / 1.1f)
                : 0.36f + 0.95f * (1f - (float)Math.exp(-(tb - 1.1f) / 18f)) + 0.003f * (tb - 1.1f);
        // The second branch starts at 0.36 at 1.1 s. At tb = 20 it gives 0.36 + 0.95·0.65 +
        // 0.003·18.9, about 1.03, so the cap is then slightly wider than the blast radius.
        sh.capR = grow * r;
        // the cap starts round and flattens over the following seconds,
        // then flattens a little more over the next minute
        sh.round = 1f - Ease.smooth(class_3532.method_15363((tb - 1.2f) / 8f, 0f, 1f));
        float flat = 0.42f - 0.07f * Ease.smooth(class_3532.method_15363((tb - 10f) / 80f, 0f, 1f));
        // A round cap has capT = capR; a flat one has capT = 0.42 capR, easing to 0.35 capR by 90
        // s.
        sh.capT = sh.capR * class_3532.method_16439(sh.round, flat, 1f);
        // The stem is never wider than 0.42 of the cap's radius.
        sh.stemR = Math.min(r * (0.15f + 0.30f * Ease.smooth(class_3532.method_15363((tb - 2f) / 20f, 0f, 1f))),
                sh.capR * 0.42f);
        // the stem ends a little inside the cap
        sh.stemTop = sh.capY - sh.capT * 0.55f;
        // the stem rises from the ground and reaches the cap over time
        sh.reach = Math.min(sh.stemTop, r * 0.22f * Math.max(0f, tb - 1.5f));
        // Keyed to the strike, so the wind direction is fixed for the whole strike.
        float wind = s.hash(4242) * 6.2831855f;
        sh.windX = class_3532.method_15362(wind); sh.windZ = class_3532.method_15374(wind);
        // The lean grows by 0.0011 per second and reaches its 0.22 limit at 200 s.
        sh.lean = Math.min(0.22f, 0.0011f * tb);
        return sh;
    }

    public static void draw(WorldCanvas c, ClientStrike s, float t) {
        // no cloud before its clock starts
        float tb = t - 26.5f;
        if (tb < 0f) return;
        // and none after it has faded out
        if (tb > 300f) return;
        final Shape sh = shape(s, t);
        // the fireball tints the ground light while it is hot
        final Billows b = c.billows;
        b.light.groundColor = Geo.mix(b.light.groundColor, 0xff8a3a,
                class_3532.method_15363(sh.heat * 0.85f, 0f, 1f));
        // Density fades between 200 and 300 s, meeting the cutoff above.
        float density = 1f - Ease.smooth(Ease.span(tb, 200f, 300f));
        long seed = s.seed;
        cap(c, b, sh, tb, density, seed);
        stem(c, b, sh, tb, density, seed + 1);
        surge(c, b, sh, tb, density, seed + 2);
        fireball(c, b, sh, tb, seed + 3);
    }

    /**
     * The cap's boundary and its outward normal, in the (ρ, η) plane. θ=0 is
     * the crown, θ=π/2 the side, θ>π/2 the underside toward the stem.
     * out receives ρ, η and the normal's ρ and η parts.
     */
    static void profile(Shape sh, float theta, float[] out) {
        float rho = rho(sh, theta), eta = eta(sh, theta);
        // outward normal perpendicular to the boundary tangent (central differences)
        float d = 0.012f;
        // Samples are clamped to [0, π] so the differences never step past the crown or the
        // bottom.
        float dr = rho(sh, Math.min(3.1415927f, theta + d)) - rho(sh, Math.max(0f, theta - d));
        float de = eta(sh, Math.min(3.1415927f, theta + d)) - eta(sh, Math.max(0f, theta - d));
        float nr = -de, ne = dr;
        float len = class_3532.method_15355(nr * nr + ne * ne);
        // Where the tangent vanishes, the normal points straight up on the upper half and straight
        // down on the underside.
        if (len < 1e-6f) { nr = 0; ne = class_3532.method_15362(theta) >= 0 ? 1 : -1; }
        else { nr /= len; ne /= len; }
        out[0] = rho; out[1] = eta; out[2] = nr; out[3] = ne;
    }

    private static float rho(Shape sh, float theta) {
        float q = Math.max(0f, class_3532.method_15374(theta));
        // The exponents are 1/1.3 above the side and 1/1.1 below it. A power under 1 on sin θ
        // pushes the profile outward into a squarer shoulder.
        float cap = (float)Math.pow(q, theta < 1.5707964f ? 0.7692307829856873 : 0.9090908765792847);
        // round = 1 gives plain sin θ, so together with eta the profile is an ellipse with radii
        // capR and capT.
        return sh.capR * class_3532.method_16439(sh.round, cap, q);
    }

    private static float eta(Shape sh, float theta) {
        float c = class_3532.method_15362(theta), q = Math.max(0f, class_3532.method_15374(theta));
        // The underside is shallower than the crown: straight down (θ = π) it reaches only 0.45
        // capT below the centre, deepening toward the side with q².
        float flat = c >= 0f ? (float)Math.pow(c, 0.7692307829856873)
                : -(float)Math.pow(-c, 0.9090908765792847) * (0.45f + 0.9f * q * q);
        // pulls the sides of the cap down
        flat -= 0.1f * q * q * q * q * q * q;
        return sh.capT * class_3532.method_16439(sh.round, flat, c);
    }

    // ── the cap: a filled core and three layers of surface billows ──────────

    private static void cap(WorldCanvas c, Billows b, Shape sh, float tb, float density, long seed) {
        if (sh.capR < 1f) return;
        // The generator is re-seeded from the strike's seed on every call, so each billow keeps
        // its random values from frame to frame. The volume puffs and the three skin layers draw
        // from this one generator in turn, so changing a count or the order of layers reshuffles
        // every later billow.
        class_5819 r = class_5819.method_43049(seed * 31 + 7);
        float[] p = new float[4];
        // filler puffs spread through the cap's volume
        final int volume = 150;
        for (int i = 0; i < volume; i++) {
            // The cube root pushes puffs toward the rim: half of them lie beyond 0.79 of the 0.78
            // capR disc.
            float w = (float)Math.cbrt(r.method_43057()) * 0.78f;
            float u = (r.method_43057() * 2f - 1f) * 0.45f;
            float a = r.method_43057() * 6.2831855f + (r.method_43057() - 0.5f) * 0.004f * tb;
            float sz = sh.capT * (0.50f + 0.16f * r.method_43057());
            int v = r.method_43048(16);
            float angle = (r.method_43057() - 0.5f) * 1.4f;
            double h = sh.capY + u * sh.capT;
            double x = sh.x + sh.driftX(h) + class_3532.method_15362(a) * w * sh.capR;
            double z = sh.z + sh.driftZ(h) + class_3532.method_15374(a) * w * sh.capR;
            // The normal comes from an ellipsoid stretched by w/0.70 across and 2u up. The 1e-4
            // keeps a centre puff from dividing by zero.
            float rr = w / 0.70f, ln = class_3532.method_15355(rr * rr + u * u * 4) + 1e-4f;
            puff(c, b, sh, tb, x, sh.y + h, z, sz, angle, v,
                    class_3532.method_15362(a) * rr / ln, u * 2 / ln, class_3532.method_15374(a) * rr / ln,
                    0.5f + 0.5f * u, 0f, 0.55f, density);
        }
        // the surface: layers of billows on the cap's profile, from coarse to fine
        skin(c, b, sh, r, tb, density, p, 640, 0.44f, 0.50f, 0.50f, 0.78f, 1f); // coarse outer relief
        skin(c, b, sh, r, tb, density, p, 760, 0.24f, 0.25f, 0.80f, 0.90f, 1f); // middle relief
        skin(c, b, sh, r, tb, density, p, 420, 0.12f, 0.05f, 1.0f, 1.0f, 0.55f); // inner roll, bright

    }

    /** One layer of surface billows rolling down the cap from the crown over time.
     *  depth pulls the billows inward along the normal; outer and sky tune the
     *  shading; reach is how far down the cap the layer goes. */
    private static void skin(WorldCanvas c, Billows b, Shape sh, class_5819 r, float tb,
                             float density, float[] p, int count, float size, float depth,
                             float outer, float sky, float reach) {
        // A round cap rolls 0.0048 of the profile per second and a flat one 0.012, which is one
        // full pass in about 83 seconds.
        final float roll = 0.012f * (1f - 0.6f * sh.round);
        for (int i = 0; i < count; i++) {
            // Every draw for a billow happens before the continue below, so skipped billows do not
            // shift the stream for the ones after them.
            float w0 = r.method_43057();                          // position, set at birth
            float a = r.method_43057() * 6.2831855f + (r.method_43057() - 0.5f) * 0.004f * tb;
            float sz = 0.75f + 0.5f * r.method_43057();
            int v = r.method_43048(16);
            float angle = (r.method_43057() - 0.5f) * 1.2f + (r.method_43057() - 0.5f) * 0.03f * tb;
            float spin = r.method_43057() * 6.2831855f;
            // billows roll down from the crown and wrap back around to it
            float w = (w0 + roll * tb) % 1f;
            if (w > reach) continue;   // the layer only covers the cap down to reach
            // acos(1 - 2w) makes cos θ uniform, spreading billows evenly over a sphere's area: w =
            // 0 is the crown, 0.5 the side, 1 the bottom. The inner layer's reach of 0.55 stops at
            // about 96 degrees, just under the side.
            float th = (float)Math.acos(1f - 2f * w);
            profile(sh, th, p);
            // fade in at the crown and out near the bottom of the roll
            float rise = Ease.span(w, 0f, 0.03f), fade = rise * (1f - Ease.span(w, 0.93f, 0.995f));
            float s = sh.capT * size * sz * (0.93f + 0.07f * class_3532.method_15374(tb * 0.3f + spin));
            float down = depth * s + (1f - rise) * s * 0.8f;
            float rho = p[0] - p[2] * down, eta = p[1] - p[3] * down;   // pushed inward along the normal
            double h = sh.capY + eta;
            double x = sh.x + sh.driftX(h) + class_3532.method_15362(a) * rho,
                    z = sh.z + sh.driftZ(h) + class_3532.method_15374(a) * rho;
            float topness = 0.5f + 0.5f * class_3532.method_15362(th);
            puff(c, b, sh, tb, x, sh.y + h, z, s, angle, v,
                    class_3532.method_15362(a) * p[2], p[3], class_3532.method_15374(a) * p[2],
                    topness, outer, sky * (0.8f + 0.2f * p[3]), density * fade);
        }
    }

    /**
     * One billow on the cap. Its colour goes from soot to brown and then
     * whitens with age, the outer tops first; it glows while the cloud is hot.
     */
    private static void puff(WorldCanvas c, Billows b, Shape sh, float tb, double x, double y, double z,
                             float size, float angle, int variant,
                             float nx, float ny, float nz,
                             float topness, float outer, float sky, float alpha) {
        if (alpha <= 0.01f) return;
        int smoke = Geo.mix(SOOT, BROWN, Ease.span(tb, 1f, 5f));
        // outer tops whiten first, the inner layers later
        float white = Ease.smooth(class_3532.method_15363(
                (tb - 4f + 8f * topness * outer - 3f * (1f - outer)) / 13f, 0f, 1f));
        // With outer = 0, as the volume puffs use, whitening runs from 7 to 20 s. A crown billow
        // with topness and outer at 1 has already begun at tb = 0.
        int albedo = Geo.mix(smoke, WHITE, white);
        // Since heat stays at or below 1, a larger exponent makes outer tops stop glowing sooner,
        // and the last factor dims the outer layers.
        float glow = (float)Math.pow(sh.heat, 0.5f + 2.2f * topness * outer) * (1f - 0.6f * outer);
        glow = Math.max(glow, 1f - Ease.span(tb, 1.2f, 3.5f));
        float hot = class_3532.method_15363(sh.heat * 1.15f - 0.22f * outer, 0f, 1f);
        // sunlight traced through the cloud from just outside the billow
        float sun = sunlight(sh, b.light.toSun, x + nx * size * 0.5, y + ny * size * 0.5, z + nz * size * 0.5);
        b.cloud(c, x, y, z, size, angle, variant, Geo.argb(Math.min(1f, alpha), albedo),
                nx, ny, nz, sun, sky, glow, hot);
    }

    // ── the stem: core puffs up the axis, then surface billows rising along it ─

    /** Stem radius at fractional height a∈[0,1]: wider at the foot and
     *  flared under the cap. */
    private static float stemWidth(Shape sh, float a) {
        // b is (1 - a)^4, so the foot is 1.8 stemR wide and the widening dies off quickly above
        // it.
        float b = (1f - a) * (1f - a); b *= b;        // widening toward the foot
        float g = Ease.smooth(class_3532.method_15363((a - 0.78f) / 0.22f, 0f, 1f));
        return sh.stemR * (1f + 0.8f * b + 0.55f * g * g);
    }

    private static void stem(WorldCanvas c, Billows b, Shape sh, float tb, float density, long seed) {
        if (sh.reach <= 1f) return;                    // the stem has not risen yet
        // As in the cap, each puff draws all its values before the reach test, keeping the stream
        // aligned while the stem rises.
        class_5819 r = class_5819.method_43049(seed * 31 + 11);
        float rise = 0.02f;
        Vector3f sun = b.light.toSun;
        // core puffs spaced evenly up the axis
        for (int i = 0; i < 60; i++) {
            float a0 = (i + r.method_43057()) / 60f;
            float a = r.method_43057() * 6.2831855f;
            int v = r.method_43048(16);
            float angle = (r.method_43057() - 0.5f) * 1.4f;
            double h = a0 * sh.stemTop;
            if (h > sh.reach) continue;                 // not risen this far yet
            float R = stemWidth(sh, a0);
            double x = sh.x + sh.driftX(h) + class_3532.method_15362(a) * R * 0.30f;
            double z = sh.z + sh.driftZ(h) + class_3532.method_15374(a) * R * 0.30f;
            stemPuff(c, b, sh, tb, x, sh.y + h, z, R * 0.75f, angle, v,
                    class_3532.method_15362(a), 0f, class_3532.method_15374(a), a0, 0.35f,
                    density * Ease.span(a0, 0f, 0.04f), sun);
        }
        for (int layer = 0; layer < 2; layer++) {
        int folds = layer == 0 ? 280 : 300;         // overlapping billows along the skin
        float size = layer == 0 ? 0.62f : 0.34f;    // then finer relief inside them
        // surface billows rising slowly up the stem and wrapping back to the foot
        for (int i = 0; i < folds; i++) {
            float a0 = r.method_43057();
            float phi = r.method_43057() * 6.2831855f + (r.method_43057() - 0.5f) * 0.006f * tb;
            float out = 0.70f + 0.16f * r.method_43057();   // distance from the axis, as a share of the radius
            float sz = 0.8f + 0.4f * r.method_43057();
            int v = r.method_43048(16);
            float angle = (r.method_43057() - 0.5f) * 1.2f;
            // At 0.02 per second a billow climbs the full stem in 50 s before wrapping back to the
            // foot.
            float a = (a0 + rise * tb) % 1f;
            double h = a * sh.stemTop;
            if (h > sh.reach) continue;
            float R = stemWidth(sh, a);
            // the normal tilts with the slope of the stem's outline
            float sp = (stemWidth(sh, Math.min(1f, a + 0.02f)) - stemWidth(sh, Math.max(0f, a - 0.02f)))
                    / (0.04f * Math.max(1f, sh.stemTop));
            // Where the stem widens upward, under the cap, the normal tilts down; where it
            // narrows, at the foot, it tilts up. The max(1, ...) above keeps a stem top near zero
            // from blowing up the slope.
            float ny = -sp, nn = class_3532.method_15355(1 + ny * ny);
            double x = sh.x + sh.driftX(h) + class_3532.method_15362(phi) * R * out,
                    z = sh.z + sh.driftZ(h) + class_3532.method_15374(phi) * R * out;
            float fade = Ease.span(a, 0f, 0.05f) * (1f - Ease.span(a, 0.90f, 0.995f));
            stemPuff(c, b, sh, tb, x, sh.y + h, z, R * size * sz, angle, v,
                    class_3532.method_15362(phi) / nn, ny / nn, class_3532.method_15374(phi) / nn, a,
                    layer == 0 ? 0.70f : 0.85f, density * fade, sun);
        }
        }
    }

    private static void stemPuff(WorldCanvas c, Billows b, Shape sh, float tb, double x, double y, double z,
                                 float size, float angle, int variant, float nx, float ny, float nz,
                                 float a, float sky, float alpha, Vector3f sun) {
        if (alpha <= 0.01f) return;
        // dust that whitens with age, the upper stem more than the foot
        float risen = Ease.smooth(class_3532.method_15363((tb - 6f) / 16f, 0f, 1f))
                * Ease.smooth(class_3532.method_15363(a * 1.3f, 0f, 1f));
        int albedo = Geo.mix(DUST, WHITE, 0.25f + 0.75f * risen);
        float glow = sh.heat * sh.heat * Ease.span(a, 0.7f, 1f) * 0.45f;   // the top glows while hot
        float lit = sunlight(sh, sun, x + nx * size * 0.5, y + ny * size * 0.5, z + nz * size * 0.5);
        b.cloud(c, x, y, z, size, angle, variant, Geo.argb(Math.min(1f, alpha), albedo),
                nx, ny, nz, lit, sky, glow, sh.heat * 0.7f);
    }

    // ── the surge: a ground ring flowing out under the cloud, fading ─────────

    private static void surge(WorldCanvas c, Billows b, Shape sh, float tb, float density, long seed) {
        float on = Ease.span(tb, 0.8f, 3.0f) * (1f - Ease.span(tb, 90f, 220f)) * density;  // long, thin tail
        if (on <= 0f) return;
        class_5819 r = class_5819.method_43049(seed * 31 + 13);
        // the surge follows the blast front, capped at 1.35 blast radii
        float reach = Math.min(1.35f, Timings.TsarBomba.front(Math.max(0f, tb - 0.8f)) * 0.6f) * sh.r;
        // the billows grow over the first seconds
        float grown = 0.5f + 0.5f * Ease.span(tb, 1f, 14f);
        // The reach is 0.6 of the front's value counted from 0.8 s, in blast radii.
        Vector3f sun = b.light.toSun;
        // the outer ring, spaced evenly around the circle
        int ring = 300;
        for (int i = 0; i < ring; i++) {
            // One billow per equal slice of the circle, jittered inside its slice, so the ring has
            // no gaps.
            float a = (i + r.method_43057()) / ring * 6.2831855f;
            float rr = reach * (0.72f + 0.30f * r.method_43057());
            float sz = sh.r * (0.04f + 0.03f * r.method_43057()) * grown;
            int v = r.method_43048(16);
            float angle = (r.method_43057() - 0.5f) * 1.2f;
            float lift = r.method_43057();
            double x = sh.x + class_3532.method_15362(a) * rr, z = sh.z + class_3532.method_15374(a) * rr;
            double y = c.ground(x, z, sh.y) + sz * (0.15f + 0.35f * lift);
            float lit = sunlight(sh, sun, x, y + sz * 0.5, z);
            // thinner toward the far edge
            float trail = 1f - 0.55f * class_3532.method_15363(rr / (1.35f * sh.r), 0f, 1f);
            // trail falls to 0.45 at 1.35 blast radii, the surge's limit.
            b.cloud(c, x, y, z, sz, angle, v, Geo.argb(0.80f * on * trail, DUST),
                    class_3532.method_15362(a) * 0.7f, 0.7f, class_3532.method_15374(a) * 0.7f, lit, 0.85f, 0f, 0f);
        }
        // larger puffs filling the disc inside the ring
        for (int i = 0; i < 110; i++) {
            float a = r.method_43057() * 6.2831855f;
            // The square root spreads puffs evenly over the disc's area.
            float rr = reach * 0.75f * class_3532.method_15355(r.method_43057());
            float sz = sh.r * (0.06f + 0.04f * r.method_43057()) * grown;
            int v = r.method_43048(16);
            float angle = (r.method_43057() - 0.5f) * 1.2f;
            double x = sh.x + class_3532.method_15362(a) * rr, z = sh.z + class_3532.method_15374(a) * rr;
            double y = c.ground(x, z, sh.y) + sz * 0.35f;
            float lit = sunlight(sh, sun, x, y + sz * 0.5, z);
            b.cloud(c, x, y, z, sz, angle, v, Geo.argb(0.70f * on, DUST),
                    0f, 1f, 0f, lit, 0.80f, 0f, 0f);
        }
    }

    // ── the fireball: hot billows filling the young cap ─────────────────────

    private static void fireball(WorldCanvas c, Billows b, Shape sh, float tb, long seed) {
        float on = 1f - Ease.span(tb, 1.5f, 6.0f);
        if (on <= 0f || sh.capR < 1f) return;
        class_5819 r = class_5819.method_43049(seed * 31 + 17);
        final double cy = sh.y + sh.capY;          // the cap's centre
        final int balls = 90;
        for (int i = 0; i < balls; i++) {
            float u = r.method_43057() * 2f - 1f, a = r.method_43057() * 6.2831855f;
            float rr = sh.capR * (float)Math.cbrt(r.method_43057()) * 0.85f;
            float sz = sh.capR * (0.30f + 0.25f * r.method_43057());
            int v = r.method_43048(16);
            float spin = r.method_43057() * 6.2831855f;
            float sn = class_3532.method_15355(1 - u * u);
            // Heights are scaled by capT/capR so the fireball fills the flattened cap rather than
            // a sphere.
            double x = sh.x + class_3532.method_15362(a) * sn * rr, y = cy + u * rr * (sh.capT / sh.capR),
                    z = sh.z + class_3532.method_15374(a) * sn * rr;
            // hottest at the centre; the outer shell reads as the glowing skin
            float core = 1f - rr / (sh.capR * 0.85f);
            // core is 1 at the centre and 0 at 0.85 capR, the farthest a ball can sit.
            int tint = Geo.mix(0xE84A12, Geo.mix(0xFFB848, 0xFFF4DC, Ease.span(on, 0.5f, 1f)),
                    0.3f + 0.7f * core);
            b.fire(c, x, y, z, sz, spin + tb * 0.4f, v, Geo.argb(on * (0.4f + 0.4f * core), tint));
        }
    }

    // ── the front: a dust wall rolling out along the ground ─────────────────

    /** The blast front's dust wall. Near ground zero it is two rows of
     *  billows around the whole ring; past 1.8 blast radii it hands over to
     *  the far front. */
    public static void front(WorldCanvas c, ClientStrike s, float t) {
        float r = TsarBombaFx.radius(s);
        float sf = TsarBombaFx.front(s, t);
        float outer = r * 2f;
        // The near front starts one second after the cloud's clock.
        if (t < 27.5f) return;
        final class_243 gz = TsarBombaFx.groundZero(s);
        float on = Ease.span(t, 27.5f, 28.1f);
        // Between 1.8 and 2.2 blast radii both fronts are drawn, the far one fading in as the near
        // one fades out.
        if (sf > outer * 0.9f) {
            farFront(c, s, t, sf, r, gz, on * Ease.span(sf, outer * 0.9f, outer * 1.1f));
        }
        if (sf > outer * 1.1f) return;
        float fade = on * (1f - Ease.span(sf, outer * 0.9f, outer * 1.1f));
        // the wall lowers as it spreads out
        float height = 12f + 22f * Math.max(0f, 1f - sf / r * 0.45f);
        // The near wall is 34 blocks tall at ground zero and bottoms out at 12 once the front
        // passes about 2.2 blast radii.
        final Billows b = c.billows;
        final Vector3f sun = b.light.toSun;
        final Shape sh = shape(s, t);
        class_5819 rand = class_5819.method_43049(s.seed * 31 + 19);
        int count = 260;
        // row 0 is the leading edge, row 1 the taller, thinner body trailing it
        for (int row = 0; row < 2; row++) {
            for (int i = 0; i < count; i++) {
                float a = (i + rand.method_43057() * 0.8f) / count * 6.2831855f;
                float back = rand.method_43057();
                float grow = 0.8f + 0.4f * rand.method_43057();
                int v = rand.method_43048(16);
                float angle = (rand.method_43057() - 0.5f) * 1.4f;
                // Row 0 lies up to 0.6 wall heights behind the front and row 1 between 0.8 and 1.8
                // behind. Cells that would fall back past ground zero are dropped.
                float d = sf - (row == 0 ? back * height * 0.6f : height * (0.8f + back));
                if (d <= 0f) continue;
                double x = gz.field_1352 + class_3532.method_15362(a) * d,
                        z = gz.field_1350 + class_3532.method_15374(a) * d;
                float sz = height * (row == 0 ? 0.75f : 1.05f) * grow + d * 0.006f;
                double y = c.ground(x, z, s.surfaceY) + sz * (row == 0 ? 0.45f : 0.75f);
                float lit = sunlight(sh, sun, x, y + sz, z);
                b.cloud(c, x, y, z, sz, angle, v, Geo.argb((row == 0 ? 0.8f : 0.45f) * fade, DUST),
                        class_3532.method_15362(a) * 0.8f, 0.6f, class_3532.method_15374(a) * 0.8f,
                        lit, 0.85f, 0f, 0f);
            }
        }
    }

    // ── the front at distance: billows on the far ring, coarser with distance ─

    /**
     * How far the far front is drawn: what Distant Horizons renders, at
     * least SIGHT and at most 16384 blocks.
     */
    private static double sight() {
        return Math.max(SIGHT, Math.min(DistantHorizonsView.sight(), 16_384));
    }

    /** The land level around the camera: the median of five ground samples. */
    private static double landAround(WorldCanvas c, class_243 cam) {
        double[] y = new double[5]; int n = 0;
        for (int i = 0; i < 5; i++) {
            // Four samples 96 blocks out at right angles, plus one under the camera.
            double a = i * 1.5707964f, rr = i == 4 ? 0.0 : 96.0;
            double g = c.ground(cam.field_1352 + Math.cos(a) * rr, cam.field_1350 + Math.sin(a) * rr, Double.NaN);
            if (!Double.isNaN(g)) y[n++] = g;
        }
        // With no loaded sample, the land is taken as 2 blocks below the camera.
        if (n == 0) return cam.field_1351 - 2.0;
        Arrays.sort(y, 0, n);
        // With an even count this picks the upper of the two middle samples.
        return y[n / 2];
    }

    private static double groundFar(WorldCanvas c, double x, double z, double fallback) {
        double g = c.ground(x, z, Double.NaN);
        return Double.isNaN(g) ? DistantHorizonsView.ground(x, z, fallback) : g;
    }

    /**
     * The front beyond the loaded world. The ring is split into 2^m cells;
     * each cell has a level (its index's trailing zero bits), and cells far
     * from the camera are only drawn when their level is coarse enough, so
     * the billows grow with distance and their count stays bounded. Only the
     * arc within sight of the camera is drawn.
     */
    private static void farFront(WorldCanvas c, ClientStrike s, float t, double sf, float r,
                                 class_243 gz, float on) {
        if (on <= 0f || sf < 1.0) return;
        class_243 cam = c.camera;
        double cx = cam.field_1352 - gz.field_1352, cz = cam.field_1350 - gz.field_1350;
        double d = Math.sqrt(cx * cx + cz * cz);
        double sight = sight();
        // |sf - d| is the camera's distance to the nearest point of the ring.
        if (Math.abs(sf - d) > sight) return;              // the ring is out of sight

        // the arc of this ring inside the sight circle (law of cosines)
        double half = d < 1.0 ? Math.PI
                : Math.acos(class_3532.method_15350((sf * sf + d * d - sight * sight) / (2.0 * sf * d), -1.0, 1.0));
        // half is the half-angle of the arc inside the sight circle, from sight² = sf² + d² -
        // 2·sf·d·cos(half). Clamping to [-1, 1] gives π when the sight circle holds the whole
        // ring. For sf = d = 3000 and sight = 2400 the cosine is 0.68, about 47 degrees each way.
        // A camera within a block of ground zero takes the full circle because the angle toward it
        // is undefined there.
        double toward = Math.atan2(cz, cx);

        // number of cells around the ring: about one per six blocks of circumference
        int m = class_3532.method_15340(class_3532.method_15357(Math.log(6.2831855f * sf / 6.0) / Math.log(2)), 3, 38);
        // m is the floor of log2 of the circumference over 6 blocks, clamped to 3..38, so spacing
        // normally stays between 6 and 12 blocks. For sf = 3000 the circumference is about 18850,
        // giving m = 11, 2048 cells and a spacing of about 9.2.
        long all = 1L << m;
        double step = 6.2831855f / all;
        // fresh is 0 at a spacing of 6 and 1 from 7.8 up. When m steps up and the spacing halves,
        // the new odd cells therefore start invisible instead of popping in.
        double spacing = step * sf;

        // the finest cells fade in as the ring grows; the wall lowers and thins with distance
        float fresh = (float) class_3532.method_15350((spacing / 6.0 - 1.0) / 0.3, 0.0, 1.0);
        float k = (float)(sf / r);
        // At 2 blast radii the far wall is 14.2 blocks tall and at 8 radii 7.1, never under 4.
        // thick is 1 at 2 radii and reaches its 0.55 floor at about 11 radii.
        float height = Math.max(4f, 14.2f * class_3532.method_15355(2f / k));
        float thick = Math.max(0.55f, (float)Math.pow(2f / k, 0.35));

        double fallback = landAround(c, cam);
        final Billows b = c.billows;
        final Vector3f sun = b.light.toSun;
        final Shape sh = shape(s, t);

        // from and to can be negative or past the cell count; floorMod below maps each j back to a
        // place in [0, 2^m).
        long from = (long)Math.floor((toward - half) / step);
        long to = (long)Math.ceil((toward + half) / step);
        // If the visible arc spans more than 40000 cells, nothing of the far front is drawn in
        // this call.
        if (to - from > 40_000) return;
        for (long j = from; j <= to; j++) {
            double theta = j * step;
            double ux = Math.cos(theta), uz = Math.sin(theta);
            double px = gz.field_1352 + ux * sf, pz = gz.field_1350 + uz * sf;
            double dist = Math.sqrt((px - cam.field_1352) * (px - cam.field_1352)
                    + (pz - cam.field_1350) * (pz - cam.field_1350));
            if (dist > sight) continue;

            // the level needed at this distance: one more for every doubling past 80 blocks
            double need = Math.max(0.0, Math.log(Math.max(dist, 1.0) / 80.0) / Math.log(2.0));
            // this cell's own level; cell 0 counts as the coarsest
            long place = Math.floorMod(j, all);
            // A cell's level is the count of trailing zero bits in its place: place 12 (binary
            // 1100) is level 2, and every odd place is level 0. Place 0 is given 62 so it passes
            // at any distance. need above is 0 out to 80 blocks and rises by one per doubling, 1
            // at 160 and 3 at 640.
            int level = place == 0 ? 62 : Long.numberOfTrailingZeros(place);
            // Cells whose level is at least need are kept whole, cells up to one level short of it
            // fade, and the rest are skipped. Level 0 cells are also scaled by fresh.
            float keep = (float)class_3532.method_15350(level + 1.0 - need, 0.0, 1.0) * (level == 0 ? fresh : 1f);
            if (keep <= 0.01f) continue;
            // per-cell random values keyed to the cell's place on the ring, so they stay put
            long key = 0x7A5E000000000L + (place << 40 - m);
            // The shift binds looser than the minus, so place moves up by 40 - m bits. The result
            // is the cell's angle as a share of 2^40, and it does not change when m grows. With m
            // = 10, place 3 gives 3 << 30. After m becomes 11 the same angle is place 6, and 6 <<
            // 29 is the same key, so a surviving cell keeps its size, angle and drop.
            float sz = 0.80f + 0.4f * s.hash(key);
            int v = (int)(s.hash(key + 1) * 16);
            float angle = (s.hash(key + 2) - 0.5f) * 1.4f;
            float drop = s.hash(key + 3) * height * 0.5f;      // how far the cell trails the front
            // at least as wide as the spacing of the level drawn here, so no gaps open
            double coarse = spacing * Math.pow(2.0, Math.max(0.0, need));
            float wide = (float)Math.max(height * 0.8, coarse * 1.3) * sz;
            float high = Math.min(wide, (float)Math.max(height * 0.8, dist * 0.02) * (0.75f + 0.25f * sz));
            double gx = gz.field_1352 + ux * (sf - drop), gz2 = gz.field_1350 + uz * (sf - drop);
            double y = groundFar(c, gx, gz2, fallback) + high * 0.45;
            float lit = sunlight(sh, sun, gx, y + high, gz2);
            b.cloud(c, gx, y, gz2, wide, high / wide, angle * high / wide, v,
                    Geo.argb(0.75f * thick * keep * on, DUST),
                    (float)ux * 0.8f, 0.6f, (float)uz * 0.8f, lit, 0.85f, 0f, 0f);
        }
    }

    // ── the fires: smoke plumes rising under the breeze ─────────────────────

    /** Fire plumes scattered inside the blast radius, lit shortly after the
     *  front has passed them. */
    public static void fires(WorldCanvas c, ClientStrike s, float t) {
        float tb = t - 26.5f;
        if (t < 29f || tb > 260f) return;
        final float r = TsarBombaFx.radius(s);
        final class_243 gz = TsarBombaFx.groundZero(s);
        final Billows b = c.billows;
        final Shape sh = shape(s, t);
        final Vector3f sun = b.light.toSun;
        final int plumes = 22;
        for (int i = 0; i < plumes; i++) {
            // The square root spreads plumes evenly over the disc, out to 0.95 blast radii.
            double rr = r * 1.0f * Math.sqrt(s.hash(9400 + i)) * 0.95;
            float ang = s.hash(9500 + i) * 6.2831855f;
            // A plume lights 1.5 s after the front reaches its distance, counted from the front's
            // 27.5 s start.
            float lite = 27.5f + Timings.TsarBomba.arrival((float)(rr / r)) + 1.5f;  // just after the front passes
            if (t < lite) continue;
            double x0 = gz.field_1352 + Math.cos(ang) * rr, z0 = gz.field_1350 + Math.sin(ang) * rr;
            double y0 = c.ground(x0, z0, s.surfaceY);
            float age = t - lite, grow = 30f + 60f * s.hash(9600 + i);
            float life = Ease.span(age, 0f, 4f) * (1f - Ease.span(tb, 180f, 260f));
            // smoke puffs cycling up the plume
            for (int k = 0; k < 9; k++) {
                // A puff climbs the plume in about 16.7 s; k/9 staggers the nine evenly and the
                // hash offsets each plume.
                float f = (age * 0.06f + k / 9f + s.hash(9650 + i)) % 1f;
                float sz = 6.0f + grow * 0.45f * f, lift = f * grow * 1.6f;
                // the smoke drifts with the wind as it rises
                double x = x0 + sh.windX * lift * 0.5, z = z0 + sh.windZ * lift * 0.5;
                // The fade rises over the first 8% of the climb, then falls linearly to zero at
                // the top.
                float fade = 0.6f * life * Ease.span(f, 0f, 0.08f) * (1f - f);
                float lit = sunlight(sh, sun, x, y0 + lift + sz, z);
                b.cloud(c, x, y0 + 2 + lift, z, sz, s.hash(9700 + i * 11 + k) * 6 + age * 0.05f, i + k,
                        Geo.argb(fade, SMOKE), 0f, 1f, 0f, lit, 0.75f, 0f, 0f);
            }
            b.fire(c, x0, y0 + 1.0 + 0.5, z0, 3.5f + 1.5f * s.hash(9800 + i), age * 1.3f, i,
                    Geo.argb(0.75f * life, 0xFFB048));
        }
    }

    // ── the sun: light traced through the cloud ─────────────────────────────

    /**
     * Marches six steps from the point toward the sun, sums the cloud's
     * density along the way and returns the Beer–Lambert transmittance.
     */
    static float sunlight(Shape sh, Vector3f toSun, double x, double y, double z) {
        // Before the cap exists, every point is fully lit.
        if (sh.capR < 1f) return 1f;
        // Six steps of 0.3 times the larger of capR and the stem's diameter reach 1.8 times that
        // toward the sun.
        final float step = Math.max(sh.capR, sh.stemR * 2f) * 0.30f;
        double tau = 0.0;
        for (int i = 1; i <= 6; i++) {
            tau += density(sh, x + toSun.x * step * i, y + toSun.y * step * i, z + toSun.z * step * i);
        }
        // A summed density of 1 leaves exp(-0.9), about 0.41 of the light.
        return (float)Math.exp(-tau * 0.9);
    }

    /** Rough density of the cloud at a point, 1 at the core falling to 0 at
     *  the edge: an ellipsoid for the cap and a cylinder for the risen stem,
     *  both leaning with the wind. */
    private static float density(Shape sh, double px, double py, double pz) {
        double h = py - sh.y;
        double cx = px - sh.x - sh.driftX(h), cz = pz - sh.z - sh.driftZ(h);
        double across = Math.sqrt(cx * cx + cz * cz);
        // inside the cap's ellipsoid
        double ex = across / (sh.capR * 0.92), ey = (h - sh.capY) / Math.max(1.0, sh.capT * 0.80);
        // The cap's ellipsoid is 0.92 capR across and 0.80 capT tall; the max(1, ...) guards a
        // near-zero capT.
        double d = Math.max(0.0, 1.0 - ex * ex - ey * ey);
        // inside the stem's cylinder
        if (h > 0 && h < Math.min(sh.stemTop, sh.reach)) {
            // The cylinder counts only up to the lower of the stem's top and how far it has risen,
            // so stem that has not risen yet casts no shadow.
            double sr = across / (sh.stemR * 0.90);
            d = Math.max(d, 1.0 - sr * sr);
        }
        return (float) d;
    }
}
