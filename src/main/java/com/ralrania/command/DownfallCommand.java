/*
 * Builds the operator-only /downfall command tree and routes each literal path to the strike,
 * world and config code. The permission check on the root literal covers every branch below it.
 * Handlers that find nothing to act on send a failure message and return 0. The rest send
 * translated feedback and return 1; the undo handler instead returns the number of restored
 * chunks. Feedback is flagged true for branches that change state and false for status queries.
 * Casting resolves a skill name, ray-casts from the player, builds sanitized StrikeParams and
 * passes them to StrikeManager; undo takes the player's latest UndoLog and restores it in the
 * dimension it recorded.
 */
package com.ralrania.command;

import com.ralrania.atmosphere.SkyCommand;
import com.ralrania.config.ServerConfig;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.strike.Strike;
import com.ralrania.strike.StrikeManager;
import com.ralrania.strike.clarke.ClarkeStrike;
import com.ralrania.strike.solitude.SolitudeStrike;
import com.ralrania.strike.unit01.Unit01Event;
import com.ralrania.world.ClarkeWorld;
import com.ralrania.world.DeadWorld;
import com.ralrania.world.FirstImpactWorld;
import com.ralrania.world.SolitudeRealm;
import com.ralrania.world.TerrainEngine;
import com.ralrania.world.ThirdImpactWorld;
import com.ralrania.world.UndoLog;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Locale;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Operator commands (permission level 2) for casting skills at the point you
 * are looking at, with optional size and speed overrides, and for controlling
 * the running events. Undo is per player.
 */
public final class DownfallCommand {

    /**
     * Holds only static members, so it is never instantiated.
     */
    private DownfallCommand() {}

