/*
 * Builds the brigadier subtree for sky events. Every broadcasting verb funnels into send(), which
 * works out an origin on the ground ahead of the player and a direction from the given way. send()
 * then wraps these with AtmosphereEvents.event and hands them to AtmosphereEvents.send, which
 * keeps a backlog and broadcasts to everyone in the level. The debug, probe and layers verbs skip
 * that path and send a payload only to the calling player. Every executor needs a player source.
 */
package com.ralrania.atmosphere;

import com.ralrania.network.Net;
import com.ralrania.platform.Platform;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2274;
import net.minecraft.class_241;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * The {@code sky} command subtree. Each verb builds a cloud event aimed where the
 * player is looking and broadcasts it; the view verbs send a payload to the
 * caller only.
 */
public final class SkyCommand {
    private SkyCommand() {
    }

    /**
     * Defaults per verb as (way, size, speed) are punch (up, 22, 420), tunnel (horizontal, 8,
     * 600), shock (up, 300, 160) and implode (up, 260, 0). Size arguments are bounded per verb,
     * for example 1–400 for punch. "coverage auto" sends size −1, which AtmosphereEvents.send
     * treats as dropping the kept coverage without storing a new one. Clear sends size 0.
     */
    public static LiteralArgumentBuilder<class_2168> tree() {
        return class_2170.method_9247("sky")
                .then(class_2170.method_9247("punch")
                        .executes(c -> send(c, Net.CloudEventPayload.PUNCH, "up", 22, 420))
                        .then(class_2170.method_9244("size", FloatArgumentType.floatArg(1, 400))
                                .executes(c -> send(c, Net.CloudEventPayload.PUNCH, "up",
                                        getSize(c), 420))
                                .then(class_2170.method_9244("at", class_2274.method_9723())
                                        .executes(c -> {
                                            // The column argument holds two components, and the
                                            // second one becomes Z. Y is set to 0 here, and send()
                                            // replaces it with the ground height.
                                            class_241 at = class_2274.method_9724(c, "at");
                                            return send(c, Net.CloudEventPayload.PUNCH, "up",
                                                    getSize(c), 420, new net.minecraft.class_243(
                                                            at.field_1343, 0, at.field_1342));
                                        }))))
                .then(class_2170.method_9247("rupture")
                        .then(class_2170.method_9244("size", StringArgumentType.word())
                                .suggests((c, b) -> {
                                    // These are suggestions only, since any single word is
                                    // accepted and rupture() maps unknown words to its defaults.
                                    for (String s : new String[]{"small", "medium", "large", "huge"}) b.suggest(s);
                                    return b.buildFuture();
                                })
                                .executes(c -> rupture(c, "up"))
                                .then(class_2170.method_9244("way", StringArgumentType.word())
                                        .suggests((c, b) -> {
                                            for (String s : new String[]{"up", "down", "horizontal", "diagonal"}) b.suggest(s);
                                            return b.buildFuture();
                                        })
                                        .executes(c -> rupture(c, StringArgumentType.getString(c, "way"))))))
                .then(class_2170.method_9247("tunnel")
                        .executes(c -> send(c, Net.CloudEventPayload.TUNNEL, "horizontal", 8, 600))
                        .then(class_2170.method_9244("size", FloatArgumentType.floatArg(1, 200))
                                .executes(c -> send(c, Net.CloudEventPayload.TUNNEL, "horizontal",
                                        getSize(c), 600))))
                .then(class_2170.method_9247("shock")
                        .executes(c -> send(c, Net.CloudEventPayload.SHOCK, "up", 300, 160))
                        .then(class_2170.method_9244("size", FloatArgumentType.floatArg(10, 2000))
                                .executes(c -> send(c, Net.CloudEventPayload.SHOCK, "up",
                                        getSize(c), 160))))
                .then(class_2170.method_9247("implode")
                        .executes(c -> send(c, Net.CloudEventPayload.IMPLODE, "up", 260, 0))
                        .then(class_2170.method_9244("size", FloatArgumentType.floatArg(10, 2000))
                                .executes(c -> send(c, Net.CloudEventPayload.IMPLODE, "up",
                                        getSize(c), 0))))
                .then(class_2170.method_9247("coverage")
                        .then(class_2170.method_9247("auto")
                                .executes(c -> send(c, Net.CloudEventPayload.COVERAGE, "up", -1f, 0)))
                        .then(class_2170.method_9244("value", FloatArgumentType.floatArg(0, 1))
                                .executes(c -> send(c, Net.CloudEventPayload.COVERAGE, "up",
                                        FloatArgumentType.getFloat(c, "value"), 0))))
                .then(class_2170.method_9247("clear")
                        .executes(c -> send(c, Net.CloudEventPayload.CLEAR, "up", 0, 0)))
                .then(class_2170.method_9247("debug")
                        .executes(c -> view(c, Net.CloudEventPayload.DEBUG)))
                .then(class_2170.method_9247("probe")
                        .executes(c -> view(c, Net.CloudEventPayload.PROBE)))
                .then(class_2170.method_9247("layers")
                        .executes(c -> view(c, Net.CloudEventPayload.LAYERS)));
    }

