/*
 * Samples the client into rolling queues and trims them to the last KEEP ticks: frames every tick,
 * up to twelve nearby entities every second tick, block changes every tenth, and sounds as a
 * listener hears them. At random intervals, and once per new Solitude strike, keep copies the last
 * CLIP ticks into a Memory with a block snapshot around an anchor. It hands that Memory to save.
 * save writes on one daemon thread through a temporary file, then prunes the folder to MAX
 * memories. files, activationFile and load read that same per-world folder back, and a change of
 * level clears the recording.
 */
package com.ralrania.client.solitude;

import com.ralrania.Downfall;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.skill.Skill;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToIntFunction;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nullable;

import net.minecraft.class_1113;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2248;
import net.minecraft.class_2259;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_5218;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7923;

/**
 * DF-25: the recording, and the disk. Keeps a rolling record of the last ticks
 * around the player and now and then writes a span of it out as a memory, plus
 * one when Solitude is activated.
 *
 * <p>The recorder runs on the client tick; the disk work gets its own thread.
 */
public final class MemoryRecorder {
    /** How many ticks the recording reaches back. */
    static final int KEEP = 700;
    /** How many of the last frames a memory keeps. */
    static final int CLIP = 600;
    /** The most memories kept in a folder, the activation aside. */
    static final int MAX = 120;
    /** The patch of world written around him. */
    static final int REACH = 13, BELOW = 6, ABOVE = 10;
    private static final Random RANDOM = new Random();
    /** DF-25: shortens the waits between keeps, for testing. */
    static final boolean TEST = Boolean.getBoolean("downfall.test.memories");

