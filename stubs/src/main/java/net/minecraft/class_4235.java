// Stand-in for Minecraft's client/sound/Channel (class_4235): the sources that play sounds. With no sound
// device there are none.
package net.minecraft;

import java.util.function.Consumer;

public class class_4235 {
	/** Stand-in for Channel$SourceManager (class_4236): a handle to one playing source; runs work on it. */
	public static class class_4236 {
		private class_4224 source;

		class_4236(class_4224 source) { this.source = source; }

		public void method_19735(Consumer<class_4224> action) {
			if (source != null) action.accept(source);
		}
	}
}
