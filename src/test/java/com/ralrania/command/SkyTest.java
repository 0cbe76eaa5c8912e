/*
 * Makes sky events on the server and checks the payloads sent out: a punch is kind 0, a huge
 * rupture is kind 1 with size 160.0, and clear is kind 4.
 */
package com.ralrania.command;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralrania.ServerConsole;

class SkyTest {

    @Test
    void skyEventsGoToThePlayerAndClearRemovesThem(@TempDir Path dir) throws Exception {
        try (ServerConsole server = new ServerConsole(dir)) {
            server.send("downfall sky punch 30");
            server.await("CloudEventPayload\\[kind=0,", 10);
            server.await("Sky event made", 10);
            server.send("downfall sky rupture huge down");
            server.await("CloudEventPayload\\[kind=1,.*size=160\\.0", 10);
            server.send("downfall sky clear");
            server.await("CloudEventPayload\\[kind=4,", 10);
            server.await("Sky events cleared", 10);
        }
    }
}
