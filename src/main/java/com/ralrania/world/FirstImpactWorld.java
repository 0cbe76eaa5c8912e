package com.ralrania.world;

import com.ralrania.Downfall;
import com.ralrania.network.Net;
import com.ralrania.platform.Platform;
import com.ralrania.registry.ModBlocks;
import com.ralrania.strike.StrikeManager;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.longs.Long2FloatOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_124;
import net.minecraft.class_18;
import net.minecraft.class_1923;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2261;
import net.minecraft.class_243;
import net.minecraft.class_2465;
import net.minecraft.class_2487;
import net.minecraft.class_2509;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

/**
 * The world after the first impact, persisted as world data so the cracks and
 * the dead land survive restarts:
 *
 * <ul>
 *   <li><b>Fractures</b> — cracks radiating from the impact, carved into each
 *       chunk as it is queued; the arrival values come from the
 *       {@link Fractures.Crack} geometry and the stored seed.
 *   <li><b>Dead ground</b> — a ring out to 6× the hole radius turned to
 *       {@linkplain ModBlocks ash}, which regrows over {@link #DUST_TICKS},
 *       the outer ground first.
 *   <li><b>The hook</b> — the {@linkplain BlackMoon.Shape moon body}, near whose
 *       crossing a player can pull the Spear to start the Third Impact.
 * </ul>
 */
public final class FirstImpactWorld {

    private FirstImpactWorld() {
    }

    /** Ash reach, in crater radii. */
    public static final float ASH_REACH = 6F;
    /** Dust duration, in ticks; also the time scale of regrowth. */
    public static final long DUST_TICKS = 72_000L;

    private static final double SPEAR_REACH = 64D;
    private static final int CONFIRM_TICKS = 200;
    /**
     * Delay from the pull to the Third Impact: 200 ticks, 10 s at 20 ticks per second.
     */
    public static final int PULL_TICKS = 200;

    public static final class State extends class_18 {
        static final Codec<LongSet> LONGS = Codec.LONG_STREAM
                .xmap(s -> new LongOpenHashSet(s.toArray()), set -> Arrays.stream(set.toLongArray()));

