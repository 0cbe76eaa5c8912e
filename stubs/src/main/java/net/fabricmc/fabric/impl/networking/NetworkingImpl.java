// Stand-in glue for Fabric API's networking (not Fabric API's own surface): holds the server's payload
// receivers and the payloads sent to clients, for the stand-in game to deliver in the same process.
package net.fabricmc.fabric.impl.networking;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class NetworkingImpl {
    private static final Map<class_8710.class_9154<?>, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS = new LinkedHashMap<>();
    private static final List<Sent> TO_CLIENT = new ArrayList<>();

    private NetworkingImpl() {
    }

    /** A payload sent by the server to one player. */
    public record Sent(class_3222 player, class_8710 payload) {
    }

    public static synchronized <T extends class_8710> boolean registerServerReceiver(class_8710.class_9154<T> type,
            ServerPlayNetworking.PlayPayloadHandler<T> handler) {
        return SERVER_RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static synchronized void queueToClient(class_3222 player, class_8710 payload) {
        TO_CLIENT.add(new Sent(player, payload));
    }

    /** Takes every payload sent to clients since the last call, in the order sent. */
    public static synchronized List<Sent> drainToClient() {
        List<Sent> sent = new ArrayList<>(TO_CLIENT);
        TO_CLIENT.clear();
        return sent;
    }

    /** Hands a payload from {@code player}'s client to the server receiver of its type; false if it has none. */
    @SuppressWarnings("unchecked")
    public static boolean receiveOnServer(class_3222 player, class_8710 payload) {
        ServerPlayNetworking.PlayPayloadHandler<class_8710> handler;
        synchronized (NetworkingImpl.class) {
            handler = (ServerPlayNetworking.PlayPayloadHandler<class_8710>) SERVER_RECEIVERS.get(payload.method_56479());
        }
        if (handler == null) {
            return false;
        }
        handler.receive(payload, () -> player);
        return true;
    }
}
