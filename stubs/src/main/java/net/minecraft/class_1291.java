// Stand-in for Minecraft's entity/effect/StatusEffect (class_1291).
package net.minecraft;

public class class_1291 {
	final String id;

	class_1291(String id) { this.id = id; }

	@Override
	public String toString() { return "minecraft:" + id; }
}
