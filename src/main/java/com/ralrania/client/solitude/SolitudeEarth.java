package com.ralrania.client.solitude;

import com.ralrania.Downfall;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.strike.solitude.SolitudeLand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_243;
import net.minecraft.class_4588;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * The planet Earth, drawn as a textured icosphere between t=103 and t=129: it grows to fill the sky, is
 * stretched and carved in toward the hole, and its vertices are released one by one to stream away along
 * the hole's axis.
 */
public final class SolitudeEarth {

	/** The subdivision depth of the icosphere. */
	private static final int LEVEL = 5;

	/**
	 * Planet radius before it is scaled toward the eye. The centre sits RADIUS / sin(angle) away,
	 * so at 33 degrees it is about 330 out.
	 */
	private static final float RADIUS = 180f;
	/** Distance a released vertex travels before it counts as fully gone. */
	private static final float LOST = 26f;
	/** Vertices facing the axis less than this belong to the far side and are released last. */
	private static final float FAR_SIDE = -0.78f;

	private SolitudeEarth() {}

	private static final List<Vector3f> VERTS = new ArrayList<>();
	/** Flat over faces, three indices per triangle. */
	private static int[] tris = new int[0];
	/** Per vertex, per build: when it is released and how fast it accelerates away. */
	private static float[] release = new float[0];
	private static float[] accel = new float[0];
	/** How much each vertex faces along the hole axis. */
	private static float[] facing = new float[0];
	/** Tex coords, computed once per build. */
	private static float[] us = new float[0], vs = new float[0];
	/**
	 * Starting at Long.MIN_VALUE means the first draw builds the mesh, unless a strike's seed is
	 * exactly that value.
	 */
	private static long builtFor = Long.MIN_VALUE;
	/** Set if the draw ever throws, so a broken draw turns itself off instead of failing every frame. */
	private static boolean failed;
	private static final Quaternionf TEXTURE_TURN = new Quaternionf();

	// ---- the icosphere ----

	private static float hash(long a, long b) {
		long h = a * 0x9E3779B97F4A7C15L ^ b * 0xC2B2AE3D27D4EB4FL;
		h ^= h >>> 33;
		h *= 0xFF51AFD7ED558CCDL;
		h ^= h >>> 33;
		// The top 24 bits divided by 2^24 give a value in [0, 1).
		return (h >>> 40) / 16777216f;
	}

	private static float ease(float x) {
		x = class_3532.method_15363(x, 0f, 1f);
		return x * x * (3 - 2 * x);
	}

	private static int midpoint(Map<Long, Integer> cache, int a, int b) {
		// The smaller index goes in the high half. That way edge (a,b) and edge (b,a) share one
		// midpoint and neighbouring faces leave no cracks.
		long key = a < b ? ((long) a << 32) | b : ((long) b << 32) | a;
		Integer at = cache.get(key);
		if (at != null) return at;
		// Normalizing pushes the midpoint back onto the unit sphere.
		VERTS.add(new Vector3f(VERTS.get(a)).add(VERTS.get(b)).normalize());
		cache.put(key, VERTS.size() - 1);
		return VERTS.size() - 1;
	}

	/** Trilinear value noise on the sphere's surface at an absolute scale. */
	private static float noise(long seed, Vector3f v, float scale) {
		float x = v.x * scale, y = v.y * scale, z = v.z * scale;
		int ix = class_3532.method_15375(x), iy = class_3532.method_15375(y), iz = class_3532.method_15375(z);
		float fx = x - ix, fy = y - iy, fz = z - iz;
		// smoothstep, or the cells show as cubes.
		fx = fx * fx * (3 - 2 * fx);
		fy = fy * fy * (3 - 2 * fy);
		fz = fz * fz * (3 - 2 * fz);
		float out = 0;
		for (int c = 0; c < 8; c++) {
			int dx = c & 1, dy = c >> 1 & 1, dz = c >> 2 & 1;
			float w = (dx == 1 ? fx : 1 - fx) * (dy == 1 ? fy : 1 - fy) * (dz == 1 ? fz : 1 - fz);
			out += w * hash(seed + (ix + dx) * 73856093L, ((iy + dy) * 19349663L) ^ ((iz + dz) * 83492791L));
		}
		// The eight weights sum to 1, so the result stays in [0, 1).
		return out;
	}

