/*
 * Keeps the saved record of the Third Impact for the server and applies its effects to the
 * overworld. The saved State is looked up through state(server) on each call, while the static
 * cached and running flags answer cheap per-level checks; tick copies the saved happened flag into
 * cached. happen records the impact, takes living non-players at once and queues the loaded
 * chunks, and onEntityLoad and onChunkLoad do the same for entities and chunks that load later.
 * queue schedules one deferred edit per chunk through TerrainEngine that blasts, withers and ruins
 * it in that order, each step at most once per chunk, as tracked by the withered, blasted and
 * ruined sets. clear resets the static fields, which outlive any one server because they are
 * static.
 */
package com.ralrania.world;

import com.ralrania.Downfall;
import com.ralrania.network.Net;
import com.ralrania.platform.Platform;
import com.ralrania.skill.StrikeParams;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2256;
import net.minecraft.class_2261;
import net.minecraft.class_2266;
import net.minecraft.class_2302;
import net.minecraft.class_2320;
import net.minecraft.class_2356;
import net.minecraft.class_243;
import net.minecraft.class_2473;
import net.minecraft.class_2487;
import net.minecraft.class_2500;
import net.minecraft.class_2509;
import net.minecraft.class_2523;
import net.minecraft.class_2541;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Server-side state and effects of the Third Impact in the overworld: the persisted state,
 * the taking of living entities and the per-chunk blasting, withering and ruining.
 */
public final class ThirdImpactWorld {

    /**
     * Entities that loaded after the impact, waiting for the next tick to take them; tick empties
     * it.
     */
    private static final List<class_1297> DOOMED = new ArrayList<>();
    /**
     * Packed positions of chunks with an edit scheduled but not yet run, so a chunk is scheduled
     * at most once at a time.
     */
    private static final LongSet PENDING = new LongOpenHashSet();
    /**
     * Copy of the saved happened flag, so per-level checks need no state lookup; set by happen,
     * undo and tick.
     */
    private static volatile boolean cached;
    private static volatile boolean running;

    private ThirdImpactWorld() {}