    /**
     * One thread, so saves and their pruning run one at a time in the order keep submitted them;
     * daemon, so it does not keep the JVM alive.
     */
    private static final ExecutorService WRITER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "Downfall memories");
        t.setDaemon(true);
        return t;
    });

    // The recording itself
    private static final ArrayDeque<Memory.Frame> FRAMES = new ArrayDeque<>();
    private static final ArrayDeque<Memory.Other> OTHERS = new ArrayDeque<>();
    private static final ArrayDeque<Memory.Sound> SOUNDS = new ArrayDeque<>();
    /**
     * Each entry is {tick, packed block position, old state id, new state id}, the layout keep
     * unpacks.
     */
    private static final ArrayDeque<long[]> CHANGES = new ArrayDeque<>();
    /** The last state id seen at each block position near the player, so a
     * change is found on the next sweep. */
    private static final Long2IntOpenHashMap SEEN = new Long2IntOpenHashMap();
    /**
     * Counts recorded ticks and is never reset, not even by reset, so stamps in the queues stay
     * comparable.
     */
    private static int tick;
    /**
     * Tick at which the next ordinary keep is due; -1 means unscheduled, and tick then picks the
     * first wait.
     */
    private static int nextKeep = -1;
    /**
     * Strike ids already kept; reset leaves it alone, so each strike id triggers at most one
     * activation keep while the class is loaded.
     */
    private static final IntOpenHashSet ACTIVATIONS = new IntOpenHashSet();
    private static boolean listening;
    /**
     * The level from the last tick; any different reference, null included, triggers reset.
     */
    private static @Nullable class_638 level;

    private MemoryRecorder() {}

    /** The folder of the current world or server. Null in the menu. */
    static @Nullable Path folder() {
        // A local world is keyed by its root save folder's name, otherwise a server by field_3761;
        // with neither there is no folder.
        class_310 mc = class_310.method_1551();
        String key;
        if (mc.method_1576() != null) {
            var root = mc.method_1576().method_27050(class_5218.field_24188).toAbsolutePath().normalize();
            key = "world_" + root.getFileName();
        } else if (mc.method_1558() != null) {
            key = "server_" + mc.method_1558().field_3761;
        } else {
            return null;
        }
        // Every character outside letters, digits, dot, underscore and hyphen becomes an
        // underscore, so "My World" gives world_My_World.
        key = key.replaceAll("[^A-Za-z0-9._-]", "_");
        return mc.field_1697.toPath().resolve("downfall").resolve("memories").resolve(key);
    }

    static List<Path> files() {
        Path dir = folder();
        List<Path> out = new ArrayList<>();
        if (dir == null || !Files.isDirectory(dir)) return out;
        try (Stream<Path> s = Files.list(dir)) {
            // Only m_*.bin names count, leaving activation.bin out; keep's zero-padded stamps make
            // string order time order, oldest first, which the pruning in save relies on. A
            // missing folder or listing error gives an empty list.
            s.filter(p -> p.getFileName().toString().startsWith("m_") && p.getFileName().toString().endsWith(".bin"))
                    .sorted(Comparator.comparing(Path::toString)).forEach(out::add);
        } catch (IOException e) {
            Downfall.LOGGER.warn("DF-25: could not list the memories", e);
        }
        return out;
    }

    static @Nullable Path activationFile() {
        Path dir = folder();
        return dir == null ? null : dir.resolve("activation.bin");
    }

    static @Nullable Memory load(Path file) {
        try (InputStream in = new BufferedInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            return Memory.read(new DataInputStream(in));
        } catch (IOException | RuntimeException e) {
            Downfall.LOGGER.warn("DF-25: could not read the memory {}", file.getFileName(), e);
            return null;
        }
    }

    private static void save(Memory m, Path file) {
        // The Memory is serialised later on WRITER, so it must not change after this call; keep
        // builds a fresh one each time.
        WRITER.execute(() -> {
            try {
                Files.createDirectories(file.getParent());
                Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
                // Leaving the try block closes the gzip stream and writes its trailer before the
                // move, so the final name only goes to a finished file.
                try (OutputStream out = new BufferedOutputStream(new GZIPOutputStream(Files.newOutputStream(tmp)))) {
                    var data = new DataOutputStream(out);
                    m.write(data);
                    data.flush();
                }
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
                // Over the cap: drop the oldest, or a third of the time the middle one
                if (!m.activation) {
                    List<Path> all = files();
                    while (all.size() > MAX) {
                        // With 121 files this removes index 0, the oldest, or, one time in three,
                        // index 60; it repeats until at most MAX remain.
                        Path gone = all.remove(RANDOM.nextInt(3) == 0 ? all.size() / 2 : 0);
                        Files.deleteIfExists(gone);
                    }
                }
            } catch (IOException e) {
                Downfall.LOGGER.warn("DF-25: could not keep a memory", e);
            }
        });
    }

    // The recording
    public static void tick(class_310 mc) {
        class_746 player = mc.field_1724;
        class_638 lvl = mc.field_1687;
        // The flag makes heard register once, on the first call.
        if (!listening) {
            listening = true;
            mc.method_1483().method_4878((sound, event, range) -> heard(sound));
        }
        if (lvl != level) {
            level = lvl;
            reset();
        }
        // While this returns, tick does not advance and nothing is sampled.
        if (player == null || lvl == null || mc.method_1493() || SolitudeRealmFx.inRealm()) return;

        // Frames every tick, others every second tick, block sweeps every tenth; at tick 20 all
        // three run.
        tick++;
        frame(player);
        if (tick % 2 == 0) others(lvl, player);
        if (tick % 10 == 0) blocks(lvl, player);

        while (FRAMES.size() > KEEP) FRAMES.pollFirst();
        int oldest = tick - KEEP;
        while (!OTHERS.isEmpty() && OTHERS.peekFirst().tick() < oldest) OTHERS.pollFirst();
        while (!SOUNDS.isEmpty() && SOUNDS.peekFirst().tick() < oldest) SOUNDS.pollFirst();
        while (!CHANGES.isEmpty() && CHANGES.peekFirst()[0] < oldest) CHANGES.pollFirst();

        // Each new Solitude strike is kept once as the activation
        for (ClientStrike s : ClientStrikes.all()) {
            // Over 60 frames are required; a strike seen sooner stays unmarked and is retried on
            // later ticks.
            if (s.skill == Skill.SOLITUDE && !ACTIVATIONS.contains(s.id) && FRAMES.size() > 60) {
                ACTIVATIONS.add(s.id);
                keep(lvl, true);
            }
        }
        // The first wait after a reset is 400 to 2799 ticks, or 300 in test mode.
        if (nextKeep < 0) nextKeep = tick + (TEST ? 300 : 400 + RANDOM.nextInt(2400));
        // With too few frames nextKeep stays passed, so the keep fires on the first tick the queue
        // reaches CLIP, at least 600 ticks after a reset.
        if (tick >= nextKeep && FRAMES.size() >= (TEST ? 200 : CLIP)) {
            keep(lvl, false);
            // The next wait: mostly short or middling, now and then long
            float r = RANDOM.nextFloat();
            // About 35% of waits are 900 to 2699 ticks, 45% are 2400 to 8399 and 20% are 8000 to
            // 21999; r = 0.5 takes the middle branch.
            int gap = r < 0.35f ? 900 + RANDOM.nextInt(1800)
                    : r < 0.8f ? 2400 + RANDOM.nextInt(6000)
                    : 8000 + RANDOM.nextInt(14000);
            nextKeep = tick + (TEST ? 300 : gap);
        }
    }

    /**
     * tick and ACTIVATIONS survive; with SEEN empty the next sweep only stores states and reports
     * no change.
     */
    private static void reset() {
        FRAMES.clear();
        OTHERS.clear();
        SOUNDS.clear();
        CHANGES.clear();
        SEEN.clear();
        nextKeep = -1;
    }

    private static String item(class_1799 stack) {
        return stack.method_7960() ? "" : class_7923.field_41178.method_10221(stack.method_7909()).toString();
    }

    private static void frame(class_746 p) {
        int flags = (p.method_18276() ? Memory.Frame.CROUCH : 0)
                | (p.method_5624() ? Memory.Frame.SPRINT : 0)
                | (p.method_5681() ? Memory.Frame.SWIM : 0)
                | (p.method_24828() ? Memory.Frame.GROUND : 0)
                | (p.method_6115() ? Memory.Frame.USING : 0);
        FRAMES.addLast(new Memory.Frame((float) p.method_23317(), (float) p.method_23318(),
                (float) p.method_23321(), p.method_36454(), p.method_5791(), p.method_36455(),
                p.field_6283, flags, p.method_6055(0), p.field_42108.method_48569(),
                p.field_42108.method_48566(), p.field_6235, item(p.method_6118(class_1304.field_6169)),
                item(p.method_6047()), item(p.method_6079())));
    }

    private static void others(class_638 lvl, class_746 player) {
        // Candidates lie in the player's box grown by 16 and exclude the player; sorting by
        // squared distance lets the loop take the nearest twelve.
        List<class_1309> near = lvl.method_8390(class_1309.class, player.method_5829().method_1014(16), e -> e != player && e.method_5805());
        near.sort(Comparator.comparingDouble(e -> e.method_5858(player)));
        // Only the twelve nearest
        for (int i = 0; i < Math.min(12, near.size()); i++) {
            class_1309 e = near.get(i);
            String name = e instanceof class_1657 other ? other.method_5477().getString() : "";
            OTHERS.addLast(new Memory.Other(tick, e.method_5628(),
                    class_7923.field_41177.method_10221(e.method_5864()).toString(),
                    (float) e.method_23317(), (float) e.method_23318(), (float) e.method_23321(),
                    e.method_36454(), e.method_5791(), e.field_42108.method_48569(),
                    e.field_42108.method_48566(), name));
        }
    }

    /**
     * Stamped with the current tick counter, since the listener may call it between ticks.
     */
    private static void heard(class_1113 sound) {
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        if (player == null || SolitudeRealmFx.inRealm() || sound.method_4787()) return;
        // Some sound categories are left out of the recording
        class_3419 source = sound.method_4774();
        if (source == class_3419.field_15253 || source == class_3419.field_15247
                || source == class_3419.field_15250 || source == class_3419.field_15246) return;
        // The mod's own sounds are not recorded
        class_2960 id = sound.method_4775();
        if (id.method_12836().equals("downfall")) return;
        double dx = sound.method_4784() - player.method_23317();
        double dy = sound.method_4779() - player.method_23318();
        double dz = sound.method_4778() - player.method_23321();
        // Comparing squares against 576 avoids a square root; 20 blocks on x and 15 on z gives
        // 625, so that sound is dropped.
        if (dx * dx + dy * dy + dz * dz > 24 * 24) return;
        float volume, pitch;
        // If volume or pitch throws, the sound is kept with both set to 1.
        try {
            volume = sound.method_4781();
            pitch = sound.method_4782();
        } catch (RuntimeException e) {
            volume = 1;
            pitch = 1;
        }
        SOUNDS.addLast(new Memory.Sound(tick, id.toString(), source.method_14840(),
                (float) sound.method_4784(), (float) sound.method_4779(), (float) sound.method_4778(), volume, pitch));
    }

    private static void blocks(class_638 lvl, class_746 player) {
        class_2338.class_2339 at = new class_2338.class_2339();
        List<long[]> found = new ArrayList<>();
        int px = player.method_31477(), py = player.method_31478(), pz = player.method_31479();
        // Bounds the map; after clearing, every position counts as first seen and yields no change
        // that sweep.
        if (SEEN.size() > 250_000) SEEN.clear();
        // 17 by 17 columns times 11 heights, 3179 positions a sweep, skipping columns whose chunk
        // method_8393 rejects.
        for (int x = px - 8; x <= px + 8; x++) {
            for (int z = pz - 8; z <= pz + 8; z++) {
                if (!lvl.method_8393(x >> 4, z >> 4)) continue;
                for (int y = py - 4; y <= py + 6; y++) {
                    at.method_10103(x, y, z);
                    long key = at.method_10063();
                    int now = class_2248.method_9507(lvl.method_8320(at));
                    int before = SEEN.getOrDefault(key, -1);
                    if (before == now) continue;
                    // A first sighting (-1) only stores the state; changes come only from
                    // positions already in SEEN.
                    if (before >= 0) found.add(new long[]{tick, key, before, now});
                    // SEEN is updated even if the sweep is dropped below, so those changes are not
                    // reported on the next sweep.
                    SEEN.put(key, now);
                }
            }
        }
        // A sweep with more than 48 changes is dropped as a whole
        if (found.size() <= 48) CHANGES.addAll(found);
    }

    private static void keep(class_638 lvl, boolean activation) {
        Path dir = folder();
        if (dir == null || FRAMES.isEmpty()) return;
        List<Memory.Frame> frames = new ArrayList<>(FRAMES);
        int count = Math.min(CLIP, frames.size());
        frames = frames.subList(frames.size() - count, frames.size());
        // The newest frame is the current tick: with tick 1000 and 600 frames first is 401, and
        // entries from tick 401 on are restamped as tick minus first.
        int first = tick - count + 1;

        Memory m = new Memory();
        m.activation = activation;
        m.recorded = System.currentTimeMillis();
        // An activation is anchored at the last frame, any other memory at the middle one
        Memory.Frame mid = frames.get(activation ? frames.size() - 1 : frames.size() / 2);
        m.ax = (int) Math.floor(mid.x());
        m.ay = (int) Math.floor(mid.y());
        m.az = (int) Math.floor(mid.z());
        m.dimension = lvl.method_27983().method_29177().toString();
        m.dayTime = (int) (lvl.method_8532() % 24000L);
        m.rain = lvl.method_8430(1);
        m.thunder = lvl.method_8478(1);
        m.frames.addAll(frames);

        for (var o : OTHERS) {
            if (o.tick() >= first) m.others.add(new Memory.Other(o.tick() - first, o.id(), o.type(),
                    o.x(), o.y(), o.z(), o.yaw(), o.headYaw(), o.walkPos(), o.walkSpeed(), o.name()));
        }
        for (var s : SOUNDS) {
            if (s.tick() >= first) m.sounds.add(new Memory.Sound(s.tick() - first, s.id(), s.source(),
                    s.x(), s.y(), s.z(), s.volume(), s.pitch()));
        }

        Map<String, Integer> palette = new HashMap<>();
        // Each new state string gets the next index and is appended to m.palette at that moment;
        // blocks and changes share this map, so one palette serves both.
        ToIntFunction<class_2680> index = state -> palette.computeIfAbsent(class_2259.method_9685(state),
                name -> { m.palette.add(name); return m.palette.size() - 1; });
        class_2338.class_2339 at = new class_2338.class_2339();
        for (int x = -REACH; x <= REACH; x++) {
            for (int z = -REACH; z <= REACH; z++) {
                // A round patch around the anchor
                if (x * x + z * z > 196) continue;
                if (!lvl.method_8393((m.ax + x) >> 4, (m.az + z) >> 4)) continue;
                for (int y = -BELOW; y <= ABOVE; y++) {
                    at.method_10103(m.ax + x, m.ay + y, m.az + z);
                    class_2680 state = lvl.method_8320(at);
                    // States for which method_26215 holds are not stored, so a missing key stands
                    // for them.
                    if (!state.method_26215()) m.blocks.put(Memory.pack(x, y, z), index.applyAsInt(state));
                }
            }
        }
        for (long[] c : CHANGES) {
            if (c[0] < first) continue;
            int x = class_2338.method_10061(c[1]) - m.ax, y = class_2338.method_10071(c[1]) - m.ay,
                    z = class_2338.method_10083(c[1]) - m.az;
            // Changes use the square box, not the round patch, so one may sit in a corner with no
            // snapshotted block.
            if (Math.abs(x) > REACH || y < -BELOW || y > ABOVE || Math.abs(z) > REACH) continue;
            m.changes.add(new Memory.Change((int) (c[0] - first), x, y, z,
                    index.applyAsInt(class_2248.method_9531((int) c[2])),
                    index.applyAsInt(class_2248.method_9531((int) c[3]))));
        }

        // Without any blocks there is nothing to show; an activation is kept anyway.
        if (m.blocks.isEmpty() && !activation) return;
        // The activation overwrites one fixed file; other names pad the millisecond stamp to 13
        // digits, so 42 gives m_0000000000042.bin.
        Path file = activation ? dir.resolve("activation.bin")
                : dir.resolve(String.format(Locale.ROOT, "m_%013d.bin", m.recorded));
        save(m, file);
        // save only queues the write, so the file may not yet be on disk when
        // MemoryPlayer.newActivation runs.
        if (activation) MemoryPlayer.newActivation();
        Downfall.LOGGER.info("DF-25: a memory kept ({} ticks{}, {} blocks, {} sounds, {} changes)",
                count, activation ? ", the activation" : "", m.blocks.size(), m.sounds.size(), m.changes.size());
    }
}
