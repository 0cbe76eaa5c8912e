package com.ralrania.client.mixin;

import net.minecraft.class_310;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * The redirect in SeamlessLevelMixin replaces this call, so the invoker is how it still draws the
 * screen outside Solitude.
 */
@Mixin(class_310.class)
public interface MinecraftInvoker {

    /** Draws the given screen and ticks, as the world switch does. */
    @Invoker("method_18098")
    void downfall$updateScreenAndTick(class_437 screen);
}
