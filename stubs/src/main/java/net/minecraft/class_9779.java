// Stand-in for Minecraft's client/render/RenderTickCounter (class_9779): the partial tick of the frame being
// drawn and the length of the last frame in ticks. The stand-in client sets both.
package net.minecraft;

public class class_9779 {
	private float tickDelta;
	private float lastDuration = 1.0F;

	/** Stand-in: the stand-in client's loop sets the partial tick and the last frame's length (in ticks). */
	public void standInSet(float tickDelta, float lastDuration) {
		this.tickDelta = tickDelta;
		this.lastDuration = lastDuration;
	}

	/**
	 * ignoreFreeze is ignored; the game's counter answers differently while ticks are frozen.
	 */
	public float method_60637(boolean ignoreFreeze) { return tickDelta; }
	public float method_60638() { return lastDuration; }
}
