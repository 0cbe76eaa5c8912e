// Stand-in for Minecraft's client/render/block/BlockModels (class_773): the block state to model table.
package net.minecraft;

public class class_773 {
	private final class_776 manager;

	class_773(class_776 manager) { this.manager = manager; }

	public class_1058 method_3339(class_2680 state) { return manager.method_3349(state).method_4711(); }
}
