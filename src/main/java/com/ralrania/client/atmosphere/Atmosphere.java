package com.ralrania.client.atmosphere;

import com.ralrania.Downfall;
import com.ralrania.client.ClientConfig;
import com.ralrania.client.compat.ShaderCompat;
import com.ralrania.client.render.Textures;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.skill.Skill;

import javax.annotation.Nullable;

import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_1937;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_5636;
import net.minecraft.class_6367;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;

/**
 * Shared state and gates for the atmosphere: one place that decides whether
 * Downfall draws the sky, the clouds, both, or nothing. Everything else in
 * this package asks here.
 *
 * <p>Under a shader pack the own sky stays off, and the clouds are drawn only
 * when the settings ask for them there. {@link CloudRenderer#marched()} tells
 * whether the cloud deck was actually drawn this frame.</p>
 */
public final class Atmosphere {
    /** The radius, in blocks, of the sphere the sky is traced on. */
    public static final float CURVATURE = 160_000f;
    /** The horizon height used when no level is loaded. */
    public static final float SEA_LEVEL = 63f;

    /** The level's projection matrix for this frame. */
    private static final Matrix4f LEVEL_PROJECTION = new Matrix4f();
    /** The level's view matrix for this frame. */
    private static final Matrix4f LEVEL_VIEW = new Matrix4f();

    /**
     * A fixed cloud coverage, or -1 to let the weather govern (see
     * {@link #coverage}). Only held while cinematic overrides are on.
     */
    private static float heldCoverage = -1f;

    /** Failure count; after three the atmosphere stays off until cleared. */
    private static int failures;
    /**
     * Time of the latest failure. For ten seconds after any failure the atmosphere stays off, even
     * before the limit of three is reached.
     */
    private static long failedAt;
    /** Whether the one-time shader-pack notice went out. */
    private static boolean toldShaderPack;

    /** Holds a fixed coverage, or drops it when cinematic overrides are off. */
    static void holdCoverage(float value) {
        // A value is kept only while cinematic overrides are on. Otherwise -1 is stored, so
        // coverage() follows the weather again.
        heldCoverage = settings().cinematicOverrides ? value : -1f;
    }

    private Atmosphere() {
    }

    public static ClientConfig.SkySettings settings() {
        return ClientConfig.get().sky;
    }

    /** One preset: a quality value's full bundle of marcher settings. */
    public record Quality(float steps, float lightSteps, float reach, boolean detail, float resolution) {
    }

    /** What one quality value costs, lightest first. */
    private static final Quality[] PRESETS = {
            new Quality(40f, 3f, 6000f, false, 0.25f),
            new Quality(56f, 4f, 10000f, true, 0.34f),
            new Quality(72f, 5f, 16000f, true, 0.5f),
            new Quality(104f, 6f, 24000f, true, 0.5f),
    };

    /** How many quality steps the adaptive mode is currently holding down. */
    private static int autoDrop;
    /** Seconds of sustained frame rate driving the adaptive mode. */
    private static int slowSeconds;
    /**
     * Consecutive seconds at or above the quick rate. Any slower second resets it to zero.
     */
    private static int fastSeconds;

    /** Seconds since the adaptive mode last raised the quality. */
    private static int sinceRaise = 1000;
    /** Seconds left during which the adaptive mode may not raise the quality. */
    private static int holdSeconds;
    /**
     * Counts calls from tick(). Only every twentieth call runs the clock, which is one second at
     * the game's twenty ticks a second.
     */
    private static int secondTicks;
    /** Set by test runs through the downfall.test.only system property. */
    private static final boolean TESTING = System.getProperty("downfall.test.only") != null;
    /** Copy of the main target's depth after the land was drawn. */
    @Nullable
    private static class_276 landDepth;

