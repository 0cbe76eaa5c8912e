package com.ralrania.client.film;

import com.ralrania.client.ClientConfig;
import com.ralrania.client.Comfort;
import com.ralrania.client.render.Projection;
import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.render.fx.Blasts;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.skill.Skill;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Drives the impact frames.
 *
 * <p>Every frame the director collects the {@link Sequence sequences} that are playing: the named
 * preview, whatever the skills' {@link ImpactScript scripts} start (filmed for the strike the film
 * shows, in person otherwise) and the burst picked from nearby {@link #flick flicks}. The sequence
 * started last owns the frame's impact styling; the others only add their blur. Everything is
 * written into one {@link #frame() frame}: the film's while a film plays, the world's otherwise.
 */
public final class ImpactDirector {

    private ImpactDirector() {}

    /** The Frame {@code impactStyle} ids. */
    public static final int
            HALFTONE = 0, SILHOUETTE = 1, INVERTED = 2,
            WHITEOUT = 3, HOLD = 4, STREAK = 5,
            SEPIA = 6,
            NEGATIVE = 7,
            FLASHOUT = 8,
            THERMAL = 9;

    /** A skill's impact frames. */
    public interface ImpactScript {
        /** Called while a film of the strike plays; writes into the film's frame. */
        void filmed(Frame frame, ClientStrike strike, float u);

        /** Called while no film plays. */
        void inPerson(ClientStrike strike, float u);
    }

    private static final Map<Skill, ImpactScript> SCRIPTS = new EnumMap<>(Skill.class);
    private static final Map<String, Sequence> NAMED = new HashMap<>();
    private static boolean registered;

    /**
     * A later registration for the same skill replaces the earlier script.
     */
    public static void register(Skill skill, ImpactScript script) { SCRIPTS.put(skill, script); }

    /** Makes a sequence available to {@link #preview} by name. */
    public static void name(String id, Sequence sequence) { NAMED.put(id, sequence); }

    private static void registerAll() {
        // beginFrame calls this every frame, so the flag makes the registration run only once.
        if (registered) return;
        registered = true;
        SunRayImpacts.register();
        MoonfallImpacts.register();
        NeutronImpacts.register();
        ZeroImpacts.register();
        AtlasImpacts.register();
        HeliosImpacts.register();
        ThunderheadImpacts.register();
        VulcanImpacts.register();
        GuillotineImpacts.register();
        PaleImpacts.register();
        LastHourImpacts.register();
        RamielImpacts.register();
        TsarBombaImpacts.register();
        ClarkeImpactFrames.register();
        ThirdImpactImpacts.register();
        FirstImpactImpacts.register();
        Unit01Impacts.register();
    }

    /** A named sequence to show at a fixed time, centred on a world point or, without one, the
     *  middle of the screen. A null name stops the preview. */
    @Nullable private static String previewName;
    private static float previewAt;
    @Nullable private static class_243 previewCenter;

    /**
     * A name with no registered sequence plays nothing, the same as null.
     */
    public static void preview(@Nullable String key, float at, @Nullable class_243 center) {
        previewName = key;
        previewAt = at;
        previewCenter = center;
    }

    /** The sequences playing this frame. Only one of them (the latest started) may style the
     *  frame; the rest only add their blur. */
    private static final List<Playing> PLAYING = new ArrayList<>();

    /**
     * center is screen uv, with z 1 when on screen (see screen()).
     */
    private record Playing(Sequence seq, float u, Vector3f center, float seed, float scale) {}

    public interface Center { Vector3f get(); }

    /** Minimum time between two bursts. */
    private static final float BURST_GAP = 1.1f;

    private static final List<Flick> FLICKS = new ArrayList<>();
    @Nullable private static Flick burst;
    private static boolean burstNear;
    /**
     * This starts far in the past so that the first burst is not held back by BURST_GAP.
     */
    private static float burstStart = -100f;

    /** A queued impact at a world point, with the sequences to play from near and from far. */
    private record Flick(class_243 pos, float size, float at,
                         Sequence near, Sequence far) {}

    /** Queue an impact; {@link #flicks} may pick it as the next burst. */
    public static void flick(class_243 pos, float size, Sequence near, Sequence far) {
        FLICKS.add(new Flick(pos, size, Blasts.now(0f), near, far));
    }

    // ---- per-frame --------------------------------------------------------

    private static final Frame WORLD = new Frame();
    private static Frame frame = WORLD;
    private static float time, flashScale = 1f;

    public static Frame frame() { return frame; }
    public static float time() { return time; }
    /** The flash multiplier left over after this frame's sequences. */
    public static float flashScale() { return flashScale; }

    /**
     * The film's frame is used as it is. Only the world frame is reset here, and only when no film
     * plays.
     */
    public static void beginFrame(float partialTick) {
        registerAll();
        PLAYING.clear();
        flashScale = 1f;

        class_310 mc = class_310.method_1551();
        Frame film = FilmPlayer.currentFrame();
        if (film != null) {
            frame = film;
            time = FilmPlayer.currentTime();
        } else {
            WORLD.reset();
            frame = WORLD;
            time = Blasts.now(partialTick);
        }
        // With no world loaded nothing plays, and flashScale stays 1.
        if (mc.field_1687 == null) return;

        //impact frames turned off or strobes not allowed: clear everything
        if (!ClientConfig.get().impactFrames || !Comfort.strobes()) {
            // Queued flicks are dropped too, so they can't fire once impact frames are turned back
            // on.
            FLICKS.clear();
            frame.impact = 0; frame.impactRing = 0; frame.impactCracks = 0; frame.impactZoom = 0;
            frame.impactChroma = 0; frame.impactPunch = 0; frame.impactWarp = 0; frame.impactHold = false;
            frame.impactRipple = 0; frame.impactDarkRing = 0;
            return;
        }

        //the preview, centred on its world point or the middle of the screen
        String preview = previewName;
        Sequence staged = preview == null ? null : NAMED.get(preview);
        if (staged != null) {
            class_243 at = previewCenter;
            PLAYING.add(new Playing(staged, previewAt,
                    at == null ? new Vector3f(0.5f, 0.5f, 1f) : screen(at), 11f, 1f));
        }

        Film playing = FilmPlayer.film();
        for (ClientStrike strike : ClientStrikes.all()) {
            ImpactScript script = SCRIPTS.get(strike.skill);
            if (script == null) continue;
            float u = strike.time(partialTick);
            if (playing != null) {
                //while a film plays only the filmed strike's script runs
                if (playing.strike() == strike) script.filmed(frame, strike, u);
            } else {
                script.inPerson(strike, u);
            }
        }

        // A new burst is picked only when no other sequence is playing and the frame isn't a space
        // frame. Stale flicks and an ended burst are cleared either way.
        flicks(partialTick, PLAYING.isEmpty() && !frame.space);

        //the latest-started sequence (smallest u) owns the frame; the others only blur, and
        //every one of them may hold back the flash
        Playing owner = null;
        // The smallest u is the most recently started sequence. On a tie the earliest added wins,
        // so the preview wins.
        for (Playing p : PLAYING) if (owner == null || p.u < owner.u) owner = p;
        for (Playing p : PLAYING) {
            if (p == owner) p.seq.play(frame, p.u, p.center, p.seed, p.scale);
            else p.seq.blur(frame, p.u, p.scale);
            // The lowest flash allowance among all playing sequences decides how much flash gets
            // through.
            flashScale = Math.min(flashScale, p.seq.flash(p.u));
        }
        if (film != null) film.flash *= flashScale;
    }

    /** Play a sequence this frame if {@code u} lies within it. */
    public static void start(Sequence seq, float u, Center center, float seed, float scale) {
        // u outside 0..end() plays nothing, and the centre is evaluated only when the sequence
        // does play.
        if (u >= 0f && u <= seq.end()) PLAYING.add(new Playing(seq, u, center.get(), seed, scale));
    }

    /** Picks one queued flick that is in range and on screen as the burst, at most once per
     *  {@link #BURST_GAP}, and keeps it playing until its sequence ends. */
    private static void flicks(float partial, boolean allowed) {
        float now = Blasts.now(partial);
        // Flicks older than 0.30 or more than 1 ahead of now are dropped.
        FLICKS.removeIf(f -> now - f.at > 0.30f || f.at > now + 1f);   //drop stale and future flicks
        // The burst ends by the length of whichever sequence, near or far, it was picked with.
        if (burst != null && now - burstStart > (burstNear ? burst.near : burst.far).end())
            burst = null;
        if (!allowed) return;
        class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
        if (burst == null && now - burstStart >= BURST_GAP) {
            for (Flick f : FLICKS) {
                // Reach grows with size: a size-5 flick is reachable within 90 blocks and counts
                // as near within 45.
                double reach = 50.0 + f.size * 8.0;
                if (eye.method_1022(f.pos) > reach) continue;
                //only bursts whose middle is on screen
                if (screen(f.pos.method_1031(0.0, f.size * 0.5, 0.0)).z < 0.5f) continue;
                burst = f;
                burstNear = eye.method_1022(f.pos) < reach * 0.5;
                burstStart = now;
                break;
            }
            // The picked flick leaves the queue so it can't be picked again.
            if (burst != null) FLICKS.remove(burst);
        }

        if (burst == null) return;
        Flick f = burst;
        start(burstNear ? f.near : f.far, now - burstStart, () -> screen(f.pos.method_1031(0.0, f.size * 0.5, 0.0)),
                Math.floorMod((long) (f.pos.field_1352 * 31 + f.pos.field_1350), 997L), 1f);
    }

    // ---- shared with the renderers -----------------------------------------

    /** Raises the frame's shimmer to at least {@code amount}. */
    public static void shimmer(float amount) {
        // This only raises the shimmer, so the strongest request in a frame wins.
        if (amount > frame.shimmer) frame.shimmer = amount;
    }

    /** Screen uv of a world point (clamped a little past the edges); z is 1 when the point is
     *  on screen in front of the camera, 0 otherwise. */
    public static Vector3f screen(class_243 world) {
        class_310 mc = class_310.method_1551();
        class_4184 camera = mc.field_1773.method_19418();
        class_243 offset = world.method_1020(camera.method_19326());
        Vector3fc forward = camera.method_19335();
        double ahead = offset.field_1352 * forward.x() + offset.field_1351 * forward.y()
                + offset.field_1350 * forward.z();
        float x, y;
        boolean seen;
        // Points less than half a block ahead, or behind, are not projected. They are pushed off
        // screen in their direction instead.
        if (ahead > 0.5) {
            class_243 ndc = Projection.toScreen(world);
            // NDC -1..1 maps to uv 0..1, with y flipped so 0 is the top. NDC (0.5, 0.5) becomes
            // (0.75, 0.25).
            x = (float) ((ndc.field_1352 + 1.0) * 0.5);
            y = (float) ((1.0 - ndc.field_1351) * 0.5);
            seen = x >= 0f && x <= 1f && y >= 0f && y <= 1f;
        } else {
            //behind or beside the camera: push it out past the edge in the point's direction
            Vector3fc left = camera.method_35689();
            Vector3fc up = camera.method_19336();
            // Negating the left component gives a rightward screen x.
            float sx = (float) -(offset.field_1352 * left.x() + offset.field_1351 * left.y()
                    + offset.field_1350 * left.z());
            float sy = (float) (offset.field_1352 * up.x() + offset.field_1351 * up.y() + offset.field_1350 * up.z());
            float length = class_3532.method_15355(sx * sx + sy * sy);
            // A point straight behind has no sideways direction, so it is sent below the screen.
            if (length < 0.0001f) {
                sx = 0f;
                sy = -1f;
                length = 1f;
            }
            // A radius of 0.75 from the centre is more than the 0.707 to a corner, so the point
            // always lands outside 0..1 and stays outside after clamping.
            x = 0.5f + sx / length * 0.75f;
            y = 0.5f - sy / length * 0.75f;
            seen = false;
        }
        return new Vector3f(class_3532.method_15363(x, -0.15f, 1.15f), class_3532.method_15363(y, -0.15f, 1.15f),
                seen ? 1f : 0f);
    }

    /** Screen uv of a point in a space frame; the centre with z 0 when it lies behind the camera. */
    public static Vector3f space(Frame f, double x, double y, double z) {
        class_276 target = class_310.method_1551().method_1522();
        // Aspect is width over height, and the divisor is kept at least 1.
        Vector3f p = SpaceCanvas.project(f, x, y, z, (float) target.field_1482 / Math.max(1, target.field_1481));
        if (p.z < 0f) return new Vector3f(0.5f, 0.5f, 0f);
        return new Vector3f(class_3532.method_15363(p.x, -0.15f, 1.15f), class_3532.method_15363(p.y, -0.15f, 1.15f),
                1f);
    }

    // ---- Sequences ----------------------------------------------------------

    /**
     * A strobe of beats, four floats each: {@code [start, length, style, invert]}. While {@code u}
     * lies inside a beat the frame shows that impact style ({@link #HOLD} only holds the frame),
     * inverted when {@code invert > 0.5}. Zoom, chroma and warp fall off over the whole sequence,
     * which runs {@code tail} past the last beat.
     */
    public static final class Sequence {
        final int dark, mid, light;
        final float cracks, zoom, chroma, warp, tail;

        /** Loud sequences draw the expanding ring and the speed lines. */
        boolean loud = true;
        float ripple, darkRing;
        /** {@code [start, length, style, invert]} per beat. */
        final float[] beats;
        /** Where the last beat ends. */
        final float beatsEnd;

        /**
         * beats must hold a multiple of four floats, or the end scan below reads past the array.
         */
        public Sequence(int dark, int mid, int light, float cracks, float zoom, float chroma,
                        float tail, float... beats) {
            this(dark, mid, light, cracks, zoom, chroma, 0f, tail, beats);
        }

        private Sequence(int dark, int mid, int light, float cracks, float zoom, float chroma,
                         float warp, float tail, float[] beats) {
            this.dark = dark;
            this.mid = mid;
            this.light = light;
            this.cracks = cracks;
            this.zoom = zoom;
            this.chroma = chroma;
            this.warp = warp;
            this.tail = tail;
            this.beats = beats;
            float end = 0f;
            // The end is the latest start + length, so beats may come in any order. Empty beats
            // end at 0. Beats (0, 0.1) and (0.2, 0.15) end at 0.35.
            for (int i = 0; i < beats.length; i += 4) end = Math.max(end, beats[i] + beats[i + 1]);
            this.beatsEnd = end;
        }

        /** Same beats with another tail; loudness and ripple are not carried over. */
        public Sequence withTail(float tail) { return new Sequence(dark, mid, light, cracks, zoom, chroma, warp, tail, beats); }

        /** Same sequence with a sideways warp that decays with the blur. */
        public Sequence withWarp(float warp) {
            // The warp copy keeps loudness, ripple and dark ring.
            Sequence copy = new Sequence(dark, mid, light, cracks, zoom, chroma, warp, tail, beats);
            copy.loud = this.loud;
            copy.ripple = this.ripple;
            copy.darkRing = this.darkRing;
            return copy;
        }

        /** Same sequence with a ripple and a dark ring; these force the ring to run until at
         *  least {@code u = 0.9}. */
        public Sequence withRipple(float expand, float collapse) {
            Sequence copy = new Sequence(dark, mid, light, cracks, zoom, chroma, warp, tail, beats);
            copy.loud = this.loud;
            copy.ripple = expand;
            copy.darkRing = collapse;
            return copy;
        }

        /** Same beats without the ring and speed lines; ripple is not carried over. */
        public Sequence quiet() { Sequence copy = new Sequence(dark, mid, light, cracks, zoom, chroma, warp, tail, beats); copy.loud = false; return copy; }

        /** Beats plus the tail. */
        public float end() { return beatsEnd + tail; }

        //---- playback: called from ImpactDirector.beginFrame ----

        void play(Frame f, float u, Vector3f center, float seed, float intensity) {
            f.impactPalette(dark, mid, light);
            f.impactX = center.x;
            f.impactY = center.y;
            f.impactSeed = seed;
            // The impact and hold are cleared first, so only beats containing u set them. Where
            // beats overlap, the later one in the array sets the style.
            f.impact = 0;
            f.impactHold = false;
            for (int i = 0; i < beats.length; i += 4) {
                // Each beat covers start up to, but not including, start + length.
                if (u >= beats[i] && u < beats[i] + beats[i + 1]) {
                    int style = (int) beats[i + 2];
                    if (style == HOLD) {
                        f.impactHold = true;
                    } else {
                        f.impact = 1;
                        f.impactStyle = style;
                        f.impactInvert = beats[i + 3] > 0.5f;
                    }
                }
            }
            // The ring outlasts the beats by 0.12. Beats ending at 0.35 keep the ring until 0.47.
            float ringEnd = beatsEnd + 0.12f;
            // The ring grows from 0.03 to 1.63 over its run.
            f.impactRing = loud && u < ringEnd ? 0.03f + 1.6f * Ease.out(u / ringEnd) : 0f;
            if (ripple > 0f || darkRing > 0f) {
                //a rippling sequence keeps its ring going until at least 0.9, fading the ripple
                //and dark ring out over the last 40% of that
                float rippleEnd = Math.max(ringEnd, 0.9f);
                if (u < rippleEnd) {
                    f.impactRing = 0.03f + 1.6f * Ease.out(u / rippleEnd);
                    // With rippleEnd 0.9 the ripple and dark ring fade between 0.54 and 0.9.
                    float eased = 1f - Ease.span(u, rippleEnd * 0.6f, rippleEnd);
                    // Intensity above 1 doesn't strengthen the ripple or dark ring.
                    f.impactRipple = Math.max(f.impactRipple, ripple * eased * Math.min(1f, intensity));
                    f.impactDarkRing = Math.max(f.impactDarkRing, darkRing * eased * Math.min(1f, intensity));
                }
            }
            if (cracks > 0) {
                f.impactCracks = cracks;
                f.impactCrackAlpha = 1f - Ease.span(u, beatsEnd + tail * 0.4f, end());
            } else {
                f.impactCracks = 0f;
            }
            if (loud) f.speedLines = Math.max(f.speedLines, 1f - Ease.span(u, beatsEnd, beatsEnd + 0.3f));
            blur(f, u, intensity);
        }

        /** Zoom, chroma, warp and punch, decaying over the whole sequence; also used for the
         *  sequences that don't own the frame. */
        void blur(Frame f, float u, float intensity) {
            // Squaring makes the falloff front-loaded: halfway through, 0.25 of the strength
            // remains.
            float fall = 1f - Ease.span(u, 0f, end());
            fall *= fall;
            f.impactZoom = Math.max(f.impactZoom, zoom * intensity * fall);
            f.impactChroma = Math.max(f.impactChroma, chroma * intensity * fall);
            //the strongest warp wins, whichever its direction
            float warping = warp * intensity * fall;
            // A zero warp never overwrites another sequence's warp.
            if (Math.abs(warping) > Math.abs(f.impactWarp)) f.impactWarp = warping;
            float lastingSnap = 1f - Ease.out(Ease.span(u, 0f, Math.min(0.35f, beatsEnd)));
            // The punch is scaled from zoom and fades within the first 0.35, or by the end of the
            // beats if sooner.
            f.impactPunch = Math.max(f.impactPunch, 0.09f * zoom * intensity * lastingSnap);
        }

        /** How much of the flash to let through: none during the beats, full again 0.4 after. */
        float flash(float u) { return Ease.span(u, beatsEnd, beatsEnd + 0.40f); }
    }
}
