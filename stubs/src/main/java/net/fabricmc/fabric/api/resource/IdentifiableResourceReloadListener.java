// Stand-in for Fabric API's IdentifiableResourceReloadListener: a resource reload listener with an id.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_2960;

/**
 * Lacks Fabric API's getFabricDependencies.
 */
public interface IdentifiableResourceReloadListener {
    class_2960 getFabricId();
}
