package com.ralrania.world;

import com.ralrania.Downfall;
import com.ralrania.compat.DistantHorizons;
import com.ralrania.config.ServerConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.class_1923;
import net.minecraft.class_2672;
import net.minecraft.class_2818;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.server.MinecraftServer;

/**
 * Changes are queued per chunk, applied within a per-tick time budget, then lit, resent to players
 * and handed to Distant Horizons. Each queued job holds one claim on its chunk's ticket until its
 * change has been sent on.
 */
public final class TerrainEngine {

    /** Ticket that keeps a chunk loaded while work on it is pending. */
    public static final class_3230<class_1923> TICKET = class_3230.method_14291(
            "downfall_strike", Comparator.comparingLong(class_1923::method_8324));

    /** Pending jobs, sorted by ready time and then priority before each drain. */
    private static final List<Job> JOBS = new ArrayList<>();
    /**
     * Earliest readyTime first; among equal times, the lower priority value runs first.
     */
    private static final Comparator<Job> ORDER = Comparator
            .comparingLong((Job j) -> j.readyTime)
            .thenComparingDouble(j -> j.priority);
    /** Outstanding ticket claims per level and chunk. */
    private static final Map<class_3218, Map<Long, Integer>> TICKETS = new HashMap<>();
    /** Chunks changed but not yet pushed to clients, with the future that completes once their
     * lighting is done. */
    private static final Map<class_3218, Map<Long, CompletableFuture<?>>> DIRTY = new HashMap<>();

    /** Whether {@link #JOBS} is currently sorted. The sort is deferred to {@link #tick} and skipped
     * when nothing new has been queued. */
    private static boolean sorted = true;
    /** Jobs scheduled while the queue is being drained by {@link #runJobs}. */
    private static final List<Job> INCOMING = new ArrayList<>();
    /**
     * True only while runJobs iterates JOBS. While it is set, schedule adds to INCOMING instead,
     * because adding to JOBS during the iteration would break its iterator.
     */
    private static boolean running;
    /** Holds per level and chunk that wait for Distant Horizons to take a change in. */
    private static final Map<class_3218, Map<Long, Integer>> AWAITING = new HashMap<>();
    /** DH holds whose release is deferred. */
    private static final List<Later> LATER = new ArrayList<>();

    /** How long a chunk stays held after it has been handed to Distant Horizons. */
    private static final long DH_GRACE_TICKS = 100;

    private TerrainEngine() {}

    /**
     * One chunk-worth of work. Optionally gated by a precondition: a job whose readyTime has
     * passed but whose precondition is unmet stays queued until it holds.
     */
    private static final class Job {
        final class_3218 level;
        final class_1923 pos;
        final long readyTime;
        final double priority;
        @Nullable final UndoLog undo;
        final ChunkEditor editor;
        @Nullable BooleanSupplier precondition;
        /**
         * What scheduled the job. Used to cancel its outstanding work before the terrain has
         * been touched.
         */
        @Nullable Object owner;
        /** Withdrawn during a drain; its claim is already given back and it is dropped unrun. */
        boolean cancelled;

        Job(class_3218 level, class_1923 pos, long readyTime, double priority, @Nullable UndoLog undo, ChunkEditor editor) {
            this.level = level;
            this.pos = pos;
            this.readyTime = readyTime;
            this.priority = priority;
            this.undo = undo;
            this.editor = editor;
        }
    }

    /** Queues a change that becomes safe to apply at {@code readyTime}. */
    public static void schedule(class_3218 level, class_1923 pos, long readyTime, double priority,
                                @Nullable UndoLog undo, ChunkEditor editor) {
        schedule(level, pos, readyTime, priority, undo, editor, null);
    }

    public static void schedule(class_3218 level, class_1923 pos, long readyTime, double priority,
                                @Nullable UndoLog undo, ChunkEditor editor, @Nullable BooleanSupplier precondition) {
        schedule(level, pos, readyTime, priority, undo, editor, precondition, null);
    }

