// Stand-in for Minecraft's entity/player/PlayerAbilities (class_1656).
package net.minecraft;

public class class_1656 {
	public boolean field_7480;
	public boolean field_7479;
	public boolean field_7478;
}
