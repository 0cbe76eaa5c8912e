/*
 * Stores a replaced container's saved data and carries it through this entity's own save and load.
 * keep copies the data into the contents tag. The save method writes a copy nested under
 * "contents", and the load method reads that nested tag back into the same field.
 */
package com.ralrania.block;

import com.ralrania.registry.ModBlocks;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

/**
 * The block entity of a ruin container. It keeps the contents of the container it replaced as
 * that container's own saved data: its items, and for a furnace also its fuel and progress.
 */
public class RuinContainerBlockEntity extends class_2586 {
    /** The replaced container's data as method_38242 gave it; empty until keep is called. */
    private final class_2487 contents = new class_2487();

    public RuinContainerBlockEntity(class_2338 pos, class_2680 state) {
        super(ModBlocks.RUIN_CONTAINER, pos, state);
    }

    /** Takes over the replaced container's data, as its method_38242 wrote it. */
    public void keep(class_2487 replaced) {
        this.contents.method_10543(replaced);
    }

    /** Saved under its own key, so the replaced container's id and position do not mix with this entity's. */
    @Override
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
        // A new tag is filled from contents on every save, so the saved tag is a separate object
        // from the live field.
        nbt.method_10566("contents", new class_2487().method_10543(this.contents));
    }

    @Override
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
        // The key must match the one written in method_11007, or a load finds nothing and contents
        // stays empty.
        this.contents.method_10543(nbt.method_10562("contents"));
    }
}
