package com.ralrania.client.film;

import com.ralrania.Downfall;
import com.ralrania.client.mixin.ChannelAccessor;
import com.ralrania.client.mixin.SoundEngineAccessor;
import com.ralrania.client.mixin.SoundManagerAccessor;
import com.ralrania.client.sound.SoundCues;
import com.ralrania.registry.ModSounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4235;
import net.minecraft.class_5819;
import net.minecraft.class_6880;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;
import org.lwjgl.openal.ALC10;

/** Plays the sounds of strike films: cues, loops, songs and pieces started part-way in. */
public final class FilmSounds {
    private FilmSounds() {}

    /* ----- externally-led sounds ----- */

    /**
     * Listener told of each film sound that starts, and of each fade-out asked of one.
     */
    public interface Trace {
        void start(int id, String event, float volume, float pitch, boolean looping, int stopAt, int stopFade);
        void fadeOut(int id, int ticks);
    }

    private static final float RISER_PEAK = 3.2f;
    private static final float SUCK_PEAK = 1.3f;

    /**
     * Each instance keeps its own fade, timed stop and catch-up state, all advanced one step per
     * call of method_16896.
     */
    public static final class Sound extends class_1101 {
        private float targetVolume;
        private int fadeTicks;
        private int fadeLeft;
        private float fadeFrom;
        private boolean stopping;

        Sound(class_3414 event, float volume, float pitch, boolean looping) {
            super(event, class_3419.field_15250, class_5819.method_43047());
            this.field_5442 = volume;
            this.targetVolume = volume;
            this.field_5441 = pitch;
            this.field_5446 = looping;
            this.field_18936 = true;
            this.field_5440 = class_1113.class_1114.field_5478;
            this.field_5439 = 0.0;
            this.field_5450 = 0.0;
            this.field_5449 = 0.0;
        }

        /** Ticks since the sound started; compared against {@code stopAt}. */
        private int age;
        private int stopAt = -1;
        private int stopFade;
        /** Leading in under a rising pitch; left alone by {@link #duck()}. */
        boolean leadIn;

        /**
         * Seconds still to be caught up: while above zero the sound plays slightly sped up,
         * and returns to normal pitch once it reaches zero.
         */
        private float behind;
        private long behindAt;

        /** Ask for the part of the sound that has already passed, to be spent sped up. */
        void catchUp(float seconds) {
            // Shorter delays are ignored and the pitch stays as it was.
            if (seconds < SKIP_WORTH) return;
            behind = seconds;
            behindAt = System.nanoTime();
            // Pitch 1.04 gains 0.04 s of recording per real second, matching SKIP_RATE; catching
            // up 1.5 s takes about 37.5 s.
            field_5441 = 1.04f;
        }

        @Override
        public void method_16896() {
            age++;
            if (behind > 0) {
                long now = System.nanoTime();
                // A gap over one second between calls counts as one second, so one stall cannot
                // use up the rest of the catch-up at once.
                behind -= Math.min(1f, (now - behindAt) / 1_000_000_000f) * SKIP_RATE;
                behindAt = now;
                if (behind <= 0) {
                    behind = 0;
                    field_5441 = 1f;
                }
            }
            // With the default stopAt of -1 this never matches, since age is at least 1 here.
            if (age == stopAt) fadeOut(stopFade);
            if (fadeLeft > 0) {
                fadeLeft--;
                // t runs from 1/fadeTicks up to exactly 1, so the last step lands on targetVolume;
                // with 4 ticks it is 0.25, 0.5, 0.75, 1.
                float t = 1f - (float) fadeLeft / fadeTicks;
                field_5442 = class_3532.method_16439(t, fadeFrom, targetVolume);
                if (fadeLeft == 0 && stopping) {
                    method_24876();
                }
            }
        }

        /** Fade to {@code volume} over the next {@code ticks} ticks. */
        public void fadeTo(float volume, int ticks) {
            this.fadeFrom = this.field_5442;
            this.targetVolume = volume;
            // At least one tick, which keeps the division in method_16896 defined; zero or
            // negative ticks fade in a single step.
            this.fadeTicks = Math.max(1, ticks);
            this.fadeLeft = this.fadeTicks;
        }

        public void fadeOut(int ticks) {
            fadeTo(0f, ticks);
            this.stopping = true;
        }

