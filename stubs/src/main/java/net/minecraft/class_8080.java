// Stand-in for Minecraft's entity/LimbAnimator (class_8080): the walk animation's speed and position.
package net.minecraft;

public class class_8080 {
	private float speed;
	private float pos;

	/** Stand-in: advances the animation by one tick at the given speed. */
	public void standInUpdate(float speed) {
		// Set outright; the game eases speed toward the target by a multiplier.
		this.speed = speed;
		this.pos += speed;
	}

	public float method_48566() { return speed; }
	public float method_48569() { return pos; }
}
