/*
 * Accessor interface whose Mixin-generated setter overwrites ClientInput's moveVector field.
 */
package com.ralrania.client.mixin;

import net.minecraft.client.player.ClientInput;
import net.minecraft.world.phys.Vec2;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Sets the client-side movement vector directly.
 */
@Mixin(ClientInput.class)
public interface ClientInputAccessor {
    /**
     * The string must name the target field exactly.
     */
    @Accessor("moveVector")
    void downfall$setMoveVector(Vec2 value);
}