    /**
     * Call once with the server's dispatcher. In the cast grammar, size has a minimum of 1 and no
     * upper bound, and speed is only reachable after size, limited to
     * StrikeParams.MIN_SPEED..MAX_SPEED. Float.NaN stands for "no size given" and makes cast fall
     * back to the skill's default. For example, "/downfall cast X" calls cast(ctx, NaN, 1f), and
     * "/downfall cast X 12" calls cast(ctx, 12, 1f).
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("downfall").requires(source -> source.method_9259(2))
                .then(class_2170.method_9247("cast")
                        .then(class_2170.method_9244("skill", StringArgumentType.word())
                                .suggests((context, builder) -> {
                                    // Suggestions list only the ids of castable skills, but
                                    // skill() also accepts the enum name and the code, ignoring
                                    // case.
                                    for (Skill skill : Skill.values())
                                        if (skill.castable()) builder.suggest(skill.id);
                                    return builder.buildFuture();
                                })
                                .executes(context -> cast(context, Float.NaN, 1f))
                                .then(class_2170.method_9244("size", FloatArgumentType.floatArg(1f))
                                        .executes(context -> cast(context,
                                                FloatArgumentType.getFloat(context, "size"), 1f))
                                        .then(class_2170.method_9244("speed", FloatArgumentType.floatArg(StrikeParams.MIN_SPEED, StrikeParams.MAX_SPEED))
                                                .executes(context -> cast(context,
                                                        FloatArgumentType.getFloat(context, "size"),
                                                        FloatArgumentType.getFloat(context, "speed")))))))
                .then(class_2170.method_9247("undo")
                        .executes(context -> undo(context, context.getSource().method_9207()))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(context -> undo(context,
                                        class_2186.method_9315(context, "player")))))
                .then(class_2170.method_9247("status")
                        .executes(DownfallCommand::status))
                .then(SkyCommand.tree())
                .then(class_2170.method_9247("world")
                        .then(class_2170.method_9247("kill")
                                .executes(context -> {
                                    // kill acts on the single level returned by method_30002,
                                    // while heal below is handed the whole server.
                                    DeadWorld.kill(context.getSource().method_9211().method_30002());
                                    context.getSource().method_9226(() ->
                                            class_2561.method_43471("commands.downfall.world.kill"), true);
                                    return 1;
                                }))
                        .then(class_2170.method_9247("heal")
                                .executes(context -> {
                                    DeadWorld.heal(context.getSource().method_9211());
                                    context.getSource().method_9226(() ->
                                            class_2561.method_43471("commands.downfall.world.heal"), true);
                                    return 1;
                                })))
                .then(class_2170.method_9247("first_impact")
                        .then(class_2170.method_9247("undo")
                                .executes(context -> {
                                    // first_impact undo works on the server as a whole; pull acts
                                    // on the executing player and sends no feedback of its own.
                                    FirstImpactWorld.undo(context.getSource().method_9211());
                                    context.getSource().method_9226(() ->
                                            class_2561.method_43471("commands.downfall.first_impact.undo"), true);
                                    return 1;
                                }))
                        .then(class_2170.method_9247("pull")
                                .executes(context -> {
                                    FirstImpactWorld.pull(context.getSource().method_9207());
                                    return 1;
                                })))
                .then(class_2170.method_9247("third_impact")
                        .then(class_2170.method_9247("start")
                                .executes(context -> {
                                    class_3222 player = context.getSource().method_9207();
                                    // A null return from thirdImpact is treated as "already
                                    // running". The event starts at the player's position, using
                                    // the same method_36454 value that the other starts receive.
                                    if (StrikeManager.thirdImpact(player, player.method_19538(), player.method_36454()) == null) {
                                        context.getSource().method_9213(
                                                class_2561.method_43471("commands.downfall.third_impact.already"));
                                        return 0;
                                    }
                                    return 1;
                                }))
                        .then(class_2170.method_9247("undo")
                                .executes(context -> {
                                    ThirdImpactWorld.undo(context.getSource().method_9211());
                                    context.getSource().method_9226(() ->
                                            class_2561.method_43471("commands.downfall.third_impact.undo"), true);
                                    return 1;
                                })))
                .then(class_2170.method_9247("unit01")
                        .then(class_2170.method_9247("status")
                                .executes(context -> {
                                    // unit01 status reads phase, story time and pending terrain
                                    // jobs from the one running event. Its job count is filtered
                                    // to this event, while clarke status reports the global count.
                                    Unit01Event event = StrikeManager.unit01();
                                    if (event == null) {
                                        context.getSource().method_9213(
                                                class_2561.method_43471("commands.downfall.unit01.none"));
                                        return 0;
                                    }
                                    String phase = event.phase();
                                    // Locale.ROOT keeps the decimal point a dot whatever the
                                    // server's default locale is, e.g. 3.14159 becomes "3.1".
                                    String time = String.format(Locale.ROOT, "%.1f", event.storyTime());
                                    int jobs = TerrainEngine.pendingFor(event);
                                    context.getSource().method_9226(() ->
                                            class_2561.method_43469("commands.downfall.unit01.status",
                                                    phase, time, jobs), false);
                                    return 1;
                                }))
                        .then(class_2170.method_9247("cancel")
                                .executes(context -> {
                                    Unit01Event event = StrikeManager.unit01();
                                    if (event == null) {
                                        context.getSource().method_9213(
                                                class_2561.method_43471("commands.downfall.unit01.none"));
                                        return 0;
                                    }
                                    // Cancelling Unit 01 only stops the strike here; unlike the
                                    // clarke branch, no world cleanup call follows.
                                    StrikeManager.cancel(event);
                                    context.getSource().method_9226(() ->
                                            class_2561.method_43471("commands.downfall.unit01.cancel"), true);
                                    return 1;
                                })))
                .then(class_2170.method_9247("clarke")
                        .then(class_2170.method_9247("status")
                                .executes(context -> {
                                    ClarkeStrike strike = StrikeManager.clarke();
                                    if (strike == null) {
                                        context.getSource().method_9213(
                                                class_2561.method_43471("commands.downfall.clarke.none"));
                                        return 0;
                                    }
                                    // age is divided by 20 to turn ticks into seconds, so an age
                                    // of 130 is shown as "6.5".
                                    String time = String.format(Locale.ROOT, "%.1f", strike.age() / 20f);
                                    // This counts all pending terrain jobs, not only the ones
                                    // belonging to this strike.
                                    int jobs = TerrainEngine.pendingJobs();
                                    context.getSource().method_9226(() ->
                                            class_2561.method_43469("commands.downfall.clarke.status", time, jobs), false);
                                    return 1;
                                }))
                        .then(class_2170.method_9247("cancel")
                                .executes(context -> {
                                    ClarkeStrike strike = StrikeManager.clarke();
                                    if (strike == null) {
                                        context.getSource().method_9213(
                                                class_2561.method_43471("commands.downfall.clarke.none"));
                                        return 0;
                                    }
                                    StrikeManager.cancel(strike);
                                    // ClarkeWorld.stopped is called after StrikeManager.cancel, so
                                    // the world is told only once the strike has been removed from
                                    // the manager.
                                    ClarkeWorld.stopped(context.getSource().method_9211());
                                    context.getSource().method_9226(() ->
                                            class_2561.method_43471("commands.downfall.clarke.cancel"), true);
                                    return 1;
                                })))
                .then(class_2170.method_9247("solitude")
                        .then(class_2170.method_9247("start")
                                .executes(context -> solitude(context, 0f))
                                .then(class_2170.method_9244("from", FloatArgumentType.floatArg(0f, 209f))
                                        .executes(context -> solitude(context, FloatArgumentType.getFloat(context, "from")))))
                        .then(class_2170.method_9247("status")
                                .executes(context -> {
                                    // solitude status shows only the elapsed time, converted from
                                    // ticks like the clarke branch; from the "start" branch above,
                                    // the grammar limits "from" to 0..209.
                                    Strike strike = StrikeManager.solitude();
                                    if (strike == null) {
                                        context.getSource().method_9213(
                                                class_2561.method_43471("commands.downfall.solitude.none"));
                                        return 0;
                                    }
                                    String time = String.format(Locale.ROOT, "%.1f", strike.age() / 20f);
                                    context.getSource().method_9226(() ->
                                            class_2561.method_43469("commands.downfall.solitude.status", time), false);
                                    return 1;
                                }))
                        .then(class_2170.method_9247("restore")
                                .executes(context -> {
                                    // restore runs whether or not a Solitude strike is active;
                                    // nothing here checks StrikeManager first.
                                    SolitudeRealm.restore(context.getSource().method_9211());
                                    context.getSource().method_9226(() ->
                                            class_2561.method_43471("commands.downfall.solitude.restore"), true);
                                    return 1;
                                }))
                        .then(class_2170.method_9247("stop")
                                .executes(context -> {
                                    Strike strike = StrikeManager.solitude();
                                    if (strike == null) {
                                        context.getSource().method_9213(
                                                class_2561.method_43471("commands.downfall.solitude.none"));
                                        return 0;
                                    }
                                    // stop cancels the strike but does not restore the realm; that
                                    // is the separate restore branch.
                                    StrikeManager.cancel(strike);
                                    context.getSource().method_9226(() ->
                                            class_2561.method_43471("commands.downfall.solitude.stop"), true);
                                    return 1;
                                })))
                .then(class_2170.method_9247("reload")
                        .executes(context -> {
                            // cast calls ServerConfig.get() each time it runs, so a reload's
                            // maxTargetDistance and maxRadius apply from the next cast on.
                            ServerConfig.load();
                            context.getSource().method_9226(() ->
                                    class_2561.method_43471("commands.downfall.reload"), true);
                            return 1;
                        })));
    }

    /**
     * Scans Skill.values() in declaration order and returns the first castable skill whose id,
     * enum name or code matches, ignoring case. If two skills share a spelling, the earlier one
     * wins. An unknown or non-castable name gives null, which cast reports as unknown_skill.
     */
    private static Skill skill(String id) {
        for (Skill skill : Skill.values())
            if (skill.castable() && (skill.id.equalsIgnoreCase(id) || skill.name().equalsIgnoreCase(id)
                    || skill.code.equalsIgnoreCase(id))) return skill;
        return null;
    }

