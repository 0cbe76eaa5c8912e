package com.ralrania.client.mixin;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read access to a {@link ModelPart}'s cubes and named children.
 */
@Mixin(ModelPart.class)
public interface ModelPartAccessor {
    /**
     * Mixin accessors return the field itself, so changes to the list or map reach the ModelPart.
     */
    @Accessor("cubes") List<ModelPart.Cube> downfall$cubes();
    @Accessor("children") Map<String, ModelPart> downfall$children();
}
