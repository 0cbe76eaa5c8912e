/*
 * Routes every live client strike to the effect class for its skill, for four jobs: drawing, cues
 * on each tick, camera shake and the white flash. render fills one WorldCanvas with the five
 * batches and a copy of the land's depth, adds the effects that belong to no single strike, then
 * flushes the batches. tick keeps a high-water time for each strike id in LAST_CUE and advances it
 * only when that strike's clock moves forward. shake and flash add up what each strike contributes
 * and cap the sum. The batches, the depth copy, the cue map and the failure flag persist across
 * frames and ticks.
 */
package com.ralrania.client.render;

import com.ralrania.Downfall;
import com.ralrania.client.atmosphere.Atmosphere;
import com.ralrania.client.atmosphere.SkyEvents;
import com.ralrania.client.compat.DistantHorizonsView;
import com.ralrania.client.film.ClarkeSong;
import com.ralrania.client.film.ClarkeSounds;
import com.ralrania.client.film.Film;
import com.ralrania.client.film.FilmPlayer;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.film.Frame;
import com.ralrania.client.render.fx.AbsoluteZeroFx;
import com.ralrania.client.render.fx.AtlasFx;
import com.ralrania.client.render.fx.Blasts;
import com.ralrania.client.render.fx.ClarkeFx;
import com.ralrania.client.render.fx.CoringBeamFx;
import com.ralrania.client.render.fx.FirstImpactFx;
import com.ralrania.client.render.fx.GuillotineFx;
import com.ralrania.client.render.fx.HeliosArrayFx;
import com.ralrania.client.render.fx.HorizonFx;
import com.ralrania.client.render.fx.JavelinFx;
import com.ralrania.client.render.fx.LastHourFx;
import com.ralrania.client.render.fx.MoonfallFx;
import com.ralrania.client.render.fx.NeutronPulseFx;
import com.ralrania.client.render.fx.PaleChoirFx;
import com.ralrania.client.render.fx.RainOfSunsFx;
import com.ralrania.client.render.fx.RamielFx;
import com.ralrania.client.render.fx.RiftFx;
import com.ralrania.client.render.fx.SunRayFx;
import com.ralrania.client.render.fx.ThirdImpactFx;
import com.ralrania.client.render.fx.ThunderheadFx;
import com.ralrania.client.render.fx.TsarBombaFx;
import com.ralrania.client.render.fx.VulcanFx;
import com.ralrania.client.solitude.MemoryPlayer;
import com.ralrania.client.solitude.MemoryRecorder;
import com.ralrania.client.solitude.SolitudeBody;
import com.ralrania.client.solitude.SolitudeDeform;
import com.ralrania.client.solitude.SolitudeEarth;
import com.ralrania.client.solitude.SolitudeFar;
import com.ralrania.client.solitude.SolitudeFragments;
import com.ralrania.client.solitude.SolitudeMotes;
import com.ralrania.client.solitude.SolitudeRealmFx;
import com.ralrania.client.solitude.SolitudeSong;
import com.ralrania.client.solitude.SolitudeStretch;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.client.unit01.Unit01Fx;
import com.ralrania.client.visor.VisorFx;
import com.ralrania.skill.Skill;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.ints.Int2FloatOpenHashMap;

import javax.annotation.Nullable;

import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_6367;

import org.joml.Matrix4f;

/**
 * Everything a strike puts into the world.
 *
 * Each effect is drawn from the strike's own time, so nothing here keeps its
 * own clock.
 *
 * Cues fire through a high-water mark instead: every stretch of time since the
 * strike was last ticked gets its cues exactly once.
 */
public final class WorldFx {

    /**
     * Five shared batches that render refills every frame; they are flushed together after all
     * drawing, in a fixed order that differs from the order they are declared in.
     */
    private static final FxBatch SOLID = new FxBatch("Downfall solids");
    private static final FxBatch CRYSTAL = new FxBatch("Downfall crystal");
    private static final FxBatch SMOKE = new FxBatch("Downfall smoke");
    private static final FxBatch LIGHT = new FxBatch("Downfall light");
    /** Billboards that read the land's depth. */
    private static final FxBatch VOLUME = new FxBatch("Downfall cloud");

