// Stand-in glue for Fabric API's BlockRenderLayerMap (not Fabric API's own surface): the layers put, for
// the stand-in renderer to read.
package net.fabricmc.fabric.impl.blockrenderlayer;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.blockrenderlayer.v1.BlockRenderLayerMap;
import net.minecraft.class_1921;
import net.minecraft.class_2248;

public final class BlockRenderLayerMapImpl implements BlockRenderLayerMap {
    private static final Map<class_2248, class_1921> BLOCKS = new HashMap<>();

    @Override
    public void putBlock(class_2248 block, class_1921 renderLayer) {
        synchronized (BLOCKS) {
            BLOCKS.put(block, renderLayer);
        }
    }

    /** The layer put for {@code block}, or null. */
    public static class_1921 layer(class_2248 block) {
        synchronized (BLOCKS) {
            return BLOCKS.get(block);
        }
    }
}
