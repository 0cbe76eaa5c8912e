// Stand-in for Minecraft's client/network/AbstractClientPlayerEntity (class_742): a player in the client's
// world, with the default skin.
package net.minecraft;

public abstract class class_742 extends class_1657 {
	/**
	 * Fixed here; the game uses the player-list skin or a UUID-based default.
	 */
	private final class_8685 skin = new class_8685(class_1068.method_4649(), class_8685.class_7920.WIDE);

	protected class_742(class_638 world) { super(class_1299.PLAYER, world); }

	public class_8685 method_52814() { return skin; }
}
