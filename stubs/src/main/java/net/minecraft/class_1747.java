// Stand-in for Minecraft's item/BlockItem (class_1747): the item that places a block.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1747 extends class_1792 {
	/** Each block's item, as the game's Item.BLOCK_ITEMS map keeps it. */
	static final Map<class_2248, class_1792> BLOCK_ITEMS = new HashMap<>();

	private final class_2248 block;

	public class_1747(class_2248 block, class_1792.class_1793 settings) {
		super(settings);
		this.block = block;
		BLOCK_ITEMS.put(block, this);
	}

	class_2248 block() { return block; }
}