    /**
     * The adaptive quality clock, run once a second. Three seconds under forty
     * frames a second drop one preset step; ten seconds at or above the quick
     * rate (55 with vsync, otherwise nine tenths of the cap, at most 75) raise
     * one back. A drop within thirty seconds of a raise holds further raises
     * back for five minutes.
     */
    private static void autoQuality() {
        // Turning the adaptive mode off, or running under test, clears any drop and hold at once.
        // The configured quality then applies immediately.
        if (!settings().autoQuality || TESTING) {
            autoDrop = 0;
            holdSeconds = 0;
            return;
        }
        if (++secondTicks < 20) {
            return;
        }
        secondTicks = 0;
        class_310 mc = class_310.method_1551();
        // Only counts while the window is focused, the game unpaused, the frame
        // rate capped at 50 or more and the clouds drawn
        int cap = mc.method_22683().method_16000();
        if (mc.method_1493() || !mc.method_1569() || cap < 50 || !cloudsEnabled()) {
            slowSeconds = 0;
            fastSeconds = 0;
            return;
        }
        // Capped at 1000, which is also its start value, so a raise that never happened reads as
        // long ago and the counter cannot overflow.
        sinceRaise = Math.min(sinceRaise + 1, 1000);
        holdSeconds = Math.max(0, holdSeconds - 1);
        int fps = mc.method_47599();
        // Integer arithmetic: a cap of 60 gives 54 and a cap of 55 gives 49. A cap of 120 gives
        // 108, which is clamped to 75.
        int quick = mc.field_1690.method_42433().method_41753() ? 55 : Math.min(75, cap * 9 / 10);
        slowSeconds = fps < 40 ? slowSeconds + 1 : 0;
        fastSeconds = fps >= quick ? fastSeconds + 1 : 0;
        // A drop only happens while the effective quality is above zero, so this path never pushes
        // it below the lightest preset.
        if (slowSeconds >= 3 && settings().quality - autoDrop > 0) {
            autoDrop++;
            slowSeconds = 0;
            fastSeconds = 0;
            // A drop right after a raise: hold the quality down for five minutes so
            // it does not climb back and drop again at once
            if (sinceRaise <= 30) {
                holdSeconds = 300;
            }
            log("Frames slow ({} a second): the clouds' quality down to {}", fps, settings().quality - autoDrop);
        } else if (fastSeconds >= 10 && autoDrop > 0 && holdSeconds == 0) {
            autoDrop--;
            fastSeconds = 0;
            sinceRaise = 0;
            log("Frames quick again ({} a second): the clouds' quality back up to {}", fps, settings().quality - autoDrop);
        }
    }

    /**
     * The preset in force, after the adaptive drop, with the cloud distance
     * and resolution settings applied on top.
     */
    static Quality quality() {
        ClientConfig.SkySettings s = settings();
        // The quality ladder the adaptive mode climbs, clamped to what exists
        Quality q = PRESETS[Math.max(0, Math.min(PRESETS.length - 1, s.quality - autoDrop))];
        // Preset 2 at cloudDistance 0.1 reaches 16000 * 0.25 = 4000 blocks. Resolution 0.5 times a
        // setting of 0.2 gives 0.1, which is raised to 0.15.
        return new Quality(q.steps(), q.lightSteps(),
                q.reach() * Math.max(0.25f, s.cloudDistance),
                q.detail(), Math.max(0.15f, Math.min(1f, q.resolution() * s.resolution)));
    }

    /**
     * Records the level's projection matrix; this also starts a new frame for
     * the atmosphere and the cloud renderer.
     */
    public static void levelProjection(Matrix4fc projection) {
        // The matrix is stored before the new frame starts. The frame boundary comes from this
        // once-a-frame call.
        LEVEL_PROJECTION.set(projection);
        AtmosFrame.newFrame();
        CloudRenderer.newFrame();
    }

    /**
     * Returns the live matrix, which is rewritten every frame, not a copy.
     */
    static Matrix4f levelProjection() {
        return LEVEL_PROJECTION;
    }

    /** Records the level's view matrix. */
    public static void levelView(Matrix4fc view) {
        LEVEL_VIEW.set(view);
    }

    static Matrix4f levelView() {
        return LEVEL_VIEW;
    }

    /**
     * Whether the player is under this sky this frame: overworld, and not
     * throttled after a failure.
     */
    static boolean enabled() {
        // After one or two failures the atmosphere is retried ten seconds after the latest one.
        // The third failure keeps it off until clear() resets the count.
        if (failures >= 3 || (failures > 0 && System.currentTimeMillis() - failedAt < 10_000L)) {
            return false;
        }
        class_638 level = class_310.method_1551().field_1687;
        return level != null && level.method_27983() == class_1937.field_25179;
    }

    /** Own sky on top of the game's. */
    public static boolean skyEnabled() {
        return enabled() && settings().customSky;
    }

    /** Clouds from the deck marcher. */
    public static boolean cloudsEnabled() {
        // Under a shader pack the clouds also need shaderPackClouds.
        return enabled() && settings().clouds && (!ShaderCompat.shadersOn() || settings().shaderPackClouds);
    }

    /** Whether the marched deck stands in for the game's flat clouds. */
    public static boolean replacesVanillaClouds() {
        return cloudsEnabled();
    }

    /**
     * Whether the game's sun and moon are replaced this frame: only while the
     * own sky is on and a shader pack is active.
     */
    public static boolean replacesVanillaSunAndMoon() {
        return skyEnabled() && ShaderCompat.shadersOn();
    }

