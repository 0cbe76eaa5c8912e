// Stand-in for Fabric Loader's client launcher: starts the stand-in client with the mods.
package net.fabricmc.loader.impl.launch.knot;

public final class KnotClient {
	private KnotClient() {}

	public static void main(String[] args) throws Exception {
		Knot.launch("client", "net.minecraft.client.main.Main", args);
	}
}
