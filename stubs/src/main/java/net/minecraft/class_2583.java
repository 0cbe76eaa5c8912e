// Stand-in for Minecraft's text/Style (class_2583): a text's style; here its colour (RGB, or none).
package net.minecraft;

/**
 * A style here keeps only a colour; the game's style also holds bold, italic, font and events.
 */
public final class class_2583 {
	public static final class_2583 EMPTY = new class_2583(null);

	private final Integer color;

	private class_2583(Integer color) { this.color = color; }

	public class_2583 method_36139(int rgb) { return new class_2583(rgb); }

	/** Stand-in: the colour set, or null. */
	public Integer standInColor() { return color; }
}