    /** Partial tick for render-time sampling. */
    private static float partialTick() {
        return class_310.method_1551().method_60646().method_60637(false);
    }

    /**
     * Should vanilla's own cloud layer stop drawing this frame? Only if the
     * deck drew its marched frame, so the sky never loses its clouds.
     */
    public static boolean cancelVanillaClouds() {
        return replacesVanillaClouds() && CloudRenderer.marched();
    }

    /**
     * The sky hook: draws the own sky, the black hole and, if on, the clouds.
     * {@code foggy} carries the game's own verdict; a foggy sky, a shader pack
     * or a camera that cannot see the sky leaves the game's sky alone.
     *
     * @return whether the own sky was drawn
     */
    public static boolean renderSky(Runnable gameSkyFog, boolean foggy) {
        class_310 mc = class_310.method_1551();
        // Every false return leaves the game to draw its own sky this frame.
        if (foggy || ShaderCompat.shadersOn() || !skyEnabled() || !clearSky(mc)) {
            return false;
        }
        try {
            AtmosPipelines.ensure();
            // The game's sky fog is set up before prepare, so it still applies when prepare
            // declines.
            gameSkyFog.run();
            if (!AtmosFrame.prepare(partialTick(), true, false)) {
                return false;
            }
            CloudLayers.update(settings().quality, AtmosFrame.camera);
            CelestialSky.dome();
            CelestialSky.bodies(false);
            BlackHoleSky.draw(0);
            if (cloudsEnabled()) {
                CloudRenderer.march(0);
                CloudRenderer.background();
            }
        } catch (RuntimeException e) {
            fail(e);
            return false;
        } finally {
            // Runs on every path, including the early false from prepare and failures.
            AtmosGl.done();
        }
        return true;
    }

    /** Whether a sky would show at this camera: not in lava or powder snow, not blind or in darkness. */
    private static boolean clearSky(class_310 mc) {
        class_4184 camera = mc.field_1773.method_19418();
        class_5636 fog = camera.method_19334();
        if (fog == class_5636.field_27887 || fog == class_5636.field_27885) {
            return false;
        }
        return !(camera.method_19331() instanceof class_1309 living
                && (living.method_6059(class_1294.field_5919) || living.method_6059(class_1294.field_38092)));
    }

    /**
     * After the game's own sky: when the own sky is off and no shader pack is
     * active, draws the black hole and the clouds over the game's sky, unless
     * the deck was already marched this frame.
     */
    public static void afterGameSky() {
        // When the own sky is on, renderSky already drew the hole and the clouds, so this pass
        // would only draw them twice.
        if (ShaderCompat.shadersOn() || skyEnabled() || CloudRenderer.marched() || (!cloudsEnabled() && !BlackHoleSky.active())) {
            return;
        }
        try {
            AtmosPipelines.ensure();
            if (!AtmosFrame.prepare(partialTick(), true, false)) {
                return;
            }
            // The hole draws first, the clouds over it
            BlackHoleSky.draw(0);
            // With clouds off, only the hole draws. Returning here still reaches the finally
            // block.
            if (!cloudsEnabled()) {
                return;
            }
            CloudLayers.update(settings().quality, AtmosFrame.camera);
            CloudRenderer.march(0);
            CloudRenderer.background();
        } catch (RuntimeException e) {
            fail(e);
        } finally {
            AtmosGl.done();
        }
    }

    /**
     * After the land: copies the main target's depth into a scratch target,
     * sized to match the main target, and hands it to the cloud renderer to
     * draw the clouds that stand in front of the land.
     */
    public static void afterLand() {
        if (ShaderCompat.shadersOn() || !CloudRenderer.marched()) {
            return;
        }
        try {
            class_276 main = class_310.method_1551().method_1522();
            // The scratch target is made on first use and resized only when the main target's size
            // changes, not rebuilt each frame.
            if (landDepth == null) {
                landDepth = new class_6367(main.field_1482, main.field_1481, true, class_310.field_1703);
            } else if (landDepth.field_1482 != main.field_1482 || landDepth.field_1481 != main.field_1481) {
                landDepth.method_1234(main.field_1482, main.field_1481, class_310.field_1703);
            }
            landDepth.method_29329(main);
            CloudRenderer.inFront(landDepth.method_30278());
        } catch (RuntimeException e) {
            fail(e);
        } finally {
            AtmosGl.done();
        }
    }

