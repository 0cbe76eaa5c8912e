// Stand-in for Minecraft's resource/Resource (class_3298): one resource file, opened on demand.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;

public class class_3298 {
	/** Opens the resource's bytes. */
	@FunctionalInterface
	public interface StandInOpener {
		InputStream open() throws IOException;
	}

	private final StandInOpener opener;

	public class_3298(StandInOpener opener) { this.opener = opener; }

	public InputStream method_14482() throws IOException { return opener.open(); }
}
