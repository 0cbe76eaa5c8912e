package com.ralrania.client.film;

import com.ralrania.Downfall;
import com.ralrania.client.Comfort;
import com.ralrania.client.render.WorldFx;

import net.minecraft.class_310;
import net.minecraft.class_332;

/**
 * Draws the cinematic {@link FilmOverlay} while a {@link FilmPlayer} frame is available, and the world
 * flash otherwise.
 */
public final class FilmHud {

    /**
     * Set by the first runtime exception from the overlay and never cleared in this class, so one
     * bad frame hides the film overlay from then on, while the world flash outside films keeps
     * drawing.
     */
    private static boolean failed;

    private FilmHud() {}

    public static void draw(class_332 graphics, float partialTick) {
        class_310 mc = class_310.method_1551();
        Frame frame = FilmPlayer.currentFrame();
        Film film = FilmPlayer.film();
        if (frame == null || film == null) {
            // Outside a film only the world flash, scaled by the impact director, is drawn
            float f = Comfort.flash(WorldFx.flash(partialTick, mc.field_1773.method_19418().method_19326())
                    * ImpactDirector.flashScale());
            // Below 0.003 the alpha would be 0 of 255 anyway (0.003 × 255 = 0.77, truncated), so
            // the fill is skipped.
            if (f > 0.003F) {
                graphics.method_25294(0, 0, graphics.method_51421(), graphics.method_51443(),
                        FilmOverlay.color(0xFFFFFF, f));
            }
            return;
        }
        if (failed) {
            return; // after one failure the overlay stays hidden
        }
        try {
            FilmOverlay overlay = new FilmOverlay(graphics, frame);
            graphics.method_51452();
            if (!mc.field_1690.field_1842) {
                overlay.letterbox(frame.letterbox);
            }
            // The flash goes down before the fade, so a fade of 1 covers it completely with black.
            overlay.fill(frame.flashColor, Comfort.flash(frame.flash));
            overlay.fill(0x000000, frame.fade);
            film.drawOverlay(overlay, frame, FilmPlayer.currentTime());
        } catch (RuntimeException e) {
            failed = true;
            Downfall.LOGGER.error("Film overlay failed; hiding it", e);
        }
    }
}
