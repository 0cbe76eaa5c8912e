/*
 * Lets other code read a sound channel's private int source.
 */
package com.ralrania.client.mixin;

import net.minecraft.class_4224;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** A channel's sound source. */
@Mixin(class_4224.class)
public interface ChannelAccessor {
    @Accessor("field_18893") int downfall$source();
}
