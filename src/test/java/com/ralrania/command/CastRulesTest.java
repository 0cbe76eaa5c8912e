/*
 * Sends casts that must all be refused: an unknown id, the Third Impact's id, a first number below
 * 1 and a second number above 2. The closing status shows that none of them started a strike or
 * queued terrain work.
 */
package com.ralrania.command;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralrania.ServerConsole;

class CastRulesTest {

    @Test
    void unknownOrUncastableSkillsAndBadArgumentsAreRefused(@TempDir Path dir) throws Exception {
        try (ServerConsole server = new ServerConsole(dir)) {
            server.ask("downfall cast nothing", "Unknown or non-castable skill");
            // The Third Impact shares FIRST_IMPACT's code but is never castable; its own id is refused.
            server.ask("downfall cast df22t", "Unknown or non-castable skill");
            server.ask("downfall cast df01 0", "Float must not be less than 1");
            server.ask("downfall cast df01 40 3", "Float must not be more than 2");
            server.ask("downfall status", "0 active strikes, 0 terrain jobs pending");
        }
    }
}
