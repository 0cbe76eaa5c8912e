// Stand-in for Minecraft's client/util/InputUtil (class_3675): keys by type and code (GLFW key codes).
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_3675 {
	public static final class_306 field_16237 = new class_306(-1);

	private class_3675() {}

	/**
	 * The scan code is ignored: a key code of -1 always gives field_16237, where the game's
	 * InputUtil looks the key up by its scan code instead.
	 */
	public static class_306 method_15985(int keyCode, int scanCode) { return keyCode == -1 ? field_16237 : class_306.of(keyCode); }

	/** Stand-in for InputUtil$Key (class_306): one keyboard key. */
	public static final class class_306 {
		private static final Map<Integer, class_306> KEYS = new ConcurrentHashMap<>();
		private static final Map<Integer, class_306> BUTTONS = new ConcurrentHashMap<>();
		private final int code;
		private final boolean mouse;

		private class_306(int code) { this(code, false); }

		private class_306(int code, boolean mouse) {
			this.code = code;
			this.mouse = mouse;
		}

		static class_306 of(int code) { return KEYS.computeIfAbsent(code, class_306::new); }

		/** Stand-in: a mouse button (0 left, 1 right, 2 middle). */
		public static class_306 standInMouse(int button) { return BUTTONS.computeIfAbsent(button, b -> new class_306(b, true)); }

		public int method_1444() { return code; }

		/** Stand-in: whether this is a mouse button rather than a keyboard key. */
		public boolean standInIsMouse() { return mouse; }

		/** Stand-in: the key's name as the key-name translation keys write it (key.keyboard.k). */
		public String standInName() {
			if (mouse) return switch (code) {
				case 0 -> "key.mouse.left";
				case 1 -> "key.mouse.right";
				case 2 -> "key.mouse.middle";
				default -> "key.mouse." + (code + 1);
			};
			if (code == -1) return "key.keyboard.unknown";
			if (code >= 'A' && code <= 'Z') return "key.keyboard." + Character.toLowerCase((char) code);
			if (code >= '0' && code <= '9') return "key.keyboard." + (char) code;
			return switch (code) {
				case 32 -> "key.keyboard.space";
				case 39 -> "key.keyboard.apostrophe";
				case 44 -> "key.keyboard.comma";
				case 45 -> "key.keyboard.minus";
				case 46 -> "key.keyboard.period";
				case 47 -> "key.keyboard.slash";
				case 59 -> "key.keyboard.semicolon";
				case 61 -> "key.keyboard.equal";
				case 91 -> "key.keyboard.left.bracket";
				case 92 -> "key.keyboard.backslash";
				case 93 -> "key.keyboard.right.bracket";
				case 96 -> "key.keyboard.grave.accent";
				case 256 -> "key.keyboard.escape";
				case 257 -> "key.keyboard.enter";
				case 258 -> "key.keyboard.tab";
				case 340 -> "key.keyboard.left.shift";
				case 341 -> "key.keyboard.left.control";
				case 342 -> "key.keyboard.left.alt";
				default -> "key.keyboard." + code;
			};
		}

		/**
		 * Stand-in for the key's shown name: a printable key's character (a letter as a capital), else the
		 * translation of its name.
		 */
		public class_2561 standInText() {
			boolean printable = !mouse && (code == 39 || code >= 44 && code <= 57 || code == 59 || code == 61
					|| code >= 65 && code <= 93 || code == 96);
			return printable ? class_2561.method_43470(String.valueOf((char) code)) : class_2561.method_43471(standInName());
		}

		/** Stand-in: the keyboard key of the given name, as its translation key ends (k, escape, left.shift), or null. */
		public static class_306 standInNamed(String name) {
			for (int code = 32; code <= 348; code++) {
				if (("key.keyboard." + name).equals(new class_306(code).standInName())) return of(code);
			}
			return null;
		}

		@Override
		public String toString() { return standInName(); }
	}
}
