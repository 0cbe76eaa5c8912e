/*
 * Keeps per-world realm bookkeeping in one persisted State. It holds the consumed flag, the time
 * it happened, a UUID-to-instance map and the next free index. consume sets the flag once. Every
 * tenth tick, tick protects players who are in the realm and, when locking is on, pulls in the
 * others. restore and rewind clear the flag and move realm players out. Instance indices become
 * platform positions spread along X. Each change to the State is followed by method_80.
 */
package com.ralrania.world;

import com.ralrania.Downfall;
import com.ralrania.config.ServerConfig;
import com.ralrania.registry.ModItems;
import com.ralrania.strike.StrikeManager;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1304;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_18;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7225;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * The solitude realm: a separate dimension where players are kept once the
 * Earth is consumed, each on their own instance unless the realm is shared.
 */
public final class SolitudeRealm {
    public static final class_5321<class_1937> LEVEL = class_5321.method_29179(class_7924.field_41223,
            Downfall.id("solitude"));
    public static final int PLATFORM_Y = 64;
    public static final int FALL = 180;
    /** Whether the realm platform is built from blocks; off. */
    private static final boolean BLOCK_REALM = false;
    /** Spacing must exceed the load radius so instances never share chunks. */
    public static final int SPACING = 8192;
    private static final int SHAFT = 9;
    /** Size of an instance's tile; the platform sits at its centre. */
    private static final int CELL = 24;

    private SolitudeRealm() {}

    /**
     * Stored as one compound under the key "data" through CODEC. Fields missing from the tag
     * decode to false, 0, an empty map or an empty set.
     */
    public static final class State extends class_18 {
        static final Codec<State> CODEC =
                RecordCodecBuilder.create(i -> i.group(
                        Codec.BOOL
                                .optionalFieldOf("consumed", false).forGetter(s -> s.consumed),
                        Codec.LONG
                                .optionalFieldOf("since", 0L).forGetter(s -> s.since),
                        Codec.unboundedMap(
                                Codec.STRING,
                                Codec.INT)
                                .optionalFieldOf("instances", Map.of())
                                .forGetter(s -> s.instances),
                        Codec.INT
                                .optionalFieldOf("next", 0).forGetter(s -> s.next),
                        Codec.LONG_STREAM
                                .<LongSet>xmap(s -> new LongOpenHashSet(s.toArray()),
                                        s -> Arrays.stream(s.toLongArray()))
                                .optionalFieldOf("built", new LongOpenHashSet())
                                .forGetter(s -> s.built))
                        .apply(i, (c, s, m, n, b) -> new State(c, s, m, n, b)));
        static final String NAME = "downfall_solitude";
        /**
         * An empty State is made when nothing is stored. If the stored tag fails to parse, an
         * empty State is used instead of its contents.
         */
        static final class_18.class_8645<State> TYPE = new class_18.class_8645<>(
                State::new,
                (tag, reg) -> CODEC.parse(class_2509.field_11560, tag.method_10580("data"))
                        .result().orElseGet(State::new),
                null);
        boolean consumed;
        /** World time at which the Earth was consumed. */
        long since;
        /** UUID string -> instance index. */
        Map<String, Integer> instances = new HashMap<>();
        /**
         * Next index to hand out; it only ever grows, so two players never receive the same index.
         */
        int next;
        LongSet built = new LongOpenHashSet();
        @Override public class_2487 method_75(
                class_2487 tag, class_7225.class_7874 reg) {
            // If encoding fails, nothing is written under "data", and the next load falls back to
            // an empty State.
            CODEC.encodeStart(class_2509.field_11560, this).result().ifPresent(n -> tag.method_10566("data", n));
            return tag;
        }
        State() {}

        /**
         * Copies into mutable collections, because a decoded default such as Map.of() cannot be
         * modified and instance() puts into this map.
         */
        State(boolean consumed, long since, Map<String, Integer> instances,
                int next, LongSet built) {
            this.consumed = consumed;
            this.since = since;
            this.instances = new HashMap<>(instances);
            this.next = next;
            this.built = new LongOpenHashSet(built);
        }
    }