    /** The land's depth for the volumes to read. */
    @Nullable
    private static class_276 landDepth;

    /** Strike id to the time its cues were last emitted. */
    private static final Int2FloatOpenHashMap LAST_CUE = new Int2FloatOpenHashMap();

    /** Set once rendering has thrown, so the failure does not repeat every frame. */
    private static boolean failed;

    /**
     * Holds only static state and entry points, so it is never instantiated.
     */
    private WorldFx() {}

    /**
     * Must be called once per frame with that frame's model-view matrix; every strike is drawn at
     * strike.time(partialTick), so effects move smoothly between ticks.
     */
    public static void render(float partialTick, Matrix4f modelView) {
        class_310 minecraft = class_310.method_1551();
        // Runs before the space-film and failure checks, so the far-land setting follows
        // SolitudeDeform even on frames that draw nothing else.
        DistantHorizonsView.hideFarLand(SolitudeDeform.hidesFarLand());
        Frame frame = FilmPlayer.currentFrame();
        Film film = FilmPlayer.film();
        // A space frame of a playing film replaces the whole world pass and returns first, so it
        // still draws after the failed flag has been set.
        if (frame != null && film != null && frame.space) {
            SpaceRenderer.render(film, frame, FilmPlayer.currentTime());
            return;
        }
        Atmosphere.afterLand();
        // Atmosphere.afterLand still runs after a failure; only the strike effects below are
        // switched off.
        if (failed) return;
        class_4184 camera = minecraft.field_1773.method_19418();
        try {
            CloudVolume.begin();
            SkinnedMesh.begin();
            class_276 main = minecraft.method_1522();
            // The depth copy is created lazily on first use and then reused; it is resized
            // whenever its dimensions stop matching the main target's, for example after a window
            // resize.
            if (landDepth == null) {
                landDepth = new class_6367(main.field_1482, main.field_1481, true, class_310.field_1703);
            } else if (landDepth.field_1482 != main.field_1482 || landDepth.field_1481 != main.field_1481) {
                landDepth.method_1234(main.field_1482, main.field_1481, class_310.field_1703);
            }
            // The realm clear happens before any strike is drawn, so everything drawn this frame
            // lands on the dark backdrop and not on the world.
            if (SolitudeRealmFx.inRealm()) {
                // Inside the realm the world behind is cleared to the realm's dark.
                main.method_1235(false);
                RenderSystem.clearColor(0.012F, 0.009F, 0.006F, 1.0F);
                RenderSystem.clear(16384, class_310.field_1703);
            }
            // One canvas per frame carries the batches, the depth texture, the matrix, the camera
            // and partialTick to every draw call below.
            WorldCanvas canvas = new WorldCanvas(SOLID, CRYSTAL, VOLUME, landDepth.method_30278(),
                SMOKE, LIGHT, modelView, camera, partialTick);
            for (ClientStrike strike : ClientStrikes.all()) {
                float t = strike.time(partialTick);
                switch (strike.skill) {
                    case CORING_BEAM -> CoringBeamFx.draw(canvas, strike, t);
                    case UNDERTOW -> HorizonFx.draw(canvas, strike, t);
                    case JAVELIN -> JavelinFx.draw(canvas, strike, t);
                    case RAIN_OF_SUNS -> RainOfSunsFx.draw(canvas, strike, t);
                    case SUN_RAY -> SunRayFx.draw(canvas, strike, t);
                    case NEUTRON_PULSE -> NeutronPulseFx.draw(canvas, strike, t);
                    case ATLAS_COLLAPSE -> AtlasFx.draw(canvas, strike, t);
                    case ABSOLUTE_ZERO -> AbsoluteZeroFx.draw(canvas, strike, t);
                    case HELIOS_ARRAY -> HeliosArrayFx.draw(canvas, strike, t);
                    case THUNDERHEAD -> ThunderheadFx.draw(canvas, strike, t);
                    case VULCAN -> VulcanFx.draw(canvas, strike, t);
                    case GUILLOTINE -> GuillotineFx.draw(canvas, strike, t);
                    case MOONFALL -> MoonfallFx.draw(canvas, strike, t);
                    case PALE_CHOIR -> PaleChoirFx.draw(canvas, strike, t);
                    case LAST_HOUR -> LastHourFx.draw(canvas, strike, t);
                    case RAMIEL -> RamielFx.draw(canvas, strike, t);
                    case TSAR_BOMBA -> TsarBombaFx.draw(canvas, strike, t);
                    case CLARKE -> ClarkeFx.draw(canvas, strike, t);
                    case FIRST_IMPACT -> FirstImpactFx.draw(canvas, strike, t);
                    case UNIT_01 -> Unit01Fx.draw(canvas, strike, t);
                    // Solitude is drawn by six classes in a fixed order, each given the same
                    // canvas, strike and time.
                    case SOLITUDE -> {
                        SolitudeDeform.draw(canvas, strike, t);
                        SolitudeMotes.draw(canvas, strike, t);
                        SolitudeBody.draw(canvas, strike, t);
                        SolitudeFragments.draw(canvas, strike, t);
                        SolitudeFar.draw(canvas, strike, t);
                        SolitudeEarth.draw(canvas, strike, t);
                    }
                    case THIRD_IMPACT -> ThirdImpactFx.drawStrike(canvas, strike, t);
                }
            }
            // Effects that are not tied to one strike's clock draw after all strikes, into the
            // same batches.
            SolitudeRealmFx.draw(canvas, partialTick);
            SolitudeBody.drawRealm(canvas);
            RiftFx.draw(canvas);
            ThirdImpactFx.draw(canvas);
            FirstImpactFx.draw(canvas);
            Blasts.draw(canvas);
            SkyEvents.draw(canvas);
            VisorFx.draw(canvas, partialTick);
            // The billows are flushed through the canvas before the batches themselves are
            // flushed, so whatever they add is still drawn this frame.
            canvas.billows.flush(canvas);
            if (canvas.models) {
                // Lighting is written only when some effect asked for models. The world clock is
                // taken modulo 24000 and divided by 20, so a clock of 30000 gives 6000 and then
                // 300.0; with no world loaded the value is 0.
                long time = minecraft.field_1687 != null ? minecraft.field_1687.method_8510() % 24000L : 0L;
                SpaceLighting.write(canvas.lighting, canvas.view(), time / 20.0F);
            }
            // When no volume billboard was queued the depth copy is skipped, so frames without
            // clouds pay nothing for it.
            if (!VOLUME.isEmpty()) {
                // Copy the land's depth for the volumes to read, then draw into the main target again.
                landDepth.method_29329(main);
                main.method_1235(false);
            }
            // Solids and crystal draw first, then the volumes that read the copied depth, then
            // smoke and light on top.
            SOLID.flush(false);
            CRYSTAL.flush(false);
            VOLUME.flush(false);
            SMOKE.flush(false);
            LIGHT.flush(false);
        } catch (RuntimeException e) {
            failed = true;
            SOLID.discard();
            CRYSTAL.discard();
            VOLUME.discard();
            SMOKE.discard();
            LIGHT.discard();
            Downfall.LOGGER.error("Strike effects failed to render; turning them off", e);
        }
    }

