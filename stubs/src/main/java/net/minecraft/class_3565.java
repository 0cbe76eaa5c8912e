// Stand-in for Minecraft's world/chunk/light/LightingView (class_3565).
package net.minecraft;

public interface class_3565 {
	void method_51471(class_1923 pos);
}
