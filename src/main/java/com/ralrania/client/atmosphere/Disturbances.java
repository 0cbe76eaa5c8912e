package com.ralrania.client.atmosphere;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;

import org.lwjgl.system.MemoryUtil;

/**
 * The host side of the disturbance bus: a capped list of active disturbances, packed once per
 * frame into the disturbances UBO that the cloud shaders read.
 *
 * <p>The UBO is packed lazily, on the first draw of each frame; later calls in the same frame
 * only rebind it.
 */
public final class Disturbances {
    /** Capacity of the UBO array. The runtime cap ([AtmosSettings#maxDisturbances]) sits at or
     * below this. */
    public static final int MAX = 48;

    /** Six rows of MAX vec4 slots plus one trailing vec4 holding the count. */
    private static final int SIZE = 16 + 6 * MAX * 16;

    private static final List<Disturbance> ACTIVE = new ArrayList<>();
    private static final AtmosGl.Ubo UBO = new AtmosGl.Ubo(AtmosGl.TEARS_BINDING);
    private static @Nullable ByteBuffer staging;
    /**
     * Starts at -1 so the first write() packs the buffer instead of only rebinding it, as long as
     * the frame index is never -1.
     */
    private static int writtenFrame = -1;
    private static int drawn;
    @Nullable private static Double recordingClock;

    private Disturbances() {}

    /**
     * Pin the clock reading to a recording's timeline; pass {@code null} to release it.
     */
    public static void holdClock(@Nullable Double seconds) {
        recordingClock = seconds;
    }

    /** The clock curves are evaluated at, in seconds. Live seconds by default; the film plays
     * over recorded time via {@link #holdClock}. */
    public static double now() {
        var clock = recordingClock;
        if (clock != null) return clock;
        class_638 level = class_310.method_1551().field_1687;
        // With no level loaded the clock reads 0, and every disturbance time is measured against
        // that.
        if (level == null) return 0.0;
        // The sum is divided by 20 to give seconds, so a sum of 200.5 reads as 10.025.
        return ((double) level.method_8510() + class_310.method_1551().method_60646().method_60637(false)) / 20.0;
    }

    /** Register a disturbance. No-op when the master switch is off. */
    public static void add(Disturbance d) {
        if (!Atmosphere.settings().reactive) return;
        // Shocks are not registered while the shockwaves knob is effectively off.
        if (d.kind() == Disturbance.Kind.SHOCK && Atmosphere.settings().shockwaves < 0.01f) return;
        // The new entry is added before the cap check so it competes on weight, and it can be
        // dropped at once.
        ACTIVE.add(d);
        // The cap is read fresh every call - the setting is live. Excess drops the
        // lowest-weight disturbances first.
        int budget = Math.max(4, Math.min(MAX, Atmosphere.settings().maxDisturbances));
        if (ACTIVE.size() > budget) {
            double now = now();
            // This reorders ACTIVE heaviest first. write() takes entries in list order, so after
            // an overflow the heaviest are the ones shown.
            ACTIVE.sort(Comparator.comparingDouble((Disturbance x) -> x.weight(now)).reversed());
            while (ACTIVE.size() > budget) ACTIVE.remove(ACTIVE.size() - 1);
        }
    }

    /**
     * Swap one bus entry in place. {@code previous} is removed instead when the reactive setting
     * is off; when {@code previous} is {@code null} or no longer active, {@code next} is simply
     * added.
     */
    public static void replace(@Nullable Disturbance previous, Disturbance next) {
        if (previous != null) {
            for (int i = 0; i < ACTIVE.size(); i++) {
                // Matches by reference, not equals, and only the first match.
                if (ACTIVE.get(i) != previous) continue;
                // A match keeps its list slot. Unlike add(), this path applies neither the
                // shockwave gate nor the cap to next. With reactive off, previous is removed and
                // next is dropped.
                if (Atmosphere.settings().reactive) ACTIVE.set(i, next); else ACTIVE.remove(i);
                return;
            }
        }
        // Falls through to add(), so the master switch, the shock gate and the cap all apply.
        add(next);
    }

    /** Disturbances drawn into the last written frame. */
    public static int drawn() { return drawn; }

    /** How many disturbances are currently alive. */
    public static int count() { return ACTIVE.size(); }

    /** Immutable snapshot of the active disturbances. */
    public static List<Disturbance> all() { return List.copyOf(ACTIVE); }

    /** Drop everything. */
    public static void clear() { ACTIVE.clear(); }

    /** Client tick: prune the expired. */
    static void tick() {
        double now = now();
        // An entry whose end equals now survives this tick.
        ACTIVE.removeIf(d -> d.ends() < now);
    }

    /**
     * Cloud advection is time-based (see {@link CloudLayers#drift}), so a disturbance's point
     * moves with the wind of its layer from the time it was recorded to now.
     */
    static class_243 drifted(class_243 point, int layer, double then, double now) {
        // An out-of-range layer, such as -1, means no drift.
        if (layer < 0 || layer >= CloudLayers.LAYERS.length) return point;
        CloudLayers.Layer cloud = CloudLayers.LAYERS[layer];
        double[] thenOff = CloudLayers.drift(cloud, then);
        double[] nowOff = CloudLayers.drift(cloud, now);
        // Only x and z move; drift's [0] and [1] are the horizontal offsets and height is kept.
        return point.method_1031(nowOff[0] - thenOff[0], 0.0, nowOff[1] - thenOff[1]);
    }

