/*
 * Driven once per server tick, this scalds entities in water in one server level while DeadWorld
 * reports the world dead; players are handled on every tenth tick, and other living entities on
 * every twentieth, reusing the same tick gate.
 */
package com.ralrania.world;

import com.ralrania.Downfall;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8110;
import net.minecraft.server.MinecraftServer;

/**
 * Boiling water in a dead world: players in water are scalded every 10 ticks, harder when
 * submerged, and other living entities in water near any player are scalded every 20 ticks.
 */
public final class BoilingWater {
    private BoilingWater() {}

    public static final class_5321<class_8110> BOILING =
        class_5321.method_29179(class_7924.field_42534, Downfall.id("boiling_water"));

    public static void tick(MinecraftServer server) {
        int t = server.method_3780();
        // Since 20 is a multiple of 10, the second pass only runs on ticks that already passed
        // this gate, such as tick 40.
        if (t % 10 != 0 || !DeadWorld.isDead(server)) return;
        class_3218 level = server.method_30002();
        for (class_3222 p : level.method_18456()) {
            if (p.method_7325() || p.method_7337() || !p.method_5799()) continue;
            boolean submerged = p.method_5869();
            // Submerged players take 2 damage per pass, merely wet ones 1.
            p.method_5643(Damage.of(p.method_37908(), BOILING, null), submerged ? 2f : 1f);
            // Pitch is 1.6 plus up to 0.3 scaled by a random float.
            level.method_43128(null, p.method_23317(), p.method_23318(), p.method_23321(),
                class_3417.field_15102,
                class_3419.field_15248, 0.5f,
                1.6f + p.method_59922().method_43057() * 0.3f);
        }
        // Other living entities in water around each player, every 20 ticks.
        if (t % 20 != 0) return;
        for (class_3222 p : level.method_18456()) {
            // Boxes are built per player, so an entity within range of two players takes 4 damage
            // twice.
            class_238 box = p.method_5829().method_1009(48, 24, 48);
            // Players are filtered out here because the first loop already scalds them.
            List<class_1309> wet = level.method_8390(class_1309.class, box,
                e -> !(e instanceof class_1657)
                    && e.method_5799() && e.method_5805());
            for (class_1309 entity : wet) {
                entity.method_5643(Damage.of(entity.method_37908(), BOILING, null), 4f);
            }
        }
    }
}
