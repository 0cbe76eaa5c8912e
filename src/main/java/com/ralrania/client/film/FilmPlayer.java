package com.ralrania.client.film;

import com.ralrania.client.ClientConfig;
import com.ralrania.client.Comfort;
import com.ralrania.client.compat.DistantHorizonsView;
import com.ralrania.client.platform.ClientPlatform;
import com.ralrania.client.render.MachineTextures;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.visor.TargetingMode;
import com.ralrania.network.Net;

import javax.annotation.Nullable;

import net.minecraft.class_1109;
import net.minecraft.class_243;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3417;
import net.minecraft.class_3532;
import net.minecraft.class_638;

/**
 * Drives the active {@link Film}: fires its cues each client tick as film time passes, and composes the
 * {@link Frame} that is rendered each frame.
 */
public final class FilmPlayer {

    private FilmPlayer() {}

    @Nullable
    private static Film film;
    private static float lastCue;
    private static final Frame FRAME = new Frame();
    private static float frameTime;
    @Nullable
    private static class_243 openingFrom;

    /** Start the film for this strike; reports it done at once if cutscenes are off or no film exists. */
    public static void start(ClientStrike strike) {
        if (!ClientConfig.get().cutscenes) {
            ClientPlatform.INSTANCE
                    .sendToServer(new Net.FilmDonePayload(strike.id));
            return;
        }
        // The previous film ends without a done report; only this strike's outcome is reported.
        stop(false);
        film = Films.create(strike);
        if (film == null) {
            ClientPlatform.INSTANCE
                    .sendToServer(new Net.FilmDonePayload(strike.id));
            return;
        }
        // Starting just before the strike's current time makes the first tick see t > lastCue, so
        // cues at the very start time fire.
        lastCue = strike.time(0f) - 0.001f;
    }

    /** Play an already-built film. */
    public static void play(Film next) {
        stop(false);
        film = next;
        lastCue = next.strike().time(0f) - 0.001f;
    }

    public static boolean isPlaying() {
        return film != null;
    }

    public static boolean isPlaying(ClientStrike strike) {
        return film != null && film.strike() == strike;
    }

    /** The active film, or {@code null}. */
    @Nullable
    public static Film film() {
        return film;
    }

    /** The local skip: plays a UI sound, stops the film and tells the server. */
    public static void skip() {
        if (film != null) {
            class_310.method_1551().method_1483().method_4873(
                    class_1109.method_4757(
                            class_3417.field_15015.comp_349(), 0.7f, 0.4f));
            stop(true, true);
        }
    }

    /** Stop the active film, cutting its sound. */
    public static void stop(boolean notifyServer) {
        stop(notifyServer, true);
    }

    /** @param cut passed on to {@link FilmSounds#endFilm} to end the film's sound. */
    public static void stop(boolean notifyServer, boolean cut) {
        Film current = film;
        // Cleared before closing, so isPlaying() is already false and a nested stop finds nothing
        // to do.
        film = null;
        if (current != null) {
            current.close();
            FilmSounds.endFilm(cut);
            MachineTextures.releaseAll();
            if (notifyServer && class_310.method_1551().method_1562() != null) {
                ClientPlatform.INSTANCE
                        .sendToServer(new Net.FilmDonePayload(current.strike().id));
            }
        }
    }

    /** Pump cues that fall due this client tick. */
    public static void tick() {
        Film current = film;
        if (current == null) {
            return;
        }
        float t = current.strike().time(0f);
        if (t > lastCue) {
            FilmSounds.speed(current.strike().params.speed());
            FilmSounds.filmCues(true);
            // The finally clears the cue flag even if a cue throws.
            try {
                // Hold back cues in the 1.3 s before the reveal, unless the film has only just started.
                float apex = current.revealAt();
                // The lastCue >= 0.050 test lets a film that starts inside the window play its
                // cues; from 0.05 s of film time on, they are held back.
                boolean suspense = apex > 0f && t > apex - 1.30f && t < apex && lastCue >= 0.050f;
                if (suspense) {
                    // No cues in this window.
                } else {
                    current.cues(lastCue, t);
                }
            } finally {
                FilmSounds.filmCues(false);
            }
            // lastCue moves on even in the suspense window, so cues held back there are dropped,
            // not played later.
            lastCue = t;
        }
        if (t >= current.length()) {
            // Natural end: report it to the server.
            stop(true, false);
        }
    }

    /**
     * -1 means no start point has been taken yet.
     */
    private static int openingFor = -1; // strike the opening start point was taken for

