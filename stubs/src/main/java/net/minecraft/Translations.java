// Stand-in for Minecraft's language files (the game's Language, which the mod does not name): the en_us
// translations that the game (the stand-in's few) and every mod on the class path ship under
// assets/<namespace>/lang/en_us.json.
package net.minecraft;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

final class Translations {
	private static Map<String, String> table;

	private Translations() {}

	/** The translation of a key with its arguments filled in (%s, %1$s), or the key where there is none. */
	static String translate(String key, Object[] args) {
		String format = table().get(key);
		if (format == null) return key;
		Object[] plain = new Object[args.length];
		for (int i = 0; i < args.length; i++) plain[i] = args[i] instanceof class_2561 t ? t.getString() : String.valueOf(args[i]);
		try {
			// String.format also accepts conversions such as %d. The game's translatable text
			// accepts only %s, %<n>$s and %%, and shows the bare format for any other.
			return String.format(format, plain);
		} catch (java.util.IllegalFormatException e) {
			return format;
		}
	}

	private static synchronized Map<String, String> table() {
		if (table != null) return table;
		table = new HashMap<>();
		ClassLoader loader = Translations.class.getClassLoader();
		try {
			Set<String> namespaces = new java.util.TreeSet<>(Set.of("minecraft"));
			for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
				try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
					namespaces.add(JsonParser.parseReader(in).getAsJsonObject().get("id").getAsString());
				}
			}
			for (String ns : namespaces) {
				for (URL url : Collections.list(loader.getResources("assets/" + ns + "/lang/en_us.json"))) {
					try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
						for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
							table.put(e.getKey(), e.getValue().getAsString());
						}
					}
				}
			}
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
		return table;
	}
}
