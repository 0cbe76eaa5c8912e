/*
 * Bridges Net payloads onto NeoForge networking. Each payload record class gets one cached
 * CustomPacketPayload.Type whose id is its lowercased simple name, and a Packet pairs a payload
 * with that type. register goes through Net.register to declare server-bound payloads, which are
 * handled with the sending ServerPlayer. It also declares client-bound payloads, which are
 * dispatched by class to a handler added with onClient. send wraps a payload and delivers it to
 * one player.
 */
package com.ralrania.neoforge;

import com.ralrania.Downfall;
import com.ralrania.network.Net;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Maps the loader-agnostic {@link Net} payloads onto NeoForge custom payloads. */
public final class NeoForgeNet {

    /**
     * Caches one Type per payload class so type(), codec() and wrap() all hand out the same
     * instance for a given class.
     */
    private static final Map<Class<?>, CustomPacketPayload.Type<Packet>> TYPES = new HashMap<>();
    /**
     * Keyed by payload class; a second onClient call for the same class replaces the earlier
     * handler.
     */
    private static final Map<Class<?>, Consumer<?>> CLIENT_HANDLERS = new HashMap<>();

    private NeoForgeNet() {
    }

    /** The wire id for a payload, derived from its class name. */
    public static ResourceLocation id(Class<?> payload) {
        // For example, a payload class named DoseUpdate gets the path "doseupdate" under the mod's
        // namespace.
        return Downfall.id(payload.getSimpleName().toLowerCase(Locale.ROOT));
    }

    public static CustomPacketPayload.Type<Packet> type(Class<?> payload) {
        return TYPES.computeIfAbsent(payload, key -> new CustomPacketPayload.Type<>(id(key)));
    }

    /** The custom payload carrying one {@link Net.Payload}, typed by its record class. */
    public record Packet(CustomPacketPayload.Type<Packet> kind, Net.Payload payload) implements CustomPacketPayload {
        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return kind;
        }
    }

    /**
     * The encoder delegates to the payload's own write. The decoder builds the payload with the
     * spec's reader and stamps it with the cached kind, so decoded packets carry the Type they
     * were registered under.
     */
    private static <T extends Net.Payload> StreamCodec<RegistryFriendlyByteBuf, Packet> codec(Net.Type<T> spec) {
        CustomPacketPayload.Type<Packet> kind = type(spec.type());
        return StreamCodec.of(
                (buffer, packet) -> packet.payload().write(buffer),
                buffer -> new Packet(kind, spec.reader().apply(buffer)));
    }

    /** Wraps a payload for sending to the client. */
    public static Packet wrap(Net.Payload payload) {
        // This uses the payload's runtime class, which must be the class given as spec.type() for
        // the lookup to return the registered Type.
        return new Packet(type(payload.getClass()), payload);
    }

    public static <T extends Net.Payload> void onClient(Net.Type<T> spec, Consumer<T> handler) {
        CLIENT_HANDLERS.put(spec.type(), handler);
    }

    private static <T> void handleOnClient(T payload) {
        @SuppressWarnings("unchecked")
        Consumer<T> handler = (Consumer<T>) CLIENT_HANDLERS.get(payload.getClass());
        // A client-bound payload whose class has no handler is dropped without any effect.
        if (handler != null) {
            handler.accept(payload);
        }
    }

    static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        Net.register(new Net.Registrar() {
            @Override
            public <T extends Net.Payload> void toServer(Net.Type<T> spec, BiConsumer<ServerPlayer, T> handler) {
                registrar.playToServer(NeoForgeNet.type(spec.type()), NeoForgeNet.codec(spec), (packet, context) -> {
                    // Packets whose context player is not a ServerPlayer are ignored. The
                    // unchecked cast relies on the codec having built the payload with this spec's
                    // reader.
                    if (context.player() instanceof ServerPlayer player) {
                        handler.accept(player, (T) packet.payload());
                    }
                });
            }

            @Override
            public <T extends Net.Payload> void toClient(Net.Type<T> spec) {
                // The handler is looked up by class when a packet arrives, not at registration, so
                // onClient may be called before or after this runs.
                registrar.playToClient(NeoForgeNet.type(spec.type()), NeoForgeNet.codec(spec),
                        (packet, context) -> NeoForgeNet.handleOnClient(packet.payload()));
            }
        });
    }

    static void send(ServerPlayer player, Net.Payload payload) {
        PacketDistributor.sendToPlayer(player, wrap(payload));
    }
}