        static final Codec<State> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.BOOL.optionalFieldOf("happened", false).forGetter(s -> s.happened),
                Codec.LONG.optionalFieldOf("since", 0L).forGetter(s -> s.since),
                Codec.DOUBLE.optionalFieldOf("x", 0D).forGetter(s -> s.x),
                Codec.DOUBLE.optionalFieldOf("z", 0D).forGetter(s -> s.z),
                Codec.FLOAT.optionalFieldOf("radius", 600F).forGetter(s -> s.radius),
                Codec.LONG.optionalFieldOf("seed", 0L).forGetter(s -> s.seed),
                Codec.DOUBLE.optionalFieldOf("moon_y", 0D).forGetter(s -> s.moonY),
                Codec.FLOAT.optionalFieldOf("moon_radius", 80F).forGetter(s -> s.moonRadius),
                Codec.FLOAT.optionalFieldOf("yaw", 0F).forGetter(s -> s.yaw),
                Codec.LONG.optionalFieldOf("pulled", -1L).forGetter(s -> s.pulled),
                LONGS.optionalFieldOf("fractured", new LongOpenHashSet()).forGetter(s -> s.fractured),
                LONGS.optionalFieldOf("ashed", new LongOpenHashSet()).forGetter(s -> s.ashed),
                LONGS.optionalFieldOf("healed", new LongOpenHashSet()).forGetter(s -> s.healed)
        ).apply(i, (happened, since, x, z, radius, seed, moonY, moonR, yaw, pulled,
                    fractured, ashed, healed) -> new State(happened, since, x, z, radius, seed,
                moonY, moonR, yaw, pulled, fractured, ashed, healed)));

        static final String NAME = "downfall_first_impact";

        static State load(class_2487 tag) {
            // Decode errors are logged. A partial result is kept if one exists; otherwise an empty
            // State is used.
            return CODEC.parse(class_2509.field_11560, tag).resultOrPartial(Downfall.LOGGER::error)
                    .orElseGet(State::new);
        }

        @Override
        public class_2487 method_75(class_2487 tag, class_7225.class_7874 registries) {
            // The encoded fields are merged into the tag that was passed in.
            CODEC.encodeStart(class_2509.field_11560, this).resultOrPartial(Downfall.LOGGER::error)
                    .ifPresent(t -> tag.method_10543((class_2487) t));
            return tag;
        }

        boolean happened;
        long since;
        double x;
        double z;
        float radius = 600F;
        long seed;
        double moonY;
        float moonRadius = 80F;
        float yaw;
        /**
         * -1 means the Spear has not been pulled.
         */
        long pulled = -1L;
        LongSet fractured = new LongOpenHashSet();
        LongSet ashed = new LongOpenHashSet();
        LongSet healed = new LongOpenHashSet();

        State() {
        }

        State(boolean happened, long since, double x, double z, float radius, long seed,
              double moonY, float moonRadius, float yaw, long pulled, LongSet fractured,
              LongSet ashed, LongSet healed) {
            this.happened = happened;
            this.since = since;
            this.x = x;
            this.z = z;
            this.radius = radius;
            this.seed = seed;
            this.moonY = moonY;
            this.moonRadius = moonRadius;
            this.yaw = yaw;
            this.pulled = pulled;
            // Copy the sets so every State owns mutable sets of its own. The codec's fallback sets
            // are single instances built once with CODEC, and every decoded State would otherwise
            // share them.
            this.fractured = new LongOpenHashSet(fractured);
            this.ashed = new LongOpenHashSet(ashed);
            this.healed = new LongOpenHashSet(healed);
        }

        public BlackMoon.Shape moon() {
            return new BlackMoon.Shape(x, moonY, z, moonRadius, yaw);
        }

        public long pulledAt() {
            return pulled;
        }

        public float radius() {
            return radius;
        }
    }

    /**
     * There is one state per server, stored in the same level that tick() treats as the Overworld.
     */
    private static State state(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(
                new class_18.class_8645<>(State::new, (tag, registries) -> State.load(tag), null),
                State.NAME);
    }

    /** The persisted first-impact state. */
    public static State get(MinecraftServer server) {
        return state(server);
    }

    public static boolean happened(MinecraftServer server) {
        return state(server).happened;
    }

    // ---- begin -----------------------------------------------------------

    public static void begin(class_3218 level, double x, double z, float radius, long seed,
                             BlackMoon.Shape moon) {
        State state = state(level.method_8503());
        state.happened = true;
        state.since = level.method_8510();
        state.x = x;
        state.z = z;
        state.radius = radius;
        state.seed = seed;
        state.moonY = moon.y();
        state.moonRadius = moon.radius();
        state.yaw = moon.yaw();
        // Clear the previous impact's pull and per-chunk progress so every chunk is processed
        // again.
        state.pulled = -1L;
        thirdImpactAt = -1L;
        puller = null;
        state.fractured.clear();
        state.ashed.clear();
        state.healed.clear();
        state.method_80();
        // Flip the caches now rather than waiting for the next tick.
        cached = true;
        cracks = null;
        crackIndex = null;
        for (class_3222 player : level.method_8503().method_3760().method_14571()) sync(player);
    }

    /** Suppresses fracture carving while a strike is running. */
    public static void striking(boolean value) {
        striking = value;
    }

    // ---- the cracks --------------------------------------------------------

    @Nullable
    private static List<Fractures.Crack> cracks;
    @Nullable
    private static Long2FloatOpenHashMap crackIndex;
    private static long cracksFor;

    public static List<Fractures.Crack> cracks(MinecraftServer server) {
        State state = state(server);
        List<Fractures.Crack> cracks = FirstImpactWorld.cracks;
        // The cache is keyed only on the seed. begin() nulls it, so a new impact with the same
        // seed but a new centre or radius is rebuilt anyway.
        if (cracks == null || cracksFor != state.seed) {
            cracks = Fractures.of(state.seed, state.x, state.z, state.radius);
            FirstImpactWorld.cracks = cracks;
            crackIndex = Fractures.index(cracks);
            cracksFor = state.seed;
        }
        return cracks;
    }

    /** The crack arrival for a chunk, or {@code -1} when there is no crack index. */
    public static float arrival(MinecraftServer server, class_1923 pos) {
        // Called for its side effect of building crackIndex on first use.
        cracks(server);
        Long2FloatOpenHashMap index = crackIndex;
        return index == null ? -1F : index.get(pos.method_8324());
    }

    /** Claims the chunk's crack for carving; one-shot per chunk. */
    public static boolean claimFractures(MinecraftServer server, class_1923 pos) {
        State state = state(server);
        if (state.fractured.add(pos.method_8324())) {
            state.method_80();
            return true;
        }
        return false;
    }

    public static boolean claimAsh(MinecraftServer server, class_1923 pos) {
        State state = state(server);
        if (state.ashed.add(pos.method_8324())) {
            state.method_80();
            return true;
        }
        return false;
    }

    /**
     * volatile so a write made on one thread is seen by reads on another.
     */
    private static volatile boolean striking;
    private static volatile boolean cached;

    /**
     * Whether {@code (x, z)} lies within the ash reach of a live first impact
     * in the Overworld. The common gate is a single volatile read, so most
     * calls never touch the saved state. The cache is refreshed in
     * {@link #tick(MinecraftServer)} and reset in {@link #clear()}.
     */
    public static boolean barren(class_1937 level, int x, int z) {
        // The cheap volatile check comes first. cached mirrors state.happened and is refreshed
        // every tick.
        if (!cached || !(level instanceof class_3218 server) || server.method_27983() != class_1937.field_25179) return false;
        State state = state(server.method_8503());
        // After DUST_TICKS nothing is barren any more, whether or not the chunk has been healed.
        if (!state.happened || server.method_8510() - state.since > DUST_TICKS) return false;
        double dx = x - state.x;
        double dz = z - state.z;
        double reach = state.radius * ASH_REACH;
        // Unlike withinAsh there is no inner bound here, so the crater counts as barren too.
        // Example: radius 600 gives a reach of 3,600.
        return dx * dx + dz * dz < reach * reach;
    }

    // ---- sync ----------------------------------------------------------------

    public static void sync(class_3222 player) {
        State state = state(player.method_37908().method_8503());
        Platform.INSTANCE.send(player, new Net.FirstImpactPayload(state.happened,
                new class_243(state.x, state.moonY, state.z), state.radius, state.moonRadius,
                state.yaw, state.since, state.pulled));
    }

    // ---- per-tick: the Third Impact schedule, the regrowth sweep --------------

    public static void tick(MinecraftServer server) {
        State state = state(server);
        cached = state.happened;
        if (!state.happened) return;
        class_3218 level = server.method_30002();

        // Reschedule the Third Impact from the persisted pull time when none
        // is pending, e.g. after a restart.
        if (thirdImpactAt < 0L && state.pulled >= 0L && !ThirdImpactWorld.happened(server)
                && !ThirdImpactWorld.isRunning()) {
            thirdImpactAt = state.pulled + PULL_TICKS;
        }
        if (thirdImpactAt >= 0L && level.method_8510() >= thirdImpactAt) {
            class_243 cross = new class_243(state.x, state.moon().crossY(), state.z);
            // Prefer the player who pulled the Spear. If that player is offline, use the nearest
            // player to the crossing, with no distance limit.
            class_3222 player = puller == null ? null : server.method_3760().method_14602(puller);
            if (player == null) {
                if (level.method_18459(cross.field_1352, cross.field_1351, cross.field_1350, -1, false) instanceof class_3222 p) {
                    player = p;
                }
            }
            // With no player online, nothing fires and thirdImpactAt stays set, so the strike is
            // retried on every tick.
            if (player != null) {
                // Reset before striking so the Third Impact fires only once per schedule.
                thirdImpactAt = -1L;
                puller = null;
                StrikeManager.thirdImpact(player, cross, player.method_36454());
            }
        }

        // Regrowth: every 5 s, queue up to 24 loaded chunks whose heal is due.
        // Suspended once the Third Impact has happened.
        if (level.method_8510() % 100L == 0L && !ThirdImpactWorld.happened(server)) {
            int queued = 0;
            for (long packed : DeadWorld.loaded(level)) {
                class_1923 pos = new class_1923(packed);
                // queued only grows for chunks that are due, so the 25th and later due chunks are
                // skipped this sweep and picked up 100 ticks later. A chunk already in PENDING
                // still uses up one of the 24 slots.
                if (healDue(state, level.method_8510(), pos) && queued++ < 24) queue(level, pos);
            }
        }
    }

    @Nullable
    private static UUID puller;
    private static long thirdImpactAt = -1L;

    /** Called when a chunk loads, so fresh terrain cracks and ashes as it arrives. */
    public static void onChunkLoad(class_3218 level, class_2818 chunk) {
        if (level.method_27983() != class_1937.field_25179 || !cached) return;
        State state = state(level.method_8503());
        if (!state.happened) return;
        class_1923 pos = chunk.method_12004();
        // Queue the chunk if it still owes a crack, ash, or a heal.
        boolean cracks = !striking && !state.fractured.contains(pos.method_8324())
                && FirstImpactWorld.arrival(level.method_8503(), pos) >= 0F;
        boolean ash = !state.ashed.contains(pos.method_8324()) && withinAsh(state, pos);
        if (cracks || ash || healDue(state, level.method_8510(), pos)) queue(level, pos);
    }

    private static boolean withinAsh(State state, class_1923 pos) {
        double dx = pos.method_33940() - state.x;
        double dz = pos.method_33942() - state.z;
        // Ash covers a ring between 1.35× and 6× the radius; the crater
        // itself is left to the cracks.
        double reach = state.radius * ASH_REACH;
        // Example with radius 600: ash covers distances above 810 and below 3,600, measured from
        // the chunk position's x and z to the impact centre.
        return (dx * dx + dz * dz < reach * reach)
                && (dx * dx + dz * dz > state.radius * state.radius * 1.35 * 1.35);
    }

    private static boolean healDue(State state, long now, class_1923 pos) {
        // Only chunks that were ashed and are not yet healed can be due.
        if (!state.ashed.contains(pos.method_8324()) || state.healed.contains(pos.method_8324())) return false;
        double d = Math.sqrt((pos.method_33940() - state.x) * (pos.method_33940() - state.x)
                + (pos.method_33942() - state.z) * (pos.method_33942() - state.z));
        // Worked example for the due time below, with hash 0.5: a chunk at the outer edge (ring 1)
        // heals at since + 72,000 × 0.7 = 50,400 ticks, and one at ring 0.3 at since + 72,000 ×
        // 1.12 = 80,640. Heals can fall due after DUST_TICKS, when barren() already reports false.
        float ring = class_3532.method_15363((float) (d / (state.radius * ASH_REACH)), 0F, 1F);
        // The per-chunk jitter uses the chunk coordinates with a fixed y of 3.
        float hash = Basin.roll(state.seed, pos.field_9181, 3, pos.field_9180);
        // The outer ground heals first, with per-chunk jitter so the front
        // isn't a clean circle.
        long due = state.since + (long) (DUST_TICKS * (0.5F + 0.6F * (1F - ring) + 0.4F * hash));
        return now >= due;
    }

    private static void queue(class_3218 level, class_1923 pos) {
        // PENDING blocks a chunk from being scheduled twice. The entry is only dropped when the
        // edit callback runs or clear() is called.
        if (!PENDING.add(pos.method_8324())) return;
        TerrainEngine.schedule(level, pos, level.method_8510(), 3000D, null, edit -> {
            // Remove first, so a chunk can be queued again as soon as this edit starts.
            PENDING.remove(pos.method_8324());
            MinecraftServer server = edit.level.method_8503();
            State state = state(server);
            if (!state.happened) return;
            // Recheck everything when the edit runs, because the state may have changed since the
            // chunk was queued. The claim records the chunk and saves it, so a chunk is carved at
            // most once.
            if (!striking && FirstImpactWorld.arrival(server, pos) >= 0F
                    && claimFractures(server, pos)) {
                Fractures.carve(edit, cracks(server), state.seed);
            }
            if (withinAsh(state, pos) && claimAsh(server, pos)) {
                ash(edit, state.seed);
            }
            if (healDue(state, edit.level.method_8510(), pos) && !ThirdImpactWorld.happened(server)) {
                // Marked healed before healing so the chunk is never regrown twice.
                state.healed.add(pos.method_8324());
                state.method_80();
                heal(edit, state.seed);
            }
            // Runs on every edit, even when nothing above changed the chunk.
            edit.chunk.method_12008(true);
        });
    }

    // ---- ash and regrowth ------------------------------------------------------

    /** Turns the ground under the cloud to ash: leaves and plants are cleared,
     * logs become dead logs, soil becomes ash soil with an occasional ash pile
     * on top. Fluid blocks are skipped; each column stops at the first
     * ground-like block. */
    public static void ash(ChunkEdit edit, long seed) {
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                int top = edit.top(x, z);
                // Scan down at most 33 blocks from the top, never below minY.
                for (int y = top; y >= Math.max(edit.minY, top - 32); y--) {
                    class_2680 state = edit.get(x, y, z);
                    // Air and blocks that hold fluid are skipped rather than ending the column, so
                    // the scan continues below them.
                    if (state.method_26215() || !state.method_26227().method_15769()) continue;
                    if (state.method_26164(class_3481.field_15503) || state.method_26204() instanceof class_2261
                            || state.method_27852(class_2246.field_10477) || state.method_27852(class_2246.field_10597)) {
                        edit.set(x, y, z, class_2246.field_10124.method_9564());
                    } else if (state.method_26164(class_3481.field_15475) && state.method_28498(class_2741.field_12496)) {
                        edit.set(x, y, z, ModBlocks.DEAD_LOG.method_9564()
                                .method_11657(class_2465.field_11459, state.method_11654(class_2741.field_12496)));
                    } else if (state.method_27852(class_2246.field_10219) || state.method_27852(class_2246.field_10520)
                            || state.method_27852(class_2246.field_10402) || state.method_27852(class_2246.field_28681)) {
                        // Soil turns to ash soil, with an ash pile on about
                        // 30% of the open tops.
                        edit.set(x, y, z, ModBlocks.ASH_SOIL.method_9564());
                        // A pile is only placed on air.
                        if (edit.get(x, y + 1, z).method_26215() && Basin.roll(seed, x, y, z) < 0.3F) {
                            edit.set(x, y + 1, z, ModBlocks.ASH_PILE.method_9564());
                        }
                        // Only the topmost soil block in each column is converted.
                        break;
                    } else if (Basin.groundLike(state)) {
                        break;       // bare ground and rock survive untouched
                    }
                }
            }
        }
    }

    /** Heals a chunk's ash: piles become a plant or air, ash soil becomes
     * grass where open (dirt where covered), with an occasional plant growing
     * on top. Each column stops at the first ground-like block. */
    public static void heal(ChunkEdit edit, long seed) {
        for (int x = edit.minX; x < edit.minX + 16; x++) {
            for (int z = edit.minZ; z < edit.minZ + 16; z++) {
                int top = edit.top(x, z);
                for (int y = top; y >= Math.max(edit.minY, top - 32); y--) {
                    class_2680 state = edit.get(x, y, z);
                    if (state.method_27852(ModBlocks.ASH_PILE)) {
                        // The seed is salted so heal rolls differ from ash rolls at the same
                        // position.
                        float roll = Basin.roll(seed ^ 0x6ea1L, x, y, z);
                        edit.set(x, y, z, (roll < 0.35F ? class_2246.field_10479 : class_2246.field_10124).method_9564());
                    } else if (state.method_27852(ModBlocks.ASH_SOIL)) {
                        // Two tests can make a column count as open, but the extra plant is only
                        // placed on air.
                        boolean open = edit.get(x, y + 1, z).method_26215() || edit.get(x, y + 1, z).method_45474();
                        edit.set(x, y, z, (open ? class_2246.field_10219 : class_2246.field_10566).method_9564());
                        if (open && edit.get(x, y + 1, z).method_26215()) {
                            float roll = Basin.roll(seed ^ 0x5a9L, x, y, z);
                            // roll below 0.012 gives one plant; 0.012 up to 0.025 gives the other;
                            // 0.025 up to 0.2 gives the same block a healed pile can become.
                            if (roll < 0.025F) {
                                edit.set(x, y + 1, z, (roll < 0.012F ? class_2246.field_10575 : class_2246.field_10394)
                                        .method_9564());
                                break;
                            }
                            if (roll < 0.2F) edit.set(x, y + 1, z, class_2246.field_10479.method_9564());
                        }
                        break;
                    } else if (!state.method_26215() && Basin.groundLike(state)) {
                        break;
                    }
                }
            }
        }
    }

    // ---- the hook --------------------------------------------------------------

    private static final Map<UUID, long[]> WARNED = new HashMap<>();

    /**
     * Attempts to pull the Spear out, with a double confirmation inside
     * {@link #CONFIRM_TICKS}. Only within reach of the moon body's crossing,
     * in the Overworld, before any Third Impact.
     */
    public static void pull(class_3222 player) {
        MinecraftServer server = player.method_37908().method_8503();
        State state = state(server);
        // pulled ≥ 0 means the Spear is already out, so there is only one pull per first impact.
        if (!state.happened || state.pulled >= 0L || ThirdImpactWorld.happened(server)
                || player.method_37908().method_27983() != class_1937.field_25179) return;

        class_243 cross = new class_243(state.x, state.moon().crossY(), state.z);
        if (player.method_19538().method_1022(cross) > SPEAR_REACH) return;

        long now = player.method_37908().method_8510();
        // warned[0] is the confirmation stage and warned[1] is the tick of the last press. The
        // starting time of -10,000 makes the first press count as outside the window.
        long[] warned = WARNED.computeIfAbsent(player.method_5667(), k -> new long[]{0, -10_000});
        // A gap longer than CONFIRM_TICKS since the previous press resets the stage. Each press
        // restarts the window, so the three presses may span up to 400 ticks.
        if (now - warned[1] > CONFIRM_TICKS) warned[0] = 0;
        warned[1] = now;
        if (warned[0] == 0) {
            warned[0] = 1;
            player.method_43496(class_2561.method_43471("message.downfall.spear_warning")
                    .method_27695(class_124.field_1061, class_124.field_1067));
            return;
        }
        if (warned[0] == 1) {
            warned[0] = 2;
            player.method_43496(class_2561.method_43471("message.downfall.spear_confirm")
                    .method_27695(class_124.field_1079, class_124.field_1067));
            return;
        }
        // Confirmed: the Spear is pulled.
        WARNED.remove(player.method_5667());
        // pulled is persisted so tick() can reschedule the Third Impact after a restart.
        state.pulled = now;
        state.method_80();
        puller = player.method_5667();
        thirdImpactAt = now + PULL_TICKS;
        Downfall.LOGGER.info("{} pulled the Spear of Longinus out of Lilith", player.method_5477().getString());
        for (class_3222 other : server.method_3760().method_14571()) sync(other);
    }

    /**
     * Marks the first impact as undone and resyncs every player. The terrain
     * is left as it is.
     */
    public static void undo(MinecraftServer server) {
        State state = state(server);
        state.happened = false;
        state.pulled = -1L;
        thirdImpactAt = -1L;
        puller = null;
        state.method_80();
        // A pending Third Impact is cancelled along with the pull.
        cached = false;
        for (class_3222 player : server.method_3760().method_14571()) sync(player);
    }

    /**
     * Resets only the static runtime caches. The saved State is left as it is.
     */
    public static void clear() {
        PENDING.clear();
        WARNED.clear();
        cached = false;
        striking = false;
        cracks = null;
        crackIndex = null;
        puller = null;
        thirdImpactAt = -1L;
    }

    private static final LongSet PENDING = new LongOpenHashSet();
}
