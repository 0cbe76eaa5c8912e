package com.ralrania.client.atmosphere;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.class_1297;
import net.minecraft.class_1303;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1671;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * The things moving through the cloud, followed tick by tick: where one
 * passes through a layer fast enough, it tears a hole along its way, and a
 * passage that keeps going the same way is stretched as one hole.
 */
public final class CloudMovers {
    /** Below this speed a mover tears nothing, and the cloud is not asked. */
    private static final double STILL = 1.5;
    /** Below this density at the body, the passage is in open air, not in a layer. */
    private static final double INSIDE = 0.04;
    /** A passage open longer than this is not stretched further; a new one begins. */
    private static final double LONGEST = 3.0;

    /**
     * The most that are followed at once: the nearest to the camera.
     */
    private static final int FOLLOWED = 12;

    /** Past this much in one step is a teleport, not a flight. */
    private static final double TELEPORT = 120;

    /**
     * How far a direction may turn and still stitch into one passage instead
     * of two holes: fourteen degrees.
     */
    private static final double TURN = Math.cos(Math.toRadians(14));

    /**
     * What is kept of one entity between ticks: where and when it was last measured, and the
     * passage it is still tearing.
     */
    private static final class Mover {
        class_243 last;
        double lastTime;
        /** The tick it was last seen on. */
        long seen;
        /** The passage still open, if it may be stretched. */
        @Nullable Disturbance open;
        class_243 way = class_243.field_1353;

        Mover(class_243 at, double time) {
            this.last = at;
            this.lastTime = time;
        }
    }

    /**
     * Keyed by e.method_5628(), the same number that varies each hole's seed.
     */
    private static final Map<Integer, Mover> MOVERS = new HashMap<>();

    /** Receives the layer index from the density lookup. */
    private static final int[] LAYER = new int[1];

    private static long tickCount;

    private CloudMovers() {}

    static void clear() {
        MOVERS.clear();
    }

    static void tick() {
        tickCount++;

        class_310 mc = class_310.method_1551();
        class_638 level = mc.field_1687;
        // Dropping every mover means a later re-enable starts from fresh positions instead of one
        // long step from stale ones.
        if (level == null || !Atmosphere.cloudsEnabled()
                || !Atmosphere.settings().reactive || CloudLayers.count() == 0) {
            CloudMovers.clear();
            return;
        }

        double now = Disturbances.now();
        class_243 camera = mc.field_1773.method_19418().method_19326();
        float height = CloudLayers.cloudHeight();
        // Altitude filter: only entities near the cloud layers are looked at.
        double lo = height + CloudLayers.LAYERS[0].base() - 8.0;
        double hi = height + CloudLayers.LAYERS[CloudLayers.LAYERS.length - 1].top() + 8.0;
        // A quality reach of 256 with a distance of 1.0 follows entities within 128 blocks. A
        // distance below 0.25 counts as 0.25.
        double reach = Atmosphere.quality().reach() * Math.max(0.25F, Atmosphere.settings().disturbanceDistance) * 0.5;
        // Collect candidates (distance + altitude gates).
        List<class_1297> near = new ArrayList<>();
        for (class_1297 e : level.method_18112()) {
            double ey = e.method_23318();
            if (ey < lo || ey > hi) continue;
            if (e instanceof class_1542
                    || e instanceof class_1303
                    || e.method_31481()
                    || (e instanceof class_1657 pl && pl.method_7325())
                    || e.method_24828()) continue;
            // Squared distances are compared, so no square root is taken.
            if (e.method_19538().method_1025(camera) > reach * reach) continue;
            near.add(e);
        }
        // Only follow the nearest N.
        if (near.size() > FOLLOWED) {
            // Sorted only when there are too many. The sublist keeps the FOLLOWED closest.
            near.sort((a, b) -> Double.compare(a.method_19538().method_1025(camera), b.method_19538().method_1025(camera)));
            near = near.subList(0, FOLLOWED);
        }

        for (class_1297 e : near) {
            // Measured at the middle of the body: its position raised by half its height.
            class_243 at = e.method_19538().method_1031(0.0, e.method_17682() * 0.5, 0.0);
            Mover m = MOVERS.get(e.method_5628());
            // A first sighting only records position and time. With no step yet, nothing is torn.
            if (m == null) {
                m = new Mover(at, now);
                m.seen = tickCount;
                MOVERS.put(e.method_5628(), m);
                continue;
            }
            m.seen = tickCount;
            double dt = now - m.lastTime;
            class_243 step = at.method_1020(m.last);
            double dist = step.method_1033();
            // A step with no time between (dt of 0 or less) would divide by zero, and a jump past
            // TELEPORT is not flight. Both close the passage and restart from here.
            if (dt <= 0.0 || dist > TELEPORT) {
                m.open = null;
                m.last = at;
                m.lastTime = now;
                continue;
            }

            double speed = dist / dt;
            // In open air, or too slow, there is no hole to make.
            double inside = speed < STILL ? 0.0
                : CloudField.density(at.field_1352, at.field_1351, at.field_1350, LAYER);
            if (inside < INSIDE || LAYER[0] < 0) {
                m.open = null;
            } else {
                // The step divided by its length is the unit direction. dist is above zero here,
                // since a zero step gives speed 0 and never reaches this.
                tear(m, e, at, now, speed, LAYER[0], step.method_1021(1.0 / dist));
            }
            m.last = at;
            m.lastTime = now;
        }

        // Forget the ones not seen for forty ticks.
        MOVERS.values().removeIf(m -> tickCount - m.seen > 40L);
    }

    private static void tear(Mover m, class_1297 e, class_243 at, double now,
                             double speed, int layer, class_243 way) {
        Disturbance open = m.open;
        // All three must hold for the new stretch to replace the open passage instead of starting
        // a second hole.
        boolean stretch = open != null
                // Still in the same layer as the open passage.
                && open.layer() == layer
                // The open passage began less than LONGEST ago.
                && now - open.timeA() < LONGEST
                // The way it is going is the way it was going.
                && m.way.method_1026(way) > TURN;

        // Half the larger of width and height, at least 0.25: width 0.6 and height 1.8 give 0.9.
        float radius = Math.max(0.25F, Math.max(e.method_17681(), e.method_17682()) * 0.5F);
        float force = e instanceof class_1671 ? 1.3F : 1.0F;
        var r = CloudInteractions.response(radius, (float) speed, force);

        // A stretched passage keeps its first end and its start time.
        var from = stretch ? open.a() : m.last;
        double fromTime = stretch ? open.timeA() : m.lastTime;
        // Each hole gets its own seed, from the entity's id and the start time.
        float seed = (e.method_5628() * 0.6180339F) % 1.0F * 97.0F
            + (float) (fromTime % 50.0);
        Disturbance next = new Disturbance(Disturbance.Kind.HOLE,
            from, at, fromTime, now, layer, 1 << layer, radius,
                        r.widest(), r.rim(), r.open(), r.healStart(), r.healTime(),
            r.strength(), r.thicken(), r.ragged(), seed);

        // Stretching swaps the open passage for the longer one, while a new hole is added beside
        // whatever exists.
        Disturbances.replace(stretch ? open : null, next);
        m.open = next;
        if (!stretch) {
            // The direction is only taken when a passage starts. Each step is compared with that
            // first direction, so a slow curve cannot stretch one passage without end.
            m.way = way;
        }
    }

    /** How many movers are followed. */
    public static int followed() {
        return MOVERS.size();
    }
}
