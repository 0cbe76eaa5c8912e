/*
 * Settings screen that lays out sections of config rows in two columns inside a centred panel
 * scaled by PanelFit. Each row is a bundle of closures that read, format and write one
 * ClientConfig field. The rows are rebuilt in method_25426, which must run before any drawing or
 * clicks because it sets the fit and the panel bounds. A single layout walk feeds both drawing and
 * hit-testing, so what is drawn is what gets clicked. Mouse input is divided by the fit scale
 * first, and a pressed slider stays in dragging until the button is released.
 */
package com.ralrania.client.gui;

import com.ralrania.client.ClientConfig;
import com.ralrania.client.film.FilmOverlay;
import com.ralrania.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_437;

/**
 * The atmosphere console.
 *
 * <p>Every control writes straight into {@link ClientConfig}; toggles save on click,
 * sliders save when released, and closing the screen saves again.
 */
public class AtmosphereScreen extends class_437 {

    private static final int RED      = 0xFFE0283C;
    private static final int RED_DIM  = 0xFF6A1A26;
    private static final int BG       = 0xF2100A12;
    private static final int TEXT     = 0xFFE8E2EA;
    private static final int MUTED    = 0xFF9A929E;
    private static final int GREEN    = 0xFF7BE08A;

    /**
     * Vertical step per row; layout and rowAt both rely on it, and the slider bar drawn at y + 11,
     * with its knob, must fit inside it.
     */
    private static final int ROW = 16;
    /**
     * Vertical space a section heading takes before its first row.
     */
    private static final int HEADING = 13;

    /**
     * One control line. value gives the text drawn on the right, and click receives true for a
     * right click. A non-null fraction marks a slider, and set takes a raw fraction that the
     * slider factory clamps.
     */
    private record Row(String key,
                       Supplier<String> value,
                       @Nullable Consumer<Boolean> click,
                       @Nullable Supplier<Float> fraction,
                       @Nullable Consumer<Float> set) {
        boolean slider() { return fraction != null; }
    }

    private record Section(String key, List<Row> rows) {}

    @Nullable private final class_437 parent;
    private final List<Section> left = new ArrayList<>();
    private final List<Section> right = new ArrayList<>();

    /** Panel bounds in fitted (scaled) pixels. */
    private int panelL, panelT, panelW, panelH;
    /**
     * NONE until method_25426 runs, so panel bounds and converted coordinates only make sense
     * after it.
     */
    private PanelFit fit = PanelFit.NONE;
    /**
     * Slider being dragged, held from press to release; dragX and dragW fix its track to where the
     * press landed.
     */
    @Nullable private Row dragging;
    private int dragX, dragW;

    public AtmosphereScreen(@Nullable class_437 parent) {
        super(class_2561.method_43471("gui.downfall.sky"));
        this.parent = parent;
    }

    private static ClientConfig.SkySettings sky() { return ClientConfig.get().sky; }

    private static String onOff(boolean value) {
        return class_2561.method_43471(value ? "options.on" : "options.off").getString();
    }

    private static String percent(float fraction) {
        return Math.round(fraction * 100f) + "%";
    }

    private static Row toggle(String key, Supplier<Boolean> get, Consumer<Boolean> set) {
        // The click flag is ignored, so either mouse button just flips the value.
        return new Row(key, () -> onOff(get.get()), right -> set.accept(!get.get()), null, null);
    }

    private static Row slider(String key, float min, float max,
                              Supplier<Float> get, Consumer<Float> set, Supplier<String> text) {
        // The fraction getter maps the value back onto 0..1 without clamping, but set clamps
        // first: with haze at 0.2..2, a fraction of 0.5 stores 1.1 and a fraction of 1.3 stores 2.
        return new Row(key, text, null,
                () -> (get.get() - min) / (max - min),
                fraction -> set.accept(min + (max - min) * class_3532.method_15363(fraction, 0f, 1f)));
    }

    /** Cycles through {@code keys}; a right click steps backwards. */
    private static Row choice(String key, String[] keys,
                              Supplier<Integer> get, Consumer<Integer> set) {
        // The display clamps the index, so an out-of-range stored value still names a level.
        // Clicks wrap with floorMod, so a right click on index 0 of four goes to 3.
        return new Row(key,
                () -> class_2561.method_43471("gui.downfall.sky.level."
                        + keys[class_3532.method_15340(get.get(), 0, keys.length - 1)]).getString(),
                back -> set.accept(Math.floorMod(get.get() + (back ? -1 : 1), keys.length)),
                null, null);
    }

