/*
 * Keeps one server-wide dead flag in saved data and turns chunks of the level with key field_25179
 * into dead terrain. onChunkLoad and onChunkUnload keep LOADED in step with that level's chunks;
 * kill sets the flag, records those chunks as old and queues them all, and chunks loaded later are
 * queued while the world stays dead. Each queued job runs turn through TerrainEngine, then marks
 * the chunk dead so it is not turned twice. Players learn the flag through sync whenever it
 * changes.
 */
package com.ralrania.world;

import com.ralrania.Downfall;
import com.ralrania.network.Net;
import com.ralrania.platform.Platform;
import com.ralrania.registry.ModBlocks;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.class_3532;
import net.minecraft.server.MinecraftServer;

public final class DeadWorld {

    private DeadWorld() {}

    /**
     * Saved under NAME by method_75 and read back by load with the same keys.
     */
    public static final class State extends net.minecraft.class_18 {
        static final String NAME = "downfall_world_state";

        boolean dead;

        /**
         * Game time from method_8510 when kill first ran.
         */
        long since;
        /**
         * blast, blastX and blastZ are set only when kill gets a position; blowing then points
         * away from it.
         */
        boolean blast;
        double blastX;
        double blastZ;

        // Chunks that were already loaded when the world died.
        LongSet old = new LongOpenHashSet();

        State() {}

        State(boolean dead, long since, boolean blast, double blastX, double blastZ,
                LongSet old) {
            this.dead = dead;
            this.since = since;
            this.blast = blast;
            this.blastX = blastX;
            this.blastZ = blastZ;
            this.old = new LongOpenHashSet(old);
        }

        static State load(net.minecraft.class_2487 tag) {
            return new State(tag.method_10577("dead"), tag.method_10537("since"),
                    tag.method_10577("blast"), tag.method_10574("blast_x"),
                    tag.method_10574("blast_z"), new LongOpenHashSet(tag.method_10565("old")));
        }

        @Override
        public net.minecraft.class_2487 method_75(net.minecraft.class_2487 tag,
                net.minecraft.class_7225.class_7874 registries) {
            tag.method_10556("dead", dead);
            tag.method_10544("since", since);
            tag.method_10556("blast", blast);
            tag.method_10549("blast_x", blastX);
            tag.method_10549("blast_z", blastZ);
            tag.method_10564("old", old.toLongArray());
            return tag;
        }
    }

    /**
     * Packed positions of loaded chunks, filled only for the level with key field_25179.
     */
    private static final Map<net.minecraft.class_3218, LongSet> LOADED = new HashMap<>();

    /**
     * Packed positions scheduled but not yet run, so a chunk is never queued twice at once; it
     * holds positions only and is shared by all levels.
     */
    private static final LongSet PENDING = new LongOpenHashSet();

    /**
     * Read from the data storage of the server's method_30002 level and created empty when absent,
     * so every level shares one state.
     */
    private static State state(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(
                new net.minecraft.class_18.class_8645(State::new,
                        (tag, registries) -> State.load(tag), null),
                State.NAME);
    }

    public static boolean isDead(MinecraftServer server) {
        return state(server).dead;
    }

    /**
     * False for any level that is not a class_3218 with key field_25179.
     */
    public static boolean isDead(net.minecraft.class_1937 level) {
        return level instanceof net.minecraft.class_3218 server && level.method_27983()
                == net.minecraft.class_1937.field_25179 && isDead(server.method_8503());
    }

    public static void kill(net.minecraft.class_3218 level) {
        kill(level, null);
    }

