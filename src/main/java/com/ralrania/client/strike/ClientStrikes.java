package com.ralrania.client.strike;

import com.ralrania.client.film.Film;
import com.ralrania.client.film.FilmPlayer;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.network.Net;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;

import java.util.Collection;

import javax.annotation.Nullable;

import net.minecraft.class_310;

/**
 * The client's mirror of the in-flight casts: fed by {@link Net.StrikePayload} and timed by its
 * own client clock.
 */
public final class ClientStrikes {

    /**
     * Keyed by strike id. A re-sync with an existing id replaces the entry rather than adding a
     * second.
     */
    private static final Int2ObjectLinkedOpenHashMap<ClientStrike> STRIKES = new Int2ObjectLinkedOpenHashMap<>();
    private static long tick;

    // ── Client-side hit-stop ─────────────────────────────────────────────────
    //
    // While held, the level only moves by the ticks granted through step().

    private static boolean held;
    private static int steps;

    /** Fractional clock, for the free-running drift correction. */
    private static double realTicks;
    private static long lastNanos;

    private ClientStrikes() {}

    public static long clientTick() {
        return tick;
    }

    /** Hold or release the level; any granted steps are dropped. */
    public static void hold(boolean hold) {
        held = hold;
        // Steps are cleared on hold and on release, so steps granted under one hold never carry
        // into the next.
        steps = 0;
        if (!hold) {
            // Resuming: re-baseline the wall-clock reference so the time spent held is not
            // read as lag.
            realTicks = tick;
            // A zero reference makes the next tick() count exactly one tick.
            lastNanos = 0L;
        }
    }

    /** Grant one tick of movement while held. */
    public static void step() {
        steps++;
    }

    /**
     * Whether the level may tick: always, unless {@link #hold(boolean)}. While held, each granted
     * step lets one tick through.
     */
    public static boolean moves() {
        if (!held) return true;
        if (steps > 0) {
            // Each true result spends a step, so moves() must be asked once per level tick.
            steps--;
            return true;
        }
        return false;
    }

    public static void receive(Net.StrikePayload packet) {
        ClientStrike strike = new ClientStrike(packet, tick);

        // A re-sync of an already expired strike stops the film still playing it.
        Film dying = FilmPlayer.film();
        // Checked before the put, using the freshly built strike, so this packet's elapsed time
        // decides whether the film is stopped.
        if (dying != null && dying.strike().id == strike.id && strike.isOver(0f)) {
            FilmPlayer.stop(false);
        }

        STRIKES.put(strike.id, strike);

        // A filmed cast starts its film once there is a player to watch it.
        if (strike.film && class_310.method_1551().field_1724 != null) {
            FilmPlayer.start(strike);
        }
    }

    /** Advance the client clock by one tick and drop finished strikes. */
    public static void tick(class_310 minecraft) {
        long now = System.nanoTime();
        // Wall-clock gap in ticks, with 5e7 ns being 50 ms. For example, a 100 ms gap gives dt =
        // 2.
        double dt = lastNanos == 0 ? 1 : (now - lastNanos) / 5.0e7;
        // Updated before the pause check, so time spent paused never shows up as a large dt later.
        lastNanos = now;

        // The clock stops while the game is paused.
        if (minecraft.method_1493()) return;

        tick++;

        // Keep the tick count within three ticks of wall-clock time (one tick per 50 ms).
        if (held) {
            // While held, the wall-clock reference just follows the tick count, so hit-stop is not
            // read as lag.
            realTicks = tick;
        } else {
            realTicks += dt;
            if (realTicks - tick > 3) {
                // Behind wall-clock time: jump ahead.
                tick = (long) Math.floor(realTicks);
            } else if (tick - realTicks > 3) {
                // Ahead of wall-clock time: re-baseline instead of jumping back.
                realTicks = tick;
            }
        }

        // Strikes end, unless a film is still playing them.
        STRIKES.values().removeIf(s -> s.isOver(0f) && !FilmPlayer.isPlaying(s));
    }

    public static Collection<ClientStrike> all() {
        return STRIKES.values();
    }

    @Nullable
    public static ClientStrike get(int id) {
        return STRIKES.get(id);
    }

    public static void clear() {
        STRIKES.clear();
        // Also stops the film and its sounds so nothing keeps referring to a dropped strike.
        FilmPlayer.stop(false);
        FilmSounds.clear();
    }
}
