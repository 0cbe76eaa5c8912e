/*
 * Kills and heals the world through the console and checks what follows: the world-state payload,
 * terrain jobs that end, a kill undone before any chunk turns, a dead state kept across a restart,
 * and the radiation and boiling water a dead world brings.
 */
package com.ralrania.command;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralrania.ServerConsole;

class WorldStateTest {

    @Test
    void killAndHealTheWorld(@TempDir Path dir) throws Exception {
        try (ServerConsole server = new ServerConsole(dir)) {
            server.send("downfall world kill");
            server.await("WorldStatePayload\\[dead=true", 10);
            server.await("The world is dead", 10);
            // The loaded chunks are turned once; no strike runs, so the jobs end.
            server.awaitTerrainDone(60);
            server.send("downfall world heal");
            server.await("WorldStatePayload\\[dead=false", 10);
            server.await("The world is healed", 10);
        }
    }

    @Test
    void aWorldHealedBeforeItsChunksTurnKeepsThem(@TempDir Path dir) throws Exception {
        try (ServerConsole server = new ServerConsole(dir)) {
            // Both lines run before the next tick, so every chunk kill queued is met healed.
            server.send("downfall world kill\ndownfall world heal");
            server.await("The world is healed", 10);
            // `await` fails by throwing AssertionFailedError, which is an AssertionError, so this
            // passes only when no chunk is resent within 5 s.
            assertThrows(AssertionError.class, () -> server.await("chunks resent", 5));
        }
    }

    @Test
    void aDeadWorldStaysDeadAcrossAStopAndStart(@TempDir Path dir) throws Exception {
        try (ServerConsole server = new ServerConsole(dir)) {
            server.ask("downfall world kill", "The world is dead");
        }
        // The second server opens the same folder, so the payload alone shows that the dead state
        // was saved.
        try (ServerConsole server = new ServerConsole(dir)) {
            server.await("WorldStatePayload\\[dead=true", 10);
        }
    }

    @Test
    void aDeadWorldIrradiatesAndBoilsItsWater(@TempDir Path dir) throws Exception {
        try (ServerConsole server = new ServerConsole(dir)) {
            server.ask("downfall world kill", "The world is dead");
            // A dead world must send a radiation dose within 30 s.
            server.await("RadiationPayload\\[dose=", 30);
            // The flat world's pond is at x and z 16 to 23.
            server.ask("tp 20 62 20", "Teleported");
            // The damage line must name the downfall.boiling_water source.
            server.await("took \\d+\\.\\d+ damage \\(downfall\\.boiling_water\\)", 30);
        }
    }
}
