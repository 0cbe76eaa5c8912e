package com.ralrania.client.solitude;

import com.ralrania.Downfall;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.client.strike.ClientStrikes;
import com.ralrania.skill.Skill;
import com.ralrania.world.SolitudeRealm;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;

import org.joml.Matrix4f;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * The Solitude realm's world: a procedural lattice of metal bundles, walls and frames
 * that streams upward past a player held in place, as if the player were falling.
 * Cells are built from hashes of their coordinates, so revisiting a cell rebuilds it
 * exactly.
 */
public final class SolitudeRealmFx {
	/** Envelope edge: coarse cells. */
	private static final float L = 120, S = L / 4;
	/** Width of the clear band around the central shaft. */
	private static final float BAND = 16;
	private static final int COARSE_XZ = 4, COARSE_DOWN = 4, COARSE_UP = 4;
	/** Filament cell edge and reach. */
	private static final float FL = 480;
	private static final int FAR_REACH = 3;
	/** Detail cell reach around the player. */
	private static final int DETAIL_XZ = 1, DETAIL_DOWN = 2, DETAIL_UP = 1;
	private static final long SEED = 0x7E55E2ACL;
	private static final int[] METAL = {0x4A3522, 0x684A2C, 0x23201C, 0x302B25, 0x56402A};
	private static final int CHAMPAGNE = 0xC4A574, CHAMPAGNE_DARK = 0x8E734C;

	private static final Long2ObjectOpenHashMap<Part> COARSE = new Long2ObjectOpenHashMap<>();
	private static final Long2ObjectOpenHashMap<Part> DETAIL = new Long2ObjectOpenHashMap<>();
	private static final Long2ObjectOpenHashMap<Part> FAR = new Long2ObjectOpenHashMap<>();

	private static double clock;
	/** Blocks descended: the simulated falling that carries the world past you. */
	private static double fallen;
	private static long lastNanos;
	/** Where the player is held while in the realm (null until entered). */
	private static final class_243[] HOLD = {null};
	private static boolean failed;
	/** The {@linkplain SolitudeBlink reveal} radius this frame, for light culling too. */
	private static float near;

	private SolitudeRealmFx() {}

	/** A built cell: its uploaded mesh (if any), its light segments and its glass panes. */
	private record Part(@Nullable SolitudeGl.Mesh mesh, List<float[]> lights, List<float[]> glass) {
		/**
		 * Only the uploaded mesh holds resources. The light and glass lists are plain arrays.
		 */
		void free() {
			if (mesh != null) mesh.free();
		}
	}

	/** Is the local player standing in the Realm right now? */
	public static boolean inRealm() {
		var level = class_310.method_1551().field_1687;
		return level != null && level.method_27983() == SolitudeRealm.LEVEL;
	}

	private static @Nullable ClientStrike strike() {
		for (var s : ClientStrikes.all()) {
			if (s.skill == Skill.SOLITUDE) return s;
		}
		return null;
	}

	private static float ease(float x) {
		x = class_3532.method_15363(x, 0, 1);
		return x * x * (3 - 2 * x);
	}

	/** The fall speed (blocks/s), following the Solitude strike's timeline. */
	private static float speed(@Nullable ClientStrike s) {
		return s == null ? 3.2f : speedAt(s.time(0));
	}

	private static float speedAt(float t) {
		float drift = 3.2f; // the resting drift speed
		// This follows the strike's timeline in seconds. Before 144 the ease is clamped, so speed
		// stays at 34. It then eases to 6 by 162, rises to 9 by 177, and reaches 12 at 183.
		if (t < 162) return class_3532.method_16439(ease((t - 144) / 18), 34, 6.0f);
		if (t < 177) return class_3532.method_16439(ease((t - 162) / 15), 6, 9.0f);
		if (t < 197.05f) return class_3532.method_16439(ease((t - 177) / 6), 9, 12.0f);
		// Speed holds at 12 from 183 to 197.05, then eases down to the drift speed by about 203.9
		// and stays there.
		return class_3532.method_16439(ease((t - 197.05f) / 6.849991f), 12, drift);
	}

	/** Where the descending world comes to rest after {@code seconds}. */
	static Vector3d restingPoint(double seconds) {
		return restingPoint(0, seconds);
	}

	/** Where the descending world comes to rest at {@code seconds}, with the part up to
	 * {@code done} already covered; the speed eases out to zero over the span. */
	static Vector3d restingPoint(double done, double seconds) {
		var s = strike();
		double f = fallen;
		float t0 = s == null ? 0 : s.time(0);
		double left = Math.max(0, seconds - done);
		// This integrates with the midpoint rule. With seconds = 6 and done = 0, that is 120 steps
		// of 0.05 s, each sampled at its centre.
		int n = 120;
		double dt = left / n;
		for (int i = 0; i < n; i++) {
			double tau = done + (i + 0.5) * dt;
			float v = s == null ? 3.2f : speedAt((float) (t0 + tau - done));
			// The speed is scaled by 1 - ease(tau/seconds), which tapers it to zero at seconds, so
			// the result is where the descent would stop. It starts from the current fallen value.
			f += v * (1 - ease((float) (tau / seconds))) * dt;
		}
		return new Vector3d(pathX(f), -f, pathZ(f));
	}

	/** The descending world's current velocity (blocks/s), along its drifting path. */
	public static Vector3f velocity() {
		double v = speed(strike());
		double f = fallen;
		// The sideways components are a central difference of the path over ±0.5 blocks of depth
		// (the change per block fallen), multiplied by the fall speed in blocks per second.
		return new Vector3f((float) ((pathX(f + 0.5) - pathX(f - 0.5)) * v), (float) -v,
				(float) ((pathZ(f + 0.5) - pathZ(f - 0.5)) * v));
	}

	/** The falling world's path: a slow sideways drift as a function of depth {@code f}. */
	private static double pathX(double f) {
		// The two sines add at most ±23 around 60, so the path alone stays within 37..83 in X (and
		// likewise in Z). That is inside the 16..104 column the shaft keeps clear.
		return 60 + 18 * Math.sin(f * 0.0105) + 5 * Math.sin(f * 0.031 + 1.3);
	}

	private static double pathZ(double f) {
		return 60 + 18 * Math.sin(f * 0.0083 + 2.1) + 5 * Math.sin(f * 0.027 + 0.4);
	}

