// Stand-in for Minecraft's client/gl/Uniform (class_278): a shader uniform that takes values. This base form is
// the game's "no such uniform" placeholder; setting it does nothing.
package net.minecraft;

import org.joml.Matrix4f;

public class class_278 {
	public void method_1251(float value) {}
	public void method_1249(float x, float y, float z) {}
	public void method_1254(float x, float y, float z, float w) {}
	public void method_1250(Matrix4f matrix) {}
}
