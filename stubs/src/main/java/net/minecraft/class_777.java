// Stand-in for Minecraft's client/render/model/BakedQuad (class_777): one face of a baked block model.
package net.minecraft;

/**
 * Unlike Minecraft's quad, this one has no shade flag.
 */
public class class_777 {
	private final int[] vertexData;
	private final int colorIndex;
	private final class_2350 face;
	private final class_1058 sprite;

	public class_777(int[] vertexData, int colorIndex, class_2350 face, class_1058 sprite) {
		this.vertexData = vertexData;
		this.colorIndex = colorIndex;
		this.face = face;
		this.sprite = sprite;
	}

	public int[] method_3357() { return vertexData; }
	public boolean method_3360() { return colorIndex != -1; }
	public int method_3359() { return colorIndex; }
	public class_2350 method_3358() { return face; }
	public class_1058 method_35788() { return sprite; }
}