    /** Cull/pack for one frame, then bind the UBO. Repeat calls in the same frame just rebind. */
    static void write(class_243 camera) {
        if (staging == null) staging = MemoryUtil.memAlloc(SIZE).order(ByteOrder.nativeOrder());
        // The buffer is packed at most once per frame index.
        if (writtenFrame == AtmosFrame.frameIndex) {
            UBO.bind();
            return;
        }
        writtenFrame = AtmosFrame.frameIndex;

        double now = now();
        // Distance gate: the quality's reach scaled by the disturbance-distance knob (floored).
        float reach = Atmosphere.quality().reach() * Math.max(0.25f, Atmosphere.settings().disturbanceDistance);

        List<Disturbance> shown = new ArrayList<>();
        for (Disturbance d : ACTIVE) {
            if (shown.size() >= MAX) break;
            // The cull uses the midpoint drifted at the mean of both times and passes when its
            // distance minus bound() is under reach.
            class_243 mid = drifted(d.a().method_1019(d.b()).method_1021(0.5), d.layer(), (d.timeA() + d.timeB()) * 0.5, now);
            if (mid.method_1022(camera) - bound(d, now) < reach) shown.add(d);
        }
        drawn = shown.size();

        // Each row holds MAX vec4 slots, with entry i at float i*4. Slots past the shown count
        // stay zero.
        float[][] rows = new float[6][MAX * 4];
        for (int i = 0; i < shown.size(); i++) {
            Disturbance d = shown.get(i);
            // Subtracting the camera in double before the float cast keeps the values small, which
            // keeps float precision.
            class_243 a = drifted(d.a(), d.layer(), d.timeA(), now).method_1020(camera);
            class_243 b = drifted(d.b(), d.layer(), d.timeB(), now).method_1020(camera);
            set(rows[0], i, (float) a.field_1352, (float) a.field_1351, (float) a.field_1350, d.radius());
            set(rows[1], i, (float) b.field_1352, (float) b.field_1351, (float) b.field_1350, d.widest());
            set(rows[2], i, (float) (now - d.timeA()), (float) (now - d.timeB()), d.rim(), d.kind().code);
            // The recovery knob stretches the healing timings (floored at 0.1).
            float rc = Math.max(0.1f, Atmosphere.settings().recovery);
            set(rows[3], i, d.open(), d.healStart() * rc, d.healTime() * rc, d.seed());
            // The shockwaves knob scales shocks only.
            float str = d.kind() == Disturbance.Kind.SHOCK
                    ? d.strength() * Math.min(1f, Atmosphere.settings().shockwaves)
                    : d.strength();
            set(rows[4], i, str, d.thicken(), activeMask(d.layers()), d.ragged());
            class_243 mid = a.method_1019(b).method_1021(0.5);
            set(rows[5], i, (float) mid.field_1352, (float) mid.field_1351, (float) mid.field_1350, bound(d, now));
        }

        ByteBuffer b = staging;
        b.clear();
        // Six rows of 48*16 = 768 bytes each, then the count vec4 at byte 4608, for 4624 bytes in
        // total. The count is written as a float.
        for (float[] row : rows) for (float v : row) b.putFloat(v);
        b.putFloat(shown.size()).putFloat(0f).putFloat(0f).putFloat(0f);
        // flip() sets the limit to the bytes written, so the upload sees exactly SIZE bytes.
        b.flip();
        UBO.upload(b);
        UBO.bind();
    }

    /** The bounding radius around the disturbance's midpoint: everything it can reach this
     * frame, plus headroom. */
    private static float bound(Disturbance d, double now) {
        float ab = (float) d.a().method_1022(d.b()) * 0.5f;
        // A shock 2 s old with widest 30 and rim 5 gives 60 + 10 + 50 = 120.
        if (d.kind() == Disturbance.Kind.SHOCK) {
            // The wall's swept radius since it started, plus the rim and headroom.
            return (float) Math.max(0.0, now - d.timeA()) * d.widest() + d.rim() * 2f + 50f;
        }
        if (d.kind() == Disturbance.Kind.IMPLODE) {
            return d.widest() * 2.5f + 50f;
        }
        // With ab 10, widest 20, radius 15 and rim 5 this gives 10 + 27 + 8 + 60 = 105.
        return ab + Math.max(d.widest(), d.radius()) * 1.35f + d.rim() * 1.6f + 60f;
    }

    /**
     * Map the disturbance's layer mask (bits indexed by {@link CloudLayers#LAYERS}) to a mask
     * over the currently active layers.
     */
    private static float activeMask(int layers) {
        int mask = 0;
        for (int i = 0; i < CloudLayers.count(); i++) {
            CloudLayers.Layer l = CloudLayers.active(i);
            for (int j = 0; j < CloudLayers.LAYERS.length; j++) {
                // Bit i is set when active layer i is the same object as LAYERS[j] and bit j is
                // set. With layers 0b101 and active [LAYERS[2], LAYERS[1]] the result is 0b01.
                if (CloudLayers.LAYERS[j] == l && (layers & (1 << j)) != 0) mask |= 1 << i;
            }
        }
        return mask;
    }

    private static void set(float[] row, int i, float x, float y, float z, float w) {
        row[i * 4] = x;
        row[i * 4 + 1] = y;
        row[i * 4 + 2] = z;
        row[i * 4 + 3] = w;
    }
}
