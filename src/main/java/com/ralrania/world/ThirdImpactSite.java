package com.ralrania.world;

import com.ralrania.registry.ModBlocks;

import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * The surface ground zero of the third impact: a lava-floored pit ringed by tilted slabs, and the
 * tears that run out from it.
 */
public final class ThirdImpactSite {

    private static final class_2680 AIR = class_2246.field_10124.method_9564();
    private static final class_2680 LAVA = class_2246.field_10164.method_9564();

    /** Number of slabs, as equal sectors around the pit. */
    private static final int SLABS = 18;
    /** The tears of the last site asked about, with their per-chunk arrival index. */
    @Nullable private static List<Fractures.Crack> tears;
    @Nullable private static Long2FloatOpenHashMap tearIndex;
    private static long tearsFor = Long.MIN_VALUE;

    /** Where ground zero stands, its size and its seed. */
    public record Site(double x, double z, float radius, long seed) {

        /** The pit's radius. */
        public float pit() {
            // E.g. radius 100 gives a pit of 45 and a slab ring out to 72.
            return radius * 0.45F;
        }

        /** The outer radius of the slab ring; past it stands ordinary terrain. */
        public float slabs() {
            return pit() * 1.6F;
        }
    }

    private ThirdImpactSite() {}

    /** The tears running out from ground zero, cached for the last site asked about. */
    public static synchronized List<Fractures.Crack> tears(Site s) {
        // Mixes the seed, the centre and the radius. Only one site is cached, so alternating
        // between two sites recomputes the tears each time.
        long key = s.seed() ^ Double.doubleToLongBits(s.x()) * 31
                ^ Double.doubleToLongBits(s.z()) * 17 ^ Float.floatToIntBits(s.radius());
        if (tears == null || tearsFor != key) {
            tears = Fractures.of(s.seed() ^ 0x7EA25L, s.x(), s.z(),
                    s.pit() * 0.95F, s.radius() * 1.6F, s.radius() * 2.6F,
                    26, 40, 160, 220);
            tearIndex = Fractures.index(tears);
            tearsFor = key;
        }
        return tears;
    }

    /** When a tear enters this chunk, or a negative value if none does; read from the index, so
     * it is not a per-chunk scan of every tear. */
    public static synchronized float tearArrival(Site s, class_1923 pos) {
        // Called to fill tearIndex for this site.
        tears(s);
        Long2FloatOpenHashMap index = tearIndex;
        return index == null ? -1 : index.get(pos.method_8324());
    }

