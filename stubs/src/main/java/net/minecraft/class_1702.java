// Stand-in for Minecraft's entity/player/HungerManager (class_1702).
package net.minecraft;

/**
 * Only stores food level and saturation; unlike the game's hunger manager, nothing here adds
 * exhaustion, ticks, drains or heals.
 */
public class class_1702 {
	private int foodLevel = 20;
	private float saturationLevel = 5.0F;

	public void method_7580(int foodLevel) { this.foodLevel = foodLevel; }
	public void method_7581(float saturationLevel) { this.saturationLevel = saturationLevel; }
	int foodLevel() { return foodLevel; }
	float saturationLevel() { return saturationLevel; }
}
