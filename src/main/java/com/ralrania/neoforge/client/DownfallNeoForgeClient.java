/*
 * Connects the shared client code to NeoForge: init first routes network receivers, then adds key,
 * HUD, reload, render-layer and shader registration to the mod bus and tick, logout and
 * world-render callbacks to the game bus. init must run once, while the mod bus still takes
 * listeners; each registration lambda runs later, when NeoForge posts its event.
 */
package com.ralrania.neoforge.client;

import com.ralrania.Downfall;
import com.ralrania.client.DownfallClient;
import com.ralrania.client.Keys;
import com.ralrania.client.RenderLayers;
import com.ralrania.client.render.FxShaders;
import com.ralrania.client.sound.SoundCues;
import com.ralrania.neoforge.NeoForgeNet;
import com.ralrania.network.Net;

import java.io.IOException;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.ShaderInstance;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;

/** NeoForge client wiring. */
public final class DownfallNeoForgeClient {

    private DownfallNeoForgeClient() {
    }

    public static void init(IEventBus modBus) {
        DownfallClient.init();
        // Adapter that lets the shared client code register a handler per payload type without
        // touching NeoForge; each call goes straight to NeoForgeNet.onClient.
        DownfallClient.registerReceivers(new DownfallClient.Receivers() {
            @Override
            public <T extends Net.Payload> void on(Net.Type<T> type, Consumer<T> handler) {
                NeoForgeNet.onClient(type, handler);
            }
        });

        modBus.addListener(RegisterKeyMappingsEvent.class, e -> Keys.ALL.forEach(e::register));
        modBus.addListener(RegisterGuiLayersEvent.class, e -> {
            for (DownfallClient.HudLayer layer : DownfallClient.HUD) {
                // Each HUD layer is drawn above all vanilla layers, in HUD list order, and gets
                // only the partial tick as a float instead of the DeltaTracker.
                e.registerAboveAll(layer.id(),
                        (graphics, deltaTracker) -> layer.drawer().render(graphics, deltaTracker.getGameTimeDeltaPartialTick(true)));
            }
        });
        modBus.addListener(RegisterClientReloadListenersEvent.class,
                e -> e.registerReloadListener(new SoundCues()));
        // enqueueWork moves the render-layer setup to the main thread, since setup events can run
        // in parallel with other mods.
        modBus.addListener(FMLClientSetupEvent.class, e -> e.enqueueWork(
                () -> RenderLayers.forEach(ItemBlockRenderTypes::setRenderLayer)));
        modBus.addListener(RegisterShadersEvent.class, e -> {
            for (FxShaders.Shader shader : FxShaders.ALL) {
                // The try sits inside the loop, so a shader that fails to load is logged and
                // skipped while the rest still register; that shader's loaded callback is never
                // called.
                try {
                    e.registerShader(new ShaderInstance(e.getResourceProvider(),
                            Downfall.id(shader.name()), shader.format()), shader.loaded());
                } catch (IOException io) {
                    Downfall.LOGGER.error("Could not load shader {}", shader.name(), io);
                }
            }
        });

        IEventBus bus = NeoForge.EVENT_BUS;
        bus.addListener(ClientTickEvent.Post.class, e -> DownfallClient.tick(Minecraft.getInstance()));
        bus.addListener(ClientPlayerNetworkEvent.LoggingOut.class, e -> DownfallClient.disconnected());
        bus.addListener(RenderLevelStageEvent.class, e -> {
            // The event is posted for several stages each frame; only AFTER_LEVEL passes, so
            // renderLevel runs once per frame.
            if (e.getStage() == RenderLevelStageEvent.Stage.AFTER_LEVEL) {
                DownfallClient.renderLevel(e.getPartialTick().getGameTimeDeltaPartialTick(true));
            }
        });

        // Boolean.getBoolean reads a JVM system property, so the self test starts only with
        // -Ddownfall.selftest=true; a missing class or method is logged, not thrown.
        if (Boolean.getBoolean("downfall.selftest")) {
            try {
                Class.forName("com.ralrania.neoforge.selftest.SelfTest").getMethod("start").invoke(null);
            } catch (ReflectiveOperationException e) {
                Downfall.LOGGER.error("No self test here", e);
            }
        }
    }
}
