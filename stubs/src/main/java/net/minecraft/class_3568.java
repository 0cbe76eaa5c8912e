// Stand-in for Minecraft's world/chunk/light/LightingProvider (class_3568). The stand-in computes no light.
package net.minecraft;

public class class_3568 implements class_3565 {
	@Override
	public void method_51471(class_1923 pos) {}
}
