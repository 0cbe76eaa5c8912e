/*
 * Bridges Downfall's loader-neutral Net payloads onto Fabric networking. Each payload class gets
 * one packet type, named after the class and cached in TYPES, and registration, the codec and wrap
 * all share it. init registers both directions through Net.register. send wraps a payload in a
 * Packet under its type and hands it to ServerPlayNetworking.
 */
package com.ralrania.fabric;

import com.ralrania.Downfall;
import com.ralrania.network.Net;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** The Fabric half of the {@link Net} indirection: packet types and their rawest plumbing. */
public final class FabricNet {
    /**
     * The cache keeps a single type object per payload class, so the object used at registration
     * matches the one used when wrapping a payload for sending.
     */
    private static final Map<Class<?>, class_8710.class_9154<Packet>> TYPES = new HashMap<>();

    private FabricNet() {}

    public static class_2960 id(Class<?> type) {
        // The simple class name, lower-cased with the root locale, becomes the path: a payload
        // class named StrikeRequest gets strikerequest, so two payload classes with the same
        // simple name would share an id.
        return Downfall.id(type.getSimpleName().toLowerCase(Locale.ROOT));
    }

    public static class_8710.class_9154<Packet> type(Class<?> type) {
        return TYPES.computeIfAbsent(type, t -> new class_8710.class_9154<>(id(t)));
    }

    private static <T extends Net.Payload> class_9139<class_9129, Packet> codec(Net.Type<T> type) {
        class_8710.class_9154<Packet> kind = type(type.type());
        // Encoding delegates to the payload's own write; decoding runs the type's reader and wraps
        // the result under the same cached type.
        return class_9139.method_56437((buf, packet) -> packet.payload().write(buf),
            buf -> new Packet(kind, type.reader().apply(buf)));
    }

    /** Wraps a payload in the packet type registered for its class. */
    public static Packet wrap(Net.Payload payload) {
        return new Packet(type(payload.getClass()), payload);
    }

    static void init() {
        Net.register(new Net.Registrar() {
            @Override
            @SuppressWarnings("unchecked")
            public <T extends Net.Payload> void toServer(Net.Type<T> type, BiConsumer<class_3222, T> handler) {
                PayloadTypeRegistry.playC2S().register(FabricNet.type(type.type()), FabricNet.codec(type));
                // The unchecked cast holds because packets of this type are decoded only by this
                // type's codec, whose reader yields T.
                ServerPlayNetworking.registerGlobalReceiver(FabricNet.type(type.type()), (packet, context) ->
                    handler.accept(context.player(), (T) packet.payload()));
            }

            @Override
            public <T extends Net.Payload> void toClient(Net.Type<T> type) {
                // Client-bound types only need their codec registered here; no server receiver is
                // attached.
                PayloadTypeRegistry.playS2C().register(FabricNet.type(type.type()), FabricNet.codec(type));
            }
        });
    }

    static void send(class_3222 target, Net.Payload payload) {
        ServerPlayNetworking.send(target, wrap(payload));
    }

    /** Carries a {@link Net.Payload} under the {@link class_8710.class_9154} registered for its class. */
    public record Packet(class_8710.class_9154<Packet> kind, Net.Payload payload) implements class_8710 {
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return kind;
        }
    }
}
