// Stand-in for Minecraft's block/DoorBlock (class_2323).
package net.minecraft;

public class class_2323 extends class_2248 {
	/**
	 * Adds one property and ignores type, while Minecraft's door also has facing, open, hinge and
	 * powered properties.
	 */
	public class_2323(class_8177 type, class_4970.class_2251 settings) {
		super(settings.partial());
		this.method_9590(this.method_9564().method_11657(class_2741.field_12533, class_2756.field_12607));
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(class_2741.field_12533); }
}
