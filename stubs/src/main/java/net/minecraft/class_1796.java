// Stand-in for Minecraft's entity/player/ItemCooldownManager (class_1796): per-item cooldowns in ticks,
// counted from the world time given by the owner.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.LongSupplier;

public class class_1796 {
	private final Map<class_1792, Long> until = new HashMap<>();
	private final LongSupplier clock;

	class_1796(LongSupplier clock) { this.clock = clock; }

	public boolean method_7904(class_1792 item) {
		Long end = until.get(item);
		return end != null && end > clock.getAsLong();
	}

	public void method_7906(class_1792 item, int duration) { until.put(item, clock.getAsLong() + duration); }
}
