// Stand-in for Minecraft's registry/Registries (class_7923): the static registries, holding what is registered.
package net.minecraft;

/**
 * Only seven of Minecraft's static registries exist here.
 */
public final class class_7923 {
	private class_7923() {}

	public static final class_2378<class_3414> field_41172 = new class_2378.StandInRegistry<>(class_7924.SOUND_EVENT, null);
	public static final class_7922<class_2248> field_41175 = new class_2378.StandInRegistry<>(class_7924.BLOCK, null);
	public static final class_7922<class_1299<?>> field_41177 = new class_2378.StandInRegistry<>(class_7924.ENTITY_TYPE, null);
	public static final class_7922<class_1792> field_41178 = new class_2378.StandInRegistry<>(class_7924.field_41197, null);
	public static final class_2378<class_2591<?>> field_41181 = new class_2378.StandInRegistry<>(class_7924.BLOCK_ENTITY_TYPE, null);
	public static final class_2378<class_1761> field_44687 = new class_2378.StandInRegistry<>(class_7924.ITEM_GROUP, null);
	public static final class_2378<class_1741> field_48976 = new class_2378.StandInRegistry<>(class_7924.ARMOR_MATERIAL, null);
}