    /**
     * Called once per game tick; the cues here fire on tick boundaries, which is why strike time
     * is read with a partial tick of zero.
     */
    public static void tick() {
        boolean filming = FilmPlayer.isPlaying();
        for (ClientStrike strike : ClientStrikes.all()) {
            float now = strike.time(0.0F);
            // A strike with no entry yet gets a mark 0.05 behind its current time, so its first
            // tick covers a short stretch: at now = 2.0 that stretch runs from 1.95 to 2.0.
            float last = LAST_CUE.getOrDefault(strike.id, now - 0.05F);
            // When the strike's time stands still or goes back, no cues fire and the mark is left
            // alone. After a rewind, cues resume only once time passes the old mark again.
            if (now > last) {
                // Sounds follow the strike's playback speed.
                FilmSounds.speed(strike.params.speed());
                switch (strike.skill) {
                    case CORING_BEAM -> CoringBeamFx.cues(strike, last, now, filming);
                    case UNDERTOW -> HorizonFx.cues(strike, last, now, filming);
                    case JAVELIN -> JavelinFx.cues(strike, last, now, filming);
                    case RAIN_OF_SUNS -> RainOfSunsFx.cues(strike, last, now, filming);
                    case SUN_RAY -> SunRayFx.cues(strike, last, now, filming);
                    case NEUTRON_PULSE -> NeutronPulseFx.cues(strike, last, now, filming);
                    case ATLAS_COLLAPSE -> AtlasFx.cues(strike, last, now, filming);
                    case ABSOLUTE_ZERO -> AbsoluteZeroFx.cues(strike, last, now, filming);
                    case HELIOS_ARRAY -> HeliosArrayFx.cues(strike, last, now, filming);
                    case THUNDERHEAD -> ThunderheadFx.cues(strike, last, now, filming);
                    case VULCAN -> VulcanFx.cues(strike, last, now, filming);
                    case GUILLOTINE -> GuillotineFx.cues(strike, last, now, filming);
                    case MOONFALL -> MoonfallFx.cues(strike, last, now, filming);
                    case PALE_CHOIR -> PaleChoirFx.cues(strike, last, now, filming);
                    case LAST_HOUR -> LastHourFx.cues(strike, last, now, filming);
                    case RAMIEL -> RamielFx.cues(strike, last, now, filming);
                    case TSAR_BOMBA -> TsarBombaFx.cues(strike, last, now, filming);
                    // The song is cued even during a film, while the world sounds are left to the
                    // film itself.
                    case CLARKE -> {
                        ClarkeSong.cue(strike, last, now, filming);
                        // World cues only while no film is playing.
                        if (!filming) ClarkeSounds.worldCues(strike, last, now);
                    }
                    case FIRST_IMPACT -> FirstImpactFx.cues(strike, last, now, filming);
                    case UNIT_01 -> Unit01Fx.cues(strike, last, now, filming);
                    // Solitude works from the current time alone and ignores the last mark.
                    case SOLITUDE -> {
                        SolitudeSong.cue(strike, now);
                        SolitudeStretch.tick(strike, now);
                        SolitudeDeform.tick(strike, now);
                    }
                    case THIRD_IMPACT -> ThirdImpactFx.cues(strike, last, now, filming);
                }
                // Recorded only after the cues ran, so the next tick starts exactly where this one
                // ended and no stretch of time is cued twice.
                LAST_CUE.put(strike.id, now);
            }
            // Runs on every tick, even one where the strike's time did not advance.
            if (strike.skill == Skill.UNDERTOW) HorizonFx.tick(strike, now);
        }
        // Marks for strikes that no longer exist are dropped, so the map does not grow, and a
        // strike that later appears under the same id starts again with the 0.05 lead-in.
        LAST_CUE.keySet().removeIf(id -> ClientStrikes.get(id) == null);
        // These checks run after the strike loop on every tick, including ticks when no strike
        // exists.
        RiftFx.cues(0);
        ClarkeSong.check();
        SolitudeRealmFx.tick();
        MemoryRecorder.tick(class_310.method_1551());
        MemoryPlayer.tick();
        SolitudeSong.check();
        SolitudeStretch.check();
        SolitudeDeform.check();
    }

