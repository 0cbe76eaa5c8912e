package com.ralrania.world;

import com.ralrania.Downfall;
import com.ralrania.config.ServerConfig;
import com.ralrania.network.Net;
import com.ralrania.platform.Platform;
import com.ralrania.skill.StrikeParams;
import com.ralrania.strike.StrikeManager;
import com.ralrania.strike.clarke.ClarkeCrater;
import com.ralrania.strike.clarke.ClarkeEruption;
import com.ralrania.strike.clarke.ClarkeImpacts;
import com.ralrania.strike.clarke.ClarkePlan;
import com.ralrania.strike.clarke.ClarkeStrike;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import javax.annotation.Nullable;

import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * Whole-world lifecycle state of the DF-24 cast: its parameters, the seed, the ground plane and the
 * game tick it started at. One per Overworld ({@link #state}).
 */
public final class ClarkeWorld {
    /**
     * Set once tick() has looked for a cast to resume. save() and clear() reset it so the next
     * server session checks again.
     */
    private static boolean checked;
    private static @Nullable ClarkeImpacts cachedImpacts;
    /**
     * Seed the cached impacts were built for. impacts() rebuilds when the stored seed differs.
     * Anything else that changes the cast must null cachedImpacts itself, as begin() does.
     */
    private static long cachedFor;

    /** Persisted map state. */
    public static final class State extends class_18 {
        /**
         * A set is written as a plain list of longs. Order is not kept, and duplicates collapse on
         * read.
         */
        static final Codec<LongSet> LONGS =
            Codec.LONG_STREAM.xmap(
                stream -> new LongOpenHashSet(stream.toArray()),
                set -> Arrays.stream(set.toLongArray()));

        static final Codec<int[]> INTS =
            Codec.INT_STREAM.xmap(
                IntStream::toArray,
                Arrays::stream);

        /**
         * Each default matches the field initializer below, so a tag missing a field decodes to
         * the same values as a fresh State.
         */
        static final Codec<State> CODEC =
            RecordCodecBuilder.create(i -> i.group(
                Codec.BOOL.optionalFieldOf("cast", false).forGetter(s -> s.cast),
                Codec.BOOL.optionalFieldOf("running", false).forGetter(s -> s.running),
                Codec.DOUBLE.optionalFieldOf("x", 0.0D).forGetter(s -> s.x),
                Codec.DOUBLE.optionalFieldOf("y", 0.0D).forGetter(s -> s.y),
                Codec.DOUBLE.optionalFieldOf("z", 0.0D).forGetter(s -> s.z),
                Codec.FLOAT.optionalFieldOf("yaw", 0.0F).forGetter(s -> s.yaw),
                Codec.FLOAT.optionalFieldOf("size", 300.0F).forGetter(s -> s.size),
                Codec.FLOAT.optionalFieldOf("damage", -1.0F).forGetter(s -> s.damage),
                Codec.LONG.optionalFieldOf("seed", 0L).forGetter(s -> s.seed),
                Codec.INT.optionalFieldOf("ground", 64).forGetter(s -> s.ground),
                Codec.LONG.optionalFieldOf("start", 0L).forGetter(s -> s.start),
                Codec.INT.optionalFieldOf("age", 0).forGetter(s -> s.age),
                Codec.STRING.optionalFieldOf("caster", "").forGetter(s -> s.caster),
                LONGS.optionalFieldOf("done", new LongOpenHashSet()).forGetter(s -> s.done),
                Codec.FLOAT.listOf().optionalFieldOf("eruption", List.of())
                    .forGetter(s -> s.eruption),
                INTS.listOf().optionalFieldOf("slabs", List.of()).forGetter(s -> s.slabs)
            ).apply(i, State::new));

        static final String NAME = "downfall_clarke";
        /**
         * A tag that fails to parse falls back to a fresh State with no cast, rather than failing
         * the load.
         */
        static final class_18.class_8645<State> TYPE = new class_18.class_8645<>(
            State::new,
            (tag, registries) -> CODEC.parse(class_2509.field_11560, tag.method_10580("data"))
                .result()
                .orElseGet(State::new),
            null
        );

        boolean cast;
        boolean running;

        @Override
        public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
            // If encoding fails, the tag is returned without "data", and the next load then yields
            // a fresh State.
            CODEC.encodeStart(class_2509.field_11560, this)
                .result()
                .ifPresent(t -> tag.method_10566("data", t));
            return tag;
        }

        double x;
        double y;
        double z;

        float yaw;

        float size = 300F;

        float damage = -1F;

        long seed;

        int ground = 64;

        long start;

        public int age;

        String caster = "";

        LongSet done = new LongOpenHashSet();

        List<Float> eruption = List.of();

        List<int[]> slabs = List.of();

        State() {}

        State(
            boolean cast, boolean running, double x, double y, double z, float yaw, float size, float damage, long seed,
            int ground, long start, int age, String caster, LongSet done, List<Float> eruption, List<int[]> slabs
        ) {
            this.cast = cast;
            this.running = running;
            this.x = x;
            this.y = y;
            this.z = z;
            this.yaw = yaw;
            this.size = size;
            this.damage = damage;
            this.seed = seed;
            this.ground = ground;
            this.start = start;
            this.age = age;
            this.caster = caster;
            this.done = done;
            this.eruption = eruption;
            this.slabs = slabs;
        }
    }

    // Chunks queued for this session; cleared whenever the cast starts, saves or the server stops.
    private static final LongOpenHashSet QUEUED = new LongOpenHashSet();

    // The solved eruption, rebuilt whenever the seed changes or the slabs are sampled again.
    private static @Nullable Eruption cachedEruption;

    private ClarkeWorld() {}

    /** The remembered eruption for one cast: the solved run plus the per-chunk slab indexes behind it. */
    public record Eruption(
        ClarkeEruption eruption,
        int[][] profiles,
        Long2ObjectOpenHashMap<IntArrayList> holes,
        Long2ObjectOpenHashMap<IntArrayList> landings
    ) {}

    /** Build the runtime settings from what the state remembered. */
    public static ClarkeEruption.Settings settings(State state) {
        // The stored floats come from Settings.pack() in begin(), so this rebuilds the settings
        // the cast started with, not the current config.
        float[] f = new float[state.eruption.size()];
        for (int i = 0; i < f.length; i++) {
            f[i] = state.eruption.get(i);
        }
        return ClarkeEruption.Settings.unpack(f);
    }

    /** The solved eruption for this cast, or null before the slabs have been sampled. */
    public static @Nullable Eruption eruption(class_3218 level) {
        State state = state(level.method_8503());
        if (!state.cast || state.slabs.isEmpty()) {
            return null;
        }
        var impacts = impacts(level);
        if (impacts == null) {
            return null;
        }
        // The cache is keyed only on the seed. Sampling the slabs does not change the seed, so
        // sampleSlabs() must null cachedEruption for the new profiles to be seen.
        if (cachedEruption == null || cachedEruption.eruption().plan.seed != state.seed) {
            ClarkeEruption e = new ClarkeEruption(impacts.plan, settings(state));
            int[][] profiles = new int[e.slabs.size()][];
            for (int i = 0; i < profiles.length; i++) {
                // A count mismatch leaves the tail null rather than pairing profiles with the wrong slabs.
                profiles[i] = i < state.slabs.size() ? state.slabs.get(i) : null;
            }
            // Index slabs by the chunks their holes and landings touch; slabs the main crater digs
            // out leave no hole.
            Long2ObjectOpenHashMap<IntArrayList> holes = new Long2ObjectOpenHashMap<>();
            Long2ObjectOpenHashMap<IntArrayList> landings = new Long2ObjectOpenHashMap<>();
            // The first impact's crater is taken as the main one. If it is null, every slab leaves
            // a hole.
            ClarkeCrater main = impacts.impacts.get(0).crater();
            for (var slab : e.slabs) {
                if (main == null || !main.digs(slab.x(), slab.z())) {
                    for (long c : ClarkeEruption.footprintChunks(slab)) {
                        holes.computeIfAbsent(c, k -> new IntArrayList()).add(slab.index());
                    }
                }
                // Only settling slabs get landing chunks. Their landing spot is found from the
                // sampled profile for that slab index and the stored ground height.
                if (slab.settles()) {
                    for (long c : ClarkeEruption.landingChunks(slab,
                                ClarkeEruption.top(profiles[slab.index()], state.ground))) {
                        landings.computeIfAbsent(c, k -> new IntArrayList()).add(slab.index());
                    }
                }
            }
            cachedEruption = new Eruption(e, profiles, holes, landings);
        }
        return cachedEruption;
    }

    /** Read every slab's profile off the live land and persist it; does nothing once sampled. */
    public static void sampleSlabs(class_3218 level, ClarkePlan plan) {
        State state = state(level.method_8503());
        // The non-empty check makes this run once per cast. begin() empties the slabs so a new
        // cast samples again.
        if (!state.cast || !state.slabs.isEmpty()) {
            return;
        }
        ClarkeEruption e = new ClarkeEruption(plan, settings(state));
        List<int[]> list = new ArrayList<>();
        for (ClarkeEruption.Slab slab : e.slabs) {
            list.add(ClarkeEruption.sample(level, slab));
        }
        state.slabs = list;
        // The profiles are written before the cache is dropped and before players are sent them,
        // so eruption() and the clients see the same list.
        state.method_80();
        cachedEruption = null;
        Downfall.LOGGER.info(
            "DF-24 eruption: {} slabs in {} rings read off the land", e.slabs.size(), e.ringRadius.length);
        // Send the sampled profiles to every player.
        for (class_3222 player : level.method_8503().method_3760().method_14571()) {
            Platform.INSTANCE.send(player, slabsPayload(state));
        }
    }

    /**
     * The settings are sent with the seed so a client can rebuild the same slabs that were sampled
     * here.
     */
    private static Net.ClarkeSlabsPayload slabsPayload(State state) {
        float[] f = new float[state.eruption.size()];
        for (int i = 0; i < f.length; i++) {
            f[i] = state.eruption.get(i);
        }
        return new Net.ClarkeSlabsPayload(state.seed, f, state.slabs);
    }

    public static State state(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(State.TYPE, State.NAME);
    }

    /** Record a new cast and sync it to every player. */
    public static void begin(ClarkeStrike strike) {
        State state = state(strike.level.method_8503());
        state.cast = true;
        state.running = true;
        state.x = strike.target.field_1352;
        state.y = strike.target.field_1351;
        state.z = strike.target.field_1350;
        state.yaw = strike.yaw;
        state.size = strike.params.size();
        state.damage = strike.params.damage();
        state.seed = strike.seed;
        state.ground = strike.groundY();
        state.start = strike.startTime;
        state.age = strike.age();
        state.caster = strike.caster.toString();
        // A new cast starts with no handled chunks. QUEUED is cleared further down for the same
        // reason.
        state.done = new LongOpenHashSet();
        // Settings are stored with the cast, so config edits never change a run in progress.
        float[] settings = ClarkeEruption.Settings.of(ServerConfig.get()).pack();
        List<Float> list = new ArrayList<>();
        for (float f : settings) {
            list.add(f);
        }
        state.eruption = list;
        state.slabs = List.of();
        state.method_80();
        // Both caches are dropped even when the seed repeats, since position, yaw or size may
        // differ.
        cachedImpacts = null;
        cachedEruption = null;
        QUEUED.clear();
        syncAll(strike.level.method_8503());
    }

    /** Chunks already handled; persisted with the state. */
    public static LongSet done(MinecraftServer server) {
        return state(server).done;
    }

    /** Chunks queued during this session. */
    public static LongOpenHashSet queued() {
        return QUEUED;
    }

    /** Mark the state dirty. */
    public static void touch(MinecraftServer server) {
        state(server).method_80();
    }

    /** The impacts of the stored cast, rebuilt from its saved parameters; null when nothing was cast. */
    @Nullable
    public static ClarkeImpacts impacts(class_3218 level) {
        State state = state(level.method_8503());
        if (!state.cast) {
            return null;
        }
        if (cachedImpacts == null || cachedFor != state.seed) {
            ClarkePlan plan = new ClarkePlan(new class_243(state.x, state.y, state.z), state.yaw, state.size, state.seed);
            cachedImpacts = new ClarkeImpacts(level, plan, state.ground, null, state.start);
            cachedFor = state.seed;
        }
        return cachedImpacts;
    }

    /** Seconds since the cast started for a game time. */
    public static float now(State state, long gameTime) {
        // The game runs 20 ticks to a second: 100 ticks after start gives 5.0. Times before start
        // come out negative.
        return (gameTime - state.start) / 20F;
    }

    /** Persist whether the cast is still running and reset the caches. */
    public static void save(MinecraftServer server) {
        State state = state(server);
        var strike = StrikeManager.clarke();
        // Only a strike in the Overworld counts as running. A strike anywhere else saves the cast
        // as stopped.
        if (strike != null && strike.level == server.method_30002()) {
            // A running cast survives shutdown: it carries on from the saved age after restart.
            state.running = true;
            state.age = strike.age();
            Downfall.LOGGER.info("DF-24 saved {} s in", strike.age() / 20F);
        } else {
            state.running = false;
        }
        state.method_80();
        // The caches and queue belong to this server session and are rebuilt from the saved state
        // on the next one.
        checked = false;
        cachedImpacts = null;
        cachedEruption = null;
        QUEUED.clear();
    }

    /**
     * Pick a running cast up again once after restart, rebuilding the strike from its saved age,
     * unless it has already outlived its span.
     */
    public static void tick(MinecraftServer server) {
        if (checked) {
            return;
        }
        checked = true;
        State state = state(server);
        // Nothing is resumed if a strike is already active, so a cast is never adopted twice.
        if (!state.cast || !state.running || StrikeManager.clarke() != null) {
            return;
        }
        // A saved age past 7520 ticks is treated as finished. It is marked not running instead of
        // being rebuilt.
        if (state.age > Math.round(7520.0F)) {
            state.running = false;
            state.method_80();
            return;
        }
        UUID caster;
        try {
            // A caster string that is not a valid UUID does not stop the resume. The strike is
            // rebuilt with the zero UUID instead.
            caster = UUID.fromString(state.caster);
        } catch (IllegalArgumentException e) {
            caster = new UUID(0, 0);
        }
        // The strike is rebuilt from the stored size, damage, seed, ground and age, so it
        // continues from where it was saved.
        StrikeParams params = new StrikeParams(state.size, state.damage, 1F, false);
        ClarkeStrike strike = new ClarkeStrike(
            StrikeManager.nextId(),
            server.method_30002(),
            caster,
            new class_243(state.x, state.y, state.z),
            state.yaw,
            params,
            state.seed,
            state.ground,
            state.age
        );
        StrikeManager.adopt(strike);
        Downfall.LOGGER.info("DF-24 picked up again {} s in", state.age / 20F);
    }

    /** Let the stored cast's impacts consider every Overworld chunk as it loads. */
    public static void onChunkLoad(class_3218 level, class_2818 chunk) {
        // Only Overworld chunks are considered, matching where state() keeps the cast.
        if (level.method_27983() != class_1937.field_25179) {
            return;
        }
        State state = state(level.method_8503());
        if (!state.cast) {
            return;
        }
        ClarkeImpacts impacts = impacts(level);
        if (impacts == null) {
            return;
        }
        class_1923 pos = chunk.method_12004();
        // Mark dirty when the chunk changed the remembered state.
        if (impacts.consider(level, pos, now(state, level.method_8510()), 0F, state.start, state.done, QUEUED)) {
            state.method_80();
        }
    }

    /** Absolute impact game time, or {@code -1} before any cast. */
    public static long impactTime(State state) {
        // For example, a cast starting at tick 1000 gives 3720. A stored start is only reported
        // while cast is true.
        return state.cast ? state.start + Math.round(2720.0F) : -1;
    }

    /** Push the cast state, and the sampled slabs if any, to one client. */
    public static void sync(class_3222 player) {
        State state = state(player.method_37908().method_8503());
        Platform.INSTANCE.send(player, payload(state));
        if (state.cast && !state.slabs.isEmpty()) {
            Platform.INSTANCE.send(player, slabsPayload(state));
        }
    }

    private static void syncAll(MinecraftServer server) {
        State state = state(server);
        for (class_3222 player : server.method_3760().method_14571()) {
            Platform.INSTANCE.send(player, payload(state));
        }
    }

    /**
     * The position sent uses the stored ground height as y, not the target's y.
     */
    private static Net.ClarkePayload payload(State state) {
        return new Net.ClarkePayload(
            state.cast,
            new class_243(state.x, state.ground, state.z),
            state.size,
            impactTime(state),
            java.lang.Math.max(0, java.lang.Math.round(ServerConfig.get().clarkeAshDays * 24000F))
        );
    }

    /** Clear the cast and tell every player. */
    public static void stopped(MinecraftServer server) {
        State state = state(server);
        state.running = false;
        // With cast false, impacts() and eruption() return null, so chunk loads stop editing. The
        // done set is kept.
        state.cast = false;
        state.method_80();
        cachedImpacts = null;
        cachedEruption = null;
        syncAll(server);
    }

    /** Reset the static caches and the queue; the saved state itself lives with the world. */
    public static void clear() {
        checked = false;
        cachedImpacts = null;
        cachedEruption = null;
        QUEUED.clear();
    }
}
