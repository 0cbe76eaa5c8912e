// Stand-in for Fabric API's WorldRenderEvents: LAST is fired by the stand-in world renderer after it has
// drawn everything else of the world in a frame.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class WorldRenderEvents {
    private WorldRenderEvents() {
    }

    public static final Event<Last> LAST = EventFactory.createArrayBacked(Last.class, callbacks -> context -> {
        for (Last callback : callbacks) {
            callback.onLast(context);
        }
    });

    @FunctionalInterface
    public interface Last {
        void onLast(WorldRenderContext context);
    }
}
