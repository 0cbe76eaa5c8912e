// Stand-in for Minecraft's server/command/ServerCommandSource (class_2168): who runs a command, where, with
// which permission level; feedback goes to its output (and, when broadcast, to the server's log).
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_8839<class_2168> {
	private static final SimpleCommandExceptionType REQUIRES_PLAYER =
			new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

	private final class_2165 output;
	private final MinecraftServer server;
	private final class_3218 world;
	@Nullable
	private final class_1297 entity;
	private final int level;
	private final boolean silent;

	public class_2168(class_2165 output, MinecraftServer server, class_3218 world, @Nullable class_1297 entity, int level, boolean silent) {
		this.output = output; this.server = server; this.world = world; this.entity = entity; this.level = level; this.silent = silent;
	}

	/** The source of a player running a command (at the player's own permission level). */
	public static class_2168 forPlayer(class_3222 player) {
		return new class_2168(player, player.field_13995, player.method_51469(), player, player.permissionLevel, false);
	}

	@Override
	public boolean method_9259(int level) { return this.level >= level; }

	public MinecraftServer method_9211() { return server; }

	public class_3222 method_9207() throws CommandSyntaxException {
		if (entity instanceof class_3222 player) return player;
		throw REQUIRES_PLAYER.create();
	}

	public class_2168 method_9217() { return silent ? this : new class_2168(output, server, world, entity, level, true); }

	public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
		if (silent) return;
		class_2561 text = feedback.get();
		output.method_43496(text);
		// Operators are not messaged here; the game also sends broadcast feedback to online
		// operators when its game rules allow.
		if (broadcastToOps && output != server) server.method_43496(text);
	}

	public void method_9213(class_2561 message) {
		if (!silent) output.method_43496(message);
	}
}
