// Stand-in for Minecraft's util/shape/VoxelShape (class_265): a box in block units (0..1), passed along only.
package net.minecraft;

/**
 * A shape here keeps only its bounds, with no collision or raycast queries as in the game.
 */
public class class_265 {
	final double minX, minY, minZ, maxX, maxY, maxZ;

	class_265(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
		this.minX = minX; this.minY = minY; this.minZ = minZ; this.maxX = maxX; this.maxY = maxY; this.maxZ = maxZ;
	}
}
