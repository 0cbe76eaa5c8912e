// Stand-in for Minecraft's world/SpawnHelper (class_1948): natural mob spawning. The stand-in spawns no mobs;
// ServerWorld.tickSpawners still calls spawn for each loaded chunk, so code hooked onto it runs.
package net.minecraft;

public final class class_1948 {
	private class_1948() {}

	public static void method_27821(class_3218 world, class_2818 chunk, class_5262 info, boolean spawnAnimals, boolean spawnMonsters, boolean rareSpawn) {}

	/** Stand-in for SpawnHelper$Info (class_5262): the per-tick spawning counts (none here). */
	public static class class_5262 {
		class_5262() {}
	}
}
