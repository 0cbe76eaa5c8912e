// Stand-in for Minecraft's block/Fertilizable (class_2256).
package net.minecraft;

/**
 * Declares none of Minecraft's Fertilizable methods, such as grow.
 */
public interface class_2256 {
}