    @Override
    protected void method_25426() {
        final int wantW = 440, wantH = 304;
        fit = PanelFit.of(field_22787, field_22789, field_22790, wantW, wantH);
        // The panel stays 440 by 304 unless the fitted screen minus a 16-pixel margin is smaller;
        // it is then centred.
        panelW = Math.min(wantW, fit.width - 16);
        panelH = Math.min(wantH, fit.height - 16);
        panelL = (fit.width - panelW) / 2;
        panelT = (fit.height - panelH) / 2;

        // Cleared so that a repeated call rebuilds the rows instead of appending a second copy.
        left.clear();
        right.clear();

        final String[] levels = {"low", "medium", "high", "cinematic"};

        left.add(new Section("gui.downfall.sky.section.sky", List.of(
                toggle("gui.downfall.sky.custom_sky", () -> sky().customSky,
                        v -> sky().customSky = v),
                slider("gui.downfall.sky.celestial", 0f, 1f,
                        () -> sky().celestial, v -> sky().celestial = v,
                        () -> percent(sky().celestial)),
                slider("gui.downfall.sky.haze", 0.2f, 2f,
                        () -> sky().haze, v -> sky().haze = v,
                        () -> percent(sky().haze))
        )));

        left.add(new Section("gui.downfall.sky.section.clouds", List.of(
                toggle("gui.downfall.sky.clouds", () -> sky().clouds, v -> sky().clouds = v),
                choice("gui.downfall.sky.quality", levels,
                        () -> sky().quality, v -> sky().quality = v),
                toggle("gui.downfall.sky.auto_quality", () -> sky().autoQuality,
                        v -> sky().autoQuality = v),
                slider("gui.downfall.sky.cloud_distance", 0.25f, 2f,
                        () -> sky().cloudDistance, v -> sky().cloudDistance = v,
                        () -> percent(sky().cloudDistance)),
                slider("gui.downfall.sky.cloud_density", 0f, 2f,
                        () -> sky().cloudDensity, v -> sky().cloudDensity = v,
                        () -> percent(sky().cloudDensity)),
                slider("gui.downfall.sky.resolution", 0.5f, 2f,
                        () -> sky().resolution, v -> sky().resolution = v,
                        () -> percent(sky().resolution))
        )));

        // The max_tears setting is a whole number, so its slider rounds: over 4..48 a fraction of
        // 0.5 stores 26, and the bar snaps to the stored count.
        left.add(new Section("gui.downfall.sky.section.tears", List.of(
                toggle("gui.downfall.sky.reactive", () -> sky().reactive,
                        v -> sky().reactive = v),
                slider("gui.downfall.sky.recovery", 0.25f, 4f,
                        () -> sky().recovery, v -> sky().recovery = v,
                        () -> String.format(Locale.ROOT, "\u00d7%.2f", sky().recovery)),
                slider("gui.downfall.sky.max_tears", 4f, 48f,
                        () -> (float) sky().maxDisturbances,
                        v -> sky().maxDisturbances = Math.round(v),
                        () -> Integer.toString(sky().maxDisturbances))
        )));

        right.add(new Section("gui.downfall.sky.section.films", List.of(
                toggle("gui.downfall.sky.cinematic_sky", () -> sky().cinematicSky,
                        v -> sky().cinematicSky = v),
                toggle("gui.downfall.sky.cinematic_overrides", () -> sky().cinematicOverrides,
                        v -> sky().cinematicOverrides = v),
                slider("gui.downfall.sky.shockwaves", 0f, 1f,
                        () -> sky().shockwaves, v -> sky().shockwaves = v,
                        () -> percent(sky().shockwaves))
        )));

        right.add(new Section("gui.downfall.sky.section.comfort", List.of(
                slider("gui.downfall.sky.flash_intensity", 0f, 1f,
                        () -> ClientConfig.get().flashIntensity,
                        v -> ClientConfig.get().flashIntensity = v,
                        () -> percent(ClientConfig.get().flashIntensity)),
                slider("gui.downfall.sky.shake_intensity", 0f, 1f,
                        () -> ClientConfig.get().shakeIntensity,
                        v -> ClientConfig.get().shakeIntensity = v,
                        () -> percent(ClientConfig.get().shakeIntensity)),
                toggle("gui.downfall.sky.reduced_motion", () -> ClientConfig.get().reducedMotion,
                        v -> ClientConfig.get().reducedMotion = v),
                toggle("gui.downfall.sky.reduced_flashing", () -> ClientConfig.get().reducedFlashing,
                        v -> ClientConfig.get().reducedFlashing = v)
        )));

        right.add(new Section("gui.downfall.sky.section.more", List.of(
                toggle("gui.downfall.sky.shader_pack_clouds", () -> sky().shaderPackClouds,
                        v -> sky().shaderPackClouds = v),
                toggle("gui.downfall.sky.debug_overlay", () -> sky().debugOverlay,
                        v -> sky().debugOverlay = v)
        )));
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    private int columnW() {
        // The two columns share the panel width left after 10-pixel side margins and a 10-pixel
        // gap: a 440 panel gives (440 - 30) / 2 = 205.
        return (panelW - 30) / 2;
    }

    private int columnX(int column) {
        // Column 1 starts one column width plus the gap further right: panelL + 225 for a
        // 205-pixel column.
        return panelL + 10 + column * (columnW() + 10);
    }

    /** Rows as they are drawn and hit-tested, both walking this. */
    private void layout(RowVisitor visitor) {
        for (int column = 0; column < 2; column++) {
            int x = columnX(column);
            // Both columns restart just below the header rule at panelT + 30, and each section
            // adds a 4-pixel gap after its last row.
            int y = panelT + 38;
            for (Section section : column == 0 ? left : right) {
                visitor.heading(section, x, y);
                y += HEADING;
                for (Row row : section.rows()) {
                    visitor.row(row, x, y);
                    y += ROW;
                }
                y += 4;
            }
        }
    }

    /**
     * heading defaults to doing nothing, so a lambda can visit only the rows, as rowAt does.
     */
    private interface RowVisitor {
        default void heading(Section section, int x, int y) {}
        void row(Row row, int x, int y);
    }

    @Nullable
    private Row rowAt(double mx, double my, int[] out) {
        // Array holders let the lambda report its results, since it cannot assign locals.
        Row[] found = {null};
        int columnW = columnW();
        layout((row, x, y) -> {
            // The band runs from y - 1 up to but not including y + 15, so two adjacent rows in a
            // column never both match. out receives the row origin, which becomes the slider track
            // start.
            if (mx >= x && mx <= x + columnW && my >= y - 1 && my < y + ROW - 1) {
                found[0] = row;
                out[0] = x;
                out[1] = y;
            }
        });
        return found[0];
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partial) {
        method_52752(g);
        g.method_51448().method_22903();
        // Everything is drawn in fitted pixels, so the mouse is divided by the same scale before
        // hit-testing.
        g.method_51448().method_22905(fit.scale, fit.scale, 1f);
        draw(g, (int) fit.x(mouseX), (int) fit.y(mouseY));
        g.method_51448().method_22909();
    }

    private void draw(class_332 g, int mouseX, int mouseY) {
        int l = panelL, t = panelT, r = l + panelW, b = t + panelH;
        g.method_25294(l, t, r, b, BG);
        g.method_49601(l, t, panelW, panelH, RED);

        // Corner marks.
        int[][] corners = {{l, t}, {r - 1, t}, {l, b - 1}, {r - 1, b - 1}};
        // Each mark is a 3-by-3 square centred on a corner pixel.
        for (int[] c : corners) g.method_25294(c[0] - 1, c[1] - 1, c[0] + 2, c[1] + 2, RED);

        text(g, FilmOverlay.spaced(class_2561.method_43471("gui.downfall.sky").getString()
                .toUpperCase(Locale.ROOT)), l + 10, t + 9, 0.85f, RED);
        text(g, class_2561.method_43471("gui.downfall.sky.tagline").getString(),
                l + 10, t + 19, 0.7f, MUTED);

        g.method_25294(l + 8, t + 30, r - 8, t + 31, RED_DIM);
        g.method_25294(l + panelW / 2 - 1, t + 29, l + panelW / 2 + 2, t + 32, RED);

        int columnW = columnW();
        int[] anchor = new int[2];
        // Hover is found with the same layout walk, so the highlight matches the clickable band.
        Row hovered = rowAt(mouseX, mouseY, anchor);

        layout(new RowVisitor() {
            @Override public void heading(Section section, int x, int y) {
                text(g, class_2561.method_43471(section.key()).getString().toUpperCase(Locale.ROOT),
                        x, y + 2, 0.7f, RED);
                g.method_25294(x, y + 10, x + columnW, y + 11, RED_DIM);
            }

            @Override public void row(Row row, int x, int y) {
                boolean over = (row == hovered) || (row == dragging);
                String key = class_2561.method_43471(row.key()).getString();

                text(g, key, x, y + 2, 0.72f, over ? 0xFFFFFFFF : TEXT);

                String value = row.value().get();
                // The value colour is chosen by comparing text: sliders are red, the translated on
                // text green, off grey, and anything else, such as a quality level, red.
                boolean on = value.equals(onOff(true));
                textRight(g, value, x + columnW, y + 2, 0.72f,
                        row.slider() ? RED : on ? GREEN : (value.equals(onOff(false)) ? MUTED : RED));

                if (row.slider()) {
                    int barY = y + 11;
                    g.method_25294(x, barY, x + columnW, barY + 2, 0xFF2A1E26);
                    // Fill width is the clamped fraction of the column: a 205-pixel column at 0.5
                    // fills 102 pixels, and the 3-pixel knob is centred on that edge.
                    int fill = (int) (columnW * class_3532.method_15363(row.fraction().get(), 0f, 1f));
                    g.method_25294(x, barY, x + fill, barY + 2,
                            row == dragging ? 0xFFFF5A6E : RED);
                    g.method_25294(x + fill - 1, barY - 2, x + fill + 2, barY + 4, 0xFFF0E0E4);
                }
            }
        });

        g.method_25294(l + 8, b - 20, r - 8, b - 19, RED_DIM);

        boolean overBack = overBack(mouseX, mouseY);
        text(g, class_2561.method_43471("gui.downfall.sky.back").getString(),
                l + 10, b - 13, 0.75f, overBack ? 0xFFFFFFFF : RED);
        textRight(g, class_2561.method_43471("gui.downfall.sky.hint").getString(),
                r - 10, b - 13, 0.7f, MUTED);
    }

    private boolean overBack(double mx, double my) {
        int b = panelT + panelH;
        String back = class_2561.method_43471("gui.downfall.sky.back").getString();
        // The hit box spans the back label's width at 0.75 scale with about 4 pixels spare on each
        // side, in a band around its text line at b - 13.
        return mx >= panelL + 6 && mx <= panelL + 14 + field_22793.method_1727(back) * 0.75f
                && my >= b - 15 && my <= b - 4;
    }

    private void text(class_332 g, String s, float x, float y, float scale, int color) {
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51433(field_22793, s, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    private void textRight(class_332 g, String s, float x, float y, float scale, int color) {
        // Text width is scaled by the same factor, so the right edge of the text lands on x.
        text(g, s, x - field_22793.method_1727(s) * scale, y, scale, color);
    }

    @Override
    public boolean method_25402(double rawX, double rawY, int button) {
        // Raw coordinates are divided by the fit scale to match the scaled drawing.
        var mx = fit.x(rawX);
        var my = fit.y(rawY);

        // Back is checked first, so it takes the click before any row does.
        if (overBack(mx, my)) {
            method_25419();
            return true;
        }

        int[] anchor = new int[2];
        Row row = rowAt(mx, my, anchor);
        if (row != null) {
            if (row.slider()) {
                dragging = row;
                dragX = anchor[0];
                dragW = columnW();
                // The press itself sets the value from where it landed, so a click without
                // dragging still moves the slider; nothing is saved until release.
                row.set().accept((float) ((mx - dragX) / dragW));
                blip(1.2f);
            } else if (row.click() != null) {
                // Button 1 is passed as the back flag, which only choice rows use to step
                // backwards.
                row.click().accept(button == 1);
                ClientConfig.save();
                blip(1.25f);
            }
            // Any row that is hit consumes the click, even one with neither a click handler nor a
            // slider.
            return true;
        }
        return super.method_25402(rawX, rawY, button);
    }

    @Override
    public boolean method_25403(double rawX, double rawY, int button, double dx, double dy) {
        if (dragging != null && dragging.set() != null) {
            // Uses the track captured at press, so moving off the row keeps adjusting the same
            // slider; set clamps positions past either end.
            dragging.set().accept((float) ((fit.x(rawX) - dragX) / dragW));
            return true;
        }
        return super.method_25403(rawX, rawY, button, dx, dy);
    }

    @Override
    public boolean method_25406(double rawX, double rawY, int button) {
        if (dragging != null) {
            // Saves once per drag rather than on every movement.
            dragging = null;
            ClientConfig.save();
            return true;
        }
        return super.method_25406(rawX, rawY, button);
    }

    @Override
    public void method_25419() {
        ClientConfig.save();
        field_22787.method_1483().method_4873(class_1109
                .method_4757(ModSounds.UI_CLOSE.comp_349(), 1f, 0.6f));
        // Returns to the screen this one was opened from, which may be null.
        field_22787.method_1507(parent);
    }

    private void blip(float pitch) {
        // Called with 1.2 for slider presses and 1.25 for other rows, so the two sound different.
        field_22787.method_1483().method_4873(class_1109
                .method_4757(ModSounds.UI_HOVER.comp_349(), pitch, 0.5f));
    }
}
