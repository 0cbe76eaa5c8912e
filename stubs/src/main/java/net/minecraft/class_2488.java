// Stand-in for Minecraft's block/SnowBlock (class_2488).
package net.minecraft;

import com.mojang.serialization.MapCodec;

/**
 * Snow layers never melt here; in the game, bright block light melts them.
 */
public class class_2488 extends class_2248 {
	public static final class_2758 field_11518 = class_2741.LAYERS;

	public class_2488(class_4970.class_2251 settings) {
		super(settings);
		this.method_9590(this.field_10647.method_11664().method_11657(field_11518, 1));
	}

	@Override
	public MapCodec<class_2488> method_53969() { return method_54094(class_2488::new); }

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(field_11518); }

	@Override
	boolean fullCube(class_2680 state) { return state.method_11654(field_11518) == 8; }
}
