// Stand-in for Minecraft's client/particle/Particle (class_703): a particle's position, motion and age, with
// the game's plain tick (gravity, velocity, friction, ageing; no block collision in the stand-in).
package net.minecraft;

public abstract class class_703 {
	protected final class_638 world;
	protected double field_3858;
	protected double field_3838;
	protected double field_3856;
	protected double field_3874;
	protected double field_3854;
	protected double field_3871;
	protected double field_3852;
	protected double field_3869;
	protected double field_3850;
	protected boolean field_3862 = true;
	protected int field_3866;
	protected int field_3847;
	protected float field_3844;
	protected float field_28786 = 0.98F;
	protected final class_5819 field_3840 = class_5819.method_43047();
	private boolean dead;

	protected class_703(class_638 world, double x, double y, double z) {
		this.world = world;
		method_3063(x, y, z);
		this.field_3858 = x;
		this.field_3838 = y;
		this.field_3856 = z;
		this.field_3847 = (int) (4.0F / (field_3840.method_43057() * 0.9F + 0.1F));
	}

	public void method_3063(double x, double y, double z) {
		this.field_3874 = x;
		this.field_3854 = y;
		this.field_3871 = z;
	}

	public void method_3070() {
		this.field_3858 = field_3874;
		this.field_3838 = field_3854;
		this.field_3856 = field_3871;
		if (field_3866++ >= field_3847) {
			method_3085();
			return;
		}
		field_3869 -= 0.04 * field_3844;
		// Sets the position outright; the game's Particle moves via move(), which stops at blocks,
		// and also damps horizontal motion by 0.7 on the ground.
		method_3063(field_3874 + field_3852, field_3854 + field_3869, field_3871 + field_3850);
		field_3852 *= field_28786;
		field_3869 *= field_28786;
		field_3850 *= field_28786;
	}

	public void method_3085() { dead = true; }

	/** Stand-in: whether the particle still lives. */
	public boolean standInAlive() { return !dead; }
}
