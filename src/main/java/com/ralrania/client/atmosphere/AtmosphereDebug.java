package com.ralrania.client.atmosphere;

import com.ralrania.client.compat.ShaderCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * The debug readout for the layered sky: which sky the player is under, the
 * preset and layer stack in force, the weather, the disturbance pool, and
 * whether Distant Horizons depth is read.
 *
 * <p>The overlay hides with the rest of the GUI.</p>
 */
public final class AtmosphereDebug {
    /** Scratch out-param so the field probe never allocates. */
    private static final int[] LAYER = new int[1];

    private AtmosphereDebug() {
    }

    public static void extractRenderState(class_332 g, float partialTick) {
        class_310 mc = class_310.method_1551();
        // Without a level nothing is drawn, since every line reads level or sky state.
        if (!Atmosphere.settings().debugOverlay || mc.field_1687 == null || mc.field_1690.field_1842) {
            return;
        }

        List<String> lines = new ArrayList<>();
        String mode = !Atmosphere.enabled() ? "off here (not the overworld)"
                : ShaderCompat.shadersOn() ? "over the shader pack"
                : Atmosphere.skyEnabled() ? "own sky" : "game's sky";
        lines.add("Downfall sky: " + mode);

        Atmosphere.Quality q = Atmosphere.quality();
        // The number shown is the configured quality. The step counts come from quality() after
        // the adaptive drop, so the two can differ.
        lines.add(String.format(Locale.ROOT, "quality %d: %.0f steps, %.0f light taps, x%.2f picture, %.0f blocks",
                Atmosphere.settings().quality, q.steps(), q.lightSteps(), q.resolution(), q.reach()));

        StringBuilder layers = new StringBuilder("layers:");
        for (int i = 0; i < CloudLayers.count(); i++) {
            CloudLayers.Layer l = CloudLayers.active(i);
            layers.append(' ').append(l.name())
                    .append(String.format(Locale.ROOT, " %.0f-%.0f",
                            CloudLayers.cloudHeight() + l.base(), CloudLayers.cloudHeight() + l.top()));
        }
        lines.add(layers.toString());

        lines.add(String.format(Locale.ROOT, "coverage %.2f, rain %.2f, thunder %.2f, cloud clock %.1f s",
                AtmosFrame.weather.x, AtmosFrame.weather.y, AtmosFrame.weather.z, Disturbances.now()));
        lines.add(String.format(Locale.ROOT, "tears %d (drawn %d of at most %d), followed %d, lights %d",
                Disturbances.count(), Disturbances.drawn(),
                Math.max(4, Math.min(Disturbances.MAX, Atmosphere.settings().maxDisturbances)),
                CloudMovers.followed(), CloudLights.count()));
        lines.add("Distant Horizons depth: " + (DistantHorizonsDepth.view() != null ? "read" : "none"));

        // The cloud density at the camera, and the layer it belongs to
        class_243 camera = mc.field_1773.method_19418().method_19326();
        // density writes the layer index into LAYER. A negative index means no layer, so the name
        // is left out.
        double here = CloudField.density(camera.field_1352, camera.field_1351, camera.field_1350, LAYER);
        lines.add(String.format(Locale.ROOT, "cloud here %.2f%s",
                here, LAYER[0] >= 0 ? " (" + CloudLayers.LAYERS[LAYER[0]].name() + ")" : ""));

        // Each line steps 10 pixels down. Its backdrop reaches two pixels past the text on each
        // side.
        int y = 4;
        for (String line : lines) {
            int w = mc.field_1772.method_1727(line);
            g.method_25294(2, y - 1, 6 + w, y + 9, 0x90000000);
            g.method_51433(mc.field_1772, line, 4, y, 0xFFE8E2EA, false);
            y += 10;
        }
    }
}
