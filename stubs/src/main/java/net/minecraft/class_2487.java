// Stand-in for Minecraft's nbt/NbtCompound (class_2487): a real ordered map of named NBT values; typed
// getters give the game's defaults (0, false, an empty compound or array) for missing or mistyped keys.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2487 implements class_2520 {
	/**
	 * Keeps insertion order, while the game's compound uses a hash map with no set key order.
	 */
	final Map<String, class_2520> entries = new LinkedHashMap<>();

	public class_2487() {}

	public Set<String> method_10541() { return entries.keySet(); }
	public class_2520 method_10566(String key, class_2520 element) { return entries.put(key, element); }
	public class_2520 method_10580(String key) { return entries.get(key); }

	public void method_10544(String key, long value) { entries.put(key, new class_2520.Value(value)); }
	public void method_10548(String key, float value) { entries.put(key, new class_2520.Value(value)); }
	public void method_10549(String key, double value) { entries.put(key, new class_2520.Value(value)); }
	public void method_10556(String key, boolean value) { entries.put(key, new class_2520.Value((byte) (value ? 1 : 0))); }
	public void method_10564(String key, long[] value) { entries.put(key, new class_2520.Value(value)); }

	private Number number(String key) {
		return entries.get(key) instanceof class_2520.Value v && v.value instanceof Number n ? n : null;
	}

	public long method_10537(String key) { Number n = number(key); return n == null ? 0L : n.longValue(); }
	public float method_10583(String key) { Number n = number(key); return n == null ? 0.0F : n.floatValue(); }
	public double method_10574(String key) { Number n = number(key); return n == null ? 0.0 : n.doubleValue(); }
	public boolean method_10577(String key) { Number n = number(key); return n != null && n.byteValue() != 0; }

	public long[] method_10565(String key) {
		return entries.get(key) instanceof class_2520.Value v && v.value instanceof long[] a ? a : new long[0];
	}

	public class_2487 method_10562(String key) {
		return entries.get(key) instanceof class_2487 c ? c : new class_2487();
	}

	/** Copies every entry of the other compound into this one (compounds merged, others replaced). */
	public class_2487 method_10543(class_2487 other) {
		// Puts the other compound's values in as the same objects, where the game puts copies, so
		// later changes to either compound show in both.
		for (Map.Entry<String, class_2520> e : other.entries.entrySet()) {
			if (e.getValue() instanceof class_2487 c && entries.get(e.getKey()) instanceof class_2487 mine) mine.method_10543(c);
			else entries.put(e.getKey(), e.getValue());
		}
		return this;
	}

	@Override
	public boolean equals(Object o) { return this == o || o instanceof class_2487 c && c.entries.equals(entries); }

	@Override
	public int hashCode() { return entries.hashCode(); }

	@Override
	public String toString() { return entries.toString(); }
}
