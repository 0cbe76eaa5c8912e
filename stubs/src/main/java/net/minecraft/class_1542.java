// Stand-in for Minecraft's entity/ItemEntity (class_1542): a dropped stack.
package net.minecraft;

public class class_1542 extends class_1297 {
	private final class_1799 stack;
	private int pickupDelay;

	/**
	 * Unlike the game's, this gives the item no random starting motion.
	 */
	public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
		super(class_1299.ITEM, world);
		this.stack = stack;
		setPos(x, y, z);
	}

	public void method_6982(int delay) { this.pickupDelay = delay; }

	class_1799 stack() { return stack; }
}
