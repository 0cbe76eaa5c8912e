// Stand-in for Fabric API's FabricItemGroup: a builder for a mod's own item group.
package net.fabricmc.fabric.api.itemgroup.v1;

import java.lang.reflect.Constructor;
import net.minecraft.class_1761;

public final class FabricItemGroup {
    private FabricItemGroup() {
    }

    public static class_1761.class_7913 builder() {
        // The stand-in game's ItemGroup.Builder has no public constructor (the game's takes a row and
        // a column), so it is made reflectively here.
        try {
            Constructor<class_1761.class_7913> constructor = class_1761.class_7913.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create an item group builder", e);
        }
    }
}
