// Stand-in for Minecraft's block/FluidBlock (class_2404).
package net.minecraft;

public class class_2404 extends class_2248 {
	private final class_3609 fluid;

	public class_2404(class_3609 fluid, class_4970.class_2251 settings) {
		super(settings.partial());
		this.fluid = fluid;
		this.method_9590(this.method_9564().method_11657(class_2741.LEVEL_15, 0));
	}

	@Override
	protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(class_2741.LEVEL_15); }

	/**
	 * Every nonzero level gives the same flowing state, where the game picks a flowing amount for
	 * each level.
	 */
	@Override
	class_3610 fluidState(class_2680 state) { return state.method_11654(class_2741.LEVEL_15) == 0 ? fluid.still() : fluid.flowing(); }
}
