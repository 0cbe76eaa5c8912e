// Stand-in for Minecraft's network/codec/PacketEncoder (class_9142). The method keeps its readable name
// (no intermediary name for it in the name table).
package net.minecraft;

@FunctionalInterface
public interface class_9142<O, T> {
	void encode(O buf, T value);
}
