// Stand-in for Minecraft's util/shape/VoxelShapes (class_259).
package net.minecraft;

/**
 * Only the full cube is offered here, not the game's empty, cuboid or combined shapes.
 */
public final class class_259 {
	private static final class_265 FULL = new class_265(0, 0, 0, 1, 1, 1);

	private class_259() {}

	public static class_265 method_1077() { return FULL; }
}