        /** Stop on its own {@code ticks} from now, fading out over {@code fade}. */
        void stopAfter(int ticks, int fade) {
            // A zero or negative delay still stops at the first tick instead of never matching
            // age.
            this.stopAt = Math.max(1, ticks);
            this.stopFade = fade;
        }

        public void setPitch(float pitch) {
            this.field_5441 = pitch;
        }

        @Override
        public boolean method_4785() {
            return true;
        }
    }

    /** Loops, and the film's other sounds, so they can be faded when the film ends. */
    private static final List<Sound> LOOPS = new ArrayList<>();
    private static final List<Sound> FILM = new ArrayList<>();
    private static final List<Pending> PENDING = new ArrayList<>();

    /**
     * ticks is a one-element array so the countdown can be lowered in place inside the record.
     */
    private record Pending(Runnable action, boolean film, int[] ticks) {}

    private static float speed = 1f;
    /**
     * Whether sounds started now belong to the film, and are faded with it when it is cut.
     */
    private static boolean filmCues;

    /** Film seconds per real second; cue delays and lead-ins are scaled by it. */
    public static void speed(float filmSecondsPerSecond) {
        // Zero or negative input becomes 0.05, which keeps the divisions by speed in leadIn and
        // cue finite and positive.
        speed = Math.max(0.05f, filmSecondsPerSecond);
    }

    public static void filmCues(boolean film) {
        filmCues = film;
    }

    /**
     * A sound that is not placed in the world, played at the given gain and pitch.
     */
    public static void play(class_6880<class_3414> event, float volume, float pitch) {
        cue(event.comp_349(), Math.min(1f, volume), pitch, 0, false);
    }

    /**
     * A sound that happened in the world: quieter and slightly lower the further it is from
     * the camera, and not played at all beyond {@code range}.
     */
    public static void world(class_6880<class_3414> event, class_243 source, float volume, float pitch, double range) {
        class_243 heard = class_310.method_1551().field_1773.method_19418().method_19326();
        double distance = heard.method_1022(source);
        if (distance > range) return;
        // Distance 16 of range 32 gives 0.5^1.6, about 0.33 of the volume, and pitch 0.925; at the
        // edge the pitch is 0.85.
        float falloff = (float) Math.pow(1.0 - distance / range, 1.6);
        float level = Math.min(1f, volume * falloff);
        if (level < 0.01f) return;
        cue(event.comp_349(), level, pitch * (float) (1.0 - 0.15 * distance / range), 0, false);
    }

    /**
     * A piece started {@code startAt} seconds in, at a level set by its distance from the
     * camera.
     */
    public static void worldInTime(class_6880<class_3414> event, class_243 source, float volume, double range,
                                   float startAt, boolean whole) {
        class_243 heard = class_310.method_1551().field_1773.method_19418().method_19326();
        double distance = heard.method_1022(source);
        if (distance > range) return;
        // Same falloff as world(), but the pitch is not lowered, since piece() always plays at
        // pitch 1.
        float level = Math.min(1f, volume * (float) Math.pow(1.0 - distance / range, 1.6));
        if (level < 0.01f) return;
        piece(event, level, startAt, whole);
    }

    /**
     * A recording started {@code startAt} seconds in. With {@code whole}, up to the first
     * {@link #SKIP_MAX} seconds of the missed part are played sped up instead of skipped.
     */
    public static void piece(class_6880<class_3414> event, float volume, float startAt, boolean whole) {
        if (volume < 0.005f) return;
        // With startAt 4 s, 1.5 s is caught up and playback starts 2.5 s in; with startAt 1 s, all
        // of it is caught up and playback starts from the top.
        float late = whole && startAt >= SKIP_WORTH ? Math.min(startAt, SKIP_MAX) : 0f;
        Sound sound = new Sound(event.comp_349(), Math.min(1f, volume), 1f, false);
        sound.catchUp(late);
        // A remainder under MIN_INSIDE starts from the top.
        launch(sound, event.comp_349(), startAt - late);
        if (filmCues) FILM.add(sound);
        traced(sound);
        if (PROBE && startAt >= SKIP_WORTH) {
            Downfall.LOGGER.info("Film sound probe: {} is {} s late: it starts {} s in{}",
                    event.comp_349().method_14833(), String.format(Locale.ROOT, "%.2f", startAt),
                    String.format(Locale.ROOT, "%.2f", startAt - late >= MIN_INSIDE ? startAt - late : 0f),
                    late > 0 ? " and catches " + late + " s up" : "");
        }
    }

