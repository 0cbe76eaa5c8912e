// Stand-in for Minecraft's block/FallingBlock (class_2346).
package net.minecraft;

public class class_2346 extends class_2248 {
	public class_2346(class_4970.class_2251 settings) { super(settings); }

	/** The colour of the falling-dust particles (opaque black unless a block says otherwise). */
	public int method_10130(class_2680 state, class_1922 world, class_2338 pos) { return 0xFF000000; }
}
