package com.ralrania.client.solitude;

import com.ralrania.Downfall;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.strike.solitude.SolitudeLand;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2464;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_638;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * The near land that lifts off.
 *
 * Pieces of land close to the player are captured from the client's blocks
 * shortly before they lift, meshed, and then flown into the hole along
 * closed-form paths (SolitudeLand.travel / intoHole / turn).
 */
public final class SolitudeFragments {
	/** Fragments meshed per frame at most. */
	private static final int BUILDS_PER_FRAME = 3;
	/** Quad cap for one fragment mesh. */
	private static final int MAX_QUADS = 60000;
	/** How far ahead of a piece's lift time to mesh it. */
	private static final float LEAD = 16.0F;

	/**
	 * One per piece key; kept even when empty or stayed, so read never captures the same piece
	 * twice.
	 */
	private static final class Fragment {
		final SolitudeLand.Piece piece;
		@Nullable SolitudeMesher.Mesh mesh;
		final Vector3d pivot = new Vector3d();
		/** Block checked shortly after lift; if it is still there, the piece stayed. */
		@Nullable class_2338 witness;
		boolean stayed;
		boolean empty;

		Fragment(SolitudeLand.Piece piece) {
			this.piece = piece;
		}

		void free() {
			if (mesh != null) {
				mesh.free();
				mesh = null;
			}
		}
	}

	private static final Long2ObjectOpenHashMap<Fragment> FRAGMENTS = new Long2ObjectOpenHashMap<>();
	/**
	 * Id of the strike the map belongs to; -1 after clear.
	 */
	private static int strike = -1;
	private static boolean failed;

	private SolitudeFragments() {}

	/** Free every fragment and forget the strike. */
	public static void clear() {
		for (Fragment f : FRAGMENTS.values()) f.free();
		FRAGMENTS.clear();
		strike = -1;
	}

	/**
	 * Capture the pieces about to lift near the player into fragments, then
	 * draw them all. Turns itself off for good on the first failure.
	 */
	public static void draw(WorldCanvas c, ClientStrike s, float t) {
		if (failed) return;
		if (strike != s.id) {
			clear();
			strike = s.id;
		}
		// Before 61.5 fragments are kept; after 132 they are freed once.
		if (t < 61.5F || t > 132.0F) {
			if (!FRAGMENTS.isEmpty() && t > 132.0F) {
				clear();
				// clear reset the id, so it is set again to avoid clearing on every later frame.
				strike = s.id;
			}
			return;
		}

		try {
			read(s, t);
			fly(c, s, t);
		} catch (RuntimeException e) {
			failed = true;
			clear();
			Downfall.LOGGER.error("DF-25's flying land failed; turning it off", e);
		}
	}

	private static void read(ClientStrike s, float t) {
		class_310 mc = class_310.method_1551();
		class_638 level = mc.field_1687;
		if (level == null) return;

		class_243 eye = mc.field_1773.method_19418().method_19326();
		// ceil(176 / 24) + 1 = 9, so 19 x 19 pieces of 24 blocks are checked.
		int span = class_3532.method_15386(OUT_NEAR / SolitudeLand.CELL) + 1;
		int pi = class_3532.method_15357(eye.field_1352 / SolitudeLand.CELL);
		int pj = class_3532.method_15357(eye.field_1350 / SolitudeLand.CELL);

		List<SolitudeLand.Piece> due = new ArrayList<>();
		for (int i = pi - span; i <= pi + span; i++) {
			for (int j = pj - span; j <= pj + span; j++) {
				long key = SolitudeLand.key(i, j);
				if (FRAGMENTS.containsKey(key)) continue;

				SolitudeLand.Piece p = SolitudeLand.piece(s.seed, i, j);
				if (p.stays()) continue;
				// A piece lifting within 0.15 s is too close to capture; one beyond LEAD waits for
				// a later frame.
				if (p.lift() < t + 0.15F) continue;
				if (p.lift() > t + LEAD) continue;

				double dx = p.sx() - eye.field_1352;
				double dz = p.sz() - eye.field_1350;
				if (dx * dx + dz * dz > OUT_NEAR * OUT_NEAR) continue;

				due.add(p);
			}
		}
		// earliest lift first
		due.sort((a, b) -> Float.compare(a.lift(), b.lift()));

		long start = System.nanoTime();
		// At most three meshes per frame, and the 4 ms limit is checked only after the first, so
		// one is always built; the rest come next frame.
		for (int k = 0; k < Math.min(BUILDS_PER_FRAME, due.size()); k++) {
			if (k > 0 && System.nanoTime() - start > 4_000_000L) break; // hard 4ms cap
			SolitudeLand.Piece p = due.get(k);
			Fragment f = new Fragment(p);
			build(level, s.seed, f);
			FRAGMENTS.put(p.key(), f);
		}
	}

	private static final float OUT_NEAR = 176.0F;

