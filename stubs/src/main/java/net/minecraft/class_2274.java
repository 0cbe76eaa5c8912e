// Stand-in for Minecraft's command/argument/Vec2ArgumentType (class_2274): two numbers, x then z.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class class_2274 implements ArgumentType<class_241> {
	private class_2274() {}

	public static class_2274 method_9723() { return new class_2274(); }

	/**
	 * Only two plain floats are read, and a missing separator is not reported. Minecraft also
	 * accepts ~ relative values and resolves them against the command source in getVec2.
	 */
	@Override
	public class_241 parse(StringReader reader) throws CommandSyntaxException {
		float x = reader.readFloat();
		reader.skipWhitespace();
		float z = reader.readFloat();
		return new class_241(x, z);
	}

	public static class_241 method_9724(CommandContext<class_2168> context, String name) {
		return context.getArgument(name, class_241.class);
	}
}
