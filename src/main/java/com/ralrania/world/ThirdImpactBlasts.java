package com.ralrania.world;

import com.ralrania.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.class_2246;
import net.minecraft.class_2680;

/**
 * The open-air blasts of the third impact, derived from the seed rather than simulated, so every
 * chunk that reads them agrees about where and how big a blast is.
 */
public final class ThirdImpactBlasts {

    /** How far a blast reaches, relative to its radius. */
    public static final float REACH = 2.2F;

    /** How steeply blast times bunch along the exponential curve. */
    private static final double GROWTH = 13.0;

    /**
     * One open-air blast: its origin, its radius, and where along the growth curve it goes off.
     *
     * @param order where in the spread this blast sits, from 0 to 1; {@link #time} turns it into
     *              a time.
     */
    public record Blast(int x, int z, float radius, float order) {

        /** When this blast goes off, spread along an exponential curve by its order. */
        public float time() {
            // Order 0 gives 8.3 and order 1 gives 16.8 (log1p(expm1(13)) / 13 = 1). Order 0.5
            // already gives about 16.35, so most blasts crowd toward the late end.
            return 8.299999F + 8.5F * (float) (Math.log1p(order * Math.expm1(GROWTH)) / GROWTH);
        }
    }

    private ThirdImpactBlasts() {}

    /** The blasts whose origin lies in a chunk: one to three of them. */
    public static List<Blast> in(long seed, int chunkX, int chunkZ) {
        // Depends only on the seed and the chunk, so every chunk that asks gets the same blasts.
        // Changing the order of the draws below changes every blast.
        Random r = new Random(seed ^ (long) chunkX * 341873128712L
                ^ (long) chunkZ * 132897987541L ^ 0x7E1D5L);
        // A rare blast is large, most are small.
        int count = 1 + (r.nextFloat() < 0.40F ? 1 : 0) + (r.nextFloat() < 0.10F ? 1 : 0);
        // count is 1 to 3: one blast always, a second with chance 0.40 and a third with chance
        // 0.10, drawn independently.
        List<Blast> out = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // nextInt(16) keeps the origin inside this chunk.
            int x = (chunkX << 4) + r.nextInt(16);
            int z = (chunkZ << 4) + r.nextInt(16);
            float u = r.nextFloat();
            // One blast in about 17 is large, radius 18 to 30. The rest are 6 to 15, skewed small
            // by u squared (u = 0.5 gives 8.25).
            float radius = r.nextFloat() < 0.06F ? 18 + 12 * u : 6 + 9 * u * u;
            out.add(new Blast(x, z, radius, r.nextFloat()));
        }
        return out;
    }

    /** Every blast from the surrounding eleven-by-eleven chunks whose reach touches the given chunk. */
    public static List<Blast> reaching(long seed, int chunkX, int chunkZ) {
        List<Blast> out = new ArrayList<>();
        int minX = chunkX << 4;
        int minZ = chunkZ << 4;
        // The largest reach is just under 30 * REACH = 66 blocks, which spans up to five chunks.
        for (int cx = -5; cx <= 5; cx++) {
            for (int cz = -5; cz <= 5; cz++) {
                for (Blast b : in(seed, chunkX + cx, chunkZ + cz)) {
                    float reach = b.radius() * REACH;
                    // Clamping the origin into this chunk's blocks gives the offset to the nearest
                    // block, which is zero on an axis where the origin lies inside.
                    float dx = Math.max(minX, Math.min(b.x(), minX + 15)) - b.x();
                    float dz = Math.max(minZ, Math.min(b.z(), minZ + 15)) - b.z();
                    if (dx * dx + dz * dz <= reach * reach) {
                        out.add(b);
                    }
                }
            }
        }
        return out;
    }

    /**
     * Writes one blast into a chunk: a bowl inside its radius, a raised rim around it, and
     * scattered ejecta beyond.
     */
    public static void carve(ChunkEdit edit, Blast b) {
        float r = b.radius();
        // Seeded from the blast origin alone, so every chunk that carves this blast starts the
        // same sequence.
        Random cracks = new Random((long) b.x() * 73856093L ^ (long) b.z() * 19349663L);

        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                float dx = x + 0.5F - (b.x() + 0.5F);
                float dz = z + 0.5F - (b.z() + 0.5F);
                // d is measured in radii of this blast.
                float d = (float) Math.sqrt(dx * dx + dz * dz) / r;
                if (d >= REACH) {
                    continue;
                }
                // The topmost block of this column.
                int ground = edit.ground(x, z) - 1;
                if (ground <= edit.minY + 2) {
                    continue;
                }
                class_2680 top = edit.get(x, ground, z);
                if (!top.method_26227().method_15769() || !edit.get(x, ground + 1, z).method_26227().method_15769()) {
                    continue; // fluid here: leave it alone
                }
                // Per-column jitter keeps the edges jagged.
                float jag = 0.85F + 0.3F * Decay.hash(x, ground, z);

                // d below 1 is the bowl, 1 to 1.4 is the rim, and 1.4 up to REACH is ejecta. The
                // ejecta chance falls from 0.35 at 1.4 to 0 at REACH.
                if (d < 1.0F) {
                    // The bowl: cleared down to a floor whose block depends on distance from the
                    // centre.
                    int depth = Math.max(1, Math.round(r * 0.55F * (1 - d * d) * jag));
                    int floor = ground - depth;
                    edit.clearColumn(x, z, floor + 1, edit.top(x, z) + 1);
                    edit.set(x, floor, z, bowl(d, Decay.hash(x, floor, z)));
                    // Scorched stone under most of the floor.
                    if (Decay.hash(z, floor, x) < 0.7F) {
                        edit.set(x, floor - 1, z, ModBlocks.SCORCHED_STONE.method_9564());
                    }
                } else if (d < 1.4F) {
                    // The rim: ground thrown up in stripped dirt and rubble on seared earth.
                    int lift = Math.round(r * 0.14F * (1 - (d - 1.0F) / 0.4F) * jag);
                    edit.clearColumn(x, z, ground + 1, edit.top(x, z) + 1);
                    for (int i = 1; i <= lift; i++) {
                        edit.set(x, ground + i, z, Decay.hash(x, ground + i, z) < 0.6F
                                ? ModBlocks.BLAST_STRIPPED_DIRT.method_9564()
                                : ModBlocks.RUBBLE.method_9564());
                    }
                    edit.set(x, ground, z, ModBlocks.SEARED_EARTH.method_9564());
                } else if (cracks.nextFloat() < 0.35F * (REACH - d) / (REACH - 1.4F)) {
                    // Ejecta beyond the rim, thinning out with distance.
                    edit.set(x, ground + 1, z, Decay.hash(x, z, ground) < 0.5F
                            ? ModBlocks.RUBBLE.method_9564()
                            : ModBlocks.DEBRIS_FIELD.method_9564());
                }
            }
        }
    }

    /** The floor block of the bowl, by distance from the centre. */
    private static class_2680 bowl(float d, float roll) {
        if (d < 0.22F) {
            return roll < 0.75F ? ModBlocks.FUSED_CRATER_GLASS.method_9564()
                    : ModBlocks.SEARED_ROCK.method_9564();
        }
        if (d < 0.60F) {
            return roll < 0.5F ? ModBlocks.SEARED_ROCK.method_9564()
                    : ModBlocks.SCORCHED_STONE.method_9564();
        }
        return roll < 0.55F ? ModBlocks.SCORCHED_STONE.method_9564()
                : roll < 0.85F ? ModBlocks.SEARED_EARTH.method_9564() : class_2246.field_10253.method_9564();
    }
}
