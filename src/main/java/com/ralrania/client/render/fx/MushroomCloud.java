package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.WorldCanvas;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * Animated mushroom cloud drawn from translucent {@link Billows} smoke and fire puffs: an early fireball, a brief
 * condensation shell, the rolling cap, the stem, a ground dust surge, condensation rings and lightning flashes in
 * the cap.
 */
public final class MushroomCloud {

    /** Length of the effect, in the same units as {@code t}. */
    public static final float LIFE = 84.0F;
    private static final int SOOT = 0x1E1917;
    private static final int SMOKE = 0x988A80;
    private static final int STEM = 0x8C7C6C;
    private static final int DUST_SHADOW = 0x34291F;
    private static final int DUST = 0xB49878;
    private static final int PALE = 0xE8E4E0;
    private static final int EMBER = 0xE84A12;
    private static final int FLAME = 0xFFB848;
    private static final int WHITE = 0xFFF4DC;

    private MushroomCloud() {}

    /** Final height of the cloud for the given blast size, clamped to a fixed range. */
    public static float height(float size) { return class_3532.method_15363(size * 5.5F, 520.0F, 900.0F); }

    /** Renders the whole cloud at [t], deterministic per [seed], anchored over [base] (the burst foot). */
    public static void draw(WorldCanvas c, class_243 base, float size, float t, long seed) {
        // Outside 0..LIFE nothing is drawn, so callers can pass any time without checking it
        // first.
        if (t < 0 || t > LIFE) { return; }
        final Billows b = c.billows;
        // Example: size 100 gives 550; size 50 gives 275, raised to 520; size 200 gives 1100,
        // capped at 900.
        final float top = height(size);
        final float heat = (float) Math.exp(-t / 6.5);                   // heat, decays quickly
        final float risePos = 1.0F - (float) Math.exp(-t / 8.5);         // rise progress of the cap
        final float capY = top * (0.14F + 0.86F * risePos);                // cap height above the base
        // Example with top 600 at t 10: capY is 600 * (0.14 + 0.86 * 0.692) ≈ 441, and capR is 600
        // * (0.10 + 0.22 * 0.632) + 10.8 ≈ 154. The last term keeps the cap widening after the
        // exponential part levels off.
        final float capR = top * (0.10F + 0.22F * (1.0F - (float) Math.exp(-t / 10.0))) + top * 0.0018F * t;
        final float tube = capR * 0.52F;
        // Every later layer multiplies its alpha by sink, so the whole cloud fades together.
        final float sink = 1.0F - Ease.span(t, 46, LIFE);                // fades everything out towards the end
        final class_5819 r = class_5819.method_43049(seed);
        // The wind angle is the first value drawn from r, so it stays fixed for a given seed.
        final float wa = r.method_43057() * 6.2831855F;                   // wind direction
        final double wx = class_3532.method_15362(wa);
        final double wz = class_3532.method_15374(wa);
        // Layers shift downwind by wx/wz * shear * height * 0.15. Example: at t 20 shear is 0.7,
        // so a cap 500 high sits 52.5 downwind.
        final float shear = 0.035F * t;                                    // wind lean grows with time
        // layers
        fireball(c, b, base, top, t, r.method_43055());
        wilson(c, b, base, top, t, r.method_43055());
        // The conditional draws come after fireball and wilson, so skipping them early does not
        // shift those two seeds.
        if (t > 0.6F) {
            cap(c, b, base, top, capY, capR, tube, t, heat, sink, shear, wx, wz, r.method_43055());
            stem(c, b, base, top, capY, capR, tube, t, heat, sink, shear, wx, wz, r.method_43055());
            surge(c, b, base, top, t, sink, r.method_43055());
            rings(c, b, base, top, capY, capR, tube, t, sink, shear, wx, wz, r.method_43055());
        }
        // Lightning is seeded from the raw seed rather than r, so it does not depend on how many
        // values the layers above drew.
        lightning(c, b, base, capY, capR, tube, t, shear, wx, wz, seed);
    }

