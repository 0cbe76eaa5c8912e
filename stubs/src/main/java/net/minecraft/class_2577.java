// Stand-in for Minecraft's block/CarpetBlock (class_2577).
package net.minecraft;

/**
 * There is no placement check here; the game's carpet breaks when nothing is below it.
 */
public class class_2577 extends class_2248 {
	public class_2577(class_4970.class_2251 settings) { super(settings.partial()); }
}
