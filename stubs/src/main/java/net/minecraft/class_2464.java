// Stand-in for Minecraft's block/BlockRenderType (class_2464), in declaration order: invisible, animated entity
// block, model (#2). Only MODEL is named by the mod; the others carry readable stand-in names.
package net.minecraft;

public enum class_2464 {
	INVISIBLE,
	ENTITYBLOCK_ANIMATED,
	field_11458
}
