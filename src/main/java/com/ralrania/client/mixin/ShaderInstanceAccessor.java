package com.ralrania.client.mixin;

import net.minecraft.class_5944;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Sets the cached id of the last bound shader program, so the next shader
 * bind is not skipped.
 */
@Mixin(class_5944.class)
public interface ShaderInstanceAccessor {

    /**
     * Mixin replaces this body with a write to the static field. It throws only if the mixin was
     * not applied.
     */
    @Accessor("field_29486")
    static void downfall$setLastProgramId(int id) {
        throw new AssertionError();
    }
}
