// Stand-in for Minecraft's block/FallingBlock (class_2346): on its scheduled tick, a block with air under it
// drops straight down to rest on what is below (no falling entity), and a falling block that stood on it gets a tick.
package net.minecraft;

public class class_2346 extends class_2248 {
	public class_2346(class_4970.class_2251 settings) { super(settings); }

	@Override
	protected void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
		class_2338 to = pos;
		while (to.method_10264() > world.method_31607() && world.method_8320(to.method_10074()).method_26215()) to = to.method_10074();
		if (to == pos) return;
		world.method_8652(pos, class_2246.field_10124.method_9564(), 3);
		world.method_8652(to, state, 3);
		class_2338 above = pos.method_10084();
		if (world.method_8320(above).method_26204() instanceof class_2346 block) world.method_39279(above, block, 2);
	}

	/** The colour of the falling-dust particles (opaque black unless a block says otherwise). */
	public int method_10130(class_2680 state, class_1922 world, class_2338 pos) { return 0xFF000000; }
}
