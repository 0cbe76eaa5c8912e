// Stand-in for Fabric API's ServerPlayNetworking: the server's receivers of client payloads, one per
// payload type, and sending payloads to a player. Sent payloads are queued in NetworkingImpl until the
// stand-in hands them to the client.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

/**
 * Unlike Fabric API, this stub has no canSend or unregisterGlobalReceiver, and its Context offers
 * only player(), with no server() or responseSender().
 */
public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** Registers the handler of a payload type; false if that type already has one. The type's codec must be registered in playC2S. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playC2S().get(type) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type + "\" for play client-to-server");
        }
        return NetworkingImpl.registerServerReceiver(type, handler);
    }

    /** Sends {@code payload} to {@code player}; its type's codec must be registered in playS2C. */
    public static void send(class_3222 player, class_8710 payload) {
        if (PayloadTypeRegistry.playS2C().get(payload.method_56479()) == null) {
            throw new IllegalArgumentException("Payload type " + payload.method_56479() + " is not registered for play server-to-client");
        }
        NetworkingImpl.queueToClient(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** What a handler is given besides the payload. */
    public interface Context {
        /** The player whose client sent the payload. */
        class_3222 player();
    }
}
