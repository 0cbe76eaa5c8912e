// Stand-in for Minecraft's client/render/entity/EntityRendererFactory (class_5617): makes an entity type's
// renderer. Only its Context is used here.
package net.minecraft;

public interface class_5617<T extends class_1297> {
	/** Stand-in for EntityRendererFactory$Context (class_5618): what renderers are made with; only passed along. */
	final class class_5618 {
		/**
		 * Holds nothing here, while the game's Context carries the managers and model loader that
		 * renderers are built with.
		 */
		public class_5618() {}
	}
}
