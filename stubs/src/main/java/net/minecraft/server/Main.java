// Stand-in for Minecraft's dedicated server entry point (net.minecraft.server.Main): a console server with
// its world in ./world and the operator's commands read from standard input.
package net.minecraft.server;

import java.nio.file.Path;

public final class Main {
	private Main() {}

	/**
	 * Arguments are ignored, unlike Minecraft's server, which parses its options.
	 */
	public static void main(String[] args) throws Exception {
		new MinecraftServer(Path.of("world")).runConsole(System.in);
	}
}
