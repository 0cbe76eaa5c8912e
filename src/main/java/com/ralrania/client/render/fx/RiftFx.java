/*
 * Keeps a list of ground cracks received from the network and renders them, plays their sounds and
 * adds camera shake, all from each rift's age on its strike's clock. Each payload's offsets become
 * absolute points with cumulative distances. The crack front then advances at 32 blocks per time
 * unit, so draw, cues and shake all work from the same front distance. Apart from the last sound
 * time, no per-frame state is stored. draw is where rifts are dropped, once their strike is gone
 * or well after the front has finished.
 */
package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.network.Net;
import com.ralrania.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_5819;
import net.minecraft.class_638;

/**
 * A glowing crack that unrolls across the ground.
 *
 * <p>Each rift is a polyline drawn as ground lines, growing from its origin
 * to its tip, throwing sparks and smoke around the advancing end and dust
 * and smoke along the opened length.
 */
public final class RiftFx {
    /**
     * Packed 0xRRGGBB colours; each use pairs one with an alpha through Geo.argb.
     */
    private static final int MAGMA = 0xFF5A14, HOT = 0xFFC060, WHITE = 0xFFF4DC;
    private static final int DUST_SHADOW = 0x3C3024, DUST = 0xA88C6C, SOOT = 0x221C18, SMOKE = 0x7E7062;

    private RiftFx() {}

    /**
     * One crack in world X/Z: its polyline points, the cumulative distance to each point, its
     * total length, and the time on its strike's clock at which it begins.
     */
    private static final class Rift {
        final int strike;
        final float start, width;
        final double[] xs, zs;
        final float[] along;
        final float length;
        final long seed;
        /**
         * Age at which the last crack sound played; -1 means none yet, so cues plays on the first
         * advancing frame.
         */
        float lastSound = -1;

        Rift(Net.RiftPayload p) {
            this.strike = p.strike();
            this.start = p.start();
            this.width = p.width();
            int n = p.xs().length;
            xs = new double[n];
            zs = new double[n];
            along = new float[n];
            // along[0] stays 0 and each later entry adds the straight distance from the previous
            // point; points (0,0), (3,4), (3,10) give along 0, 5, 11 and a length of 11.
            for (int i = 0; i < n; i++) {
                xs[i] = p.origin().field_1352 + p.xs()[i];
                zs[i] = p.origin().field_1350 + p.zs()[i];
                if (i > 0) {
                    double dx = xs[i] - xs[i - 1], dz = zs[i] - zs[i - 1];
                    along[i] = along[i - 1] + (float) Math.sqrt(dx * dx + dz * dz);
                }
            }
            this.length = n > 0 ? along[n - 1] : 0;
            // Needs at least one point, which receive guarantees by requiring two; the start time
            // is mixed in so rifts sharing a first point still get different seeds.
            this.seed = Double.doubleToLongBits(xs[0] * 31 + zs[0]) ^ (long) (start * 1000f);
        }

        /** Time since the rift started, or NaN once its strike is gone. */
        float since(float partialTick) {
            ClientStrike strike = ClientStrikes.get(this.strike);
            return strike == null ? Float.NaN : strike.time(partialTick) - start;
        }

        /** The crack front's distance along the rift, in blocks. */
        float front(float age) { return Math.min(length, 32f * age); }

        /** Interpolated position of the advancing tip. */
        double[] tip(float age) {
            float s = front(age);
            // Finds the first segment whose end distance reaches the front and interpolates inside
            // it; with the points above, age 0.25 gives front 8, t = (8-5)/6 = 0.5 and tip (3, 7).
            for (int i = 0; i + 1 < xs.length; i++) {
                if (s <= along[i + 1]) {
                    // The 1e-4 floor keeps coincident points from dividing by zero.
                    double t = (s - along[i]) / Math.max(1e-4f, along[i + 1] - along[i]);
                    return new double[] {
                        xs[i] + (xs[i + 1] - xs[i]) * t,
                        zs[i] + (zs[i + 1] - zs[i]) * t};
                }
            }
            // Reached only when the front lies beyond the last cumulative distance, so the tip
            // rests on the final point.
            return new double[] {xs[xs.length - 1], zs[zs.length - 1]};
        }

        /** The crack tapers toward its tip. */
        float widthAt(float s) { return width * (1f - 0.65f * s / Math.max(1, length)); }
    }

    private static final List<Rift> RIFTS = new ArrayList<>();

    public static void receive(Net.RiftPayload payload) {
        // Payloads with fewer than two points are dropped, since a rift needs at least one
        // segment.
        if (payload.xs().length >= 2) RIFTS.add(new Rift(payload));
    }

    public static void clear() { RIFTS.clear(); }

    public static int count() { return RIFTS.size(); }

