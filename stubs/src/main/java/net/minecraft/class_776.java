// Stand-in for Minecraft's client/render/block/BlockRenderManager (class_776): block models. No models are
// baked in the stand-in: every block has the empty model (no quads) with a sprite over the whole atlas.
package net.minecraft;

import java.util.List;

public class class_776 {
	private static final class_1058 WHOLE_ATLAS = new class_1058(0.0F, 1.0F, 0.0F, 1.0F);
	private static final class_1087 EMPTY = new class_1087() {
		@Override public List<class_777> method_4707(class_2680 state, class_2350 face, class_5819 random) { return List.of(); }
		@Override public class_1058 method_4711() { return WHOLE_ATLAS; }
	};
	private final class_773 models = new class_773(this);

	public class_1087 method_3349(class_2680 state) { return EMPTY; }

	public class_773 method_3351() { return models; }
}
