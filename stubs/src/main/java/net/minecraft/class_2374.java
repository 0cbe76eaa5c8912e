// Stand-in for Minecraft's util/math/Position (class_2374): something with a double position.
package net.minecraft;

/**
 * Declares none of Minecraft's getX, getY or getZ.
 */
public interface class_2374 {
}
