package com.ralrania.client.atmosphere;

import net.minecraft.class_243;

/**
 * Turns bodies moving through the sky, blasts and implosions into the cloud disturbances
 * they carve.
 */
public final class CloudInteractions {
    @FunctionalInterface
    public interface Path {
        class_243 at(double t);
    }

    /**
     * The disturbance a moving body carves.
     *
     * @param widest the wake's widest width
     * @param open   how long the wake takes to open
     * @param rim    the width of the rim around the wake
     */
    public record Response(float widest, float open, float rim, float healStart, float healTime,
                           float strength,
                           float thicken, float ragged) {
    }

    private CloudInteractions() {
    }

    /**
     * The response to a body of this radius moving at this speed. Widths are a saturating
     * function of speed, and force only scales them.
     */
    public static Response response(float radius, float speed, float force) {
        // Rises with the log of speed and saturates at 2500.
        float fast = (float) Math.min(1, Math.max(0,
                Math.log10(1 + speed / 40.0) / Math.log10(1 + 2500.0 / 40.0)));
        // A force below 0.2 is treated as 0.2.
        float f = Math.max(0.2f, force);

        // For radius 2 and force 1, widest is 10.4 when slow and 18.4 at full speed.
        float widest = radius * (2.2f + 4.0f * fast) * (0.7f + 0.3f * f) + 6f;
        // Smaller and faster bodies open their wake sooner.
        float open = Math.min(6f, Math.max(0.25f, radius / Math.max(speed, 1f) * 6f)) + (1f - fast) * 1.5f;
        float rim = widest * 0.5f + 8f;

        // Wider wakes wait longer before healing and take longer to heal.
        float healStart = Math.min(240f, Math.max(10f, 8f + widest * 0.35f));
        float healTime = Math.min(600f, Math.max(40f, 30f + widest * 0.9f));

        float strength = Math.min(1.3f, (0.6f + 0.4f * fast) * f);
        float thicken = 0.9f + 0.5f * fast;
        float ragged = 0.22f;
        return new Response(widest, open, rim, healStart, healTime, strength, thicken, ragged);
    }

    /**
     * Wakes along a body's flight: one disturbance per layer crossing, each living exactly
     * over its crossing.
     */
    public static void trajectory(Path path, double t0, double t1, float radius, float speed,
                                  float force, Disturbance.Kind kind, float seed) {
        trajectory(path, t0, t1, radius, response(radius, speed, force), kind, seed);
    }

    public static void trajectory(Path path, double t0, double t1, float radius, Response r,
                                  Disturbance.Kind kind, float seed) {
        // An empty or reversed interval carves nothing.
        if (t1 <= t0) return;
        float height = CloudLayers.cloudHeight();
        // Crossings are found on a fine sweep and then bisected.
        final int steps = 900;

        for (int j = 0; j < CloudLayers.LAYERS.length; j++) {
            var layer = CloudLayers.LAYERS[j];
            // Widened by the body's radius, so it touches the layer as soon as its edge does.
            double base = height + layer.base() - radius;
            double top = height + layer.top() + radius;

            boolean inside = false;
            double e0 = t0;
            class_243 prev = path.at(t0);
            double prevT = t0;
            for (int i = 0; i <= steps; i++) {
                double t = t0 + (t1 - t0) * i / steps;
                class_243 p = path.at(t);
                boolean in = p.field_1351 >= base && p.field_1351 <= top;
                if (in && !inside) {
                    // A path already inside at t0 starts its wake at t0, with no bisection.
                    e0 = i == 0 ? t : edge(path, prevT, t, base, top);
                    inside = true;
                } else if (!in && inside) {
                    double e1 = edge(path, prevT, t, base, top);
                    // The seed is offset per layer so each layer's wake differs.
                    tear(path, e0, e1, j, radius, kind, r, seed + j * 17f);
                    inside = false;
                }
                prev = p;
                prevT = t;
            }
            // A path still inside at t1 has its wake end at t1.
            if (inside) tear(path, e0, t1, j, radius, kind, r, seed + j * 17f);
        }
    }

