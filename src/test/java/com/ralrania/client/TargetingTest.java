/*
 * Enters targeting with the visor on and checks the HUD's grid position and altitude after a mouse
 * pan and one wheel notch.
 */
package com.ralrania.client;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralrania.ServerConsole;

class TargetingTest {

    @Test
    void theMousePansAndTheWheelLowersTheTargetingView(@TempDir Path dir) throws Exception {
        try (ServerConsole client = ServerConsole.client(dir)) {
            client.ask("item replace entity @s armor.head with downfall:visor", "Replaced the head slot");
            client.ask("tooltip", "\\[tooltip\\] Selected: DF-01");
            client.send("key key.downfall.fire");
            client.ask("hud", "GRID  0 / 0 \\| ELEV  64 \\| ALT  170");
            // At altitude 170 one pixel pans 0.272 blocks: 200 pixels right is 54 blocks along -x at yaw 0.
            client.send("mouse 200 0");
            // 200 × 0.272 = 54.4, which the HUD shows as 54.
            client.ask("hud", "GRID  -54 / 0 \\| ELEV  64 \\| ALT  170");
            // A notch forward lowers the view by 14%.
            client.send("scroll 1");
            // 170 less 14% is 146.2, which the HUD shows as 146.
            client.ask("hud", "GRID  -54 / 0 \\| ELEV  64 \\| ALT  146");
        }
    }
}
