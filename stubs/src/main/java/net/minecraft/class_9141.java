// Stand-in for Minecraft's network/codec/PacketDecoder (class_9141). The method keeps its readable name
// (no intermediary name for it in the name table).
package net.minecraft;

@FunctionalInterface
public interface class_9141<I, T> {
	T decode(I buf);
}
