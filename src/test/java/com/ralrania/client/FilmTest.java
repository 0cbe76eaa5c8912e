package com.ralrania.client;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralrania.ServerConsole;

class FilmTest {

    @Test
    void aCastFromTargetingPlaysItsFilmWithTheFrameComposed(@TempDir Path dir) throws Exception {
        try (ServerConsole client = ServerConsole.client(dir)) {
            client.ask("item replace entity @s armor.head with downfall:visor", "Replaced the head slot");
            client.ask("tp 0.5 64 0.5 0 90", "Teleported");
            client.ask("key key.downfall.select_df03", "\\[action bar\\] DF-03 · Javelin");
            client.send("key key.downfall.fire");
            client.ask("hud", "ORBITAL FIRE CONTROL");
            client.send("key key.attack");
            client.await("StrikePayload\\[strike=1, skill=2,.*film=true", 10);
            // The film's opening climbs from the targeting view above the target: the camera is
            // posed from the film's frame, over the target, not at the world's origin.
            client.ask("camera", "\\[camera\\] 0\\.5 \\d+\\.\\d 0\\.5 yaw");
            // The film's own titles are drawn over it: first the typed name, then the uplink tag.
            String hud = "";
            for (int i = 0; i < 20 && !hud.contains("UPLINK // DF-03 > JAVELIN"); i++) {
                Thread.sleep(500);
                hud = client.ask("hud", "\\[hud\\].*").group();
            }
            assertTrue(hud.contains("UPLINK // DF-03 > JAVELIN"), hud);
        }
    }

    @Test
    void clarkesFilmStartsItsBackgroundHum(@TempDir Path dir) throws Exception {
        try (ServerConsole client = ServerConsole.client(dir)) {
            client.ask("tp 0.5 64 0.5 0 90", "Teleported");
            client.send("downfall cast df24");
            client.await("\\[sound\\] downfall:clarke\\.hum ", 20);
        }
    }
}
