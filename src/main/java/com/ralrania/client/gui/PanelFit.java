package com.ralrania.client.gui;

import net.minecraft.class_310;

/**
 * Scale for a fixed-size panel. The scale is a whole number of real pixels per
 * GUI-scale step, never above 1, chosen so the panel fits the screen with a
 * 16-pixel margin where it can. Width and height are the screen in scaled pixels.
 */
final class PanelFit {

    /**
     * This placeholder has scale 1 and zero size, used until the screen first lays out.
     */
    static final PanelFit NONE = new PanelFit(1f, 0, 0);

    final float scale;
    final int width;
    final int height;

    private PanelFit(float scale, int width, int height) {
        this.scale = scale;
        this.width = width;
        this.height = height;
    }

    static PanelFit of(class_310 minecraft, int windowWidth, int windowHeight,
                       int fullWidth, int fullHeight) {
        // The GUI scale is treated as at least 1.
        int guiScale = Math.max(1, (int) minecraft.method_22683().method_4495());
        float availableW = windowWidth - 16;
        float availableH = windowHeight - 16;
        float exactFit = Math.min(1f, Math.min(availableW / fullWidth, availableH / fullHeight));
        // The tiny epsilon keeps float error from dropping an exact step. For example, guiScale 3
        // and exactFit 0.7 give multiple 2 and scale 2/3. The floor of 1 applies even when the
        // panel cannot fit.
        int multiple = Math.max(1, Math.min(guiScale, (int) Math.floor(exactFit * guiScale + 0.0001f)));
        float scale = multiple / (float) guiScale;
        return new PanelFit(scale,
                (int) Math.floor(windowWidth / scale),
                (int) Math.floor(windowHeight / scale));
    }

    double x(double rawX) {
        return rawX / scale;
    }

    double y(double rawY) {
        return rawY / scale;
    }
}
