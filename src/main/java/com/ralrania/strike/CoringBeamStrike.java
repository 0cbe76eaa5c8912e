package com.ralrania.strike;

import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.world.ChunkEdit;
import com.ralrania.world.Reaper;
import com.ralrania.world.UndoLog;

import java.util.function.LongToDoubleFunction;

import javax.annotation.Nullable;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3532;

/**
 * Coring beam: the beam that does not stop at the surface.
 *
 * <p>It cuts a hexagonal shaft down to a few blocks above the bottom of the world and fuses the rock in a thin
 * wall just outside it. Around the shaft the ground splits along radial cracks, and debris thrown out of the
 * hole leaves a pit where it lifts off and a crater where it lands.
 *
 * <p>Each chunk is edited in scheduled passes, timed by how far it lies from the centre, so the work scales
 * to whatever radius the strike was cast at.
 */
public class CoringBeamStrike extends Strike {

    private static final class_2680 AIR = class_2246.field_10124.method_9564();

    private static final float CARVE_SPREAD = 1.6f;

    /** How far the fused wall runs past the shaft, in blocks. */
    private static final float WALL = 1.6f;

    /**
     * √3/2, the ratio of a regular hexagon's inner radius to its outer radius.
     */
    private static final double HEX = 0.8660254;

    /** Distance on the hexagonal grid: the shaft's edge is the hexagon where this equals the radius. */
    public static double hex(double dx, double dz) {
        double ax = Math.abs(dx), az = Math.abs(dz);
        // The first term measures against the four slanted edges and the second against the two
        // flat edges facing ±z. So hex(10, 0) = 10 at a vertex and hex(0, 10) ≈ 11.55, which puts
        // the flat edges at 0.866 × radius.
        return Math.max(ax * HEX + az * 0.5, az) / HEX;
    }

    /**
     * Centre of the shaft, taken from the target position. All distances in this class are
     * measured from here.
     */
    private final double cx;
    private final double cz;
    private final double radius;

    public CoringBeamStrike(int id, class_3218 level, class_3222 caster, class_243 target, float yaw,
                            StrikeParams params, long seed, @Nullable UndoLog undo) {
        super(id, Skill.CORING_BEAM, level, caster, target, yaw, params, seed, undo);
        this.cx = target.field_1352;
        this.cz = target.field_1350;
        this.radius = params.size();
    }

