// Stand-in for Fabric API's ClientPlayNetworking: the client's receivers of server payloads, one per
// payload type, and sending payloads to the server. Both go through NetworkingImpl, which passes each
// payload through its type's codec on the way.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    /** Registers the handler of a payload type; false if that type already has one. The type's codec must be registered in playS2C. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playS2C().get(type) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + type + "\" for play server-to-client");
        }
        return NetworkingImpl.registerClientReceiver(type, handler);
    }

    /** Sends {@code payload} to the server; the client must be in a world, and the type's codec registered in playC2S. */
    public static void send(class_8710 payload) {
        if (!NetworkingImpl.clientConnected()) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        if (PayloadTypeRegistry.playC2S().get(payload.method_56479()) == null) {
            throw new IllegalArgumentException("Payload type " + payload.method_56479() + " is not registered for play client-to-server");
        }
        NetworkingImpl.queueToServer(payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /** What a handler is given besides the payload (the mod reads nothing from it). */
    public interface Context {
    }
}
