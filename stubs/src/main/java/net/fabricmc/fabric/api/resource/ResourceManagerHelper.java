// Stand-in for Fabric API's ResourceManagerHelper: the reload listeners mods add, one helper per resource type.
package net.fabricmc.fabric.api.resource;

import net.fabricmc.fabric.impl.resource.loader.ResourceManagerHelperImpl;
import net.minecraft.class_3264;

/**
 * Unlike Fabric API, this stub cannot register built-in resource packs.
 */
public interface ResourceManagerHelper {
    static ResourceManagerHelper get(class_3264 type) {
        return ResourceManagerHelperImpl.get(type);
    }

    /** Adds {@code listener}, run on every reload of this type's resources; ids must be unique. */
    void registerReloadListener(IdentifiableResourceReloadListener listener);
}