	/**
	 * Per-tick: the realm's song, and the player held where they stood (no motion, not
	 * on ground, no fall distance, no flying). Outside the realm the cache is freed.
	 */
	public static void tick() {
		var mc = class_310.method_1551();
		var player = mc.field_1724;
		SolitudeSong.realm(inRealm() && player != null);
		if (!inRealm() || player == null) {
			HOLD[0] = null;
			if (!COARSE.isEmpty() || !DETAIL.isEmpty() || !FAR.isEmpty()) clear();
			return;
		}
		// A move beyond a squared distance of 64 (8 blocks) re-anchors the hold where the player
		// now is instead of pulling them back.
		if (HOLD[0] == null || HOLD[0].method_1025(player.method_19538()) > 64) HOLD[0] = player.method_19538();
		player.method_5814(HOLD[0].field_1352, HOLD[0].field_1351, HOLD[0].field_1350);
		player.method_18800(0, 0, 0);
		player.method_24830(false);
		player.method_38785();
		if (player.method_31549().field_7479) player.method_31549().field_7479 = false;
	}

	/** Free the cached realm. */
	public static void clear() {
		for (var p : COARSE.values()) p.free();
		for (var p : FAR.values()) p.free();
		FAR.clear();
		for (var p : DETAIL.values()) p.free();
		COARSE.clear();
		DETAIL.clear();
	}

	/** Draws the whole realm; on a failure it is turned off for good. */
	public static void draw(WorldCanvas c, float partialTick) {
		// failed is never reset here, so after one error the realm stays undrawn for the rest of
		// the session.
		if (failed || !inRealm()) return;
		try {
			drawRealm(c);
		} catch (RuntimeException e) {
			failed = true;
			clear();
			Downfall.LOGGER.error("DF-25's realm failed to draw; turning it off", e);
		}
	}

	private static long key(int x, int y, int z) {
		// Packs signed cell coordinates as 22 bits of x and 21 bits each of y and z, so x must
		// stay within ±2^21 and y, z within ±2^20 or keys wrap and collide. The coarse, detail and
		// far maps use the same packing on their own grids.
		return (x & 0x3FFFFFL) << 42 | (y & 0x1FFFFFL) << 21 | (z & 0x1FFFFFL);
	}

	/** Frees and removes every cached part more than one cell beyond the given reach. */
	private static void drop(Long2ObjectOpenHashMap<Part> parts, int bx, int by, int bz, int xz, int down, int up) {
		var it = parts.long2ObjectEntrySet().iterator();
		while (it.hasNext()) {
			var e = it.next();
			long k = e.getLongKey();
			// These shifts reverse key(): each field is moved to the top of the long and shifted
			// back arithmetically, which restores its sign. For example, y = -1 is stored as
			// 0x1FFFFF and comes back as -1.
			int px = (int) (k >> 42);
			int py = (int) (k << 22 >> 43);
			int pz = (int) (k << 43 >> 43);
			// A part is kept one cell beyond the reach, so a view that wobbles across a cell
			// border does not free and rebuild the same cells every frame.
			if (Math.abs(px - bx) > xz + 1 || Math.abs(pz - bz) > xz + 1 || py - by > up + 1 || by - py > down + 1) {
				e.getValue().free();
				it.remove();
			}
		}
	}

	/* DRAW */

	private static void drawRealm(WorldCanvas c) {
		long now = System.nanoTime();
		// The first frame advances nothing, and a long stall advances at most 0.1 s, so the world
		// never jumps far in one frame.
		double dt = lastNanos == 0 ? 0 : Math.min(0.1, (now - lastNanos) / 1e9);
		lastNanos = now;
		var s = strike();
		if (!class_310.method_1551().method_1493()) {
			// Pausing holds the world.
			fallen += speed(s) * dt * MemoryPlayer.speedScale();
			clock += dt;
		}
		// The player is carried DOWN with the world: the view sits at an absolute
		// point that descends, so the structures stream upward past them.
		double ex = pathX(fallen), ey = -fallen, ez = pathZ(fallen);
		var toward = MemoryPlayer.offset();
		ex += toward.x; ey += toward.y; ez += toward.z;
		// The eye's cell on the coarse grid. Floor rather than a cast keeps negative coordinates
		// in the right cell, since ey is negative.
		int bx = class_3532.method_15357(ex / L), by = class_3532.method_15357(ey / L), bz = class_3532.method_15357(ez / L);
		drop(COARSE, bx, by, bz, COARSE_XZ, COARSE_DOWN, COARSE_UP);
		drop(DETAIL, bx, by, bz, DETAIL_XZ, DETAIL_DOWN, DETAIL_UP);
		int fx = class_3532.method_15357(ex / FL), fy = class_3532.method_15357(ey / FL), fz = class_3532.method_15357(ez / FL);
		drop(FAR, fx, fy, fz, FAR_REACH, FAR_REACH, FAR_REACH);
		long budget = now + 6_000_000L; // cap new-cell builds at 6 ms of a frame

		c.lighting.sun(new Vector3f(0.22f, 1f, 0.14f), 0.9f, 0xFFD8A8)
				.fill(new Vector3f(-0.3f, -1f, -0.4f), 0.18f, 0x3A2818);
		c.lighting.ambient = 0.05f;
		// The wrap keeps the float clock small enough to stay precise however long the realm runs.
		c.lighting.clock = (float) (clock % 8192);
		// The reveal radius drives emission and culls near lights and glass.
		float reveal = SolitudeBlink.reveal();
		c.lighting.emission = reveal;
		near = reveal;

		MemoryPlayer.frame(c, ex, ey, ez, dt, velocity());

		var eye = class_310.method_1551().field_1773.method_19418().method_19326();
		var glass = new ArrayList<float[]>();

		// Detail cells first, walked as Chebyshev rings so a budget-limited frame fills
		// the cells nearest the player before the outer ones.
		for (int r = 0; r <= DETAIL_DOWN; r++)
		for (int y = by - DETAIL_DOWN; y <= by + DETAIL_UP; y++)
		for (int x = bx - DETAIL_XZ; x <= bx + DETAIL_XZ; x++)
		for (int z = bz - DETAIL_XZ; z <= bz + DETAIL_XZ; z++) {
			// Only cells at Chebyshev distance r pass in pass r. DETAIL_DOWN is the largest reach,
			// so passes 0..DETAIL_DOWN cover every detail cell.
			if (Math.max(Math.abs(x - bx), Math.max(Math.abs(z - bz), Math.abs(y - by))) != r) continue;
			long k = key(x, y, z);
			// Once the budget is spent, the remaining detail cells stay unbuilt until a later
			// frame.
			if (!DETAIL.containsKey(k) && System.nanoTime() < budget) DETAIL.put(k, build(x, y, z, 1));
		}

		// Then the coarse envelope, with each cell's detail drawn on top.
		for (int y = by - COARSE_DOWN; y <= by + COARSE_UP; y++)
		for (int x = bx - COARSE_XZ; x <= bx + COARSE_XZ; x++)
		for (int z = bz - COARSE_XZ; z <= bz + COARSE_XZ; z++) {
			long k = key(x, y, z);
			var part = COARSE.get(k);
			if (part == null) {
				// An unbuilt coarse cell draws nothing this frame and is retried next frame.
				if (System.nanoTime() > budget) continue;
				part = build(x, y, z, 0);
				COARSE.put(k, part);
			}
			drawPart(c, part, (float) (x * L - ex), (float) (y * L - ey), (float) (z * L - ez), 1, eye, glass);
			// Detail is drawn only inside this coarse loop, so a detail cell shows only under a
			// coarse cell that is already built.
			var detail = DETAIL.get(k);
			if (detail != null) drawPart(c, detail, (float) (x * L - ex), (float) (y * L - ey), (float) (z * L - ez), 1, eye, glass);
		}

		// The far lattice beyond.
		for (int y = fy - FAR_REACH; y <= fy + FAR_REACH; y++)
		for (int x = fx - FAR_REACH; x <= fx + FAR_REACH; x++)
		for (int z = fz - FAR_REACH; z <= fz + FAR_REACH; z++) {
			long k = key(x, y, z);
			var part = FAR.get(k);
			if (part == null) {
				if (System.nanoTime() > budget) continue;
				part = build(x, y, z, 2);
				FAR.put(k, part);
			}
			if (part.mesh() != null) {
				c.blockMesh(SolitudeGl.Kind.TESSERACT, part.mesh(),
						new Matrix4f().translate((float) (x * FL - ex), (float) (y * FL - ey), (float) (z * FL - ez)),
						new Vector4f(1, 1, 1, 3.5f));
			}
		}

		// The queued glass panes, drawn as additive quads.
		if (!glass.isEmpty()) {
			var vc = c.glow();
			for (float[] q : glass) {
				// The queued entry is the alpha followed by four corners, 13 floats in all, as
				// filled in by drawPart.
				int argb = Geo.argb(q[0], 0xD8B482);
				for (int i = 0; i < 4; i++) Geo.vertex(vc, q[1 + i * 3], q[2 + i * 3], q[3 + i * 3], argb);
			}
		}
	}

