// Stand-in for Minecraft's world/StructureWorldAccess (class_5281).
package net.minecraft;

public interface class_5281 extends class_1936 {
	long method_8412();
}
