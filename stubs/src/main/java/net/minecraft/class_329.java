// Stand-in for Minecraft's client/gui/hud/InGameHud (class_329): draws the in-game HUD. The vanilla layers
// draw nothing (no renderer); at its end it fires Fabric's HudRenderCallback, where mods draw theirs (each
// checks the hidden-HUD option itself, as with the game).
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_329 {
	public void method_1753(class_332 context, class_9779 tickCounter) {
		HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
	}
}
