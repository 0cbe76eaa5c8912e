/*
 * Casts DF-01 on the flat world and checks the terrain round trip. The cast must change blocks in
 * the resent chunks, and undo must put every block back to the flat world. A carved crater must
 * also survive a restart in the same folder.
 */
package com.ralrania.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralrania.ServerConsole;

class CastUndoTest {

    @Test
    void castCarvesTheGroundAndUndoPutsItBack(@TempDir Path dir) throws Exception {
        try (ServerConsole server = new ServerConsole(dir)) {
            server.ask("tp 0.5 64 0.5 0 90", "Teleported");
            // The player stands at 0.5 64 0.5 with pitch 90; the reported target y must be in the
            // sixties.
            server.ask("downfall cast df01 24", "Cast DF-01 at -?\\d+ 6\\d -?\\d+");
            server.ask("downfall status", "1 active strikes");
            // The captured count is the number of differing blocks, which must be positive for the
            // cast to have carved anything.
            Matcher carved = server.await("chunks resent; (\\d+) blocks in them differ", 60);
            assertTrue(Long.parseLong(carved.group(1)) > 0);
            server.awaitTerrainDone(120);
            server.ask("downfall undo @s", "Undid DF-01: \\d+ chunks restored");
            server.await("chunks resent; 0 blocks in them differ from the flat world", 60);
            server.awaitTerrainDone(60);
            // A second undo finds nothing left to undo.
            server.ask("downfall undo", "Nothing to undo");
        }
    }

    @Test
    void carvedGroundOutlivesARestart(@TempDir Path dir) throws Exception {
        try (ServerConsole server = new ServerConsole(dir)) {
            server.ask("tp 0.5 64 0.5 0 90", "Teleported");
            server.ask("downfall cast df01 24", "Cast DF-01");
            server.await("chunks resent", 60);
            server.awaitTerrainDone(120);
        }
        // Same folder, so the second server loads the world the first one saved when it stopped.
        try (ServerConsole server = new ServerConsole(dir)) {
            // A sky event stands on the ground: the crater's floor, below the flat world's 64.
            server.send("downfall sky punch 1 0 0");
            assertTrue(Integer.parseInt(server.await("origin=\\(0\\.0, (-?\\d+)\\.0, 0\\.0\\)", 10).group(1)) < 60);
        }
    }
}
