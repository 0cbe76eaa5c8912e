// Stand-in for Minecraft's particle/ParticleEffect (class_2394).
package net.minecraft;

/**
 * Lacks Minecraft's getType method.
 */
public interface class_2394 {
}
