package com.ralrania.world;

import com.ralrania.network.Net;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3215;
import net.minecraft.class_3218;
import net.minecraft.class_3481;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * Queue of debris landings for a level; each landing is handed to a crash callback once its tick
 * has come.
 */
public final class Landings {
    /**
     * Launch values for a piece at the given offset from the centre: velocity x, y, z followed by
     * two further piece values.
     */
    public interface Launch {
        float[] of(double dx, double dy, double dz);
    }

    /** A queued landing: the tick it comes down, where, its scale and its block state id. */
    public record Landing(int tick, double x, double z, float scale, int state) {
    }

    private final class_3218 level;
    private final List<Landing> landings = new ArrayList<>();

    public Landings(class_3218 level) {
        this.level = level;
    }

    /**
     * Samples up to count solid, dry, breakable blocks in a flattened sphere around center and
     * turns them into flying pieces launched by launch.
     */
    public static List<Net.Piece> sample(class_3218 level, class_5819 random, class_243 center,
            float size, int count, Launch launch) {
        List<Net.Piece> pieces = new ArrayList<>();
        // There are at most count * 4 attempts, so fewer than count pieces can come back.
        for (int attempt = 0; attempt < count * 4 && pieces.size() < count; attempt++) {
            double dx = (random.method_43057() * 2f - 1f) * size;
            // Points are drawn in a box, with y limited to ±0.7 * size, and those outside the
            // sphere of radius size are rejected.
            double dy = (random.method_43057() * 2f - 1f) * size * 0.7;
            double dz = (random.method_43057() * 2f - 1f) * size;
            if (dx * dx + dy * dy + dz * dz > size * size)
                continue;
            class_2338 pos = class_2338.method_49637(
                    center.field_1352 + dx, center.field_1351 + dy, center.field_1350 + dz);
            class_2680 state = level.method_8320(pos);
            // Air, blocks holding fluid and blocks with a negative method_26214 value are
            // rejected.
            if (state.method_26215() || !state.method_26227().method_15769()
                    || state.method_26214(level, pos) < 0f)
                continue;
            // Most logs are skipped.
            if (state.method_26164(class_3481.field_15503) && random.method_43057() < 0.7f)
                continue;
            // launch must return at least five values.
            float[] v = launch.of(dx, dy, dz);
            pieces.add(new Net.Piece(class_2248.method_9507(state), (float) dx, (float) dy, (float) dz, v[0], v[1], v[2], v[3], v[4]));
        }
        return pieces;
    }

    /**
     * Ground height of a column: from the live heightmap if its chunk is loaded, otherwise as the
     * chunk generator would make it.
     */
    public static int groundAt(class_3218 level, int x, int z) {
        // The shift by 4 gives chunk coordinates, and it rounds down for negative x and z too.
        if (level.method_14178().method_21730(x >> 4, z >> 4) != null) {
            return level.method_8624(class_2902.class_2903.field_13203, x, z);
        }
        class_3215 source = level.method_14178();
        return source.method_12129().method_16397(x, z, class_2902.class_2903.field_13194,
                level, source.method_41248());
    }

    /**
     * Seconds until a piece launched from (x, y, z) comes down to the ground below it, stepped in
     * 0.05 s; at most 30.
     */
    public static float flight(class_3218 level, double x, double y, double z, float vx, float vy, float vz, float gravity) {
        double dt = 0.05;
        double py = y;
        double velocity = vy;

        // Position moves with the old velocity before gravity is applied. Gravity has to be
        // negative for a landing to happen; otherwise the result is 30. For vy 10 and gravity -20,
        // the apex comes at 0.5 s.
        for (double t = dt; t < 30; t += dt) {
            py += velocity * dt;
            velocity += gravity * dt;
            // Ground is only tested after 0.4 s and while falling, so a launch from below ground
            // level doesn't count as a landing at once.
            if (t > 0.4 && velocity < 0) {
                int ground = groundAt(level, class_3532.method_15357(x + vx * t), class_3532.method_15357(z + vz * t));
                if (py <= ground) {
                    return (float) t;
                }
            }
        }
        return 30f;
    }

    public void add(int tick, double x, double z, float scale) {
        landings.add(new Landing(tick, x, z, scale, 0));
    }

    /** Queues a landing for each piece at the end of its flight, 20 ticks per second of life. */
    public void addFlights(int now, class_243 center, List<Net.Piece> pieces) {
        for (Net.Piece piece : pieces) {
            // life is in seconds. A life of 1.23 becomes round(24.6) = 25 ticks. The landing point
            // follows a straight horizontal path.
            double t = piece.life();
            landings.add(new Landing(now + Math.round((float) t * 20f), center.field_1352 + piece.x() + piece.vx() * t,
                    center.field_1350 + piece.z() + piece.vz() * t, piece.scale(), piece.state()));
        }
    }

    public void tick(int now, Consumer<Landing> crash) {
        Iterator<Landing> it = landings.iterator();
        while (it.hasNext()) {
            Landing landing = it.next();
            // crash must not add to this queue, because the list iterator is still open.
            if (now >= landing.tick) {
                it.remove();
                crash.accept(landing);
            }
        }
    }

    public boolean isEmpty() {
        return landings.isEmpty();
    }

    public class_3218 level() {
        return level;
    }
}
