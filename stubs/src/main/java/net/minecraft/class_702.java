// Stand-in for Minecraft's client/particle/ParticleManager (class_702): the live particles. They are kept and
// ticked (their motion runs), but never drawn.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_702 {
	private final List<class_703> particles = new ArrayList<>();

	/**
	 * No cap on live particles here, unlike the game, which evicts the oldest past a fixed count
	 * per texture sheet.
	 */
	public void method_3058(class_703 particle) { particles.add(particle); }

	/** Stand-in: ticks every particle once and drops the dead ones (the game's per-tick update). */
	public void standInTick() {
		for (class_703 p : new ArrayList<>(particles)) p.method_3070();
		particles.removeIf(p -> !p.standInAlive());
	}

	/** Stand-in: how many particles live. */
	public int standInCount() { return particles.size(); }
}
