// Stand-in for Minecraft's world/BlockView (class_1922): block and fluid states by position.
package net.minecraft;

public interface class_1922 extends class_5539 {
	class_2680 method_8320(class_2338 pos);

	default class_3610 method_8316(class_2338 pos) { return method_8320(pos).method_26227(); }
}