	/** One part at one cell origin: draw the mesh and its light beams, and queue its glass. */
	private static void drawPart(WorldCanvas c, Part part, float ox, float oy, float oz, float fog, class_243 eye, List<float[]> glass) {
		if (part.mesh() != null) {
			c.blockMesh(SolitudeGl.Kind.TESSERACT, part.mesh(),
					new Matrix4f().translate(ox, oy, oz), new Vector4f(1, 1, 1, fog));
		}
		for (float[] l : part.lights()) {
			float mx = ox + (l[0] + l[3]) * 0.5f, my = oy + (l[1] + l[4]) * 0.5f, mz = oz + (l[2] + l[5]) * 0.5f;
			float half = 0.5f * class_3532.method_15355((l[3] - l[0]) * (l[3] - l[0]) + (l[4] - l[1]) * (l[4] - l[1]) + (l[5] - l[2]) * (l[5] - l[2]));
			// Distance is taken from the camera, which sits at the origin here, to the segment's
			// midpoint, less half its length. A long beam passing close by is therefore not
			// dropped for having a far midpoint.
			float dist = Math.max(0, class_3532.method_15355(mx * mx + my * my + mz * mz) - half);
			if (dist > 150 || dist < near) continue;
			float k = 1 - dist / 150;
			// The beam takes absolute positions, so the camera-relative points are shifted back by
			// the eye.
			var start = new class_243(eye.field_1352 + ox + l[0], eye.field_1351 + oy + l[1], eye.field_1350 + oz + l[2]);
			var end = new class_243(eye.field_1352 + ox + l[3], eye.field_1351 + oy + l[4], eye.field_1350 + oz + l[5]);
			c.beam(start, end, 0.5f, Geo.argb(0.07f * k, 0xFFC888));
		}
		for (float[] g : part.glass()) {
			float mx = ox + g[0], my = oy + g[1], mz = oz + g[2];
			float dist = class_3532.method_15355(mx * mx + my * my + mz * mz);
			if (dist > 200 || dist < near) continue;
			float alpha = 0.07f * (1 - dist / 200);
			// Glass fades linearly from 0.07 at the reveal edge to 0 at 200 blocks.
			glass.add(new float[] {alpha,
					ox + g[3], oy + g[4], oz + g[5], ox + g[6], oy + g[7], oz + g[8],
					ox + g[9], oy + g[10], oz + g[11], ox + g[12], oy + g[13], oz + g[14]});
		}
	}

	/* BUILD */

	/** A deterministic value in [0, 1) from four integers. */
	private static float hash(int a, int b, int c, int k) {
		// The int arguments are widened to long before the multiplies. The final shifts and
		// multiplies mix the bits so that neighbouring cells give unrelated values. The k argument
		// separates independent draws taken for the same cell.
		long h = SEED ^ a * -7046029254386353131L ^ b * -4417276706812531889L ^ c * 1609587929392839161L
				^ k * 2870177450012600261L;
		h ^= h >>> 33;
		h *= -49064778989728563L;
		h ^= h >>> 33;
		h *= -4265267296055464877L;
		h ^= h >>> 33;
		// The top 24 bits over 2^24 give a value in [0, 1). A float holds 24 bits exactly, so the
		// result never rounds up to 1.
		return (h >>> 40) / (float) (1 << 24);
	}

	private static int seed(int a, int b, int c, int k) {
		// The result ranges from 0 to 999,999,999, so it always fits in an int and can be passed
		// back into hash as a coordinate.
		return (int) (hash(a, b, c, k) * 1_000_000_000);
	}

	private static int shade(int rgb, float k) {
		// Each channel is clamped on its own, so k above 1 (for example 1.05 for the glass)
		// saturates at 255 and never carries into the next channel.
		int r = Math.min(255, (int) ((rgb >> 16 & 0xFF) * k));
		int g = Math.min(255, (int) ((rgb >> 8 & 0xFF) * k));
		int b = Math.min(255, (int) ((rgb & 0xFF) * k));
		return r << 16 | g << 8 | b;
	}

