/*
 * Exposes RenderPipelines' register method as a static call for registering custom pipelines.
 */
package com.ralrania.client.mixin;

import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(RenderPipelines.class)
public interface RenderPipelinesInvoker {
    @Invoker("register")
    static RenderPipeline downfall$register(RenderPipeline pipeline) {
        // Never runs; Mixin replaces this body with the real call.
        throw new AssertionError();
    }
}
