// Stand-in for Minecraft's client/texture/Sprite (class_1058): a region of an atlas (the stand-in's sprites
// cover the whole atlas).
package net.minecraft;

public class class_1058 {
	private final float minU, maxU, minV, maxV;

	public class_1058(float minU, float maxU, float minV, float maxV) {
		this.minU = minU;
		this.maxU = maxU;
		this.minV = minV;
		this.maxV = maxV;
	}

	public float method_4594() { return minU; }
	public float method_4577() { return maxU; }
	public float method_4593() { return minV; }
	public float method_4575() { return maxV; }
}
