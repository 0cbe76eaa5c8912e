// Stand-in for Minecraft's text/MutableText (class_5250): a text with appended siblings and formatting.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
	private final String literal;
	private final String key;
	private final Object[] args;
	private final List<class_2561> siblings = new ArrayList<>();
	final List<class_124> formatting = new ArrayList<>();

	class_5250(String literal, String key, Object[] args) { this.literal = literal; this.key = key; this.args = args; }

	/**
	 * The formats go to a separate list and leave the style as it was, unlike the game, which
	 * merges them into the text's style.
	 */
	public class_5250 method_27695(class_124... formats) { formatting.addAll(Arrays.asList(formats)); return this; }
	public class_5250 method_27692(class_124 format) { formatting.add(format); return this; }
	public class_5250 method_10852(class_2561 text) { siblings.add(text); return this; }
	public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) { style = styleUpdater.apply(style); return this; }
	private class_2583 style = class_2583.EMPTY;

	String key() { return key; }
	Object[] args() { return args; }

	@Override
	public String getString() {
		StringBuilder b = new StringBuilder();
		if (literal != null) b.append(literal);
		else b.append(Translations.translate(key, args));
		for (class_2561 s : siblings) b.append(s.getString());
		return b.toString();
	}

	@Override
	public String toString() { return getString(); }
}
