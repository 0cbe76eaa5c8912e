/*
 * Reads the unit01 choreography from the jar on the first unit01() call and parses the
 * little-endian binary into giant tracks, events, curves and marks. I/O and runtime failures are
 * logged and replaced by an empty choreography, which is then cached. Callers sample the result by
 * time in seconds: Giant.visible and Giant.root read a giant's frames, curve interpolates named
 * keys, and mark looks up a named value with a fallback.
 */
package com.ralrania.choreo;

import com.ralrania.Downfall;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.class_3532;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * A baked DFC1 choreography read from the jar: per-frame root tracks for each
 * giant, timed events, keyframed curves and named marks.
 *
 * <pre>
 *   header   u32 magic "DFC1", u16 version, f32 fps, u32 frames, u16 giants
 *   giant    string name, f32 scale,
 *            [frames] f32 x3 pos, f32 x4 quat_xyzw, u8 visible
 *   events   u32 count, [count] f32 t, u8 giant, u8 kind,
 *            f32 x, f32 y, f32 z, f32 a, f32 b
 *   curves   u16 count, [count] string name, u32 keys, [keys] f32 t, f32 value
 *   marks    u16 count, [count] string name, f32 value
 * </pre>
 *
 * Strings are a u16 byte length followed by UTF-8 bytes; all values are
 * little-endian. Curves are linear between keys and held flat outside
 * their key range.
 */
public final class Choreography {
    private static final int MAGIC = 0x31434644; // "DFC1" little-endian

    /**
     * Holds the first load's result, including an empty fallback after a failed load, which is
     * never retried.
     */
    @Nullable
    private static Choreography unit01;

    /** Event kinds. */
    public static final int STEP = 0,
            LAND = 1,
            RUN = 2,
            BODY = 3,
            SLAM = 4,
            BEAM_ON = 5,
            BEAM_OFF = 6,
            PLATE = 7,
            SKID_ON = 8,
            SKID_OFF = 9,
            LANCE = 10,
            GRAB = 11,
            HIT = 12;

    /**
     * Turns seconds into frame indices; parse copies it into each Giant.
     */
    public final float fps;
    /**
     * Every giant track has this many frames.
     */
    public final int frames;
    public final List<Giant> giants;
    public final List<Event> events;
    /**
     * Each array holds interleaved pairs: time, value, time, value.
     */
    private final Map<String, float[]> curves;
    private final Map<String, Float> marks;

    /** One giant's per-frame root position, rotation and visibility. */
    public record Giant(int index, String name, float scale, float[] pos, float[] rot,
            byte[] seen, float fps) {
        /**
         * Floors t times fps and clamps it into the track, so early times use frame 0 and late
         * ones the last frame; at 30 fps, t=1.05 gives 31.5, so frame 31.
         */
        private int frame(float t) {
            return class_3532.method_15340((int) Math.floor(t * this.fps), 0, this.seen.length - 1);
        }

        public boolean visible(float t) {
            return this.seen[this.frame(t)] != 0;
        }

        /** The giant's root position and orientation, interpolated between frames. */
        public void root(float t, Vector3f pos, Quaternionf rot) {
            // Clamps the fractional frame, then blends frame lo toward hi by u; at 30 fps, t=0.51
            // gives 15.3, so lo 15, hi 16, u 0.3. On the last frame hi equals lo, so the result
            // holds still.
            int n = this.seen.length;
            float frame = class_3532.method_15363(t * this.fps, 0.0F, n - 1.0F);
            int lo = Math.min((int) frame, n - 1);
            int hi = Math.min(lo + 1, n - 1);
            float u = frame - lo;
            pos.set(
                    class_3532.method_16439(u, this.pos[lo * 3], this.pos[hi * 3]),
                    class_3532.method_16439(u, this.pos[lo * 3 + 1], this.pos[hi * 3 + 1]),
                    class_3532.method_16439(u, this.pos[lo * 3 + 2], this.pos[hi * 3 + 2]));
            // Each frame stores its quaternion as four floats in x, y, z, w order.
            Quaternionf q0 = new Quaternionf(this.rot[lo * 4], this.rot[lo * 4 + 1], this.rot[lo * 4 + 2], this.rot[lo * 4 + 3]);
            Quaternionf q1 = new Quaternionf(this.rot[hi * 4], this.rot[hi * 4 + 1], this.rot[hi * 4 + 2], this.rot[hi * 4 + 3]);
            // Normalised linear blend; rot is first overwritten with q0, so its prior value is
            // discarded.
            rot.set(q0).nlerp(q1, u);
        }
    }

    /**
     * Time in seconds, giant index and kind as read from bytes (0 to 255), then five floats in
     * file order.
     */
    public record Event(float t, int giant, int kind, float x, float y, float z, float a, float b) {
    }

    private Choreography(float fps, int frames, List<Giant> giants, List<Event> events,
            Map<String, float[]> curves, Map<String, Float> marks) {
        this.fps = fps;
        this.frames = frames;
        this.giants = giants;
        this.events = events;
        this.curves = curves;
        this.marks = marks;
    }

    /** The unit01 choreography, loaded on first use. */
    public static Choreography unit01() {
        if (unit01 == null) {
            unit01 = load("/data/downfall/choreography/unit01.dfc");
        }
        return unit01;
    }