    /**
     * Fetches or creates the State from one fixed level's data storage, so every caller in every
     * dimension shares the same object.
     */
    private static State state(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(State.TYPE, State.NAME);
    }

    public static boolean consumed(MinecraftServer server) {
        return state(server).consumed;
    }

    /**
     * In shared mode everyone gets index 0 and the map is left untouched. Otherwise a known UUID
     * returns its stored index, and a new one takes the counter. For example, with next = 3 a new
     * player gets 3, next becomes 4, and the state is saved.
     */
    public static int instance(MinecraftServer server, UUID player) {
        if (ServerConfig.get().solitudeSharedRealm) return 0;
        State s = state(server);
        Integer i = s.instances.get(player.toString());
        if (i == null) {
            i = s.next++;
            s.instances.put(player.toString(), i);
            s.method_80();
        }
        return i;
    }

    /** Platform XZ of an instance. */
    public static int[] platform(int index) {
        // Instances sit in a row along X at z = 12. Index 2 gives x = 2 * 8192 + 12 = 16396, and
        // index 0 gives (12, 12). index * SPACING stays within int range only up to index 262143.
        int ox = index * SPACING + CELL / 2;
        int oz = CELL / 2;
        return new int[]{ox, oz};
    }

    public static void consume(MinecraftServer server) {
        State s = state(server);
        // Only the first call records the time, saves and logs; repeat calls change nothing.
        if (!s.consumed) {
            s.consumed = true;
            s.since = server.method_30002().method_8510();
            s.method_80();
            Downfall.LOGGER.info("DF-25: the Earth is gone; the players live in the realm now");
        }
    }

    /** Clears the consumed flag and brings every realm player back to the overworld spawn. */
    public static void restore(MinecraftServer server) {
        // Unlike consume, this leaves the stored time as it was.
        var s = state(server);
        s.consumed = false;
        s.method_80();
        class_3218 overworld = server.method_30002();
        class_2338 home = overworld.method_43126();
        for (class_3222 p : server.method_3760().method_14571()) {
            // Only players who are currently in the realm dimension are moved, and their
            // invulnerability is switched off before the move.
            if (p.method_37908().method_27983() != LEVEL) continue;
            p.method_5875(false);
            // The height comes from a heightmap query at the spawn column, and the player lands
            // 0.1 above it at the block centre.
            int hy = overworld.method_8624(class_2902.class_2903.field_13203,
                    home.method_10263(), home.method_10260());
            p.method_14251(overworld, home.method_10263() + 0.5, hy + 0.1,
                    home.method_10260() + 0.5, p.method_36454(), p.method_36455());
        }
    }

