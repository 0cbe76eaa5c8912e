// Stand-in for Minecraft's entity/player/ItemCooldownManager (class_1796): per-item cooldowns in ticks,
// counted from the world time given by the owner.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import java.util.function.LongSupplier;

public class class_1796 {
	private final Map<class_1792, Long> until = new HashMap<>();
	private final Map<class_1792, Integer> durations = new HashMap<>();
	private final LongSupplier clock;

	class_1796(LongSupplier clock) { this.clock = clock; }

	public boolean method_7904(class_1792 item) {
		Long end = until.get(item);
		return end != null && end > clock.getAsLong();
	}

	public void method_7906(class_1792 item, int duration) { until.put(item, clock.getAsLong() + duration); durations.put(item, duration); }

	/** The share of the cooldown still to run: 1 just set, 0 over. */
	public float method_7905(class_1792 item, float tickDelta) {
		Long end = until.get(item);
		Integer duration = durations.get(item);
		if (end == null || duration == null || duration <= 0) return 0.0F;
		float left = end - clock.getAsLong() - tickDelta;
		return class_3532.method_15363(left / duration, 0.0F, 1.0F);
	}
}
