// Stand-in for Minecraft's client/render/entity/model/PlayerEntityModel (class_591): the player's biped model.
// There is no model data, so its head and body are empty parts.
package net.minecraft;

import java.util.List;
import java.util.Map;

public class class_591<T extends class_1309> extends class_572<T> {
	public class_591() { super(new class_630(List.of(), Map.of()), List.of(new class_630(List.of(), Map.of()))); }
}