	/**
	 * Indexed quad batch over the blockmesh builder, plus the light segments and glass
	 * panes gathered while building.
	 */
	private static final class Mesh {
		final SolitudeGl.Builder builder;
		final List<float[]> lights = new ArrayList<>();
		final List<float[]> glass = new ArrayList<>();
		/** The far cell's world offset for the band cull, or NaN when not a far cell. */
		float gx = Float.NaN, gz;
		/** Whether this mesh is the central shaft's, which keeps its band clear. */
		final boolean shaft;
		int vertex, count;
		int[] idx = new int[16384];

		Mesh(SolitudeGl.Builder builder, boolean shaft) {
			this.builder = builder;
			this.shaft = shaft;
		}

		/** Does the box stay out of the central shaft's column (16..104 in X and Z)? */
		boolean clear(float[] lo, float[] hi) {
			// A far cell tests its world position (cell offset plus local box), so any far cell
			// over the column is cut. Otherwise only the shaft mesh is tested, in its own local
			// coordinates.
			if (!Float.isNaN(gx)) return hi[0] + gx <= 16 || lo[0] + gx >= 104
					|| hi[2] + gz <= 16 || lo[2] + gz >= 104;
			return !shaft || hi[0] <= 16 || lo[0] >= 104 || hi[2] <= 16 || lo[2] >= 104;
		}

		/** A box along {@code axis}: four long faces plus (when {@code caps}) the two
		 * end faces. {@code glow} lowers the alpha byte to mark emission. */
		void bar(float[] lo, float[] hi, int axis, int rgb, float glow, boolean caps) {
			if (!clear(lo, hi)) return;
			// Glow is stored in the alpha byte: 0 gives 255, and 0.9 gives (int) 25.5 = 25.
			int argb = (int) (255 * (1 - class_3532.method_15363(glow, 0, 1))) << 24 | (rgb & 0xFFFFFF);
			for (int a = 0; a < 3; a++) {
				if (a == axis && !caps) continue;
				int b = (a + 1) % 3, c = (a + 2) % 3;
				// On side faces the texture U runs across the bar and V along its length. Cap
				// faces use axis b for U.
				int across = a == axis ? b : 3 - a - axis;
				for (int s = 0; s < 2; s++) {
					float fa = s == 0 ? lo[a] : hi[a];
					float[][] corners = {{lo[b], lo[c]}, {hi[b], lo[c]}, {hi[b], hi[c]}, {lo[b], hi[c]}};
					float[] n = new float[3];
					n[a] = s == 0 ? -1 : 1;
					for (float[] bc : corners) {
						float[] p = new float[3];
						p[a] = fa; p[b] = bc[0]; p[c] = bc[1];
						builder.method_22912(p[0], p[1], p[2]).method_22913(p[across], p[axis]).method_39415(argb).method_22914(n[0], n[1], n[2]);
					}
					// The index array doubles before a quad would overflow it. Each quad adds 4
					// vertices and 6 indices (two triangles).
					if (count + 6 > idx.length) idx = Arrays.copyOf(idx, idx.length * 2);
					int v = vertex;
					idx[count++] = v; idx[count++] = v + 1; idx[count++] = v + 2;
					idx[count++] = v; idx[count++] = v + 2; idx[count++] = v + 3;
					vertex += 4;
				}
			}
		}

		/** One opaque quad in the plane {@code z}, facing +Z. */
		void face(float x0, float y0, float x1, float y1, float z, int rgb) {
			int argb = 0xFF000000 | (rgb & 0xFFFFFF);
			float[][] corners = {{x0, y0}, {x1, y0}, {x1, y1}, {x0, y1}};
			for (float[] q : corners) {
				builder.method_22912(q[0], q[1], z).method_22913(q[0], q[1]).method_39415(argb).method_22914(0, 0, 1);
			}
			if (count + 6 > idx.length) idx = Arrays.copyOf(idx, idx.length * 2);
			int v = vertex;
			idx[count++] = v; idx[count++] = v + 1; idx[count++] = v + 2;
			idx[count++] = v; idx[count++] = v + 2; idx[count++] = v + 3;
			vertex += 4;
		}

		/** A light segment, kept only when it stays clear of the shaft. */
		void light(float x0, float y0, float z0, float x1, float y1, float z1) {
			float[] lo = {Math.min(x0, x1) - 0.1f, Math.min(y0, y1) - 0.1f, Math.min(z0, z1) - 0.1f};
			float[] hi = {Math.max(x0, x1) + 0.1f, Math.max(y0, y1) + 0.1f, Math.max(z0, z1) + 0.1f};
			if (clear(lo, hi)) lights.add(new float[] {x0, y0, z0, x1, y1, z1});
		}
	}

	/** A bundle along {@code axis}: plates separated by gaps of varying width, now and
	 * then a champagne one, and sometimes a lit strip along one face. */
	private static void bundle(Mesh m, int axis, float c1, float c2, float from, float to, float w, float d, float plate, int seed) {
		int o1 = (axis + 1) % 3, o2 = (axis + 2) % 3;
		int tone = METAL[(int) (hash(seed, 0, 0, 1) * METAL.length) % METAL.length];
		int n = 0;
		float t, gap;
		// Plates are laid across o1 from one edge of the bundle width to the other, at most 80 of
		// them. The 0.05 margin stops a final sliver plate.
		for (float x = c1 - w * 0.5f; x < c1 + w * 0.5f - 0.05f && n < 80; x += t + gap, n++) {
			t = plate * (0.45f + hash(seed, n, 1, 2));
			gap = plate * (0.2f + 0.9f * hash(seed, n, 2, 2)); // the exposed gap
			float dd = d * (0.45f + 0.55f * hash(seed, n, 3, 2));
			float off = (hash(seed, n, 4, 2) - 0.5f) * (d - dd);
			float[] lo = new float[3], hi = new float[3];
			lo[axis] = from; hi[axis] = to;
			lo[o1] = x; hi[o1] = Math.min(x + t, c1 + w * 0.5f);
			lo[o2] = c2 - dd * 0.5f + off; hi[o2] = c2 + dd * 0.5f + off;
			float pick = hash(seed, n, 5, 2);
			// About 8% of plates are champagne and 10% dark champagne. The rest take the bundle's
			// tone at 0.75 to 1.25 brightness.
			int rgb = pick < 0.08f ? CHAMPAGNE : pick < 0.18f ? CHAMPAGNE_DARK : shade(tone, 0.75f + 0.5f * hash(seed, n, 6, 2));
			m.bar(lo, hi, axis, rgb, 0, true);
		}
		// One emissive strip per bundle at most, not one per plate.
		if (hash(seed, 0, 7, 3) < 0.4f) {
			float at = c1 + (hash(seed, 0, 8, 3) - 0.5f) * w * 0.7f;
			float[] lo = new float[3], hi = new float[3];
			lo[axis] = from; hi[axis] = to;
			lo[o1] = at - 0.05f; hi[o1] = at + 0.05f;
			// The strip sits on the +o2 face of the bundle's full depth d, so no plate (each at
			// most d deep after its offset) covers it.
			lo[o2] = c2 + d * 0.5f; hi[o2] = c2 + d * 0.5f + 0.06f;
			m.bar(lo, hi, axis, 0xFFE6C0, 0.9f, false);
			// Its light sits just outside the strip's face.
			float[] p0 = new float[3], p1 = new float[3];
			p0[axis] = from; p1[axis] = to;
			p0[o1] = p1[o1] = at;
			p0[o2] = p1[o2] = c2 + d * 0.5f + 0.1f;
			m.light(p0[0], p0[1], p0[2], p1[0], p1[1], p1[2]);
		}
	}