    /** Camera shake summed over all strikes and the rift, capped at 4. */
    public static float shake(float partialTick, class_243 camera) {
        // Solitude adds no shake; every other skill supplies its own shake from its time and the
        // camera position.
        float total = 0;
        for (ClientStrike strike : ClientStrikes.all()) {
            float t = strike.time(partialTick);
            total += switch (strike.skill) {
                case CORING_BEAM -> CoringBeamFx.shake(strike, t, camera);
                case UNDERTOW -> HorizonFx.shake(strike, t, camera);
                case JAVELIN -> JavelinFx.shake(strike, t, camera);
                case RAIN_OF_SUNS -> RainOfSunsFx.shake(strike, t, camera);
                case SUN_RAY -> SunRayFx.shake(strike, t, camera);
                case NEUTRON_PULSE -> NeutronPulseFx.shake(strike, t, camera);
                case ATLAS_COLLAPSE -> AtlasFx.shake(strike, t, camera);
                case ABSOLUTE_ZERO -> AbsoluteZeroFx.shake(strike, t, camera);
                case HELIOS_ARRAY -> HeliosArrayFx.shake(strike, t, camera);
                case THUNDERHEAD -> ThunderheadFx.shake(strike, t, camera);
                case VULCAN -> VulcanFx.shake(strike, t, camera);
                case GUILLOTINE -> GuillotineFx.shake(strike, t, camera);
                case MOONFALL -> MoonfallFx.shake(strike, t, camera);
                case PALE_CHOIR -> PaleChoirFx.shake(strike, t, camera);
                case LAST_HOUR -> LastHourFx.shake(strike, t, camera);
                case RAMIEL -> RamielFx.shake(strike, t, camera);
                case TSAR_BOMBA -> TsarBombaFx.shake(strike, t, camera);
                case CLARKE -> ClarkeFx.shake(strike, t, camera);
                case FIRST_IMPACT -> FirstImpactFx.shake(strike, t, camera);
                case UNIT_01 -> Unit01Fx.shake(strike, t, camera);
                case SOLITUDE -> 0.0F;
                case THIRD_IMPACT -> ThirdImpactFx.shake(strike, t, camera);
            };
        }
        total += RiftFx.shake(camera, partialTick);
        // The rift's share is added after all strikes, and only an upper cap applies: strikes
        // giving 2.5 and 1.0 plus a rift of 1.0 total 4.5, and 4 is returned.
        return Math.min(total, 4);
    }

