// Stand-in for Minecraft's client/render/VertexConsumerProvider (class_4597): hands out the vertex sink of
// a render layer.
package net.minecraft;

public interface class_4597 {
	class_4588 getBuffer(class_1921 layer);
}
