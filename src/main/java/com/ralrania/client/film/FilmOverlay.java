package com.ralrania.client.film;

import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Projection;
import com.ralrania.client.render.SpaceCanvas;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import org.joml.Vector3f;

/**
 * Screen-space chrome drawn over film frames: scaled text, corner brackets, labels, progress bars,
 * full-screen fills and letterbox bars.
 */
public final class FilmOverlay {

    /** While set, {@link #bottomRight} leaves out its second line. */
    public static boolean recording;

    public final class_332 g;
    public final class_327 font;
    public final int width;
    public final int height;
    private final Frame frame;

    FilmOverlay(class_332 g, Frame frame) {
        this.g = g;
        this.font = class_310.method_1551().field_1772;
        this.width = g.method_51421();
        this.height = g.method_51443();
        this.frame = frame;
    }

    /** Applies a 0..1 opacity to an RGB color. */
    public static int color(int rgb, float alpha) {
        // Clamped after scaling: 0.5 gives 127 (127.5 truncated), 1.5 gives 255, negatives give 0.
        return Geo.argbInt(class_3532.method_15340((int) (alpha * 255f), 0, 255), rgb);
    }

    /**
     * "ABC" becomes "A B C"; an empty string stays empty.
     */
    public static String spaced(String text) {
        StringBuilder out = new StringBuilder(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            if (i > 0) {
                out.append(' ');
            }
            out.append(text.charAt(i));
        }
        return out.toString();
    }

    /** The part of {@code text} typed out by time {@code t}, at {@code perSecond} characters from {@code start}. */
    public static String typed(String text, float t, float start, float perSecond) {
        // 1.5 s after start at 10 per second shows 15 characters; the clamp gives nothing before
        // start and never more than the whole text.
        int count = class_3532.method_15340((int) ((t - start) * perSecond), 0, text.length());
        return text.substring(0, count);
    }

    /** Elapsed seconds as {@code 00.00}, never below zero. */
    public static String clock(float seconds) {
        // Pads to five characters with a dot decimal in any locale: 3.5 gives "03.50"; from 100 s
        // it widens to six.
        return String.format(Locale.ROOT, "%05.2f", Math.max(0f, seconds));
    }

