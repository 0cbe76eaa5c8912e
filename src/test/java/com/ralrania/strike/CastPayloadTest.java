/*
 * Checks how the server handles cast payloads by feeding it raw packet lines: each cast helper
 * serializes a Net.CastPayload through its own write method and hex-encodes the bytes into a
 * console command, as a client would send them. Each test opens a fresh ServerConsole over a
 * temporary directory, closed by try-with-resources, then sends lines and awaits the payloads or
 * messages the server logs in reply.
 */
package com.ralrania.strike;

import java.nio.file.Path;
import java.util.HexFormat;

import net.minecraft.class_243;
import net.minecraft.class_9129;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ralrania.ServerConsole;
import com.ralrania.network.Net;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;

class CastPayloadTest {

    /** The console line of a lethal DF-01 cast at x, y, z. */
    private static String cast(double x, double y, double z) {
        return cast(new Net.CastPayload(Skill.CORING_BEAM.ordinal(), new class_243(x, y, z), 0f, new StrikeParams(24f, -1f, 1f, false)));
    }

    /** The console line of the client's cast payload, its bytes as the payload writes them. */
    private static String cast(Net.CastPayload payload) {
        class_9129 buf = new class_9129();
        payload.write(buf);
        // HexFormat.of() yields lowercase hex with no separators, so the line carries the exact
        // bytes the payload wrote.
        return "payload downfall:castpayload " + HexFormat.of().formatHex(buf.toByteArray());
    }

    @Test
    void theServerCastsOnlyForAWornVisorAndDeniesWhatItMust(@TempDir Path dir) throws Exception {
        try (ServerConsole server = new ServerConsole(dir)) {
            // With no visor worn the cast starts nothing: no denial is awaited, and status still
            // reports zero active strikes.
            server.send(cast(0.5, 63, 0.5));
            server.ask("downfall status", "0 active strikes");
            server.ask("item replace entity @s armor.head with downfall:visor", "Replaced the head slot");
            server.send(cast(0.5, 63, 5000));
            server.await("DeniedPayload\\[reason=message\\.downfall\\.denied\\.range\\]", 10);
            server.send(cast(0.5, 63, 0.5));
            server.await("StrikePayload\\[strike=1, skill=0,", 10);
            // Sent again right after the successful strike, the same cast must be refused as
            // recharging.
            server.send(cast(0.5, 63, 0.5));
            server.await("DeniedPayload\\[reason=message\\.downfall\\.denied\\.recharging\\]", 10);
        }
    }

    @Test
    void thunderheadsCentreStrikeHitsHarderThanABolt(@TempDir Path dir) throws Exception {
        try (ServerConsole server = new ServerConsole(dir)) {
            server.ask("item replace entity @s armor.head with downfall:visor", "Replaced the head slot");
            server.ask("tp 0.5 64 0.5", "Teleported");
            server.send(cast(new Net.CastPayload(Skill.THUNDERHEAD.ordinal(), new class_243(0.5, 63, 0.5), 0f,
                    new StrikeParams(300f, 0.5f, 2f, false))));
            // A bolt that hits deals 1; the centre strike deals 20/6 of that.
            server.await("took 3\\.3333333 damage \\(lightning_bolt\\)", 60);
        }
    }
}
