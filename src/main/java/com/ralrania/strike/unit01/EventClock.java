package com.ralrania.strike.unit01;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.function.BooleanSupplier;

/** Event timeline that advances one tick per server tick and pauses at gates.
 *  Each gate's readiness is decided once, {@link #GATE_LEAD} ticks before its
 *  tick. A gate that was ready then is passed without stopping; one that was
 *  not holds the clock when its tick arrives, until it becomes ready or its
 *  timeout runs out. */
public final class EventClock {
    /** Ticks before a gate's tick at which its readiness is decided, once. */
    public static final int GATE_LEAD = 60;
    /** Hold ticks between a gate being released and the clock running again. */
    public static final int RELEASE_LEAD = 10;
    /** Hitch catch-up is capped so one bad stall never turns into a burst of
     *  extra ticks. The debt is bounded too. */
    public static final int MAX_CATCH_UP = 2;
    /**
     * Ceiling on banked catch-up ticks; at two extra per call, a full debt takes 20 calls to work
     * off.
     */
    public static final long MAX_DEBT = 40L;
    /** Wall-clock gaps this long or longer (suspend/resume or another long
     *  stop) are discarded instead of becoming catch-up debt. */
    private static final long PAUSE_NANOS = 1_000_000_000L;

    /** @param timeout hold ticks after which a gate releases even if it is
     *  still not ready. */
    public record Gate(int index, long tick, BooleanSupplier ready, int timeout) {}

    /** Saved clock state. The wall-clock anchor and the hitch debt are not
     *  part of it. */
    public record Snapshot(long eventTick, long holdTicks, int holdingGate,
            long releaseAt, int decided, int passed) {
        public static final Codec<Snapshot> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.LONG.fieldOf("event_tick").forGetter(Snapshot::eventTick),
                Codec.LONG.fieldOf("hold_ticks").forGetter(Snapshot::holdTicks),
                Codec.INT.fieldOf("holding_gate").forGetter(Snapshot::holdingGate),
                Codec.LONG.fieldOf("release_at").forGetter(Snapshot::releaseAt),
                Codec.INT.fieldOf("decided").forGetter(Snapshot::decided),
                Codec.INT.fieldOf("passed").forGetter(Snapshot::passed)
        ).apply(i, Snapshot::new));

        public boolean holding() { return holdingGate >= 0; }
    }

    private final List<Gate> gates;
    /** Advances only while not holding. */
    private long eventTick;
    private long holdTicks;
    private int holdingGate = -1;
    private long holdStart;
    private long releaseAt = -1;
    /** Bit masks by gate index: readiness decided, and decided as ready. */
    private int decided, passed;
    private long lastNanos, debt;
    /** Set to false to disable wall-clock catch-up. */
    public boolean catchUp = true;

    public EventClock(List<Gate> gates) {
        this.gates = gates;
    }

    /** A restored checkpoint starts a fresh timing epoch: the wall-clock
     *  anchor and the catch-up debt are reset. */
    public void restore(Snapshot saved) {
        eventTick = saved.eventTick();
        holdTicks = saved.holdTicks();
        holdingGate = saved.holdingGate();
        // holdStart is not saved, so a hold restored here counts its timeout from the restored
        // hold tick count.
        holdStart = saved.holdTicks();
        releaseAt = saved.releaseAt();
        decided = saved.decided();
        passed = saved.passed();
        // Zero marks the anchor as unset, so the next tick measures no gap.
        lastNanos = 0L;
        debt = 0L;
    }

    public Snapshot snapshot() {
        return new Snapshot(eventTick, holdTicks, holdingGate, releaseAt, decided, passed);
    }

    public long eventTick() { return eventTick; }
    /**
     * Event time in seconds at 20 ticks per second; 1200 ticks gives 60.0.
     */
    public float timeline() { return eventTick / 20f; }
    public boolean holding() { return holdingGate >= 0; }

    /**
     * Advance one server tick. Wall-clock gaps shorter than
     * {@link #PAUSE_NANOS} add debt up to {@link #MAX_DEBT}, which is worked
     * off at most {@link #MAX_CATCH_UP} extra event ticks per call. Holding
     * discards the debt.
     *
     * @return true when a gate decision was made, a hold opened, or a hold
     *         was released
     */
    public boolean tick() {
        boolean changed = false;
        long now = System.nanoTime();
        // Skipped on the first call after construction or restore, when there is no previous time
        // to measure from.
        if (lastNanos != 0L && catchUp) {
            long gap = now - lastNanos;
            if (gap < PAUSE_NANOS) {
                long ticks = Math.round(gap / 5.0e7); // 20 TPS nominal
                // One measured tick is the call itself, so only the excess becomes debt. A 160 ms
                // gap rounds to 3 ticks and adds 2; a normal 50 ms gap adds nothing.
                debt = Math.min(MAX_DEBT, debt + Math.max(0L, ticks - 1));
            }
        }
        lastNanos = now;

        if (holdingGate >= 0) {
            holdTicks++;
            Gate g = gates.get(holdingGate);
            // releaseAt < 0 schedules the release only once. A gate that is still not ready is
            // released after timeout hold ticks.
            if (releaseAt < 0 && (g.ready().getAsBoolean() || holdTicks - holdStart >= g.timeout())) {
                releaseAt = holdTicks + RELEASE_LEAD;
                changed = true;
            }
            // The event tick does not advance on this call; the clock runs again on the next one.
            if (releaseAt >= 0 && holdTicks >= releaseAt) {
                holdingGate = -1;
                releaseAt = -1;
                changed = true;
            }
            /* Debt accrued while holding is dropped. */
            debt = 0L;
            return changed;
        }

        // Decide before advancing, so a gate that enters its lead at the current tick is settled
        // before any step can reach its tick.
        changed |= decide();
        int steps = 1;
        if (debt > 0) {
            // A debt of 5 gives 3 steps this call and leaves 3 behind.
            int burst = (int) Math.min(MAX_CATCH_UP, debt);
            steps += burst;
            debt -= burst;
        }
        for (int step = 0; step < steps; step++) {
            eventTick++;
            for (Gate g : gates) {
                // Gate indexes must be distinct and between 0 and 31. Java masks int shift counts
                // to five bits, so index 32 would share bit 0.
                int bit = 1 << g.index();
                // Only gates that were decided as not ready hold. Gates that were ready then run
                // straight through.
                if (g.tick() != eventTick || (decided & bit) == 0 || (passed & bit) != 0) continue;
                holdingGate = g.index();
                holdStart = holdTicks;
                // The rest of the burst is dropped. Any remaining debt is cleared by the next
                // holding tick.
                return true;
            }
            changed |= decide();
        }
        return changed;
    }

    /** Decide readiness for every gate entering its decision lead—at most
        once per gate, so the decision is a function of the state then. */
    private boolean decide() {
        boolean changed = false;
        for (Gate g : gates) {
            int bit = 1 << g.index();
            if ((decided & bit) != 0 || eventTick < g.tick() - GATE_LEAD) continue;
            decided |= bit;
            if (g.ready().getAsBoolean()) passed |= bit;
            changed = true;
        }
        return changed;
    }
}
