// Stand-in for Minecraft's client/sound/AudioStream (class_4234): decoded audio read in chunks.
package net.minecraft;

import java.io.Closeable;

import javax.sound.sampled.AudioFormat;

public interface class_4234 extends Closeable {
	AudioFormat method_19719();

	/**
	 * Reads up to size bytes of decoded audio (empty at the end). Its name, method_19720, is not in the name
	 * table: the stand-in's StartInsideStream calls it.
	 */
	java.nio.ByteBuffer method_19720(int size) throws java.io.IOException;
}
