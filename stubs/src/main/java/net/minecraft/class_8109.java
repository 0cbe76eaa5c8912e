// Stand-in for Minecraft's entity/damage/DamageSources (class_8109): ready-made sources of the game's types.
package net.minecraft;

/**
 * Each call makes a new source, while Minecraft makes these once and reuses them.
 */
public class class_8109 {
	private final class_2378<class_8110> registry;

	class_8109(class_5455 registries) { this.registry = registries.method_30530(class_7924.field_42534); }

	private class_1282 create(class_5321<class_8110> key) { return new class_1282(registry.method_40290(key)); }

	public class_1282 method_48794() { return create(class_8111.IN_FIRE); }
	public class_1282 method_48809() { return create(class_8111.LIGHTNING_BOLT); }
	public class_1282 method_48817() { return create(class_8111.LAVA); }
	public class_1282 method_48820() { return create(class_8111.HOT_FLOOR); }
	public class_1282 method_48832() { return create(class_8111.WITHER); }
	public class_1282 method_48836() { return create(class_8111.FREEZE); }
}
