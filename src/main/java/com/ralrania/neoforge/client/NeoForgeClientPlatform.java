/*
 * Sends client payloads to the server, converting each shared Net.Payload through NeoForgeNet.wrap
 * into a form PacketDistributor accepts.
 */
package com.ralrania.neoforge.client;

import com.ralrania.client.platform.ClientPlatform;
import com.ralrania.neoforge.NeoForgeNet;
import com.ralrania.network.Net;

import net.neoforged.neoforge.network.PacketDistributor;

/** NeoForge outbound networking. */
public final class NeoForgeClientPlatform implements ClientPlatform {

    @Override
    public void sendToServer(Net.Payload payload) {
        PacketDistributor.sendToServer(NeoForgeNet.wrap(payload));
    }
}