    private static double dist(WorldCanvas c, double x, double y, double z) {
        final double dx = x - c.camera.field_1352, dy = y - c.camera.field_1351, dz = z - c.camera.field_1350;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Draws one smoke puff shaded from two sky samples along its normal: a brighter upper half and a darker lower
     * half, optionally tinted by a glow. Puffs that are almost fully transparent are skipped.
     */
    private static void puff(WorldCanvas c, Billows b, double px, double py, double pz, float radius, float angle, int variant,
                             float upx, float upy, float upz, int shadowHue, int litHue, float glow, int lightHue, float alpha) {
        // Puffs this faint are not drawn and do not sample the sky.
        if (alpha <= 0.01F) { return; }
        final double df = dist(c, px, py, pz);
        // The upper sample tilts the normal up by 0.45 (capped at 1) and uses 60% of the glow. The
        // lower one tilts down by 0.55 with full glow and is darkened 15% below, so glow shows
        // mostly underneath.
        final int top = b.sky.smoke(upx, Math.min(1.0F, upy + 0.45F), upz, shadowHue, litHue, glow * 0.6F, lightHue, df);
        final int bot = b.sky.smoke(upx, upy - 0.55F, upz, shadowHue, litHue, glow, lightHue, df);
        b.smoke(c, px, py, pz, radius, angle, variant, Geo.argb(alpha, top), Geo.argb(alpha, Geo.scale(bot, 0.85F)));
    }

    /** The early incandescent ball, cooling from white through flame to ember as it fades. */
    private static void fireball(WorldCanvas c, Billows b, class_243 base, float top, float t, long seed) {
        final float life = 1.0F - Ease.span(t, 0.8F, 6);
        if (life <= 0) { return; }
        final class_5819 r = class_5819.method_43049(seed);
        final float radius = top * (0.05F + 0.13F * Ease.out(Math.min(1.0F, t / 2.5F))); // expands fast, then holds
        final double cy = base.field_1351 + top * (0.05F + 0.07F * t);   // rises with time
        for (int i = 0; i < 110; i++) {
            // A uniform u in -1..1 with sqrt(1 - u²) as the horizontal radius gives evenly spread
            // directions over the sphere.
            final float u = r.method_43057() * 2.0F - 1.0F, ang = r.method_43057() * 6.2831855F;
            final float rr = (float) Math.cbrt(r.method_43057()) * radius;  // cube root spreads points through the volume
            final float across = class_3532.method_15355(1.0F - u * u);
            final double x = base.field_1352 + class_3532.method_15362(ang) * across * rr;
            // Vertical offsets are squashed to 85%, so the ball is slightly flattened.
            final double y = cy + u * rr * 0.85F;
            final double z = base.field_1350 + class_3532.method_15374(ang) * across * rr;
            final float core = 1.0F - rr / radius;                       // 1 at center, 0 at surface
            // hotter towards the core and while young
            final int col = Geo.mix(EMBER, Geo.mix(FLAME, WHITE, Ease.span(life, 0.5F, 1.0F)), core * 0.7F + 0.3F * life);
            b.fire(c, x, y, z, radius * (0.35F + 0.3F * r.method_43057()), r.method_43057() * 6.2831855F + t * 0.4F,
                    r.method_43048(16), Geo.argb(life * (0.45F + 0.4F * core), col));
        }
    }

    /** Brief condensation shell around the early fireball. */
    private static void wilson(WorldCanvas c, Billows b, class_243 base, float top, float t, long seed) {
        final float life = Ease.span(t, 0.3F, 1.0F) * (1.0F - Ease.span(t, 2.5F, 6));
        if (life <= 0) { return; }
        final class_5819 r = class_5819.method_43049(seed);
        final float radius = top * (0.16F + 0.30F * Ease.out(Ease.span(t, 0.3F, 4)));
        final double cy = base.field_1351 + top * 0.12F;
        for (int i = 0; i < 160; i++) {
            float u = r.method_43057() * 1.2F - 0.2F; u = class_3532.method_15363(u, -1.0F, 1.0F); // biased towards the upper hemisphere
            final float ang = r.method_43057() * 6.2831855F;
            final float s = class_3532.method_15355(1.0F - u * u);
            final float nx = class_3532.method_15362(ang) * s, nz = class_3532.method_15374(ang) * s; // horizontal part of the surface normal
            puff(c, b, base.field_1352 + nx * radius, cy + u * radius * 0.7F, base.field_1350 + nz * radius,
                    radius * (0.22F + 0.12F * r.method_43057()), r.method_43057() * 0.6F - 0.3F, r.method_43048(16),
                    nx, u, nz, 0x8C8A88, PALE, 0, 0, 0.32F * life);           // thin pale mist
        }
    }

    /**
     * The rolling cap: a torus of smoke with a domed top, a curling rim and glowing embers underneath while it is
     * still hot.
     */
    private static void cap(WorldCanvas c, Billows b, class_243 base, float top, float capY, float capR, float tube,
                            float t, float heat, float sink, float shear, double wx, double wz, long seed) {
        final class_5819 r = class_5819.method_43049(seed);
        final double cx = base.field_1352 + wx * shear * capY * 0.15, cz = base.field_1350 + wz * shear * capY * 0.15;
        final double cy = base.field_1351 + capY;
        final int n = 380;
        final float spin = -t * 0.16F;                                   // roll of the tube over time
        // torus shell
        for (int i = 0; i < n; i++) {
            // The index spreads puffs evenly around the ring, and jitter under one slot keeps gaps
            // from opening.
            final float u = (i + r.method_43057() * 0.7F) / n * 6.2831855F;    // position around the ring, slightly jittered
            final float v = r.method_43057() * 6.2831855F + spin * (0.8F + 0.4F * r.method_43057()); // angle around the tube
            final float cu = class_3532.method_15362(u), su = class_3532.method_15374(u), cv = class_3532.method_15362(v), sv = class_3532.method_15374(v);
            final float reach = tube * (0.75F + 0.35F * r.method_43057());
            final double x = cx + cu * (capR + cv * reach);
            final double y = cy + sv * reach * 0.78F;                      // flattened shell
            final double z = cz + su * (capR + cv * reach);
            final float nx = cu * cv, ny = sv, nz = su * cv;          // surface normal of the torus
            final float under = Math.max(0, -ny);                         // how much the puff faces downward
            final float glow = heat * (0.25F + 0.75F * under) * (0.7F + 0.3F * r.method_43057()); // glow, strongest on the underside
            puff(c, b, x, y, z, tube * (0.62F + 0.42F * r.method_43057()), r.method_43057() * 0.5F - 0.25F + t * 0.02F, r.method_43048(16),
                    nx, ny, nz, SOOT, SMOKE, glow, EMBER, 0.92F * sink);
        }
        // dome filling the top of the ring, lower towards the rim
        for (int i = 0; i < 150; i++) {
            // The square root spreads puffs evenly over the disc area; k is the fraction of capR
            // from the centre, 0..1.
            final float u = r.method_43057() * 6.2831855F, rdv = class_3532.method_15355(r.method_43057()) * capR, k = rdv / capR;
            final double x = cx + class_3532.method_15362(u) * rdv, z = cz + class_3532.method_15374(u) * rdv;
            // Height drops by up to 55% at k = 1, which rounds the dome into the ring.
            final double y = cy + tube * (0.50F + 0.45F * r.method_43057()) * (1.0F - 0.55F * k * k);
            puff(c, b, x, y, z, tube * (0.55F + 0.35F * r.method_43057()), r.method_43057() * 0.5F - 0.25F, r.method_43048(16),
                    class_3532.method_15362(u) * k * 0.6F, 0.8F, class_3532.method_15374(u) * k * 0.6F,
                    SOOT, SMOKE, heat * 0.35F, EMBER, 0.95F * sink);
        }
        // smaller puffs along the outside of the rolling rim
        for (int i = 0; i < 200; i++) {
            final float u = r.method_43057() * 6.2831855F;
            // v covers -0.9..1.4 radians plus the roll, keeping these puffs on the outer, upper
            // side of the tube. reach above tube sets them just outside the shell.
            final float v = -0.9F + r.method_43057() * 2.3F + spin;
            final float cu = class_3532.method_15362(u), su = class_3532.method_15374(u);
            final float reach = tube * (1.02F + 0.12F * r.method_43057());
            final double x = cx + cu * (capR + class_3532.method_15362(v) * reach);
            final double y = cy + class_3532.method_15374(v) * reach * 0.8F; // flatten shell
            final double z = cz + su * (capR + class_3532.method_15362(v) * reach);
            puff(c, b, x, y, z, tube * (0.28F + 0.2F * r.method_43057()), r.method_43057() * 0.6F - 0.3F, r.method_43048(16),
                    cu * class_3532.method_15362(v), class_3532.method_15374(v), su * class_3532.method_15362(v),
                    SOOT, SMOKE, heat * 0.15F, EMBER, 0.9F * sink);
        }
        // glowing embers along the underside while still hot
        if (heat > 0.03F) {
            for (int i = 0; i < 130; i++) {
                // v spans pi ± 1.1 radians, which is the side of the tube facing the stem axis.
                final float u = r.method_43057() * 6.2831855F, v = 3.1415927F + (r.method_43057() - 0.5F) * 2.2F; // arc around the underside of the tube
                final double x = cx + class_3532.method_15362(u) * (capR + class_3532.method_15362(v) * tube * 0.45F);
                final double y = cy + class_3532.method_15374(v) * tube * 0.4F;
                final double z = cz + class_3532.method_15374(u) * (capR + class_3532.method_15362(v) * tube * 0.45F);
                final float flick = 0.75F + 0.25F * class_3532.method_15374(t * 9 + i);   // flicker, out of phase per ember
                b.fire(c, x, y, z, tube * (0.55F + 0.35F * r.method_43057()), r.method_43057() * 6.2831855F + t * 0.3F, r.method_43048(16),
                        Geo.argb(heat * 0.55F * flick * sink, Geo.mix(EMBER, FLAME, heat)));
            }
        }
    }

    /** The stem rising from the base to just below the cap, wide at the foot, flared at the top and leaning with the wind. */
    private static void stem(WorldCanvas c, Billows b, class_243 base, float top, float capY, float capR, float tube,
                             float t, float heat, float sink, float shear, double wx, double wz, long seed) {
        final class_5819 r = class_5819.method_43049(seed);
        final float h = capY - tube * 0.45F;                             // stem ends just below the cap
        final int n = 260;
        final float growth = Ease.span(t, 0.6F, 6);                        // the stem grows upward early on
        for (int i = 0; i < n; i++) {
            // The modulo wraps puffs that scroll past the top back to the foot. A skipped puff
            // draws only one random value, so the pattern of later puffs reshuffles while growth
            // is below 1.
            final float base01 = ((i + r.method_43057()) / n + t * 0.03F) % 1.0F; // 0 = foot, 1 = top; scrolls upward over time
            if (base01 > growth) { continue; }
            final float foot = (1.0F - base01) * (1.0F - base01) * (1.0F - base01),
                    flat = Ease.span(base01, 0.82F, 1.0F);
            // Example: at the foot rr is 0.72 capR, at mid height about 0.24 capR, and at the top
            // 0.62 capR.
            final float rr = capR * ((0.17F + 0.55F * foot + 0.45F * flat * flat) ); // wide foot, flared top
            final float ang = r.method_43057() * 6.2831855F + t * (0.1F + 0.1F * r.method_43057());
            // The minimum of 0.2 keeps puffs off the exact axis, and the square root spreads the
            // rest over the cross-section.
            final float d = rr * (0.2F + 0.8F * class_3532.method_15355(r.method_43057()));
            final double y = base.field_1351 + base01 * h;
            final double x = base.field_1352 + class_3532.method_15362(ang) * d + wx * shear * base01 * h * 0.15;
            final double z = base.field_1350 + class_3532.method_15374(ang) * d + wz * shear * base01 * h * 0.15;
            final float lower = heat * (1.0F - base01) * 0.8F;
            // This fade also hides the seam where wrapped puffs reappear at the foot.
            final float life = 0.85F * sink * Ease.span(base01, 0.0F, 0.04F); // fades in right at the foot
            puff(c, b, x, y, z, rr * (0.5F + 0.35F * r.method_43057()) + top * 0.012F, r.method_43057() * 0.5F - 0.25F, r.method_43048(16),
                    class_3532.method_15362(ang), 0.0F, class_3532.method_15374(ang),
                    SOOT, STEM, lower, EMBER, life);
        }
    }

    /** Dust surge spreading outward along the ground from the base. */
    private static void surge(WorldCanvas c, Billows b, class_243 base, float top, float t, float sink, long seed) {
        final class_5819 r = class_5819.method_43049(seed);
        // The radius grows from 0.12 top toward 1.12 top.
        final float rr = top * (0.12F + 1.0F * (1.0F - (float) Math.exp(-t / 5.0)));
        final float alive = Ease.span(t, 0.6F, 2) * (1.0F - Ease.span(t, 30, 64)) * sink;
        if (alive <= 0) { return; }
        // outer ring of dust
        for (int i = 0; i < 300; i++) {
            final float ang = ((i + r.method_43057()) / 300.0F) * 6.2831855F;
            final float jit = rr * (0.84F + 0.22F * r.method_43057());
            final double x = base.field_1352 + class_3532.method_15362(ang) * jit;
            final double z = base.field_1350 + class_3532.method_15374(ang) * jit;
            // Heights follow the terrain under each puff rather than the base height.
            final double y = c.ground(x, z, base.field_1351) + top * (0.01F + 0.035F * r.method_43057());
            final float pr = top * (0.03F + 0.035F * r.method_43057()) * (0.6F + 0.4F * Ease.span(t, 0.6F, 6));
            puff(c, b, x, y, z, pr, r.method_43057() * 0.6F - 0.3F, r.method_43048(16),
                    class_3532.method_15362(ang), 0.4F, class_3532.method_15374(ang), DUST_SHADOW, DUST, 0, 0, 0.8F * alive);
        }
        // dust filling the inside
        for (int i = 0; i < 90; i++) {
            final float ang = r.method_43057() * 6.2831855F;
            final float jit = rr * 0.80F * class_3532.method_15355(r.method_43057());
            final double x = base.field_1352 + class_3532.method_15362(ang) * jit, z = base.field_1350 + class_3532.method_15374(ang) * jit;
            final double y = c.ground(x, z, base.field_1351) + top * 0.02F * r.method_43057();
            puff(c, b, x, y, z, top * (0.035F + 0.03F * r.method_43057()), r.method_43057() * 0.6F - 0.3F, r.method_43048(16),
                    0, 1, 0, DUST_SHADOW, DUST, 0, 0, 0.6F * alive);
        }
    }

    /** Thin pale condensation rings around the cap and the stem for a short while. */
    private static void rings(WorldCanvas c, Billows b, class_243 base, float top, float capY, float capR, float tube,
                              float t, float sink, float shear, double wx, double wz, long seed) {
        final float alive = Ease.span(t, 3, 6) * (1.0F - Ease.span(t, 16, 30)) * sink;
        if (alive <= 0) { return; }
        final class_5819 r = class_5819.method_43049(seed);
        // Each row is {height above base, ring radius, puff count}. The count is stored as a float
        // and truncated below.
        final float[][] tiers = {
                {capY - tube * 0.15F, capR * 1.6F, 110},                 // around the cap
                {capY * 0.58F, capR * 0.75F, 80},                       // around the stem
        };
        for (float[] tier : tiers) {
            final double y0 = base.field_1351 + tier[0];
            final int n = (int) tier[2];
            for (int i = 0; i < n; i++) {
                final float ang = ((i + r.method_43057() * 0.5F) / n) * 6.2831855F;
                final float urr = tier[1] * (0.96F + 0.08F * r.method_43057());
                // Drift uses the tier's own height, matching the lean of the cap and stem at that
                // height.
                final double drift = shear * tier[0] * 0.15;
                final double x = base.field_1352 + class_3532.method_15362(ang) * urr + wx * drift;
                final double y = y0 + (r.method_43057() - 0.5F) * tube * 0.12F;
                final double z = base.field_1350 + class_3532.method_15374(ang) * urr + wz * drift;
                final float prr = tube * (0.18F + 0.10F * r.method_43057());
                puff(c, b, x, y, z, prr, r.method_43057() * 0.6F - 0.3F, r.method_43048(16),
                        class_3532.method_15362(ang), 0.3F, class_3532.method_15374(ang), 0xA8A6A4, PALE, 0, 0, 0.45F * alive);
            }
        }
    }

    /** Occasional lightning flashes inside the cap while the cloud is young. */
    private static void lightning(WorldCanvas c, Billows b, class_243 base, float capY, float capR, float tube, float t,
                                  float shear, double wx, double wz, long seed) {
        // Flashes only happen while t is between 2 and 26.
        if (t < 2 || t > 26) { return; }
        // A beat lasts one third of a time unit.
        final int beat = (int) (t * 3.0F);
        // The beat is multiplied by a fixed constant and mixed into the seed, so each beat makes
        // its own flash decision and strike position. A beat gives the same result on every frame.
        final class_5819 r = class_5819.method_43049(seed ^ (beat * 0x9e3779b97f4a7c15L));
        // About 30% of beats flash.
        if (r.method_43057() > 0.3F) { return; }                            // only some beats flash
        final float within = (t * 3.0F) - beat;
        // Within a beat: full flash for the first 12%, dark until 22%, a 0.7 flash until 30%, then
        // dark. Example: at t 5.4 the beat is 16 and within is 0.2, which falls in the dark gap.
        final float flash = within < 0.12F ? 1.0F : (within < 0.22F ? 0.0F : (within < 0.3F ? 0.7F : 0.0F));   // short double flicker
        if (flash <= 0) { return; }
        final float ang = r.method_43057() * 6.2831855F;
        final float jit = capR * (0.30F + 0.8F * r.method_43057());
        // Strikes use the same downwind offset as the cap centre, so they stay inside the leaning
        // cap.
        final double x = base.field_1352 + class_3532.method_15362(ang) * jit + wx * shear * capY * 0.15;
        final double z = base.field_1350 + class_3532.method_15374(ang) * jit + wz * shear * capY * 0.15;
        final double y = base.field_1351 + capY + (r.method_43057() - 0.6F) * tube;
        c.glow(new class_243(x, y, z), tube * 1.6F, Geo.argb(0.55F * flash, 0xD8D8FF));
    }
}
