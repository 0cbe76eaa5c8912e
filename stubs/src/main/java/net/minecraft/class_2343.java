// Stand-in for Minecraft's block/BlockEntityProvider (class_2343): a block that keeps a block entity.
package net.minecraft;

import javax.annotation.Nullable;

/**
 * Lacks Minecraft's default getTicker method.
 */
public interface class_2343 {
	@Nullable
	class_2586 method_10123(class_2338 pos, class_2680 state);
}
