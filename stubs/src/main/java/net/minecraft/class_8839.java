// Stand-in for Minecraft's server/command/AbstractServerCommandSource (class_8839).
package net.minecraft;

public interface class_8839<T> {
	boolean method_9259(int level);
}
