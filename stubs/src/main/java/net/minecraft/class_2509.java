// Stand-in for Minecraft's nbt/NbtOps (class_2509): converts NBT to and from DFU's plain Java tree.
package net.minecraft;

import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class class_2509 implements DynamicOps<class_2520> {
	public static final class_2509 field_11560 = new class_2509();

	private class_2509() {}

	@Override
	public class_2520 fromJava(Object value) {
		if (value == null) return null;
		if (value instanceof Map<?, ?> map) {
			class_2487 c = new class_2487();
			for (Map.Entry<?, ?> e : map.entrySet()) {
				class_2520 v = fromJava(e.getValue());
				if (v != null) c.method_10566(String.valueOf(e.getKey()), v);
			}
			return c;
		}
		if (value instanceof List<?> list) {
			class_2520.ListValue l = new class_2520.ListValue();
			for (Object o : list) l.items.add(fromJava(o));
			return l;
		}
		if (value instanceof Boolean b) return new class_2520.Value((byte) (b ? 1 : 0));
		// Numbers, strings and other values are wrapped as they are, not turned into the game's
		// typed tags such as int or string tags.
		return new class_2520.Value(value);
	}

	@Override
	public Object toJava(class_2520 value) {
		if (value == null) return null;
		if (value instanceof class_2487 c) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (Map.Entry<String, class_2520> e : c.entries.entrySet()) m.put(e.getKey(), toJava(e.getValue()));
			return m;
		}
		if (value instanceof class_2520.ListValue l) {
			List<Object> out = new java.util.ArrayList<>();
			for (class_2520 e : l.items) out.add(toJava(e));
			return out;
		}
		return ((class_2520.Value) value).value;
	}
}
