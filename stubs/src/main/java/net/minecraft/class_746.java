// Stand-in for Minecraft's client/network/ClientPlayerEntity (class_746): the player the client controls.
package net.minecraft;

public class class_746 extends class_742 {
	public class_746(class_638 world) { super(world); }
}
