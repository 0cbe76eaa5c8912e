// Stand-in for Minecraft's resource/SynchronousResourceReloader (class_4013): a listener that reloads in one
// step when the resources are (re)loaded.
package net.minecraft;

public interface class_4013 {
	void method_14491(class_3300 manager);
}
