// Stand-in for Minecraft's server/world/ServerChunkLoadingManager (class_3898): which players watch which
// chunks (those within the server's view distance of the player's chunk), loading them as the player moves.
// No packets are sent.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3898 implements class_3193.class_3897 {
	private final class_3218 world;
	/** The section each player's watched area was last worked out from. */
	private final java.util.Map<java.util.UUID, class_4076> watched = new java.util.HashMap<>();

	class_3898(class_3218 world) { this.world = world; }

	/**
	 * Every player gets the server's view distance, or 10 with no server; the game clamps each
	 * player's own view distance to the server's.
	 */
	protected int method_52350(class_3222 player) {
		return world.method_8503() == null ? 10 : world.method_8503().method_3760().method_14568();
	}

	@Override
	public List<class_3222> method_17210(class_1923 chunkPos, boolean onlyOnWatchDistanceEdge) {
		List<class_3222> out = new ArrayList<>();
		for (class_3222 p : world.method_18456()) {
			class_4076 s = watched.get(p.method_5667());
			class_1923 c = s != null ? new class_1923(s.method_10263(), s.method_10260()) : p.method_31476();
			int d = Math.max(Math.abs(c.field_9181 - chunkPos.field_9181), Math.abs(c.field_9180 - chunkPos.field_9180));
			int view = method_52350(p);
			if (onlyOnWatchDistanceEdge ? d == view : d <= view) out.add(p);
		}
		return out;
	}

	/** Loads the chunks a player watches: those within the view distance of the player's chunk. */
	public void method_17241(class_3222 player) {
		class_1923 centre = player.method_31476();
		int view = method_52350(player);
		for (int dx = -view; dx <= view; dx++) {
			for (int dz = -view; dz <= view; dz++) world.method_14178().load(centre.field_9181 + dx, centre.field_9180 + dz);
		}
	}

	/** Called as a player moves: a new section means a new watched area. */
	public void method_18713(class_3222 player) {
		if (!class_4076.method_42614(player).equals(watched.get(player.method_5667()))) method_20726(player);
	}

	public void method_20726(class_3222 player) {
		watched.put(player.method_5667(), class_4076.method_42614(player));
		method_17241(player);
	}
}