    /** Restores the Earth and puts the player back at the given overworld
     * position; a worn visor is taken off and dropped next to them. */
    public static void rewind(class_3222 player, class_243 pillar,
            float yaw, float pitch, class_243 monolith) {
        var server = player.field_13995;
        // Returns with nothing changed unless the player is in the realm and the Earth is
        // consumed.
        if (player.method_37908().method_27983() != LEVEL) return;
        if (!consumed(server)) return;
        // restore already moves every realm player to spawn, this player included, so this player
        // is then moved a second time to the given position.
        restore(server);
        class_3218 overworld = server.method_30002();
        // Fall back to the overworld spawn when the position is not finite.
        double x = pillar.field_1352;
        double y = pillar.field_1351;
        double z = pillar.field_1350;
        if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z)) {
            class_2338 home = overworld.method_43126();
            x = home.method_10263() + 0.5;
            z = home.method_10260() + 0.5;
            // Unlike restore, this fallback height has no 0.1 added.
            y = overworld.method_8624(class_2902.class_2903.field_13203,
                    home.method_10263(), home.method_10260());
        }
        player.method_5875(false);
        player.method_14251(overworld, x, y, z, yaw, pitch);
        player.method_38785();
        // Only the head slot is checked. When it holds the visor, the slot is emptied and a copy
        // of the stack is dropped.
        class_1799 vis = player.method_6118(class_1304.field_6169);
        if (vis.method_31574(ModItems.VISOR)) {
            player.method_5673(class_1304.field_6169, class_1799.field_8037);
            // Default drop spot: 0.6 blocks in front of the player.
            double vx = x + Math.sin(-yaw * Math.PI / 180.0) * 0.6;
            double vy = y + 0.2;
            double vz = z + Math.cos(yaw * Math.PI / 180.0) * 0.6;
            // Use the given visor position only when it is finite and near.
            if (Double.isFinite(monolith.field_1352)
                    && Double.isFinite(monolith.field_1351)
                    && Double.isFinite(monolith.field_1350)
                    && monolith.method_1022(new class_243(x, y, z)) < 24.0) {
                vx = monolith.field_1352;
                vy = monolith.field_1351 + 0.3;
                vz = monolith.field_1350;
            }
            class_1542 drop = new class_1542(overworld, vx, vy, vz, vis.method_7972());
            // A small upward nudge, so the item starts slightly rising.
            drop.method_18800(0.0, 0.05, 0.0);
            drop.method_6982(40);          // grab delay, then ordinary pickup
            overworld.method_8649(drop);
        }
        Downfall.LOGGER.info("DF-25: {} took the last chance: the Earth is back",
                player.method_5477().getString());
    }

    /** Send a player to the realm, onto their instance's platform. */
    public static void sendIn(class_3222 player, boolean falling) {
        MinecraftServer server = player.method_37908().method_8503();
        class_3218 level = server.method_3847(LEVEL);
        // method_3847 yields null when no level is registered under the key; the player then stays
        // where they are.
        if (level == null) {
            Downfall.LOGGER.error("DF-25: the realm dimension is missing");
            return;
        }
        // May allocate and persist a new instance index the first time a player is sent in.
        int inst = instance(server, player.method_5667());
        int[] p = platform(inst);
        // 65.0 is PLATFORM_Y + 1.
        double y = 65.0;
        if (falling) {
            // Invulnerable before the move so the fall cannot hurt.
            player.method_5875(true);
        }
        // Lands at the platform block's centre and keeps the player's current rotation.
        player.method_14251(level, p[0] + 0.5, y, p[1] + 0.5,
                player.method_36454(), player.method_36455());
        player.method_38785();
    }

    public static void tick(MinecraftServer server) {
        // Does its work only on ticks that are multiples of 10.
        if (server.method_3780() % 10 != 0) return;
        // Read once per pass and used for every player outside the realm.
        boolean consumed = consumed(server);
        for (class_3222 p : server.method_3760().method_14571()) {
            if (p.method_37908().method_27983() == LEVEL) {
                // Realm players are kept invulnerable, fed and aired, and are
                // put back above their platform when they fall near the bottom.
                p.method_5875(true);
                p.method_38785();
                p.method_7344().method_7580(20);
                p.method_7344().method_7581(5.0F);
                p.method_5855(p.method_5748());
                p.method_5646();
                // Triggers within 4 blocks of the level's minimum Y. The player goes back above
                // their own instance's platform with pitch reset to 0.
                if (p.method_23318() < p.method_37908().method_31607() + 4) {
                    int[] tl = platform(instance(server, p.method_5667()));
                    p.method_14251((class_3218) p.method_37908(),
                            tl[0] + 0.5, 65, tl[1] + 0.5, p.method_36454(), 0);
                    p.method_38785();
                }
            } else if (consumed && ServerConfig.get().solitudeLock) {
                // Spectators are skipped, and so is everyone while StrikeManager.solitudeRunning()
                // is true. A player sent in here arrives without invulnerability until the next
                // pass inside the realm sets it.
                if (!p.method_7325() && !StrikeManager.solitudeRunning()) sendIn(p, false);
            }
        }
    }

    public static void onChunkLoad(class_3218 level, class_2818 chunk) {
    }
}
