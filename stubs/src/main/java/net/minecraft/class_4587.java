// Stand-in for Minecraft's client/util/math/MatrixStack (class_4587): a stack of pose matrices with real
// matrix math (translate, scale, rotate), as the drawing code builds its transforms on it.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
	private final Deque<class_4665> stack = new ArrayDeque<>();

	public class_4587() { stack.addLast(new class_4665(new Matrix4f(), new Matrix3f())); }

	public void method_46416(float x, float y, float z) { stack.getLast().positionMatrix.translate(x, y, z); }

	public void method_22905(float x, float y, float z) {
		class_4665 e = stack.getLast();
		e.positionMatrix.scale(x, y, z);
		if (x == y && y == z) {
			if (x < 0.0F) e.normalMatrix.scale(-1.0F);
		} else {
			// The game's MatrixStack also multiplies this inverse scale by the inverse cube root
			// of its product, keeping normals near unit length; this stub does not.
			e.normalMatrix.scale(1.0F / x, 1.0F / y, 1.0F / z);
		}
	}

	public void method_22907(Quaternionf rotation) {
		class_4665 e = stack.getLast();
		e.positionMatrix.rotate(rotation);
		e.normalMatrix.rotate(rotation);
	}

	public void method_22903() {
		class_4665 e = stack.getLast();
		stack.addLast(new class_4665(new Matrix4f(e.positionMatrix), new Matrix3f(e.normalMatrix)));
	}

	public void method_22909() { stack.removeLast(); }

	public class_4665 method_23760() { return stack.getLast(); }

	/** Stand-in for MatrixStack$Entry (class_4665): a pose and its normal matrix. */
	public static final class class_4665 {
		final Matrix4f positionMatrix;
		final Matrix3f normalMatrix;

		class_4665(Matrix4f positionMatrix, Matrix3f normalMatrix) {
			this.positionMatrix = positionMatrix;
			this.normalMatrix = normalMatrix;
		}

		public Matrix4f method_23761() { return positionMatrix; }
		public Matrix3f method_23762() { return normalMatrix; }
	}
}