    public static void draw(WorldCanvas c) {
        Iterator<Rift> it = RIFTS.iterator();
        while (it.hasNext()) {
            Rift rift = it.next();
            // NaN once the strike is gone, negative before the rift's start time.
            float age = rift.since(c.partialTick);
            // Kept for 50 time units after the front finishes; a 64-block rift finishes at age 2
            // and is removed once age passes 52.
            if (Float.isNaN(age)
                    || age > rift.length / 32f + 50f) {
                it.remove();
                continue;
            }
            // Not started yet: kept but not drawn.
            if (age < 0) continue;
            draw(c, rift, age);
        }
    }

    private static void draw(WorldCanvas c, Rift rift, float age) {
        float front = rift.front(age);
        // Recreated from rift.seed every frame and drawn from in segment order, so an added or
        // removed draw shifts the values every later segment receives.
        class_5819 rng = class_5819.method_43049(rift.seed);

        // The standing crack: per segment, up to the advancing front.
        for (int i = 0; i + 1 < rift.xs.length; i++) {
            float s0 = rift.along[i];
            // Cumulative distances only grow, so the first segment the front hasn't reached ends
            // the loop.
            if (s0 >= front) break;
            float s1 = rift.along[i + 1];
            // Progress of the front through this segment, held to 0..1; a front of 8 over a
            // segment from 5 to 11 gives 0.5.
            float grow = class_3532.method_15363((front - s0) / Math.max(1e-3f, s1 - s0), 0f, 1f);
            // Time since the front passed this segment's start, in the same units as age.
            float settle = (front - s0) / 32f;
            // Hottest when fresh, cooling to dull magma along its length.
            float heat = 0.35f + 0.65f * (float) Math.exp(-settle / 14.0);
            // heat falls from 1 at settle 0 to about 0.59 at settle 14 and never below 0.35; fresh
            // drops faster, to about 0.37 at settle 1.5, and drives the wider glow and the white
            // core.
            float fresh = (float) Math.exp(-settle / 1.5);
            // Width at the segment start, tapering to 35% of rift.width at the far end.
            float w = rift.widthAt(s0);
            class_243 a = new class_243(rift.xs[i], 0, rift.zs[i]),
                  b = new class_243(rift.xs[i + 1], 0, rift.zs[i + 1]);
            // A phase step of 1.7 per segment keeps neighbouring segments from pulsing together.
            float breathe = 0.85f + 0.15f * class_3532.method_15374(age * 6f + i * 1.7f);
            // Outer glow and core.
            c.groundLine(a, b, w * (1.6f + 1.4f * fresh), grow,
                Geo.argb(0.7f * heat * breathe, MAGMA), 0.4);
            c.groundLine(a, b, w * 0.7f, grow,
                Geo.argb(0.95f * heat, Geo.mix(HOT, WHITE, fresh)),
                0.5);

            // Only even points emit particles, and in the settled phase only every fourth.
            if (i % 2 == 0) {
                double px = rift.xs[i], pz = rift.zs[i];
                double gy = c.ground(px, pz, 64);
                // Dust for the first 7 time units after the front passes, steady smoke afterwards.
                if (settle < 7) {
                    // The front tears open: dust floods out of the fissure,
                    // spreading as it rises.
                    float rise = settle / 7f;
                    for (int k = 0; k < 3; k++) {
                        // Each puff lands up to two crack widths either side of the point, along
                        // the segment's perpendicular.
                        float off = (rng.method_43057() - 0.5f) * w * 4f;
                        double py = gy + 1 + rise * (6f + rng.method_43057() * 10f);
                        // Alpha falls to zero as rise reaches 1 at settle 7.
                        float dustAlpha = 0.75f * Ease.span(settle, 0f, 0.3f)
                                * (1f - rise);
                        // (dz, -dx) of the segment is a perpendicular in X/Z; the 1e-4 keeps the
                        // divide finite for coincident points.
                        float dx = (float) (rift.zs[i + 1] - rift.zs[i]),
                              dz = (float) (rift.xs[i] - rift.xs[i + 1]);
                        float n = class_3532.method_15355(dx * dx + dz * dz) + 1e-4f;
                        c.billows.smoke(c, px + (dx / n) * off, py, pz + (dz / n) * off,
                            3f + rise * 9f + rng.method_43057() * 2f,
                            rng.method_43057() * 0.6f - 0.3f, rng.method_43048(16),
                            Geo.argb(dustAlpha, DUST), Geo.argb(dustAlpha, DUST_SHADOW));
                    }
                } else if (i % 4 == 0) {
                    // Settled into a smoking crack: smoke rising from
                    // standing magma.
                    float rise = (age * 0.1f + rng.method_43057()) % 1f;
                    // rise cycles through 0..1 every 10 time units with a random phase per point,
                    // lifting each puff up to 36 blocks.
                    double py = gy + 2 + rise * 36.0;
                    // Scaled by heat, so cooled segments smoke less.
                    float smoke = 0.5f * (1f - rise) * Ease.span(rise, 0f, 0.12f) * heat;
                    c.billows.smoke(c, px, py, pz, 4f + rise * 12f,
                        rng.method_43057(), rng.method_43048(16),
                        Geo.argb(smoke, SMOKE),
                        Geo.argb(smoke, Geo.mix(SOOT, MAGMA, (1f - rise) * heat * 0.6f)));
                }
            }
        }

        // The advancing front: a crown of fire at the moving tip.
        if (front < rift.length) {
            // Only runs while the front is short of length, so the tip lies inside a segment.
            double[] t = rift.tip(age);
            double ty = c.ground(t[0], t[1], 64);
            class_243 tip = new class_243(t[0], ty + 1, t[1]);
            c.glow(tip, rift.width * 5f, Geo.argb(0.85f, Geo.mix(HOT, WHITE, 0.5f)));
            c.glow(tip.method_1031(0, 2, 0), rift.width * 12f, Geo.argb(0.35f, MAGMA));
            // The seed changes each time age crosses a 0.05 step, so the spark scatter jumps in
            // steps rather than every frame.
            class_5819 sparks = class_5819.method_43049(rift.seed ^ (long) (age * 20f));
            for (int k = 0; k < 10; k++) {
                // life places a spark higher and fainter and shifts its colour from white toward
                // magma.
                float life = sparks.method_43057();
                // Sparks scatter within 3 blocks of the tip in X and Z.
                double sx = t[0] + (sparks.method_43057() - 0.5f) * 6;
                double sz = t[1] + (sparks.method_43057() - 0.5f) * 6;
                c.billows.fire(c, sx, ty + 1 + life * 7.0, sz,
                    1.5f + sparks.method_43057() * 2.5f, sparks.method_43057() * 6.2831855f,
                    sparks.method_43048(16),
                    Geo.argb(0.7f * (1f - life), Geo.mix(WHITE, MAGMA, life)));
            }
            // Smoke scatters within 4 blocks and rises up to 12 blocks with life.
            for (int k = 0; k < 6; k++) {
                float life = sparks.method_43057();
                c.billows.smoke(c, t[0] + (sparks.method_43057() - 0.5f) * 8,
                    ty + 1 + life * 12.0,
                    t[1] + (sparks.method_43057() - 0.5f) * 8,
                    4f + life * 7f, sparks.method_43057(), sparks.method_43048(16),
                    Geo.argb(0.7f * (1f - life), DUST), Geo.argb(0.7f * (1f - life), DUST_SHADOW));
            }
        }
    }

