// Stand-in for Minecraft's text/StringVisitable (class_5348): text that can be read as a plain string.
package net.minecraft;

public interface class_5348 {
	String getString();
}
