// Stand-in for Minecraft's block/Oxidizable (class_5955): copper weathering steps. The stand-in has no
// copper blocks, so no block has a next step.
package net.minecraft;

import java.util.Optional;

public interface class_5955 {
	static Optional<class_2248> method_34737(class_2248 block) { return Optional.empty(); }
}
