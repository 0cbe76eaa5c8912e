// Stand-in for Minecraft's util/TypedActionResult (class_1271).
package net.minecraft;

public class class_1271<T> {
	/**
	 * The game keeps an ActionResult here, not a string.
	 */
	final String result;
	final T value;

	private class_1271(String result, T value) { this.result = result; this.value = value; }

	static <T> class_1271<T> pass(T value) { return new class_1271<>("PASS", value); }
	static <T> class_1271<T> success(T value) { return new class_1271<>("SUCCESS", value); }
}
