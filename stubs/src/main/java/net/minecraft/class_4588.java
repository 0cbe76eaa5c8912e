// Stand-in for Minecraft's client/render/VertexConsumer (class_4588): the sink vertices are written into.
// The six element setters are what an implementation provides; the other forms reduce to them.
package net.minecraft;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

public interface class_4588 {
	class_4588 method_22912(float x, float y, float z);

	class_4588 method_1336(int red, int green, int blue, int alpha);

	class_4588 method_22913(float u, float v);

	class_4588 method_60796(int u, int v);

	class_4588 method_22921(int u, int v);

	class_4588 method_22914(float x, float y, float z);

	default class_4588 method_22915(float red, float green, float blue, float alpha) {
		return method_1336((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F), (int) (alpha * 255.0F));
	}

	/** The colour as one ARGB int. */
	default class_4588 method_39415(int argb) {
		return method_1336(argb >> 16 & 0xFF, argb >> 8 & 0xFF, argb & 0xFF, argb >>> 24);
	}

	/** Packed light: block light in the low 16 bits, sky light in the high 16 bits. */
	default class_4588 method_60803(int light) { return method_22921(light & 0xFFFF, light >> 16 & 0xFFFF); }

	/** Packed overlay: u in the low 16 bits, v in the high 16 bits. */
	default class_4588 method_22922(int overlay) { return method_60796(overlay & 0xFFFF, overlay >> 16 & 0xFFFF); }

	default class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z) {
		Matrix4f m = pose.method_23761();
		Vector3f v = m.transformPosition(x, y, z, new Vector3f());
		return method_22912(v.x(), v.y(), v.z());
	}

	default class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z) {
		Matrix3f m = pose.method_23762();
		Vector3f n = m.transform(x, y, z, new Vector3f());
		return method_22914(n.x(), n.y(), n.z());
	}
}
