package com.ralrania.atmosphere;

import com.ralrania.network.Net;
import com.ralrania.platform.Platform;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

/**
 * Server-side authority for sky events: broadcasts each event to every player in
 * the level and keeps a short backlog so players who join or move later still
 * receive events that are in progress.
 */
public final class AtmosphereEvents {
    private AtmosphereEvents() {
    }

    /**
     * 1200 * 15 = 18000 game ticks, fifteen minutes at 20 ticks per second; older events are not
     * replayed.
     */
    private static final long KEEP = 1200L * 15;

    private record Kept(class_5321<class_1937> level, Net.CloudEventPayload event) {
    }

    private static final List<Kept> RECENT = new ArrayList<>();

    public static void send(class_3218 level, Net.CloudEventPayload event) {
        // kind 4 clears everything but coverage; kind 6 (coverage) replaces the previous coverage
        if (event.kind() == Net.CloudEventPayload.CLEAR) {
            // A clear event is never stored itself, so late joiners do not receive it.
            RECENT.removeIf(k -> k.level() == level.method_27983() && k.event().kind() != Net.CloudEventPayload.COVERAGE);
        } else if (event.kind() == Net.CloudEventPayload.COVERAGE) {
            RECENT.removeIf(k -> k.level() == level.method_27983() && k.event().kind() == Net.CloudEventPayload.COVERAGE);
            // A negative size (the "auto" coverage) only drops the stored coverage, so no coverage
            // is replayed afterwards.
            if (event.size() >= 0.0F) {
                RECENT.add(new Kept(level.method_27983(), event));
            }
        } else {
            RECENT.add(new Kept(level.method_27983(), event));
        }
        for (class_3222 player : level.method_18456()) {
            Platform.INSTANCE.send(player, event);
        }
    }

    public static void sync(class_3222 player) {
        long now = player.method_37908().method_8510();
        // Pruning happens only here, on sync, and measures age against the syncing player's level
        // time.
        RECENT.removeIf(k -> now - k.event().start() > KEEP);
        for (Kept k : RECENT) {
            if (k.level() == player.method_37908().method_27983()) {
                Platform.INSTANCE.send(player, k.event());
            }
        }
    }

    /** Forgets every kept event, so a world opened later replays none of an earlier one's. */
    public static void clear() {
        RECENT.clear();
    }

    public static Net.CloudEventPayload event(class_3218 level, int kind, net.minecraft.class_243 origin,
                                              net.minecraft.class_243 direction, float size, float speed) {
        // The seed is drawn from [0, 2^20) and the start time is the current game time, which sync
        // uses for expiry.
        return new Net.CloudEventPayload(kind, origin, direction, size, speed,
                level.method_8409().method_43048(1 << 20), level.method_8510());
    }
}
