/*
 * An invoker interface that lets mod code call method_20386 on the light engine for a chunk
 * position.
 */
package com.ralrania.mixin;

import net.minecraft.class_1923;
import net.minecraft.class_3227;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the light engine's chunk status update. */
@Mixin(class_3227.class)
public interface ThreadedLevelLightEngineAccessor {
    /**
     * Mixin generates the body. Callers cast the engine to this interface.
     */
    @Invoker("method_20386")
    void downfall$updateChunkStatus(class_1923 pos);
}
