// Stand-in for Brigadier's com.mojang.brigadier.arguments.StringArgumentType: a single unquoted word, or
// the rest of the line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;

public class StringArgumentType implements ArgumentType<String> {
    private final boolean greedy;

    private StringArgumentType(boolean greedy) {
        this.greedy = greedy;
    }

    /** Letters, digits and {@code _ - . +}, up to the next other character. */
    public static StringArgumentType word() {
        return new StringArgumentType(false);
    }

    /** Everything left on the line. */
    public static StringArgumentType greedyString() {
        return new StringArgumentType(true);
    }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) {
        if (!greedy) return reader.readUnquotedString();
        String rest = reader.getRemaining();
        reader.setCursor(reader.getString().length());
        return rest;
    }

    @Override
    public String toString() {
        // Greedy types print as greedyString() in this stub, while Brigadier's StringArgumentType
        // prints string() for every kind.
        return greedy ? "greedyString()" : "string()";
    }
}