    /** The world going white, summed over all strikes and capped at 1. */
    public static float flash(float partialTick, class_243 camera) {
        // Unlike shake, neither the rift nor Solitude nor Third Impact adds any flash here.
        float total = 0;
        for (ClientStrike strike : ClientStrikes.all()) {
            float t = strike.time(partialTick);
            total += switch (strike.skill) {
                case CORING_BEAM -> CoringBeamFx.flash(strike, t, camera);
                case UNDERTOW -> HorizonFx.flash(strike, t, camera);
                case JAVELIN -> JavelinFx.flash(strike, t, camera);
                case RAIN_OF_SUNS -> RainOfSunsFx.flash(strike, t, camera);
                case SUN_RAY -> SunRayFx.flash(strike, t, camera);
                case NEUTRON_PULSE -> NeutronPulseFx.flash(strike, t, camera);
                case ATLAS_COLLAPSE -> AtlasFx.flash(strike, t, camera);
                case ABSOLUTE_ZERO -> AbsoluteZeroFx.flash(strike, t, camera);
                case HELIOS_ARRAY -> HeliosArrayFx.flash(strike, t, camera);
                case THUNDERHEAD -> ThunderheadFx.flash(strike, t, camera);
                case VULCAN -> VulcanFx.flash(strike, t, camera);
                case GUILLOTINE -> GuillotineFx.flash(strike, t, camera);
                case MOONFALL -> MoonfallFx.flash(strike, t, camera);
                case PALE_CHOIR -> PaleChoirFx.flash(strike, t, camera);
                case LAST_HOUR -> LastHourFx.flash(strike, t, camera);
                case RAMIEL -> RamielFx.flash(strike, t, camera);
                case TSAR_BOMBA -> TsarBombaFx.flash(strike, t, camera);
                case CLARKE -> ClarkeFx.flash(strike, t, camera);
                case FIRST_IMPACT -> FirstImpactFx.flash(strike, t, camera);
                case UNIT_01 -> Unit01Fx.flash(strike, t, camera);
                case SOLITUDE -> 0.0F;
                case THIRD_IMPACT -> 0.0F;
            };
        }
        // Two strikes flashing 0.7 and 0.6 sum to 1.3, and 1 is returned.
        return Math.min(total, 1);
    }
}
