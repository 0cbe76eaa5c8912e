package com.ralrania.client.platform;

import com.ralrania.network.Net;
import com.ralrania.platform.Platform;

/** Client-side transport hooks the shared code calls without touching loader types. */
public interface ClientPlatform {

    /**
     * This is resolved once, through Platform.load, when the interface is first used.
     */
    ClientPlatform INSTANCE = Platform.load(ClientPlatform.class);

    /** Sends a C2S payload to the server. */
    void sendToServer(Net.Payload payload);
}
