// Stand-in for Minecraft's fluid/FlowableFluid (class_3609): water or lava, with its still and flowing states.
package net.minecraft;

public class class_3609 extends class_3611 {
	private final class_3610 still;
	private final class_3610 flowing;
	private final int tickRate;

	class_3609(String name, int tickRate) {
		super(name);
		this.tickRate = tickRate;
		this.still = new class_3610(this, true);
		this.flowing = new class_3610(this, false);
	}

	@Override
	public int method_15789(class_4538 world) { return tickRate; }

	class_3610 still() { return still; }

	class_3610 flowing() { return flowing; }
}
