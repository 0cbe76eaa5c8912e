package com.ralrania.client.mixin;

import net.minecraft.class_1140;
import net.minecraft.class_1144;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The sound engine behind the sound manager, which holds the channels themselves. */
@Mixin(class_1144.class)
public interface SoundManagerAccessor {
    /**
     * This is read-only. Callers go through it to reach the channel map on the engine.
     */
    @Accessor("field_5590") class_1140 downfall$soundEngine();
}
