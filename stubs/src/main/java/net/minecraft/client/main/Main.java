// Stand-in for Minecraft's client entry point (net.minecraft.client.main.Main): the stand-in client, playing
// single player on its integrated server, with the player's commands and keys read from standard input.
package net.minecraft.client.main;

import net.minecraft.StandInClient;

public final class Main {
	private Main() {}

	/**
	 * Arguments are ignored, unlike Minecraft's client, which parses them.
	 */
	public static void main(String[] args) throws Exception {
		StandInClient.run(System.in);
	}
}
