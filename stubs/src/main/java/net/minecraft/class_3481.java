// Stand-in for Minecraft's registry/tag/BlockTags (class_3481). The name table gives no readable names for
// these tags (each id carries the field's name, the comment its declaration index) and the stand-in reads no
// data packs, so every tag is empty until something adds to it.
package net.minecraft;

public final class class_3481 {
	private class_3481() {}

	/**
	 * Each id's path is the field's own name, so no two fields share a tag; the game's tags carry
	 * their registered names instead.
	 */
	private static class_6862<class_2248> of(String path) {
		return class_6862.method_40092(class_7924.BLOCK, class_2960.method_60656("standin/" + path));
	}

	public static final class_6862<class_2248> field_15459 = of("field_15459"); // #36
	public static final class_6862<class_2248> field_15462 = of("field_15462"); // #17
	public static final class_6862<class_2248> field_15463 = of("field_15463"); // #40
	public static final class_6862<class_2248> field_15465 = of("field_15465"); // #2
	public static final class_6862<class_2248> field_15466 = of("field_15466"); // #34
	public static final class_6862<class_2248> field_15468 = of("field_15468"); // #10
	public static final class_6862<class_2248> field_15469 = of("field_15469"); // #37
	public static final class_6862<class_2248> field_15471 = of("field_15471"); // #1
	public static final class_6862<class_2248> field_15475 = of("field_15475"); // #20
	public static final class_6862<class_2248> field_15477 = of("field_15477"); // #13
	public static final class_6862<class_2248> field_15479 = of("field_15479"); // #6
	public static final class_6862<class_2248> field_15481 = of("field_15481"); // #0
	public static final class_6862<class_2248> field_15487 = of("field_15487"); // #42
	public static final class_6862<class_2248> field_15490 = of("field_15490"); // #67
	public static final class_6862<class_2248> field_15491 = of("field_15491"); // #15
	public static final class_6862<class_2248> field_15494 = of("field_15494"); // #7
	public static final class_6862<class_2248> field_15495 = of("field_15495"); // #16
	public static final class_6862<class_2248> field_15499 = of("field_15499"); // #3
	public static final class_6862<class_2248> field_15501 = of("field_15501"); // #33
	public static final class_6862<class_2248> field_15502 = of("field_15502"); // #9
	public static final class_6862<class_2248> field_15503 = of("field_15503"); // #41
	public static final class_6862<class_2248> field_15504 = of("field_15504"); // #38
	public static final class_6862<class_2248> field_16443 = of("field_16443"); // #44
	public static final class_6862<class_2248> field_16584 = of("field_16584"); // #45
	public static final class_6862<class_2248> field_17619 = of("field_17619"); // #11
	public static final class_6862<class_2248> field_20339 = of("field_20339"); // #47
	public static final class_6862<class_2248> field_20341 = of("field_20341"); // #86
	public static final class_6862<class_2248> field_25147 = of("field_25147"); // #103
	public static final class_6862<class_2248> field_25806 = of("field_25806"); // #109
	public static final class_6862<class_2248> field_26983 = of("field_26983"); // #57
	public static final class_6862<class_2248> field_28621 = of("field_28621"); // #124
	public static final class_6862<class_2248> field_29822 = of("field_29822"); // #58
	public static final class_6862<class_2248> field_36265 = of("field_36265"); // #59
	public static final class_6862<class_2248> field_39030 = of("field_39030"); // #19
	public static final class_6862<class_2248> field_40986 = of("field_40986"); // #31
	public static final class_6862<class_2248> field_41282 = of("field_41282"); // #80
	public static final class_6862<class_2248> field_44470 = of("field_44470"); // #170
}
