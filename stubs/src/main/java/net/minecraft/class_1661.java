// Stand-in for Minecraft's entity/player/PlayerInventory (class_1661): a player's 41 slots (36 main, 4 armour,
// 1 offhand), all empty at first.
package net.minecraft;

import java.util.Arrays;

public class class_1661 implements class_1263 {
	private final class_1799[] slots = new class_1799[41];

	public class_1661() { Arrays.fill(slots, class_1799.field_8037); }

	@Override
	public int method_5439() { return slots.length; }

	@Override
	public class_1799 method_5438(int slot) { return slot >= 0 && slot < slots.length ? slots[slot] : class_1799.field_8037; }

	/** Stand-in: puts a stack in a slot. */
	public void standInSet(int slot, class_1799 stack) { slots[slot] = stack; }
}
