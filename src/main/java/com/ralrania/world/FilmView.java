/*
 * Each tick, moves the chunk centre used for filming players toward their film's centre. centre
 * computes the wanted chunk from StrikeManager's active film; tick compares it with APPLIED and,
 * only on a change, stores it and calls method_18713 on the level's chunk map for that player.
 * Entries leave APPLIED when a player stops filming or leaves the server.
 */
package com.ralrania.world;

import com.ralrania.mixin.ChunkMapAccess;
import com.ralrania.strike.StrikeManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_3532;

public final class FilmView {

    /**
     * Chunks kept between the clamped centre and the edge of the view distance.
     */
    private static final int MARGIN = 3;

    /**
     * Last centre applied per player UUID; no entry means none applied.
     */
    private static final Map<UUID, net.minecraft.class_1923> APPLIED = new HashMap<>();

    private FilmView() {}

    // Chunk the player's view should be centred on while filming, clamped to stay within
    // the view distance unless the film allows viewing anywhere.
    @Nullable
    public static net.minecraft.class_1923 centre(net.minecraft.class_3222 player) {
        var film = StrikeManager.activeFilmOf(player);
        if (film == null || film.level != player.method_37908()) {
            return null;
        }

        // Offsets are in chunks. Example: view 10 gives reach 7, and an offset of (12, 5), length
        // 13, scales by 7/13 to about (6.46, 2.69) and rounds to (6, 3).
        net.minecraft.class_1923 own = player.method_31476();
        int view = viewDistance(player);
        net.minecraft.class_243 centre = film.filmCentre(view);
        double dx = (class_3532.method_15357(centre.field_1352) >> 4) - own.field_9181;
        double dz = (class_3532.method_15357(centre.field_1350) >> 4) - own.field_9180;
        double length = Math.sqrt(dx * dx + dz * dz);

        double reach;
        if (film.filmViewAnywhere()) {
            reach = Double.MAX_VALUE;
        } else {
            // A view distance of 3 or less gives reach 0, keeping the centre on the player's own
            // chunk.
            reach = Math.max(0, view - MARGIN);
        }
        if (length > reach && length > 0.0) {
            dx *= reach / length;
            dz *= reach / length;
        }
        return new net.minecraft.class_1923(own.field_9181 + (int) Math.round(dx),
                own.field_9180 + (int) Math.round(dz));
    }

    private static int viewDistance(net.minecraft.class_3222 player) {
        return ((ChunkMapAccess) player.method_51469().method_14178().field_17254)
                .downfall$getPlayerViewDistance(player);
    }

    public static void clear() {
        APPLIED.clear();
    }

    public static void tick(net.minecraft.server.MinecraftServer server) {
        for (net.minecraft.class_3218 level : server.method_3738()) {
            for (net.minecraft.class_3222 player : level.method_18456()) {
                net.minecraft.class_1923 want = centre(player);
                // Two nulls count as equal, so players without a film trigger no calls.
                if (Objects.equals(want, APPLIED.get(player.method_5667()))) {
                    continue;
                }

                if (want == null) {
                    APPLIED.remove(player.method_5667());
                } else {
                    APPLIED.put(player.method_5667(), want);
                }

                // Runs on every change, including the change back to no film.
                level.method_14178().field_17254.method_18713(player);
            }
        }

        // Forget players who have left the server.
        if (!APPLIED.isEmpty()) {
            APPLIED.keySet()
                    .removeIf(id -> server.method_3760().method_14602(id) == null);
        }
    }
}
