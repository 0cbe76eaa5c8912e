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
            server.ask("downfall cast df01 24", "Cast DF-01 at -?\\d+ 6\\d -?\\d+");
            server.ask("downfall status", "1 active strikes");
            Matcher carved = server.await("chunks resent; (\\d+) blocks in them differ", 60);
            assertTrue(Long.parseLong(carved.group(1)) > 0);
            server.awaitTerrainDone(120);
            server.ask("downfall undo @s", "Undid DF-01: \\d+ chunks restored");
            server.await("chunks resent; 0 blocks in them differ from the flat world", 60);
            server.awaitTerrainDone(60);
            server.ask("downfall undo", "Nothing to undo");
        }
    }
}
