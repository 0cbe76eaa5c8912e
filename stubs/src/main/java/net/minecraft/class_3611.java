// Stand-in for Minecraft's fluid/Fluid (class_3611).
package net.minecraft;

public abstract class class_3611 {
	final String name;

	class_3611(String name) { this.name = name; }

	/** Game ticks between two flow steps; the empty fluid never flows. */
	public int method_15789(class_4538 world) { return 0; }

	@Override
	public String toString() { return name; }
}