    /** Distance from the site's centre to the nearest point of a chunk. */
    public static double nearest(Site s, class_1923 pos) {
        // x1 and z1 lie one past the last block, so the bounds are the chunk's edges. Each axis
        // offset is zero where the centre lies within that span.
        double x0 = pos.method_8326(), x1 = pos.method_8327() + 1;
        double z0 = pos.method_8328(), z1 = pos.method_8329() + 1;
        double dx = Math.max(Math.max(x0 - s.x(), 0), s.x() - x1);
        double dz = Math.max(Math.max(z0 - s.z(), 0), s.z() - z1);
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Whether the pit, the slab ring or a tear touches this chunk. */
    public static boolean reaches(Site s, class_1923 pos) {
        // Uses the same 12% margin past the slab ring as carve, so every chunk this claims also
        // gets the pit and slab pass.
        return nearest(s, pos) <= s.slabs() * 1.12 || tearArrival(s, pos) >= 0;
    }

    /** Carves the pit, slabs and tears that fall in one chunk. */
    public static void carve(ChunkEdit edit, Site s) {
        class_1923 pos = edit.chunk.method_12004();
        if (nearest(s, pos) <= s.slabs() * 1.12) {
            pitAndSlabs(edit, s);
        }
        if (tearArrival(s, pos) >= 0) {
            // Uses the same seed mix as tears(), so the carved tears match the cached ones.
            Fractures.carve(edit, tears(s), s.seed() ^ 0x7EA25L);
        }
    }

    private static void pitAndSlabs(ChunkEdit edit, Site s) {
        float R = s.pit();
        float slabs = s.slabs();
        // Seeded from the site alone, so every chunk draws the same lift for slab k and a slab
        // lines up across chunk borders.
        class_5819 random = class_5819.method_43049(s.seed() ^ 0x51AB5L);
        float[] lift = new float[SLABS];
        for (int k = 0; k < SLABS; k++) {
            lift[k] = -0.35F + 1.35F * random.method_43057();
        }
        // The pit's floor, just above the bottom of the world.
        int floor = edit.minY + 4;

        // A chunk lying wholly inside the pit has its upper sections emptied in one go.
        double eyeR = R * 0.86;
        boolean inEye;
        {
            double farX = Math.max(Math.abs(edit.minX - s.x()), Math.abs(edit.minX + 16 - s.x()));
            double farZ = Math.max(Math.abs(edit.minZ - s.z()), Math.abs(edit.minZ + 16 - s.z()));
            // Measured to the chunk's farthest corner, so the whole chunk lies within eyeR.
            inEye = Math.sqrt(farX * farX + farZ * farZ) < eyeR;
        }
        if (inEye) {
            // Only sections starting at least 16 above the floor are emptied whole; the band below
            // them is cleared per column.
            int from = floor + 16;
            for (int i = 0; i < edit.sectionCount(); i++) {
                if (edit.sectionMinY(i) >= from) {
                    edit.fillSection(i, AIR);
                }
            }
        }
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                double dx = x + 0.5 - s.x();
                double dz = z + 0.5 - s.z();
                float d = (float) Math.sqrt(dx * dx + dz * dz);
                float r = R * (1 + Basin.bumps(s.seed() ^ 0xED6EL, x, z, 23, 0.07F)
                        + Basin.bumps(s.seed() ^ 0x3E1L, x, z, 7, 0.025F));
                if (d < r) {
                    // Inside the pit: clear the column down to the floor and fill below it with lava.
                    // Where the upper sections are already empty only the rest needs clearing.
                    int top = inEye ? Math.min(edit.maxY - 1, floor + 16 + 15) : Math.max(edit.top(x, z), floor);
                    for (int y = top; y > floor; y--) {
                        if (!edit.get(x, y, z).method_26215()) {
                            edit.set(x, y, z, AIR);
                        }
                    }
                    // Lava fills from minY + 1 to floor - 1 and the floor itself becomes air; the
                    // minY layer is not touched.
                    for (int y = edit.minY + 1; y <= floor; y++) {
                        edit.set(x, y, z, y < floor ? LAVA : AIR);
                    }
                } else if (d > slabs) {
                    continue;
                } else {
                    slab(edit, s, x, z, d, r, slabs, lift);
                }
            }
        }
    }

    /** One column of the slab ring: a crack near a boundary between slabs, otherwise ground raised
     * or sunk by its slab's lift, fading out toward the ring's outer edge. */
    private static void slab(ChunkEdit edit, Site s, int x, int z, float d, float r, float slabs, float[] lift) {
        double dx = x + 0.5 - s.x();
        double dz = z + 0.5 - s.z();
        float angle = (float) Math.atan2(dz, dx) + (float) Math.PI;
        float sector = angle / ((float) Math.PI * 2) * SLABS;
        // angle runs 0 to 2π, so sector runs 0 to 18. % SLABS folds sector 18 back to slab 0.
        int k = class_3532.method_15375(sector) % SLABS;
        // Distance in blocks from this column to the nearest boundary between slabs.
        float toEdge = Math.min(sector - class_3532.method_15375(sector), class_3532.method_15375(sector) + 1 - sector)
                * ((float) Math.PI * 2) / SLABS * d;
        // u is 0 at the pit edge and 1 at the ring's outer edge.
        float u = class_3532.method_15363((d - r) / (slabs - r), 0, 1);
        int surface = Basin.surface(edit, x, z);
        if (surface <= edit.minY + 6) {
            return;
        }
        // Near a boundary the column becomes a crack, wider and deeper toward the pit.
        if (toEdge < 2.5F + 5 * (1 - u)) {
            // The crack band is 7.5 blocks wide at u = 0 and 2.5 at u = 1. Its depth is 68 below
            // the surface at u = 0 and 8 at u = 1, never going below minY + 5.
            int bottom = Math.max(edit.minY + 5, surface - Math.round(60 * (1 - u) + 8));
            for (int y = Math.max(edit.top(x, z), surface); y > bottom; y--) {
                if (!edit.get(x, y, z).method_26215()) {
                    edit.set(x, y, z, AIR);
                }
            }
            // Lava floors the inner half of the ring, rubble the outer half.
            edit.set(x, bottom, z, u < 0.5F ? LAVA : ModBlocks.RUBBLE.method_9564());
            return;
        }
        // E.g. pit 45, lift 1, u = 0 gives 5.4, so 5 blocks up. Lift -0.35 gives -2. The effect
        // fades to 0 at u = 1.
        float rise = 0.12F * s.pit() * lift[k] * (float) Math.pow(1 - u, 1.2F);
        int change = Math.round(rise);
        int top = Math.max(edit.top(x, z), surface);
        for (int y = top; y > surface; y--) {
            if (!edit.get(x, y, z).method_26215() && Basin.breakable(edit.get(x, y, z))) {
                edit.set(x, y, z, AIR);
            }
        }
        if (change > 0) {
            // Raised slab: build the column up, with a different block on top.
            for (int y = surface + 1; y <= Math.min(edit.maxY - 1, surface + change); y++) {
                float roll = Basin.roll(s.seed(), x, y, z);
                class_2680 block = y == surface + change
                        ? roll < 0.5F ? ModBlocks.RUBBLE.method_9564()
                        : class_2246.field_29031.method_9564()
                        : roll < 0.7F ? class_2246.field_10340.method_9564() : class_2246.field_28888.method_9564();
                edit.set(x, y, z, block);
            }
        } else if (change < 0) {
            // Sunken slab: lower the ground and leave rubble at the bottom.
            for (int y = surface; y > Math.max(edit.minY + 5, surface + change); y--) {
                edit.set(x, y, z, AIR);
            }
            edit.set(x, Math.max(edit.minY + 5, surface + change), z, ModBlocks.RUBBLE.method_9564());
        } else {
            // A slab with no net change still gets rubble on its surface.
            edit.set(x, surface, z, ModBlocks.RUBBLE.method_9564());
        }
    }
}
