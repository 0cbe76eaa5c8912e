// Stand-in for Minecraft's client/render/entity/EntityRenderer (class_897): draws the entities of one type. What
// the base draws itself (the name tag) is left out: there is no renderer.
package net.minecraft;

public abstract class class_897<T extends class_1297> {
	protected class_897(class_5617.class_5618 context) {}

	/** Draws the entity; the pose stack stands at its feet, relative to the camera. */
	public void method_3936(T entity, float yaw, float tickDelta, class_4587 matrices, class_4597 vertexConsumers, int light) {}

	public abstract class_2960 method_3931(T entity);
}