	/** A framed wall at {@code p} along normal axis {@code na}: either a glass pane, or
	 * slats of varying depth with the occasional bright strip. */
	private static void wall(Mesh m, int na, float p, int sa, int st, float s0, float s1, float t0, float t1, int seed) {
		float[] lo = new float[3], hi = new float[3];
		int tone = METAL[(int) (hash(seed, 1, 0, 4) * METAL.length) % METAL.length];
		// Frame members are 0.2 deeper than the slats' maximum depth, so the frame always stands
		// proud.
		float depth = 0.3f + 1.2f * hash(seed, 1, 1, 4);
		// The frame: four members around the opening.
		float f = 0.3f;
		for (int e = 0; e < 4; e++) {
			lo[na] = p; hi[na] = p + depth + 0.2f;
			if (e < 2) {
				lo[sa] = s0; hi[sa] = s1;
				lo[st] = e == 0 ? t0 : t1 - f; hi[st] = lo[st] + f;
				m.bar(lo, hi, sa, shade(tone, 0.8f), 0, true);
			} else {
				lo[st] = t0; hi[st] = t1;
				lo[sa] = e == 2 ? s0 : s1 - f; hi[sa] = lo[sa] + f;
				m.bar(lo, hi, st, shade(tone, 0.8f), 0, true);
			}
		}
		// Or a glass pane instead of slats: its center and four corners are queued
		// for the additive glass pass.
		if (hash(seed, 1, 2, 4) < 0.14f) {
			// The pane sits at mid-depth, inset by the frame width f. Its bounds come from the
			// diagonal corners q[0] and q[2].
			float[][] q = new float[4][3];
			float[][] corners = {{s0 + f, t0 + f}, {s1 - f, t0 + f}, {s1 - f, t1 - f}, {s0 + f, t1 - f}};
			for (int i = 0; i < 4; i++) {
				q[i][na] = p + depth * 0.5f; q[i][sa] = corners[i][0]; q[i][st] = corners[i][1];
			}
			var g = new float[15];
			for (int i = 0; i < 4; i++) { g[3 + i * 3] = q[i][0]; g[4 + i * 3] = q[i][1]; g[5 + i * 3] = q[i][2]; }
			float[] glo = {Math.min(q[0][0], q[2][0]), Math.min(q[0][1], q[2][1]), Math.min(q[0][2], q[2][2])};
			float[] ghi = {Math.max(q[0][0], q[2][0]), Math.max(q[0][1], q[2][1]), Math.max(q[0][2], q[2][2])};
			if (m.clear(glo, ghi)) {
				g[0] = (q[0][0] + q[2][0]) * 0.5f; g[1] = (q[0][1] + q[2][1]) * 0.5f; g[2] = (q[0][2] + q[2][2]) * 0.5f;
				m.glass.add(g);
			}
			// A glass wall gets no slats, even when its pane was dropped for crossing the shaft.
			return;
		}
		int n = 0;
		float pitch = 0.3f + 0.7f * hash(seed, 1, 3, 4);
		// There are at most 120 slats, spaced by pitch. The last slat is clipped to the inner edge
		// of the frame.
		for (float pos = t0 + f + 0.15f; pos < t1 - f - 0.1f && n < 120; pos += pitch, n++) {
			float th = pitch * (0.25f + 0.45f * hash(seed, n, 4, 4));
			float dd = depth * (0.35f + 0.65f * hash(seed, n, 5, 4));
			lo[na] = p; hi[na] = p + dd;
			lo[sa] = s0 + f; hi[sa] = s1 - f;
			lo[st] = pos; hi[st] = Math.min(pos + th, t1 - f);
			float pick = hash(seed, n, 6, 4);
			// About 2.5% of slats are lit strips, each with a light just in front of its face at
			// mid-height.
			if (pick < 0.025f) {
				m.bar(lo, hi, sa, 0xFFE6C0, 0.85f, false);
				float mid = (lo[st] + hi[st]) * 0.5f;
				float[] a = new float[3], b = new float[3];
				a[na] = b[na] = p + dd + 0.05f; a[sa] = lo[sa]; b[sa] = hi[sa]; b[st] = mid; a[st] = mid;
				m.light(a[0], a[1], a[2], b[0], b[1], b[2]);
			} else {
				int rgb = pick < 0.1f ? CHAMPAGNE : pick < 0.2f ? CHAMPAGNE_DARK : shade(tone, 0.7f + 0.6f * hash(seed, n, 7, 4));
				m.bar(lo, hi, sa, rgb, 0, false);
			}
		}
	}

	/** Telescoping frames over one wall patch: nested rings stepping inward and back. */
	private static void frames(Mesh m, int na, float p, int a1, int a2, float u0, float u1, float v0, float v1, int seed) {
		frames(m, na, p, a1, a2, u0, u1, v0, v1, seed, 1);
	}

