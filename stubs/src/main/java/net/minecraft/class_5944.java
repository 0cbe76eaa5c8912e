// Stand-in for Minecraft's client/gl/ShaderProgram (class_5944): a core shader with its uniforms and samplers.
// The stand-in never loads shaders (no renderer): binding does nothing and unknown uniforms are the no-op
// placeholder.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_5944 implements class_3679, AutoCloseable {
	private static int field_29486;

	private final String name;
	private final int glRef;
	private final Map<String, class_284> uniforms = new HashMap<>();
	private final Map<String, Object> samplers = new HashMap<>();
	private final class_278 placeholder = new class_278();
	public final class_284 field_29470;
	public final class_284 field_29471;
	public final class_284 field_29474;

	public class_5944(String name, int glRef) {
		this.name = name;
		this.glRef = glRef;
		// Only these three uniforms exist, made up front, unlike the game, which reads the uniform
		// list from the shader's definition file.
		field_29470 = uniform("ModelViewMat");
		field_29471 = uniform("ProjMat");
		field_29474 = uniform("ColorModulator");
	}

	private class_284 uniform(String uniformName) {
		class_284 u = new class_284(uniformName);
		uniforms.put(uniformName, u);
		return u;
	}

	@Override
	public int method_1270() { return glRef; }

	public void method_34583(String samplerName, Object texture) { samplers.put(samplerName, texture); }

	public class_278 method_35785(String uniformName) {
		class_284 u = uniforms.get(uniformName);
		return u == null ? placeholder : u;
	}

	public void method_34586() { field_29486 = glRef; }

	public void method_34585() { field_29486 = 0; }

	@Override
	public void close() {}

	@Override
	public String toString() { return "ShaderProgram " + name; }
}
