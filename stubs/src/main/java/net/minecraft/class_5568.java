// Stand-in for Minecraft's world/entity/EntityLike (class_5568).
package net.minecraft;

import java.util.UUID;

public interface class_5568 {
	UUID method_5667();

	int method_5628();

	class_2338 method_24515();
}
