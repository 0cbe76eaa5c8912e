package com.ralrania.client.mixin;

import java.util.Map;

import net.minecraft.class_1113;
import net.minecraft.class_1140;
import net.minecraft.class_4235;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** The engine's active channels, keyed by the sound instance playing on each. */
@Mixin(class_1140.class)
public interface SoundEngineAccessor {

    /**
     * This returns the engine's own map, so a change to it changes the engine's channels.
     */
    @Accessor("field_18950")
    Map<class_1113, class_4235.class_4236> downfall$instanceToChannel();
}
