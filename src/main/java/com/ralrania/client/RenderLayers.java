/*
 * Supplies the chunk render layer for each of the mod's see-through blocks to a caller-given
 * consumer, so the platform code can register them. Nine blocks get the translucent layer and
 * starfire gets the cutout one.
 */
package com.ralrania.client;

import com.ralrania.registry.ModBlocks;

import java.util.function.BiConsumer;

import net.minecraft.class_1921;
import net.minecraft.class_2248;

/** Chunk render layers for the mod's see-through blocks: translucent glass
 *  and ice, cutout starfire. */
public final class RenderLayers {
	private RenderLayers() {}

	/**
	 * Calls the consumer once per block, in a fixed order, and keeps nothing; calling it again
	 * repeats every pair.
	 */
	public static void forEach(BiConsumer<class_2248,
			class_1921> layer) {
		layer.accept(ModBlocks.ACOUSTIC_GLASS,
				class_1921.method_23583());
		layer.accept(ModBlocks.BEAM_GLASS,
				class_1921.method_23583());
		layer.accept(ModBlocks.CHRONOGLASS,
				class_1921.method_23583());
		layer.accept(ModBlocks.CRYO_CRYSTAL,
				class_1921.method_23583());
		layer.accept(ModBlocks.CRYO_CRYSTAL_BUD,
				class_1921.method_23583());
		layer.accept(ModBlocks.CRYSTALLINE_ICE,
				class_1921.method_23583());
		layer.accept(ModBlocks.FULGURITE,
				class_1921.method_23583());
		layer.accept(ModBlocks.FUSED_CRATER_GLASS,
				class_1921.method_23583());
		layer.accept(ModBlocks.GLASS_SPIRE,
				class_1921.method_23583());
		layer.accept(ModBlocks.STARFIRE,
				class_1921.method_23581());
	}
}
