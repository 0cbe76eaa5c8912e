// Stand-in for Minecraft's client/render/VertexFormat (class_293): an ordered list of named elements, built
// with a builder. setupState does nothing (no renderer).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_293 {
	private final List<String> names;
	private final List<class_296> elements;

	class_293(List<String> names, List<class_296> elements) {
		this.names = Collections.unmodifiableList(names);
		this.elements = Collections.unmodifiableList(elements);
	}

	public static class_9803 method_60833() { return new class_9803(); }

	public void method_22649() {}

	@Override
	public String toString() { return "VertexFormat" + names; }

	/**
	 * Stand-in for VertexFormat$DrawMode (class_5596), in declaration order. Only QUADS (#7) is named by the
	 * mod; the others carry readable stand-in names.
	 */
	public enum class_5596 {
		LINES,
		LINE_STRIP,
		DEBUG_LINES,
		DEBUG_LINE_STRIP,
		TRIANGLES,
		TRIANGLE_STRIP,
		TRIANGLE_FAN,
		field_27382
	}

	/** Stand-in for VertexFormat$Builder (class_9803). */
	public static class class_9803 {
		private final Map<String, class_296> elements = new LinkedHashMap<>();

		class_9803() {}

		public class_9803 method_60842(String name, class_296 element) {
			elements.put(name, element);
			return this;
		}

		public class_293 method_60840() {
			return new class_293(new ArrayList<>(elements.keySet()), new ArrayList<>(elements.values()));
		}
	}
}
