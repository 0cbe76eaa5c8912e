// Stand-in glue for Fabric API's networking (not Fabric API's own surface): holds the server's payload
// receivers and the payloads sent to clients, for the stand-in game to deliver in the same process.
// With a stand-in client in the process it also holds the client's receivers, and carries payloads
// between the two sides through their types' codecs.
package net.fabricmc.fabric.impl.networking;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class NetworkingImpl {
    private static final Map<class_8710.class_9154<?>, ServerPlayNetworking.PlayPayloadHandler<?>> SERVER_RECEIVERS = new LinkedHashMap<>();
    private static final List<Sent> TO_CLIENT = new ArrayList<>();
    private static final Map<class_8710.class_9154<?>, ClientPlayNetworking.PlayPayloadHandler<?>> CLIENT_RECEIVERS = new LinkedHashMap<>();
    /** Payloads sent to the connected client's player, not yet delivered to the client. */
    private static final List<class_8710> CLIENT_INBOX = new ArrayList<>();
    /** Payloads the client sent, not yet delivered to the server. */
    private static final List<class_8710> TO_SERVER = new ArrayList<>();
    /** The server's player of the client connected in this process, or null. */
    private static class_3222 clientPlayer;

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
        if (player == clientPlayer) {
            CLIENT_INBOX.add(payload);
        }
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

    /** The stand-in client joined the world, as {@code player} on the server. */
    public static synchronized void connectClient(class_3222 player) {
        clientPlayer = player;
    }

    /** The stand-in client left the world; payloads not yet delivered either way are dropped. */
    public static synchronized void disconnectClient() {
        clientPlayer = null;
        CLIENT_INBOX.clear();
        TO_SERVER.clear();
    }

    public static synchronized boolean clientConnected() {
        return clientPlayer != null;
    }

    public static synchronized <T extends class_8710> boolean registerClientReceiver(class_8710.class_9154<T> type,
            ClientPlayNetworking.PlayPayloadHandler<T> handler) {
        return CLIENT_RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static synchronized void queueToServer(class_8710 payload) {
        TO_SERVER.add(payload);
    }

    /**
     * Client side: hands every payload sent to the connected client's player since the last call, encoded and
     * decoded through its playS2C codec, to the client receiver of its type (payloads of a type with none are dropped).
     */
    @SuppressWarnings("unchecked")
    public static void deliverToClient() {
        List<class_8710> inbox;
        synchronized (NetworkingImpl.class) {
            inbox = new ArrayList<>(CLIENT_INBOX);
            CLIENT_INBOX.clear();
        }
        // Unlike Fabric API, whose client context gives the client, the player and a response
        // sender, this context overrides nothing.
        ClientPlayNetworking.Context context = new ClientPlayNetworking.Context() {
        };
        for (class_8710 sent : inbox) {
            class_8710 payload = throughCodec(PayloadTypeRegistry.playS2C().get(sent.method_56479()), sent);
            ClientPlayNetworking.PlayPayloadHandler<class_8710> handler;
            synchronized (NetworkingImpl.class) {
                handler = (ClientPlayNetworking.PlayPayloadHandler<class_8710>) CLIENT_RECEIVERS.get(payload.method_56479());
            }
            if (handler != null) {
                handler.receive(payload, context);
            }
        }
    }

    /**
     * Server side: hands every payload the client sent since the last call, encoded and decoded through its
     * playC2S codec, to the server receiver of its type, as from the connected client's player.
     */
    public static void deliverToServer() {
        List<class_8710> sent;
        class_3222 player;
        synchronized (NetworkingImpl.class) {
            sent = new ArrayList<>(TO_SERVER);
            TO_SERVER.clear();
            player = clientPlayer;
        }
        for (class_8710 payload : sent) {
            receiveOnServer(player, throughCodec(PayloadTypeRegistry.playC2S().get(payload.method_56479()), payload));
        }
    }

    /** {@code payload} written into bytes by {@code codec} and read back, as the connection would carry it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_8710 throughCodec(class_9139 codec, class_8710 payload) {
        class_9129 buf = new class_9129();
        codec.encode(buf, payload);
        return (class_8710) codec.decode(new class_9129(buf.toByteArray()));
    }
}
