// Stand-in for Minecraft's client/option/KeyBinding (class_304): a named binding to one key, with the real
// press bookkeeping (held state and a count of presses not yet consumed). All bindings are kept by their
// key so that a key event reaches each binding bound to it.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_304 implements Comparable<class_304> {
	private static final Map<String, class_304> KEYS_BY_ID = new LinkedHashMap<>();
	/**
	 * In the game this map holds one binding per key, and the last one registered wins, so a
	 * shared key reaches only that binding. Here every binding in the list gets the event.
	 */
	private static final Map<class_3675.class_306, List<class_304>> KEY_TO_BINDINGS = new LinkedHashMap<>();

	private final String translationKey;
	private final class_3675.class_306 defaultKey;
	private final String category;
	private class_3675.class_306 boundKey;
	private boolean pressed;
	private int timesPressed;

	public class_304(String translationKey, int code, String category) {
		this(translationKey, class_3675.method_15985(code, -1), category);
	}

	class_304(String translationKey, class_3675.class_306 key, String category) {
		this.translationKey = translationKey;
		this.boundKey = key;
		this.defaultKey = key;
		this.category = category;
		synchronized (KEYS_BY_ID) {
			KEYS_BY_ID.put(translationKey, this);
			KEY_TO_BINDINGS.computeIfAbsent(boundKey, k -> new ArrayList<>()).add(this);
		}
	}

	/** Stand-in for the game's key event: a press or release of the given key reaches every binding bound to it. */
	public static void standInKey(class_3675.class_306 key, boolean down) {
		List<class_304> bound;
		synchronized (KEYS_BY_ID) {
			bound = new ArrayList<>(KEY_TO_BINDINGS.getOrDefault(key, List.of()));
		}
		for (class_304 binding : bound) {
			if (down) binding.timesPressed++;
			binding.pressed = down;
		}
	}

	/** Stand-in: every binding made so far, in the order they were made. */
	public static List<class_304> standInAll() {
		synchronized (KEYS_BY_ID) { return new ArrayList<>(KEYS_BY_ID.values()); }
	}

	public static void method_1426() {
		synchronized (KEYS_BY_ID) {
			KEY_TO_BINDINGS.clear();
			for (class_304 binding : KEYS_BY_ID.values()) {
				KEY_TO_BINDINGS.computeIfAbsent(binding.boundKey, k -> new ArrayList<>()).add(binding);
			}
		}
	}

	public boolean method_1434() { return pressed; }

	public boolean method_1436() {
		if (timesPressed == 0) return false;
		timesPressed--;
		return true;
	}

	public String standInTranslationKey() { return translationKey; }
	public String standInCategory() { return category; }
	public class_3675.class_306 standInBoundKey() { return boundKey; }
	public class_3675.class_306 standInDefaultKey() { return defaultKey; }

	public void method_1422(class_3675.class_306 key) { this.boundKey = key; }

	public boolean method_1417(int keyCode, int scanCode) {
		// scanCode is ignored, so an unknown keyCode always gives false. The game then matches
		// bindings bound to that scan code.
		return keyCode != class_3675.field_16237.method_1444() && !boundKey.standInIsMouse() && boundKey.method_1444() == keyCode;
	}

	public class_2561 method_16007() { return boundKey.standInText(); }

	@Override
	public int compareTo(class_304 other) {
		int c = category.compareTo(other.category);
		return c != 0 ? c : translationKey.compareTo(other.translationKey);
	}

	@Override
	public String toString() { return translationKey + "=" + boundKey; }
}
