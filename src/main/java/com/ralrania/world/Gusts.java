package com.ralrania.world;

import com.ralrania.network.Net;
import com.ralrania.platform.Platform;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1923;
import net.minecraft.class_2248;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

/**
 * The shockwave's wind on loaded chunks: trees are toppled and leaves stripped, and the flying
 * pieces are sent to nearby players.
 */
public final class Gusts {
    /** Ticks between stripping the trees and laying them down. */
    public static final int LAY_DELAY = 32;

    private Gusts() {}

    /** A loaded chunk in the wind's path, with its distance and direction away from the centre. */
    public record Target(class_1923 pos, double distance, double awayX, double awayZ) {}

    /** The loaded chunks whose centres lie between minDistance and reach from the given position. */
    public static List<Target> loadedChunksAround(class_3218 level, double cx, double cz, double minDistance, double reach) {
        List<Target> targets = new ArrayList<>();
        // Floor division keeps chunk indices right for negative coordinates.
        int minCx = (int) Math.floor((cx - reach) / 16);
        int maxCx = (int) Math.floor((cx + reach) / 16);
        int minCz = (int) Math.floor((cz - reach) / 16);
        int maxCz = (int) Math.floor((cz + reach) / 16);

        for (int chunkX = minCx; chunkX <= maxCx; chunkX++) {
            for (int chunkZ = minCz; chunkZ <= maxCz; chunkZ++) {
                // The distance is taken to the centre of column 8 in the chunk. dx and dz are kept
                // unnormalised as the away direction.
                double dx = chunkX * 16 + 8.5 - cx;
                double dz = chunkZ * 16 + 8.5 - cz;
                double distance = Math.sqrt(dx * dx + dz * dz);
                // Both ends of the range are inclusive.
                if (distance < minDistance || distance > reach)
                    continue;
                // Chunks for which the lookup returns null are skipped.
                if (level.method_14178().method_21730(chunkX, chunkZ) == null)
                    continue;
                targets.add(new Target(new class_1923(chunkX, chunkZ), distance, dx, dz));
            }
        }
        return targets;
    }

    /** Blows a chunk down at full strength. */
    public static void blow(class_3218 level, @Nullable UndoLog undo, class_5819 random,
            ChunkEdit edit, double awayX, double awayZ) {
        blow(level, undo, random, edit, awayX, awayZ, 1f);
    }

    /**
     * Blows a chunk down: strips trees and leaves with the given chance, schedules the trees to be
     * laid down and sends the flying pieces to nearby players.
     */
    public static void blow(class_3218 level, @Nullable UndoLog undo, class_5819 random,
            ChunkEdit edit, double awayX, double awayZ, float chance) {
        if (chance <= 0f)
            return;
        Topple.Stripped stripped = Topple.strip(edit, awayX, awayZ, 24, chance);
        List<Topple.Fallen> trees = stripped.trees();
        if (trees.isEmpty() && stripped.leaves().isEmpty())
            return;

        class_1923 pos = edit.chunk.method_12004();
        if (!trees.isEmpty()) {
            // Trees are stripped now and laid LAY_DELAY ticks later from the captured list.
            TerrainEngine.schedule(level, pos, level.method_8510() + LAY_DELAY, 0, undo, later -> {
                for (Topple.Fallen tree : trees) {
                    Topple.lay(later, tree);
                }
            });
        }

        // Piece x and z are relative to the chunk corner, but y is absolute, so origin has y 0.
        class_243 origin = new class_243(edit.minX, 0, edit.minZ);
        // One of the two lists is non-empty here because of the return above.
        double y = trees.isEmpty() ? stripped.leaves().get(0).y() : trees.get(0).y();
        class_243 near = new class_243(edit.minX + 8, y, edit.minZ + 8);
        if (!trees.isEmpty()) {
            List<Net.Piece> pieces = new ArrayList<>();
            for (Topple.Fallen tree : trees) {
                pieces.add(new Net.Piece(class_2248.method_9507(tree.log()), tree.x() - edit.minX,
                        tree.y(), tree.z() - edit.minZ, tree.stepX(), tree.length(), tree.stepZ(), tree.stump(), tree.fit()));
            }
            // Trees are sent to players within 200 blocks, and leaves only to those within 96.
            send(level, new Net.BlastPayload(Net.BlastPayload.TOPPLE, origin, 1f, random.method_43055(), pieces), near, 200.0);
        }

        if (!stripped.leaves().isEmpty()) {
            // Leaves fly away from the centre with a random speed, sideways drift, lift and size.
            double length = Math.sqrt(awayX * awayX + awayZ * awayZ);
            // A zero direction falls back to +x.
            float ux = length < 1e-6 ? 1f : (float) (awayX / length);
            float uz = length < 1e-6 ? 0f : (float) (awayZ / length);
            List<Net.Piece> pieces = new ArrayList<>();
            for (Topple.Blown leaf : stripped.leaves()) {
                // Speed is 14 to 32 along u, and drift is ±4 along the perpendicular (-uz, ux).
                // For away (3, 4), speed 20 and no drift, the velocity is (12, 16).
                float speed = 14f + random.method_43057() * 18f;
                float side = (random.method_43057() - 0.5f) * 8f;
                pieces.add(new Net.Piece(class_2248.method_9507(leaf.state()), leaf.x() + 0.5f - edit.minX,
                        leaf.y() + 0.5f, leaf.z() + 0.5f - edit.minZ, ux * speed - uz * side,
                        2f + random.method_43057() * 7f, uz * speed + ux * side, 0.3f + random.method_43057() * 0.35f, 2.4f + random.method_43057() * 1.8f));
            }
            send(level, new Net.BlastPayload(Net.BlastPayload.GUST, origin, 1f, random.method_43055(), pieces), near, 96.0);
        }
    }

    /** Sends the payload to every player in the level within range of near. */
    public static void send(class_3218 level, Net.BlastPayload payload, class_243 near, double range) {
        for (class_3222 player : level.method_18456()) {
            // This is a 3D distance and the limit is inclusive.
            if (player.method_19538().method_1022(near) <= range) {
                Platform.INSTANCE.send(player, payload);
            }
        }
    }
}
