package com.ralrania.client.atmosphere;

import com.ralrania.client.ClientConfig;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.network.Net;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.joml.Vector3f;

/** Handles {@code CloudEventPayload} on the client: visible flyers, cloud interactions and chat reports. */
public final class SkyEvents {
    /** A glowing object moving along a straight line between its start and end time. */
    private record Flyer(class_243 origin, class_243 direction, double start, double end, float size, float speed) {
        /** Position at the given time; the flyer eases up to full speed over its first fraction of a second. */
        class_243 at(double time) {
            // Before start the age clamps to 0, so the flyer sits at its origin.
            double age = Math.max(0.0, time - this.start);
            // Speed rises as 1 - e^(-age/0.35), and this is its integral: at age 0.35 the flyer
            // has covered 0.13 × speed, and later it trails a constant-speed path by 0.35 × speed.
            double traveled = this.speed * (age - 0.35 * (1.0 - Math.exp(-age / 0.35)));
            return this.origin.method_1019(this.direction.method_1021(traveled));
        }
    }

    private static final List<Flyer> FLYERS = new ArrayList<>();

    private SkyEvents() {}

    public static void receive(Net.CloudEventPayload e) {
        // Start arrives in ticks at 20 per second, so 100 becomes 5.0, the same seconds the flyer
        // times use.
        double start = e.start() / 20.0;
        // Java's remainder keeps the sign, so the seed lies between -136.863 and 136.863; 12345
        // gives 345 × 0.137 = 47.265.
        float seed = (e.seed() % 1000) * 0.137f;
        // A near-zero direction (length under 0.001) cannot be normalised, so it falls back to
        // straight up.
        class_243 dir = e.direction().method_1027() < 1e-6 ? new class_243(0.0, 1.0, 0.0) : e.direction().method_1029();
        float height = CloudLayers.cloudHeight();
        switch (e.kind()) {
            case 0 -> {
                Flyer f = new Flyer(e.origin(), dir, start, start + 14.0, e.size(), e.speed());
                FLYERS.add(f);
                CloudInteractions.trajectory(f::at, start, start + 14.0, e.size(), e.speed(), 1.3f,
                        Disturbance.Kind.HOLE, seed);
            }
            case 1 -> {
                // Run a straight line through the cloud deck, centred above the origin.
                class_243 mid = new class_243(e.origin().field_1352, height + 120.0, e.origin().field_1350);
                // The line spans 2 × 1700 = 3400 blocks; at speed 100 it ends 3400 / 100 + 2 = 36
                // seconds after start.
                double half = 1700.0;
                class_243 from = mid.method_1020(dir.method_1021(half));
                // Near-vertical lines start below the deck when going up, or far above it when going down.
                if (dir.field_1351 > 0.5) from = new class_243(e.origin().field_1352, height - 150.0, e.origin().field_1350);
                else if (dir.field_1351 < -0.5) from = new class_243(e.origin().field_1352, height + 1500.0, e.origin().field_1350);
                // The lambda needs an effectively final copy because from may be reassigned above.
                final class_243 a = from;
                // Unlike Flyer there is no easing: constant speed from the start, held at from
                // until then.
                CloudInteractions.trajectory(t -> a.method_1019(dir.method_1021(e.speed() * Math.max(0.0, t - start))),
                        start, start + (2.0 * half) / e.speed() + 2.0, e.size(), e.speed(), 1.2f,
                        Disturbance.Kind.HOLE, seed);
            }
            case 2 -> CloudInteractions.blast(e.origin(), start, e.size(), e.speed(), seed);
            case 3 ->
                    CloudInteractions.implode(e.origin(), start, e.size(), seed, 45f);
            case 4 -> {
                // Clears every disturbance and every flyer at once.
                Disturbances.clear();
                FLYERS.clear();
            }
            case 5 -> {
                // A horizontal flyer just above the cloud base.
                class_243 from = new class_243(e.origin().field_1352, height + 110.0, e.origin().field_1350);
                // The vertical part is dropped and the rest renormalised, so the flyer keeps its
                // height.
                Flyer f = new Flyer(from, new class_243(dir.field_1352, 0.0, dir.field_1350).method_1029(), start,
                        start + 6.0, e.size(), e.speed());
                FLYERS.add(f);
                CloudInteractions.trajectory(f::at, start, start + 6.0, e.size(), e.speed(), 1.0f,
                        Disturbance.Kind.HOLE, seed);
            }
            case 6 -> Atmosphere.holdCoverage(e.size());
            case 7 -> {
                Atmosphere.settings().debugOverlay = !Atmosphere.settings().debugOverlay;
                // The toggle is saved, so it persists beyond this session.
                ClientConfig.save();
                tell("Sky debug overlay: " + (Atmosphere.settings().debugOverlay ? "on" : "off"));
            }
            case 8 -> probe(e.origin(), dir);
            case 9 -> {
                // Describe the cloud layers: their altitudes, the current cover and wind.
                double now = Disturbances.now();
                // The remainder keeps the sign, so a negative angle gives a value between -360 and
                // 0.
                double wind = Math.toDegrees(CloudLayers.windAngle(now)) % 360.0;
                tell(String.format(Locale.ROOT,
                        "Clouds: base height %.0f, cover %.2f, wind toward %.0f degrees, %d tears",
                        height, AtmosFrame.weather.x, wind,
                        Disturbances.count()));
                for (int i = 0; i < CloudLayers.LAYERS.length; i++) {
                    CloudLayers.Layer l = CloudLayers.LAYERS[i];
                    // Is this layer among the ones drawn at the current quality?
                    boolean drawn = false;
                    // Matched by identity against the layers active at the current quality.
                    for (int k = 0; k < CloudLayers.count(); k++) {
                        if (CloudLayers.active(k) == l) { drawn = true; break; }
                    }
                    tell(String.format(Locale.ROOT,
                            "  %s: %.0f to %.0f, wind %.1f blocks/s%s", l.name(),
                            height + l.base(), height + l.top(), l.windSpeed(), drawn ? "" : " (not drawn at this quality)"));
                }
            }
            default -> {
            }
        }
    }

