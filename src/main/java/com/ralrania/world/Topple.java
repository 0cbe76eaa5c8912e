package com.ralrania.world;

import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3481;

/**
 * Felling trees in a chunk.
 *
 * <p>{@link #strip} finds the trees, cuts them above a short stump, removes
 * what hangs off the cut part and clears the leaves around them, reporting
 * each felled tree as a {@link Fallen}. {@link #lay} later puts a fallen
 * trunk down on its side along the ground.
 */
public final class Topple {

    private static final class_2680 AIR = class_2246.field_10124.method_9564();

    /** Shortest column of upright logs counted as a trunk. */
    private static final int MIN_TRUNK = 3;

    /** Most blocks one tree's flood fill removes. */
    private static final int MAX_BRANCHES = 600;

    private Topple() {}

    /**
     * One tree, cut down.
     *
     * @param x       the cut column
     * @param y       the lowest Y of the cut-off part
     * @param z       the cut column
     * @param stepX   ±1 or 0: the horizontal heading the trunk lies along
     * @param stepZ   ±1 or 0
     * @param length  how many trunk blocks there are to lay down
     * @param fit     how many of them fit inside the chunk in that heading
     * @param stump   the trunk blocks left upright
     * @param log     the trunk's bottom log as it stood
     */
    public record Fallen(int x, int y, int z, int stepX, int stepZ, int length, int fit, int stump, class_2680 log) {}

    /** One leaf block torn loose; only a sample is kept. */
    public record Blown(int x, int y, int z, class_2680 state) {}

    /**
     * What {@link #strip} took out of a chunk: the felled trees, a sample of
     * the removed leaves, and the exact number of leaves removed.
     */
    public record Stripped(List<Fallen> trees, List<Blown> leaves, int leafCount) {}

    /** A block lookup by world coordinates; null where the state is not known. */
    public interface Blocks3 {
        @Nullable
        class_2680 get(int x, int y, int z);
    }

    /**
     * Fell every tree in a chunk, and clear the leaves around them.
     *
     * @param awayX  horizontal heading the trees fall in
     * @param awayZ  same
     * @param sample the most leaves to keep in {@code Stripped.leaves}
     * @param chance the fraction of trees that fall
     */
    public static Stripped strip(ChunkEdit edit, double awayX, double awayZ, int sample) {
        return strip(edit, awayX, awayZ, sample, 1.0F);
    }

