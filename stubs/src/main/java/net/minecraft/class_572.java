// Stand-in for Minecraft's client/render/entity/model/BipedEntityModel (class_572): a humanoid model; its head is
// the head part, the rest are the body parts.
package net.minecraft;

import java.util.List;

public class class_572<T extends class_1309> extends class_4592<T> {
	public final class_630 field_3398;
	private final List<class_630> bodyParts;

	public class_572(class_630 head, List<class_630> bodyParts) {
		this.field_3398 = head;
		this.bodyParts = bodyParts;
	}

	@Override
	protected Iterable<class_630> method_22946() { return List.of(field_3398); }

	@Override
	protected Iterable<class_630> method_22948() { return bodyParts; }
}
