/*
 * Draws the client side of the atlas collapse and plays its sounds, camera shake and screen flash,
 * all driven by one strike's time value t. Between 11.7 and 23.1, draw reads each loaded, in-zone
 * chunk once through read and keeps the result in PLATES under the strike id. It then uses liftAt,
 * slamAt and heightAt to place each plate, while drawPlate, cube and face emit its quads. The
 * cues, shake and flash methods key off the same timeline marks (12.0, 20.4, 21.9), so changing a
 * mark in one place means changing it in the others too.
 */
package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.strike.AtlasCollapseStrike;
import com.ralrania.world.Plates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1058;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_638;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client effects for the atlas collapse: a ground circle, then every chunk in the zone
 * lifts off as a plate, hangs, and is slammed back down, followed by dust and a shockwave.
 */
public final class AtlasFx {
    /**
     * Colours are passed to Geo.argb with a separate alpha, so these hold only the RGB part.
     */
    public static final int VIOLET = 0x7B4DE0;
    public static final int LILAC  = 0xC9B4FF;
    public static final int WHITE  = 0xF4EEFF;
    public static final int DUST   = 0x5C5248;

    private AtlasFx() {}

    /**
     * The anchor point shared by every effect: the target's horizontal position at the strike's
     * surface height.
     */
    public static class_243 base(ClientStrike s) {
        return new class_243(s.target.field_1352, s.surfaceY, s.target.field_1350);
    }

    /**
     * One chunk of the zone as the client read it, enough to draw it lifted.
     */
    private static final class PlateView {
        /**
         * The chunk position, which gives the plate's block origin and its centre.
         */
        final class_1923 pos;
        /**
         * The lowest level read for the plate, from Plates.floor over its column surfaces; every
         * column is read from here up.
         */
        final int floor;
        /**
         * How far below the floor the plate ends after the slam; heightAt returns -drop once the
         * fall is complete.
         */
        final int drop;
        /** The top carried block of each of the 256 columns, null where none is carried. */
        final class_2680[] tops = new class_2680[16 * 16];
        /**
         * Y of the kept block in each column. When no block is kept, this is one below the last
         * level searched.
         */
        final int[] topY = new int[16 * 16];
        /** Side tint of each column, taken from the block below its top. */
        final int[] sideTint = new int[16 * 16];
        /**
         * Colour multiplied into the shading of the top cube; 0xFFFFFF leaves the texture
         * unchanged.
         */
        final int[] topTint = new int[16 * 16];
        /** The carried blocks of each edge column, bottom up. */
        final class_2680[][] columns = new class_2680[16 * 16][];
        /**
         * Per-block tints matching columns, with the same bottom-up indexing.
         */
        final int[][] columnTints = new int[16 * 16][];
        /** How far up it rides, and where it sits in the lift order. */
        final float height;
        /**
         * Horizontal distance from the chunk centre to the strike centre; liftAt and slamAt scale
         * it by the radius to stagger plates.
         */
        final float distance;
        /** Axis and phase of the slow roll while aloft. */
        final Vector3f tiltAxis;
        final float tiltPhase;

        PlateView(class_1923 pos, int floor, int drop, float distance, Vector3f axis,
                  float phase, float height) {
            this.pos = pos;
            this.floor = floor;
            this.drop = drop;
            this.distance = distance;
            this.tiltAxis = axis;
            this.tiltPhase = phase;
            this.height = height;
        }
    }

    /**
     * Plate snapshots per strike id, filled on the first draw after 11.7 and reused on every later
     * frame. Later world changes are therefore not picked up until clear() empties the map.
     */
    private static final Map<Integer, List<PlateView>> PLATES = new HashMap<>();

    public static void clear() {
        PLATES.clear();
    }

