/*
 * Connects the shared client code to Fabric's client hooks when the client side of the mod starts.
 * onInitializeClient first runs DownfallClient.init. It then registers every key in Keys.ALL and
 * gives DownfallClient an adapter that turns its receiver requests into global Fabric play
 * receivers. The rest of the method registers callbacks that forward to DownfallClient, FxShaders,
 * SoundCues, Mutants or VisorModel when their events fire. newShaderReload is a second entry
 * point, called from outside this class, that drops three client caches.
 */
package com.ralrania.fabric.client;

import com.ralrania.Downfall;
import com.ralrania.client.DownfallClient;
import com.ralrania.client.Keys;
import com.ralrania.client.RenderLayers;
import com.ralrania.client.mutant.MutantLook;
import com.ralrania.client.mutant.MutantState;
import com.ralrania.client.mutant.Mutants;
import com.ralrania.client.render.FxShaders;
import com.ralrania.client.solitude.SolitudeGl;
import com.ralrania.client.sound.SoundCues;
import com.ralrania.client.visor.VisorModel;
import com.ralrania.fabric.FabricNet;
import com.ralrania.network.Net;
import com.ralrania.registry.ModItems;

import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.CoreShaderRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.LivingEntityFeatureRendererRegistrationCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_1007;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_583;
import net.minecraft.class_742;
import net.minecraft.class_922;

public final class DownfallFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        // init runs before anything else here. Keys.ALL, the receiver adapter and RenderLayers are
        // used at once, while the other lists are read only when their events fire.
        DownfallClient.init();
        for (class_304 key : Keys.ALL) {
            KeyBindingHelper.registerKeyBinding(key);
        }

        // The adapter is called once for each payload type DownfallClient listens for. Each call
        // looks up the Fabric id for the shared Net.Type through FabricNet.type and registers a
        // global receiver that unwraps the packet and hands its payload to the handler.
        DownfallClient.registerReceivers(new DownfallClient.Receivers() {
            @Override
            public <T extends Net.Payload> void on(Net.Type<T> type, Consumer<T> handler) {
                // The cast to T is unchecked. It takes the payload that reaches this receiver to
                // be the type it was registered for.
                ClientPlayNetworking.registerGlobalReceiver(FabricNet.type(type.type()),
                        (packet, context) -> handler.accept((T) packet.payload()));
            }
        });

        // The partial tick is computed once per frame and shared by every layer. The layers draw
        // in list order, so later entries in DownfallClient.HUD paint over earlier ones.
        HudRenderCallback.EVENT.register((graphics, deltaTracker) -> {
            float partialTick = deltaTracker.method_60637(true);
            for (DownfallClient.HudLayer layer : DownfallClient.HUD) {
                layer.drawer().render(graphics, partialTick);
            }
        });

        // One SoundCues instance lives for the whole client session and receives each resource
        // reload. Fabric identifies the listener by SoundCues.ID.
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            private final SoundCues cues = new SoundCues();

            @Override
            public class_2960 getFabricId() {
                return SoundCues.ID;
            }

            @Override
            public void method_14491(class_3300 manager) {
                cues.method_14491(manager);
            }
        });

        // Each shader is registered under the mod's namespace with its vertex format and a
        // callback that Fabric calls with the loaded program.
        CoreShaderRegistrationCallback.EVENT.register(context -> {
            for (FxShaders.Shader shader : FxShaders.ALL) {
                context.register(Downfall.id(shader.name()), shader.format(), shader.loaded());
            }
        });

        // Each block and layer pair that RenderLayers supplies goes straight into Fabric's block
        // render layer map.
        RenderLayers.forEach(BlockRenderLayerMap.INSTANCE::putBlock);
        ClientTickEvents.END_CLIENT_TICK.register(DownfallClient::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((listener, client) -> DownfallClient.disconnected());
        // Runs after the rest of the level has been drawn and passes on that frame's partial tick.
        WorldRenderEvents.LAST.register(context -> DownfallClient.renderLevel(context.tickCounter().method_60637(true)));
        ItemTooltipCallback.EVENT.register((stack, context, type, lines) -> DownfallClient.tooltip(stack, lines));
        LivingEntityFeatureRendererRegistrationCallback.EVENT.register((type, renderer, helper, context) -> {
            // The Visor on a player's head, and on every living model a mutant's glow and second head.
            if (renderer instanceof class_1007 players) {
                helper.register(new class_3887<>(players) {
                    @Override
                    public void method_4199(class_4587 matrices, class_4597 buffers, int light, class_742 player, float limbAngle,
                            float limbDistance, float tickDelta, float age, float headYaw, float headPitch) {
                        // The stack in that equipment slot is checked on every frame, so the model
                        // appears or disappears as soon as the slot changes.
                        if (player.method_6118(class_1304.field_6169).method_31574(ModItems.VISOR)) {
                            VisorModel.render(method_17165(), matrices, buffers, light);
                        }
                    }
                });
            }
            // Every renderer gets this feature. Whether it draws anything is decided on each frame
            // by that renderer's mutant word.
            helper.register(mutantExtras(renderer));
        });
        // Fabric skips the vanilla outline when this returns false, so showBlockOutline decides on
        // each frame whether the outline shows.
        WorldRenderEvents.BEFORE_BLOCK_OUTLINE.register((context, hitResult) -> DownfallClient.showBlockOutline());

        // The self test runs only when the JVM property downfall.selftest is "true". A missing
        // class or method, or an exception thrown by start, is logged and startup continues.
        if (Boolean.getBoolean("downfall.selftest")) {
            try {
                Class.forName("com.ralrania.fabric.selftest.SelfTest").getMethod("start").invoke(null);
            } catch (ReflectiveOperationException e) {
                Downfall.LOGGER.error("No self test here", e);
            }
        }
    }

    /** Draws what Mutants adds after a mutant's model, with the mutant word its renderer carries. */
    private static <T extends class_1309, M extends class_583<T>> class_3887<T, M> mutantExtras(class_922<T, M> renderer) {
        return new class_3887<>(renderer) {
            @Override
            public void method_4199(class_4587 matrices, class_4597 buffers, int light, T mob, float limbAngle,
                    float limbDistance, float tickDelta, float age, float headYaw, float headPitch) {
                // The renderer is cast to MutantState on every call, so any renderer passed to
                // mutantExtras must implement it. A zero word means nothing is drawn.
                if (((MutantState) renderer).downfall$mutant() != 0) {
                    Mutants.renderExtras(method_17165(), MutantLook.skin(method_23194(mob), method_17165()), mob, tickDelta,
                            matrices, buffers, light);
                }
            }
        };
    }

    /**
     * Called by ShaderReloadMixin as the game reloads its shaders, which it does on every resource
     * reload. What the mod read from resources or built on the GPU outside the registered core
     * shaders is dropped here, so the next draw builds it again from the new resources.
     */
    public static void newShaderReload() {
        VisorModel.reload();
        MutantLook.clear();
        SolitudeGl.release();
    }
}
