package com.ralrania.client.atmosphere;

import com.ralrania.client.film.FilmPlayer;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3532;
import net.minecraft.class_6880;

/**
 * Cloud splits and thunder, heard where they happened and later: each sound
 * waits for the time sound needs to travel from its source to the camera.
 * Everything here is client-local.
 *
 * <p>A split sounds once when a large enough hole opens in the clouds;
 * thunder is queued by the cloud flashes.</p>
 */
final class AtmosphereSounds {
    /** The speed of sound in blocks a second. */
    private static final double SOUND_SPEED = 343.0;
    /** Most cloud sounds playing at once. */
    private static final int MAX_AT_ONCE = 6;
    /** How long a started sound counts as playing. */
    private static final long PLAYS_MS = 5_000L;
    /** Smallest hole radius that sounds a split. */
    private static final float SPLIT_FROM = 6f;
    /** Cooldown slots in {@link #LAST}. */
    private static final int SPLIT = 0;
    /**
     * Slot indexes into LAST.
     */
    private static final int THUNDER = 1;

    private record Pending(class_6880<class_3414> event, class_243 at,
                           float volume, float pitch, double range, long playAt) {
    }

    private static final List<Pending> PENDING = new ArrayList<>();
    private static final List<Long> PLAYING = new ArrayList<>(); // wall-clock finish times, concurrency bound
    /** Holes whose split was already queued. */
    private static final Set<Long> HEARD = new HashSet<>();
    /** Last queue time per kind, for the cooldowns. */
    private static final long[] LAST = new long[2];

    private AtmosphereSounds() {
    }

    static void tick() {
        class_310 mc = class_310.method_1551();
        float volume = class_3532.method_15363(Atmosphere.settings().volume, 0f, 1f);
        if (mc.field_1687 == null || FilmPlayer.isPlaying() || volume <= 0f || !Atmosphere.cloudsEnabled()) {
            PENDING.clear(); // nothing queued plays later once the sky falls silent
            return;
        }
        double now = Disturbances.now();
        // Rebuilt each tick from the holes that exist now, so HEARD keeps only live holes.
        Set<Long> live = new HashSet<>();
        for (Disturbance d : Disturbances.all()) {
            if (d.kind() != Disturbance.Kind.HOLE || d.radius() < SPLIT_FROM) {
                continue;
            }
            long key = key(d);
            live.add(key);
            if (now < d.timeA() || now > d.timeA() + 2.0) { // only the first two seconds of an opening sound
                continue;
            }
            // add returns true only the first time, so each hole sounds at most once. It counts as
            // heard even if queue then declines for cooldown or range.
            if (HEARD.add(key)) {
                // A radius of 6 gives volume 1.3, pitch 1.1 and range 1500. A radius of 66 or more
                // gives volume 3.5, pitch 0.75 and range 4000.
                float size = class_3532.method_15363((d.radius() - SPLIT_FROM) / 60f, 0f, 1f);
                queue(ModSounds.ATMOS_SPLIT, d.a(), 1.3f + 2.2f * size, 1.1f - 0.35f * size,
                        1500.0 + 2500.0 * size, SPLIT, 150L);
            }
        }
        HEARD.retainAll(live); // forget holes that are gone
        long ms = System.currentTimeMillis();
        // Finished sounds are dropped before the MAX_AT_ONCE check below.
        PLAYING.removeIf(end -> end <= ms);
        Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            Pending p = it.next();
            if (p.playAt > ms) {
                continue;
            }
            it.remove(); // a due sound is dropped when too many are playing
            if (PLAYING.size() >= MAX_AT_ONCE) {
                continue;
            }
            FilmSounds.world(p.event, p.at, p.volume * volume, p.pitch, p.range);
            PLAYING.add(ms + PLAYS_MS);
        }
    }

    /** Queues a thunder report from a cloud flash. */
    static void thunder(class_243 at, float pitch) {
        queue(ModSounds.ATMOS_CLOUD_THUNDER, at, 2.6f, pitch, 3000.0, THUNDER, 1500L);
    }

    static void clear() {
        PENDING.clear();
        PLAYING.clear();
        HEARD.clear();
    }

    /**
     * Queues a sound to play once it has travelled from its source to the
     * camera, unless its kind is still cooling down or the camera is out of
     * range.
     */
    private static void queue(class_6880<class_3414> event, class_243 at, float volume, float pitch,
                              double range, int kind, long rest) {
        long ms = System.currentTimeMillis();
        // Per-kind cooldown: splits come at least 150 ms apart, thunder 1.5 s. LAST starts at
        // zero, so the first sound of each kind passes.
        if (ms - LAST[kind] < rest) {
            return;
        }
        class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        double distance = eye.method_1022(at);
        if (distance > range) {
            return;
        }
        // The cooldown starts only when a sound is queued, so an out-of-range sound does not block
        // the next one.
        LAST[kind] = ms;
        // The delay is fixed at queue time. At 686 blocks it is 686 / 343 * 1000 = 2000 ms.
        PENDING.add(new Pending(event, at, volume, pitch, range, ms + (long) (distance / SOUND_SPEED * 1000.0)));
    }

    private static long key(Disturbance d) {
        // The key uses only timeA, seed and layer, so a hole keeps the same key as its radius
        // changes.
        return Double.doubleToLongBits(d.timeA()) * 31L + Float.floatToIntBits(d.seed()) * 7L + d.layer() * 131L;
    }
}
