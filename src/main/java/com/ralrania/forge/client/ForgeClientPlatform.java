/*
 * Client side of the platform bridge: server-bound payloads go out through ForgeNet's shared
 * channel.
 */
package com.ralrania.forge.client;

import com.ralrania.client.platform.ClientPlatform;
import com.ralrania.forge.ForgeNet;
import com.ralrania.network.Net;

public final class ForgeClientPlatform implements ClientPlatform {
    @Override
    public void sendToServer(Net.Payload payload) {
        ForgeNet.sendToServer(payload);
    }
}