    /** The build-up with the default riser and suck sounds. */
    public static void buildUp(float filmSeconds, float volume) {
        buildUp(ModSounds.FILM_RISER, ModSounds.FILM_SUCK, filmSeconds, volume);
    }

    /** Plays nothing. */
    public static void buildUp(class_6880<class_3414> riser, class_6880<class_3414> suck, float filmSeconds, float volume) {
    }

    /**
     * A lead-in whose {@code peak} lands {@code filmSeconds} of film from now: the pitch is
     * raised (up to double) when there is less time than the peak needs, and the cue is
     * delayed when there is more.
     */
    public static void leadIn(class_6880<class_3414> event, float peak, float volume, float filmSeconds) {
        float real = filmSeconds / speed;
        // Peak 2 s with 1 s of real time gives pitch 2 and no delay; with 4 s, pitch 1 and a delay
        // of 40 ticks. real is kept at 0.05 or more so the division stays finite.
        float pitch = class_3532.method_15363(peak / Math.max(real, 0.05f), 1f, 2f);
        int delay = Math.max(0, Math.round((real - peak / pitch) * 20f));
        cue(event.comp_349(), Math.min(1f, volume), pitch, delay, true);
    }

    /** Fade out every film sound still playing, except lead-ins. */
    public static void duck() {
        for (Sound sound : FILM) {
            // Lead-ins are left alone so their peak still lands.
            if (!sound.leadIn && !sound.method_4793()) fadeOut(sound, 3);
        }
    }

    /** A song, not tracked with the film's sounds; returned so the caller can lead it. */
    public static Sound song(class_6880<class_3414> event, float volume) {
        return song(event, volume, 0f);
    }

    /**
     * The volume is clamped to 0..1; songs never join FILM or LOOPS, so duck() and endFilm() leave
     * them playing.
     */
    public static Sound song(class_6880<class_3414> event, float volume, float startAt) {
        Sound sound = new Sound(event.comp_349(), class_3532.method_15363(volume, 0f, 1f), 1f, false);
        launch(sound, event.comp_349(), startAt);
        traced(sound);
        return sound;
    }

    /** A loop. Returned so its fade-out can be cued. */
    public static Sound loop(class_6880<class_3414> event, float volume, float pitch) {
        return loop(event.comp_349(), volume, pitch);
    }

    /** A loop; faded out when the film ends. */
    public static Sound loop(class_3414 event, float volume, float pitch) {
        // Every loop joins LOOPS whatever filmCues says.
        Sound sound = new Sound(event, Math.min(1f, volume), pitch, true);
        launch(sound, event);
        LOOPS.add(sound);
        traced(sound);
        return sound;
    }

    /* ----- cues ----- */

    /**
     * Play a sound, layered per its cue sheet. A sound without a sheet is one voice.
     */
    private static void cue(class_3414 event, float volume, float pitch, int extraDelay, boolean leadIn) {
        List<SoundCues.Layer> layers = SoundCues.get(event.method_14833());
        // Read now, because the layers may start ticks later, after filmCues has changed.
        boolean film = filmCues;
        if (layers == null) {
            later(extraDelay, () -> start(event, volume, pitch, -1, 0, film, leadIn));
            return;
        }
        for (SoundCues.Layer layer : layers) {
            // Layer delays are film seconds turned into ticks: 0.5 s at speed 2 is 5 ticks.
            // extraDelay is already in ticks.
            int delay = extraDelay + Math.round(layer.delay() * 20f / speed);
            // Stop and fade are real seconds: 0.5 s is 10 ticks. A negative stop means none, and
            // so does one that rounds to 0, since start() only applies stop > 0.
            int stop = layer.stop() < 0 ? -1 : Math.round(layer.stop() * 20f);
            int fade = Math.max(1, Math.round(layer.fade() * 20f));
            later(delay, () -> start(layer.event(), volume * layer.volume(), pitch * layer.pitch(),
                    stop, fade, film, leadIn));
        }
    }

    /**
     * Run {@code action} after {@code ticks} calls of {@link #tick()}, or now if none.
     */
    private static void later(int ticks, Runnable action) {
        // The cue is tagged with filmCues as it is now, which endFilm(true) uses to drop it.
        if (ticks <= 0) action.run();
        else PENDING.add(new Pending(action, filmCues, new int[]{ticks}));
    }

