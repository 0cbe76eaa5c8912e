// Stand-in for Minecraft's server/world/ServerChunkLoadingManager (class_3898): which players watch which
// chunks (those within the server's view distance of the player's chunk). No packets are sent.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3898 implements class_3193.class_3897 {
	private final class_3218 world;

	class_3898(class_3218 world) { this.world = world; }

	protected int method_52350(class_3222 player) {
		return world.method_8503() == null ? 10 : world.method_8503().method_3760().method_14568();
	}

	@Override
	public List<class_3222> method_17210(class_1923 chunkPos, boolean onlyOnWatchDistanceEdge) {
		List<class_3222> out = new ArrayList<>();
		for (class_3222 p : world.method_18456()) {
			class_1923 c = p.method_31476();
			int d = Math.max(Math.abs(c.field_9181 - chunkPos.field_9181), Math.abs(c.field_9180 - chunkPos.field_9180));
			int view = method_52350(p);
			if (onlyOnWatchDistanceEdge ? d == view : d <= view) out.add(p);
		}
		return out;
	}

	public void method_17241(class_3222 player) {}

	public void method_18713(class_3222 player) {}

	public void method_20726(class_3222 player) {}
}