    @Nullable
    public Giant giant(String name) {
        // Linear scan returning the first giant with that name, or null.
        for (Giant g : this.giants) {
            if (g.name.equals(name)) {
                return g;
            }
        }
        return null;
    }

    public float length() {
        // Spans first to last frame: 31 frames at 30 fps give 1.0 s, one or zero frames give 0.
        return this.frames > 1 ? (this.frames - 1) / this.fps : 0.0F;
    }

    /**
     * Missing or empty curves return fallback. At or before the first key, returns the first
     * value. Otherwise it interpolates in the first segment whose end time is at or after t, and
     * past the end it holds the last value; keys (0,0),(2,10) at t=1 give u=0.5 and 5.
     */
    public float curve(String name, float t, float fallback) {
        float[] k = this.curves.get(name);
        if (k == null || k.length == 0) {
            return fallback;
        }
        if (t <= k[0]) {
            return k[1];
        }
        for (int i = 2; i < k.length; i += 2) {
            if (t <= k[i]) {
                // The 1e-6 floor stops two keys with equal times from dividing by zero.
                float u = (t - k[i - 2]) / Math.max(k[i] - k[i - 2], 1.0E-6F);
                return class_3532.method_16439(u, k[i - 1], k[i + 1]);
            }
        }
        return k[k.length - 1];
    }

    public float mark(String name, float fallback) {
        return this.marks.getOrDefault(name, fallback);
    }

    private static Choreography load(String path) {
        try (InputStream in = Choreography.class.getResourceAsStream(path)) {
            if (in == null) {
                Downfall.LOGGER.error("Choreography {} is missing", path);
                return empty();
            }
            Choreography c = parse(ByteBuffer.wrap(in.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN));
            Downfall.LOGGER.info("Choreography {}: {} giants, {} frames at {} fps, {} events, {} curves",
                    path, c.giants.size(), c.frames, c.fps, c.events.size(), c.curves.size());
            return c;
        } catch (IOException | RuntimeException e) {
            Downfall.LOGGER.error("Choreography {} failed to load", path, e);
            return empty();
        }
    }

    private static Choreography empty() {
        // Zero frames with no giants, events, curves or marks, so length() returns 0.
        return new Choreography(30.0F, 0, List.of(), List.of(), Map.of(), Map.of());
    }

    private static String string(ByteBuffer in) {
        // Masking reads the length as unsigned, 0 to 65535 bytes.
        byte[] bytes = new byte[in.getShort() & 0xFFFF];
        in.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Choreography parse(ByteBuffer in) {
        // The buffer must already be little-endian, as load sets it, or this check rejects the
        // file.
        if (in.getInt() != MAGIC) {
            throw new IllegalStateException("not a DFC1 choreography");
        }
        int version = in.getShort() & 0xFFFF;
        if (version != 1) {
            throw new IllegalStateException("choreography version " + version);
        }
        float fps = in.getFloat();
        int frames = in.getInt();
        int giantCount = in.getShort() & 0xFFFF;
        List<Giant> giants = new ArrayList<>(giantCount);
        for (int g = 0; g < giantCount; g++) {
            String name = string(in);
            float scale = in.getFloat();
            // The file interleaves 3 position floats, 4 rotation floats and a visibility byte per
            // frame; they are split here into three arrays sized from the header frame count.
            float[] pos = new float[frames * 3];
            float[] rot = new float[frames * 4];
            byte[] seen = new byte[frames];
            for (int f = 0; f < frames; f++) {
                for (int i = 0; i < 3; i++) {
                    pos[f * 3 + i] = in.getFloat();
                }
                for (int i = 0; i < 4; i++) {
                    rot[f * 4 + i] = in.getFloat();
                }
                seen[f] = in.get();
            }
            // Each giant carries its list index and the shared fps so it can sample by time on its
            // own.
            giants.add(new Giant(g, name, scale, pos, rot, seen, fps));
        }
        int eventCount = in.getInt();
        List<Event> events = new ArrayList<>(eventCount);
        for (int e = 0; e < eventCount; e++) {
            float t = in.getFloat();
            int giant = in.get() & 0xFF;
            int kind = in.get() & 0xFF;
            // Java evaluates the arguments left to right, so the five floats land in x, y, z, a, b
            // in file order.
            events.add(new Event(t, giant, kind, in.getFloat(), in.getFloat(), in.getFloat(), in.getFloat(), in.getFloat()));
        }
        int curveCount = in.getShort() & 0xFFFF;
        // A duplicated curve name keeps the last one read; the same holds for marks.
        Map<String, float[]> curves = new HashMap<>();
        for (int c = 0; c < curveCount; c++) {
            String name = string(in);
            int keys = in.getInt();
            // Keys are stored flat as time-value pairs; a zero key count gives an empty array,
            // which curve treats as missing.
            float[] k = new float[keys * 2];
            for (int i = 0; i < k.length; i++) {
                k[i] = in.getFloat();
            }
            curves.put(name, k);
        }
        int markCount = in.getShort() & 0xFFFF;
        Map<String, Float> marks = new HashMap<>();
        for (int m = 0; m < markCount; m++) {
            String name = string(in);
            marks.put(name, in.getFloat());
        }
        return new Choreography(fps, frames, giants, events, curves, marks);
    }
}
