// Stand-in for Minecraft's entity/passive/PassiveEntity (class_1296): an entity that can be a baby.
package net.minecraft;

public abstract class class_1296 extends class_1309 {
	private int breedingAge;

	protected class_1296(class_1299<?> type, class_1937 world) { super(type, world); }

	public void method_5614(int age) { this.breedingAge = age; }

	@Override
	public boolean method_6109() { return breedingAge < 0; }
}
