// Stand-in for Minecraft's text/Text (class_2561): a literal string or a translation key with arguments.
package net.minecraft;

public interface class_2561 extends com.mojang.brigadier.Message, class_5348 {
	/** The text as a plain string (a translatable text shows its key and arguments). */
	@Override
	String getString();

	static class_5250 method_43470(String text) { return new class_5250(text, null, new Object[0]); }

	static class_5250 method_43471(String key) { return new class_5250(null, key, new Object[0]); }

	static class_5250 method_43469(String key, Object... args) { return new class_5250(null, key, args); }
}
