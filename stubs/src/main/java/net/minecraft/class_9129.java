// Stand-in for Minecraft's network/RegistryByteBuf (class_9129): a packet buffer that payload codecs use.
package net.minecraft;

public class class_9129 extends class_2540 {
	public class_9129() { super(); }

	public class_9129(byte[] bytes) { super(bytes); }
}
