/*
 * Bridges the core's Net packet list onto one Forge SimpleChannel. init walks Net.register, giving
 * each packet type the next integer id and a direction, then builds the channel. Server-bound
 * packets go to their handler together with the sending player. Client-bound ones are dispatched
 * through a class-keyed map filled by onClient, and send and sendToServer route payloads over the
 * same channel.
 */
package com.ralrania.forge;

import com.ralrania.Downfall;
import com.ralrania.network.Net;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.ChannelBuilder;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.SimpleChannel;

/**
 * Forge's simple network channel, bridged to the {@link Net} packets.
 */
public final class ForgeNet {
    public static final SimpleChannel CHANNEL = ChannelBuilder
            .named(Downfall.id("main"))
            .networkProtocolVersion(1)
            .simpleChannel();

    private static final Map<Class<?>, Consumer<?>> CLIENT_HANDLERS = new HashMap<>();

    private ForgeNet() {
    }

    static void init() {
        Net.register(new Net.Registrar() {
            // One counter is shared by both directions, so the order of calls inside Net.register
            // decides every packet's id.
            private int id;

            @Override
            public <T extends Net.Payload> void toServer(Net.Type<T> type, BiConsumer<ServerPlayer, T> handler) {
                CHANNEL.messageBuilder(type.type(), id++, NetworkDirection.PLAY_TO_SERVER)
                        .encoder((payload, buf) -> payload.write(buf))
                        .decoder(buf -> type.reader().apply(buf))
                        .consumerMainThread((payload, context) -> {
                            ServerPlayer sender = context.getSender();
                            // Packets with no sending player are dropped instead of reaching the
                            // handler.
                            if (sender != null) handler.accept(sender, payload);
                        })
                        .add();
            }

            @Override
            public <T extends Net.Payload> void toClient(Net.Type<T> type) {
                CHANNEL.messageBuilder(type.type(), id++, NetworkDirection.PLAY_TO_CLIENT)
                        .encoder((payload, buf) -> payload.write(buf))
                        .decoder(buf -> type.reader().apply(buf))
                        .consumerMainThread((payload, context) -> handleOnClient(payload))
                        .add();
            }
        });
        // Building after the registration loop means every message exists before the channel is
        // finalised.
        CHANNEL.build();
    }

    public static <T extends Net.Payload> void onClient(Net.Type<T> type, Consumer<T> handler) {
        CLIENT_HANDLERS.put(type.type(), handler);
    }

    @SuppressWarnings("unchecked")
    private static <T> void handleOnClient(T payload) {
        // The lookup uses the payload's exact runtime class, and a payload with no registered
        // client handler is silently ignored.
        Consumer<T> handler = (Consumer<T>) CLIENT_HANDLERS.get(payload.getClass());
        if (handler != null) handler.accept(payload);
    }

    static void send(ServerPlayer player, Net.Payload payload) {
        CHANNEL.send(payload, PacketDistributor.PLAYER.with(player));
    }

    public static void sendToServer(Net.Payload payload) {
        CHANNEL.send(payload, PacketDistributor.SERVER.noArg());
    }
}
