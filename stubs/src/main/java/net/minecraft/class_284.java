// Stand-in for Minecraft's client/gl/GlUniform (class_284): a named uniform of a shader program. Values set are
// kept; there is no GL program to upload them to, so no location is ever found.
package net.minecraft;

import org.joml.Matrix4f;

public class class_284 extends class_278 {
	private final String name;
	private final float[] values = new float[16];

	public class_284(String name) { this.name = name; }

	public static int method_22096(int program, CharSequence name) { return -1; }

	@Override public void method_1251(float value) { values[0] = value; }
	@Override public void method_1249(float x, float y, float z) { values[0] = x; values[1] = y; values[2] = z; }
	@Override public void method_1254(float x, float y, float z, float w) { values[0] = x; values[1] = y; values[2] = z; values[3] = w; }
	@Override public void method_1250(Matrix4f matrix) { matrix.get(values); }

	@Override
	public String toString() { return "Uniform " + name; }
}
