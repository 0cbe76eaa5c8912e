/*
 * Connects the loader-independent Downfall core to Forge by turning Forge events into core calls.
 * The constructor runs core and network setup, then subscribes lambdas on two buses. The mod bus
 * handles registration and creative tab contents. The game bus carries ticks, chunk and entity
 * loading, damage checks, player lifecycle and shutdown. Registration wraps each Forge registry in
 * a Registrar so the core registers by plain name under its own namespace, and client wiring is
 * added last on the client only.
 */
package com.ralrania.forge;

import com.ralrania.Downfall;
import com.ralrania.forge.client.DownfallForgeClient;
import com.ralrania.platform.Platform;
import com.ralrania.registry.ModItems;
import com.ralrania.registry.Registrar;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Forge entry point: the registry wiring, the tick, the data hooks, the network.
 */
@Mod("downfall")
public final class DownfallForge {
    public DownfallForge(FMLJavaModLoadingContext context) {
        IEventBus modBus = context.getModEventBus();

        // Core init runs before any listener is added, and ForgeNet.init builds the channel here,
        // on both client and server.
        Downfall.init();
        ForgeNet.init();

        modBus.addListener(DownfallForge::register);
        modBus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Only the combat tab receives the visor; build events for every other tab are
            // ignored.
            if (event.getTabKey() == CreativeModeTabs.COMBAT) {
                event.accept(ModItems.VISOR);
            }
        });

        IEventBus bus = MinecraftForge.EVENT_BUS;
        bus.addListener((RegisterCommandsEvent event) -> Downfall.registerCommands(event.getDispatcher()));
        bus.addListener((TickEvent.ServerTickEvent event) -> {
            // Checking the phase makes the core tick once per server tick, at END, instead of
            // twice.
            if (event.phase == TickEvent.Phase.END) {
                Downfall.serverTick(event.getServer());
            }
        });
        bus.addListener((ChunkEvent.Load event) -> {
            // Client levels and chunks that are not full LevelChunks are skipped, so the core only
            // sees loaded server chunks.
            if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
                Downfall.chunkLoaded(level, chunk);
            }
        });
        bus.addListener((ChunkEvent.Unload event) -> {
            if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
                Downfall.chunkUnloaded(level, chunk);
            }
        });
        bus.addListener((EntityJoinLevelEvent event) -> {
            if (!event.getLevel().isClientSide()) {
                Downfall.entityLoaded(event.getEntity());
            }
        });
        bus.addListener((LivingAttackEvent event) -> {
            // Cancelling the attack event stops the hit whenever the core refuses that damage
            // source for that entity.
            if (!Downfall.allowDamage(event.getEntity(), event.getSource())) {
                event.setCanceled(true);
            }
        });
        bus.addListener((PlayerEvent.PlayerLoggedInEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) Downfall.playerJoined(player);
        });
        bus.addListener((PlayerEvent.PlayerChangedDimensionEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) Downfall.playerMoved(player);
        });
        bus.addListener((PlayerEvent.PlayerRespawnEvent event) -> {
            if (event.getEntity() instanceof ServerPlayer player) Downfall.playerMoved(player);
        });
        bus.addListener((PlayerEvent.Clone event) -> {
            // Clone fires when a player entity is replaced. For a replacement not caused by death,
            // the dose is copied to the new entity. After a death nothing is copied, and the
            // hasDose check keeps a player with no stored dose from gaining an explicit zero.
            if (!event.isWasDeath()
                    && event.getOriginal() instanceof ServerPlayer old
                    && event.getEntity() instanceof ServerPlayer player
                    && Platform.INSTANCE.hasDose(old)) {
                Platform.INSTANCE.setDose(player, Platform.INSTANCE.dose(old));
            }
        });
        bus.addListener((ServerStoppingEvent event) -> Downfall.serverStopping(event.getServer()));

        // Client classes are only touched on the client distribution, so a dedicated server never
        // loads them.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            DownfallForgeClient.init(modBus);
        }
    }

    /**
     * Set on the first item-registry callback, so armor materials go into the built-in registry
     * only once even if that callback runs again.
     */
    private static boolean registered;

    private static void register(RegisterEvent event) {
        event.register(Registries.SOUND_EVENT, helper -> Downfall.registerSounds(registrar(helper)));
        event.register(Registries.BLOCK, helper -> Downfall.registerBlocks(registrar(helper)));
        event.register(Registries.ITEM, helper -> {
            if (!registered) {
                registered = true;
                // Armor materials bypass the event helper and register straight into the built-in
                // registry, before registerItems in the same callback.
                Downfall.registerArmorMaterials(registrar(BuiltInRegistries.ARMOR_MATERIAL));
            }
            Downfall.registerItems(registrar(helper));
        });
        event.register(Registries.BLOCK_ENTITY_TYPE, helper -> Downfall.registerBlockEntities(registrar(helper)));
        event.register(Registries.CREATIVE_MODE_TAB, helper -> Downfall.registerTabs(registrar(helper)));
    }

    /**
     * Registers under Downfall.id(name) and hands back the same value it was given; the Registry
     * overload below instead returns Registry.register's result.
     */
    private static <T> Registrar<T> registrar(RegisterEvent.RegisterHelper<T> helper) {
        return new Registrar<>() {
            @Override
            public <V extends T> V register(String name, V value) {
                helper.register(Downfall.id(name), value);
                return value;
            }
        };
    }

    private static <T> Registrar<T> registrar(Registry<T> registry) {
        return new Registrar<>() {
            @Override
            public <V extends T> V register(String name, V value) {
                return Registry.register(registry, Downfall.id(name), value);
            }
        };
    }
}