    @Override
    public void start() {
        // The shaft and its wall, in chunks timed by their distance from the centre.
        double reach = radius + WALL + 1.0;
        // A block coordinate shifted right by 4 is its chunk index, rounding down for negatives as
        // well (121 >> 4 = 7, -1 >> 4 = -1). One block beyond the wall is added as margin.
        int minCx = class_3532.method_15357(cx - reach) >> 4;
        int maxCx = class_3532.method_15357(cx + reach) >> 4;
        int minCz = class_3532.method_15357(cz - reach) >> 4;
        int maxCz = class_3532.method_15357(cz + reach) >> 4;
        for (int chunkX = minCx; chunkX <= maxCx; chunkX++) {
            for (int chunkZ = minCz; chunkZ <= maxCz; chunkZ++) {
                class_1923 pos = new class_1923(chunkX, chunkZ);
                double nearest = nearest(pos);
                // The chunk ranges are squares, so corner chunks whose nearest point lies beyond
                // the wall are dropped.
                if (nearest > radius + WALL) {
                    continue;
                }
                // 18 is the impact time onTick uses. Carving starts there at the centre and
                // reaches 18 + WALL = 19.6 at the radius, so nearest = radius / 2 gives 18.8.
                float when = 18 + (float) (Math.min(1.0, nearest / radius) * WALL);
                schedule(pos, when, nearest, this::carve);
            }
        }

        // Then the radial cracks, in rings three blocks wide that open from the centre outwards.
        double crackReach = radius * 1.75;
        int r0x = class_3532.method_15357(cx - crackReach) >> 4;
        int r1x = class_3532.method_15357(cx + crackReach) >> 4;
        int r0z = class_3532.method_15357(cz - crackReach) >> 4;
        int r1z = class_3532.method_15357(cz + crackReach) >> 4;
        for (int chunkX = r0x; chunkX <= r1x; chunkX++) {
            for (int chunkZ = r0z; chunkZ <= r1z; chunkZ++) {
                class_1923 pos = new class_1923(chunkX, chunkZ);
                double near = nearest(pos);
                if (near > crackReach) {
                    continue;
                }
                // A chunk spans at most 16√2 ≈ 22.6 blocks, so no column of this chunk lies past
                // near + 23.
                double far = Math.min(crackReach, near + 23.0);
                // Rings are aligned to multiples of 3 and half-open, so each column falls in
                // exactly one ring. For example, near = 10 starts at 9 and cuts [9, 12), [12, 15),
                // and so on.
                for (double r = Math.floor(near / 3.0) * 3.0; r < far; r += 3.0) {
                    // The lambda needs its own effectively final copy of r.
                    final double lo = r;
                    // From 17.2 at the centre to 19.8 at crackReach. Halfway out gives 17.2 + 2.6
                    // × 0.5^0.85 ≈ 18.64.
                    float when = 17.2f + 2.6f * (float) Math.pow(r / crackReach, 0.85);
                    schedule(pos, when, near, e -> split(e, lo, lo + 3.0));
                }
            }
        }

        // Then the debris: a pit where each piece lifts off and a crater where it lands after its flight.
        int n = CoringDebris.count(radius);
        for (int i = 0; i < n; i++) {
            // The hash is fixed per strike, so piece i is the same every time it is computed.
            CoringDebris.Piece piece = CoringDebris.piece(k -> hash(k), i, radius);

            // The pit it leaves at its launch point, cut just after impact.
            double ox = piece.fromX(cx), oz = piece.fromZ(cz);
            // With size 5: half = 3.0 and depth = 6.
            double half = piece.size() * 0.5 + 0.5;
            int depth = (int) Math.ceil(piece.size()) + 1;
            for (int chunkX = class_3532.method_15357(ox - half) >> 4; chunkX <= class_3532.method_15357(ox + half) >> 4; chunkX++) {
                for (int chunkZ = class_3532.method_15357(oz - half) >> 4; chunkZ <= class_3532.method_15357(oz + half) >> 4; chunkZ++) {
                    // Just after the impact time of 18.
                    schedule(new class_1923(chunkX, chunkZ), 18f + 0.05f, 0, e -> pit(e, ox, oz, half, depth));
                }
            }

            // u = 1 is the landing point.
            double lx = piece.x(cx, 1.0), lz = piece.z(cz, 1.0);
            double r = piece.crater();
            int c0x = class_3532.method_15357(lx - r) >> 4, c1x = class_3532.method_15357(lx + r) >> 4;
            int c0z = class_3532.method_15357(lz - r) >> 4, c1z = class_3532.method_15357(lz + r) >> 4;
            for (int chunkX = c0x; chunkX <= c1x; chunkX++) {
                for (int chunkZ = c0z; chunkZ <= c1z; chunkZ++) {
                    // Each crater waits for its piece's flight. For example, up = 26 gives 18 + 52
                    // / 24 ≈ 20.17.
                    schedule(new class_1923(chunkX, chunkZ), 18f + (float) piece.flight(),
                        radius * 3.0, e -> crater(e, lx, lz, r));
                }
            }
        }
    }