	private static void frames(Mesh m, int na, float p, int a1, int a2, float u0, float u1, float v0, float v1, int seed, float sc) {
		int tone = METAL[(int) (hash(seed, 2, 0, 5) * METAL.length) % METAL.length];
		// This yields 3 to 5 rings. Each ring steps 2.6·sc further inward and 1.6·sc further back.
		int rings = 3 + (int) (hash(seed, 2, 1, 5) * 3);
		for (int q = 0; q < rings; q++) {
			float in = (1.5f + q * 2.6f) * sc, back = q * 1.6f * sc, t = 0.35f * sc;
			float x0 = u0 + in, x1 = u1 - in, y0 = v0 + in, y1 = v1 - in;
			// Stops once the opening would be narrower than 2·sc, so small patches get fewer rings
			// than requested.
			if (x1 - x0 < 2 * sc || y1 - y0 < 2 * sc) break;
			int rgb = q == rings - 1 && hash(seed, 2, 2, 5) < 0.5f ? CHAMPAGNE : shade(tone, 0.8f + 0.12f * q);
			for (int e = 0; e < 4; e++) {
				float[] lo = new float[3], hi = new float[3];
				lo[na] = p + back; hi[na] = p + back + 0.45f * sc;
				if (e < 2) {
					lo[a1] = x0; hi[a1] = x1;
					lo[a2] = e == 0 ? y0 : y1 - t; hi[a2] = lo[a2] + t;
					m.bar(lo, hi, a1, rgb, 0, true);
				} else {
					lo[a2] = y0; hi[a2] = y1;
					lo[a1] = e == 2 ? x0 : x1 - t; hi[a1] = lo[a1] + t;
					m.bar(lo, hi, a2, rgb, 0, true);
				}
			}
			// The innermost ring sometimes carries a lit strip along its lower member.
			if (q == rings - 1 && hash(seed, 2, 3, 5) < 0.6f) {
				float[] a = new float[3], b = new float[3];
				a[na] = b[na] = p + back + 0.5f;
				a[a1] = x0; b[a1] = x1; a[a2] = b[a2] = y0 + t + 0.05f;
				float[] lo = {Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.min(a[2], b[2])};
				float[] hi = {Math.max(a[0], b[0]) + 0.06f, Math.max(a[1], b[1]) + 0.06f, Math.max(a[2], b[2]) + 0.06f};
				m.bar(lo, hi, a1, 0xFFE6C0, 0.9f, false);
				m.light(a[0], a[1], a[2], b[0], b[1], b[2]);
			}
		}
	}

	/** A memory cell: its body, the window frame, and the window glass as separate parts. */
	static final class Cell {
		final Part body;
		final Part frame;
		final Part glass;
		Cell(Part body, Part frame, Part glass) {
			this.body = body;
			this.frame = frame;
			this.glass = glass;
		}
		void free() {
			body.free();
			frame.free();
			glass.free();
		}
	}

	/** Builds a box room of half-size {@code hw} x {@code hh} and the given depth behind
	 * the plane z = 0, with a window opening of half-size {@code ww} x {@code wh}. */
	static Cell memoryCell(float hw, float hh, float depth, float ww, float wh, int seed) {
		int tone = METAL[(int) (hash(seed, 9, 0, 1) * METAL.length) % METAL.length];
		int dark = shade(tone, 0.8f);
		Mesh m = new Mesh(new SolitudeGl.Builder(262144), false);
		float t = 0.5f;
		// The four bars frame the window opening in the wall plane, spanning z from -t to 0. The
		// wall patches below leave a 0.7 gap around the opening for the window frame.
		m.bar(new float[] {-hw - t, -hh - t, -t}, new float[] {-ww, hh + t, 0}, 1, dark, 0, true);
		m.bar(new float[] {ww, -hh - t, -t}, new float[] {hw + t, hh + t, 0}, 1, dark, 0, true);
		m.bar(new float[] {-ww, wh, -t}, new float[] {ww, hh + t, 0}, 1, dark, 0, true);
		m.bar(new float[] {-ww, -hh - t, -t}, new float[] {ww, -wh, 0}, 1, dark, 0, true);
		// The near wall, in four parts around the window.
		wall(m, 2, 0, 1, 0, -hh, hh, -hw, -ww - 0.7f, seed + 1);
		wall(m, 2, 0, 1, 0, -hh, hh, ww + 0.7f, hw, seed + 2);
		wall(m, 2, 0, 1, 0, wh + 0.7f, hh, -ww - 0.7f, ww + 0.7f, seed + 3);
		wall(m, 2, 0, 1, 0, -hh, -wh - 0.7f, -ww - 0.7f, ww + 0.7f, seed + 4);
		m.bar(new float[] {-hw - t, -hh - t, -depth - t}, new float[] {hw + t, hh + t, -depth}, 1, shade(tone, 0.7f), 0, true);
		m.bar(new float[] {-hw - t, -hh - t, -depth - t}, new float[] {-hw, hh + t, -t}, 1, shade(tone, 0.75f), 0, true);
		m.bar(new float[] {hw, -hh - t, -depth - t}, new float[] {hw + t, hh + t, -t}, 1, shade(tone, 0.75f), 0, true);
		m.bar(new float[] {-hw - t, hh, -depth - t}, new float[] {hw + t, hh + t, -t}, 2, shade(tone, 0.65f), 0, true);
		m.bar(new float[] {-hw - t, -hh - t, -depth - t}, new float[] {hw + t, -hh, -t}, 2, shade(tone, 0.65f), 0, true);
		// A bundle running up each side of the cell.
		bundle(m, 1, 0.4f, -hw - 0.9f, -hh - 1.0f, hh + 1.0f, 0.8f, 1.6f, 0.18f, seed + 5);
		bundle(m, 1, 0.4f, hw + 0.9f, -hh - 1.0f, hh + 1.0f, 0.8f, 1.6f, 0.18f, seed + 6);
		Part body = upload(m);
		// The window frame: four dark champagne bars around the opening, plus a lit lip
		// along its top and bottom.
		Mesh f = new Mesh(new SolitudeGl.Builder(16384), false);
		float b = 0.4f;
		f.bar(new float[] {-ww - b, wh, -0.6f}, new float[] {ww + b, wh + b, 0.45f}, 0, CHAMPAGNE_DARK, 0, true);
		f.bar(new float[] {-ww - b, -wh - b, -0.6f}, new float[] {ww + b, -wh, 0.45f}, 0, CHAMPAGNE_DARK, 0, true);
		f.bar(new float[] {-ww - b, -wh, -0.6f}, new float[] {-ww, wh, 0.45f}, 1, CHAMPAGNE_DARK, 0, true);
		f.bar(new float[] {ww, -wh, -0.6f}, new float[] {ww + b, wh, 0.45f}, 1, CHAMPAGNE_DARK, 0, true);
		f.bar(new float[] {-ww, wh - 0.08f, 0}, new float[] {ww, wh, 0.12f}, 0, 0xFFE6C0, 0.85f, false);
		f.bar(new float[] {-ww, -wh, 0}, new float[] {ww, -wh + 0.08f, 0.12f}, 0, 0xFFE6C0, 0.85f, false);
		Part frame = upload(f);
		// The glass: one face filling the opening, just behind the wall plane.
		Mesh g = new Mesh(new SolitudeGl.Builder(1024), false);
		g.face(-ww, -wh, ww, wh, -0.25f, shade(tone, 1.05f));
		Part glass = upload(g);
		return new Cell(body, frame, glass);
	}

