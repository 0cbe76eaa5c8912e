/*
 * Decides whether a client level switch skips its loading screen, by comparing the static next
 * level with the client's current level. The answer is true only when both exist and either one's
 * method_27983 is SolitudeRealm.LEVEL. next is a public static, so now always reflects whatever
 * was last stored there.
 */
package com.ralrania.client.solitude;

import com.ralrania.world.SolitudeRealm;

import javax.annotation.Nullable;

import net.minecraft.class_310;
import net.minecraft.class_638;

/**
 * Solitude's level switches happen without a loading screen: going into the realm, and coming out
 * of it, the world changes while you are still standing in it.
 */
public final class SolitudeSeamless {
	/**
	 * The level being switched to while the switch runs, and null otherwise. The level mixin sets
	 * it at the start of the switch and clears it at the end.
	 */
	@Nullable
	public static class_638 next;

	private SolitudeSeamless() {}

	/** Whether the level switch running now goes into or out of the realm, from a level the player stands in. */
	public static boolean now(class_310 mc) {
		class_638 to = next;
		// The old level is still the client's while the switch draws its screen. A first join has
		// no level to stand in, so it keeps its loading screen.
		class_638 from = mc.field_1687;
		if (to == null || from == null) return false;
		// Either direction counts: entering matches on to, and leaving matches on from. A switch
		// between two other levels returns false.
		return to.method_27983() == SolitudeRealm.LEVEL || from.method_27983() == SolitudeRealm.LEVEL;
	}
}
