// Stand-in for Minecraft's world/BlockRenderView (class_1920).
package net.minecraft;

public interface class_1920 extends class_1922 {
	class_3568 method_22336();

	/** Whether nothing that blocks motion or holds fluid is above the position. */
	boolean method_8311(class_2338 pos);
}
