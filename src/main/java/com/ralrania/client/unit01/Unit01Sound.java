package com.ralrania.client.unit01;

import com.ralrania.choreo.Choreography;
import com.ralrania.choreo.SiteFrame;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.registry.ModSounds;
import com.ralrania.skill.Timings;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The DF-23 event's sounds in the world: the film's sound sections at the site
 * when the camera is near, distant impact and blast rumbles when it is far,
 * the footsteps after the kick and the roar.
 */
final class Unit01Sound {
	/** Story times at which each of the film's sound sections starts. */
	static final float[] SECTIONS = {0.0F, 24.0F, 65.0F, 107.0F, 155.0F, 190.0F, 205.0F, 214.5F};
	/** Within this range the film's sections play at the site. */
	private static final double NEAR = 1400.0;
	/**
	 * SECTIONS and HIT are indexed together and must have the same length.
	 */
	private static final double SOUND_SPEED = 343.0;
	/** Sections that are played as a hit when their start is crossed. */
	static final boolean[] HIT = { false, true, false, false, false, false, true, false };
	/**
	 * Id of the last event cued, used to spot the first frame of a new one.
	 */
	private static int begun = -1;

	private Unit01Sound() {}

	/** The point the event's sounds play from. */
	static class_243 middle(SiteFrame site) {
		return site.toWorld(60.0, 0.0, 150.0);
	}

	/** How far into section {@code k} the event is at this story time. */
	static float into(int k, float story) {
		// The offset is taken in wall time, because story and wall time do not advance evenly.
		return Math.max(0.0F, Timings.Unit01.wall(story) - Timings.Unit01.wall(SECTIONS[k]));
	}

	/**
	 * Runs every frame the event is live. A client that gets the strike mid-way
	 * starts the section it came in on, seeked into it; every other sound
	 * starts when its cue is crossed.
	 */
	static void cues(ClientStrike s, float from, float to, boolean filming) {
		// Marked before the filming return, so a client that starts while filming never
		// late-starts a section afterwards.
		boolean first = begun != s.id;
		begun = s.id;
		if (filming) return;

		SiteFrame frame = Unit01Fx.site(s);
		class_243 eye = class_310.method_1551().field_1773.method_19418().method_19326();
		class_243 middle = middle(frame);
		double d = eye.method_1022(middle);

		if (d < NEAR) {
			for (int k = 0; k < SECTIONS.length; k++) {
				// Only the section the strike came in on starts late, and only
				// before story 281.
				boolean inside = first && to > SECTIONS[k] && to < 281.0F
					&& (k + 1 == SECTIONS.length || to < SECTIONS[k + 1]);
				boolean crossed = Unit01Scene.crossed(from, to, SECTIONS[k]);
				if (crossed || inside) {
					// The hit flag applies only when the cue is crossed, never to a late start.
					FilmSounds.worldInTime(ModSounds.UNIT01_FILM[k], middle, 1.8F, 1800.0,
						into(k, to), crossed && HIT[k]);
				}
			}
		} else {
			// Too far for the sections: only the impact and the blast, late by
			// the sound's travel time.
			float late = (float) ((d - 700.0) / SOUND_SPEED);
			// For example, 1400 gives 1 (capped) and 2900 gives 0.75. The level never falls below
			// 0.12.
			float level = (float) Math.max(0.12, Math.min(1.0, 1.5 / (1.0 + (d - NEAR) / 1500.0)));
			// Pitch drops from 1 to its floor of 0.75 at 6400 away.
			float deep = (float) Math.max(0.75, 1.0 - (d - NEAR) / 20000.0);
			if (Unit01Scene.crossed(from, to, 24.0F + late))
				FilmSounds.play(ModSounds.UNIT01_FAR_IMPACT, level, deep);
			if (Unit01Scene.crossed(from, to, 205.0F + late))
				FilmSounds.play(ModSounds.UNIT01_FAR_BLAST, Math.min(1.0F, level * 1.4F), deep);
		}

		// The first giant's footsteps after story 281, played where each foot lands.
		if (to > 281.0F) {
			for (Choreography.Event e : Choreography.unit01().events) {
				if (e.giant() != 0 || e.t() <= 281.0F || e.kind() != 0) continue;
				if (Unit01Scene.crossed(from, to, e.t())) {
					class_243 foot = frame.toWorld(e.x(), e.y() + Unit01Fx.ground(s, 0, e.t()), e.z());
					// Pitch follows the step's time, between 0.8 and 1.0, so replays sound the
					// same.
					FilmSounds.world(ModSounds.UNIT01_STEP, foot, 2.0F,
						0.9F + 0.1F * (float) Math.sin(e.t() * 7.0), 700.0);
				}
			}
		}

		// The roar, played from the giant's chest.
		if (Unit01Scene.crossed(from, to, 284.30002F)) {
			Choreography.Giant unit = Choreography.unit01().giant("unit01");
			if (unit != null) {
				Vector3f p = new Vector3f();
				// The pose is taken at 284.7, a little after the cue.
				unit.root(284.7F, p, new Quaternionf());
				// 70 above the root, scaled by the site frame.
				class_243 chest = frame.toWorld(p.x, p.y + Unit01Fx.ground(s, 0, 284.7F) + 70.0F, p.z);
				FilmSounds.worldInTime(ModSounds.UNIT01_ROAR_EVA, chest, 2.2F, 2500.0, 0.0F, false);
			}
		}
	}
}