    /**
     * failures < 3 tells the cloud renderer whether a retry will follow.
     */
    private static void fail(RuntimeException e) {
        failures++;
        failedAt = System.currentTimeMillis();
        CloudRenderer.failed(e, failures < 3);
        try {
            CloudRenderer.release();
            CelestialSky.release();
            BlackHoleSky.release();
            // A failure while releasing is swallowed, so nothing escapes into the render hook that
            // called fail.
            AtmosPipelines.release();
        } catch (RuntimeException ignored) {
            // best effort; stopping is the point
        }
    }

    /** The per-tick, non-rendering work. */
    public static void tick() {
        Disturbances.tick();
        SkyEvents.tick();
        CloudMovers.tick();
        CloudFlashes.tick();
        AtmosphereSounds.tick();
        WeaponSkies.tick();
        // Synced every tick, so a settings change to the clouds reaches the Distant Horizons side
        // within one tick.
        DistantHorizonsDepth.syncClouds(cloudsEnabled());
        autoQuality();
    }

    /**
     * Back to calm: the renderers release their GPU objects, the failure count
     * and held coverage reset, and the sky state is cleared. Runs on the
     * client thread; other callers hand it over.
     */
    public static void clear() {
        class_310 mc = class_310.method_1551();
        // Calls from other threads are posted to the client thread and return at once, so the
        // reset happens later.
        if (!mc.method_18854()) {
            mc.execute(Atmosphere::clear);
            return;
        }
        // Resetting the count lifts the permanent stop after three failures.
        failures = 0;
        heldCoverage = -1f;
        CloudRenderer.release();
        CelestialSky.release();
        CloudNoise.release();
        AtmosFrame.release();
        AtmosPipelines.release();
        // Nulled so that afterLand builds a fresh scratch target.
        if (landDepth != null) {
            landDepth.method_1238();
            landDepth = null;
        }
        CloudLights.clear();
        Disturbances.clear();
        SkyEvents.clear();
        AtmosphereSounds.clear();
        CloudMovers.clear();
        CloudFlashes.clear();
        WeaponSkies.clear();
        CloudField.reload();
        // Re-arms the one-time shader-pack notice.
        toldShaderPack = false;
    }

    /**
     * The marched cloud coverage: 0.44 in clear weather, rising with rain and
     * thunder, or the held value. The black hole's clearing pulls it toward
     * 0.16 and its stream cover toward 0.33.
     */
    static float coverage(float rain, float thunder) {
        // Clear weather gives 0.44, full rain 0.68, and full rain with thunder 0.86. A held
        // coverage replaces the weather entirely.
        float base = heldCoverage >= 0f ? heldCoverage : 0.44f + 0.24f * rain + 0.18f * thunder;
        float clear = BlackHoleSky.clearing();
        if (clear > 0f) {
            // A clearing of 0.5 takes 0.86 to 0.86 + (0.16 - 0.86) * 0.5 = 0.51.
            base += (0.16f - base) * clear;
        }
        // A stream cover of 0 leaves the value unchanged. A stream cover of 1 gives exactly 0.33.
        return base + (0.33f - base) * BlackHoleSky.streamCover();
    }

    /**
     * The haze distance: 11000 blocks in clear weather, halved in full rain,
     * scaled by the haze setting.
     */
    static float hazeDistance() {
        class_638 level = class_310.method_1551().field_1687;
        float rain = level == null ? 0f : level.method_8430(partialTick());
        // Full rain at haze 1 gives 5500 blocks. Haze is floored at 0.2, so clear weather reaches
        // at most 55000 blocks.
        return 11_000f * (1f - 0.5f * rain) / Math.max(0.2f, settings().haze);
    }

    /** The altitude where space begins: 1600 blocks over the cloud height. */
    static float spaceAltitude() {
        return CloudLayers.cloudHeight() + 1_600f;
    }

    /** Where the dome's horizon line sits: the level's horizon height, or the default without a level. */
    static float horizonHeight() {
        class_638 level = class_310.method_1551().field_1687;
        return level == null ? SEA_LEVEL : (float) level.method_28104().method_28105(level);
    }

    /** The fixed weather noise seed. */
    static float seed() {
        return 0f;
    }

    /** The moon is hidden while a moonfall strike is live. */
    static float moonVisible() {
        // Any single live moonfall hides the moon completely. There is no partial value.
        for (ClientStrike s : ClientStrikes.all()) {
            if (s.skill == Skill.MOONFALL) {
                return 0f;
            }
        }
        return 1f;
    }

    static class_2960 moonTexture() {
        return Textures.MOON;
    }

    static void log(String message, Object... args) {
        // Arguments fill the logger's {} placeholders in order.
        Downfall.LOGGER.info("[atmosphere] " + message, args);
    }

}
