// Stand-in for Minecraft's particle/ParticleType (class_2396).
package net.minecraft;

/**
 * Keeps a name and no alwaysShow flag, unlike Minecraft's ParticleType.
 */
public abstract class class_2396<T extends class_2394> {
	final String name;

	class_2396(String name) { this.name = name; }
}
