// Stand-in for Minecraft's entity/damage/DamageTypes (class_8111): keys of the game's damage types.
package net.minecraft;

public final class class_8111 {
	private class_8111() {}

	public static final class_5321<class_8110> field_42347 = of("out_of_world");
	public static final class_5321<class_8110> field_44869 = of("generic_kill");
	/**
	 * Package-private and under readable names here, unlike the game's damage type keys, which are
	 * public.
	 */
	static final class_5321<class_8110> IN_FIRE = of("in_fire");
	static final class_5321<class_8110> LIGHTNING_BOLT = of("lightning_bolt");
	static final class_5321<class_8110> LAVA = of("lava");
	static final class_5321<class_8110> HOT_FLOOR = of("hot_floor");
	static final class_5321<class_8110> WITHER = of("wither");
	static final class_5321<class_8110> FREEZE = of("freeze");

	private static class_5321<class_8110> of(String path) {
		return class_5321.method_29179(class_7924.field_42534, class_2960.method_60656(path));
	}
}
