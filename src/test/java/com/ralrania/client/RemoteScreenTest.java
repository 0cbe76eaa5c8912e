/*
 * Walks the visor's menu with key, look and click commands. The menu opens, and looking at the
 * wall's "more" control and attacking opens the remote screen. Its cutscene toggle then flips,
 * escape closes it, and the fire key enters targeting afterwards.
 */
package com.ralrania.client;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralrania.ServerConsole;

class RemoteScreenTest {

    @Test
    void theWallsMoreOpensTheRemoteWhoseToggleWorksAndEscapeClosesIt(@TempDir Path dir) throws Exception {
        try (ServerConsole client = ServerConsole.client(dir)) {
            client.ask("item replace entity @s armor.head with downfall:visor", "Replaced the head slot");
            client.ask("tp 0.5 64 0.5 0 0", "Teleported");
            client.ask("key key.downfall.menu", "\\[sound\\] downfall:ui.open");
            // The wall's "more" control is 29.25° right of its middle and 0.68 below the eye, 3.4 away.
            client.ask("tp 0.5 64 0.5 29.25 11.3", "\\[sound\\] downfall:ui.click");
            client.send("key key.attack");
            // One more tick: the release, on which the wall's click opens the remote.
            client.send("hud");
            // The screen answer must start with 110 317 and show the toggle's label. Clicking at
            // 170 323 flips that label from ON to OFF.
            client.ask("screen", "\\[screen\\] 110 317 Cutscenes: ON");
            client.ask("click 170 323", "\\[sound\\] downfall:ui.hover");
            client.ask("screen", "\\[screen\\] 110 317 Cutscenes: OFF");
            client.ask("press escape", "\\[sound\\] downfall:ui.close");
            // With the screen closed, the fire key enters targeting again.
            client.ask("key key.downfall.fire", "\\[sound\\] downfall:ui.open 0.70 0.70");
        }
    }
}