    /** Crack sounds at the advancing tip while the front is moving. */
    public static void cues(float partialTick) {
        for (Rift rift : RIFTS) {
            float age = rift.since(partialTick);
            // Only rifts that have started and are still advancing make sound.
            if (Float.isNaN(age) || age < 0 || rift.front(age) >= rift.length) continue;
            // At most one sound per 0.55 time units per rift.
            if (rift.lastSound < 0 || age - rift.lastSound >= 0.55f) {
                rift.lastSound = age;
                double[] t = rift.tip(age);
                class_638 level = class_310.method_1551().field_1687;
                // Ground height comes from the level when it reports the chunk at the tip's block
                // coordinates shifted right by 4; otherwise 64.
                double cy = level != null && level.method_8393(class_3532.method_15357(t[0]) >> 4,
                        class_3532.method_15357(t[1]) >> 4)
                    ? level.method_8624(class_2902.class_2903.field_13203,
                        class_3532.method_15357(t[0]), class_3532.method_15357(t[1])) : 64;
                FilmSounds.world(ModSounds.SUNRAY_CRACK, new class_243(t[0], cy, t[1]),
                    1.6f, 0.8f + 0.2f * (float) Math.random(), 420.0);
            }
        }
    }

    /** Ground shake from every advancing tip, fading with distance from the camera. */
    public static float shake(class_243 camera, float partialTick) {
        float shake = 0;
        for (Rift rift : RIFTS) {
            float age = rift.since(partialTick);
            if (Float.isNaN(age) || age < 0 || rift.front(age) >= rift.length) continue;
            double[] t = rift.tip(age);
            double dx = camera.field_1352 - t[0], dz = camera.field_1350 - t[1];
            double d = Math.sqrt(dx * dx + dz * dz);
            // Each tip adds 1.8 at the camera, falling linearly to 0 at 90 blocks, so 45 blocks
            // adds 0.9; several rifts add up with no cap.
            shake += (float) Math.max(0,
                1.8 * (1.0 - d / 90.0));
        }
        return shake;
    }
}