    /**
     * Does nothing once dead, so since, blast and old keep their first values. The old set is
     * copied before queuing so turn can skip crater carving for chunks loaded at the moment of
     * death.
     */
    public static void kill(net.minecraft.class_3218 level, @Nullable net.minecraft.class_243 blast) {
        State state = state(level.method_8503());
        if (state.dead) {
            return;
        }

        state.dead = true;
        state.since = level.method_8510();
        if (blast != null) {
            state.blast = true;
            state.blastX = blast.field_1352;
            state.blastZ = blast.field_1350;
        }

        state.old = level.method_27983() == net.minecraft.class_1937.field_25179
                ? new LongOpenHashSet(LOADED.getOrDefault(level, LongSet.of()))
                : new LongOpenHashSet();
        // method_80 follows each change to the state, here and in heal.
        state.method_80();

        // Other levels have no LOADED entry, so nothing is queued for them.
        var it = LOADED.getOrDefault(level, LongSet.of()).iterator();
        while (it.hasNext()) {
            long packed = it.next();
            queue(level, new net.minecraft.class_1923(packed));
        }

        for (net.minecraft.class_3222 player : level.method_8503().method_3760().method_14571()) {
            sync(player);
        }

        Downfall.LOGGER.info("The world has died");
    }

    /**
     * Only clears the flag: turned chunks stay dead, since, blast and old are kept, and jobs still
     * queued return without changes.
     */
    public static void heal(MinecraftServer server) {
        State state = state(server);
        state.dead = false;
        state.method_80();

        for (net.minecraft.class_3222 player : server.method_3760().method_14571()) {
            sync(player);
        }
    }

    public static void sync(net.minecraft.class_3222 player) {
        Platform.INSTANCE.send(player,
                new Net.WorldStatePayload(isDead(player.method_37908().method_8503())));
    }

    public static long[] loaded(net.minecraft.class_3218 level) {
        LongSet set = LOADED.get(level);
        return set == null ? new long[0] : set.toLongArray();
    }

    // Direction debris is blown: away from the blast if there was one, otherwise a fixed
    // heading per 64-chunk region.
    public static double[] blowing(net.minecraft.class_3218 level, net.minecraft.class_1923 pos) {
        State state = state(level.method_8503());
        double wx = pos.method_33940();
        double wz = pos.method_33942();
        if (state.blast) {
            // Not normalised: its length is the block distance from the blast, and it is zero
            // where the method_33940 point equals the blast.
            return new double[] {wx - state.blastX, wz - state.blastZ};
        }
        // Shifting chunk coordinates by 6 gives each 64 × 64-chunk region one hash and one
        // heading.
        float angle =
                Decay.hash(pos.field_9181 >> 6, 17, pos.field_9180 >> 6) * (float) (Math.PI * 2);
        return new double[] {Math.cos(angle), Math.sin(angle)};
    }

    /**
     * craterHeat and turn both use this rule, so heat and carving agree on which craters count.
     */
    private static boolean craterThere(State state, Craters.Crater crater) {
        return !state.old
                .contains(net.minecraft.class_1923.method_8331(class_3532.method_15357(crater.x()) >> 4,
                        class_3532.method_15357(crater.z()) >> 4));
    }

    public static float craterHeat(net.minecraft.class_3218 level, double wx, double wz) {
        State state = state(level.method_8503());
        if (!state.dead || level.method_27983() != net.minecraft.class_1937.field_25179) {
            return 1f;
        }
        return Craters.heat(level.method_8412(), wx, wz, crater -> craterThere(state, crater));
    }

    /**
     * Queued only while the world is dead and Platform does not already mark the chunk dead.
     */
    public static void onChunkLoad(net.minecraft.class_3218 level, net.minecraft.class_2818 chunk) {
        if (level.method_27983() != net.minecraft.class_1937.field_25179) {
            return;
        }
        LOADED.computeIfAbsent(level, l -> new LongOpenHashSet())
                .add(chunk.method_12004().method_8324());

        if (isDead(level.method_8503()) && !Platform.INSTANCE.isChunkDead(chunk)) {
            queue(level, chunk.method_12004());
        }
    }

