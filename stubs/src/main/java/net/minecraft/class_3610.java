// Stand-in for Minecraft's fluid/FluidState (class_3610): a fluid and whether it is a still source.
package net.minecraft;

public final class class_3610 {
	static final class_3610 EMPTY = new class_3610(class_3612.EMPTY, false);

	private final class_3611 fluid;
	private final boolean still;

	class_3610(class_3611 fluid, boolean still) { this.fluid = fluid; this.still = still; }

	public boolean method_15769() { return fluid == class_3612.EMPTY; }
	public boolean method_15771() { return still; }
	public class_3611 method_15772() { return fluid; }
	public boolean method_39360(class_3611 fluid) { return this.fluid == fluid; }
	public boolean method_15767(class_6862<class_3611> tag) { return tag.contains(fluid); }
}