    public void text(String text, float x, float y, float scale, int rgb, float alpha) {
        // Text under 0.03 alpha, or empty, is not drawn at all.
        if (alpha < 0.03f || text.isEmpty()) {
            return;
        }
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0f);
        g.method_51448().method_22905(scale, scale, 1f);
        g.method_51433(font, text, 0, 0, color(rgb, alpha), true);
        g.method_51448().method_22909();
    }

    public void textRight(String text, float x, float y, float scale, int rgb, float alpha) {
        // Measured unscaled, then multiplied by scale, so the scaled text ends at x.
        text(text, x - font.method_1727(text) * scale, y, scale, rgb, alpha);
    }

    public void textCenter(String text, float x, float y, float scale, int rgb, float alpha) {
        text(text, x - font.method_1727(text) * scale / 2f, y, scale, rgb, alpha);
    }

    /** Frame-corner crop brackets. */
    public void brackets(int rgb, float alpha) {
        int c = color(rgb, alpha);
        int m = 6;
        int l = 16;
        g.method_25294(m, m, m + l, m + 1, c);
        g.method_25294(m, m, m + 1, m + l, c);
        g.method_25294(width - m - l, m, width - m, m + 1, c);
        g.method_25294(width - m - 1, m, width - m, m + l, c);
        g.method_25294(m, height - m - 1, m + l, height - m, c);
        g.method_25294(m, height - m - l, m + 1, height - m, c);
        g.method_25294(width - m - l, height - m - 1, width - m, height - m, c);
        g.method_25294(width - m - 1, height - m - l, width - m, height - m, c);
    }

    /** The "uplink" tag: code, name and elapsed time in the top left. */
    public void uplink(String code, String name, float t, int rgb, float alpha) {
        text("UPLINK // " + code + " > " + name, 10, 10, 0.75f, rgb, alpha);
        text("T+" + clock(t), 10, 19, 0.75f, 0xE8E8F0, alpha * 0.8f);
    }

    public void topRight(String text, int rgb, float alpha) {
        textRight(text, width - 10, 10, 0.75f, rgb, alpha);
    }

    public void bottomRight(String line1, String line2, int rgb, float alpha) {
        // The second line sits 9 pixels below; while recording the first keeps its place.
        textRight(line1, width - 10, height - 24, 0.75f, 0xE8E8F0, alpha * 0.85f);
        if (!recording) {
            textRight(line2, width - 10, height - 15, 0.75f, rgb, alpha * 0.85f);
        }
    }

    /** Bracketed text centred horizontally at height {@code y}. */
    public void callout(String text, float y, float scale, int rgb, float alpha) {
        textCenter("[ " + text + " ]", width / 2f, y, scale, rgb, alpha);
    }

    /** A centred title card with a small subtitle under it. */
    public void title(String big, String small, float y, int rgb, float alpha) {
        // the title scales to fit the width, at most 3x
        float scale = Math.min(3f, width / (font.method_1727(big) * 1.4f));
        textCenter(big, width / 2f, y, scale, rgb, alpha);
        textCenter(small, width / 2f, y + 9f * scale + 3f, 0.75f, 0xE6E0F8, alpha * 0.9f);
    }

    /** A thin centred progress bar with a label and percentage above it. */
    public void bar(String label, float progress, float y, int rgb, float alpha) {
        // At most 240 wide; screens narrower than 480 get half their width.
        int w = Math.min(240, width / 2);
        int x0 = (width - w) / 2;
        int yy = (int) y;
        text(label, x0, yy - 9, 0.75f, 0xE8E8F0, alpha);
        // The percentage is not clamped while the fill is: progress 1.2 reads "120%" over a full
        // bar.
        text(Math.round(progress * 100f) + "%", x0 + w - font.method_1727(Math.round(progress * 100f) + "%") * 0.75f,
                yy - 9, 0.75f, rgb, alpha);
        g.method_25294(x0, yy, x0 + w, yy + 2, color(0x303038, alpha * 0.8f));
        g.method_25294(x0, yy, x0 + (int) (w * class_3532.method_15363(progress, 0f, 1f)), yy + 2, color(rgb, alpha));
    }

    /** A floating label with corner ticks around its point — for places and ships. */
    public void label(float x, float y, String name, String sub, int rgb, float alpha) {
        int c = color(rgb, alpha);
        int ix = (int) x;
        int iy = (int) y;
        // Ticks sit above-left and below-right, leaving the point itself uncovered.
        g.method_25294(ix - 4, iy - 4, ix - 1, iy - 3, c);
        g.method_25294(ix - 4, iy - 4, ix - 3, iy - 1, c);
        g.method_25294(ix + 1, iy + 3, ix + 4, iy + 4, c);
        g.method_25294(ix + 3, iy + 1, ix + 4, iy + 4, c);
        text(name, x + 6, y - 6, 0.6f, rgb, alpha);
        text(sub, x + 6, y + 1, 0.5f, 0xD0D0E0, alpha * 0.85f);
    }

    /** Projects a world position to gui pixels, or null when it is behind the camera. */
    @Nullable
    public Vector3f project(class_243 world) {
        class_310 mc = class_310.method_1551();
        class_243 camera = mc.field_1773.method_19418().method_19326();
        Vector3f forward = new Vector3f(mc.field_1773.method_19418().method_19335());
        class_243 offset = world.method_1020(camera);
        // Anything behind, or within 0.1 units ahead along the view direction, gets null rather
        // than a flipped position.
        if (offset.field_1352 * forward.x + offset.field_1351 * forward.y + offset.field_1350 * forward.z <= 0.1) {
            return null;
        }
        class_243 ndc = Projection.toScreen(world);
        return new Vector3f(
                (float) ((ndc.field_1352 + 1.0) * 0.5 * width),
                (float) ((1.0 - ndc.field_1351) * 0.5 * height),
                1f);
    }

    /**
     * Pixel position of a point on the space canvas (see {@link SpaceCanvas#project}), or null when it is
     * behind the camera.
     */
    @Nullable
    public Vector3f projectSpace(double x, double y, double z) {
        // Float division keeps the aspect exact: 427 / 240 gives 1.779, not 1.
        Vector3f p = SpaceCanvas.project(frame, x, y, z, (float) width / height);
        if (p.z < 0f) {
            return null;
        }
        return new Vector3f(p.x * width, p.y * height, 1f);
    }

    public void fill(int rgb, float alpha) {
        if (alpha > 0.003f) {
            g.method_25294(0, 0, width, height, color(rgb, Math.min(1f, alpha)));
        }
    }

    /** Black bars at top and bottom, each up to 7.5% of the height, scaled by {@code amount}. */
    public void letterbox(float amount) {
        // At height 240 and amount 1 each bar is 18 pixels; amount 0.05 truncates to 0 and draws
        // nothing, as does a negative amount.
        int bar = (int) (height * 0.075f * amount);
        if (bar > 0) {
            g.method_25294(0, 0, width, bar, 0xFF000000);
            g.method_25294(0, height - bar, width, height, 0xFF000000);
        }
    }
}
