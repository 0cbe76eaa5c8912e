package com.ralrania.client;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralrania.ServerConsole;

class ClientCastTest {

    @Test
    void aSkillKeySelectsAndTargetingCastsIt(@TempDir Path dir) throws Exception {
        try (ServerConsole client = ServerConsole.client(dir)) {
            client.ask("item replace entity @s armor.head with downfall:visor", "Replaced the head slot");
            client.ask("tp 0.5 64 0.5 0 90", "Teleported");
            client.ask("key key.downfall.select_df03", "\\[action bar\\] DF-03 · Javelin");
            client.send("key key.downfall.fire");
            client.ask("hud", "ORBITAL FIRE CONTROL \\| DF-03  JAVELIN");
            client.send("key key.attack");
            client.await("StrikePayload\\[strike=1, skill=2,.*film=true", 10);
        }
    }
}