    public static void onChunkUnload(net.minecraft.class_3218 level,
            net.minecraft.class_2818 chunk) {
        LongSet set = LOADED.get(level);
        if (set != null) {
            set.remove(chunk.method_12004().method_8324());
        }
    }

    public static void clear() {
        LOADED.clear();
        PENDING.clear();
    }

    /**
     * Priority is 1000 plus the block distance to the nearest player in the level; with no players
     * it becomes the square root of Double.MAX_VALUE, about 1.34e154.
     */
    private static void queue(net.minecraft.class_3218 level, net.minecraft.class_1923 pos) {
        if (!PENDING.add(pos.method_8324())) {
            return;
        }

        double nearest = Double.MAX_VALUE;
        for (net.minecraft.class_3222 player : level.method_18456()) {
            double dx = pos.method_33940() - player.method_23317();
            double dz = pos.method_33942() - player.method_23321();
            nearest = Math.min(nearest, dx * dx + dz * dz);
        }

        TerrainEngine.schedule(level, pos, level.method_8510(), 1_000.0 + Math.sqrt(nearest), null,
                edit -> {
                    // Removed first so the chunk can be queued again even when this job returns
                    // early.
                    PENDING.remove(pos.method_8324());
                    if (Platform.INSTANCE.isChunkDead(edit.chunk)) {
                        return;
                    }
                    // A world healed since queuing leaves this chunk as it is.
                    if (!isDead(edit.level.method_8503())) {
                        return;
                    }

                    turn(edit);
                    Platform.INSTANCE.markChunkDead(edit.chunk);
                    edit.chunk.method_12008(true);
                });
    }

    /**
     * Carves craters unless the chunk is old, lays toppled trees along blowing, then decays each
     * column and scatters ash.
     */
    private static void turn(ChunkEdit edit) {
        State world = state(edit.level.method_8503());
        if (!world.old.contains(edit.chunk.method_12004().method_8324())) {
            Craters.carve(edit, edit.level.method_8412(), crater -> craterThere(world, crater));
        }

        double[] away = blowing(edit.level, edit.chunk.method_12004());
        for (Topple.Fallen tree : Topple.strip(edit, away[0], away[1], 0).trees()) {
            Topple.lay(edit, tree);
        }

        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                int top = edit.top(x, z);

                // Decay blocks from the top down until three natural blocks have been passed.
                int ground = 0;
                // open stays true until a block with fluid or with method_26225 true is passed;
                // only the first natural block met while open gets true as Decay.of's last
                // argument.
                boolean open = true;
                for (int y = top; y >= edit.minY && ground < 3; y--) {
                    net.minecraft.class_2680 state = edit.get(x, y, z);
                    if (state.method_26215()) {
                        continue;
                    }
                    boolean natural = Decay.natural(state);
                    Decay.Change change = Decay.of(state, x, y, z, natural && ground == 0 && open);
                    if (change != null) {
                        if (change.keepContents()) {
                            edit.replaceKeepingContents(x, y, z, change.state());
                        } else {
                            edit.set(x, y, z, change.state());
                        }
                    }
                    if (natural) {
                        ground++;
                    }
                    if (!state.method_26227().method_15769() || state.method_26225()) {
                        open = false;
                    }
                }

                // Found again after decay, walking down from edit.top past air.
                int surface = edit.top(x, z);
                while (surface > edit.minY && edit.get(x, surface, z).method_26215()) {
                    surface--;
                }
                net.minecraft.class_2680 under = edit.get(x, surface, z);
                // A hash below 0.14 adds an ASH_PILE when the space above is air, the surface
                // holds no fluid and method_26234 is true for it.
                if (Decay.hash(x, surface, z) < 0.14f && edit.get(x, surface + 1, z).method_26215()
                        && under.method_26227().method_15769()
                        && under.method_26234(edit.level, new net.minecraft.class_2338(x, surface, z))) {
                    edit.set(x, surface + 1, z, ModBlocks.ASH_PILE.method_9564());
                }
            }
        }
    }
}
