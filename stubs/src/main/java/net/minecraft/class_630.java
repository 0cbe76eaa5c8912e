// Stand-in for Minecraft's client/model/ModelPart (class_630): a node of an entity model with its boxes and
// children, pivot, rotation and scale. Posing and walking the tree are real; render writes the boxes' faces
// into the vertex consumer through the pose, as the game does.
package net.minecraft;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Stream;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class class_630 {
	public float field_3657;
	public float field_3656;
	public float field_3655;
	public float field_3654;
	public float field_3675;
	public float field_3674;
	public float field_37938 = 1.0F;
	public float field_37939 = 1.0F;
	public float field_37940 = 1.0F;
	private class_5603 defaultTransform = class_5603.field_27701;
	public final List<class_628> field_3663;
	public final Map<String, class_630> field_3661;

	public class_630(List<class_628> cuboids, Map<String, class_630> children) {
		this.field_3663 = cuboids;
		this.field_3661 = children;
	}

	public class_5603 method_41921() { return defaultTransform; }

	public void method_41918(class_5603 transform) { this.defaultTransform = transform; }

	public void method_41923() {
		field_3657 = defaultTransform.field_27702;
		field_3656 = defaultTransform.field_27703;
		field_3655 = defaultTransform.field_27704;
		field_3654 = defaultTransform.pitch;
		field_3675 = defaultTransform.yaw;
		field_3674 = defaultTransform.roll;
		field_37938 = 1.0F;
		field_37939 = 1.0F;
		field_37940 = 1.0F;
	}

	public boolean method_41919(String name) { return field_3661.containsKey(name); }

	public class_630 method_32086(String name) {
		class_630 child = field_3661.get(name);
		if (child == null) throw new NoSuchElementException("Can't find part " + name);
		return child;
	}

	/** This part and all parts below it, depth first. */
	public Stream<class_630> method_32088() {
		return Stream.concat(Stream.of(this), field_3661.values().stream().flatMap(class_630::method_32088));
	}

	/** Moves to the pivot (in pixels, so /16), turns z, y, x, then scales. */
	public void method_22703(class_4587 matrices) {
		matrices.method_46416(field_3657 / 16.0F, field_3656 / 16.0F, field_3655 / 16.0F);
		if (field_3654 != 0.0F || field_3675 != 0.0F || field_3674 != 0.0F) {
			matrices.method_22907(new Quaternionf().rotationZYX(field_3674, field_3675, field_3654));
		}
		if (field_37938 != 1.0F || field_37939 != 1.0F || field_37940 != 1.0F) {
			matrices.method_22905(field_37938, field_37939, field_37940);
		}
	}

	public void method_22698(class_4587 matrices, class_4588 vertices, int light, int overlay) {
		// There is no visible or hidden flag here, so every part that has boxes or children is
		// drawn, unlike the game, which skips a part whose visible flag is off.
		if (field_3663.isEmpty() && field_3661.isEmpty()) return;
		matrices.method_22903();
		method_22703(matrices);
		Matrix4f pose = matrices.method_23760().method_23761();
		Matrix3f normal = matrices.method_23760().method_23762();
		for (class_628 cuboid : field_3663) {
			for (class_593 quad : cuboid.field_3649) {
				Vector3f n = normal.transform(new Vector3f(quad.field_21618));
				for (class_618 v : quad.field_3502) {
					Vector3f p = pose.transformPosition(v.field_3605.x() / 16.0F, v.field_3605.y() / 16.0F, v.field_3605.z() / 16.0F, new Vector3f());
					vertices.method_22912(p.x(), p.y(), p.z()).method_39415(-1).method_22913(v.field_3604, v.field_3603)
							.method_22922(overlay).method_60803(light).method_22914(n.x(), n.y(), n.z());
				}
			}
		}
		for (class_630 child : field_3661.values()) child.method_22698(matrices, vertices, light, overlay);
		matrices.method_22909();
	}

	/** Visits every box of this part and below, with the pose at that part and the part's path ("" for this one). */
	public void method_35745(class_4587 matrices, class_6229 consumer) { forEachCuboid(matrices, consumer, ""); }

	private void forEachCuboid(class_4587 matrices, class_6229 consumer, String path) {
		if (field_3663.isEmpty() && field_3661.isEmpty()) return;
		matrices.method_22903();
		method_22703(matrices);
		class_4587.class_4665 entry = matrices.method_23760();
		for (int i = 0; i < field_3663.size(); i++) consumer.accept(entry, path, i, field_3663.get(i));
		String prefix = path + "/";
		field_3661.forEach((name, child) -> child.forEachCuboid(matrices, consumer, prefix + name));
		matrices.method_22909();
	}

	/** Stand-in for ModelPart$CuboidConsumer (class_6229). Its method's name is not in the name table. */
	@FunctionalInterface
	public interface class_6229 {
		void accept(class_4587.class_4665 matrix, String path, int index, class_628 cuboid);
	}

	/** Stand-in for ModelPart$Cuboid (class_628): a box as its six faces. */
	public static final class class_628 {
		public final class_593[] field_3649;

		public class_628(class_593[] sides) { this.field_3649 = sides; }
	}

	/** Stand-in for ModelPart$Quad (class_593): a face with its four corners and outward direction. */
	public static final class class_593 {
		public final class_618[] field_3502;
		public final Vector3f field_21618;

		public class_593(class_618[] vertices, Vector3f direction) {
			this.field_3502 = vertices;
			this.field_21618 = direction;
		}
	}

	/** Stand-in for ModelPart$Vertex (class_618): a corner (model pixels) with its texture coordinates. */
	public static final class class_618 {
		public final Vector3f field_3605;
		public final float field_3604;
		public final float field_3603;

		public class_618(Vector3f pos, float u, float v) {
			this.field_3605 = pos;
			this.field_3604 = u;
			this.field_3603 = v;
		}
	}
}
