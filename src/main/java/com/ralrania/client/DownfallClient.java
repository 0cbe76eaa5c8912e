/*
 * Wires the mod into the client. It builds the fixed list of HUD layers and runs the start-up
 * steps, then maps each server payload type to its handler. It also exposes frame hooks for world
 * effects and post-processing, clears effect state on disconnect, and fills the visor tooltip.
 * tick() advances every client effect system in a set order, then handles the skip, fire, skill
 * and menu keys, which depend on the film player, the worn visor and the inventory.
 */
package com.ralrania.client;

import com.ralrania.Downfall;
import com.ralrania.client.atmosphere.AtmosPipelines;
import com.ralrania.client.atmosphere.Atmosphere;
import com.ralrania.client.atmosphere.AtmosphereDebug;
import com.ralrania.client.atmosphere.SkyEvents;
import com.ralrania.client.film.FilmHud;
import com.ralrania.client.film.FilmPlayer;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.film.ImpactDirector;
import com.ralrania.client.hud.SkillHud;
import com.ralrania.client.render.FxPipelines;
import com.ralrania.client.render.ImpactFrames;
import com.ralrania.client.render.Projection;
import com.ralrania.client.render.WorldFx;
import com.ralrania.client.render.fx.Blasts;
import com.ralrania.client.render.fx.ClarkeSky;
import com.ralrania.client.render.fx.ClarkeSlabs;
import com.ralrania.client.render.fx.FirstImpactFx;
import com.ralrania.client.render.fx.RiftFx;
import com.ralrania.client.render.fx.ThirdImpactFx;
import com.ralrania.client.render.fx.ThirdImpactSky;
import com.ralrania.client.solitude.MemoryPlayer;
import com.ralrania.client.solitude.SolitudeStretch;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.client.sunray.BoilingWaterFx;
import com.ralrania.client.sunray.DeadSky;
import com.ralrania.client.sunray.RadiationHud;
import com.ralrania.client.unit01.Unit01Fx;
import com.ralrania.client.unit01.Unit01Scene;
import com.ralrania.client.visor.TargetingMode;
import com.ralrania.client.visor.VisorMenu;
import com.ralrania.network.Net;
import com.ralrania.registry.ModItems;
import com.ralrania.registry.ModSounds;
import com.ralrania.skill.Skill;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_1109;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class DownfallClient {
	private DownfallClient() {}

	public static final class_2960 FILM_LAYER = Downfall.id("film");

	/**
	 * Pairs a layer id with the drawer that is called with the graphics context and partial tick.
	 */
	public record HudLayer(class_2960 id, Drawer drawer) {}
	@FunctionalInterface
	public interface Drawer {
		void render(class_332 graphics, float partialTick);
	}

	/** The client's HUD layers. */
	public static final List<HudLayer> HUD;

	static {
		// These two HUD objects are created once and captured by the lambdas below, so each layer
		// keeps its own state across frames.
		SkillHud hud = new SkillHud();
		RadiationHud rad = new RadiationHud();
		// An immutable list, in a fixed order: skill, radiation, film, then sky debug.
		HUD = List.of(
				new HudLayer(Downfall.id("selected_skill"), (g, t) -> hud.extractRenderState(g, t)),
				new HudLayer(Downfall.id("radiation"), (g, t) -> rad.extractRenderState(g, t)),
				new HudLayer(FILM_LAYER, FilmHud::draw),
				new HudLayer(Downfall.id("sky_debug"), AtmosphereDebug::extractRenderState));
	}

	/**
	 * The config is loaded before anything else reads ClientConfig.get(); otherwise later readers
	 * would see defaults that are then silently replaced.
	 */
	public static void init() {
		ClientConfig.load();
		Keys.register();
		FxPipelines.init();
		AtmosPipelines.init();
	}

	/**
	 * Registration is left to the platform code behind Receivers; each call binds one payload type
	 * to its handler.
	 */
	public static void registerReceivers(Receivers r) {
		r.on(Net.StrikePayload.TYPE, ClientStrikes::receive);
		r.on(Net.WorldStatePayload.TYPE, p -> {
			// The sound plays only on the change from alive to dead, so repeated dead payloads
			// stay silent. setDead must come after the check because the check reads the previous
			// state.
			if (p.dead() && !DeadSky.isDead()) {
				class_310.method_1551().method_1483().method_4873(
						class_1109.method_4757(ModSounds.WORLD_DEAD.comp_349(), 1f, 1f));
			}
			DeadSky.setDead(p.dead());
		});
		r.on(Net.RadiationPayload.TYPE, p -> RadiationHud.receive(p.dose(), p.exposed(), p.suit(), p.heat()));
		r.on(Net.BlastPayload.TYPE, Blasts::receive);
		r.on(Net.RiftPayload.TYPE, RiftFx::receive);
		r.on(Net.CrossesPayload.TYPE, ThirdImpactFx::receive);
		r.on(Net.Unit01AnchorsPayload.TYPE, Unit01Fx::receive);
		r.on(Net.Unit01EatPayload.TYPE, Unit01Scene::receiveEat);
		r.on(Net.ThirdImpactPayload.TYPE, ThirdImpactFx::setState);
		r.on(Net.ClarkePayload.TYPE, ClarkeSky::receive);
		r.on(Net.ClarkeSlabsPayload.TYPE, ClarkeSlabs::receive);
		r.on(Net.FirstImpactPayload.TYPE, FirstImpactFx::receive);
		r.on(Net.CloudEventPayload.TYPE, SkyEvents::receive);
		// The denial reason is used as a translation key, shown in red on the action bar together
		// with the deny sound; it is dropped when there is no player.
		r.on(Net.DeniedPayload.TYPE, p -> {
			class_310 mc = class_310.method_1551();
			if (mc.field_1724 != null) {
				mc.field_1724.method_7353(class_2561.method_43471(p.reason())
						.method_27692(class_124.field_1061), true);
				mc.method_1483().method_4873(class_1109
						.method_4757(ModSounds.REMOTE_DENY.comp_349(), 1f, 0.8f));
			}
		});
	}

	public static void renderLevel(float partialTick) {
		class_310 minecraft = class_310.method_1551();
		// Hand the effect pass the camera position, view rotation and
		// projection, then draw the world-space effects.
		Matrix4f view = new Matrix4f().rotation(
				minecraft.field_1773.method_19418().method_23767().conjugate(new Quaternionf()));
		Projection.update(
				minecraft.field_1773.method_19418().method_19326(),
				view, RenderSystem.getProjectionMatrix());
		// Begins the impact frame before WorldFx draws, so effects this frame read the current
		// director state.
		ImpactDirector.beginFrame(partialTick);
		WorldFx.render(partialTick, view);
	}

	public static void afterPostEffects() {
		// The impact frames are applied first and the solitude stretch second, on top of them.
		ImpactFrames.apply(ImpactDirector.frame(), ImpactDirector.time());
		SolitudeStretch.apply();
	}

	public static boolean showBlockOutline() {
		// no block outline while a film plays
		return !FilmPlayer.isPlaying();
	}

	/**
	 * Clears the per-world effect state so nothing from the old connection shows in the next
	 * world.
	 */
	public static void disconnected() {
		MemoryPlayer.reset();
		ClientStrikes.clear();
		RiftFx.clear();
		ThirdImpactFx.clear();
		ClarkeSky.clear();
		ClarkeSlabs.clear();
		FirstImpactFx.clear();
		Atmosphere.clear();
	}

	public static void tooltip(class_1799 stack, List<class_2561> lines) {
		// Adds lines only for the visor: the selected skill in its own colour, usage, the menu and
		// skip key names, and a warning.
		if (stack.method_31574(ModItems.VISOR)) {
			Skill skill = ClientConfig.get().selectedSkill();
			lines.add(class_2561.method_43469("tooltip.downfall.remote.selected",
					class_2561.method_43470(skill.code + " · ").method_10852(class_2561.method_43471(skill.nameKey()))
							.method_27694(style -> style.method_36139(skill.color & 0xFFFFFF)))
					.method_27692(class_124.field_1080));
			lines.add(class_2561.method_43471("tooltip.downfall.remote.use")
					.method_27692(class_124.field_1080));
			lines.add(class_2561.method_43469("tooltip.downfall.remote.keys",
					Keys.label(Keys.menu), Keys.label(Keys.skip))
					.method_27692(class_124.field_1063));
			lines.add(class_2561.method_43471("tooltip.downfall.remote.warning")
					.method_27692(class_124.field_1079));
		}
	}

	public static void tick(class_310 client) {
		// When ClientStrikes.moves() is false the whole tick is skipped, key handling included, so
		// key presses are not consumed on those ticks.
		if (!ClientStrikes.moves()) return;
		FilmSounds.tick();
		DeadSky.tick(client);
		ThirdImpactSky.tick(client);
		FirstImpactFx.tick(client);
		RadiationHud.tick(client);
		BoilingWaterFx.tick(client);
		ClientStrikes.tick(client);
		FilmPlayer.tick();
		WorldFx.tick();
		Unit01Fx.tick();
		Atmosphere.tick();

		// The skip key skips a playing film; otherwise, with a visor at hand,
		// it toggles cutscenes.
		while (Keys.skip.method_1436()) {
			if (FilmPlayer.isPlaying()) FilmPlayer.skip();
			else if (client.field_1724 != null && Casting.hasRemote(client.field_1724)) {
				ClientConfig.get().cutscenes = !ClientConfig.get().cutscenes;
				ClientConfig.save();
				client.field_1724.method_7353(class_2561.method_43469("gui.downfall.cutscenes",
						class_2561.method_43471(ClientConfig.get().cutscenes ? "options.on" : "options.off")), true);
				client.method_1483().method_4873(class_1109.method_4757(ModSounds.nextClick(), 1f, 0.95000005f));
			}
		}
		// Without a player, or while a film plays, drain the other keys and
		// close the visor screens.
		if (client.field_1724 == null || FilmPlayer.isPlaying()) {
			// SKILLS can hold null entries, such as Unit 01 without a key, hence the null check
			// while the queued presses are drained.
			for (var key : Keys.SKILLS) while (key != null && key.method_1436()) {}
			while (Keys.menu.method_1436()) {}
			while (Keys.fire.method_1436()) {}
			VisorMenu.close(false);
			TargetingMode.exit(false);
			return;
		}

		// A visor anywhere in the inventory allows selecting skills.
		boolean hasRemote = Casting.hasRemote(client.field_1724);

		// Selecting a skill needs the visor only somewhere in the inventory, but the menu and
		// targeting mode need it worn.
		boolean visor = Casting.wearsVisor(client.field_1724);
		VisorMenu.tick(client.field_1724);
		TargetingMode.tick(client.field_1724);

		while (Keys.fire.method_1436()) {
			// Fire leaves targeting mode if it is active, and otherwise enters it only with the
			// visor worn and no screen open.
			if (TargetingMode.active()) TargetingMode.exit(true);
			else if (visor && client.field_1755 == null) TargetingMode.enter(client.field_1724);
		}

		for (Skill skill : Skill.values()) {
			// Skipping skills that cannot be cast also avoids polling a null binding, such as Unit
			// 01 when it has no key.
			if (!skill.castable()) continue;
			while (Keys.of(skill).method_1436()) {
				// Presses are consumed even without a visor, so they do not fire later once one is
				// picked up.
				if (hasRemote) Casting.select(skill, true);
			}
		}
		while (Keys.menu.method_1436()) {
			if (visor && client.field_1755 == null) {
				VisorMenu.toggle(client.field_1724);
			}
		}
	}

	/**
	 * Lets each platform supply its own way of registering a typed payload handler.
	 */
	public interface Receivers {
		<T extends Net.Payload> void on(
				Net.Type<T> type, Consumer<T> handler);
	}
}
