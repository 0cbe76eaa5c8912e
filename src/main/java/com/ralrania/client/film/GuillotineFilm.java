/*
 * Plays the Guillotine strike as a 30.5-second film. frame picks one camera shot from film time t
 * by walking the timeline constants in order, cues starts the music track, and drawOverlay draws
 * the HUD. The constructor fixes the base point, the radius and two horizontal directions from the
 * strike yaw, and every shot places the camera relative to these. Each branch of frame returns, so
 * a shot owns every camera write for its time range.
 */
package com.ralrania.client.film;

import com.ralrania.client.Keys;
import com.ralrania.client.render.fx.GuillotineFx;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.strike.GuillotineStrike;

import java.util.Locale;

import net.minecraft.class_243;
import net.minecraft.class_3532;

/**
 * The Guillotine film.
 */
public final class GuillotineFilm extends Film {
    private static final int HUD = 0xBFFAFF;

    /**
     * Film-time marks in seconds, in ascending order; frame tests them in this order, and each
     * branch runs until the next mark.
     */
    private static final float PRESS = 1.6f;
    private static final float RISE = 3.6f;
    private static final float CUT = 12.017f;
    private static final float SWEEP_END = 12.467f;
    private static final float SCREAM = 13.073f;
    private static final float BURST = 16.09f;
    private static final float SCATTER_END = 26.462f;
    private static final float END = 30.5f;

    private final class_243 base;
    private final float radius;
    private final class_243 forward;
    private final class_243 across;

    public GuillotineFilm(ClientStrike strike) {
        super(strike);
        this.base = GuillotineFx.base(strike);
        this.radius = strike.params.size();
        float a0 = GuillotineStrike.startAngle(strike.yaw);
        // forward and across both have a zero middle component and are perpendicular, since their
        // dot product c*(-s) + s*c cancels. The shots offset along them so they stay aligned with
        // the start angle.
        this.forward = new class_243(class_3532.method_15362(a0), 0.0, class_3532.method_15374(a0));
        this.across = new class_243(-class_3532.method_15374(a0), 0.0, class_3532.method_15362(a0));
    }

    @Override
    public float length() {
        return END;
    }

    @Override
    public float revealAt() {
        // The reveal falls at RISE, when the rising shot ends and the overlay begins.
        return RISE;
    }

    /** Starts the full Guillotine track once playback crosses 0.05 s. */
    @Override
    public void cues(float s, float e) {
        // Passes e - 0.05 clamped at zero, e.g. 0.25 when this step ends at 0.3, so a late
        // crossing still starts the track in step with the film.
        if (crossed(s, e, 0.05f)) {
            FilmSounds.piece(ModSounds.GUILLOTINE_FULL, 1.0f,
                    Math.max(0.0f, e - 0.05f), false);
        }
    }