    /**
     * Start one voice of a cue, dropped when too quiet to hear.
     */
    private static void start(class_3414 event, float volume, float pitch, int stop, int fade, boolean film, boolean leadIn) {
        if (volume < 0.005f) return;
        Sound sound = new Sound(event, Math.min(1f, volume), pitch, false);
        sound.leadIn = leadIn;
        if (stop > 0) sound.stopAfter(stop, fade);
        launch(sound, event);
        if (film) FILM.add(sound);
        traced(sound);
    }

    private static void fadeOut(Sound sound, int fade) {
        // TRACE is read once so the check and the call see the same listener.
        Trace to = TRACE;
        Integer id = TRACED.get(sound);
        if (to != null && id != null) to.fadeOut(id, fade);
        sound.fadeOut(fade);
    }

    /* ----- the trace ----- */

    public static void trace(@Nullable Trace listener) {
        // Ids restart at 0 for each new listener.
        TRACE = listener;
        TRACED.clear();
    }

    @Nullable
    private static Trace TRACE;
    private static final Map<Sound, Integer> TRACED = new IdentityHashMap<>();

    private static void traced(Sound sound) {
        Trace to = TRACE;
        // When method_4776() is null there is no file to name, so the sound gets no id and a later
        // fade of it is not reported.
        if (to == null || sound.method_4776() == null) return;
        class_2960 file = sound.method_4776().method_4766();
        // Ids run 0, 1, 2… and stay unique until trace() clears the map; the map is keyed by
        // instance identity.
        int id = TRACED.size();
        TRACED.put(sound, id);
        to.start(id, file.method_12836() + ":" + file.method_12832(),
                sound.method_4781(), sound.method_4782(), sound.method_4786(), sound.stopAt, sound.stopFade);
    }

    /* ----- asking for a sound, and hearing back what happened to it ----- */

    /** The shortest offset, in seconds, worth starting a sound part-way in; less starts from the top. */
    private static final float MIN_INSIDE = 0.12f;
    /** How late, in seconds, a start must be before it is caught up. */
    private static final float SKIP_WORTH = 0.03f;
    /** The most seconds of a late start that are caught up sped up rather than skipped. */
    private static final float SKIP_MAX = 1.5f;
    /** Seconds gained per real second while catching up. */
    private static final float SKIP_RATE = 0.04f;

    /** Log what OpenAL made of film sounds, turned on by the {@code downfall.debug.sound} property. */
    private static final boolean PROBE = Boolean.getBoolean("downfall.debug.sound");
    private static float startInside;
    private static final List<Pending> PROBES = new ArrayList<>();
    /** Sounds still being looked for each tick until they are found playing, or the look gives up. */
    private static final List<Runnable> STARTING = new ArrayList<>();

    /** The probe lines gathered so far. */
    private static final List<String> PROBED = Collections.synchronizedList(new ArrayList<>());

    /** The offset in seconds for the sound being started right now; cleared once read. */
    public static float takeStartInside() {
        float seconds = startInside;
        startInside = 0f;
        return seconds;
    }

    /** A copy of every probe line so far. */
    public static List<String> probed() {
        // The copy iterates the list, while lines are added from the audio thread, so it holds the
        // list's lock.
        synchronized (PROBED) {
            return new ArrayList<>(PROBED);
        }
    }

