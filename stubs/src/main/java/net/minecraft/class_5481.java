// Stand-in for Minecraft's text/OrderedText (class_5481): a line of text ready to draw. The stand-in keeps it as
// its plain string, which is what the drawing record shows.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
	/** Stand-in: the plain characters of this line. */
	String standInString();
}
