/*
 * Drives the client's sky through console commands and reads the debug HUD back. After coverage
 * and a rupture are set, the overlay must report them both. The cloud clock must also advance
 * between two reads taken 1.5 s apart.
 */
package com.ralrania.client;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralrania.ServerConsole;

class AtmosphereTest {

    @Test
    void theSkyDrawnEachFrameShowsTheHeldCoverageAndTheRuptureInItsOverlay(@TempDir Path dir) throws Exception {
        try (ServerConsole client = ServerConsole.client(dir)) {
            client.send("downfall sky debug");
            client.send("downfall sky coverage 0.8");
            client.await("Sky event made", 10);
            client.send("downfall sky rupture large diagonal");
            client.await("Sky event made", 10);
            String hud = "";
            // The HUD can lag behind the commands, so it is re-read every 250 ms, at most 20 times
            // (about 5 s), until the coverage shows.
            for (int i = 0; i < 20 && !hud.contains("coverage 0.80"); i++) {
                Thread.sleep(250);
                hud = client.ask("hud", "\\[hud\\].*").group();
            }
            assertTrue(hud.contains("Downfall sky: own sky") && hud.contains("layers: heaps") && hud.contains("coverage 0.80")
                    && hud.contains("tears 4 "), hud);
            // Only an increase over the 1.5 s sleep is required, not a set amount.
            double clock = Double.parseDouble(client.ask("hud", "cloud clock ([0-9.]+) s").group(1));
            Thread.sleep(1500);
            double later = Double.parseDouble(client.ask("hud", "cloud clock ([0-9.]+) s").group(1));
            assertTrue(later > clock, clock + " then " + later);
        }
    }
}