    /**
     * Read back the source's state, channels, direct-channel setting, gain, pitch and the
     * device's HRTF status on the audio thread, and record them.
     */
    private static void probe(class_4235.class_4236 handle, class_2960 id, float inside) {
        handle.method_19735(channel -> {
            try {
                int source = ((ChannelAccessor) channel).downfall$source();
                int state = AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE);
                int buffer = AL10.alGetSourcei(source, AL10.AL_BUFFER);
                int channels = buffer == 0 ? 0 : AL10.alGetBufferi(buffer, AL10.AL_CHANNELS);
                long device = ALC10.alcGetContextsDevice(ALC10.alcGetCurrentContext());
                String line = String.format(Locale.ROOT,
                        "%s state=%s channels=%d direct=%d gain=%.3f pitch=%.3f hrtf=%d inside=%.2f", id,
                        state == AL10.AL_PLAYING ? "playing" : Integer.toHexString(state),
                        channels,
                        AL10.alGetSourcei(source, AL_DIRECT_CHANNELS_SOFT),
                        AL10.alGetSourcef(source, AL10.AL_GAIN),
                        AL10.alGetSourcef(source, AL10.AL_PITCH),
                        ALC10.alcGetInteger(device, org.lwjgl.openal.SOFTHRTF.ALC_HRTF_STATUS_SOFT),
                        inside);
                // Clears any error these queries left, so the next alGetError check, such as the
                // one after the direct-channel request, does not see it.
                AL10.alGetError();
                PROBED.add(line);
                Downfall.LOGGER.info("Film sound probe: {}", line);
            } catch (RuntimeException | LinkageError e) {
                Downfall.LOGGER.warn("Film sound probe failed: {}", e.toString());
            }
        });
    }

    /** Voice and effect paths that are sent to the speakers as they are. */
    private static final Set<String> VOICES = Set.of(
            "guillotine.full", "vulcan.full", "zero.full", "neutron.full",
            "unit01.beam_world", "unit01.beam_unit", "unit01.beam_second", "unit01.roar_eva",
            "unit01.beam_panic", "unit01.berserk", "unit01.self_destruct", "unit01.cross",
            "unit01.punch_1", "unit01.punch_2", "unit01.punch_3",
            "unit01.stab_1", "unit01.stab_2", "unit01.stab_3",
            "unit01.armor_1", "unit01.armor_2", "unit01.armor_3", "unit01.armor_4", "unit01.armor_5");

    private static boolean untouched(class_3414 event) {
        class_2960 id = event.method_14833();
        // Only sounds in the downfall namespace are sent straight to the speakers.
        if (!"downfall".equals(id.method_12836())) return false;
        return id.method_12832().equals("unit01.song")
                || id.method_12832().startsWith("unit01.film_")
                || VOICES.contains(id.method_12832());
    }

    private static boolean untouchedLogged;
    private static final int AL_DIRECT_CHANNELS_SOFT = 0x1033;
    private static final int AL_REMIX_UNMATCHED_SOFT = 0x0002;

    private static void launch(Sound sound, class_3414 event) {
        launch(sound, event, 0f);
    }

    private static void launch(Sound sound, class_3414 event, float startAt) {
        // The offset is only held while the sound manager starts the sound; see takeStartInside().
        startInside = startAt >= MIN_INSIDE ? startAt : 0f;
        try {
            class_310.method_1551().method_1483().method_4873(sound);
        } finally {
            // Cleared even if starting throws, so the offset never carries over to a sound started
            // later.
            startInside = 0f;
        }
        if (!untouched(event)) return;
        try {
            class_1140 engine = ((SoundManagerAccessor)
                    class_310.method_1551().method_1483()).downfall$soundEngine();
            class_4235.class_4236 handle = ((SoundEngineAccessor) engine).downfall$instanceToChannel().get(sound);
            if (handle == null) return; // no channel was given to it
            // Ask OpenAL to send the stereo straight to the speakers, unspatialised.
            handle.method_19735(channel -> {
                try {
                    if (!AL10.alIsExtensionPresent("AL_SOFT_direct_channels")) return;
                    int source = ((ChannelAccessor) channel).downfall$source();
                    boolean remix = AL10.alIsExtensionPresent("AL_SOFT_direct_channels_remix");
                    // Asks for the remix mode when that extension is present, and for 1 otherwise.
                    AL10.alSourcei(source, AL_DIRECT_CHANNELS_SOFT, remix ? AL_REMIX_UNMATCHED_SOFT : 1);
                    int error = AL10.alGetError();
                    // Logged once, and again whenever there is an error.
                    if (!untouchedLogged || error != 0) {
                        untouchedLogged = true;
                        Downfall.LOGGER.info("Film sound {}: stereo straight to the speakers"
                                        + " (direct channels {}, OpenAL {}{})",
                                event.method_14833(),
                                AL10.alGetSourcei(source, AL_DIRECT_CHANNELS_SOFT),
                                AL10.alGetString(AL10.AL_VERSION),
                                error == 0 ? "" : ", error " + error);
                    }
                } catch (RuntimeException | LinkageError e) {
                    if (!untouchedLogged) {
                        untouchedLogged = true;
                        Downfall.LOGGER.warn("Film sound: could not ask for direct channels"
                                + " ({}); it plays as any stereo sound", e.toString());
                    }
                }
            });
            if (PROBE) {
                // Read the source's state back a few times after it starts.
                class_2960 id = event.method_14833();
                float inside = startAt >= MIN_INSIDE ? startAt : 0f;
                // Probes are not film cues, so endFilm() never drops them. The first reads back
                // after 40 ticks.
                PROBES.add(new Pending(() -> probe(handle, id, inside), false, new int[]{40}));
                if (sound.behind > 0) PROBES.add(new Pending(() -> probe(handle, id, inside), false,
                        new int[]{Math.round(sound.behind / SKIP_RATE * 20f) + 60}));
                if (inside > 5f) PROBES.add(new Pending(() -> probe(handle, id, inside), false, new int[]{120}));
                // How long until the source is actually playing, and with it how far into
                // what is queued.
                long asked = System.nanoTime();
                boolean[] found = new boolean[1];
                int[] looks = new int[1];
                // An anonymous class, so the look can remove itself through this.
                STARTING.add(new Runnable() {
                    @Override
                    public void run() {
                        // Gives up after 200 looks; removing itself is fine because tick() runs
                        // over a copy.
                        if (found[0] || ++looks[0] > 200) {
                            STARTING.remove(this);
                            return;
                        }
                        handle.method_19735(channel -> {
                            int source = ((ChannelAccessor) channel).downfall$source();
                            // Checked again because the check runs later on the audio thread, and
                            // several may be queued before the first one finds the source playing.
                            if (!found[0]
                                    && AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE)
                                    == AL10.AL_PLAYING) {
                                found[0] = true;
                                long since = (System.nanoTime() - asked) / 1_000_000;
                                int buffer = AL10.alGetSourcei(source, AL10.AL_BUFFER);
                                int rate = buffer == 0 ? 0 : AL10.alGetBufferi(buffer, AL10.AL_FREQUENCY);
                                // Samples played over the buffer's rate: 22050 at 44100 Hz is 500
                                // ms; -1 when there is no rate.
                                long played = rate == 0 ? -1 : 1000L * AL10.alGetSourcei(source, AL11.AL_SAMPLE_OFFSET) / rate;
                                Downfall.LOGGER.info("Film sound probe: {} found playing {} ms after it was asked for,"
                                        + " {} ms into what is queued (started {} s in)",
                                        id, since, played, String.format(Locale.ROOT, "%.2f", inside));
                            }
                        });
                    }
                });
            }
        } catch (RuntimeException | LinkageError e) {
            if (!untouchedLogged) {
                untouchedLogged = true;
                Downfall.LOGGER.warn("Film sound: no way to its channel ({}); it plays as any stereo sound",
                        e.toString());
            }
        }
    }

    /** Advance pending cues and probes by one tick, unless the game is paused. */
    public static void tick() {
        // While paused no countdown moves, so delays and probes are held, not skipped.
        if (class_310.method_1551().method_1493()) return;
        // Due cues are run after the loop, so the loop over PENDING is not disturbed by anything
        // the actions do.
        List<Pending> due = new ArrayList<>();
        Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            Pending pending = it.next();
            // A cue queued with N ticks runs on the Nth call.
            if (--pending.ticks()[0] <= 0) {
                it.remove();
                due.add(pending);
            }
        }
        for (Pending pending : due) pending.action().run();
        Iterator<Pending> pi = PROBES.iterator();
        while (pi.hasNext()) {
            Pending pending = pi.next();
            if (--pending.ticks()[0] <= 0) {
                pi.remove();
                pending.action().run();
            }
        }
        // Runs over a copy because each look may remove itself from STARTING.
        for (Runnable look : new ArrayList<>(STARTING)) look.run();
        FILM.removeIf(Sound::method_4793);
    }

    /** Fade the loops out; when {@code cut}, also drop pending film cues and fade the film's sounds. */
    public static void endFilm(boolean cut) {
        // Loops fade over 10 ticks, the film's other sounds over 6.
        for (Sound sound : LOOPS) fadeOut(sound, 10);
        LOOPS.clear();
        if (cut) {
            // Only cues tagged as film are dropped; others still play when due.
            PENDING.removeIf(Pending::film);
            for (Sound sound : FILM) {
                fadeOut(sound, 6);
            }
        }
        // Cleared even when not cut: those sounds play on, but duck() and a later cut no longer
        // fade them.
        FILM.clear();
    }

    public static void clear() {
        endFilm(true);
        // Unlike endFilm, this also drops cues that are not tagged as film.
        PENDING.clear();
    }
}