    @Override
    public void frame(Frame f, float t) {
        // Set every frame, since reset leaves the palette alone.
        f.impactPalette(0x06121A, 0x4DF0FF, 0xF0FFFF);
        float cutUp = 0.0f;
        class_243 plane = base.method_1031(0.0, cutUp, 0.0);
        if (t < PRESS) {
            FilmKit.pressShot(f, caster, casterYaw, FilmKit.shot(t, 0.0f, PRESS));
            return;
        }
        if (t < RISE) {
            // Rising shot from beside the base up to the reveal.
            float u = FilmKit.shot(t, PRESS, RISE);
            class_243 from = base.method_1019(across.method_1021(10.0)).method_1019(forward.method_1021(-12.0))
                    .method_1031(0.0, 6.0, 0.0);
            FilmKit.riseShot(f, from, plane.method_1031(0.0, 20.0, 0.0), 160.0, u, 6.0f);
            return;
        }
        // Side seat used from the descent through the burst; for radius 100 it sits 135 across, 10
        // forward and 50 above the base.
        class_243 awayPlane = base.method_1019(across.method_1021(radius * 1.35))
                .method_1019(forward.method_1021(radius * 0.1)).method_1031(0.0, cutUp + 30.0 + radius * 0.2, 0.0);
        if (t < CUT) {
            // Descend from high above onto the side seat while zooming in.
            float u = FilmKit.shot(t, RISE, CUT);
            class_243 posted = base.method_1019(across.method_1021(radius * 0.40))
                    .method_1031(0.0, 160.0, 0.0);
            // Clamping u * 1.6 at 1 finishes the move at 62.5 percent of the shot and holds it
            // there, while the zoom keeps running until CUT.
            class_243 cAt = posted.method_35590(awayPlane, Ease.smooth(Math.min(1.0f, u * 1.6f)));
            f.camera.at(cAt, plane);
            f.camera.fov = 62f - 26f * Ease.smooth(Ease.span(t, 5.1f, CUT));
            f.shake = 0.25f * Ease.span(t, CUT - 3.0f, CUT);
            f.flash = 1.0f - Ease.span(t, RISE, RISE + 0.3f);
            return;
        }
        if (t < BURST) {
            // Held on the seat through the sweep and the scream.
            float u = Ease.span(t, SCREAM, BURST);
            f.camera.at(awayPlane, plane);
            f.camera.fov = 62f - 7f * Ease.smooth(u);
            // Three shake windows cover the sweep, the short stretch up to 12.98 and the scream.
            // The oscillating factor multiplies only the 0.50 scream term, because * binds tighter
            // than +.
            f.shake = 0.15f * Ease.window(t, CUT, SWEEP_END, 0.10f)
                    + 0.25f * Ease.window(t, SWEEP_END, 12.98f, 0.03f)
                    + 0.50f * Ease.window(t, SCREAM, BURST, 0.05f)
                    * (0.5f + 0.5f * class_3532.method_15374(t * 34.0f));
            return;
        }
        // The burst kicks the camera sideways.
        class_243 inCrown = awayPlane.method_1019(across.method_1021(14.0)).method_1031(0.0, 6.0, 0.0);
        // For 0.6 s the camera moves from the seat toward inCrown while fov goes 60 + 10k.
        if (t < BURST + 0.6f) {
            float k = Ease.out(Ease.span(t, BURST, BURST + 0.6f));
            f.camera.at(awayPlane.method_35590(inCrown, k), plane);
            f.camera.fov = 60f + 10f * k;
            f.shake = 3.0f * Ease.pulse(t, BURST, 0.02f, 1.2f);
            return;
        }
        class_243 outward = base.method_1019(across.method_1021(radius * 2.8))
                .method_1019(forward.method_1021(radius * 0.4)).method_1031(0.0, cutUp + 90.0 + radius * 1.0, 0.0);
        if (t < SCATTER_END) {
            // Pull out to the wide view, then drift slowly.
            float u = Ease.smooth(Ease.span(t, BURST + 0.6f, 21.09f));
            // drift starts growing at 21.09 s; at 0.15 with radius 100 the camera shifts 15
            // forward and 6 back along across.
            float drift = 0.15f * Ease.span(t, 21.09f, SCATTER_END);
            class_243 cam = inCrown.method_35590(outward, u);
            cam = cam.method_1019(forward.method_1021(radius * drift))
                    .method_1019(across.method_1021(-radius * drift * 0.4));
            // The look point rises with u, up to 70 above the plane for radius 100.
            f.camera.at(cam, plane.method_1031(0.0, (40.0 + radius * 0.3) * u, 0.0));
            f.camera.fov = 70f + 4f * u;
            f.shake = 0.80f * Ease.pulse(t, BURST, 0.0f, 3.0f)
                    + 0.15f * Ease.window(t, 17.09f, SCATTER_END, 0.5f);
            return;
        }
        // Final high view, fading out before the end.
        float u = FilmKit.shot(t, SCATTER_END, END);
        // As u goes from 0 to 1, the across offset shrinks from 0.9 to 0.3 of the radius and the
        // height grows by up to 0.3 radius.
        class_243 wide = base.method_1019(across.method_1021(radius * (0.9 - 0.6 * u)))
                .method_1031(0.0, cutUp + 80.0 + radius * (1.4 + 0.3 * Ease.smooth(u)), 0.0);
        f.camera.at(wide, plane);
        f.camera.fov = 70f;
        // Fade runs from 29.16 s to 30.4 s of film time.
        f.fade = Ease.span(t, END - 1.34f, END - 0.1f);
    }

    @Override
    public void drawOverlay(FilmOverlay o, Frame f, float t) {
        // No HUD before RISE, which covers the press and rise shots.
        if (t < RISE) return;
        o.brackets(HUD, 0.8f);
        o.uplink("DF-13", "GUILLOTINE", t, HUD, 1.0f);
        // The countdown target changes at CUT and at BURST; e.g. at t = 14 it reads BURST T- with
        // 2.09 s left.
        if (t < CUT) {
            o.topRight("SWEEP T-" + FilmOverlay.clock(CUT - t), HUD, 1.0f);
        } else if (t < BURST) {
            o.topRight("BURST T-" + FilmOverlay.clock(BURST - t), HUD, 1.0f);
        } else {
            o.topRight("BURST", HUD, 1.0f);
        }
        o.bottomRight("LOCK " + coords(), "[" + Keys.skipName() + "] skip", HUD, 0.9f);
    }

    /** Integer block coordinates of the base. */
    private String coords() {
        return String.format(Locale.ROOT, "%d / %d / %d",
                class_3532.method_15357(base.field_1352), class_3532.method_15357(base.field_1351),
                class_3532.method_15357(base.field_1350));
    }
}
