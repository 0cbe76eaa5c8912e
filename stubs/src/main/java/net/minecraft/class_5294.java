// Stand-in for Minecraft's client/render/DimensionEffects (class_5294): the overworld's sky effects: clouds at
// y 192 and the sunrise/sunset band (an RGBA colour while the sun is near the horizon, else none).
package net.minecraft;

public class class_5294 {
	public float method_28108() { return 192.0F; }

	public float[] method_28109(float skyAngle, float tickDelta) {
		float g = class_3532.method_15362(skyAngle * ((float) Math.PI * 2.0F));
		if (g < -0.4F || g > 0.4F) return null;
		float i = g / 0.4F * 0.5F + 0.5F;
		float j = 1.0F - (1.0F - class_3532.method_15374(i * (float) Math.PI)) * 0.99F;
		j *= j;
		// Makes a new array on each call, where the game reuses one array.
		return new float[] {i * 0.3F + 0.7F, i * i * 0.7F + 0.2F, 0.2F, j};
	}
}