    /**
     * Maps a size word to radius and speed, giving small 5/900, medium 18/600, large 55/420 and
     * huge 160/300. An unrecognised word gets radius 18 and speed 300 from the two defaults. The
     * way is lowercased, and any way other than down, horizontal or diagonal falls to up in
     * send().
     */
    private static int rupture(CommandContext<class_2168> c, String way) throws CommandSyntaxException {
        String size = StringArgumentType.getString(c, "size").toLowerCase(Locale.ROOT);
        float radius = switch (size) {
            case "small" -> 5;
            case "medium" -> 18;
            case "large" -> 55;
            case "huge" -> 160;
            default -> 18;
        };
        float speed = switch (size) {
            case "small" -> 900;
            case "medium" -> 600;
            case "large" -> 420;
            default -> 300;
        };
        return send(c, Net.CloudEventPayload.RUPTURE, way.toLowerCase(Locale.ROOT), radius, speed);
    }

    /**
     * Sends a payload built from the eye position and look vector, with zero size, speed and seed.
     * It goes to the caller only and never enters the AtmosphereEvents backlog, so it is not
     * replayed on sync.
     */
    private static int view(CommandContext<class_2168> c, int kind) throws CommandSyntaxException {
        class_3222 player = c.getSource().method_9207();
        Platform.INSTANCE.send(player, new Net.CloudEventPayload(kind, player.method_33571(),
                player.method_5720(), 0, 0, 0, player.method_37908().method_8510()));
        return 1;
    }

    private static float getSize(CommandContext<class_2168> c) {
        return FloatArgumentType.getFloat(c, "size");
    }

    private static int send(CommandContext<class_2168> c, int kind, String way,
                            float size, float speed) throws CommandSyntaxException {
        return send(c, kind, way, size, speed, null);
    }

    private static int send(CommandContext<class_2168> c, int kind, String way,
                            float size, float speed, @Nullable net.minecraft.class_243 place) throws CommandSyntaxException {
        class_3222 player = c.getSource().method_9207();
        class_3218 level = (class_3218) player.method_37908();
        net.minecraft.class_243 look = player.method_5720();
        // Drops the vertical part of the look vector. Looking almost straight up or down leaves a
        // squared length below 1e-4, which would not normalise well, so +Z is used instead.
        net.minecraft.class_243 flat = new net.minecraft.class_243(look.field_1352, 0, look.field_1350);
        flat = flat.method_1027() < 1e-4 ? new net.minecraft.class_243(0, 0, 1) : flat.method_1029();
        // events sit ahead of the player, further for larger sizes, unless a place is given
        double ahead = kind == Net.CloudEventPayload.TUNNEL ? 0 : 240 + size * 1.5;
        net.minecraft.class_243 at = place != null ? place : player.method_19538().method_1019(flat.method_1021(ahead));
        // Takes the heightmap value at the floored column, which becomes the event's Y.
        int ground = level.method_8624(class_2902.class_2903.field_13197,
                (int) Math.floor(at.field_1352), (int) Math.floor(at.field_1350));
        // Clamps Y to at least one block above the level's minimum height.
        net.minecraft.class_243 origin = new net.minecraft.class_243(at.field_1352,
                Math.max(ground, level.method_31607() + 1), at.field_1350);
        net.minecraft.class_243 direction = switch (way) {
            case "down" -> new net.minecraft.class_243(0, -1, 0);
            case "horizontal" -> flat;
            // With flat = (0,0,1), adding 1.2 upward and normalising by √2.44 ≈ 1.562 gives
            // roughly (0, 0.768, 0.640).
            case "diagonal" -> flat.method_1031(0, 1.2, 0).method_1029();
            default -> new net.minecraft.class_243(0, 1, 0);
        };
        // This replaces the ground-based origin: the start is 900 blocks behind the player at the
        // player's own Y, so the tunnel then travels along the horizontal look.
        if (kind == Net.CloudEventPayload.TUNNEL) {
            // tunnels start far behind the player and run along the look direction
            origin = player.method_19538().method_1020(flat.method_1021(900));
        }
        AtmosphereEvents.send(level, AtmosphereEvents.event(level, kind, origin, direction,
                size, speed));
        // The feedback message key depends only on whether the kind is clear, so every other kind
        // reports "made".
        String what = kind == Net.CloudEventPayload.CLEAR ? "clear" : "made";
        c.getSource().method_9226(() -> class_2561.method_43471("commands.downfall.sky." + what), false);
        return 1;
    }
}