    /** Reads the plates in the zone off the loaded world. */
    private static List<PlateView> read(ClientStrike s) {
        // Returns an empty list when there is no level. That empty list is still cached by draw,
        // so the strike then shows no plates.
        List<PlateView> out = new ArrayList<>();
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) return out;
        float radius = s.params.size();
        double cx = class_3532.method_15357(s.target.field_1352) + 0.5;
        double cz = class_3532.method_15357(s.target.field_1350) + 0.5;
        Plates.Reader map = Plates.of(level);
        int low = level.method_31607();
        int high = level.method_31600() - 1;
        // The square around the circle is walked in chunk coordinates: a right shift by 4 groups
        // block coordinates into 16-wide cells, e.g. 140 >> 4 = 8 and -1 >> 4 = -1. inZone then
        // trims the corners.
        int minCx = class_3532.method_15357(cx - radius) >> 4;
        int maxCx = class_3532.method_15357(cx + radius) >> 4;
        int minCz = class_3532.method_15357(cz - radius) >> 4;
        int maxCz = class_3532.method_15357(cz + radius) >> 4;
        for (int ccx = minCx; ccx <= maxCx; ccx++) {
            for (int ccz = minCz; ccz <= maxCz; ccz++) {
                class_1923 pos = new class_1923(ccx, ccz);
                if (!AtlasCollapseStrike.inZone(pos, cx, cz, radius)) continue;
                if (!level.method_8393(ccx, ccz)) continue;
                // Columns are indexed as i * 16 + k, with i along x and k along z, so (2, 5) is
                // index 37, out of 0..255.
                int[] tops = new int[16 * 16];
                int[] surfaces = new int[16 * 16];
                for (int i = 0; i < 16; i++) {
                    for (int k = 0; k < 16; k++) {
                        int y = Plates.top(map, pos.method_8326() + i, pos.method_8328() + k, high - 1, low);
                        tops[i * 16 + k] = y;
                        surfaces[i * 16 + k] = Plates.surface(map, pos.method_8326() + i, pos.method_8328() + k, y, low);
                    }
                }
                int floor = Plates.floor(surfaces);
                double distance = Math.sqrt(Math.pow(pos.method_33940() + 0.5 - cx, 2) + Math.pow(pos.method_33942() + 0.5 - cz, 2));
                // Per-plate roll axis, roll phase and rise height, hashed from the chunk position.
                float a = s.hash(pos.field_9181 * 31L + pos.field_9180 * 17L);
                float b = s.hash(pos.field_9181 * 13L + pos.field_9180 * 29L + 7);
                Vector3f axis = new Vector3f(a - 0.5f, 0.0f, b - 0.5f);
                // Two hashes near 0.5 give an almost zero axis. Below a squared length of 1e-4 it
                // falls back to the x axis, so normalize never divides by a near-zero length.
                if (axis.lengthSquared() < 1.0e-4f) axis.set(1.0f, 0.0f, 0.0f);
                PlateView view = new PlateView(pos, floor,
                    AtlasCollapseStrike.dropOf(pos, s.seed), (float) distance,
                    axis.normalize(), a * 6.2831855f, 240.0f * (0.75f + 0.5f * b));
                for (int i = 0; i < 16; i++) {
                    for (int k = 0; k < 16; k++) {
                        int idx = i * 16 + k;
                        int top = tops[idx];
                        class_2680 kept = null;
                        int keptAt;
                        // Searches down from the column's top to the floor for the first block
                        // Plates.carried accepts. If none is found, kept stays null and the column
                        // is skipped when drawing.
                        for (keptAt = top; keptAt >= floor; keptAt--) {
                            class_2680 s0 = map.get(pos.method_8326() + i, keptAt, pos.method_8328() + k);
                            if (s0 != null && Plates.carried(s0)) { kept = s0; break; }
                        }
                        view.tops[idx] = kept;
                        view.topY[idx] = keptAt;
                        boolean edge = i == 0 || k == 0 || i == 15 || k == 15;
                        if (kept != null && edge) {
                            // Only edge columns keep their full stack; their outer faces are drawn up close.
                            int depth = Math.max(0, keptAt - floor + 1);
                            class_2680[] col = new class_2680[depth];
                            int[] tint = new int[depth];
                            for (int y = 0; y < depth; y++) {
                                class_2680 c = map.get(pos.method_8326() + i, floor + y, pos.method_8328() + k);
                                // Blocks in the stack that are not carried are stored as null and
                                // left as gaps when drawing.
                                col[y] = c != null && Plates.carried(c) ? c : null;
                                class_243 at = new class_243(pos.method_8326() + i + 0.5, floor + y + 0.5, pos.method_8328() + k + 0.5);
                                tint[y] = col[y] == null ? 0xFFFFFF : Blasts.leafTint(col[y], at);
                            }
                            view.columns[idx] = col;
                            view.columnTints[idx] = tint;
                        }
                        // The side tint comes from the block two below the top, not the top itself.
                        class_2680 under = map.get(pos.method_8326() + i, Math.max(floor, keptAt - 2), pos.method_8328() + k);
                        class_2338 at = new class_2338(pos.method_8326() + i, keptAt, pos.method_8328() + k);
                        view.sideTint[idx] = Blasts.sideTint(level, under, at);
                        view.topTint[idx] = kept == null ? 0xFFFFFF
                            : Blasts.leafTint(kept, new class_243(at.method_10263() + 0.5, at.method_10264() + 0.5, at.method_10260() + 0.5));
                    }
                }
                out.add(view);
            }
        }
        return out;
    }

    /**
     * When a plate leaves the ground: the nearest plates first, the edge of the zone up to
     * one and a half seconds later.
     */
    private static float liftAt(float distance, float radius) {
        // For example, a plate halfway out (distance / radius = 0.5) lifts at 12.75, and one on
        // the rim lifts at 13.5.
        return 12.0f + (distance / radius) * 1.5f;
    }

    /** The further out, the later it touches down, so the edge lands last. */
    private static float slamAt(float distance, float radius) {
        // Slams run from 21.9 at the centre to 22.2 on the rim. Plates stay drawn until slam +
        // 0.8, which still ends before draw's 23.1 window closes.
        return 21.9f + distance / radius * 0.3f;
    }

    /** Height above the floor at time t: the rise, a slow bob, a short lurch up, then the fall past the floor by its drop. */
    private static float heightAt(PlateView p, float radius, float t) {
        // The rise eases over 5.5 units after lift, and the bob fades in around its end. The
        // 8-block lurch runs from 20.4 to 20.75, and the fall starts at 20.75.
        float lift = liftAt(p.distance, radius);
        float slam = slamAt(p.distance, radius);
        float up = p.height * Ease.smooth(Ease.span(t, lift, lift + 5.5f));
        float softAt = lift + 5.5f;
        float bob = 2.0f * class_3532.method_15374(t * 0.7f + p.tiltPhase) * Ease.span(t, softAt - 1.0f, softAt + 1.0f);
        float swing = 8.0f * Ease.span(t, 20.4f, 20.75f);
        float down = Ease.in(Ease.span(t, 20.75f, slam));
        float above = up + bob + swing;
        // This equals above * (1 - down) - drop * down. When down is 0 the plate is at its full
        // height, and when down is 1 it sits drop blocks below the floor.
        return above - (above + p.drop) * down;
    }

    public static void draw(WorldCanvas c, ClientStrike s, float t) {
        float R = s.params.size();
        class_243 base = base(s);
        double gy = s.surfaceY;
        // The ground circle before the lift.
        if (t >= 0.35f && t < 12.0f) {
            float rise = Ease.span(t, 0.35f, 0.75f), held = Ease.out(Ease.span(t, 0.55f, 1.95f));
            c.groundCircle(base, R, 0.45f + R * 0.003f, Geo.argb(0.45f * rise * held, VIOLET), 0.25, 8, 0.8f * held + 0.001f, t * 0.004f);
            c.groundCircle(base, 3.0f, 0.35f, Geo.argb(0.6f * rise, LILAC), 0.15, 4, 0.7f, t * 0.3f);
        }
        if (t >= 11.7f && t < 23.1f) {
            // Reading is deferred until 11.7, just before the first lift, and happens once per
            // strike id.
            List<PlateView> plates = PLATES.get(s.id);
            if (plates == null) {
                plates = read(s);
                PLATES.put(s.id, plates);
            }
            // The culling box is the option value times 24 blocks on each horizontal axis; for
            // example, 12 gives 288.
            double culling = class_310.method_1551().field_1690.method_38521() * 16.0 * 1.5;
            // Pass 0 draws textured top cubes and near edge faces into blocks(); pass 1 draws far
            // untextured edge boxes into solid(). Both passes must use the same plates and the
            // same height so the two parts line up.
            for (int pass = 0; pass < 2; pass++) {
                class_4588 vc = pass == 0 ? c.blocks() : c.solid();
                for (PlateView p : plates) {
                    float lift = liftAt(p.distance, R);
                    if (t < lift || t > slamAt(p.distance, R) + 0.8f) continue;
                    double cx = p.pos.method_33940() + 0.5, cz = p.pos.method_33942() + 0.5;
                    if (Math.abs(cx - c.camera.field_1352) > culling || Math.abs(cz - c.camera.field_1350) > culling) continue;
                    float h = heightAt(p, R, t);
                    // A slow roll about the plate's own axis, fading out before the slam.
                    float roll = 0.05f * class_3532.method_15374(t * 0.5f + p.tiltPhase)
                        * Ease.span(t, lift + 1.0f, lift + 3.0f) * (1.0f - Ease.span(t, 20.4f, 21.9f));
                    Quaternionf q = new Quaternionf().rotationAxis(roll, p.tiltAxis);
                    // Close plates get their edge faces, far ones a tinted box per edge column.
                    boolean near = c.camera.method_1022(new class_243(cx, p.floor + h, cz)) < 170.0;
                    drawPlate(c, vc, pass == 0, near, p, cx, h, cz, q);
                }
            }
            // Dust trails are drawn only up to 21.9, and their alpha, held, already fades out from
            // 20.4.
            for (PlateView p : plates) {
                float lift = liftAt(p.distance, R);
                if (t < lift || t > 21.9f) continue;
                double cx = p.pos.method_33940() + 0.5, cz = p.pos.method_33942() + 0.5;
                if (Math.abs(cx - c.camera.field_1352) > culling || Math.abs(cz - c.camera.field_1350) > culling) continue;
                float h = heightAt(p, R, t);
                float held = Ease.span(t, lift, lift + 0.5f) * (1.0f - Ease.span(t, 20.4f, 21.9f));
                // Dust trailing down from each plate while it is aloft.
                for (int i = 0; i < 6; i++) {
                    // Each of the six puffs cycles rise through a fractional loop every 2 units of
                    // t, offset by its own hash so they don't move together.
                    float rise = (t * 0.5f + s.hash(p.pos.field_9181 * 77L + p.pos.field_9180 * 3L + i)) % 1.0f;
                    double ox = (s.hash(p.pos.field_9181 * 5L + i * 11L) - 0.5) * 14.0;
                    double oz = (s.hash(p.pos.field_9180 * 7L + i * 13L) - 0.5) * 14.0;
                    // At rise 0 a puff sits at the plate's base, and it sinks to 80% of h + 4
                    // below it. For example, h = 100 and rise = 0.5 gives a puff 41.6 blocks
                    // below.
                    class_243 at = new class_243(cx + ox, p.floor + h - rise * (h + 4.0) * 0.8, cz + oz);
                    c.smoke(at, 3.0f + 5.0f * rise, s.hash(i * 17L) * 6.0f, Geo.argb(0.35f * held * (1.0f - rise), DUST));
                }
            }
            // Glow and trail under each falling plate, then the flash where it hits.
            for (PlateView p : plates) {
                float slam = slamAt(p.distance, R);
                float down = Ease.span(t, 20.75f, slam);
                // This pass covers only the fall, from 20.75 (when down becomes positive) until
                // 0.3 after the plate's own slam.
                if (down <= 0.0f || t > slam + 0.3f) continue;
                double cx = p.pos.method_33940() + 0.5, cz = p.pos.method_33942() + 0.5;
                if (Math.abs(cx - c.camera.field_1352) > culling || Math.abs(cz - c.camera.field_1350) > culling) continue;
                float h = heightAt(p, R, t);
                class_243 bottom = new class_243(cx, p.floor + h - 1.0, cz);
                // Burn reaches full strength two thirds of the way through the fall and fades over
                // the 0.3 after the slam.
                float burn = Math.min(1.0f, down * 1.5f) * (1.0f - Ease.span(t, slam, slam + 0.3f));
                c.glow(bottom, 14.0f + 10.0f * burn, Geo.argb(0.75f * burn, WHITE));
                c.glow(bottom.method_1031(0, 6, 0), 26.0f, Geo.argb(0.35f * burn, VIOLET));
                // The trail grows from 40 to 130 blocks above the plate as the fall proceeds.
                double fall = 40.0 + 90.0 * down;
                c.beam(bottom.method_1031(0, 4, 0), bottom.method_1031(0, 4 + fall, 0), 9.0f, 2.0f,
                    Geo.argb(0.55f * burn, LILAC), Geo.argb(0.0f, VIOLET));
                if (t >= slam) {
                    float hit = 1.0f - Ease.span(t, slam, slam + 0.3f);
                    c.glow(new class_243(cx, p.floor + 2, cz), 30.0f, Geo.argb(0.9f * hit, WHITE));
                }
            }
        }
        if (t >= 21.9f) {
            // Dust rising over the whole zone after the slam.
            float since = t - 21.9f;
            float dust = Ease.span(t, 21.9f, 22.3f) * (1.0f - Ease.span(t, 25.9f, 29.9f));
            if (dust > 0.0f) {
                // The puff count follows the radius: R = 100 gives 40, and the bounds keep it
                // between 30 and 160.
                int puffs = class_3532.method_15340((int) (R / 2.5f), 30, 160);
                for (int i = 0; i < puffs; i++) {
                    float a = s.hash(i * 19L) * 6.2831855f;
                    // Taking the square root of the hash spreads puffs over the disc's area
                    // instead of bunching them at the centre.
                    double r = R * Math.sqrt(s.hash(i * 23L));
                    float rise = class_3532.method_15363(since * (0.25f + 0.3f * s.hash(i * 29L)), 0.0f, 1.0f);
                    double x = base.field_1352 + Math.cos(a) * r, z = base.field_1350 + Math.sin(a) * r;
                    class_243 at = new class_243(x, c.ground(x, z, gy) + 2.0 + rise * 40.0, z);
                    c.smoke(at, 8.0f + rise * 22.0f + R * 0.03f, s.hash(i * 31L) * 6.0f + t * 0.05f,
                        Geo.argb(0.45f * dust * class_3532.method_15374(rise * 3.1415927f * 0.9f + 0.1f), DUST));
                }
            }
            // The shockwave: a dust wall low, and a ring just above it.
            float r = 150.0f * since + R;
            // The wall starts at the zone edge and grows 150 blocks per unit of t (R + 75 at since
            // = 0.5). It stops drawing once it reaches R * SHOCK_REACH, fading out over the last
            // fifth.
            float reach = R * AtlasCollapseStrike.SHOCK_REACH;
            if (r < reach) {
                float a = 1.0f - Ease.span(r, reach * 0.8f, reach);
                int segments = class_3532.method_15340((int) (r * 0.6f), 32, 200);
                c.wall(Textures.DUST, base, r, gy - 2, gy + 12.0 + R * 0.06, segments,
                    Geo.argb(0.6f * a, DUST), Geo.argb(0, DUST), 0.02f, t * 0.3f);
                c.flatRing(Textures.RING, base.method_1031(0, 1, 0), r * 0.92f, r * 1.02f, 128,
                    Geo.argb(0, VIOLET), Geo.argb(0.6f * a, LILAC), 0, 1, 0);
            }
            // One flash at the slam.
            float flash = Ease.pulse(t, 21.9f, 0.02f, 0.8f);
            if (flash > 0.0f) c.flatGlow(base.method_1031(0, 2, 0), R * 1.1f, Geo.argb(0.5f * flash, VIOLET));
        }
    }

    /**
     * Draws one plate. On the block pass: the top cube of every column and, up close, the
     * outer faces of the edge columns. On the solid pass, far away only: one tinted box per
     * edge column.
     */
    private static void drawPlate(WorldCanvas c, class_4588 vc, boolean tops, boolean near,
                                  PlateView p, double cx, float lift, double cz, Quaternionf q) {
        // Offsets are taken from the plate centre and floor, then rotated by q as one body. Each
        // block moves with the roll, and lift (the height from heightAt) is added afterwards.
        for (int i = 0; i < 16; i++) {
            for (int k = 0; k < 16; k++) {
                int idx = i * 16 + k;
                class_2680 block = p.tops[idx];
                if (block == null) continue;
                Vector3f off = new Vector3f(
                    p.pos.method_8326() + i + 0.5f - (float) cx,
                    p.topY[idx] + 0.5f - (p.floor + 0.5f),
                    p.pos.method_8328() + k + 0.5f - (float) cz);
                q.transform(off);
                class_243 at = new class_243(cx + off.x, p.floor + 0.5 + lift + off.y, cz + off.z);
                boolean edge = i == 0 || k == 0 || i == 15 || k == 15;
                if (tops) {
                    cube(c, vc, block, at, 0.5f, q, p.topTint[idx]);
                    // Only near edge columns with a stored stack get side faces; inner columns
                    // show only their top cube.
                    if (!near || !edge || p.columns[idx] == null) continue;
                    class_2680[] col = p.columns[idx];
                    // The last stack entry is the kept top block, already drawn as a cube, so it
                    // is left out here.
                    for (int y = 0; y < col.length - 1; y++) {
                        class_2680 side = col[y];
                        if (side == null) continue;
                        Vector3f o2 = new Vector3f(p.pos.method_8326() + i + 0.5f - (float) cx, y,
                            p.pos.method_8328() + k + 0.5f - (float) cz);
                        q.transform(o2);
                        class_243 where = new class_243(cx + o2.x, p.floor + 0.5 + lift + o2.y, cz + o2.z);
                        int tint = p.columnTints[idx][y];
                        // The face directions match each block's outward side: i = 0 is -x (4), i
                        // = 15 is +x (5), k = 0 is -z (0) and k = 15 is +z (1). A corner column
                        // draws two faces.
                        if (i == 0) face(c, vc, side, where, q, 4, tint);
                        if (i == 15) face(c, vc, side, where, q, 5, tint);
                        if (k == 0) face(c, vc, side, where, q, 0, tint);
                        if (k == 15) face(c, vc, side, where, q, 1, tint);
                    }
                } else if (edge) {
                    // Near plates already got faces in the block pass, and columns no taller than
                    // the floor would give a box with zero or negative height.
                    if (near || p.topY[idx] <= p.floor) continue;
                    // Far away, one tinted box spanning the column from its floor to its top.
                    Vector3f e = new Vector3f(off.x, off.y - (p.topY[idx] - p.floor) * 0.5f - 0.5f, off.z);
                    class_243 fat = new class_243(cx + e.x, p.floor + 0.5 + lift + e.y, cz + e.z);
                    Vector3f body = c.rel(fat);
                    float depth = (p.topY[idx] - p.floor) * 0.5f;
                    int tint = Geo.argb(1.0f, multiply(p.sideTint[idx], 0.75f));
                    Geo.box(vc, body.x - 0.5f, body.y - depth, body.z - 0.5f,
                        body.x + 0.5f, body.y + depth, body.z + 0.5f, tint, 1.0f);
                }
            }
        }
    }

    /** One face, textured and shaded like in-world, rotated as a unit. */
    private static void face(WorldCanvas c, class_4588 vc, class_2680 state,
                             class_243 at, Quaternionf q, int dir, int tint) {
        // The sprite comes from the block state, and its four bounds set the UV corners of the
        // single quad.
        class_1058 sp = class_310.method_1551().method_1541().method_3351().method_3339(state);
        float u1 = sp.method_4594(), u2 = sp.method_4577(), v1 = sp.method_4593(), v2 = sp.method_4575();
        Vector3f o = c.rel(at);
        // Corner indices use bit 0 for x, bit 1 for y and bit 2 for z. Each row lists a face's
        // four corners, paired with the normal at the same index in N.
        int[][] L = {{0, 2, 3, 1}, {4, 5, 7, 6}, {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 4, 6, 2}, {1, 3, 7, 5}};
        Vector3f[] N = {
            new Vector3f(0, 0, -1), new Vector3f(0, 0, 1), new Vector3f(0, -1, 0),
            new Vector3f(0, 1, 0), new Vector3f(-1, 0, 0), new Vector3f(1, 0, 0)};
        Vector3f n = q.transform(new Vector3f(N[dir]));
        // With no roll, the shade factor is 1.0 for the top, 0.73 for +x, 0.64 for ±z and 0.55 for
        // -x and the bottom. Rotation shifts these as the normal tilts.
        float shade = 0.55f + 0.45f * Math.max(0.0f, n.y * 0.8f + 0.2f + n.x * 0.2f);
        int color = Geo.argb(1.0f, multiply(tint, shade));
        int[] L0 = L[dir];
        Vector3f[] cor = new Vector3f[4];
        for (int i = 0; i < 4; i++) {
            int m = L0[i];
            cor[i] = new Vector3f((m & 1) == 0 ? -0.5f : 0.5f, (m & 2) == 0 ? -0.5f : 0.5f, (m & 4) == 0 ? -0.5f : 0.5f);
            q.transform(cor[i]);
            cor[i].add(o);
        }
        Geo.vertex(vc, cor[0].x, cor[0].y, cor[0].z, u1, v2, color);
        Geo.vertex(vc, cor[1].x, cor[1].y, cor[1].z, u1, v1, color);
        Geo.vertex(vc, cor[2].x, cor[2].y, cor[2].z, u2, v1, color);
        Geo.vertex(vc, cor[3].x, cor[3].y, cor[3].z, u2, v2, color);
    }

    /**
     * One cube with its own rotation, textured with the block's particle sprite and shaded
     * per face.
     */
    private static void cube(WorldCanvas c, class_4588 vc, class_2680 state,
                             class_243 at, float h, Quaternionf q, int tint) {
        class_1058 sp = class_310.method_1551().method_1541().method_3351().method_3339(state);
        float u1 = sp.method_4594(), u2 = sp.method_4577(), v1 = sp.method_4593(), v2 = sp.method_4575();
        Vector3f o = c.rel(at);
        Vector3f[] cor = new Vector3f[8];
        for (int i = 0; i < 8; i++) {
            // The same corner bit layout as face, with half-size h, so the eight corners are
            // rotated and shared by all six faces.
            cor[i] = new Vector3f((i & 1) == 0 ? -h : h, (i & 2) == 0 ? -h : h, (i & 4) == 0 ? -h : h);
            q.transform(cor[i]);
            cor[i].add(o);
        }
        int[][] L = {{0, 2, 3, 1}, {4, 5, 7, 6}, {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 4, 6, 2}, {1, 3, 7, 5}};
        Vector3f[] N = {
            new Vector3f(0, 0, -1), new Vector3f(0, 0, 1), new Vector3f(0, -1, 0),
            new Vector3f(0, 1, 0), new Vector3f(-1, 0, 0), new Vector3f(1, 0, 0)};
        // Each face's normal is rotated by q so the shading follows the roll, using the same
        // factor as face.
        for (int f = 0; f < 6; f++) {
            Vector3f n = q.transform(new Vector3f(N[f]));
            float shade = 0.55f + 0.45f * Math.max(0.0f, n.y * 0.8f + 0.2f + n.x * 0.2f);
            int color = Geo.argb(1.0f, multiply(tint, shade));
            int[] L0 = L[f];
            Geo.vertex(vc, cor[L0[0]].x, cor[L0[0]].y, cor[L0[0]].z, u1, v2, color);
            Geo.vertex(vc, cor[L0[1]].x, cor[L0[1]].y, cor[L0[1]].z, u1, v1, color);
            Geo.vertex(vc, cor[L0[2]].x, cor[L0[2]].y, cor[L0[2]].z, u2, v1, color);
            Geo.vertex(vc, cor[L0[3]].x, cor[L0[3]].y, cor[L0[3]].z, u2, v2, color);
        }
    }

    private static int multiply(int rgb, float by) {
        // Each channel is scaled and clamped to 0..255 on its own. For example, 0xFFFFFF times
        // 0.73 gives 186 in each channel.
        int r = class_3532.method_15340((int) (((rgb >> 16) & 0xFF) * by), 0, 255);
        int g = class_3532.method_15340((int) (((rgb >> 8) & 0xFF) * by), 0, 255);
        int b = class_3532.method_15340((int) ((rgb & 0xFF) * by), 0, 255);
        return (r << 16) | (g << 8) | b;
    }

    public static void cues(ClientStrike s, float from, float to, boolean filming) {
        class_243 base = base(s);
        float R = s.params.size();
        // Heard well beyond the zone itself.
        double reach = R * 2.5 + 500.0;
        if (crossed(from, to, 0.35f)) {}
        if (crossed(from, to, 12.0f)) FilmSounds.world(ModSounds.ATLAS_LIFT, base, 1.8f, 1.0f, reach);
        // The float sound is skipped while filming and is placed 30 blocks above the base.
        if (!filming && crossed(from, to, 15.0f)) FilmSounds.world(ModSounds.ATLAS_FLOAT, base.method_1031(0, 30, 0), 1.2f, 1.0f, reach);
        if (crossed(from, to, 20.4f)) FilmSounds.world(ModSounds.ATLAS_REVERSE, base, 2.2f, 1.0f, reach * 1.4);
        if (crossed(from, to, 24.4f)) FilmSounds.world(ModSounds.ATLAS_AFTER, base, 1.0f, 1.0f, reach);
    }

    static boolean crossed(float prev, float now, float at) {
        // Fires once when a mark falls in (prev, now]. Going from 11.95 to 12.02 crosses 12.0; a
        // backward step never fires, and one large step fires every mark it spans.
        return prev < at && now >= at;
    }

    /**
     * Camera shake, fading out over 700 blocks past the edge of the zone.
     */
    public static float shake(ClientStrike s, float t, class_243 camera) {
        double d = camera.method_1022(base(s));
        // Full strength up to the zone size, then falling off linearly. For example, d = size +
        // 350 gives 0.5, and size + 700 or more gives 0.
        float near = (float) class_3532.method_15350(1.0 - (d - s.params.size()) / 700.0, 0.0, 1.0);
        float amount = 0.0f;
        // The shake adds three terms: the lift rumble, a weaker hum while aloft, and a strong
        // pulse at the 21.9 slam.
        amount += 0.5f * Ease.window(t, 12.0f, 14.5f, 0.3f);
        amount += 0.15f * Ease.window(t, 14.5f, 20.4f, 0.5f);
        amount += 3.0f * Ease.pulse(t, 21.9f, 0.02f, 1.4f);
        return near * amount;
    }

    public static float flash(ClientStrike s, float t, class_243 camera) {
        double d = camera.method_1022(base(s));
        // Same falloff as shake but over 900 blocks, scaled to a peak of 0.6 at the 21.9 slam.
        float near = (float) class_3532.method_15350(1.0 - (d - s.params.size()) / 900.0, 0.0, 1.0);
        return near * 0.6f * Ease.pulse(t, 21.9f, 0.02f, 0.6f);
    }
}
