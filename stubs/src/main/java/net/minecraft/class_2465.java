// Stand-in for Minecraft's block/PillarBlock (class_2465).
package net.minecraft;

/**
 * Has no placement or rotation override, unlike the game's pillar block, which takes the axis from
 * the clicked face.
 */
public class class_2465 extends class_2248 {
	public static final class_2754<class_2350.class_2351> field_11459 = class_2741.field_12496;

	public class_2465(class_4970.class_2251 settings) {
		super(settings);
		this.method_9590(this.method_9564().method_11657(field_11459, class_2350.class_2351.field_11052));
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(field_11459); }
}