	private static void build(class_638 level, long seed, Fragment f) {
		SolitudeLand.Piece p = f.piece;
		int sx = class_3532.method_15357(p.sx());
		int sz = class_3532.method_15357(p.sz());

		// capture only from loaded chunks
		if (!level.method_8393(sx >> 4, sz >> 4)) {
			f.empty = true;
			return;
		}

		int top = level.method_8624(class_2902.class_2903.field_13202, sx, sz);
		int ground = SolitudeLand.ground(level, sx, sz, top, level.method_31607());
		int floor = ground - p.depth();
		long key = p.key();
		// ceil(40.8) = 41, wider than a 24-block piece because cellAt cells are not square.
		int reach = class_3532.method_15386(SolitudeLand.CELL * 1.7F);

		Long2ObjectOpenHashMap<class_2680> blocks = new Long2ObjectOpenHashMap<>();
		class_2338.class_2339 at = new class_2338.class_2339();
		double px = 0, py = 0, pz = 0;
		for (int x = sx - reach; x <= sx + reach; x++) {
			for (int z = sz - reach; z <= sz + reach; z++) {
				if (!level.method_8393(x >> 4, z >> 4)) continue;
				if (SolitudeLand.cellAt(seed, x, z) != key) continue;
				int colTop = level.method_8624(class_2902.class_2903.field_13202, x, z) - 1;
				for (int y = floor; y <= colTop; y++) {
					at.method_10103(x, y, z);
					class_2680 state = level.method_8320(at);
					// Only non-air blocks of a single render type are captured.
					if (state.method_26215() || state.method_26217() != class_2464.field_11458) continue;
					blocks.put(at.method_10063(), state);
					px += x;
					py += y;
					pz += z;
				}
			}
		}

		if (blocks.isEmpty()) {
			f.empty = true;
			return;
		}

		int n = blocks.size();
		// The centroid, moved to block centres; the mesh is built around it.
		f.pivot.set(px / n + 0.5, py / n + 0.5, pz / n + 0.5);
		f.witness = new class_2338(sx, ground, sz);
		// Falls back to any captured block when the ground block is air.
		if (level.method_8320(f.witness).method_26215()) f.witness = class_2338.method_10092(blocks.keySet().iterator().nextLong());

		SolitudeMesher.Mesh mesh = SolitudeMesher.build(blocks, f.pivot, level, MAX_QUADS);
		if (mesh == null) {
			f.empty = true;
			return;
		}
		f.mesh = mesh;
	}

	/**
	 * Scratch values, overwritten for each fragment, so they hold only within one loop iteration.
	 */
	private static final Vector3d OFFSET = new Vector3d();
	private static final Vector3d LATERAL = new Vector3d();
	private static final Quaternionf TURN = new Quaternionf();

	private static void fly(WorldCanvas c, ClientStrike s, float t) {
		class_310 mc = class_310.method_1551();
		class_638 level = mc.field_1687;
		if (level == null) return;

		Vector3f toHole = SolitudeLand.holeDirection(s.yaw);
		c.lighting.sun(toHole, 0.75F, 0xFFD9A8).fill(new Vector3f(0, -1, 0), 0.18F, 0xB07850);
		c.lighting.ambient = 0.62F;

		float view = mc.field_1690.method_38521() * 16.0F;
		for (var entry : FRAGMENTS.long2ObjectEntrySet()) {
			Fragment f = entry.getValue();
			if (f.empty || f.stayed) continue;
			float tau = t - f.piece.lift();
			if (tau < 0.0F) continue;
			if (tau > SolitudeLand.gone(f.piece)) {
				f.free();
				f.empty = true;
				continue;
			}

			// if the witness block still stands shortly after lift, the piece stayed
			if (tau > 2.5F && tau < 3.0F && f.witness != null && !level.method_8320(f.witness).method_26215()) {
				f.stayed = true;
				f.free();
				continue;
			}
			if (f.mesh == null) continue;

			// the flight is stretched over a distance tied to the view distance
			float reach = Math.min(900.0F, view * 3.4F);
			double px = f.pivot.x - c.camera.field_1352;
			double py = f.pivot.y - c.camera.field_1351;
			double pz = f.pivot.z - c.camera.field_1350;
			double onLine = px * toHole.x + py * toHole.y + pz * toHole.z;
			// The camera offset with its part along toHole removed.
			LATERAL.set(px - toHole.x * onLine, py - toHole.y * onLine, pz - toHole.z * onLine);

			float went = SolitudeLand.travel(f.piece, tau) / reach;
			if (went > 1.02F) {
				// fully swallowed by the hole
				f.free();
				f.empty = true;
				continue;
			}
			SolitudeLand.intoHole(f.piece, tau, toHole, LATERAL, reach, OFFSET);
			SolitudeLand.turn(f.piece, tau, TURN);
			// The mesh was built around `pivot`; draw it there, displaced.
			Vector3f rel = c.rel(f.pivot.x + OFFSET.x, f.pivot.y + OFFSET.y, f.pivot.z + OFFSET.z);
			float haze = class_3532.method_15363((rel.length() - view * 0.7F) / (view * 1.6F), 0.0F, 0.6F);
			// darken and shrink over the last stretch of the flight
			float swallowed = class_3532.method_15363((went - 0.55F) / 0.45F, 0.0F, 1.0F);
			float lit = 1.0F - swallowed * swallowed * (3.0F - 2.0F * swallowed);
			Matrix4f model = new Matrix4f().translate(rel).rotate(TURN).scale(0.35F + 0.65F * lit);
			c.blockMesh(SolitudeGl.Kind.LAND, f.mesh.gpu(), model, new Vector4f(lit, lit, lit, haze * lit));
		}
	}
}
