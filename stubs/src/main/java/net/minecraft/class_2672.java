// Stand-in for Minecraft's network/packet/s2c/play/ChunkDataS2CPacket (class_2672): a chunk's blocks sent to
// a client. The stand-in keeps the chunk itself (the client and server share one process).
package net.minecraft;

import java.util.BitSet;

import javax.annotation.Nullable;

public class class_2672 implements class_2596<Object> {
	final class_2818 chunk;

	public class_2672(class_2818 chunk, class_3568 lightProvider, @Nullable BitSet skyBits, @Nullable BitSet blockBits) {
		this.chunk = chunk;
	}
}
