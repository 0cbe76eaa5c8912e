// Stand-in for Minecraft's client/render/entity/model/EntityModel (class_583): a model of an entity type,
// drawn with the entity cutout layer unless a subclass says otherwise.
package net.minecraft;

import java.util.function.Function;

public abstract class class_583<T extends class_1297> extends class_3879 {
	protected class_583() { this(class_1921::method_23576); }

	protected class_583(Function<class_2960, class_1921> layerFactory) { super(layerFactory); }
}
