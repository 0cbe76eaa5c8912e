// Stand-in for Minecraft's client/util/SkinTextures (class_8685): a player's skin texture and arm model.
package net.minecraft;

public record class_8685(class_2960 comp_1626, class_7920 comp_1629) {
	/**
	 * Stand-in for SkinTextures$Model (class_7920), in declaration order: slim (#0), wide. The wide model
	 * carries a readable stand-in name.
	 */
	public enum class_7920 {
		field_41122,
		WIDE
	}
}
