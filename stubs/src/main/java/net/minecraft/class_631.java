// Stand-in for Minecraft's client/world/ClientChunkManager (class_631): the chunks the client has: those of the
// mirrored world, loaded where that world has them loaded.
package net.minecraft;

public class class_631 extends class_2802 {
	private final class_638 world;

	class_631(class_638 world) { this.world = world; }

	@Override
	public class_2818 method_21730(int chunkX, int chunkZ) { return world.method_8497(chunkX, chunkZ); }

	@Override
	public boolean method_12123(int chunkX, int chunkZ) { return world.method_8393(chunkX, chunkZ); }
}
