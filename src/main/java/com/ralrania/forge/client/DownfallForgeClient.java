/*
 * Client-side counterpart of the Forge entry point, invoked from its constructor on the client
 * distribution only. init sets up the core client and points its packet receivers at ForgeNet's
 * client handler map. It then subscribes mod-bus listeners for key mappings, the sound reload
 * listener, block render layers and shaders. Game-bus listeners cover client ticks, logout and
 * level rendering, and an optional self test is started by reflection at the end.
 */
package com.ralrania.forge.client;

import com.ralrania.Downfall;
import com.ralrania.client.DownfallClient;
import com.ralrania.client.Keys;
import com.ralrania.client.RenderLayers;
import com.ralrania.client.render.FxShaders;
import com.ralrania.client.sound.SoundCues;
import com.ralrania.forge.ForgeNet;
import com.ralrania.network.Net;

import java.io.IOException;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterShadersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** The client-side Forge wiring. */
public final class DownfallForgeClient {
    private DownfallForgeClient() {
    }

    public static void init(IEventBus modBus) {
        DownfallClient.init();
        // Receivers registered here land in ForgeNet's map, where client-bound packets are
        // dispatched.
        DownfallClient.registerReceivers(new DownfallClient.Receivers() {
            @Override
            public <T extends Net.Payload> void on(Net.Type<T> type, Consumer<T> handler) {
                ForgeNet.onClient(type, handler);
            }
        });

        modBus.addListener((RegisterKeyMappingsEvent event) -> Keys.ALL.forEach(event::register));
        modBus.addListener((RegisterClientReloadListenersEvent event) ->
                event.registerReloadListener(new SoundCues()));
        modBus.addListener((FMLClientSetupEvent event) ->
                event.enqueueWork(() -> RenderLayers.forEach(ItemBlockRenderTypes::setRenderLayer)));
        modBus.addListener((RegisterShadersEvent event) -> {
            for (FxShaders.Shader shader : FxShaders.ALL) {
                // Each shader loads inside its own try, so one failing file is logged and the rest
                // still register. shader.loaded() receives the finished instance.
                try {
                    event.registerShader(new ShaderInstance(event.getResourceProvider(),
                            Downfall.id(shader.name()), shader.format()), shader.loaded());
                } catch (IOException e) {
                    Downfall.LOGGER.error("Could not load shader {}", shader.name(), e);
                }
            }
        });

        IEventBus bus = MinecraftForge.EVENT_BUS;
        bus.addListener((TickEvent.ClientTickEvent event) -> {
            if (event.phase == TickEvent.Phase.END) {
                DownfallClient.tick(Minecraft.getInstance());
            }
        });
        bus.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> DownfallClient.disconnected());
        bus.addListener((RenderLevelStageEvent event) -> {
            // Only the AFTER_LEVEL stage triggers the core, so it draws once per frame after the
            // world.
            if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
                DownfallClient.renderLevel(event.getPartialTick());
            }
        });

        // This runs only with the system property downfall.selftest=true. If the class can't be
        // found or started, the error is logged and startup continues.
        if (Boolean.getBoolean("downfall.selftest")) {
            try {
                Class.forName("com.ralrania.forge.selftest.SelfTest").getMethod("start").invoke(null);
            } catch (ReflectiveOperationException e) {
                Downfall.LOGGER.error("No self test here", e);
            }
        }
    }
}
