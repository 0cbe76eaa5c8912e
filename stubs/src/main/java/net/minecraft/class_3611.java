// Stand-in for Minecraft's fluid/Fluid (class_3611).
package net.minecraft;

public abstract class class_3611 {
	final String name;

	class_3611(String name) { this.name = name; }

	@Override
	public String toString() { return name; }
}
