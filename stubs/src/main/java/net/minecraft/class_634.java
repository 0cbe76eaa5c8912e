// Stand-in for Minecraft's client/network/ClientPlayNetworkHandler (class_634): the client's connection while
// in a world. Payloads travel through Fabric's networking stand-in, so it holds nothing itself.
package net.minecraft;

public class class_634 {
	private final class_310 client;

	public class_634(class_310 client) { this.client = client; }

	/** Stand-in: the client this connection belongs to. */
	public class_310 standInClient() { return client; }
}