    /** Compose the opening move: rise above the target and fade out before the reveal, fade back in after it. */
    private static void opening(Film current, float t) {
        float reveal = current.revealAt();
        if (reveal <= 0f) {
            return;
        }
        ClientStrike strike = current.strike();
        class_243 target =
                new class_243(strike.target.field_1352, strike.surfaceY, strike.target.field_1350);
        if (openingFor != strike.id) { // open from the last targeting view, once per strike
            openingFor = strike.id;
            class_243 view = TargetingMode.lastView();
            openingFrom = view != null ? view : target.method_1031(0, 170.0, 0);
        }
        // E.g. reveal 3.0 gives rise 2.4: the camera climbs 520 blocks with a cubic ease until 2.4
        // s, while the fade runs from 1.32 s (0.55 × rise) to 2.4 s with smoothstep.
        float rise = reveal - 0.6f;
        if (t < reveal) {
            float u = class_3532.method_15363(t / rise, 0f, 1f);
            u = u * u * u;
            // Before the reveal the film's composed frame and impact bursts are discarded; only
            // the opening shows.
            FRAME.reset();
            // The small x/z offset keeps the aim point off the vertical through the eye when the
            // start point sits straight above the target.
            FRAME.camera.at(openingFrom.method_1031(0, 520.0 * u, 0), target.method_1031(0.01, 0, 0.01));
            FRAME.camera.fov = 70f;
            float uf = class_3532.method_15363((t - rise * 0.55f) / (rise * 0.45f), 0f, 1f);
            FRAME.fade = uf * uf * (3f - 2f * uf);
        } else {
            // Fades back in over 1.4 s; max keeps any stronger fade the film set.
            FRAME.fade = Math.max(FRAME.fade, 1f - class_3532.method_15363((t - reveal) / 1.4f, 0f, 1f));
        }
    }

    /** Compose this frame's {@link Frame}. Called once per rendered frame. */
    public static void beginFrame(float partialTick) {
        Film current = film;
        if (current == null) {
            return;
        }
        // Clamped so frames rendered after the end but before tick() stops the film hold on the
        // last moment.
        frameTime = Math.min(current.strike().time(partialTick), current.length());
        FRAME.reset();
        current.frame(FRAME, frameTime);
        FilmKit.impactBursts(FRAME, frameTime, current.accents());
        // Runs after the film's own frame so the opening can overwrite it.
        opening(current, frameTime);
        // Speed lines only show during an impact and are capped; the flash is capped too.
        FRAME.speedLines = FRAME.impact > 0.001f ? Math.min(FRAME.speedLines, 0.45f) : 0f;
        FRAME.flash = Math.min(FRAME.flash, 0.72f);
        if (!FRAME.space && FRAME.liftCamera) {
            lift(FRAME.camera);
        }
        float shake = Comfort.shake(FRAME.shake);
        if (shake > 0f) {
            float ct = frameTime * 37f;
            FRAME.camera.yaw += shake * (class_3532.method_15374(ct * 1.7f) + 0.5f * class_3532.method_15374(ct * 3.1f));
            FRAME.camera.pitch += shake * (class_3532.method_15362(ct * 2.3f) + 0.5f * class_3532.method_15374(ct * 4.7f));
        }
    }

    /**
     * Never clip into the ground: if the camera dips under the surface at its column, lift it above that
     * surface and re-aim at the same point. Loaded columns use the heightmap, others Distant Horizons; if
     * neither gives a height, the camera is left alone.
     */
    private static void lift(CameraPose camera) {
        class_638 level = class_310.method_1551().field_1687;
        if (level == null) {
            return;
        }
        int x = class_3532.method_15357(camera.x);
        int z = class_3532.method_15357(camera.z);
        double surface; // loaded ground through the heightmap, else the Distant Horizons ground
        if (level.method_8393(x >> 4, z >> 4)) {
            // Heightmap ground plus 2.5 blocks of clearance; the Distant Horizons ground below
            // gets 8.
            surface = level.method_8624(class_2902.class_2903.field_13202, x, z) + 2.5;
        } else {
            double far = DistantHorizonsView.groundMax(camera.x, camera.z, 24.0);
            if (Double.isNaN(far)) {
                return;
            }
            surface = far + 8.0;
        }
        if (camera.y < surface) {
            // Raise height and keep the view direction: re-aim at a point ahead along the old forward ray.
            class_243 look = camera.pos().method_1019(camera.forward().method_1021(64.0));
            camera.y = surface;
            camera.lookAt(look);
        }
    }

    @Nullable
    public static Frame currentFrame() {
        // One shared Frame, rewritten on every beginFrame.
        return film == null ? null : FRAME;
    }

    /** Film time of the most recent frame. */
    public static float currentTime() {
        return frameTime;
    }
}