    /**
     * Starts the Solitude strike 40 blocks ahead of the player, with its
     * timeline beginning at {@code from}. Fails if one is already running.
     */
    private static int solitude(CommandContext<class_2168> context, float from) throws CommandSyntaxException {
        // The player is fetched before the running check, so a non-player source fails here even
        // when a strike is already running.
        class_3222 player = context.getSource().method_9207();
        // Only one Solitude strike may exist at a time; a second start is refused rather than
        // replacing the first.
        if (StrikeManager.solitude() != null) {
            context.getSource().method_9213(
                    class_2561.method_43471("commands.downfall.solitude.running"));
            return 0;
        }
        // The timeline offset is set on SolitudeStrike before StrikeManager.start is called.
        SolitudeStrike.startAt(from);
        // Horizontal point 40 blocks ahead: the look vector has its Y zeroed, is normalized, then
        // scaled by 40 and added to the position. For example, a look of (0.6, -0.8, 0) becomes
        // (0.6, 0, 0), then (1, 0, 0), then (40, 0, 0) from the player.
        class_243 ahead = player.method_19538().method_1019(
                player.method_5720().method_18805(1, 0, 1).method_1029().method_1021(40));
        // Solitude ignores any size or speed and always starts with the skill's default
        // parameters.
        StrikeManager.start(player, Skill.SOLITUDE, ahead, player.method_36454(),
                StrikeParams.defaults(Skill.SOLITUDE));
        String time = String.format(Locale.ROOT, "%.1f", from);
        context.getSource().method_9226(() ->
                class_2561.method_43469("commands.downfall.solitude.start", time), true);
        return 1;
    }

