/*
 * Finds and draws the exposed walls and crater floor of a coring strike, keeping the results in
 * three static maps keyed by strike id. runs scans the columns around the strike centre and packs
 * wall faces into five-int groups and floor tiles into four-int rows, storing both and stamping
 * the scan time. floor only returns the rows stored by the last runs call, so runs must come
 * first, and forget drops all three entries for a strike. draw and drawFloor turn the packed
 * arrays into coloured quads on a WorldCanvas.
 */
package com.ralrania.client.render.fx;

import com.ralrania.client.render.Geo;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.strike.CoringBeamStrike;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_638;

/** Scans and draws the walls and crater floor around a coring strike, cached per strike. */
final class CoringWalls {
    private CoringWalls() {}

    /** Vertical runs of solid blocks just outside the radius whose side faces open air inside it. */
    private static final Map<Integer, int[]> RUNS = new HashMap<>();
    /**
     * Time of the last scan for each strike id, written together with RUNS and FLOOR and used by
     * runs to limit rescans.
     */
    private static final Map<Integer, Float> FOUND_AT = new HashMap<>();
    /** Crater floor tiles inside the radius ([x0, x1, z, y] runs). */
    private static final Map<Integer, int[]> FLOOR = new HashMap<>();

    /**
     * Gives an empty array until runs has scanned this strike, and otherwise the rows from that
     * scan.
     */
    static int[] floor(ClientStrike strike) {
        int[] rows = FLOOR.get(strike.id);
        return rows != null ? rows : new int[0];
    }

    /** Neighbour offsets: +X, -X, +Z, -Z. */
    private static final int[][] SIDES = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    /** Wall runs ([x, z, side, y0, y1]) facing the core; rescanned at most every two seconds and
     *  kept fixed once the time passes 34. Also refreshes the floor rows. */
    static int[] runs(ClientStrike strike, float time, double cx, double cz,
                      double radius, int floor) {
        int[] have = RUNS.get(strike.id);
        Float foundAt = FOUND_AT.get(strike.id);
        // A stored scan is reused while it is under two seconds old or once time passes 34: with a
        // scan at 10, time 11.5 reuses it and time 12 rescans. A strike with no stored scan is
        // always scanned.
        if (have != null && foundAt != null
                && (time - foundAt < 2.0F || time > 34.0F)) {
            return have;
        }
        class_638 level = class_310.method_1551().field_1687;
        // The old result is returned without stamping FOUND_AT, so the next call tries the scan
        // again.
        if (level == null) return have != null ? have : new int[0];
        // Room for 4096 five-int wall groups, doubled whenever the next group would not fit.
        int[] out = new int[4096 * 5];
        int count = 0;
        // For radius 6.2 this gives 10, enough to reach the outer ring edge at radius + 2.5 and
        // one neighbour beyond it.
        int reach = (int) Math.ceil(radius + 3);
        class_2338.class_2339 pos = new class_2338.class_2339();
        class_2338.class_2339 probe = new class_2338.class_2339();
        for (int x = (int) Math.floor(cx) - reach; x <= (int) Math.floor(cx) + reach; x++) {
            for (int z = (int) Math.floor(cz) - reach; z <= (int) Math.floor(cz) + reach; z++) {
                double h = CoringBeamStrike.hex(x + 0.5 - cx, z + 0.5 - cz);
                // Only columns whose centre lies in the ring just outside the radius can hold wall
                // faces.
                if (h <= radius || h > radius + 2.5) continue;
                // Columns are checked by chunk coordinates x >> 4 and z >> 4 and skipped when the
                // check fails.
                if (!level.method_8393(x >> 4, z >> 4)) continue;
                int top = level.method_8624(class_2902.class_2903.field_13203, x, z) - 1;
                for (int side = 0; side < 4; side++) {
                    int nx = x + SIDES[side][0], nz = z + SIDES[side][1];
                    // Only neighbours inside the radius count, and side records which of the four
                    // faces points at them.
                    if (CoringBeamStrike.hex(nx + 0.5 - cx, nz + 0.5 - cz) > radius) continue;
                    int start = Integer.MIN_VALUE;
                    // The last step at top + 1 always has face false, so a run still open at the
                    // top is closed there.
                    for (int y = floor; y <= top + 1; y++) {
                        boolean face = false;
                        if (y <= top) {
                            class_2680 state = level.method_8320(pos.method_10103(x, y, z));
                            face = !state.method_26215()
                                    && state.method_26216(level, pos)
                                    && level.method_8320(probe.method_10103(nx, y, nz)).method_26215();
                        }
                        // start holds Integer.MIN_VALUE while no run is open; faces at y 3 to 5
                        // give the group [x, z, side, 3, 5] once y 6 has no face.
                        if (face && start == Integer.MIN_VALUE) {
                            start = y;
                        } else if (!face && start != Integer.MIN_VALUE) {
                            if (count + 5 > out.length) out = Arrays.copyOf(out, out.length * 2);
                            out[count++] = x;
                            out[count++] = z;
                            out[count++] = side;
                            out[count++] = start;
                            out[count++] = y - 1;
                            start = Integer.MIN_VALUE;
                        }
                    }
                }
            }
        }
        // Crater floor inside the radius: the first non-air block below floor + 6 counts if it
        // passes the block check and has air above; equal heights along X merge into one row.
        int[] fl = new int[4096];
        int floorCount = 0;
        int minY = level.method_31607();
        for (int z = (int) Math.floor(cz) - reach; z <= (int) Math.floor(cz) + reach; z++) {
            // runX is Integer.MIN_VALUE while no row is open; lastX is the last column added to
            // the open row.
            int runX = Integer.MIN_VALUE, runY = 0, lastX = 0;
            // The extra column past reach is outside the radius and yields no tile, which flushes
            // any row still open.
            for (int x = (int) Math.floor(cx) - reach;
                 x <= (int) Math.floor(cx) + reach + 1; x++) {
                int y = Integer.MIN_VALUE;
                if (CoringBeamStrike.hex(x + 0.5 - cx, z + 0.5 - cz) <= radius
                        && level.method_8393(x >> 4, z >> 4)) {
                    // Only the first non-air block from floor + 6 down decides the column; if it
                    // fails the checks the column has no tile.
                    for (int yy = floor + 6; yy >= minY; yy--) {
                        class_2680 state = level.method_8320(pos.method_10103(x, yy, z));
                        if (!state.method_26215()) {
                            y = state.method_26216(level, pos)
                                    && level.method_8320(probe.method_10103(x, yy + 1, z)).method_26215()
                                    ? yy : Integer.MIN_VALUE;
                            break;
                        }
                    }
                }
                // A row ends on a height change or a gap: columns 4 to 6 at y 60 then column 7 at
                // y 59 store [4, 6, z, 60] and start a new row at 7.
                if (runX != Integer.MIN_VALUE && (y != runY || x != lastX + 1)) {
                    if (floorCount + 4 > fl.length) fl = Arrays.copyOf(fl, fl.length * 2);
                    fl[floorCount++] = runX;
                    fl[floorCount++] = lastX;
                    fl[floorCount++] = z;
                    fl[floorCount++] = runY;
                    runX = Integer.MIN_VALUE;
                }
                if (y != Integer.MIN_VALUE) {
                    if (runX == Integer.MIN_VALUE) {
                        runX = x;
                        runY = y;
                    }
                    lastX = x;
                }
            }
        }
        // Both arrays are trimmed to their used length before being stored and the scan time
        // stamped.
        FLOOR.put(strike.id, Arrays.copyOf(fl, floorCount));
        int[] runs = Arrays.copyOf(out, count);
        RUNS.put(strike.id, runs);
        FOUND_AT.put(strike.id, time);
        return runs;
    }

