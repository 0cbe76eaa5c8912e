// Stand-in for Fabric API's BlockRenderLayerMap: which render layer a mod's block is drawn in.
package net.fabricmc.fabric.api.blockrenderlayer.v1;

import net.fabricmc.fabric.impl.blockrenderlayer.BlockRenderLayerMapImpl;
import net.minecraft.class_1921;
import net.minecraft.class_2248;

public interface BlockRenderLayerMap {
    BlockRenderLayerMap INSTANCE = new BlockRenderLayerMapImpl();

    /** Draws {@code block} in {@code renderLayer}. */
    void putBlock(class_2248 block, class_1921 renderLayer);
}
