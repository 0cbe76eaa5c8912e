/*
 * Chains the light-engine calls into one future. The first call runs on the calling thread, and
 * each later stage runs on the server that method_8503 returns, which serves as the executor. The
 * returned future completes once the centre chunk and every loaded neighbour in the surrounding
 * 3x3 have finished their last pass.
 */
package com.ralrania.world;

import com.ralrania.mixin.ThreadedLevelLightEngineAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_1923;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3227;

/**
 * Re-runs lighting for a rebuilt chunk through the threaded light engine:
 * mark the chunk, feed its data, light it, then light it and its loaded
 * neighbours again.
 */
public final class Relighter {
    private Relighter() {}

    public static CompletableFuture<?> relight(class_3218 level, class_2818 chunk) {
        class_3227 light = level.method_14178().method_17293();
        class_1923 pos = chunk.method_12004();
        ((ThreadedLevelLightEngineAccessor) light).downfall$updateChunkStatus(pos);
        // The first call passes false and every later lighting call passes true. The 3x3 loop
        // starts only after the centre chunk has been lit once.
        return light.method_51285(chunk, false)
                .thenComposeAsync(c -> light.method_17310(c, false), level.method_8503())
                .thenComposeAsync(c -> {
                    List<CompletableFuture<?>> out = new ArrayList<>();
                    for (int dx = -1; dx <= 1; dx++) {
                        for (int dz = -1; dz <= 1; dz++) {
                            class_2818 ch = level.method_14178().method_21730(pos.field_9181 + dx, pos.field_9180 + dz);
                            // Neighbours that the lookup returns null for are skipped, so a chunk
                            // at the edge of the loaded area collects fewer than nine futures.
                            if (ch == null) continue;
                            if (dx == 0 && dz == 0) {
                                out.add(light.method_17310(ch, true));
                            } else {
                                // Neighbours are lit, refreshed, then lit once more.
                                out.add(light.method_17310(ch, true).thenComposeAsync(v -> {
                                    light.method_51471(ch.method_12004());
                                    return light.method_17310(ch, true);
                                }, level.method_8503()));
                            }
                        }
                    }
                    // allOf completes when every collected future does and fails if any of them
                    // fails. An empty list gives an already completed future.
                    return CompletableFuture.allOf(out.toArray(CompletableFuture[]::new));
                }, level.method_8503());
    }
}
