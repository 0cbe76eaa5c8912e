// Stand-in for Minecraft's block/StainedGlassPaneBlock (class_2504).
package net.minecraft;

/**
 * Panes here have no colour or side-connection properties, unlike the game's pane.
 */
public class class_2504 extends class_2248 {
	protected class_2504(class_4970.class_2251 settings) { super(settings.partial()); }
}
