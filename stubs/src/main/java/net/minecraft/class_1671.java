// Stand-in for Minecraft's entity/projectile/FireworkRocketEntity (class_1671): a firework rocket.
package net.minecraft;

public class class_1671 extends class_1297 {
	public class_1671(class_1299<? extends class_1671> type, class_1937 world) { super(type, world); }
}
