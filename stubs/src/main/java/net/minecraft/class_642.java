// Stand-in for Minecraft's client/network/ServerInfo (class_642): a multiplayer server entry.
package net.minecraft;

public class class_642 {
	public String field_3761;

	/**
	 * The name is dropped, unlike the game, which keeps it as the entry's name.
	 */
	public class_642(String name, String address) { this.field_3761 = address; }
}
