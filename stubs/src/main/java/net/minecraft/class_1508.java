// Stand-in for Minecraft's entity/boss/dragon/EnderDragonPart (class_1508).
package net.minecraft;

public class class_1508 extends class_1297 {
	protected class_1508(class_1299<?> type, class_1937 world) { super(type, world); }
}