    /** Drop flyers whose time is over. */
    static void tick() {
        double now = Disturbances.now();
        // Only flyers past their end are removed; ones whose start lies ahead are kept.
        FLYERS.removeIf(f -> now > f.end());
    }

    static void clear() {
        FLYERS.clear();
    }

    /** Send a line to the local player's chat. */
    private static void tell(String text) {
        // Without a local player the line is dropped.
        class_746 player = class_310.method_1551().field_1724;
        if (player != null) {
            player.method_43496(class_2561.method_43470(text).method_27692(class_124.field_1080));
        }
    }

    /**
     * Report how far along the look direction the first cloud is, using {@link CloudField}, and how many
     * disturbances are near that point.
     */
    private static void probe(class_243 eye, class_243 dir) {
        // Filled by density with the layer index; a negative index means no layer.
        int[] layer = new int[1];
        // The step is 2 blocks up to 200 blocks out, then 1% of the distance, so 10 blocks at
        // 1000.
        for (double t = 0; t < 3000.0; t += Math.max(2.0, t * 0.01)) {
            class_243 p = eye.method_1019(dir.method_1021(t));
            double d = CloudField.density(p.field_1352, p.field_1351, p.field_1350, layer);
            if (d > 0.02 && layer[0] >= 0) {
                // Count the disturbances whose drifted midpoint is close to this point.
                int near = 0;
                for (Disturbance x : Disturbances.all()) {
                    // The midpoint of a and b, drifted from the mid time of the disturbance up to
                    // now.
                    class_243 at = Disturbances.drifted(x.a().method_1019(x.b()).method_1021(0.5), x.layer(),
                            (x.timeA() + x.timeB()) * 0.5, Disturbances.now());
                    // Near means within 1.5 × its widest part plus half its length.
                    if (at.method_1022(p) < x.widest() * 1.5 + x.a().method_1022(x.b()) * 0.5) near++;
                }
                tell(String.format(Locale.ROOT,
                        "Cloud %.0f blocks along your look (at %.0f %.0f %.0f), in the %s layer, density %.2f,"
                                + " %d tear%s near it",
                        t, p.field_1352, p.field_1351, p.field_1350, CloudLayers.LAYERS[layer[0]].name(), d,
                        near, near == 1 ? "" : "s"));
                // Only the first cloud hit is reported.
                return;
            }
        }
        tell("No cloud along your look within 3000 blocks");
    }

    public static void draw(WorldCanvas c) {
        if (FLYERS.isEmpty()) return;
        double now = Disturbances.now();
        for (Flyer f : FLYERS) {
            // A flyer can be received before its start; it stays hidden until then.
            if (now < f.start()) continue;
            class_243 p = f.at(now);
            // The tail trails 0.45 seconds, clamped at start so it never reaches back past the
            // origin.
            class_243 tail = f.at(Math.max(f.start(), now - 0.45));
            float s = f.size();
            c.beam(tail, p, s * 0.5f, s * 1.6f,
                    Geo.argb(0f, 0xFFB070), Geo.argb(0.75f, 0xFFE6C8));
            // Three glows from widest and faintest to smallest and fully opaque.
            c.glow(p, s * 5f, Geo.argb(0.30f, 0xFFB46A));
            c.glow(p, s * 1.7f, Geo.argb(0.85f, 0xFFF2E0));
            c.glow(p, s * 0.75f, Geo.argb(1f, 0xFFFFFF));
            // Light the nearby cloud.
            CloudLights.point(p, s * 3.5f, new Vector3f(0.9f, 0.6f, 0.34f));
        }
    }
}
