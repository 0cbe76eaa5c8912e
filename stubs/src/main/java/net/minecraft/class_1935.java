// Stand-in for Minecraft's item/ItemConvertible (class_1935).
package net.minecraft;

/**
 * The game's interface declares asItem; this one declares no method.
 */
public interface class_1935 {
}
