// Stand-in for Minecraft's network/packet/Packet (class_2596).
package net.minecraft;

/**
 * Nothing is declared here; the game's packet interface has apply, which takes the listener T.
 */
public interface class_2596<T> {
}
