/*
 * Fabric entry point that wires the loader-neutral Downfall code into Fabric. It registers content
 * into the game registries through small Registrar adapters, sets up the packet types and adds
 * ModItems.VISOR to a creative tab. It then forwards server ticks, chunk and entity loads, chunk
 * unloads, damage checks, joins, dimension changes, respawns and shutdown to Downfall's static
 * handlers.
 */
package com.ralrania.fabric;

import com.ralrania.Downfall;
import com.ralrania.registry.ModItems;
import com.ralrania.registry.Registrar;
import com.ralrania.world.Radiation;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_2378;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public final class DownfallFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        Downfall.init();

        // Each Downfall register method receives a Registrar tied to a single registry and
        // registers its entries by name through it.
        Downfall.registerSounds(registrar(class_7923.field_41172));
        Downfall.registerBlocks(registrar(class_7923.field_41175));
        Downfall.registerArmorMaterials(registrar(class_7923.field_48976));
        Downfall.registerItems(registrar(class_7923.field_41178));
        Downfall.registerBlockEntities(registrar(class_7923.field_41181));
        Downfall.registerTabs(registrar(class_7923.field_44687));

        // Passes FabricNet's registrar to Net.register, which declares the payload types in both
        // directions together with the server-side receivers.
        FabricNet.init();

        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40202)
            .register(entries -> entries.method_45421(ModItems.VISOR));

        CommandRegistrationCallback.EVENT.register((dispatcher, context, environment) ->
            Downfall.registerCommands(dispatcher));

        ServerTickEvents.END_SERVER_TICK.register(Downfall::serverTick);

        ServerChunkEvents.CHUNK_LOAD.register(Downfall::chunkLoaded);
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> Downfall.entityLoaded(entity));
        ServerChunkEvents.CHUNK_UNLOAD.register(Downfall::chunkUnloaded);
        // The damage amount is dropped; Downfall.allowDamage decides from the entity and source
        // alone, and its boolean result decides whether the damage goes ahead.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
            Downfall.allowDamage(entity, source));

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
            Downfall.playerJoined(handler.field_14140));
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, from, to) ->
            Downfall.playerMoved(player));
        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            // Only a death clears radiation; a respawn while still alive keeps it.
            if (!alive) {
                Radiation.reset(newPlayer);
            }
            // playerMoved runs on every respawn, alive or not, and only after any reset, so the
            // reset is already applied when it runs.
            Downfall.playerMoved(newPlayer);
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(Downfall::serverStopping);
    }

    /**
     * Adapts one game registry to Registrar: each register call adds the value under
     * Downfall.id(name) through method_10230 and returns what that call returns, which keeps the
     * caller's subtype V.
     */
    private static <T> Registrar<T> registrar(class_2378<T> registry) {
        return new Registrar<>() {
            @Override
            public <V extends T> V register(String name, V value) {
                return class_2378.method_10230(registry, Downfall.id(name), value);
            }
        };
    }
}
