// Stand-in for Minecraft's client/render/entity/PlayerEntityRenderer (class_1007): draws players with the player
// model and their skin.
package net.minecraft;

public class class_1007 extends class_922<class_742, class_591<class_742>> {
	/**
	 * slim is ignored, so every player gets the same model; the game gives slim players the
	 * thin-armed model.
	 */
	public class_1007(class_5617.class_5618 context, boolean slim) { super(context, new class_591<>(), 0.5F); }

	@Override
	public class_2960 method_3931(class_742 player) { return player.method_52814().comp_1626(); }
}
