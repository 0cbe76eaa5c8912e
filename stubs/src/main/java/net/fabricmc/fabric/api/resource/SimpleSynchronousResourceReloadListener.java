// Stand-in for Fabric API's SimpleSynchronousResourceReloadListener: a reload listener with an id whose
// whole reload runs at once (class_4013.method_14491), given the reloaded resource manager.
package net.fabricmc.fabric.api.resource;

import net.minecraft.class_4013;

public interface SimpleSynchronousResourceReloadListener extends IdentifiableResourceReloadListener, class_4013 {
}