	static void drawCell(WorldCanvas c, Cell cell, Matrix4f model, float there, float see, float pulse) {
		// While the cell is not fully there, its parts draw with a raised fog value.
		float fog = there < 0.999f ? 10.0f + Math.max(0, there) : 1;
		var body = cell.body;
		if (body.mesh() != null)
			c.blockMesh(SolitudeGl.Kind.TESSERACT, body.mesh(), model,
					new Vector4f(1, 1, 1, fog));
		// The frame brightens with {@code pulse}.
		var frame = cell.frame;
		if (frame.mesh() != null)
			c.blockMesh(SolitudeGl.Kind.TESSERACT, frame.mesh(), model,
					new Vector4f(1 + 1.8f * pulse, 1 + 1.4f * pulse, 1 + 0.9f * pulse, fog));
		var glass = cell.glass;
		if (glass.mesh() != null) {
			// Any see value at or below 0 falls back to the solid face. The WINDOW path's alpha
			// therefore stays below zero, at no more than -0.001.
			if (there < 0.999f || see <= 0) {
				// Not fully there, or nothing to see: the glass draws as a solid face.
				c.blockMesh(SolitudeGl.Kind.TESSERACT, glass.mesh(), model,
						new Vector4f(1, 1, 1, fog));
			} else {
				// Fully there: a window pane, its visibility passed as a negative alpha.
				c.blockMesh(SolitudeGl.Kind.WINDOW, glass.mesh(), model,
						new Vector4f(1, 1, 1, -(0.001f + see)));
			}
		}
	}

	/**
	 * This is shared by coarse and fine, so a cavity is empty at both levels. The floorDiv
	 * grouping also holds for negative indices.
	 */
	private static boolean cavity(int i, int j, int k) {
		// Empty cells come in 3x2x3 blocks of cells.
		return hash(Math.floorDiv(i, 3), Math.floorDiv(j, 2), Math.floorDiv(k, 3), 2) < 0.17f;
	}

	/** Builds one cell: mode 0 coarse, 1 detail, 2 far. */
	private static Part build(int i, int j, int k, int mode) {
		boolean detail = mode == 1;
		boolean shaft = i == 0 && k == 0;
		// A detail builder starts with 2 << 20 (2,097,152) capacity, the others with 1 << 16
		// (65,536). Only the coarse and detail meshes of column i = 0, k = 0 keep the shaft clear
		// this way.
		var m = new Mesh(new SolitudeGl.Builder(detail ? 2 << 20 : 1 << 16), shaft && mode != 2);
		// Far cells clip against the column through gx/gz in world space, since a far cell is
		// larger than the shaft cell.
		if (mode == 2) { m.gx = i * FL; m.gz = k * FL; far(m, i, j, k); }
		else if (detail) fine(m, i, j, k);
		else coarse(m, i, j, k, shaft);
		return upload(m);
	}

	private static Part upload(Mesh m) {
		return new Part(m.builder.upload(m.idx, m.count), m.lights, m.glass);
	}

	/** The coarse city: bundles whose size and placement come from the cell's hash. The
	 * shaft cells keep only the through-bundles. */
	private static void coarse(Mesh m, int i, int j, int k, boolean shaft) {
		if (cavity(i, j, k)) {
			// An empty cell sometimes holds one vertical lit strip.
			if (!shaft && hash(i, j, k, 30) < 0.25f) {
				float x = L * (0.2f + 0.6f * hash(i, j, k, 31));
				float z = L * (0.2f + 0.6f * hash(i, j, k, 32));
				m.bar(new float[] {x - 0.08f, 0, z - 0.08f}, new float[] {x + 0.08f, L, z + 0.08f}, 1, 0xFFE6C0, 0.9f, false);
				m.light(x, 0, z, x, L, z);
			}
			return;
		}
		// Cells at i and k in {0, 1} share the corner edge at x = z = 120, next to the shaft's
		// column.
		boolean corner = (i == 0 || i == 1) && (k == 0 || k == 1);
		float big = hash(i, j, k, 3);
		// Bundle width is 14 for 30% of cells, 9 for 40% and 5 for 30%. Depth is 0.45 to 0.85 of
		// the width.
		float w = big < 0.3f ? 14 : big < 0.7f ? 9 : 5;
		float d = w * (0.45f + 0.4f * hash(i, j, k, 4));
		// Bundles along the cell's corner edges, more likely near the origin.
		if (hash(i, j, k, 5) < (corner ? 0.88f : 0.62f))
			bundle(m, 1, 0, 0, 0, L, w, d, 0.55f, seed(i, j, k, 10));
		if (hash(i, j, k, 6) < 0.55f)
			bundle(m, 0, 0, 0, 0, L, d, w * 0.8f, 0.55f, seed(i, j, k, 11));
		if (hash(i, j, k, 7) < 0.55f)
			bundle(m, 2, 0, 0, 0, L, w * 0.8f, d, 0.55f, seed(i, j, k, 12));
		if (shaft) return;

		// Thinner bundles crossing the cell along each axis.
		for (int a = 0; a < 3; a++) {
			if (hash(i, j, k, 13 + a) < 0.3f) {
				// The crossing bundles sit at a quarter, half or three-quarter line of the cell,
				// never on its faces.
				float c1 = L * (hash(i, j, k, 16 + a) < 0.5f ? 0.5f : 0.25f);
				float c2 = L * (hash(i, j, k, 19 + a) < 0.5f ? 0.5f : 0.75f);
				bundle(m, a, c1, c2, 0, L, w * 0.55f, d * 0.55f, 0.4f, seed(i, j, k, 22 + a));
			}
		}
		// Sometimes one big block-like bundle of partial length somewhere inside.
		if (hash(i, j, k, 25) < 0.35f) {
			int a = (int) (hash(i, j, k, 26) * 3) % 3;
			float len = L * (0.35f + 0.55f * hash(i, j, k, 27));
			float start = (L - len) * hash(i, j, k, 28);
			float cw = 10 + 22 * hash(i, j, k, 29);
			float cd = 6 + 14 * hash(i, j, k, 33);
			// The centre is chosen so the block stays at least 4 blocks inside the cell faces,
			// across its full width and depth.
			float c1 = cw * 0.5f + 4 + (L - cw - 8) * hash(i, j, k, 34);
			float c2 = cd * 0.5f + 4 + (L - cd - 8) * hash(i, j, k, 35);
			bundle(m, a, c1, c2, start, start + len, cw, cd, 0.7f, seed(i, j, k, 36));
		}
	}

