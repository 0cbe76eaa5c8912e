// Stand-in for Minecraft's client/option/SimpleOption (class_7172): one option value.
package net.minecraft;

public final class class_7172<T> {
	private T value;

	class_7172(T value) { this.value = value; }

	public T method_41753() { return value; }

	/** Stand-in: sets the value. */
	public void standInSet(T value) { this.value = value; }
}
