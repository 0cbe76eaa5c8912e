/*
 * Runs the First and Third Impact commands on a fresh server. Undoing the First resets its state
 * on the client. The Third starts once, refuses a second start and can be undone.
 */
package com.ralrania.command;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralrania.ServerConsole;

class ImpactsTest {

    @Test
    void firstImpactUndoResetsItsState(@TempDir Path dir) throws Exception {
        try (ServerConsole server = new ServerConsole(dir)) {
            server.send("downfall first_impact undo");
            // Undo succeeds even though no First Impact happened in this run.
            server.await("FirstImpactPayload\\[happened=false", 10);
            server.await("First Impact undone", 10);
        }
    }

    @Test
    void thirdImpactStartsOnceAndUndoes(@TempDir Path dir) throws Exception {
        try (ServerConsole server = new ServerConsole(dir)) {
            server.send("downfall third_impact start");
            server.await("StrikePayload\\[strike=1, skill=21,", 10);
            server.ask("downfall third_impact start", "A Third Impact has already happened or is running");
            server.ask("downfall third_impact undo", "Third Impact undone");
        }
    }
}
