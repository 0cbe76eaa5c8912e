// Stand-in for Minecraft's network/packet/s2c/play/ChunkDataS2CPacket (class_2672): a chunk's blocks sent to
// a client. The stand-in keeps the chunk itself (the client and server share one process).
package net.minecraft;

import java.util.BitSet;

import javax.annotation.Nullable;

public class class_2672 implements class_2596<Object> {
	final class_2818 chunk;

	/**
	 * The light provider and bit sets are ignored, so no light data is carried, unlike the game's
	 * packet.
	 */
	public class_2672(class_2818 chunk, class_3568 lightProvider, @Nullable BitSet skyBits, @Nullable BitSet blockBits) {
		this.chunk = chunk;
	}

	/** How many of the chunk's blocks differ from what the flat generator made. */
	public long changedBlocks() {
		class_2794 generator = new class_2794();
		long n = 0;
		int bottom = chunk.method_31607();
		int x0 = chunk.method_12004().method_8326(), z0 = chunk.method_12004().method_8328();
		for (int i = 0; i < chunk.sections.length; i++) {
			for (int y = 0; y < 16; y++) {
				int wy = bottom + (i << 4) + y;
				for (int z = 0; z < 16; z++) {
					for (int x = 0; x < 16; x++) if (chunk.sections[i].get(x, y, z) != generator.stateAt(x0 + x, wy, z0 + z, bottom)) n++;
				}
			}
		}
		return n;
	}
}
