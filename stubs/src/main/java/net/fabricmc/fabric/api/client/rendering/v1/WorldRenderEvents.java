// Stand-in for Fabric API's WorldRenderEvents: BEFORE_BLOCK_OUTLINE is fired by the stand-in world renderer
// where the game draws the outline of the block under the crosshair (drawn only if every listener allows it),
// LAST after it has drawn everything else of the world in a frame.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_239;

public final class WorldRenderEvents {
    private WorldRenderEvents() {
    }

    public static final Event<BeforeBlockOutline> BEFORE_BLOCK_OUTLINE = EventFactory.createArrayBacked(BeforeBlockOutline.class,
            callbacks -> (context, hitResult) -> {
                boolean shouldRender = true;
                for (BeforeBlockOutline callback : callbacks) {
                    if (!callback.beforeBlockOutline(context, hitResult)) shouldRender = false;
                }
                return shouldRender;
            });

    public static final Event<Last> LAST = EventFactory.createArrayBacked(Last.class, callbacks -> context -> {
        for (Last callback : callbacks) {
            callback.onLast(context);
        }
    });

    @FunctionalInterface
    public interface BeforeBlockOutline {
        /** Whether the outline of the block under the crosshair ({@code hitResult}, null if none) is drawn. */
        boolean beforeBlockOutline(WorldRenderContext context, class_239 hitResult);
    }

    @FunctionalInterface
    public interface Last {
        void onLast(WorldRenderContext context);
    }
}
