// Stand-in for Minecraft's world/chunk/ReadableContainer (class_7522): a chunk section's biomes, which the
// stand-in does not model; it is only passed along.
package net.minecraft;

public class class_7522<T> {
}
