// Stand-in for Minecraft's entity/passive/AnimalEntity (class_1429).
package net.minecraft;

public abstract class class_1429 extends class_1296 {
	protected class_1429(class_1299<?> type, class_1937 world) { super(type, world); }
}
