// Stand-in for Minecraft's client/render/WorldRenderer (class_761): draws the world. There is no renderer, so
// drawing a frame only lets the mods draw theirs (Fabric API's world render events), and reloading rebuilds
// nothing.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

public class class_761 {
	public void method_3279() {}

	/** Draws the world for a frame, seen from the camera. */
	public void method_22710(class_9779 tickCounter, class_4184 camera, class_757 gameRenderer) {
		WorldRenderEvents.LAST.invoker().onLast(() -> tickCounter);
	}
}
