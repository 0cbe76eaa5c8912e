// Stand-in for Minecraft's VertexSorter (com.mojang.blaze3d.systems.VertexSorter, class_8251): how quads are
// ordered before drawing. Only passed along.
package net.minecraft;

public interface class_8251 {
	class_8251 field_43360 = new class_8251() {};
}
