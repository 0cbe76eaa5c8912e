package com.ralrania.client.render;

import net.minecraft.class_3532;
import net.minecraft.class_4588;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * Shared primitive helpers for client geometry: vertex emission, tiny color ramps and quad-soup primitives
 * (camera-facing billboards, beams, rings, cylinders, spheres and boxes). Every surface is emitted as quads of four
 * vertices.
 *
 * <p>Colors are packed ARGB words ({@code 0xAARRGGBB}), so tints and fade-in alphas ride in the color words.
 */
public final class Geo {

	private Geo() {}

	/** Emits one textured vertex with the color packed from an ARGB word ({@code 0xAARRGGBB}). */
	public static void vertex(class_4588 vc, float x, float y, float z, float u, float v, int argb) {
		// Alpha uses the unsigned shift so that values 0x80..0xFF stay positive. The other
		// channels are masked to 255 after the shift, so the sign of the word does not matter for
		// them.
		vc.method_22912(x, y, z).method_22913(u, v).method_1336(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
	}

	/** Emits one solid-color vertex (position and color only). */
	public static void vertex(class_4588 vc, float x, float y, float z, int argb) {
		vc.method_22912(x, y, z).method_1336(argb >> 16 & 255, argb >> 8 & 255, argb & 255, argb >>> 24);
	}

	/** Builds a packed ARGB word from an integer channel alpha (0..255) and an RGB word. */
	public static int argbInt(int alpha, int rgb) {
		return (class_3532.method_15340(alpha, 0, 255) << 24) | (rgb & 0xFFFFFF);
	}

	/** Builds a packed ARGB word from a float alpha (0..1) and an RGB word. */
	public static int argb(float a, int rgb) {
		// Alpha is truncated and then clamped, so it never spills into the RGB bits. For example,
		// a=0.5 gives 127, and a=1.3 stays at 255.
		return (class_3532.method_15340((int) (a * 255f), 0, 255) << 24) | (rgb & 0xFFFFFF);
	}

	/** Multiplies an RGB word by a brightness factor, clamping each channel. */
	public static int scale(int rgb, float s) {
		// A factor above 1 saturates each channel at 255 instead of carrying into the next one.
		// For example, channel 200 at 0.78 gives 156. The result has no alpha byte.
		int r = class_3532.method_15340((int) (((rgb >> 16) & 0xFF) * s), 0, 255);
		int g = class_3532.method_15340((int) (((rgb >> 8) & 0xFF) * s), 0, 255);
		int b = class_3532.method_15340((int) ((rgb & 0xFF) * s), 0, 255);
		return (r << 16) | (g << 8) | b;
	}

	/** Linearly interpolates two packed ARGB words (alpha and color together). */
	public static int mixArgb(int a, int b, float t) {
		t = class_3532.method_15363(t, 0f, 1f);
		// mix drops the alpha bits, so alpha is interpolated here on its own, and the unsigned
		// shift keeps it non-negative.
		int al = (int) class_3532.method_16439(t, (a >>> 24) & 0xFF, (b >>> 24) & 0xFF);
		return (al << 24) | mix(a, b, t);
	}

	/** Linearly interpolates two RGB words. */
	public static int mix(int a, int b, float t) {
		// Clamping t means the result never extrapolates past either endpoint. Channels are
		// truncated, so t=0.5 between 0 and 255 gives 127.
		t = class_3532.method_15363(t, 0f, 1f);
		int r = (int) class_3532.method_16439(t, (a >> 16) & 0xFF, (b >> 16) & 0xFF);
		int g = (int) class_3532.method_16439(t, (a >> 8) & 0xFF, (b >> 8) & 0xFF);
		int bl = (int) class_3532.method_16439(t, a & 0xFF, b & 0xFF);
		return (r << 16) | (g << 8) | bl;
	}

	/** A billboarded quad: world centre {@code center}, world corners formed from {@code right * halfSize}. */
	public static void billboard(class_4588 vc, Vector3fc center, Vector3fc right, Vector3fc up,
								 float halfSize, float angle, int argb) {
		billboard(vc, center, right, up, halfSize, halfSize, angle, argb, 0f, 0f, 1f, 1f);
	}

	/**
	 * A camera-facing quad with independent half-width/half-height and a UV rectangle {@code (u0,v0)-(u1,v1)}, rotated
	 * in the billboard plane by {@code angle} radians. Corners emitted in order: bottom-left (u0,v1), bottom-right
	 * (u1,v1), top-right (u1,v0), top-left (u0,v0).
	 */
	public static void billboard(class_4588 vc, Vector3fc center, Vector3fc right, Vector3fc up,
								 float halfWidth, float halfHeight, float angle, int argb,
								 float u0, float v0, float u1, float v1) {
		float c = class_3532.method_15362(angle);
		float s = class_3532.method_15374(angle);
		// Rotates the right/up pair by angle inside their plane. At angle 0 the width lies along
		// right and the height along up. Their lengths scale the half extents too.
		float rx = (right.x() * c + up.x() * s) * halfWidth;
		float ry = (right.y() * c + up.y() * s) * halfWidth;
		float rz = (right.z() * c + up.z() * s) * halfWidth;
		float ux = (up.x() * c - right.x() * s) * halfHeight;
		float uy = (up.y() * c - right.y() * s) * halfHeight;
		float uz = (up.z() * c - right.z() * s) * halfHeight;
		float x = center.x(), y = center.y(), z = center.z();
		vertex(vc, x - rx - ux, y - ry - uy, z - rz - uz, u0, v1, argb);
		vertex(vc, x + rx - ux, y + ry - uy, z + rz - uz, u1, v1, argb);
		vertex(vc, x + rx + ux, y + ry + uy, z + rz + uz, u1, v0, argb);
		vertex(vc, x - rx + ux, y - ry + uy, z - rz + uz, u0, v0, argb);
	}

	/**
	 * A ribbon quad between two world points, widening from {@code widthA} to {@code widthB}.
	 * {@code vScale}/{@code vOffset} drive the texture's v coordinate along the beam; u runs 0..1 across it.
	 */
	public static void beam(class_4588 vc, Vector3fc a, Vector3fc b, float widthA, float widthB,
							int argbA, int argbB, float vOffset, float vScale) {
		Vector3f axis = new Vector3f(b).sub(a);
		float length = axis.length();
		// A zero-length beam emits no vertices at all, so the stream stays a whole number of quads
		// and the divide below never sees about 0.
		if (length < 1.0E-5F) return;
		axis.div(length);
		Vector3f mid = new Vector3f(a).add(b).mul(0.5F);
		// The side vector is perpendicular to both the beam and the direction from the origin to
		// its midpoint. The ribbon therefore faces the origin, like a billboard when positions are
		// relative to the viewer.
		Vector3f side = new Vector3f(axis).cross(mid);
		// This falls back when the origin lies on the beam's line. It tries world up first, then X
		// for a vertical beam.
		if (side.lengthSquared() < 1.0E-8F) {
			side.set(axis).cross(0f, 1f, 0f);
			if (side.lengthSquared() < 1.0E-8F) side.set(1f, 0f, 0f);
		}
		side.normalize();
		float v0 = vOffset;
		// For example, length 4, vScale 0.5 and vOffset 0 make v run 0..2 along the beam. With
		// vScale 0, v stays at vOffset.
		float v1 = vOffset + length * vScale;
		vertex(vc, a.x() - side.x * widthA, a.y() - side.y * widthA, a.z() - side.z * widthA, 0f, v0, argbA);
		vertex(vc, a.x() + side.x * widthA, a.y() + side.y * widthA, a.z() + side.z * widthA, 1f, v0, argbA);
		vertex(vc, b.x() + side.x * widthB, b.y() + side.y * widthB, b.z() + side.z * widthB, 1f, v1, argbB);
		vertex(vc, b.x() - side.x * widthB, b.y() - side.y * widthB, b.z() - side.z * widthB, 0f, v1, argbB);
	}

	/** A uniform-color ribbon quad between two world points (see the widening overload for dynamics). */
	public static void beam(class_4588 vc, Vector3fc a, Vector3fc b, float width, int argb) {
		beam(vc, a, b, width, width, argb, argb, 0f, 0f);
	}

	/**
	 * A flat world-space ring in the span of two perpendicular unit axes: a radial gradient (the texture v runs 0 at the
	 * inner edge to 1 at the outer, u runs around the ring) and an optional angular dash pattern ({@code dashes} full
	 * cycles per turn, {@code dashFill} the lit fraction). {@code segments} is the polygon resolution.
	 */
	public static void ring(class_4588 vc, Vector3fc center, Vector3fc axisU, Vector3fc axisV,
							float inner, float outer, int segments, int argbInner, int argbOuter,
							int dashes, float dashFill, float phase) {
		// segments of 0 or less emit nothing.
		for (int i = 0; i < segments; i++) {
			float t0 = i / (float) segments;
			float t1 = (i + 1) / (float) segments;
			if (dashes > 0) {
				// local is the segment start's position inside its dash cycle. With dashes=4 and
				// dashFill=0.5, t0=0.3 gives 0.2 (drawn) and t0=0.4 gives 0.6 (skipped). Only the
				// start is tested, so dash edges snap to segment boundaries.
				float local = ((t0 + phase) * dashes) % 1f;
				// Java's % keeps the sign of a negative phase, so this wraps local back into 0..1.
				if (local < 0f) local += 1f;
				if (local > dashFill) continue;
			}
			// phase turns the geometry, but u below uses t without phase, so the texture turns
			// with the ring.
			float a0 = (t0 + phase) * 6.2831855F;
			float a1 = (t1 + phase) * 6.2831855F;
			float c0 = class_3532.method_15362(a0), s0 = class_3532.method_15374(a0);
			float c1 = class_3532.method_15362(a1), s1 = class_3532.method_15374(a1);
			ringVertex(vc, center, axisU, axisV, c0 * inner, s0 * inner, t0, 0f, argbInner);
			ringVertex(vc, center, axisU, axisV, c1 * inner, s1 * inner, t1, 0f, argbInner);
			ringVertex(vc, center, axisU, axisV, c1 * outer, s1 * outer, t1, 1f, argbOuter);
			ringVertex(vc, center, axisU, axisV, c0 * outer, s0 * outer, t0, 1f, argbOuter);
		}
	}

	private static void ringVertex(class_4588 vc, Vector3fc center, Vector3fc u, Vector3fc v,
								   float a, float b, float tu, float tv, int argb) {
		vertex(vc, center.x() + u.x() * a + v.x() * b, center.y() + u.y() * a + v.y() * b,
				center.z() + u.z() * a + v.z() * b, tu, tv, argb);
	}

	/** The side wall of a vertical cylinder between two heights; u sweeps the circumference (0..1), v the height. */
	public static void cylinder(class_4588 vc, float cx, float cz, float y0, float y1, float radius,
								int segments, int argbBottom, int argbTop, float vScale, float vOffset) {
		for (int i = 0; i < segments; i++) {
			float a0 = (i / (float) segments) * 6.2831855F;
			float a1 = ((i + 1) / (float) segments) * 6.2831855F;
			float x0 = cx + class_3532.method_15362(a0) * radius, z0 = cz + class_3532.method_15374(a0) * radius;
			float x1 = cx + class_3532.method_15362(a1) * radius, z1 = cz + class_3532.method_15374(a1) * radius;
			float u0 = i / (float) segments, u1 = (i + 1) / (float) segments;
			vertex(vc, x0, y0, z0, u0, vOffset, argbBottom);
			vertex(vc, x1, y0, z1, u1, vOffset, argbBottom);
			// The top v is vOffset plus height times vScale. For example, y0=0, y1=3 and
			// vScale=0.5 give 1.5. Only the wall is emitted, never the caps.
			vertex(vc, x1, y1, z1, u1, vOffset + (y1 - y0) * vScale, argbTop);
			vertex(vc, x0, y1, z0, u0, vOffset + (y1 - y0) * vScale, argbTop);
		}
	}

	/** Per-vertex alpha computed from the unit surface normal of a sphere. */
	@FunctionalInterface
	public interface SphereAlpha {
		float at(float nx, float ny, float nz);
	}

	/**
	 * A sphere shaded against {@code lightDir} with an {@code ambient} floor; stacks run pole to pole, texture u wraps
	 * with {@code uOffset} (scrolling, twist).
	 */
	public static void sphere(class_4588 vc, Vector3fc center, float radius, int stacks, int slices,
							  Vector3fc lightDir, float ambient, int tint, float alpha, float uOffset) {
		for (int i = 0; i < stacks; i++) {
			float v0 = (float) i / stacks;
			float v1 = (float) (i + 1) / stacks;
			// phi runs from -pi/2 to pi/2, and y is -sin(phi), so v=0 is the top pole. Pole rows
			// collapse two corners into one point.
			float p0 = (v0 - 0.5F) * 3.1415927F;
			float p1 = (v1 - 0.5F) * 3.1415927F;
			for (int j = 0; j < slices; j++) {
				float u0 = (float) j / slices;
				float u1 = (float) (j + 1) / slices;
				sphereVertex(vc, center, radius, u0, v0, p0, lightDir, ambient, tint, alpha, uOffset);
				sphereVertex(vc, center, radius, u1, v0, p0, lightDir, ambient, tint, alpha, uOffset);
				sphereVertex(vc, center, radius, u1, v1, p1, lightDir, ambient, tint, alpha, uOffset);
				sphereVertex(vc, center, radius, u0, v1, p1, lightDir, ambient, tint, alpha, uOffset);
			}
		}
	}

	/** A sphere with every cell whose centre normal faces {@code cutDir} culled. */
	public static void sphereCut(class_4588 vc, Vector3fc center, float radius, int stacks, int slices,
								 Vector3fc lightDir, float ambient, int tint, float alpha, float uOffset, Vector3fc cutDir) {
		for (int i = 0; i < stacks; i++) {
			float v0 = (float) i / stacks;
			float v1 = (float) (i + 1) / stacks;
			float p0 = (v0 - 0.5F) * 3.1415927F;
			float p1 = (v1 - 0.5F) * 3.1415927F;
			// Tests the cell's centre normal, built with the same formulas as sphereVertex. The
			// sign of the dot product does not depend on the length of cutDir. A zero cutDir culls
			// nothing, and cells exactly perpendicular to it are kept.
			float pm = (p0 + p1) * 0.5F;
			for (int j = 0; j < slices; j++) {
				float u0 = (float) j / slices;
				float u1 = (float) (j + 1) / slices;
				float theta = (u0 + u1) * 0.5F * 6.2831855F;
				float nx = class_3532.method_15362(theta) * class_3532.method_15362(pm);
				float ny = -class_3532.method_15374(pm);
				float nz = class_3532.method_15374(theta) * class_3532.method_15362(pm);
				if (nx * cutDir.x() + ny * cutDir.y() + nz * cutDir.z() > 0f) continue;
				sphereVertex(vc, center, radius, u0, v0, p0, lightDir, ambient, tint, alpha, uOffset);
				sphereVertex(vc, center, radius, u1, v0, p0, lightDir, ambient, tint, alpha, uOffset);
				sphereVertex(vc, center, radius, u1, v1, p1, lightDir, ambient, tint, alpha, uOffset);
				sphereVertex(vc, center, radius, u0, v1, p1, lightDir, ambient, tint, alpha, uOffset);
			}
		}
	}

	/**
	 * A tessellated sphere whose alpha is computed per vertex from the local surface normal, so non-spherical
	 * silhouettes can be carved out. Unlit (the tint is the exact output colour).
	 */
	public static void sphereMasked(class_4588 vc, Vector3fc center, float radius, int stacks, int slices,
									int rgb, float uOffset, SphereAlpha alpha) {
		for (int i = 0; i < stacks; i++) {
			float v0 = (float) i / stacks;
			float v1 = (float) (i + 1) / stacks;
			float p0 = (v0 - 0.5F) * 3.1415927F;
			float p1 = (v1 - 0.5F) * 3.1415927F;
			for (int j = 0; j < slices; j++) {
				float u0 = (float) j / slices;
				float u1 = (float) (j + 1) / slices;
				maskedVertex(vc, center, radius, u0, v0, p0, rgb, uOffset, alpha);
				maskedVertex(vc, center, radius, u1, v0, p0, rgb, uOffset, alpha);
				maskedVertex(vc, center, radius, u1, v1, p1, rgb, uOffset, alpha);
				maskedVertex(vc, center, radius, u0, v1, p1, rgb, uOffset, alpha);
			}
		}
	}

	private static void maskedVertex(class_4588 vc, Vector3fc center, float radius, float u, float v, float phi,
									 int rgb, float uOffset, SphereAlpha alpha) {
		// The mask sees the unit normal before radius scaling. uOffset shifts only u, so the
		// carved shape stays put while the texture scrolls.
		float theta = u * 6.2831855F;
		float y = -class_3532.method_15374(phi);
		float r = class_3532.method_15362(phi);
		float x = class_3532.method_15362(theta) * r;
		float z = class_3532.method_15374(theta) * r;
		vertex(vc, center.x() + x * radius, center.y() + y * radius, center.z() + z * radius,
				u + uOffset, v, argb(alpha.at(x, y, z), rgb));
	}

	private static void sphereVertex(class_4588 vc, Vector3fc center, float radius, float u, float v, float phi,
									 Vector3fc light, float ambient, int tint, float alpha, float uOffset) {
		float theta = u * 6.2831855F;
		float y = -class_3532.method_15374(phi);
		float r = class_3532.method_15362(phi);
		float x = class_3532.method_15362(theta) * r;
		float z = class_3532.method_15374(theta) * r;
		// lightDir is not normalised here, so its length scales the lit term.
		float lit = x * light.x() + y * light.y() + z * light.z();
		// For example, ambient 0.3 and lit 0.5 give 0.3 + 0.7*0.7 = 0.79. Any lit at or below
		// about -0.083 leaves only the ambient floor.
		float shade = ambient + (1f - ambient) * class_3532.method_15363(lit * 1.2f + 0.1f, 0f, 1f);
		vertex(vc, center.x() + x * radius, center.y() + y * radius, center.z() + z * radius,
				u + uOffset, v, argb(alpha, scale(tint, shade)));
	}

	/**
	 * A lit, oriented box (quad soup): top at full brightness, two side shades and a dark underside, all derived from
	 * one color so a flat tint never reads as a cardboard cutout.
	 *
	 * <p>{@code ax,ay,az} are the box axes; {@code hx,hy,hz} are half-extents along them.
	 */
	public static void orientedBox(class_4588 vc, Vector3fc center, Vector3fc ax, Vector3fc ay, Vector3fc az,
								   float hx, float hy, float hz, int rgb, float alpha) {
		Vector3f[] corner = new Vector3f[8];
		for (int i = 0; i < 8; i++) {
			// Bit 0 of i picks the sign along ax, bit 1 along ay and bit 2 along az. For example,
			// corner 6 is (-hx, +hy, +hz).
			float sx = (i & 1) == 0 ? -hx : hx;
			float sy = (i & 2) == 0 ? -hy : hy;
			float sz = (i & 4) == 0 ? -hz : hz;
			corner[i] = new Vector3f(center).add(
					ax.x() * sx + ay.x() * sy + az.x() * sz,
					ax.y() * sx + ay.y() * sy + az.y() * sz,
					ax.z() * sx + ay.z() * sy + az.z() * sz);
		}
		// Alpha is applied after scale because scale discards it. The +ay face is top, -ay is
		// bottom, the ±az faces use side1 and the ±ax faces use side2.
		int top = argb(alpha, scale(rgb, 1.0F));
		int side1 = argb(alpha, scale(rgb, 0.78F));
		int side2 = argb(alpha, scale(rgb, 0.62F));
		int bottom = argb(alpha, scale(rgb, 0.42F));
		quad(vc, corner[2], corner[6], corner[7], corner[3], top);
		quad(vc, corner[0], corner[1], corner[5], corner[4], bottom);
		quad(vc, corner[0], corner[2], corner[3], corner[1], side1);
		quad(vc, corner[4], corner[5], corner[7], corner[6], side1);
		quad(vc, corner[0], corner[4], corner[6], corner[2], side2);
		quad(vc, corner[1], corner[3], corner[7], corner[5], side2);
	}

	private static void quad(class_4588 vc, Vector3f a, Vector3f b, Vector3f c, Vector3f d, int argb) {
		vertex(vc, a.x, a.y, a.z, argb);
		vertex(vc, b.x, b.y, b.z, argb);
		vertex(vc, c.x, c.y, c.z, argb);
		vertex(vc, d.x, d.y, d.z, argb);
	}

	/**
	 * A lit, axis-aligned box (quad soup): top at full brightness, two side shades and a dark underside, all derived
	 * from one color so a plain tint never reads as a cardboard cutout.
	 */
	public static void box(class_4588 vc, float x0, float y0, float z0, float x1, float y1, float z1,
						   int rgb, float alpha) {
		int top = argb(alpha, scale(rgb, 1.0F));
		int side1 = argb(alpha, scale(rgb, 0.78F));
		int side2 = argb(alpha, scale(rgb, 0.62F));
		int bottom = argb(alpha, scale(rgb, 0.42F));
		// Same layout as orientedBox: y1 is top, y0 is bottom, the z faces use side1 and the x
		// faces use side2.
		vertex(vc, x0, y1, z0, top);
		vertex(vc, x0, y1, z1, top);
		vertex(vc, x1, y1, z1, top);
		vertex(vc, x1, y1, z0, top);
		vertex(vc, x0, y0, z0, bottom);
		vertex(vc, x1, y0, z0, bottom);
		vertex(vc, x1, y0, z1, bottom);
		vertex(vc, x0, y0, z1, bottom);
		vertex(vc, x0, y0, z0, side1);
		vertex(vc, x0, y1, z0, side1);
		vertex(vc, x1, y1, z0, side1);
		vertex(vc, x1, y0, z0, side1);
		vertex(vc, x0, y0, z1, side1);
		vertex(vc, x1, y0, z1, side1);
		vertex(vc, x1, y1, z1, side1);
		vertex(vc, x0, y1, z1, side1);
		vertex(vc, x0, y0, z0, side2);
		vertex(vc, x0, y0, z1, side2);
		vertex(vc, x0, y1, z1, side2);
		vertex(vc, x0, y1, z0, side2);
		vertex(vc, x1, y0, z0, side2);
		vertex(vc, x1, y1, z0, side2);
		vertex(vc, x1, y1, z1, side2);
		vertex(vc, x1, y0, z1, side2);
	}
}
