package com.ralrania.world;

import com.ralrania.Downfall;
import com.ralrania.network.Net;
import com.ralrania.platform.Platform;
import com.ralrania.registry.ModItems;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1429;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8110;
import net.minecraft.server.MinecraftServer;

/**
 * Radiation in the dead overworld. Exposed players without a radiation suit build up a dose that
 * makes them sick and hurts them; a worn suit takes the wear instead.
 */
public final class Radiation {
    /** Damage type for radiation damage. */
    public static final class_5321<class_8110> RADIATION = class_5321.method_29179(
            class_7924.field_42534, Downfall.id("radiation"));
    private static final float MAX = 100f;

    private Radiation() {}

    /** Runs every 10 server ticks: updates each player's dose, suit wear and effects. */
    public static void tick(MinecraftServer server) {
        // Only ticks divisible by 10 get past here, so the tick checks below must use multiples of
        // 10.
        if (server.method_3780() % 10 != 0)
            return;
        boolean dead = DeadWorld.isDead(server);
        for (class_3222 player : server.method_3760().method_14571()) {
            float dose = Platform.INSTANCE.dose(player);
            boolean suit = ModItems.wearsRadiationSuit(player);
            boolean exposed = dead
                    && player.method_37908().method_27983() == class_1937.field_25179
                    && !player.method_7325() && !player.method_7337()
                    && (underSky(player) || nearAnimals(player));
            // Exposure scales with the crater heat at the player's position.
            float heat = exposed ? DeadWorld.craterHeat(player.method_51469(),
                    player.method_23317(), player.method_23321()) : 1f;
            if (exposed && !suit) {
                // At heat 1 a dose reaches 15 after 30 runs (300 ticks). Dropping from 100 to 0
                // takes 2000 runs.
                dose = Math.min(MAX, dose + 0.5f * heat);
            } else {
                dose = Math.max(0f, dose - 0.05f);
            }
            // The suit wears down more often where it is hotter.
            int wearEvery = Math.max(10, Math.round(8f / heat) * 10);
            if (exposed && suit && server.method_3780() % wearEvery == 0) {
                wear(player);
            }
            hurt(player, dose, server.method_3780());
            // A dose of 0 is only written for players that already have one stored.
            if (dose > 0f || Platform.INSTANCE.hasDose(player)) {
                Platform.INSTANCE.setDose(player, dose);
            }
            if (dead || dose > 0f) {
                // Players get an update every run while the world is dead, even at zero dose.
                Platform.INSTANCE.send(player, new Net.RadiationPayload(dose, exposed, suit, heat));
            }
        }
    }

    /**
     * Whether the sky is visible from the player's eye position.
     */
    private static boolean underSky(class_3222 player) {
        return player.method_37908()
                .method_8311(class_2338.method_49638(player.method_33571()));
    }

    /**
     * Whether any animal is within 3 blocks of the player's bounding box.
     */
    private static boolean nearAnimals(class_3222 player) {
        return !player.method_37908()
                .method_18467(class_1429.class, player.method_5829().method_1014(3)).isEmpty();
    }

    /**
     * Damages each of the four armour pieces by one point.
     */
    private static void wear(class_3222 player) {
        for (class_1304 slot : new class_1304[] {class_1304.field_6169, class_1304.field_6174,
                class_1304.field_6172, class_1304.field_6166}) {
            class_1799 stack = player.method_6118(slot);
            stack.method_7970(1, player, slot);
        }
    }

    /**
     * Applies effects and damage by dose: from 15, 30 and 45, with heavier damage from 70.
     */
    private static void hurt(class_3222 player, float dose, int tick) {
        // The thresholds add up. Each effect lasts longer than its repeat interval (200 vs 160, 80
        // vs 40), so it never lapses while the dose stays high.
        if (dose >= 15f && tick % 160 == 0) {
            player.method_6092(
                    new class_1293(class_1294.field_5916, 200, 0, false, false, true));
        }
        if (dose >= 30f && tick % 40 == 0) {
            player.method_6092(new class_1293(class_1294.field_5911, 80, 0, false, false, true));
            player.method_6092(new class_1293(class_1294.field_5903, 80, 1, false, false, true));
        }
        if (dose >= 45f && tick % 20 == 0) {
            player.method_5643(Damage.of(player.method_37908(), RADIATION, null),
                    dose >= 70f ? 3f : 1.5f);
        }
    }

    /** Clears the player's dose. */
    public static void reset(class_3222 player) {
        Platform.INSTANCE.clearDose(player);
    }
}
