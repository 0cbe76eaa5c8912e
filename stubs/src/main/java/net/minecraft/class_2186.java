// Stand-in for Minecraft's command/argument/EntityArgumentType (class_2186): here, a player by name, or @s (the
// command's own player; no other selectors).
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class class_2186 implements ArgumentType<String> {
	private static final SimpleCommandExceptionType PLAYER_NOT_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));

	private class_2186() {}

	public static class_2186 method_9305() { return new class_2186(); }

	@Override
	public String parse(StringReader reader) throws CommandSyntaxException {
		if (!reader.getRemaining().startsWith("@s")) return reader.readUnquotedString();
		reader.setCursor(reader.getCursor() + 2);
		return "@s";
	}

	public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
		String wanted = context.getArgument(name, String.class);
		if (wanted.equals("@s")) return context.getSource().method_9207();
		for (class_3222 p : context.getSource().method_9211().method_3760().method_14571()) {
			// Names match case-sensitively here, while the game's player lookup ignores case; the
			// game's argument also takes a UUID, which this does not.
			if (p.method_5477().getString().equals(wanted)) return p;
		}
		throw PLAYER_NOT_FOUND.create();
	}
}