    /**
     * Throws CommandSyntaxException when the source is not a player; Brigadier turns that into a
     * command error.
     */
    private static int cast(CommandContext<class_2168> context, float size, float speed)
            throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        // The raw argument goes through skill(), so aliases work even though they are not
        // suggested.
        Skill skill = skill(StringArgumentType.getString(context, "skill"));
        if (skill == null) {
            context.getSource().method_9213(class_2561.method_43471("commands.downfall.unknown_skill"));
            return 0;
        }
        // The target is the point method_17784 reports for a ray-cast of up to maxTargetDistance
        // from the player.
        class_239 hit = player.method_5745(ServerConfig.get().maxTargetDistance, 1f, false);
        class_243 target = hit.method_17784();
        // A NaN size becomes skill.defaultSize. Duration is always StrikeParams.INFINITE. The
        // limit given to sanitized is four times maxRadius for RAIN_OF_SUNS and maxRadius for
        // every other skill, e.g. 256 versus 64 when maxRadius is 64.
        StrikeParams params = new StrikeParams(Float.isNaN(size) ? skill.defaultSize : size, StrikeParams.INFINITE, speed, true)
                .sanitized(skill, skill == Skill.RAIN_OF_SUNS
                        ? ServerConfig.get().maxRadius * 4f : ServerConfig.get().maxRadius);
        StrikeManager.start(player, skill, target, player.method_36454(), params);
        // Coordinates are rounded to whole numbers for the message, so an x of 12.6 is shown as
        // "13".
        context.getSource().method_9226(() ->
                class_2561.method_43469("commands.downfall.cast", skill.code, String.format(Locale.ROOT,
                        "%.0f %.0f %.0f", target.field_1352, target.field_1351, target.field_1350)), true);
        return 1;
    }

    private static int undo(CommandContext<class_2168> context, class_3222 player) {
        // popUndo takes the player's latest log by UUID. A null or empty log is reported the same
        // way as having nothing to undo.
        UndoLog log = StrikeManager.popUndo(player.method_5667());
        if (log == null || log.isEmpty()) {
            context.getSource().method_9213(
                    class_2561.method_43471("commands.downfall.undo.none"));
            return 0;
        }
        // The dimension is looked up from the log itself, not from where the player now stands. If
        // the server has no level for it, the popped log is not restored.
        class_3218 level = context.getSource().method_9211().method_3847(log.dimension);
        if (level == null) {
            context.getSource().method_9213(
                    class_2561.method_43471("commands.downfall.undo.none"));
            return 0;
        }
        // The restored chunk count is both shown to the user and used as the command's result, so
        // a restore of zero chunks gives a result of 0 even though success feedback is sent.
        int chunks = log.restore(level);
        context.getSource().method_9226(() ->
                class_2561.method_43469("commands.downfall.undo", log.label, chunks), true);
        return chunks;
    }

    /**
     * Reports the number of active strikes and the global count of pending terrain jobs, and
     * always returns 1, even when both counts are zero.
     */
    private static int status(CommandContext<class_2168> context) {
        context.getSource().method_9226(() ->
                class_2561.method_43469("commands.downfall.status",
                        StrikeManager.activeCount(), TerrainEngine.pendingJobs()), false);
        return 1;
    }
}
