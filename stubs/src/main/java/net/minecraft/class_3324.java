// Stand-in for Minecraft's server/PlayerManager (class_3324): the players on the server.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

public class class_3324 {
	private final List<class_3222> players = new ArrayList<>();
	/**
	 * Starts at 10 here; the game sets it from the server settings.
	 */
	int viewDistance = 10;

	public class_3324() {}

	public List<class_3222> method_14571() { return players; }

	@Nullable
	public class_3222 method_14602(UUID uuid) {
		for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
		return null;
	}

	public int method_14568() { return viewDistance; }
}
