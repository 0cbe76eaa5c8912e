package com.ralrania.client.film;

import com.ralrania.client.render.SpaceCanvas;
import com.ralrania.client.strike.ClientStrike;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_746;

/**
 * One strike's cutscene. A subclass sets the camera per frame, draws the space view
 * and the overlay, and plays its sound cues.
 */
public abstract class Film {
	protected final ClientStrike strike;
	protected final class_310 minecraft = class_310.method_1551();
	protected final class_243 caster;
	protected final float casterYaw;
	protected final float casterPitch;

	protected Film(ClientStrike strike) {
		this.strike = strike;
		class_746 player = minecraft.field_1724;
		// Without a player the caster is taken as 2 above the target, with yaw and pitch 0.
		this.caster = player != null ? player.method_33571() : strike.target.method_1031(0, 2, 0);
		this.casterYaw = player != null ? player.method_36454() : 0;
		this.casterPitch = player != null ? player.method_36455() : 0;
	}

	public abstract float length();

	public abstract void frame(Frame f, float t);

	/** The space view. */
	public void drawSpace(SpaceCanvas c, Frame f, float t) {
	}

	/** Titles, captions and brackets drawn over the film. */
	public void drawOverlay(FilmOverlay o, Frame f, float t) {
	}

	/** The reveal time, or -1 for none. */
	public float revealAt() {
		return -1;
	}

	/** Times and strengths of the accent flashes. */
	public float[][] accents() {
		return new float[0][];
	}

	public void cues(float previous, float now) {
	}

	protected static boolean crossed(float previous, float now, float moment) {
		// A moment equal to now fires, one equal to previous does not, so consecutive calls fire
		// each moment once; time moving backward fires nothing.
		return previous < moment && now >= moment;
	}

	public ClientStrike strike() {
		return strike;
	}

	public void close() {
	}
}
