// Stand-in for Minecraft's block/Blocks (class_2246): the game's blocks that the mod names, registered under
// their ids (air first, so its first state has raw id 0). Settings are the stand-in's approximation
// (hardness, collision, full cube or not, random ticking); the fluids, snow layers, pillars, doors and the
// light block keep the game's block classes and properties.
package net.minecraft;

public final class class_2246 {
	private class_2246() {}

	private static class_4970.class_2251 S() { return class_4970.class_2251.method_9637(); }

	private static class_2248 register(String id, class_2248 block) {
		return class_2378.method_10230(class_7923.field_41175, class_2960.method_60656(id), block);
	}

	public static final class_2248 field_10124 = register("air", new class_2248(S().air()));
	public static final class_2248 field_9973 = register("iron_door", new class_2323(class_8177.field_42823, S().method_9632(5.0F)));
	public static final class_2248 field_9979 = register("sandstone", new class_2248(S().method_9632(0.8F)));
	public static final class_2248 field_9980 = register("crafting_table", new class_2248(S().method_9632(2.5F)));
	public static final class_2248 field_9983 = register("ladder", new class_2248(S().method_9632(0.4F).partial()));
	public static final class_2248 field_9987 = register("bedrock", new class_2248(S().method_9629(-1.0F, 3600000.0F)));
	public static final class_2248 field_9989 = register("mossy_cobblestone", new class_2248(S().method_9632(2.0F)));
	public static final class_2248 field_9993 = register("kelp", new class_2248(S().method_9634().method_9618().method_9640()));
	public static final class_2248 field_10029 = register("cactus", new class_2266(S().method_9632(0.4F).method_9640()));
	public static final class_2248 field_10033 = register("glass", new class_8923(S().method_9632(0.3F).method_22488()));
	/**
	 * Only lava sets a luminance in this list; fire, the torches, both lanterns and shroomlight
	 * give light in the game but none here.
	 */
	public static final class_2248 field_10036 = register("fire", new class_2248(S().method_51371().method_9634().method_9618().method_9640()));
	public static final class_2248 field_10056 = register("stone_bricks", new class_2248(S().method_9632(2.0F)));
	public static final class_2248 field_10065 = register("mossy_stone_bricks", new class_2248(S().method_9632(2.0F)));
	public static final class_2248 field_10085 = register("iron_block", new class_2248(S().method_9632(5.0F)));
	/**
	 * This is a plain block here, so standing on it deals no damage as the game's magma block
	 * does.
	 */
	public static final class_2248 field_10092 = register("magma_block", new class_2248(S().method_9632(0.5F).method_9640()));
	public static final class_2248 field_10093 = register("polished_andesite", new class_2248(S().method_9632(2.0F)));
	public static final class_2248 field_10099 = register("wall_torch", new class_2248(S().method_9634().method_9618()));
	public static final class_2248 field_10102 = register("sand", new class_2346(S().method_9632(0.5F)));
	public static final class_2248 field_10104 = register("bricks", new class_2248(S().method_9632(2.0F)));
	public static final class_2248 field_10105 = register("chipped_anvil", new class_2346(S().method_9629(5.0F, 1200.0F).partial()));
	public static final class_2248 field_10110 = register("frosted_ice", new class_2248(S().method_9632(0.5F).method_22488().method_9628(0.98F).method_9640()));
	public static final class_2248 field_10112 = register("fern", new class_2261(S().method_51371().method_9634().method_9618().method_50013()));
	public static final class_2248 field_10115 = register("andesite", new class_2248(S().method_9632(2.0F)));
	public static final class_2248 field_10153 = register("quartz_block", new class_2248(S().method_9632(0.8F)));
	public static final class_2248 field_10164 = register("lava", new class_2404(class_3612.field_15908, S().method_9634().method_51371().method_22488().method_9631(s -> 15)));
	public static final class_2248 field_10194 = register("dirt_path", new class_2248(S().method_9632(0.65F).partial()));
	public static final class_2248 field_10211 = register("bamboo", new class_2248(S().method_9632(1.0F).method_9640().partial()));
	public static final class_2248 field_10214 = register("tall_grass", new class_2320(S().method_51371().method_9634().method_9618().method_50013()));
	public static final class_2248 field_10219 = register("grass_block", new class_2500(S().method_9632(0.6F).method_9640()));
	public static final class_2248 field_10225 = register("packed_ice", new class_2248(S().method_9632(0.5F).method_9628(0.98F)));
	public static final class_2248 field_10238 = register("tall_seagrass", new class_2320(S().method_51371().method_9634().method_9618()));
	public static final class_2248 field_10240 = register("red_mushroom_block", new class_2248(S().method_9632(0.2F)));
	public static final class_2248 field_10253 = register("coarse_dirt", new class_2248(S().method_9632(0.5F)));
	public static final class_2248 field_10255 = register("gravel", new class_2346(S().method_9632(0.6F)));
	public static final class_2248 field_10285 = register("glass_pane", new class_2504(S().method_9632(0.3F)));
	public static final class_2248 field_10289 = register("polished_granite", new class_2248(S().method_9632(2.0F)));
	public static final class_2248 field_10295 = register("ice", new class_2248(S().method_9632(0.5F).method_22488().method_9628(0.98F).method_9640()));
	public static final class_2248 field_10302 = register("cocoa", new class_2248(S().method_9629(0.2F, 3.0F).method_9640().partial()));
	public static final class_2248 field_10312 = register("hopper", new class_2248(S().method_9629(3.0F, 4.8F).partial()));
	public static final class_2248 field_10313 = register("large_fern", new class_2320(S().method_51371().method_9634().method_9618().method_50013()));
	public static final class_2248 field_10336 = register("torch", new class_2248(S().method_9634().method_9618()));
	public static final class_2248 field_10340 = register("stone", new class_2248(S().method_9632(1.5F)));
	/**
	 * This is a plain block here, so entities pass through unslowed, while the game's cobweb slows
	 * any entity inside it.
	 */
	public static final class_2248 field_10343 = register("cobweb", new class_2248(S().method_9634().method_9632(4.0F)));
	public static final class_2248 field_10346 = register("polished_diorite", new class_2248(S().method_9632(2.0F)));
	public static final class_2248 field_10359 = register("hay_block", new class_2465(S().method_9632(0.5F).method_50013()));
	public static final class_2248 field_10360 = register("smooth_stone", new class_2248(S().method_9632(2.0F)));
	public static final class_2248 field_10361 = register("cut_sandstone", new class_2248(S().method_9632(0.8F)));
	/**
	 * This is a plain block here, with no moisture property and no trampling to dirt as in the
	 * game's farmland.
	 */
	public static final class_2248 field_10362 = register("farmland", new class_2248(S().method_9632(0.6F).method_9640().partial()));
	public static final class_2248 field_10376 = register("seagrass", new class_2261(S().method_51371().method_9634().method_9618()));
	public static final class_2248 field_10382 = register("water", new class_2404(class_3612.field_15910, S().method_9634().method_51371().method_22488()));
	public static final class_2248 field_10394 = register("oak_sapling", new class_2473(S().method_9634().method_9618().method_9640()));
	public static final class_2248 field_10402 = register("mycelium", new class_2500(S().method_9632(0.6F).method_9640()));
	public static final class_2248 field_10414 = register("damaged_anvil", new class_2346(S().method_9629(5.0F, 1200.0F).partial()));
	public static final class_2248 field_10416 = register("cracked_stone_bricks", new class_2248(S().method_9632(2.0F)));
	public static final class_2248 field_10424 = register("sugar_cane", new class_2523(S().method_9634().method_9618().method_9640()));
	public static final class_2248 field_10428 = register("dead_bush", new class_2261(S().method_51371().method_9634().method_9618().method_50013()));
	/**
	 * This is a plain block here, so logs have no axis property; the game makes them pillar blocks
	 * like the basalt, hay and chain in this list.
	 */
	public static final class_2248 field_10431 = register("oak_log", new class_2248(S().method_9632(2.0F)));
	public static final class_2248 field_10445 = register("cobblestone", new class_2248(S().method_9632(2.0F)));
	public static final class_2248 field_10453 = register("iron_trapdoor", new class_2533(class_8177.field_42823, S().method_9632(5.0F)));
	public static final class_2248 field_10458 = register("black_concrete", new class_2248(S().method_9632(1.8F)));
	public static final class_2248 field_10460 = register("clay", new class_2248(S().method_9632(0.6F)));
	public static final class_2248 field_10463 = register("kelp_plant", new class_2248(S().method_9634().method_9618()));
	public static final class_2248 field_10467 = register("smooth_sandstone", new class_2248(S().method_9632(2.0F)));
	public static final class_2248 field_10471 = register("end_stone", new class_2248(S().method_9632(3.0F)));
	public static final class_2248 field_10477 = register("snow", new class_2488(S().method_51371().method_22488()));
	public static final class_2248 field_10479 = register("short_grass", new class_2261(S().method_51371().method_9634().method_9618().method_50013()));
	public static final class_2248 field_10491 = register("snow_block", new class_2248(S().method_9632(0.2F)));
	/**
	 * Hardness is 2.0 and the block is plain here; the game's leaves break at 0.2 and carry
	 * distance and persistence properties for decay.
	 */
	public static final class_2248 field_10503 = register("oak_leaves", new class_2248(S().method_9632(2.0F)));
	public static final class_2248 field_10504 = register("bookshelf", new class_2248(S().method_9632(1.5F).method_50013()));
	public static final class_2248 field_10515 = register("netherrack", new class_2248(S().method_9632(0.4F)));
	public static final class_2248 field_10520 = register("podzol", new class_2248(S().method_9632(0.5F)));
	public static final class_2248 field_10534 = register("red_sand", new class_2346(S().method_9632(0.5F)));
	/**
	 * This is a plain falling block here; the game's anvils add facing, the repair screen and
	 * damage on landing.
	 */
	public static final class_2248 field_10535 = register("anvil", new class_2346(S().method_9629(5.0F, 1200.0F).partial()));
	public static final class_2248 field_10540 = register("obsidian", new class_2248(S().method_9629(50.0F, 1200.0F)));
	public static final class_2248 field_10542 = register("yellow_concrete", new class_2248(S().method_9632(1.8F)));
	public static final class_2248 field_10556 = register("mushroom_stem", new class_2248(S().method_9632(0.2F).method_50013()));
	public static final class_2248 field_10566 = register("dirt", new class_2248(S().method_9632(0.5F)));
	public static final class_2248 field_10575 = register("birch_sapling", new class_2473(S().method_9634().method_9618().method_9640()));
	public static final class_2248 field_10576 = register("iron_bars", new class_2504(S().method_9629(5.0F, 6.0F)));
	public static final class_2248 field_10580 = register("brown_mushroom_block", new class_2248(S().method_9632(0.2F)));
	public static final class_2248 field_10582 = register("heavy_weighted_pressure_plate", new class_2248(S().method_9634().method_9632(0.5F)));
	public static final class_2248 field_10593 = register("cauldron", new class_2248(S().method_9632(2.0F).partial()));
	public static final class_2248 field_10597 = register("vine", new class_2541(S().method_51371().method_9634().method_9632(0.2F).method_50013()));
	/**
	 * This is a plain block without collision here; the game's scaffolding class gives a collision
	 * shape that entities can stand on.
	 */
	public static final class_2248 field_16492 = register("scaffolding", new class_2248(S().method_9634().partial()));
	public static final class_2248 field_16541 = register("lantern", new class_2248(S().method_9632(3.5F).partial()));
	public static final class_2248 field_17563 = register("composter", new class_2248(S().method_9632(0.6F).partial()));
	public static final class_2248 field_20421 = register("bee_nest", new class_2248(S().method_9632(0.3F).method_50013()));
	public static final class_2248 field_22091 = register("basalt", new class_2465(S().method_9629(1.25F, 4.2F)));
	public static final class_2248 field_22110 = register("soul_lantern", new class_2248(S().method_9632(3.5F).partial()));
	public static final class_2248 field_22122 = register("shroomlight", new class_2248(S().method_9632(1.0F)));
	public static final class_2248 field_23869 = register("blackstone", new class_2248(S().method_9632(2.0F)));
	public static final class_2248 field_23873 = register("polished_blackstone", new class_2248(S().method_9632(2.0F)));
	public static final class_2248 field_23874 = register("polished_blackstone_bricks", new class_2248(S().method_9632(2.0F)));
	public static final class_2248 field_23985 = register("chain", new class_2465(S().method_9629(5.0F, 6.0F).partial()));
	public static final class_2248 field_27115 = register("tinted_glass", new class_8923(S().method_9632(0.3F).method_22488()));
	public static final class_2248 field_27165 = register("tuff", new class_2248(S().method_9632(1.5F)));
	/**
	 * This is a plain block without collision here; the game's powder snow gives a collision shape
	 * that depends on the entity, such as one wearing leather boots.
	 */
	public static final class_2248 field_27879 = register("powder_snow", new class_2248(S().method_9632(0.25F).method_9634()));
	public static final class_2248 field_28680 = register("moss_carpet", new class_2577(S().method_9632(0.1F)));
	public static final class_2248 field_28681 = register("moss_block", new class_2248(S().method_9632(0.1F)));
	public static final class_2248 field_28685 = register("rooted_dirt", new class_2248(S().method_9632(0.5F)));
	public static final class_2248 field_28686 = register("hanging_roots", new class_2248(S().method_51371().method_9634().method_9618()));
	public static final class_2248 field_28888 = register("deepslate", new class_2248(S().method_9632(3.0F)));
	public static final class_2248 field_28892 = register("polished_deepslate", new class_2248(S().method_9632(3.5F)));
	public static final class_2248 field_28896 = register("deepslate_tiles", new class_2248(S().method_9632(3.5F)));
	public static final class_2248 field_28900 = register("deepslate_bricks", new class_2248(S().method_9632(3.5F)));
	public static final class_2248 field_29031 = register("cobbled_deepslate", new class_2248(S().method_9632(3.5F)));
	public static final class_2248 field_29222 = register("cracked_deepslate_bricks", new class_2248(S().method_9632(3.5F)));
	public static final class_2248 field_29223 = register("cracked_deepslate_tiles", new class_2248(S().method_9632(3.5F)));
	public static final class_2248 field_31037 = register("light", new class_6089(S().method_51371().method_9634()));
	public static final class_2248 field_33508 = register("raw_iron_block", new class_2248(S().method_9632(5.0F)));
	public static final class_2248 field_37544 = register("mangrove_propagule", new class_2473(S().method_9634().method_9618().method_9640()));
	public static final class_2248 field_37546 = register("mangrove_roots", new class_2248(S().method_9632(0.7F).method_22488()));
	public static final class_2248 field_37547 = register("muddy_mangrove_roots", new class_2248(S().method_9632(0.7F)));
	public static final class_2248 field_37556 = register("packed_mud", new class_2248(S().method_9632(1.0F)));
	public static final class_2248 field_37576 = register("mud", new class_2248(S().method_9632(0.5F)));
	public static final class_2248 field_40295 = register("bamboo_mosaic", new class_2248(S().method_9632(2.0F)));
	public static final class_2248 field_46282 = register("pumpkin", new class_2248(S().method_9632(1.0F)));
	public static final class_2248 field_46283 = register("melon", new class_2248(S().method_9632(1.0F)));

	static {
		// This sets a flag only; the game's hopper and bee nest are block classes with block
		// entities that hold items and bees.
		field_10312.hasBlockEntity = true; // hopper
		field_20421.hasBlockEntity = true; // bee_nest
	}
}
