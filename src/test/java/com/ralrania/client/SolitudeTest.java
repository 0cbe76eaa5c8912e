/*
 * One test starts Solitude late on a running client and checks that the client still answers once
 * the realm takes over. The other counts how many SolitudeLand pieces stay, for seed 7 over a 40
 * by 40 grid.
 */
package com.ralrania.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralrania.ServerConsole;
import com.ralrania.strike.solitude.SolitudeLand;

class SolitudeTest {

    @Test
    void theRealmIsEnteredWithTheClientStillRunning(@TempDir Path dir) throws Exception {
        try (ServerConsole client = ServerConsole.client(dir)) {
            // Late in the beat: the land to bend is read and meshed, then the realm takes over.
            client.send("downfall solitude start 140");
            client.await("DF-25: reading \\d+ chunks of land to bend", 10);
            client.await("the players live in the realm now", 20);
            // The client still runs its ticks and frames: it answers on its console.
            client.ask("camera", "\\[camera\\]");
        }
    }

    @Test
    void aboutOnePieceInSevenStaysOnTheGround() {
        int stays = 0;
        for (int i = 0; i < 40; i++) {
            for (int j = 0; j < 40; j++) {
                // The seed is fixed, so the count is the same on every run; the bounds of 150 to
                // 300 leave room around the expected 224.
                if (SolitudeLand.piece(7L, i, j).stays()) stays++;
            }
        }
        // One in seven of 1600 pieces is about 224.
        assertTrue(stays > 150 && stays < 300, stays + " of 1600 pieces stay");
    }
}
