// Stand-in glue for Fabric API's ResourceManagerHelper (not Fabric API's own surface): holds the reload
// listeners of each resource type, for the stand-in game to run when it (re)loads those resources.
package net.fabricmc.fabric.impl.resource.loader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.resource.IdentifiableResourceReloadListener;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

public final class ResourceManagerHelperImpl implements ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelperImpl> HELPERS = new HashMap<>();

    private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelperImpl() {
    }

    public static synchronized ResourceManagerHelperImpl get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelperImpl());
    }

    @Override
    public synchronized void registerReloadListener(IdentifiableResourceReloadListener listener) {
        for (IdentifiableResourceReloadListener other : listeners) {
            if (other.getFabricId().equals(listener.getFabricId())) {
                throw new RuntimeException("Tried to register resource reload listener " + listener.getFabricId() + " twice!");
            }
        }
        listeners.add(listener);
    }

    /** Runs every listener of {@code type}, in the order registered, on the reloaded {@code manager}. */
    public static void reload(class_3264 type, class_3300 manager) {
        List<IdentifiableResourceReloadListener> listeners;
        synchronized (ResourceManagerHelperImpl.class) {
            ResourceManagerHelperImpl helper = HELPERS.get(type);
            if (helper == null) {
                return;
            }
            synchronized (helper) {
                listeners = new ArrayList<>(helper.listeners);
            }
        }
        // Listeners run in registration order with no sorting, unlike Fabric API, which orders
        // them by getFabricDependencies.
        for (IdentifiableResourceReloadListener listener : listeners) {
            ((SimpleSynchronousResourceReloadListener) listener).method_14491(manager);
        }
    }
}
