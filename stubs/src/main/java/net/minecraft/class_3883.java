// Stand-in for Minecraft's client/render/entity/feature/FeatureRendererContext (class_3883): what a feature
// renderer draws along with: the entity's model and texture (its renderer).
package net.minecraft;

public interface class_3883<T extends class_1297, M extends class_583<T>> {
	M method_4038();

	class_2960 method_3931(T entity);
}