    public static Stripped strip(ChunkEdit edit, double awayX, double awayZ, int sample, float chance) {
        List<Fallen> trees = new ArrayList<>();
        List<Blown> leaves = new ArrayList<>();
        // Per column, the lowest Y the flood fill may clear.
        int[] keepBelow = new int[256];
        // Integer.MIN_VALUE leaves a column unlimited until a tree sets it. The index is (x & 15)
        // * 16 + (z & 15), so each local x owns a row of 16.
        Arrays.fill(keepBelow, Integer.MIN_VALUE);
        // Each entry is {x, z, base, top} of a tree chosen to fall.
        List<int[]> trunks = new ArrayList<>();
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                int[] trunk = trunk(edit, x, z);
                // A log column with no leaves near its top is not treated as a tree.
                if (trunk == null || !canopy(edit, x, trunk[1], z)) {
                    continue;
                }
                // With chance at 1 the hash is never read. Otherwise the draw comes from a hash of
                // the column and trunk base, not from a random source.
                if (chance >= 1.0F || Decay.hash(x, trunk[0] * 31 + 7, z) < chance) {
                    trunks.add(new int[] {x, z, trunk[0], trunk[1]});
                } else {
                    // A spared tree keeps everything up to its top log.
                    keepBelow[(x & 15) * 16 + (z & 15)] = trunk[1] + 1;
                }
            }
        }
        // Columns within about three blocks of a felled trunk get their leaves
        // cleared; with every tree falling, all columns do.
        boolean[] bare = new boolean[256];
        // When not every tree falls, columns start covered and only those near a felled trunk are
        // bared.
        Arrays.fill(bare, chance >= 1.0F);
        for (int[] t : trunks) {
            for (int dx = -3; dx <= 3; dx++) {
                for (int dz = -3; dz <= 3; dz++) {
                    int cx = (t[0] & 15) + dx;
                    int cz = (t[1] & 15) + dz;
                    // dx*dx + dz*dz <= 10 keeps a rough disc. (3,1) gives 10 and is in; (3,2)
                    // gives 13 and is out.
                    if (cx >= 0 && cx < 16 && cz >= 0 && cz < 16 && dx * dx + dz * dz <= 10) {
                        bare[cx * 16 + cz] = true;
                    }
                }
            }
        }
        for (int[] t : trunks) {
            // A stump of one to three logs, taller for tall trees.
            int x = t[0];
            int z = t[1];
            int base = t[2];
            int top = t[3];
            // A trunk of 4 logs or fewer keeps 1. A longer one keeps 1 or 2 by the hash, plus 1
            // more from 14 logs up, so a 14-log trunk keeps 2 or 3.
            int stump = (top - base + 1) <= 4 ? 1 : 1 + (Decay.hash(x, base, z) < 0.5F ? 1 : 0) + (top - base + 1 >= 14 ? 1 : 0);
            // All stumps are set before any flood fill runs, so no tree's branches can clear
            // another felled tree's stump.
            keepBelow[(x & 15) * 16 + (z & 15)] = base + stump;
        }
        // Shared by every tree, so overlapping crowns are removed once. Nothing is set to air
        // until all fills are done, so each fill reads the chunk as it stood.
        LongOpenHashSet removed = new LongOpenHashSet();
        for (int[] t : trunks) {
            int x = t[0];
            int z = t[1];
            int base = t[2];
            int top = t[3];
            int breakY = keepBelow[(x & 15) * 16 + (z & 15)];
            // Read here because the removal loop below turns the trunk to air.
            class_2680 log = edit.get(x, base, z);
            int length = top - breakY + 1;
            if (length <= 0) {
                continue; // no trunk left to lay
            }
            int[] step = direction(edit, x, z, awayX, awayZ, length);
            int room = room(edit, x, z, step[0], step[1]);
            // fit stops the laid trunk at the chunk edge. stump is breakY - base, which is 1 to 3.
            trees.add(new Fallen(x, breakY, z, step[0], step[1], length, Math.min(length, room), breakY - base, log));
            // floor is the cut height, so the fill never reaches below the cut, even in
            // neighbouring columns.
            branches(edit, x, breakY, z, top, breakY, keepBelow, removed);
        }
        for (LongIterator it = removed.iterator(); it.hasNext();) {
            long c = it.nextLong();
            edit.set(class_2338.method_10061(c), class_2338.method_10071(c), class_2338.method_10083(c), AIR);
        }
        // Clear leaves and a few listed plants from the top of each bare
        // column down to its second natural block; a block holding fluid
        // leaves water behind.
        int count = 0;
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                if (!bare[(x & 15) * 16 + (z & 15)]) {
                    continue;
                }
                int top = edit.top(x, z);
                int ground = 0;
                // The scan ends below the second natural block. Blocks that are neither cleared
                // nor natural are passed over without counting.
                for (int y = top; y >= edit.minY && ground < 2; y--) {
                    class_2680 s = edit.get(x, y, z);
                    if (s.method_26215()) {
                        continue;
                    }
                    if (s.method_26164(class_3481.field_15503) || s.method_27852(class_2246.field_10597)
                            || s.method_27852(class_2246.field_10302) || s.method_27852(class_2246.field_20421)
                            || s.method_27852(class_2246.field_37544)) {
                        if (s.method_26164(class_3481.field_15503)) {
                            count++;
                            // count includes every leaf removed. The sample only takes leaves
                            // whose hash is under 0.35, and stops once it holds sample entries.
                            if (leaves.size() < sample && Decay.hash(x, y * 7 + 3, z) < 0.35F) {
                                leaves.add(new Blown(x, y, z, s));
                            }
                        }
                        edit.set(x, y, z, s.method_26227().method_15769() ? AIR : class_2246.field_10382.method_9564());
                    } else if (Decay.natural(s)) {
                        ground++;
                    }
                }
            }
        }
        return new Stripped(trees, leaves, count);
    }

    /** Bottom and top Y of the highest column of upright logs standing on
     * soil, scanning down from the column's top; null if a solid, dry block
     * is met first or the logs are too short. */
    @Nullable
    private static int[] trunk(ChunkEdit edit, int x, int z) {
        int top = edit.top(x, z);
        int y = top;
        // Non-solid and fluid-holding blocks above a trunk are passed over. Any other block ends
        // the search with no trunk.
        while (y > edit.minY) {
            class_2680 s = edit.get(x, y, z);
            if (upright(s)) {
                int base = y;
                // y - 1 > minY keeps the soil lookup below the bottom log at or above minY.
                while (y - 1 > edit.minY && upright(edit.get(x, y - 1, z))) {
                    y--;
                }
                class_2680 ground = edit.get(x, y - 1, z);
                if (soil(ground)) {
                    // Logs from 64 to 66 give {64, 66}, three logs, enough. Two logs on soil
                    // return null rather than searching lower.
                    return base - y + 1 >= MIN_TRUNK ? new int[] {y, base} : null;
                }
                // Logs not standing on soil are skipped, and the scan goes on below them.
                y--;
            } else if (s.method_26215() || s.method_26164(class_3481.field_15503)
                    || s.method_26164(class_3481.field_15475) || s.method_45474()
                    || !s.method_26227().method_15769()) {
                y--;
            } else {
                return null;
            }
        }
        return null;
    }

    private static boolean upright(class_2680 s) {
        // A block with the axis property counts only at the one axis value tested. A block without
        // it counts on its tag alone.
        return s.method_26164(class_3481.field_39030) && (!s.method_28498(class_2741.field_12496)
                || s.method_11654(class_2741.field_12496) == class_2350.class_2351.field_11052);
    }

    private static boolean soil(class_2680 s) {
        return Decay.natural(s) || s.method_26164(class_3481.field_29822)
                || s.method_27852(class_2246.field_37546) || s.method_27852(class_2246.field_37547)
                || s.method_27852(class_2246.field_28681) || s.method_27852(class_2246.field_10491);
    }

    /** Whether there are leaves within two columns of the trunk, from three
     * below to two above its top, inside this chunk. */
    private static boolean canopy(ChunkEdit edit, int x, int top, int z) {
        // Six layers of a 5×5 square around the top log, at most 150 lookups. Columns outside the
        // chunk are skipped, so a trunk whose leaves lie only in the next chunk fails this test.
        for (int dy = -3; dy <= 2; dy++) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    int nx = x + dx;
                    int nz = z + dz;
                    if (nx >= edit.minX && nx < edit.minX + 16 && nz >= edit.minZ && nz < edit.minZ + 16
                            && edit.get(nx, top + dy, nz).method_26164(class_3481.field_15503)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Mark for removal the trunk from {@code fromY} to {@code top} and the
     * branches connected to it, staying inside the chunk, at or above
     * {@code floor} and at or above each column's {@code keepBelow}, and
     * stopping after {@link #MAX_BRANCHES} blocks. */
    private static void branches(ChunkEdit edit, int x, int fromY, int z, int top, int floor, int[] keepBelow, LongOpenHashSet removed) {
        LongArrayFIFOQueue work = new LongArrayFIFOQueue();
        LongOpenHashSet seen = new LongOpenHashSet();
        // Trunk blocks are seeded and marked seen, and they count against MAX_BRANCHES like any
        // branch.
        for (int y = fromY; y <= top; y++) {
            long p = class_2338.method_10064(x, y, z);
            seen.add(p);
            work.enqueue(p);
        }
        int left = MAX_BRANCHES;
        // left drops only for blocks new to removed, so blocks already taken by an earlier tree
        // cost nothing. Blocks still queued when left reaches 0 are kept.
        while (!work.isEmpty() && left > 0) {
            long c = work.dequeueLong();
            int px = class_2338.method_10061(c);
            int py = class_2338.method_10071(c);
            int pz = class_2338.method_10083(c);
            if (removed.add(c)) {
                left--;
            }
            // All 26 neighbours, diagonals included, so branches touching only at edges or corners
            // are followed.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        int nx = px + dx;
                        int ny = py + dy;
                        int nz = pz + dz;
                        // keepBelow stops the fill from entering a spared tree below its top log,
                        // or a felled tree's stump.
                        if (nx < edit.minX || nx >= edit.minX + 16 || nz < edit.minZ || nz >= edit.minZ + 16 || ny < floor || ny < keepBelow[(nx & 15) * 16 + (nz & 15)]) {
                            continue;
                        }
                        long n = class_2338.method_10064(nx, ny, nz);
                        // seen is updated before the tag test, so each block is tested once. Only
                        // blocks with the tag tested here are followed.
                        if (seen.add(n) && edit.get(nx, ny, nz).method_26164(class_3481.field_15475)) {
                            work.enqueue(n);
                        }
                    }
                }
            }
        }
    }

    /**
     * Which way the trunk lies: along the dominant axis of the away vector,
     * or along the other axis when the vector leans well towards it and that
     * way has more room in the chunk.
     */
    private static int[] direction(ChunkEdit edit, int x, int z, double awayX, double awayZ, int length) {
        // Ties go to X. A zero component counts as positive, so an away vector of (0, 0) gives +X.
        int[] primary = Math.abs(awayX) >= Math.abs(awayZ) ? new int[] {awayX >= 0 ? 1 : -1, 0} : new int[] {0, awayZ >= 0 ? 1 : -1};
        int[] secondary = primary[0] != 0 ? new int[] {0, awayZ >= 0 ? 1 : -1} : new int[] {awayX >= 0 ? 1 : -1, 0};
        // How far the away vector leans off its dominant axis.
        double length2 = awayX * awayX + awayZ * awayZ;
        // lean is the sine of the angle off the dominant axis. (3, 1) gives 1/√10 ≈ 0.32, above
        // 0.25; (4, 1) gives 1/√17 ≈ 0.24, below it.
        double lean = length2 < 1.0e-9 ? 0.0 : Math.min(Math.abs(awayX), Math.abs(awayZ)) / Math.sqrt(length2);
        int roomPrimary = room(edit, x, z, primary[0], primary[1]);
        if (roomPrimary >= length) {
            return primary;
        }
        int roomSecondary = room(edit, x, z, secondary[0], secondary[1]);
        if (lean > 0.25 && roomSecondary >= length) {
            return secondary; // somewhere that fits beats somewhere that does not
        }
        // otherwise the heading with more room
        return roomSecondary > roomPrimary && lean > 0.25 ? secondary : primary;
    }

    /** Columns left in this chunk from x, z in the given heading. */
    private static int room(ChunkEdit edit, int x, int z, int stepX, int stepZ) {
        if (stepX > 0) {
            // minX 32 and x 40 heading +X give 32 + 15 - 40 = 7 columns, 41 to 47.
            return edit.minX + 15 - x;
        }
        if (stepX < 0) {
            return x - edit.minX;
        }
        if (stepZ > 0) {
            return edit.minZ + 15 - z;
        }
        // With both steps 0, this falls through to the -Z count.
        return z - edit.minZ;
    }

    /** Put a {@link Fallen} tree down on its side along the ground. Only
     * blocks inside this chunk are read and set. */
    public static void lay(ChunkEdit edit, Fallen tree) {
        // Lookups outside the chunk return null, which ends the surface scan, so no block is laid
        // past the border.
        int[] heights = heights(tree, (x, y, z) -> x >= edit.minX && x < edit.minX + 16 && z >= edit.minZ && z < edit.minZ + 16 ? edit.get(x, y, z) : null);
        class_2680 log = lying(tree);
        for (int i = 0; i < heights.length; i++) {
            if (heights[i] == Integer.MIN_VALUE) {
                break; // the trunk ends at the first spot it cannot rest
            }
            // Block i goes i + 1 columns from the cut, starting with the column next to it.
            edit.set(tree.x + tree.stepX * (i + 1), heights[i], tree.z + tree.stepZ * (i + 1), log);
        }
    }

    /** The log turned on its side along the fall heading. */
    public static class_2680 lying(Fallen tree) {
        class_2350.class_2351 axis = tree.stepX != 0 ? class_2350.class_2351.field_11048 : class_2350.class_2351.field_11051;
        // A log without the axis property is placed as it stood.
        return tree.log.method_28498(class_2741.field_12496) ? tree.log.method_11657(class_2741.field_12496, axis) : tree.log;
    }

    /**
     * The Y each of a {@link Fallen} tree's trunk blocks lands at.
     *
     * @return one entry per block that fits, {@code Integer.MIN_VALUE} from
     *         the first one that finds no ground, a step of more than two, or
     *         a spot that is blocked or holds fluid
     */
    public static int[] heights(Fallen tree, Blocks3 blocks) {
        // Math.max keeps a negative fit from failing the allocation. Entries stay MIN_VALUE until
        // they are set.
        int[] heights = new int[Math.max(0, tree.fit)];
        Arrays.fill(heights, Integer.MIN_VALUE);
        // The first block may land at most two above or below the trunk's base.
        int prev = tree.y - tree.stump; // the trunk's base
        for (int i = 0; i < heights.length; i++) {
            int x = tree.x + tree.stepX * (i + 1);
            int z = tree.z + tree.stepZ * (i + 1);
            // Cut at 66 with a stump of 2 puts the base at 64, so the scan runs from 70 down to
            // 56.
            int maxWade = tree.y - tree.stump - 8;
            int sy = surface(blocks, x, z, tree.y + 4, maxWade);
            if (sy == Integer.MIN_VALUE || Math.abs(sy - prev) > 2) {
                break;
            }
            class_2680 ground = blocks.get(x, sy, z);
            // The landing spot must be empty or replaceable and hold no fluid. A null lookup also
            // stops the trunk.
            if (ground == null || !(ground.method_26215() || ground.method_45474()) || !ground.method_26227().method_15769()) {
                break;
            }
            heights[i] = sy;
            prev = sy;
        }
        return heights;
    }

    /** The Y just above the first block scanning down from {@code from} to
     * {@code to} that is neither air, leaves, nor a replaceable block without
     * fluid; {@code Integer.MIN_VALUE} if none or the lookup runs out. */
    private static int surface(Blocks3 blocks, int x, int z, int from, int to) {
        for (int y = from; y >= to; y--) {
            class_2680 s = blocks.get(x, y, z);
            if (s == null) {
                return Integer.MIN_VALUE; // off the known terrain
            }
            // A replaceable block holding fluid counts as a surface, so a trunk comes to rest
            // above water instead of sinking through it.
            if (!s.method_26215() && (!s.method_45474() || !s.method_26227().method_15769())
                    && !s.method_26164(class_3481.field_15503)) {
                return y + 1;
            }
        }
        return Integer.MIN_VALUE;
    }
}