	private static void build(long seed, Vector3f axis) {
		builtFor = seed;
		VERTS.clear();
		float g = (1 + class_3532.method_15355(5f)) / 2;
		float[][] base = {
			{-1,g,0},{1,g,0},{-1,-g,0},{1,-g,0},
			{0,-1,g},{0,1,g},{0,-1,-g},{0,1,-g},
			{g,0,-1},{g,0,1},{-g,0,-1},{-g,0,1}
		};
		for (float[] v : base) VERTS.add(new Vector3f(v[0], v[1], v[2]).normalize());
		List<int[]> faces = new ArrayList<>(List.of(
			new int[]{0,11,5},new int[]{0,5,1},new int[]{0,1,7},new int[]{0,7,10},new int[]{0,10,11},
			new int[]{1,5,9},new int[]{5,11,4},new int[]{11,10,2},new int[]{10,7,6},new int[]{7,1,8},
			new int[]{3,9,4},new int[]{3,4,2},new int[]{3,2,6},new int[]{3,6,8},new int[]{3,8,9},
			new int[]{4,9,5},new int[]{2,4,11},new int[]{6,2,10},new int[]{8,6,7},new int[]{9,8,1}
		));
		// Each level splits every face into four. Five levels give 20 * 4^5 = 20480 triangles on
		// 10242 vertices.
		for (int l = 0; l < LEVEL; l++) {
			// The cache is fresh per level because edge keys only match within one level's faces.
			Map<Long, Integer> cache = new HashMap<>();
			List<int[]> next = new ArrayList<>();
			for (int[] f : faces) {
				int a = midpoint(cache, f[0], f[1]), b = midpoint(cache, f[1], f[2]), c = midpoint(cache, f[2], f[0]);
				next.add(new int[]{f[0], a, c});
				next.add(new int[]{f[1], b, a});
				next.add(new int[]{f[2], c, b});
				next.add(new int[]{a, b, c});
			}
			faces = next;
		}

		// Turn the texture so a fixed longitude faces the viewer at t=116.
		Vector3f seen = where(116, axis).negate();
		float lon = 0.31415936f;
		TEXTURE_TURN.rotationTo(seen, new Vector3f(class_3532.method_15362(lon), 0.15f, class_3532.method_15374(lon)).normalize());

		tris = new int[faces.size() * 3];
		for (int i = 0; i < faces.size(); i++) System.arraycopy(faces.get(i), 0, tris, i * 3, 3);

		int n = VERTS.size();
		release = new float[n]; accel = new float[n]; facing = new float[n];
		us = new float[n]; vs = new float[n];
		for (int i = 0; i < n; i++) {
			Vector3f v = VERTS.get(i);
			float f = v.dot(axis);
			facing[i] = f;

			// Order runs from 0 on the side facing the axis to 1 opposite, jittered by about ±0.14
			// of noise, so release starts at the hole side.
			float order = class_3532.method_15363((1 - f) * 0.5f + (noise(seed, v, 3) - 0.5f) * 0.22f
				+ (noise(seed + 7, v, 9) - 0.5f) * 0.06f, 0, 1);

			if (f < FAR_SIDE) {
				// The far side goes last, timed so it has covered LOST by t=127.85.
				float depth = (f - FAR_SIDE) / (-1 - FAR_SIDE);
				release[i] = 126.4f + depth * 0.35f;
				float left = 127.85f - release[i];
				// Distance is 0.5 * a * tau^2, so covering LOST in the time left needs a = 2 *
				// LOST / left^2. For depth 0, that is 52 / 1.45^2, about 24.7.
				accel[i] = 2f * LOST / (left * left);
			} else {
				// Near-side releases span t=112 to 122.5, with acceleration from 1.4 to 5.4.
				release[i] = 112f + order * 10.5f;
				accel[i] = 1.4f + 4f * (float) Math.pow(order, 1.5);
			}

			Vector3f d = TEXTURE_TURN.transform(new Vector3f(v));
			us[i] = (float) (Math.atan2(d.z, d.x) / (Math.PI * 2) + 0.5);
			// The clamp keeps acos defined when rounding pushes |y| just past 1.
			vs[i] = (float) (Math.acos(class_3532.method_15363(d.y, -1f, 1f)) / Math.PI);
		}
	}

