// Stand-in for Minecraft's world/chunk/WorldChunk (class_2818): a chunk that belongs to a world.
package net.minecraft;

import java.util.Map;

public class class_2818 extends class_2791 {
	private final class_1937 world;

	class_2818(class_1937 world, class_1923 pos) {
		super(pos, world);
		this.world = world;
	}

	public class_1937 method_12200() { return world; }

	public Map<class_2338, class_2586> method_12214() { return blockEntities; }

	/**
	 * Only drops the map entry. The game's world chunk also marks the removed block entity as
	 * removed.
	 */
	public void method_12041(class_2338 pos) { blockEntities.remove(pos); }
}
