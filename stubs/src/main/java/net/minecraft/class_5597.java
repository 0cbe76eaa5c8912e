// Stand-in for Minecraft's client/render/entity/model/SinglePartEntityModel (class_5597): an entity model with one
// root part, drawn whole.
package net.minecraft;

public abstract class class_5597<E extends class_1297> extends class_583<E> {
	public abstract class_630 method_32008();

	@Override
	public void method_60879(class_4587 matrices, class_4588 vertices, int light, int overlay) {
		method_32008().method_22698(matrices, vertices, light, overlay);
	}
}
