// Stand-in for Minecraft's registry/RegistryKey (class_5321): a registry's id plus a value's id, one instance
// for each pair.
package net.minecraft;

public final class class_5321<T> {
	private final class_2960 registry;
	private final class_2960 value;

	private static final java.util.Map<java.util.List<class_2960>, class_5321<?>> INSTANCES = new java.util.concurrent.ConcurrentHashMap<>();

	private class_5321(class_2960 registry, class_2960 value) { this.registry = registry; this.value = value; }

	/** The one key of that registry and id. */
	@SuppressWarnings("unchecked")
	private static <T> class_5321<T> of(class_2960 registry, class_2960 value) {
		return (class_5321<T>) INSTANCES.computeIfAbsent(java.util.List.of(registry, value), k -> new class_5321<>(registry, value));
	}

	public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> registry, class_2960 value) {
		return of(registry.value, value);
	}

	/** The key of a registry itself (in the root registry). */
	static <T> class_5321<class_2378<T>> ofRegistry(class_2960 id) {
		return of(class_2960.method_60656("root"), id);
	}

	public class_2960 method_29177() { return value; }

	class_2960 registryId() { return registry; }

	@Override
	public boolean equals(Object o) { return this == o || o instanceof class_5321<?> k && k.registry.equals(registry) && k.value.equals(value); }

	@Override
	public int hashCode() { return 31 * registry.hashCode() + value.hashCode(); }

	@Override
	public String toString() { return "ResourceKey[" + registry + " / " + value + "]"; }
}