    /**
     * @param precondition checked whenever the job is due; the job stays queued until it
     *                     returns {@code true} and its chunk is loaded, then runs
     * @param owner        identifies what made the change, so it can be withdrawn before the
     *                     terrain is touched; pass {@code null} to make the change irrevocable
     */
    public static void schedule(class_3218 level, class_1923 pos, long readyTime, double priority,
                                @Nullable UndoLog undo, ChunkEditor editor, @Nullable BooleanSupplier precondition,
                                @Nullable Object owner) {
        Job job = new Job(level, pos, readyTime, priority, undo, editor);
        job.precondition = precondition;
        job.owner = owner;
        (running ? INCOMING : JOBS).add(job);
        // Cleared even when the job went to INCOMING, so the jobs merged into JOBS after the drain
        // are sorted on the next tick.
        sorted = false;
        // The claim is taken at scheduling, so the chunk is already loading by the time the job is
        // due. It is given back by run, cancelOwned or releaseLater.
        acquire(level, pos);
    }

    /**
     * Claim a hold on a chunk and make sure it is loaded. Later steps can then rely on it
     * existing, since nothing releases the ticket until all work held on that chunk is done.
     */
    public static void acquire(class_3218 level, class_1923 pos) {
        Map<Long, Integer> tickets = TICKETS.computeIfAbsent(level, l -> new HashMap<>());
        int count = tickets.merge(pos.method_8324(), 1, Integer::sum);
        // merge returns the new count, so 1 means this is the first claim. The ticket is added
        // only once, however many claims stack up.
        if (count == 1) {
            level.method_14178().method_17297(TICKET, pos, 0, pos);
        }
    }

    /** Drop a hold placed with {@link #acquire}. */
    public static void release(class_3218 level, class_1923 pos) {
        Map<Long, Integer> tickets = TICKETS.get(level);
        // An unknown level or chunk is ignored, so an extra release cannot push a count below
        // zero.
        if (tickets == null) {
            return;
        }
        Integer prior = tickets.get(pos.method_8324());
        if (prior == null) {
            return;
        }
        // The last claim removes the count entry and the ticket together.
        if (prior <= 1) {
            tickets.remove(pos.method_8324());
            level.method_14178().method_17300(TICKET, pos, 0, pos);
        } else {
            tickets.put(pos.method_8324(), prior - 1);
        }
    }

    /**
     * Counts JOBS only; jobs sitting in INCOMING during a drain are not included.
     */
    public static int pendingJobs() {
        return JOBS.size();
    }

    public static void tick(MinecraftServer server) {
        // Runs before the early return, so deferred holds are still let go on ticks with nothing
        // queued.
        releaseLater();

        if (JOBS.isEmpty() && DIRTY.isEmpty()) {
            return;
        }
        // Sort lazily, once per tick, by the readyTime and priority the jobs carry.
        if (!sorted) {
            JOBS.sort(ORDER);
            sorted = true;
        }

        // Converts milliseconds from the config to nanoseconds, e.g. 2.5 ms gives 2,500,000 ns.
        long budgetNanos = (long) (ServerConfig.get().terrainBudgetMillis * 1_000_000F);
        long start = System.nanoTime();

        running = true;
        try {
            runJobs(start, budgetNanos);
        } finally {
            // In finally so that jobs scheduled during the drain are kept even if a job throws.
            // sorted was already cleared by schedule.
            running = false;
            JOBS.removeIf(j -> j.cancelled);
            JOBS.addAll(INCOMING);
            INCOMING.clear();
        }

        // Runs after the drain, so chunks changed this tick are sent in the same tick.
        flushDirty();
    }

    /** Queued and unrun jobs belonging to an owner. */
    public static int pendingFor(Object owner) {
        int n = 0;
        for (Job job : JOBS) {
            // Owners are matched by identity, not by equals.
            if (job.owner == owner) {
                n++;
            }
        }
        for (Job job : INCOMING) {
            if (job.owner == owner) {
                n++;
            }
        }
        return n;
    }

