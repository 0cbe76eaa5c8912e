// Stand-in for Minecraft's client/particle/BlockDustParticle (class_727): a small bit of a block, falling.
package net.minecraft;

public class class_727 extends class_3940 {
	private final class_2680 blockState;

	public class_727(class_638 world, double x, double y, double z, double velocityX, double velocityY, double velocityZ, class_2680 state) {
		super(world, x, y, z);
		this.blockState = state;
		// Kept as given; the game's Particle constructor adds random spread.
		this.field_3852 = velocityX;
		this.field_3869 = velocityY;
		this.field_3850 = velocityZ;
		this.field_3844 = 1.0F;
		this.field_17867 /= 2.0F;
	}
}
