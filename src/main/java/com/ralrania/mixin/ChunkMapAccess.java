/*
 * An invoker interface that lets mod code call method_52350 on the chunk map for a given player.
 */
package com.ralrania.mixin;

import net.minecraft.class_3222;
import net.minecraft.class_3898;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes the chunk map's per-player view distance. */
@Mixin(class_3898.class)
public interface ChunkMapAccess {
    /**
     * Mixin supplies the body. Callers cast the chunk map to this interface.
     */
    @Invoker("method_52350")
    int downfall$getPlayerViewDistance(class_3222 player);
}