	// ---- where it goes ----

	/** The planet's angular radius in degrees at time t; every segment ends where the next begins. */
	private static float angular(float t) {
		// The segments run 78 to 62, 62 to 44, then 44 to 33. The clamp in ease holds 33 after
		// t=128.
		if (t < 106) return class_3532.method_16439(ease((t - 103) / 3f), 78f, 62f);
		if (t < 112) return class_3532.method_16439(ease((t - 106) / 6f), 62f, 44f);
		return class_3532.method_16439(ease((t - 112) / 16f), 44f, 33f);
	}

	/** Direction from the eye to the planet's centre: straight down at first, swinging between t=106 and
	 *  t=112 onto the direction below that is square to the hole axis. */
	private static Vector3f where(float t, Vector3f toHole) {
		Vector3f down = new Vector3f(0, -1, 0);
		Vector3f across = new Vector3f(down).sub(new Vector3f(toHole).mul(down.dot(toHole))).normalize();
		// k is 0 before t=106 and 1 from t=112.
		float k = ease((t - 106) / 6f);
		return down.lerp(across, k).normalize();
	}

	/**
	 * Position of vertex {@code i} on the unit sphere after stretching along the axis, caving in, and, once
	 * released, being thrown out along the axis. {@code gone[0]} receives how far it has gone, 0 to 1.
	 */
	private static void point(int i, float lift, float t, Vector3f axis, float stretch, float cave, Vector3f out, float[] gone) {
		Vector3f v = VERTS.get(i);
		float f = facing[i];
		float along = f * lift;
		// Stretching adds extra reach only toward the axis side.
		float pull = along * (1 + stretch) + Math.max(0, along) * along * stretch * 0.8f;
		float across = lift * (1 - stretch * 0.22f);

		out.set(v).sub(axis.x * f, axis.y * f, axis.z * f).mul(across);
		float order = (1 - f) * 0.5f;
		// Order here is 0 toward the axis and 1 away, so the trough deepens from 0.25 * cave to
		// 0.75 * cave across the planet.
		float trough = cave * (0.25f + 0.5f * order);
		out.mul(1 - trough * 0.7f);
		pull = pull * (1 - trough * 0.5f) + trough * 0.6f;
		out.add(axis.x * pull, axis.y * pull, axis.z * pull);

		float tau = t - release[i];
		gone[0] = 0;
		if (tau <= 0) return;
		// Motion is from rest at constant acceleration. With accel 1.4 and tau 4, s is 11.2 and
		// gone is about 0.43.
		float s = 0.5f * accel[i] * tau * tau;
		gone[0] = Math.min(1, s / LOST);

		// Released: pushed along the axis, narrowed toward it and wound around it.
		float a = out.dot(axis);
		Vector3f side = new Vector3f(out).sub(axis.x * a, axis.y * a, axis.z * a);
		// At s = LOST the ring is narrowed to about 0.065 of its width and wound about 2.3
		// radians.
		float narrow = 1f / (1 + 0.55f * s);
		float wind = s * 0.09f;
		// With a unit axis, round is side turned a quarter turn about the axis, so the cos/sin mix
		// rotates side without changing its length.
		Vector3f round = new Vector3f(axis).cross(side);
		side.mul(class_3532.method_15362(wind)).add(round.mul(class_3532.method_15374(wind))).mul(narrow);

		out.set(axis).mul(a + s).add(side);
	}

