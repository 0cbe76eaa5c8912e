/*
 * Exercises the console commands of the longer strikes. Unit-01 and Clarke report their status and
 * cancel. Solitude refuses a second start, reports its time and restores the Earth. reload writes
 * the server config file.
 */
package com.ralrania.command;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralrania.ServerConsole;

class EventsTest {

    @Test
    void unit01EventReportsItsPhaseAndCancels(@TempDir Path dir) throws Exception {
        try (ServerConsole server = new ServerConsole(dir)) {
            server.ask("downfall unit01 status", "No Unit-01 event is running");
            server.ask("downfall cast df23", "Cast DF-23");
            server.ask("downfall unit01 status", "Unit-01: phase \\S+.*, story time \\d+\\.\\ds, \\d+ terrain jobs pending");
            server.ask("downfall unit01 cancel", "Unit-01 event cancelled");
            server.ask("downfall unit01 status", "No Unit-01 event is running");
        }
    }

    @Test
    void clarkeReportsItsTimeAndCancels(@TempDir Path dir) throws Exception {
        try (ServerConsole server = new ServerConsole(dir)) {
            server.ask("downfall clarke status", "No Clarke strike is running");
            server.ask("downfall cast df24", "Cast DF-24");
            server.ask("downfall clarke status", "Clarke: running for \\d+\\.\\ds, \\d+ terrain jobs pending");
            server.send("downfall clarke cancel");
            // Both lines are awaited after one send, and `await` rescans from that send, so their
            // order does not matter.
            server.await("ClarkePayload\\[cast=false", 10);
            server.await("Clarke cancelled", 10);
        }
    }

    @Test
    void solitudeStartsOnceStopsAndRestores(@TempDir Path dir) throws Exception {
        try (ServerConsole server = new ServerConsole(dir)) {
            // Starting at 143.9 s puts the 144 s step a tenth of a second away.
            server.ask("downfall solitude start 143.9", "Solitude started from 143\\.9s");
            // At 144 s the player is sent into the realm.
            server.await("the Earth is gone", 10);
            server.ask("downfall solitude start", "A Solitude strike is already running");
            // The start offset counts toward the running time, so status reports 140 s or more.
            server.ask("downfall solitude status", "Solitude: running for 14\\d\\.\\ds");
            // Back in the overworld, the player is synced the strike running there.
            server.ask("downfall solitude restore", "The Earth is restored");
            // On return, the player receives a StrikePayload with skill=20.
            server.await("StrikePayload\\[strike=1, skill=20,", 10);
            server.ask("downfall solitude stop", "Solitude stopped");
            server.ask("downfall solitude status", "No Solitude strike is running");
        }
    }

    @Test
    void reloadRewritesTheConfig(@TempDir Path dir) throws Exception {
        try (ServerConsole server = new ServerConsole(dir)) {
            server.ask("downfall reload", "Server config reloaded");
        }
        // Checked after the try block, once close has stopped the server.
        org.junit.jupiter.api.Assertions.assertTrue(java.nio.file.Files.exists(dir.resolve("config/downfall-server.json")));
    }
}
