// Stand-in for Minecraft's client/render/entity/LivingEntityRenderer (class_922): draws living entities; here
// only the packed overlay for an entity (red while hurt or dying, white flash amount u).
package net.minecraft;

public abstract class class_922<T extends class_1309, M extends class_583<T>> {
	public static int method_23622(class_1309 entity, float whiteOverlayProgress) {
		int u = (int) (whiteOverlayProgress * 15.0F);
		int v = entity.field_6235 > 0 || !entity.method_5805() ? 3 : 10;
		return u | v << 16;
	}
}
