package com.ralrania.client.mixin;

import net.minecraft.class_4592;
import net.minecraft.class_630;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** The head and body parts of an ageable list model. */
@Mixin(class_4592.class)
public interface AgeableListModelAccessor {

    /**
     * The string must name the target method exactly, or the mixin fails to apply.
     */
    @Invoker("method_22946")
    Iterable<class_630> downfall$headParts();

    /**
     * This accessor is read-only and gives the model's body parts, just as the head invoker gives
     * its head parts.
     */
    @Invoker("method_22948")
    Iterable<class_630> downfall$bodyParts();
}
