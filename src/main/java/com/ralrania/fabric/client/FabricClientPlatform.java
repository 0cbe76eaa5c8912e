/*
 * Sends client payloads to the server by wrapping each shared Net.Payload with FabricNet.wrap and
 * passing it to Fabric's client play networking.
 */
package com.ralrania.fabric.client;

import com.ralrania.client.platform.ClientPlatform;
import com.ralrania.fabric.FabricNet;
import com.ralrania.network.Net;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class FabricClientPlatform implements ClientPlatform {
    @Override
    public void sendToServer(Net.Payload payload) {
        ClientPlayNetworking.send(FabricNet.wrap(payload));
    }
}
