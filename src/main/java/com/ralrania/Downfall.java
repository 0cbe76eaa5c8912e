/*
 * Serves as the single entry point that loader-specific code calls into: each static hook forwards
 * a lifecycle, registry, tick, chunk, entity, damage or player event to the subsystems that handle
 * it, and keeps no state of its own beyond the namespace and logger. Registration goes through the
 * register* methods, each handing the given registrar to one or two subsystems. Runtime events are
 * fanned out in a fixed order to the subsystems listed in each hook. Shutdown saves persistent
 * worlds and then drops the in-memory state of several subsystems.
 */
package com.ralrania;

import com.ralrania.atmosphere.AtmosphereEvents;
import com.ralrania.command.DownfallCommand;
import com.ralrania.config.ServerConfig;
import com.ralrania.registry.ModBlocks;
import com.ralrania.registry.ModItems;
import com.ralrania.registry.ModSounds;
import com.ralrania.registry.Registrar;
import com.ralrania.strike.StrikeManager;
import com.ralrania.world.BoilingWater;
import com.ralrania.world.ClarkeWorld;
import com.ralrania.world.DeadWorld;
import com.ralrania.world.FilmView;
import com.ralrania.world.FirstImpactWorld;
import com.ralrania.world.Radiation;
import com.ralrania.world.SolitudeRealm;
import com.ralrania.world.TerrainEngine;
import com.ralrania.world.ThirdImpactWorld;
import com.ralrania.world.Unit01World;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1741;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_2168;
import net.minecraft.class_2248;
import net.minecraft.class_2591;
import net.minecraft.class_2818;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Downfall {
    /**
     * Namespace for every key built by id(), so changing it renames all of the mod's registered
     * keys.
     */
    public static final String MOD_ID = "downfall";
    public static final Logger LOGGER = LoggerFactory.getLogger("Downfall");

    private Downfall() {
    }

    /**
     * Joins MOD_ID and the given path into one namespaced key; callers pass only the path part.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    /**
     * Only loads the server config; registration arrives separately through the register* hooks
     * below.
     */
    public static void init() {
        ServerConfig.load();
    }

    public static void registerSounds(Registrar<class_3414> registrar) {
        ModSounds.register(registrar);
    }

    public static void registerBlocks(Registrar<class_2248> registrar) {
        ModBlocks.registerBlocks(registrar);
    }

    public static void registerArmorMaterials(Registrar<class_1741> registrar) {
        ModItems.registerArmorMaterials(registrar);
    }

    /**
     * Block items and the mod's own items share one item registrar, with block items registered
     * first.
     */
    public static void registerItems(Registrar<class_1792> registrar) {
        ModBlocks.registerItems(registrar);
        ModItems.register(registrar);
    }

    public static void registerBlockEntities(Registrar<class_2591<?>> registrar) {
        ModBlocks.registerBlockEntities(registrar);
    }

    public static void registerTabs(Registrar<class_1761> registrar) {
        ModItems.registerTab(registrar);
    }

    public static void registerCommands(CommandDispatcher<class_2168> dispatcher) {
        DownfallCommand.register(dispatcher);
    }

    /**
     * Runs once per server tick and advances each subsystem in this fixed order, so a subsystem
     * later in the list sees this tick's changes from the earlier ones.
     */
    public static void serverTick(MinecraftServer server) {
        Unit01World.tick(server);
        ClarkeWorld.tick(server);
        StrikeManager.tick(server);
        FilmView.tick(server);
        TerrainEngine.tick(server);
        Radiation.tick(server);
        BoilingWater.tick(server);
        ThirdImpactWorld.tick(server);
        FirstImpactWorld.tick(server);
        SolitudeRealm.tick(server);
    }

    /**
     * Each freshly loaded chunk goes to five world subsystems, but only DeadWorld is told when a
     * chunk unloads.
     */
    public static void chunkLoaded(class_3218 level, class_2818 chunk) {
        DeadWorld.onChunkLoad(level, chunk);
        ThirdImpactWorld.onChunkLoad(level, chunk);
        FirstImpactWorld.onChunkLoad(level, chunk);
        ClarkeWorld.onChunkLoad(level, chunk);
        SolitudeRealm.onChunkLoad(level, chunk);
    }

    public static void entityLoaded(class_1297 entity) {
        ThirdImpactWorld.onEntityLoad(entity);
    }

    public static void chunkUnloaded(class_3218 level, class_2818 chunk) {
        DeadWorld.onChunkUnload(level, chunk);
    }

    /**
     * The answer comes from StrikeManager alone, so no other subsystem here can veto or allow
     * damage.
     */
    public static boolean allowDamage(class_1309 entity, class_1282 source) {
        return StrikeManager.allowDamage(entity, source);
    }

    /**
     * A joining player is resynced with six subsystems, while a move resyncs only the strike and
     * sky state; AtmosphereEvents.sync also prunes expired kept events and replays those for the
     * player's current level.
     */
    public static void playerJoined(class_3222 player) {
        StrikeManager.sync(player);
        DeadWorld.sync(player);
        ThirdImpactWorld.sync(player);
        FirstImpactWorld.sync(player);
        ClarkeWorld.sync(player);
        AtmosphereEvents.sync(player);
    }

    public static void playerMoved(class_3222 player) {
        StrikeManager.sync(player);
        AtmosphereEvents.sync(player);
    }

    /**
     * Both saves run before any clear, and ClarkeWorld is saved before it is cleared, so its state
     * is written while it is still held in memory.
     */
    public static void serverStopping(MinecraftServer server) {
        Unit01World.save(server);
        ClarkeWorld.save(server);
        StrikeManager.clear();
        TerrainEngine.clear();
        FilmView.clear();
        DeadWorld.clear();
        ThirdImpactWorld.clear();
        FirstImpactWorld.clear();
        ClarkeWorld.clear();
        AtmosphereEvents.clear();
    }
}
