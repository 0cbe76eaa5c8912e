// Stand-in for Minecraft's util/Identifier (class_2960): a namespace and a path.
package net.minecraft;

public final class class_2960 implements Comparable<class_2960> {
	private final String namespace;
	private final String path;

	private class_2960(String namespace, String path) {
		if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9/._-]+")) {
			// The game throws InvalidIdentifierException here. This stub throws
			// IllegalArgumentException, so a catch for the game's type would not see it.
			throw new IllegalArgumentException("Non [a-z0-9/._-] character in identifier: " + namespace + ":" + path);
		}
		this.namespace = namespace;
		this.path = path;
	}

	public static class_2960 method_60655(String namespace, String path) { return new class_2960(namespace, path); }

	public static class_2960 method_60656(String path) { return new class_2960("minecraft", path); }

	/** Parses "namespace:path"; a bare path is in the minecraft namespace. */
	public static class_2960 method_60654(String id) {
		int i = id.indexOf(':');
		return i < 0 ? method_60656(id) : new class_2960(i == 0 ? "minecraft" : id.substring(0, i), id.substring(i + 1));
	}

	public String method_12832() { return path; }
	public String method_12836() { return namespace; }

	@Override
	public boolean equals(Object o) { return this == o || o instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path); }

	@Override
	public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }

	@Override
	public String toString() { return namespace + ":" + path; }

	@Override
	public int compareTo(class_2960 o) {
		int c = path.compareTo(o.path);
		return c != 0 ? c : namespace.compareTo(o.namespace);
	}
}
