// Stand-in for Minecraft's registry/RegistryKeys (class_7924): the keys of the registries.
package net.minecraft;

/**
 * Only a few of Minecraft's registry keys are declared, and several of them are package-private
 * with readable names.
 */
public final class class_7924 {
	private class_7924() {}

	static final class_5321<class_2378<class_2248>> BLOCK = class_5321.ofRegistry(class_2960.method_60656("block"));
	public static final class_5321<class_2378<class_2248>> field_41254 = BLOCK;
	static final class_5321<class_2378<class_1299<?>>> ENTITY_TYPE = class_5321.ofRegistry(class_2960.method_60656("entity_type"));
	static final class_5321<class_2378<class_3611>> FLUID = class_5321.ofRegistry(class_2960.method_60656("fluid"));
	static final class_5321<class_2378<class_3414>> SOUND_EVENT = class_5321.ofRegistry(class_2960.method_60656("sound_event"));
	static final class_5321<class_2378<class_2591<?>>> BLOCK_ENTITY_TYPE = class_5321.ofRegistry(class_2960.method_60656("block_entity_type"));
	static final class_5321<class_2378<class_1761>> ITEM_GROUP = class_5321.ofRegistry(class_2960.method_60656("creative_mode_tab"));
	static final class_5321<class_2378<class_1741>> ARMOR_MATERIAL = class_5321.ofRegistry(class_2960.method_60656("armor_material"));
	/** The item registry's key. */
	public static final class_5321<class_2378<class_1792>> field_41197 = class_5321.ofRegistry(class_2960.method_60656("item"));
	public static final class_5321<class_2378<class_1937>> field_41223 = class_5321.ofRegistry(class_2960.method_60656("dimension"));
	/** The damage type registry's key. */
	public static final class_5321<class_2378<class_8110>> field_42534 = class_5321.ofRegistry(class_2960.method_60656("damage_type"));
}