    private static double edge(Path path, double a, double b, double base, double top) {
        boolean inA = inRange(path.at(a).field_1351, base, top);
        // 18 halvings shrink the bracket by 2^18, about 262144 times. This assumes one crossing
        // per step.
        for (int i = 0; i < 18; i++) {
            double m = (a + b) * 0.5;
            if (inRange(path.at(m).field_1351, base, top) == inA) a = m;
            else b = m;
        }
        return (a + b) * 0.5;
    }

    private static boolean inRange(double y, double base, double top) {
        return y >= base && y <= top;
    }

    private static void tear(Path path, double t0, double t1, int layer, float radius,
                             Disturbance.Kind kind, Response r, float seed) {
        class_243 a = path.at(t0);
        class_243 b = path.at(t1);
        // The mask is one bit per layer index in LAYERS.
        Disturbances.add(new Disturbance(kind, a, b, t0, t1, layer, 1 << layer, radius, r.widest,
                r.rim, r.open,
                r.healStart, r.healTime, r.strength, r.thicken, r.ragged, seed));
    }

    /**
     * A point blast: a shock ring through every layer, sweeping outward at `frontSpeed`, plus
     * a hole punched through each layer above the blast that the front reaches. `size` is the
     * blast's reach in blocks.
     */
    public static void blast(class_243 at, double time, float size, float frontSpeed, float seed) {
        float height = CloudLayers.cloudHeight();

        for (int j = 0; j < CloudLayers.LAYERS.length; j++) {
            var layer = CloudLayers.LAYERS[j];
            // The band is 12% of size, but never under 25.
            float band = Math.max(25f, size * 0.12f);
            Disturbances.add(new Disturbance(Disturbance.Kind.SHOCK, at, at, time, time, -1, 1 << j,
                    size, frontSpeed, band, 1.0f, 0.0f, Math.max(8f, size / frontSpeed * 2.5f),
                    Math.min(1.2f, 0.4f + size / 800f), 1.0f, 0.0f, seed + j));

            double base = height + layer.base();
            double rise = base - at.field_1351;
            // Holes appear only in layers above the blast, and only for blasts over 120 that are
            // within three times their size below the layer.
            if (rise > 0 && size > 120f && rise < size * 3.0f) {
                // The hole opens when the front arrives. A rise of 300 at speed 100 opens 3 later.
                double arrive = time + rise / frontSpeed;
                // A column punched up through this layer, opening as the front meets it.
                class_243 a = new class_243(at.field_1352, base - 20.0, at.field_1350);
                class_243 b = new class_243(at.field_1352, height + layer.top() + 20.0, at.field_1350);
                // The hole narrows from 0.9 of size right above the blast to 0.5 of size at a rise
                // of three times size.
                float widest = size * (0.9f - 0.4f * (float) Math.min(1.0, rise / (size * 3.0)));
                Disturbances.add(new Disturbance(Disturbance.Kind.HOLE, a, b, arrive, arrive + 0.6,
                        j, 1 << j, size * 0.25f, widest,
                        widest * 0.45f, 2.5f, Math.min(240f, 30f + size * 0.25f),
                        Math.min(600f, 90f + size * 0.6f),
                        1.0f, 1.2f, 0.24f, seed + 31f + j));
            }
        }
    }

    /**
     * An implosion: a collapse centred in every layer above the point.
     */
    public static void implode(class_243 at, double time, float reach, float seed, float last) {
        float height = CloudLayers.cloudHeight();
        for (int j = 0; j < CloudLayers.LAYERS.length; j++) {
            var layer = CloudLayers.LAYERS[j];
            // The centre sits at the layer's mid-height; for the heaps layer that is 135 above the
            // cloud height.
            class_243 centre = new class_243(at.field_1352, height + (layer.base() + layer.top()) * 0.5, at.field_1350);
            Disturbances.add(new Disturbance(Disturbance.Kind.IMPLODE, centre, centre, time, time, j,
                    1 << j, reach * 0.28f, reach, 0.0f, 3.5f, last, Math.max(20f, last * 0.8f), 1.0f, 0.0f, 0.0f,
                    seed + j));
        }
    }
}
