// Stand-in for Minecraft's client/render/entity/model/AnimalModel (class_4592): an entity model made of head parts
// and body parts, drawn in turn.
package net.minecraft;

public abstract class class_4592<E extends class_1297> extends class_583<E> {
	protected abstract Iterable<class_630> method_22946();

	protected abstract Iterable<class_630> method_22948();

	@Override
	public void method_60879(class_4587 matrices, class_4588 vertices, int light, int overlay) {
		// There is no baby scaling here, unlike the game's AnimalModel.
		for (class_630 part : method_22946()) part.method_22698(matrices, vertices, light, overlay);
		for (class_630 part : method_22948()) part.method_22698(matrices, vertices, light, overlay);
	}
}
