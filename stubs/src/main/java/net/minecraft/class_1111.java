// Stand-in for Minecraft's client/sound/Sound (class_1111): one sound file of a sound event.
package net.minecraft;

public class class_1111 {
	private final class_2960 id;

	public class_1111(class_2960 id) { this.id = id; }

	/** The file's location: sounds/<path>.ogg in the id's namespace. */
	public class_2960 method_4766() { return class_2960.method_60655(id.method_12836(), "sounds/" + id.method_12832() + ".ogg"); }
}