    /**
     * Without this call the static maps keep every entry for this strike id.
     */
    static void forget(ClientStrike strike) {
        RUNS.remove(strike.id);
        FLOOR.remove(strike.id);
        FOUND_AT.remove(strike.id);
    }

    /** Draws the floor rows, blending from hot at the centre to edge by squared distance. */
    static void drawFloor(WorldCanvas canvas, int[] rows,
                          double cx, double cz, double radius, int hot, int edge) {
        // The loop stops before a trailing group shorter than four ints.
        for (int i = 0; i + 3 < rows.length; i += 4) {
            int x0 = rows[i];
            int x1 = rows[i + 1];
            int z = rows[i + 2];
            int y = rows[i + 3];
            // Distances are taken at the row's left edge x0 and right edge x1 + 1 at mid-depth,
            // capped at 1 and squared: with radius 8, a distance of 4 gives 0.5 and a mix of 0.25.
            float d0 = (float) Math.min(1, Math.hypot(x0 - cx, z + 0.5 - cz) / radius);
            float d1 = (float) Math.min(1, Math.hypot(x1 + 1 - cx, z + 0.5 - cz) / radius);
            canvas.hotFloor(x0, x1, z, y, Geo.mixArgb(hot, edge, d0 * d0),
                    Geo.mixArgb(hot, edge, d1 * d1));
        }
    }

    static void draw(WorldCanvas canvas, int[] runs,
                     double surface, int floor, int argbTop, int argbBottom) {
        // At least 1, so the division stays finite when surface is at or below floor + 1.
        double span = Math.max(1, surface - floor);
        for (int i = 0; i + 4 < runs.length; i += 5) {
            int x = runs[i];
            int z = runs[i + 1];
            int side = runs[i + 2];
            int lo = runs[i + 3];
            int hi = runs[i + 4];
            // Quads sit slightly outside the block face.
            double inset = 0.012;
            double fx0, fz0, fx1, fz1;
            // Each case places the quad just past the named face and orders its two endpoints so
            // they swap direction between opposite sides.
            switch (side) {
                case 0: fx0 = fx1 = x + 1 + inset; fz0 = z; fz1 = z + 1; break;     // +X
                case 1: fx0 = fx1 = x - inset; fz0 = z + 1; fz1 = z; break;          // -X
                case 2: fz0 = fz1 = z + 1 + inset; fx0 = x + 1; fx1 = x; break;      // +Z
                default: fz0 = fz1 = z - inset; fx0 = x; fx1 = x + 1;                // -Z
            }
            // Colour blends from argbTop at the surface to argbBottom at the floor depth.
            float d0 = (float) Math.min(1, Math.max(0, (surface - (hi + 1)) / span));
            float d1 = (float) Math.min(1, Math.max(0, (surface - lo) / span));
            int top = Geo.mixArgb(argbTop, argbBottom, d0);
            int bot = Geo.mixArgb(argbTop, argbBottom, d1);
            // The wall spans from hi + 1, the top of its highest block, down to lo.
            canvas.hotWall(new class_243(fx0, 0, fz0), new class_243(fx1, 0, fz1), hi + 1, lo,
                    top, bot, 1);
        }
    }

}
