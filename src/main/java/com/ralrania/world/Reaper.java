package com.ralrania.world;

import com.ralrania.Downfall;
import com.ralrania.config.ServerConfig;
import com.ralrania.skill.StrikeParams;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1508;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

/**
 * Damage dealt by the blast: erasing entities inside the struck region and the shockwave around it.
 */
public final class Reaper {
    /** Damage type for entities erased by the blast. */
    public static final class_5321<class_8110> ERASED = class_5321.method_29179(class_7924.field_42534, Downfall.id("erased"));
    /**
     * Damage type for the shockwave ring.
     */
    public static final class_5321<class_8110> SHOCKWAVE = class_5321.method_29179(class_7924.field_42534, Downfall.id("shockwave"));

    /** What happens to creative players caught in the region. */
    public enum Spare {
        /** They stay where they are. */
        STAY,
        /** They are moved to the position given by the evacuate function and set flying. */
        EVACUATE
    }

    private Reaper() {}

    /** A damage source of the given type, caused by cause. */
    public static class_1282 source(class_1937 level, class_5321<class_8110> type,
            @Nullable class_1297 cause) {
        return Damage.of(level, type, cause);
    }

    /**
     * Strikes every entity in box whose position passes inside. Creative and spectator players are
     * spared, and other players too unless killPlayers is set or they are the caster.
     */
    public static void reap(class_3218 level, class_238 box, Predicate<class_243> inside,
            StrikeParams params, @Nullable class_1297 caster, Spare spare,
            Function<class_243, class_243> evacuate) {
        class_1282 source = Damage.of(level, ERASED, caster);
        List<class_1297> entities = level.method_8333((class_1297) null, box,
                e -> !e.method_31481());
        for (class_1297 entity : entities) {
            // The box narrows the search and inside is the exact test. class_1508 instances are
            // never struck.
            if (entity instanceof class_1508 || !inside.test(entity.method_19538()))
                continue;
            if (entity instanceof class_1657 player) {
                if (player.method_7337() || player.method_7325()) {
                    // Under EVACUATE only players failing the method_7325 check are moved. Every
                    // player who reaches here is skipped either way.
                    if (spare == Spare.EVACUATE && player instanceof class_3222 serverPlayer
                            && !player.method_7325()) {
                        class_243 to = evacuate.apply(player.method_19538());
                        serverPlayer.method_5859(to.field_1352, to.field_1351, to.field_1350);
                        serverPlayer.method_31549().field_7479 = true;
                        serverPlayer.method_7355();
                    }
                    continue;
                }
                // The caster is struck even when killPlayers is off.
                if (!ServerConfig.get().killPlayers && player != caster)
                    continue;
            }
            strike(level, entity, source, params);
        }
    }

    /**
     * Hits an entity. Non-lethal strikes deal the configured damage; lethal ones kill living
     * non-players outright and discard non-living entities.
     */
    public static void strike(class_3218 level, class_1297 entity, class_1282 source,
            StrikeParams params) {
        if (entity instanceof class_1309 living) {
            if (!params.lethal()) {
                // Damage is doubled, so 5 deals 10.
                living.method_5643(source, params.damage() * 2f);
                return;
            }
            // After the maximum hit, a non-player still alive is set to 0 health, killed and then
            // discarded if not already removed. Players only take the hit.
            living.method_5643(source, Float.MAX_VALUE);
            if (living.method_5805() && !(living instanceof class_1657)) {
                living.method_6033(0f);
                living.method_6078(source);
                if (!living.method_31481()) {
                    living.method_31472();
                }
            }
        } else if (params.lethal()) {
            // A non-lethal strike leaves non-living entities untouched.
            entity.method_31472();
        }
    }

    /**
     * Damages and pushes living entities in the ring between innerRadius and outerRadius around
     * center, stronger towards the inside. Creative and spectator players are skipped.
     */
    public static void shock(class_3218 level, class_238 box, class_243 center,
            double innerRadius, double outerRadius, float maxHearts, @Nullable class_1297 caster) {
        class_1282 source = Damage.of(level, SHOCKWAVE, caster);
        for (class_1297 entity : level.method_8333((class_1297) null, box,
                e -> e instanceof class_1309 && !e.method_31481())) {
            class_243 offset = entity.method_19538().method_1020(center);
            // Only horizontal distance counts, and height is ignored.
            double distance = Math.sqrt(offset.field_1352 * offset.field_1352 + offset.field_1350 * offset.field_1350);
            // The inner radius is excluded and the outer one included. With innerRadius at least 0
            // the horizontal offset is non-zero, so it can be normalised.
            if (distance <= innerRadius || distance > outerRadius)
                continue;
            if (entity instanceof class_1657 player && (player.method_7337() || player.method_7325()))
                continue;

            // Strength is 1 at the inner radius and 0 at the outer one, and damage scales with its
            // square. For inner 10, outer 30, distance 20 and 8 hearts: strength 0.5, damage 4,
            // push 1.8 and lift 0.8.
            float strength = (float) (1.0 - (distance - innerRadius) / (outerRadius - innerRadius));
            entity.method_5643(source, maxHearts * 2f * strength * strength);

            class_243 push = new class_243(offset.field_1352, 0.0, offset.field_1350).method_1029()
                    .method_1021(0.6 + 2.4 * strength)
                    .method_1031(0.0, 0.4 + 0.8 * strength, 0.0);
            entity.method_5762(push.field_1352, push.field_1351, push.field_1350);
        }
    }
}
