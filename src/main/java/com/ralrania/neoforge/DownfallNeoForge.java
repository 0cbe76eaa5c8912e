/*
 * Connects the mod to NeoForge. The constructor calls Downfall.init and hooks the attachment
 * register onto the mod bus. It registers every game object on the first RegisterEvent and adds
 * the visor to the combat tab. It then forwards events from the NeoForge game bus to Downfall's
 * static handlers. The chunk, entity and player handlers pass events on only for server levels or
 * ServerPlayer instances, so client-side copies of those events are ignored. Client setup runs
 * only on the physical client.
 */
package com.ralrania.neoforge;

import com.ralrania.Downfall;
import com.ralrania.neoforge.client.DownfallNeoForgeClient;
import com.ralrania.registry.ModItems;
import com.ralrania.registry.Registrar;
import com.ralrania.world.Radiation;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/** NeoForge entry point: forwards loader events to the loader-agnostic game code. */
@Mod("downfall")
public final class DownfallNeoForge {

    /**
     * Set by the first RegisterEvent so the later ones, fired once per registry, skip
     * registration; it is static, so the guard does not depend on which instance handles the
     * event.
     */
    private static boolean registered;

    public DownfallNeoForge(IEventBus modBus) {
        Downfall.init();

        NeoForgePlatform.ATTACHMENTS.register(modBus);

        // RegisterEvent fires once per registry; everything is registered on the first one.
        modBus.addListener(RegisterEvent.class, event -> {
            if (registered) {
                return;
            }
            registered = true;
            // Each call writes straight into its built-in registry through registrar(), whichever
            // registry's event triggered this listener.
            Downfall.registerSounds(registrar(BuiltInRegistries.SOUND_EVENT));
            Downfall.registerBlocks(registrar(BuiltInRegistries.BLOCK));
            Downfall.registerArmorMaterials(registrar(BuiltInRegistries.ARMOR_MATERIAL));
            Downfall.registerItems(registrar(BuiltInRegistries.ITEM));
            Downfall.registerBlockEntities(registrar(BuiltInRegistries.BLOCK_ENTITY_TYPE));
            Downfall.registerTabs(registrar(BuiltInRegistries.CREATIVE_MODE_TAB));
        });

        modBus.addListener(RegisterPayloadHandlersEvent.class, NeoForgeNet::register);

        // Only the combat tab receives the visor; events for every other tab key fall through
        // untouched.
        modBus.addListener(BuildCreativeModeTabContentsEvent.class, event -> {
            if (event.getTabKey() == CreativeModeTabs.COMBAT) {
                event.accept(ModItems.VISOR);
            }
        });

        // This is the game event bus, separate from the mod bus used above for registration-time
        // events.
        var bus = NeoForge.EVENT_BUS;
        bus.addListener(RegisterCommandsEvent.class,
                event -> Downfall.registerCommands(event.getDispatcher()));
        // The Post phase fires once per server tick, after that tick's work.
        bus.addListener(ServerTickEvent.Post.class,
                event -> Downfall.serverTick(event.getServer()));
        bus.addListener(ChunkEvent.Load.class, event -> {
            // Chunk events also fire for client levels and for chunks that are not full
            // LevelChunks; only full chunks on a ServerLevel reach Downfall.
            if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
                Downfall.chunkLoaded(level, chunk);
            }
        });
        bus.addListener(ChunkEvent.Unload.class, event -> {
            if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
                Downfall.chunkUnloaded(level, chunk);
            }
        });
        // An entity joining a server level.
        bus.addListener(EntityJoinLevelEvent.class, event -> {
            if (event.getLevel() instanceof ServerLevel) {
                Downfall.entityLoaded(event.getEntity());
            }
        });
        bus.addListener(LivingIncomingDamageEvent.class,
                event -> {
                    // A false answer cancels the incoming damage outright; a true answer leaves
                    // the event unchanged.
                    if (!Downfall.allowDamage(event.getEntity(), event.getSource())) {
                        event.setCanceled(true);
                    }
                });

        bus.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                Downfall.playerJoined(player);
            }
        });
        bus.addListener(PlayerEvent.PlayerChangedDimensionEvent.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                Downfall.playerMoved(player);
            }
        });
        bus.addListener(PlayerEvent.PlayerRespawnEvent.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                // Leaving the End keeps the radiation; any other respawn resets it.
                if (!event.isEndConquered()) {
                    Radiation.reset(player);
                }
                // The reset runs before playerMoved, so whatever playerMoved reads already sees
                // the cleared radiation.
                Downfall.playerMoved(player);
            }
        });

        bus.addListener(ServerStoppingEvent.class,
                event -> Downfall.serverStopping(event.getServer()));

        // The client class is touched only on the physical client, so a dedicated server never
        // loads it.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            DownfallNeoForgeClient.init(modBus);
        }
    }

    /** A {@link Registrar} that registers directly into one registry. */
    private static <T> Registrar<T> registrar(Registry<T> registry) {
        // Each call builds a fresh Registrar bound to a single registry; names are namespaced
        // through Downfall.id, and the registered value is returned to the caller.
        return new Registrar<>() {
            @Override
            public <V extends T> V register(String name, V value) {
                return Registry.register(registry, Downfall.id(name), value);
            }
        };
    }
}