    /**
     * Drop an owner's queued jobs before they touch anything, and give back the hold each one took.
     */
    public static void cancelOwned(Object owner) {
        // Also covers INCOMING, so jobs queued during a drain can be withdrawn. Jobs that have
        // already run are not affected.
        for (List<Job> list : List.of(JOBS, INCOMING)) {
            Iterator<Job> it = list.iterator();
            while (it.hasNext()) {
                Job job = it.next();
                if (job.owner == owner) {
                    if (running && list == JOBS) {
                        // JOBS is being iterated; the job is marked and dropped after the drain.
                        job.cancelled = true;
                        job.owner = null;
                    } else {
                        it.remove();
                    }
                    // Each removed job gives back the one claim that schedule took for it.
                    release(job.level, job.pos);
                }
            }
        }
    }

    /** Run due jobs whose chunks are loaded until the time budget runs out. */
    private static void runJobs(long start, long budgetNanos) {
        Iterator<Job> it = JOBS.iterator();
        while (it.hasNext()) {
            Job job = it.next();
            if (job.cancelled) {
                continue;
            }
            // Each job is compared with its own level's time. The queue mixes levels, so a job
            // that is not due does not end the scan.
            if (job.readyTime > job.level.method_8510()) {
                continue; // not due yet
            }
            // A due job with an unmet precondition stays queued until it holds.
            if (job.precondition != null && !job.precondition.getAsBoolean()) {
                continue;
            }
            class_2818 chunk = job.level.method_14178()
                    .method_21730(job.pos.field_9181, job.pos.field_9180);
            if (chunk == null) {
                // Not loaded yet; leave it queued.
                continue;
            }
            // Removed before it runs. Work the editor schedules lands in INCOMING, not in the list
            // being iterated.
            it.remove();
            run(job, chunk);

            // Checked after each run, so at least one due job runs per tick even with a zero
            // budget, and one slow job can overrun the budget. Skipped jobs cost nothing toward
            // it.
            if (System.nanoTime() - start > budgetNanos) {
                break;
            }
        }
    }

    private static void run(Job job, class_2818 chunk) {
        ChunkEdit edit = new ChunkEdit(job.level, chunk, job.undo);
        try {
            // A failing editor is logged and the edit is still finished below, so whatever it
            // changed before throwing is lit and sent.
            job.editor.edit(edit);
        } catch (RuntimeException e) {
            Downfall.LOGGER.error("Strike failed to change chunk {}", job.pos, e);
        }
        CompletableFuture<?> lit = edit.finish();
        // Nothing changed means nothing to send, so the hold goes back at once.
        if (!edit.changed()) {
            release(job.level, job.pos);
            return;
        }
        DIRTY.computeIfAbsent(job.level, l -> new HashMap<>())
                .merge(job.pos.method_8324(), lit, (a, b) -> CompletableFuture.allOf(a, b));
        if (DistantHorizons.active()) {
            // Distant Horizons still has to take the change in; the hold is released once it has,
            // after a grace.
            AWAITING.computeIfAbsent(job.level, l -> new HashMap<>())
                    .merge(job.pos.method_8324(), 1, Integer::sum);
        } else {
            // Without Distant Horizons the hold ends here. resend copes with the chunk having
            // unloaded before its lighting is done.
            release(job.level, job.pos);
        }
    }

    /** Let go of chunks DH has been handed, once the grace has run its course. */
    private static void releaseLater() {
        if (LATER.isEmpty()) {
            return;
        }
        Iterator<Later> it = LATER.iterator();
        while (it.hasNext()) {
            Later later = it.next();
            // One release per count, since each run under Distant Horizons added one count for the
            // chunk.
            if (later.level.method_8510() >= later.at) {
                it.remove();
                for (int i = 0; i < later.tickets; i++) {
                    release(later.level, new class_1923(later.chunk));
                }
            }
        }
    }

