// Stand-in for Brigadier's com.mojang.brigadier.suggestion.Suggestion: one completion, the text that
// replaces a span of the input.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

/**
 * Lacks Brigadier's equals and hashCode over range, text and tooltip, so a set keeps equal
 * suggestions twice.
 */
public class Suggestion {
    private final StringRange range;
    private final String text;

    public Suggestion(StringRange range, String text) {
        this.range = range;
        this.text = text;
    }

    public StringRange getRange() {
        return range;
    }

    public String getText() {
        return text;
    }

    /** {@code input} with this suggestion's span replaced by its text. */
    public String apply(String input) {
        return input.substring(0, range.getStart()) + text + input.substring(Math.min(range.getEnd(), input.length()));
    }

    @Override
    public String toString() {
        return text;
    }
}
