// Stand-in for Fabric API's WorldRenderContext: what the world render events are given about the frame.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_9779;

public interface WorldRenderContext {
    /** The frame's tick counter (partial tick). */
    class_9779 tickCounter();
}