    /**
     * Cut the cracks that fall within the ring between {@code rMin} and {@code rMax}. Each column finds the
     * nearest crack segment; the cut is deepest near the centre and along the middle of the crack.
     */
    private void split(ChunkEdit edit, double rMin, double rMax) {
        LongToDoubleFunction h = key -> hash(key);
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double px = x + 0.5 - cx, pz = z + 0.5 - cz;
                double out = Math.sqrt(px * px + pz * pz);
                // Only this ring's columns; other rings over the same chunk are separate scheduled
                // passes.
                if (out < rMin || out >= rMax) {
                    continue;
                }
                // Distance to the nearest crack segment, in units of that segment's width.
                double best = 1e9;
                int bestJ = 0;
                for (int k = 0; k < CoringDebris.CRACKS; k++) {
                    double[] a = CoringDebris.crackPoint(h, k, 0, radius);
                    for (int j = 1; j <= CoringDebris.CRACK_SEGS; j++) {
                        double[] b = CoringDebris.crackPoint(h, k, j, radius);
                        double vx = b[0] - a[0], vz = b[1] - a[1];
                        double len2 = vx * vx + vz * vz;
                        // u is clamped to [0, 1], so this is the nearest point on the segment
                        // rather than on its line. A zero-length segment uses its start point
                        // instead of dividing by zero.
                        double u = len2 > 0 ? class_3532.method_15350(((px - a[0]) * vx + (pz - a[1]) * vz) / len2, 0, 1) : 0;
                        double ex = a[0] + vx * u - px, ez = a[1] + vz * u - pz;
                        // Scaled by the segment's width, so best ≤ 1 means inside a crack. The
                        // width uses the segment's outer index j (1..7) and is never zero.
                        double d = Math.sqrt(ex * ex + ez * ez) / CoringDebris.crackWidth(j, radius);
                        if (d < best) {
                            best = d;
                            bestJ = j;
                        }
                        a = b;
                    }
                }
                if (best > 1.0) {
                    continue;
                }
                int top = edit.top(x, z);
                // Radius 50, first segment, mid-crack: (5 + 4) × 0.875 × 1 ≈ 7.9, rounded to 8. At
                // the crack's edge (best = 1) this drops to 3.
                int deep = (int) Math.round((5 + radius * 0.08) * (1 - bestJ / 8.0) * (1 - best * 0.6));
                // The bottom two layers of the world are never cleared.
                for (int y = top; y > top - deep && y > edit.minY + 1; y--) {
                    edit.clear(x, y, z);
                }
                // The new bottom is scorched, clamped to the same limit as the cut.
                heat(edit, x, Math.max(edit.minY + 1, top - deep), z, 0, 0);
            }
        }
    }

    /** The ragged square pit a piece of debris leaves where it lifted off. */
    private void pit(ChunkEdit edit, double ox, double oz, double half, int depth) {
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double dx = Math.abs(x + 0.5 - ox), dz = Math.abs(z + 0.5 - oz);
                // Each column scales the half-width by 0.8 + 0.35 × hash, so hash 0.5 gives 0.975
                // × half. Both axes are tested, so the pit is square before the ragging.
                double ragged = half * (0.8 + 0.35 * hash(key(x, 7, z)));
                if (dx > ragged || dz > ragged) {
                    continue;
                }
                int top = edit.top(x, z);
                // A different middle key, so depth is drawn separately from width.
                int d = depth - (int) (2.0 * hash(key(x, 9, z)));
                for (int y = top; y > top - d && y > edit.minY + 1; y--) {
                    edit.clear(x, y, z);
                }
                heat(edit, x, top - d, z, 0, 0);
            }
        }
    }

    /** The round bowl a piece of debris digs where it lands. */
    private void crater(ChunkEdit edit, double lx, double lz, double r) {
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double dx = x + 0.5 - lx, dz = z + 0.5 - lz;
                double d2 = dx * dx + dz * dz;
                if (d2 > r * r) {
                    continue;
                }
                int top = edit.top(x, z);
                // The depth follows a flattened bowl profile. With r = 6: 4.8, rounded to 5, at
                // the centre, falling to 0 at the rim.
                int deep = (int) Math.round(Math.sqrt(r * r - d2) * 0.8);
                for (int y = top; y > top - deep && y > edit.minY + 1; y--) {
                    edit.clear(x, y, z);
                }
                heat(edit, x, top - deep, z, 0, 0);
            }
        }
    }

    /** Horizontal distance from the centre to the nearest point of the chunk. */
    private double nearest(class_1923 pos) {
        // Per axis, zero when the centre lies within the chunk's span, otherwise the gap to the
        // nearer edge. A chunk holding the centre gives 0.
        double dx = Math.max(Math.max(pos.method_8326() - cx, 0.0), cx - (pos.method_8327() + 1));
        double dz = Math.max(Math.max(pos.method_8328() - cz, 0.0), cz - (pos.method_8329() + 1));
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Horizontal distance from the centre to the farthest corner of the chunk. */
    private double farthest(class_1923 pos) {
        double dx = Math.max(Math.abs(pos.method_8326() - cx), Math.abs(pos.method_8327() + 1 - cx));
        double dz = Math.max(Math.abs(pos.method_8328() - cz), Math.abs(pos.method_8329() + 1 - cz));
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** The floor of the shaft: a few blocks above the bottom of the world. */
    private int floorY(ChunkEdit edit) {
        return edit.minY + 4;
    }

    /**
     * Hollow the shaft down to the floor and fuse the wall around it.
     */
    private void carve(ChunkEdit edit) {
        class_1923 pos = edit.chunk.method_12004();
        int floor = floorY(edit);
        // A chunk whose farthest corner lies within the hexagon's inner circle is inside the shaft throughout.
        if (farthest(pos) <= radius * 0.866) {
            // Whole sections above the floor are filled with air at once.
            for (int i = 0; i < edit.sectionCount(); i++) {
                // Only sections lying entirely above floor + 1 are filled at once. The column pass
                // below still runs to clear the section near the floor block by block.
                if ((edit.chunk.method_31604(i) << 4) > floor + 1) {
                    edit.fillSection(i, AIR);
                }
            }
        }
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double dx = x + 0.5 - cx, dz = z + 0.5 - cz;
                double distance = hex(dx, dz);
                if (distance <= radius) {
                    // Clearing starts at floor + 1, so the floor and everything below it remain.
                    edit.clearColumn(x, z, floor + 1, edit.maxY);
                } else if (distance <= radius + WALL) {
                    fuseWall(edit, x, z, floor);
                }
            }
        }
    }

    /** Treat one column of the wall: fluids are woken, solid blocks are heated, everything else is cleared. */
    private void fuseWall(ChunkEdit edit, int x, int z, int floor) {
        int top = edit.top(x, z);
        // Starts one block below the floor, never below the bottom of the world.
        for (int y = Math.max(edit.minY, floor - 1); y <= top; y++) {
            class_2680 state = edit.get(x, y, z);
            if (state.method_26215()) {
                continue;
            }
            // Checked before the solidity test, so blocks holding fluid are woken rather than
            // cleared.
            if (!state.method_26227().method_15769()) {
                // Fluids next to the shaft are woken so they flow into it.
                edit.wakeFluid(x, y, z);
                continue;
            }
            if (state.method_26164(class_3481.field_15503) || state.method_26164(class_3481.field_15475)
                || state.method_45474() || !state.method_26216(edit.level, new class_2338(x, y, z))) {
                // Logs, leaves, replaceable blocks and anything not solid do not survive the heat.
                edit.clear(x, y, z);
                continue;
            }
            heat(edit, x, y, z, floor, top);
        }
    }

    private void heat(ChunkEdit edit, int x, int y, int z, int floor, double top) {
        class_2680 state = edit.get(x, y, z);
        // Only the listed blocks change; every other block is left as it is.
        if (state.method_27852(class_2246.field_10219) || state.method_27852(class_2246.field_10566)
            || state.method_27852(class_2246.field_10520) || state.method_27852(class_2246.field_10402)
            || state.method_27852(class_2246.field_28685)) {
            // Soils are scorched; sands fuse to glass.
            edit.set(x, y, z, class_2246.field_10253.method_9564());
        } else if (state.method_27852(class_2246.field_10102) || state.method_27852(class_2246.field_10534)) {
            edit.set(x, y, z, class_2246.field_10033.method_9564());
        }
    }

    @Override
    protected void onTick() {
        // Move anyone standing in the beam out just before impact.
        int impact = at(18f);
        // at(18f) is the impact tick. The first evacuation comes 6 ticks earlier.
        if (age == impact - 6) {
            reap(Reaper.Spare.EVACUATE);
        }
        // And again every few ticks while the shaft is opening.
        if (age >= impact && age <= at(22.5f) && (age - impact) % 4 == 0) {
            reap(Reaper.Spare.EVACUATE);
        }
    }

    private void reap(Reaper.Spare spare) {
        // The box reaches 128 below and 256 above the world's height limits, so entities outside
        // those limits are caught too. The predicate then trims the square to a circle of the
        // radius, which contains the whole hexagon.
        class_238 box = new class_238(
            cx - radius, level.method_31607() - 128, cz - radius,
            cx + radius, level.method_31600() + 256, cz + radius);
        double r2 = radius * radius;
        Reaper.reap(level, box, p -> (p.field_1352 - cx) * (p.field_1352 - cx) + (p.field_1350 - cz) * (p.field_1350 - cz) <= r2,
            params, casterPlayer(), spare, this::evacuation);
    }

    /** Out past the edge of the shaft, away from the centre: above the ground if that chunk is loaded,
     * otherwise well above the higher of the entity's height and the surface. */
    private class_243 evacuation(class_243 from) {
        double dx = from.field_1352 - cx, dz = from.field_1350 - cz;
        double length = Math.sqrt(dx * dx + dz * dz);
        // An entity at the centre has no heading, so it is sent along +x rather than dividing by
        // zero.
        if (length < 1e-3) {
            dx = 1;
            dz = 0;
            length = 1;
        }
        // Placed 16 blocks beyond the radius along the entity's heading from the centre.
        double x = cx + dx / length * (radius + 16);
        double z = cz + dz / length * (radius + 16);
        int bx = class_3532.method_15357(x), bz = class_3532.method_15357(z);
        double y = level.method_8393(bx >> 4, bz >> 4)
            ? level.method_8624(class_2902.class_2903.field_13197, bx, bz) + 24
            : Math.max(from.field_1351, surfaceY) + 48;
        // Never more than 64 above the top of the world.
        return new class_243(x, Math.min(y, level.method_31600() + 64), z);
    }
}
