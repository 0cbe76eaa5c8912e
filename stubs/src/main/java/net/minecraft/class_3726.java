// Stand-in for Minecraft's block/ShapeContext (class_3726): who a shape is asked for; only passed along.
package net.minecraft;

public interface class_3726 {
}
