// Stand-in for Minecraft's world/Heightmap (class_2902): which blocks each heightmap type counts.
package net.minecraft;

import java.util.function.Predicate;

public class class_2902 {
	private class_2902() {}

	static boolean blocksMovement(class_2680 s) { return !s.method_26215() && s.method_26204().settings.collidable; }

	/** Stand-in for Heightmap$Type (class_2903), in declaration order. OCEAN_FLOOR_WG has no intermediary name in the name table. */
	public enum class_2903 {
		field_13194(s -> !s.method_26215()),                                                     // WORLD_SURFACE_WG
		field_13202(s -> !s.method_26215()),                                                     // WORLD_SURFACE
		OCEAN_FLOOR_WG(class_2902::blocksMovement),
		field_13200(class_2902::blocksMovement),                                                 // OCEAN_FLOOR
		field_13197(s -> blocksMovement(s) || !s.method_26227().method_15769()),                // MOTION_BLOCKING
		field_13203(s -> (blocksMovement(s) || !s.method_26227().method_15769()) && !isLeaves(s)); // MOTION_BLOCKING_NO_LEAVES

		final Predicate<class_2680> counts;

		class_2903(Predicate<class_2680> counts) { this.counts = counts; }

		private static boolean isLeaves(class_2680 s) { return s.method_26164(class_3481.field_15503); }
	}
}
