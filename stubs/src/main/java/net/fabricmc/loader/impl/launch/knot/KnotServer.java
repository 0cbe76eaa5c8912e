// Stand-in for Fabric Loader's dedicated server launcher: starts the stand-in server with the mods.
package net.fabricmc.loader.impl.launch.knot;

public final class KnotServer {
	private KnotServer() {}

	public static void main(String[] args) throws Exception {
		Knot.launch("server", "net.minecraft.server.Main", args);
	}
}