    /**
     * Saved record of the impact: where and when it happened, the seed for the blasts, the site
     * radius, and which chunks have been blasted, withered and ruined.
     */
    public static final class State extends class_18 {
        /**
         * Each field is optional with a default, so a tag missing a key still loads; the three
         * chunk sets are stored as streams of packed longs and rebuilt as LongOpenHashSet on
         * decode.
         */
        static final Codec<State> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.BOOL.optionalFieldOf("happened", false).forGetter(s -> s.happened),
                Codec.LONG.optionalFieldOf("since", 0L).forGetter(s -> s.since),
                Codec.DOUBLE.optionalFieldOf("x", 0.0).forGetter(s -> s.x),
                Codec.DOUBLE.optionalFieldOf("y", 0.0).forGetter(s -> s.y),
                Codec.DOUBLE.optionalFieldOf("z", 0.0).forGetter(s -> s.z),
                Codec.FLOAT.optionalFieldOf("yaw", 0f).forGetter(s -> s.yaw),
                Codec.LONG.optionalFieldOf("seed", 0L).forGetter(s -> s.seed),
                Codec.LONG_STREAM.<LongSet>xmap(
                                stream -> new LongOpenHashSet(stream.toArray()),
                                set -> Arrays.stream(set.toLongArray()))
                        .optionalFieldOf("withered", new LongOpenHashSet()).forGetter(s -> s.withered),
                Codec.LONG_STREAM.<LongSet>xmap(
                                stream -> new LongOpenHashSet(stream.toArray()),
                                set -> Arrays.stream(set.toLongArray()))
                        .optionalFieldOf("blasted", new LongOpenHashSet()).forGetter(s -> s.blasted),
                Codec.FLOAT.optionalFieldOf("site_radius", 0f).forGetter(s -> s.siteRadius),
                Codec.LONG_STREAM.<LongSet>xmap(
                                stream -> new LongOpenHashSet(stream.toArray()),
                                set -> Arrays.stream(set.toLongArray()))
                        .optionalFieldOf("ruined", new LongOpenHashSet()).forGetter(s -> s.ruined))
                .apply(instance, (h, c, x, y, z, yaw, seed, withered, blasted, radius, ruined) ->
                        new State(h, c, x, y, z, yaw, seed, withered, blasted, radius, ruined)));
        static final String NAME = "downfall_third_impact";

        boolean happened;
        long since;
        double x;
        double y;
        double z;
        float yaw;
        long seed;
        /**
         * Packed chunk positions; a position is added when its stage runs, and add returning false
         * is what stops a stage repeating.
         */
        LongSet withered = new LongOpenHashSet();
        LongSet blasted = new LongOpenHashSet();
        float siteRadius;
        LongSet ruined = new LongOpenHashSet();

        State() {}

        /**
         * The sets are copied into new LongOpenHashSet instances, so the State always owns mutable
         * sets whatever the codec handed in.
         */
        State(boolean happened, long since, double x, double y, double z, float yaw, long seed,
                LongSet withered, LongSet blasted, float siteRadius, LongSet ruined) {
            this.happened = happened;
            this.since = since;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.seed = seed;
            this.withered = new LongOpenHashSet(withered);
            this.blasted = new LongOpenHashSet(blasted);
            this.siteRadius = siteRadius;
            this.ruined = new LongOpenHashSet(ruined);
        }

        /**
         * On a decode error the message is logged; a partial result is kept if one exists,
         * otherwise a fresh State with all defaults is used.
         */
        static State load(class_2487 tag) {
            return CODEC.parse(class_2509.field_11560, tag)
                    .resultOrPartial(Downfall.LOGGER::error).orElseGet(State::new);
        }

        /**
         * Encodes this state and merges the resulting compound into the given tag; if encoding
         * fails the error is logged and the tag is returned without the fields.
         */
        @Override
        public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
            CODEC.encodeStart(class_2509.field_11560, this)
                    .resultOrPartial(Downfall.LOGGER::error)
                    .ifPresent(t -> tag.method_10543((class_2487) t));
            return tag;
        }

        /** The impact site, or null while no site radius has been recorded. */
        @Nullable
        public ThirdImpactSite.Site site() {
            return siteRadius > 0 ? new ThirdImpactSite.Site(x, z, siteRadius, seed) : null;
        }
    }

    /**
     * Fetches the State stored under NAME from method_17983 of the server's method_30002 level,
     * creating it with State::new or loading it with State.load as needed.
     */
    private static State state(MinecraftServer server) {
        return server.method_30002().method_17983()
                .method_17924(new class_18.class_8645<>(
                        State::new, (tag, registries) -> State.load(tag), null), State.NAME);
    }

    public static boolean happened(MinecraftServer server) {
        return state(server).happened;
    }

    /** Cached check: the overworld only, only after the impact. */
    public static boolean happened(class_1937 level) {
        return cached && level instanceof class_3218 && level.method_27983() == class_1937.field_25179;
    }

    /** The overworld after the impact, or while the impact is running. */
    public static boolean barren(class_1937 level) {
        return (cached || running) && level instanceof class_3218
                && level.method_27983() == class_1937.field_25179;
    }

    /** Marks whether the impact is in progress. */
    public static void running(boolean value) {
        running = value;
    }

    public static boolean isRunning() {
        return running;
    }

    /** Records the seed, the chunks already blasted and ruined, and the impact site. */
    public static void begin(class_3218 level, long seed, LongSet aliveChunks,
                             ThirdImpactSite.Site site, LongSet ruins) {
        // Adds to the blasted and ruined sets rather than replacing them, so earlier entries
        // survive; y, yaw and happened are left for happen to set.
        State state = state(level.method_8503());
        state.seed = seed;
        state.blasted.addAll(aliveChunks);
        state.x = site.x();
        state.z = site.z();
        state.siteRadius = site.radius();
        state.ruined.addAll(ruins);
        state.method_80();
    }

    public static State get(MinecraftServer server) {
        return state(server);
    }

    /**
     * Marks the impact as happened, takes every living non-player entity in the level and
     * queues the loaded chunks that are not yet both withered and blasted.
     */
    public static void happen(class_3218 level, class_243 site, float yaw) {
        // The flags are set before any chunk is queued, so the checks made through happened and
        // barren already see the impact.
        State state = state(level.method_8503());
        state.happened = true;
        state.since = level.method_8510();
        state.x = site.field_1352;
        state.y = site.field_1351;
        state.z = site.field_1350;
        state.yaw = yaw;
        state.method_80();
        cached = true;
        running = false;
        // Positions are taken before the kill, so the crosses are sent for where each entity
        // stood.
        List<class_243> last = new ArrayList<>();
        // Living non-players are collected first and taken afterwards, so take does not run while
        // the level's entity collection is being iterated.
        List<class_1297> souls = new ArrayList<>();
        for (class_1297 entity : level.method_27909()) {
            if (isSoul(entity)) souls.add(entity);
        }
        for (class_1297 entity : souls) {
            last.add(entity.method_19538());
            take(level, entity);
        }
        // Sends all positions in one payload with strike -1; nothing is sent if no entity was
        // taken.
        crosses(level, -1, last);
        // A chunk already both withered and blasted is skipped; one missing either stage is
        // queued, and the queued edit also checks the ruins.
        for (long packed : DeadWorld.loaded(level)) {
            if (!state.withered.contains(packed) || !state.blasted.contains(packed)) {
                queue(level, new class_1923(packed));
            }
        }
        for (class_3222 player : level.method_8503().method_3760().method_14571()) sync(player);
        Downfall.LOGGER.info("The Third Impact has happened");
    }

    /** Clears the happened flag. Chunks already changed stay as they are. */
    public static void undo(MinecraftServer server) {
        // Only the flag is cleared; the seed, site and chunk sets stay, so chunks already changed
        // are not changed again if the impact happens once more.
        State state = state(server);
        state.happened = false;
        state.method_80();
        cached = false;
        for (class_3222 player : server.method_3760().method_14571()) sync(player);
    }

    public static void sync(class_3222 player) {
        // Sends the saved happened flag, the impact position, yaw and since time; after undo the
        // flag is sent as false.
        State state = state(player.method_37908().method_8503());
        Platform.INSTANCE.send(player, new Net.ThirdImpactPayload(
                state.happened, new class_243(state.x, state.y, state.z), state.yaw, state.since));
    }

    /** Living non-players that load after the impact are taken on the next tick. */
    public static void onEntityLoad(class_1297 entity) {
        // Uses the cached check, so an entity in another dimension or loaded before the impact is
        // not queued.
        if (isSoul(entity) && happened(entity.method_37908())) DOOMED.add(entity);
    }

    public static boolean isSoul(class_1297 entity) {
        // True only for a class_1309 that is not a class_1657 and for which method_5805 holds.
        return entity instanceof class_1309 living && !(entity instanceof class_1657) && living.method_5805();
    }

    /**
     * Also keeps cached in step with the saved state, so a change to the saved flag reaches the
     * per-level checks by the next call.
     */
    public static void tick(MinecraftServer server) {
        // Refresh the cached flag from the saved state.
        cached = state(server).happened;
        if (DOOMED.isEmpty()) return;
        // A snapshot is taken and the list cleared first, so entities added while this batch is
        // taken wait for the next tick.
        List<class_1297> now = new ArrayList<>(DOOMED);
        DOOMED.clear();
        class_3218 level = server.method_30002();
        for (class_1297 entity : now) {
            // An entity that has left the overworld or no longer passes isSoul since it was queued
            // is skipped.
            if (entity.method_37908() == level && isSoul(entity)) take(level, entity);
        }
    }

    /** Kills the entity through the Reaper with the erased damage source. */
    public static void take(class_3218 level, class_1297 entity) {
        // The strike is made with StrikeParams 1.0, INFINITE, 1.0 and false, through the Reaper's
        // ERASED source with no attacker given.
        Reaper.strike(level, entity,
                Reaper.source(level, Reaper.ERASED, null),
                new StrikeParams(1.0F, StrikeParams.INFINITE, 1.0F, false));
    }

    /** Sends the given positions to every player in the level. */
    public static void crosses(class_3218 level, int strike, List<class_243> where) {
        // An empty list sends nothing; otherwise the coordinates are split into three float arrays
        // of equal length, losing double precision.
        if (where.isEmpty()) return;
        float[] xs = new float[where.size()];
        float[] ys = new float[where.size()];
        float[] zs = new float[where.size()];
        for (int i = 0; i < where.size(); i++) {
            class_243 p = where.get(i);
            xs[i] = (float) p.field_1352;
            ys[i] = (float) p.field_1351;
            zs[i] = (float) p.field_1350;
        }
        Net.CrossesPayload payload = new Net.CrossesPayload(strike, xs, ys, zs);
        for (class_3222 player : level.method_18456()) Platform.INSTANCE.send(player, payload);
    }

    /**
     * After the impact, queues an overworld chunk that loads if it is not withered yet, or if
     * the impact site reaches it and it is not ruined yet.
     */
    public static void onChunkLoad(class_3218 level, class_2818 chunk) {
        // Reads the saved flag rather than cached, so a chunk that loads before the first tick
        // after loading still sees the impact.
        if (level.method_27983() != class_1937.field_25179 || !ThirdImpactWorld.happened(level.method_8503())) return;
        State state = state(level.method_8503());
        ThirdImpactSite.Site site = state.site();
        // Blasting is not checked here; a chunk queued for wither or ruin is also blasted by the
        // queued edit if it is not yet blasted.
        if (!state.withered.contains(chunk.method_12004().method_8324())
                || (site != null && !state.ruined.contains(chunk.method_12004().method_8324())
                        && ThirdImpactSite.reaches(site, chunk.method_12004()))) {
            queue(level, chunk.method_12004());
        }
    }

    /**
     * Resets every static field; without it the flags and queues would carry into the next server
     * run.
     */
    public static void clear() {
        DOOMED.clear();
        PENDING.clear();
        cached = false;
        running = false;
    }

    private static void queue(class_3218 level, class_1923 pos) {
        // If the chunk is already pending nothing more is done, and the first request's delay
        // stands.
        if (!PENDING.add(pos.method_8324())) return;
        // The delay grows with the distance to the nearest player.
        double nearest = Double.MAX_VALUE;
        // Uses the squared horizontal distance to method_33940 and method_33942 of the chunk; with
        // no players the value stays Double.MAX_VALUE and the delay becomes huge.
        for (class_3222 player : level.method_18456()) {
            double dx = pos.method_33940() - player.method_23317();
            double dz = pos.method_33942() - player.method_23321();
            nearest = Math.min(nearest, dx * dx + dz * dz);
        }
        // For a nearest player 300 blocks away, nearest is 90000 and the value passed is 2000 +
        // 300 = 2300.
        TerrainEngine.schedule(level, pos, level.method_8510(), 2000.0 + Math.sqrt(nearest),
                null, edit -> {
            // Removed first, so a later load of the same chunk can queue it again.
            PENDING.remove(pos.method_8324());
            State state = state(edit.level.method_8503());
            // Order: blasts, wither, then ruins.
            if (state.blasted.add(pos.method_8324())) {
                for (ThirdImpactBlasts.Blast blast
                        : ThirdImpactBlasts.reaching(state.seed, pos.field_9181, pos.field_9180)) {
                    ThirdImpactBlasts.carve(edit, blast);
                }
                state.method_80();
                edit.chunk.method_12008(true);
            }
            // Withering comes after blasting, so plants exposed or left by the blasts are withered
            // too.
            if (state.withered.add(pos.method_8324())) {
                wither(edit);
                state.method_80();
                edit.chunk.method_12008(true);
            }
            // Ruins need a recorded site that reaches this chunk; the ruined set is only updated
            // when both hold, so a chunk out of reach can be ruined later if the site grows.
            ThirdImpactSite.Site site = state.site();
            if (site != null && ThirdImpactSite.reaches(site, pos)
                    && state.ruined.add(pos.method_8324())) {
                ThirdImpactSite.carve(edit, site);
                state.method_80();
                edit.chunk.method_12008(true);
            }
        });
    }

    /** Withers the chunk right away if it has not been withered yet. */
    public static void witherNow(ChunkEdit edit) {
        // Unlike the queued edit, this does not call method_12008 on the chunk.
        State state = state(edit.level.method_8503());
        if (state.withered.add(edit.chunk.method_12004().method_8324())) {
            wither(edit);
            state.method_80();
        }
    }

    /**
     * How many blocks below the top of each column are scanned.
     */
    private static final int SCAN_DEPTH = 24;

    private static void wither(ChunkEdit edit) {
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                int top = edit.top(x, z);
                // The scan is inclusive and stops at minY; with top 70 it checks y from 70 down to
                // 46, 25 blocks.
                for (int y = top; y >= Math.max(edit.minY, top - SCAN_DEPTH); y--) {
                    class_2680 state = edit.get(x, y, z);
                    if (state.method_26215() || !withers(state)) continue;
                    // Some plants standing on suitable ground turn into a bush instead of air.
                    class_2680 below = edit.get(x, y - 1, z);
                    // A bush is chosen when Decay.hash for the position is below 0.22, the block
                    // is not a class_2320, and the block below is one of the six listed blocks.
                    boolean bush = Decay.hash(x, y, z) < 0.22f
                            && !(state.method_26204() instanceof class_2320)
                            && (below.method_27852(class_2246.field_10219)
                                    || below.method_27852(class_2246.field_10566)
                                    || below.method_27852(class_2246.field_10253)
                                    || below.method_27852(class_2246.field_10520)
                                    || below.method_27852(class_2246.field_10102)
                                    || below.method_27852(class_2246.field_10534));
                    // Every block that withers is replaced, by the bush block or by field_10124.
                    edit.set(x, y, z, bush ? class_2246.field_10428.method_9564()
                            : class_2246.field_10124.method_9564());
                }
            }
        }
    }

    private static boolean withers(class_2680 state) {
        // States whose method_26227().method_15769() is false are kept, as is the bush block
        // itself, so bushes placed by an earlier wither are never withered again.
        if (!state.method_26227().method_15769() || state.method_27852(class_2246.field_10428)) return false;
        class_2248 block = state.method_26204();
        // Due to operator precedence the last clause needs both class_2261 and class_2256 and not
        // field_28680; any other listed class or block is enough by itself.
        return block instanceof class_2356 || block instanceof class_2302 || block instanceof class_2473
                || block instanceof class_2320
                || state.method_27852(class_2246.field_10479)
                || state.method_27852(class_2246.field_10112)
                || state.method_27852(class_2246.field_10214)
                || state.method_27852(class_2246.field_10313)
                || block instanceof class_2261 && block instanceof class_2256
                    && !state.method_27852(class_2246.field_28680);
    }

    /** Whether the block is one whose growth stops after the impact. */
    public static boolean stopsGrowing(class_2680 state) {
        // True for a block of any of the six listed classes; the state's properties are not looked
        // at.
        class_2248 block = state.method_26204();
        return block instanceof class_2256 || block instanceof class_2261
                || block instanceof class_2500 || block instanceof class_2266
                || block instanceof class_2523 || block instanceof class_2541;
    }
}