	// ---- the draw ----

	public static void draw(WorldCanvas c, ClientStrike s, float t) {
		// Nothing here clears failed, so once a draw throws the planet stays off.
		if (failed || t < 103 || t > 129) return;
		try { drawPlanet(c, s, t); } catch (RuntimeException e) {
			failed = true;
			Downfall.LOGGER.error("DF-25's Earth failed to draw; turning it off", e);
		}
	}

	private static void drawPlanet(WorldCanvas c, ClientStrike s, float t) {
		Vector3f axis = SolitudeLand.holeDirection(s.yaw);
		// The mesh, facing and texture turn are rebuilt only when the seed changes, using the axis
		// as it was at that build.
		if (builtFor != s.seed) build(s.seed, axis);

		class_310 mc = class_310.method_1551();
		class_243 eye = mc.field_1773.method_19418().method_19326();
		// The factor 1.05 lets alpha reach 1 a little before t=106.
		float alpha = Math.min(1f, ease((t - 103f) / 3f) * 1.05f);

		// The planet is scaled down toward the eye so it always fits inside this limit.
		float view = (float) class_310.method_1551().field_1690.method_38521() * 16;
		// At 12 chunks, view is 192 and limit is 614.4. Limit is never below 200.
		float limit = Math.max(200f, view * 3.2f);
		float ang = angular(t) * 0.017453292f;
		float distance = RADIUS / class_3532.method_15374(ang);
		// Centre and radius share k, so shrinking never changes the planet's apparent size.
		float k = Math.min(1f, limit / (distance + 233.99998f));
		float radius = RADIUS * k;
		Vector3f centre = where(t, axis).mul(distance * k);

		// The three ramps add up to a stretch of 0.81 by t=122.
		float stretch = 0.16f * ease((t - 108.8f) / 2.3499985f) + 0.3f * ease((t - 111.15f) / 0.85f)
			+ 0.35f * ease((t - 112f) / 10f);
		float cave = ease((t - 112f) / 14.400002f);

		int n = VERTS.size();
		// Both layers share each array, with layer 1 starting at index n.
		float[] px = new float[n * 2], py = new float[n * 2], pz = new float[n * 2], lost = new float[n];
		Vector3f p = new Vector3f();
		float[] gone = new float[1];
		// Layer 0 is the ground, layer 1 the cloud shell just above it.
		for (int layer = 0; layer < 2; layer++) {
			float lift = layer == 0 ? 1f : 1.014f;
			for (int i = 0; i < n; i++) {
				point(i, lift, t, axis, stretch, cave, p, gone);
				// Gone depends only on t and the vertex, so the ground layer's values also serve
				// the cloud layer.
				if (layer == 0) lost[i] = gone[0];
				Vector3f rel = p.mul(radius).add(centre);
				if (rel.length() > limit * 0.9f) c.beyondLand(rel);
				px[layer * n + i] = rel.x;
				py[layer * n + i] = rel.y;
				pz[layer * n + i] = rel.z;
			}
		}

		boolean solid = alpha >= 0.99f;
		// Once any ground facet starts fading out, the whole ground layer goes to the blended buffer.
		for (int i = 0; i < n && solid; i++) solid = lost[i] <= 0.6f;
		Vector3f e1 = new Vector3f(), e2 = new Vector3f(), normal = new Vector3f();
		for (int layer = 0; layer < 2; layer++) {
			class_4588 vc = layer == 0
				? (solid ? c.solidTex(Textures.EARTH) : c.smokeTex(Textures.EARTH))
				: c.smokeTex(Textures.EARTH_CLOUDS);
			int off = layer * n;
			for (int f = 0; f < tris.length; f += 3) {
				int a = tris[f], b = tris[f + 1], d = tris[f + 2];
				// A facet whose every vertex is fully gone has nothing left to draw.
				if (lost[a] >= 1 && lost[b] >= 1 && lost[d] >= 1) continue;
				e1.set(px[off + b] - px[off + a], py[off + b] - py[off + a], pz[off + b] - pz[off + a]);
				e2.set(px[off + d] - px[off + a], py[off + d] - py[off + a], pz[off + d] - pz[off + a]);
				normal.set(e1).cross(e2);
				// Degenerate facets are skipped before normalize, which cannot handle zero length.
				if (normal.lengthSquared() < 1e-12f) continue;
				normal.normalize();
				// Two-sided lighting from the hole axis, with a small floor.
				float lit = Math.abs(normal.dot(axis));
				float stream = Math.max(lost[a], Math.max(lost[b], lost[d]));
				float lt = Math.min(1, 0.08f + 0.95f * lit) * (1 - 0.5f * stream);
				float ua = us[a], ub = us[b], ud = us[d];
				// A facet straddling the u wrap takes its low coordinates over to the high side.
				if (Math.max(ua, Math.max(ub, ud)) - Math.min(ua, Math.min(ub, ud)) > 0.5f) {
					ua += ua < 0.5f ? 1 : 0; ub += ub < 0.5f ? 1 : 0; ud += ud < 0.5f ? 1 : 0;
				}
				// Streaming facets glow warm and then fade out.
				float fadeOut = 1 - class_3532.method_15363((stream - 0.6f) / 0.4f, 0, 1);
				float hot = class_3532.method_15363(stream * 1.6f, 0, 1);
				lt = class_3532.method_16439(hot, lt, 1f);
				// When fully hot, green drops to 75% and blue to 50%, tinting the facet orange.
				int rgb = ((int) (255 * lt) << 16) | ((int) (255 * lt * (1 - 0.25f * hot)) << 8)
					| (int) (255 * lt * (1 - 0.5f * hot));
				int argb;
				if (layer == 0) {
					// Only the solid pass at full fade writes alpha 255, so the opaque buffer gets
					// no partial alpha.
					argb = (solid && fadeOut >= 1 ? 255 : (int) (255 * alpha * fadeOut)) << 24 | rgb;
				} else {
					argb = (int) (255 * alpha * 0.7f * fadeOut) << 24 | rgb;
				}
				// Emitted as a quad with the last vertex repeated.
				Geo.vertex(vc, px[off + a], py[off + a], pz[off + a], ua, vs[a], argb);
				Geo.vertex(vc, px[off + b], py[off + b], pz[off + b], ub, vs[b], argb);
				Geo.vertex(vc, px[off + d], py[off + d], pz[off + d], ud, vs[d], argb);
				Geo.vertex(vc, px[off + d], py[off + d], pz[off + d], ud, vs[d], argb);
			}
		}

		// The atmosphere halo, fading out once the carving starts.
		float air = alpha * (1 - ease((t - 112) / 6f));
		if (air > 0.01f) c.sprite(Textures.HALO,
			new class_243(eye.field_1352 + centre.x, eye.field_1351 + centre.y, eye.field_1350 + centre.z),
			radius * 2.7f * (1 + stretch * 0.6f), 0,
			Geo.argb(0.55f * air, 0x9CC4FF));

		// Dust over a sample of the vertices that are part-way gone.
		for (int i = 0; i < n; i += 23) {
			if (lost[i] <= 0.02f || lost[i] >= 0.95f) continue;
			float depth = lost[i];
			float fade = 0.4f * (1 - depth);
			float size = radius * (0.04f + 0.12f * depth);
			// Hashing the index keeps each mote's colour fixed from frame to frame.
			int shade = hash(i, 3) < 0.5f ? 0x8A6A4C : 0xB8C4D0;
			c.sprite(Textures.DUST, new class_243(eye.field_1352 + px[i], eye.field_1351 + py[i], eye.field_1350 + pz[i]),
				size, i + t * 0.2f, Geo.argb(fade, shade));
		}
	}
}