	/** The detail field: each coarse cell split into 4x4x4 sub-cells with thin bundles,
	 * walls, floors and frames. */
	private static void fine(Mesh m, int i, int j, int k) {
		if (cavity(i, j, k)) return;
		int n = 4; // detail cubes per coarse edge
		for (int a = 0; a < n; a++) for (int b = 0; b < n; b++) for (int c = 0; c < n; c++) {
			// Sub-cell hash coordinates form a grid four times finer, so every sub-cell draws
			// independently of its neighbours and of the coarse cell.
			int ci = i * n + a, cj = j * n + b, ck = k * n + c;
			float x0 = a * (L / n), y0 = b * (L / n), z0 = c * (L / n);
			for (int ax = 0; ax < 3; ax++) {
				if ((a | b | c) == 0 && ax == 1) continue; // the corner's vertical edge is left to the coarse cell
				if (hash(ci, cj, ck, 40 + ax) < 0.2f) {
					float rw = 1 + 2 * hash(ci, cj, ck, 43 + ax);
					float rd = 0.6f + 1.6f * hash(ci, cj, ck, 46 + ax);
					float c1 = ax == 0 ? y0 : ax == 1 ? z0 : x0;
					float c2 = ax == 0 ? z0 : ax == 1 ? x0 : y0;
					float from = (ax == 0 ? x0 : ax == 1 ? y0 : z0);
					bundle(m, ax, c1, c2, from, from + L / n, rw, rd, 0.2f, seed(ci, cj, ck, 49 + ax));
				}
			}
			// Walls on the sub-cell's X and Z faces, slats running either way.
			if (hash(ci, cj, ck, 52) < 0.24f) {
				boolean along = hash(ci, cj, ck, 53) < 0.5f;
				wall(m, 0, x0, along ? 1 : 2, along ? 2 : 1, along ? y0 : z0, along ? y0 + L / n : z0 + L / n,
						along ? z0 : y0, along ? z0 + L / n : y0 + L / n, seed(ci, cj, ck, 54));
			}
			if (hash(ci, cj, ck, 55) < 0.24f) {
				boolean along = hash(ci, cj, ck, 56) < 0.5f;
				wall(m, 2, z0, along ? 1 : 0, along ? 0 : 1, along ? y0 : x0, along ? y0 + L / n : x0 + L / n,
						along ? x0 : y0, along ? x0 + L / n : y0 + L / n, seed(ci, cj, ck, 57));
			}
			// Floors on the sub-cell's bottom face.
			if (hash(ci, cj, ck, 58) < 0.07f) {
				wall(m, 1, y0, 0, 2, x0, x0 + L / n, z0, z0 + L / n, seed(ci, cj, ck, 59));
			}
			// Telescoping frames on an X or Z face.
			if (hash(ci, cj, ck, 60) < 0.08f) {
				if (hash(ci, cj, ck, 61) < 0.5f)
					frames(m, 0, x0, 1, 2, y0, y0 + L / n, z0, z0 + L / n, seed(ci, cj, ck, 62));
				else
					frames(m, 2, z0, 0, 1, x0, x0 + L / n, y0, y0 + L / n, seed(ci, cj, ck, 63));
			}
		}
	}

	/** The far lattice: long bundles and lit rails on a 4x4 grid per axis, plus a few
	 * giant telescoping frames. */
	private static void far(Mesh m, int i, int j, int k) {
		int n = 4;
		for (int a = 0; a < 3; a++) {
			int o1 = (a + 1) % 3, o2 = (a + 2) % 3;
			for (int p = 0; p < n; p++) for (int q = 0; q < n; q++) {
				// a < 3 and p, q < 4 are all below 7, so these coordinates are unique per cell,
				// axis and grid line.
				int hi0 = i * 7 + a, hj = j * 7 + p, hk = k * 7 + q;
				float h = hash(hi0, hj, hk, 70);
				// FL / n = 120 = L, so the far lattice lines up with the coarse cell edges.
				float c1 = p * (FL / n), c2 = q * (FL / n);
				if (h < 0.32f) {
					float w = 4 + 9 * hash(hi0, hj, hk, 71), d = w * (0.5f + 0.4f * hash(hi0, hj, hk, 72));
					bundle(m, a, c1, c2, 0, FL, w, d, w / 3.2f, seed(hi0, hj, hk, 73));
				} else if (h < 0.44f) {
					// A single lit rail.
					float[] lo = new float[3], hi = new float[3];
					lo[a] = 0; hi[a] = FL; lo[o1] = c1 - 0.2f; hi[o1] = c1 + 0.2f; lo[o2] = c2 - 0.2f; hi[o2] = c2 + 0.2f;
					m.bar(lo, hi, a, 0xFFE6C0, 0.9f, false);
				}
				// These thin bundles are offset by L/2 from the grid line, halfway between two
				// coarse edges.
				if (hash(hi0, hj, hk, 74) < 0.2f)
					bundle(m, a, c1 + L / 2, c2 + L / 2, 0, FL, 2.5f, 1.8f, 0.8f, seed(hi0, hj, hk, 75));
			}
		}
		for (int f = 0; f < 3; f++) {
			if (hash(i, j, k, 80 + f) < 0.55f) {
				int na = (int) (hash(i, j, k, 83 + f) * 3) % 3;
				int a1 = (na + 1) % 3, a2 = (na + 2) % 3;
				float size = 80 + 200 * hash(i, j, k, 86 + f);
				float cu = size * 0.5f + (FL - size) * hash(i, j, k, 89 + f);
				float cv = size * 0.5f + (FL - size) * hash(i, j, k, 92 + f);
				float p = FL * hash(i, j, k, 95 + f);
				// The scale is size/40, so 2 to 7. Ring insets and depths grow with the frame
				// while keeping its proportions.
				frames(m, na, p, a1, a2, cu - size * 0.5f, cu + size * 0.5f, cv - size * 0.5f, cv + size * 0.5f, seed(i, j, k, 98 + f), size / 40);
			}
		}
	}
}