    /**
     * Send changed chunks and their neighbours to every player who can see them, and hand the
     * changed ones to Distant Horizons once their lighting is done.
     */
    private static void flushDirty() {
        for (Map.Entry<class_3218, Map<Long, CompletableFuture<?>>> e : DIRTY.entrySet()) {
            class_3218 level = e.getKey();
            Map<Long, CompletableFuture<?>> dirty = e.getValue();
            // The unchanged chunks around the changed ones, resent once the changes beside them
            // are lit.
            Map<Long, CompletableFuture<?>> ring = new HashMap<>();
            for (Map.Entry<Long, CompletableFuture<?>> c : dirty.entrySet()) {
                class_1923 pos = new class_1923(c.getKey());
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        // Covers the 3x3 chunks around each changed chunk. The centre and any
                        // other changed chunk are skipped, since those are sent from dirty.
                        long n = class_1923.method_8331(pos.field_9181 + dx, pos.field_9180 + dz);
                        if (!dirty.containsKey(n)) {
                            // A neighbour of several changed chunks waits for the lighting of all
                            // of them.
                            ring.merge(n, c.getValue(), (a, b) -> CompletableFuture.allOf(a, b));
                        }
                    }
                }
            }
            dirty.forEach((packed, lit) -> {
                resend(level, packed, lit);

                // Hand the chunk to DH once its lighting is done, or after at most thirty seconds.
                CompletableFuture<Void> handed = new CompletableFuture<>();
                // Completes whether the lighting finished or failed, so a failed future still
                // hands the chunk over.
                lit.whenComplete((v, t) -> handed.complete(null));
                handed.completeOnTimeout(null, 30, TimeUnit.SECONDS);
                // Runs on the level's method_8503() executor, so AWAITING and LATER are touched
                // from there, not from whichever thread completed the lighting.
                handed.whenCompleteAsync((v, t) -> {
                    class_2818 chunk = level.method_14178().method_21730(
                            class_1923.method_8325(packed), class_1923.method_8332(packed));
                    // If the chunk unloaded during the wait, Distant Horizons is not told, but the
                    // hold is still scheduled for release.
                    if (chunk != null) {
                        DistantHorizons.chunkChanged(level, chunk);
                    }
                    // The hold is not returned with the hand-over but after a grace beyond it.
                    Map<Long, Integer> awaiting = AWAITING.get(level);
                    // Removing the entry takes every hold stacked on the chunk at once. It is null
                    // when Distant Horizons was inactive when the job ran, and then there is
                    // nothing to defer.
                    Integer held = awaiting == null ? null : awaiting.remove(packed);
                    if (held != null) {
                        // The release comes DH_GRACE_TICKS (100) ticks of level time after the
                        // hand-over.
                        LATER.add(new Later(level, packed, held, level.method_8510() + DH_GRACE_TICKS));
                    }
                }, level.method_8503());
            });
            ring.forEach((packed, lit) -> resend(level, packed, lit));
        }
        // Each changed chunk is flushed once; a later edit starts a fresh entry.
        DIRTY.clear();
    }

    /**
     * Send a chunk to every player tracking it, once its lighting is done or after at most five
     * seconds.
     */
    private static void resend(class_3218 level, long packed, CompletableFuture<?> lit) {
        CompletableFuture<Void> ready = new CompletableFuture<>();
        lit.whenComplete((v, t) -> ready.complete(null));
        // A lighting future that never completes still lets the chunk be sent after five seconds.
        ready.completeOnTimeout(null, 5, TimeUnit.SECONDS);
        ready.thenRunAsync(() -> {
            class_1923 pos = new class_1923(packed);
            class_2818 chunk = level.method_14178().method_21730(pos.field_9181, pos.field_9180);
            if (chunk == null) {
                return;
            }
            List<class_3222> players = level.method_14178().field_17254.method_17210(pos, false);
            if (players.isEmpty()) {
                return;
            }
            // Built once and shared by every tracking player.
            class_2672 packet =
                    new class_2672(chunk, level.method_22336(), null, null);
            for (class_3222 player : players) {
                player.field_13987.method_14364(packet);
            }
        }, level.method_8503());
    }

    public static void clear() {
        JOBS.clear();
        INCOMING.clear();
        TICKETS.clear();
        DIRTY.clear();
        AWAITING.clear();
        LATER.clear();
    }

    /** DH holds on a chunk whose release is deferred until the grace has elapsed. */
    private record Later(class_3218 level, long chunk, int tickets, long at) {}
}
