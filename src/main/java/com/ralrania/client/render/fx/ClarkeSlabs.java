/*
 * Draws an eruption effect for a strike at time t. It builds a ClarkeEruption from the strike's
 * plan and any settings received for its seed, then draws ground cracks, flying slabs built from
 * textured column quads, rising streaks, landing dust and ring bursts with smoke, fire, thrown
 * cubes and embers. Payloads are keyed by strike seed, while built eruptions and slab tints are
 * keyed by strike id and are dropped whenever a payload arrives, so the next call rebuilds them
 * with the new settings. Slab geometry goes through Q in each slab's rotated local frame, and a
 * quad counter shared across slabs coarsens the lattice once a budget is passed. crown and shake
 * derive timing and camera shake from the same cached eruption.
 */
package com.ralrania.client.render.fx;

import com.ralrania.client.film.Ease;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.Textures;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.client.strike.ClientStrike;
import com.ralrania.network.Net;
import com.ralrania.strike.clarke.ClarkeEruption;
import com.ralrania.strike.clarke.ClarkePlan;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.class_1058;
import net.minecraft.class_1087;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_5819;
import net.minecraft.class_777;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/** Renders the slabs, rings and debris of a {@link ClarkeEruption}. */
public final class ClarkeSlabs {
	private ClarkeSlabs() {}

	/**
	 * Received payloads keyed by strike seed; a later payload with the same seed replaces the
	 * earlier one.
	 */
	private static final Long2ObjectOpenHashMap<Net.ClarkeSlabsPayload> RECEIVED = new Long2ObjectOpenHashMap<>();
	/**
	 * Built eruptions keyed by strike id; eruption() keeps this to at most five entries by
	 * emptying it before inserting when more than four are present.
	 */
	private static final Int2ObjectOpenHashMap<ClarkeEruption> ERUPTIONS = new Int2ObjectOpenHashMap<>();
	/**
	 * Per-strike arrays of slab top colours, indexed by slab index, where -1 marks a slot not yet
	 * computed.
	 */
	private static final Int2ObjectOpenHashMap<int[]> TINTS = new Int2ObjectOpenHashMap<>();

	/**
	 * Both derived caches are emptied because an eruption built earlier may have used default
	 * settings before this payload arrived; they are rebuilt lazily on the next draw.
	 */
	public static void receive(Net.ClarkeSlabsPayload payload) {
		RECEIVED.put(payload.seed(), payload);
		ERUPTIONS.clear();
		TINTS.clear();
	}

	public static void clear() {
		RECEIVED.clear();
		ERUPTIONS.clear();
		TINTS.clear();
	}

	/**
	 * Returns the cached eruption for the strike id, or builds one from ClarkeFx.plan with the
	 * unpacked payload settings, falling back to DEFAULT when nothing was received for the
	 * strike's seed.
	 */
	public static ClarkeEruption eruption(ClientStrike strike) {
		ClarkeEruption existing = ERUPTIONS.get(strike.id);
		if (existing != null) return existing;
		Net.ClarkeSlabsPayload payload = RECEIVED.get(strike.seed);
		ClarkePlan plan = ClarkeFx.plan(strike);
		ClarkeEruption built = new ClarkeEruption(plan,
				payload == null ? ClarkeEruption.Settings.DEFAULT : ClarkeEruption.Settings.unpack(payload.settings()));
		// Whole-cache eviction: with five strikes cached, a sixth empties the map and becomes its
		// only entry.
		if (ERUPTIONS.size() > 4) {
			ERUPTIONS.clear();
		}
		ERUPTIONS.put(strike.id, built);
		return built;
	}

	/**
	 * Profile for one slab, or null when no payload was received for the seed or the index is not
	 * below the number of profiles sent.
	 */
	@Nullable
	private static int[] profile(ClientStrike strike, int index) {
		Net.ClarkeSlabsPayload payload = RECEIVED.get(strike.seed);
		return payload != null && index < payload.profiles().size() ? payload.profiles().get(index) : null;
	}

	/**
	 * With a profile the top comes from ClarkeEruption.top; otherwise it is one below the floored
	 * canvas ground, e.g. a ground height of 64.7 gives 64 and then 63.
	 */
	private static int top(ClientStrike strike, WorldCanvas canvas, ClarkeEruption.Slab slab, @Nullable int[] profile) {
		if (profile != null) {
			return ClarkeEruption.top(profile, strike.surfaceY);
		}
		// Without a received profile, read the ground height from the canvas.
		return (int) Math.floor(canvas.ground(slab.x(), slab.z(), strike.surfaceY)) - 1;
	}

	/** Sprite of one block face and whether it takes a tint. */
	record Face(class_1058 sprite, boolean tinted) {}

	/**
	 * Six faces per state, indexed by direction ordinal; filled lazily by face() and not emptied
	 * by clear().
	 */
	private static final Map<class_2680, Face[]> FACES = new HashMap<>();

	/**
	 * Builds all six directions of a state on first request and caches them, so later calls are a
	 * map lookup plus an array index.
	 */
	static Face face(class_2680 state, class_2350 dir) {
		Face[] faces = FACES.computeIfAbsent(state, st -> {
			Face[] out = new Face[6];
			class_1087 model = class_310.method_1551().method_1541().method_3349(st);
			class_1058 particle = model.method_4711();
			for (class_2350 d : class_2350.values()) {
				Face f = null;
				// The fixed seed 42 makes the returned quad list repeatable for a given state and
				// direction.
				java.util.List<class_777> quads = model.method_4707(st, d, class_5819.method_43049(42L));
				if (!quads.isEmpty()) { // the first quad of the face decides the sprite
					class_777 q = quads.get(0);
					f = new Face(q.method_35788(), q.method_3360());
				}
				// fall back to the particle sprite
				out[d.method_10146()] = f != null ? f : new Face(particle, false);
			}
			return out;
		});
		// Uses the same ordinal that filled the array, so every direction has an entry.
		return faces[dir.method_10146()];
	}

	/** Block colour at a position, white when the block has none. */
	private static int tint(class_2680 state, double x, int y, double z) {
		// The world and position are passed only when method_8393 accepts the position's x and z
		// shifted right by four (floor division by 16); otherwise both are null.
		class_310 mc = class_310.method_1551();
		class_2338 at = class_2338.method_49637(x, y, z);
		boolean loaded = mc.field_1687 != null
				&& mc.field_1687.method_8393(at.method_10263() >> 4, at.method_10260() >> 4);
		int color = mc.method_1505().method_1697(state, loaded ? mc.field_1687 : null, loaded ? at : null, 0);
		// A result of -1 maps to white, any other value has its top byte removed, e.g. 0xFF48B518
		// becomes 0x48B518.
		return color == -1 ? 0xFFFFFF : color & 0xFFFFFF;
	}

	/**
	 * Draws nothing before t = 136 or more than 40 after the eruption's last time; otherwise
	 * cracks come first, then slabs nearest first, then streaks and landings, then the ring
	 * bursts.
	 */
	public static void draw(WorldCanvas canvas, ClientStrike strike, float t) {
		ClarkeEruption eruption = eruption(strike);
		if (t < 136.0F || t > eruption.last() + 40.0F) return;
		class_243 base = ClarkeFx.base(strike);
		float R = strike.params.size();
		cracks(canvas, strike, eruption, base, t);

		class_4588 vc = canvas.blocks();
		// Budget in quads; used is a one-element array so slab() can add the counts returned by
		// emit across the whole loop.
		int budget = 220_000;
		int[] used = {0};
		List<ClarkeEruption.Slab> order = new ArrayList<>(eruption.slabs);
		// Nearest slabs come first, so once the budget is spent only the farther slabs fall back
		// to the coarsest lattice.
		order.sort((a, b) -> Double.compare(dist2(canvas, a), dist2(canvas, b)));
		for (ClarkeEruption.Slab slab : order) {
			float tau = t - slab.launch();
			// Slabs that settle stay drawn for 1.5 after their flight ends.
			float linger = slab.settles() ? 1.5F : 0.0F;
			if (tau < 0 || tau > slab.flight() + linger) continue;
			int[] profile = profile(strike, slab.index());
			int top = top(strike, canvas, slab, profile);
			slab(canvas, vc, strike, slab, profile, top, tau, base, R, used, budget);
		}
		for (ClarkeEruption.Slab slab : eruption.slabs) {
			float tau = t - slab.launch();
			// Streaks and landing dust get a window 12 past the flight, which matches the 12 limit
			// inside landing().
			if (tau < 0 || tau > slab.flight() + 12) continue;
			int[] profile = profile(strike, slab.index());
			int top = top(strike, canvas, slab, profile);
			streaks(canvas, slab, top, tau);
			landing(canvas, strike, slab, top, tau);
		}
		for (int k = 0; k < eruption.ringRadius.length; k++) {
			// Time is passed relative to each ring's burst time; bursts() clips the range itself.
			bursts(canvas, strike, eruption, k, base, t - eruption.ringTime[k], R);
		}
	}

	/**
	 * Squared horizontal distance to the camera; the square root is skipped because it is only
	 * used for ordering.
	 */
	private static double dist2(WorldCanvas c, ClarkeEruption.Slab s) {
		double dx = s.x() - c.camera.field_1352, dz = s.z() - c.camera.field_1350;
		return dx * dx + dz * dz;
	}

	/**
	 * The cracks grow to full length over 0.45 after t = 136 and fade between 2 and 6 after it,
	 * while each ring's ground circle is handled separately below.
	 */
	private static void cracks(WorldCanvas canvas, ClientStrike strike, ClarkeEruption eruption,
			class_243 base, float t) {
		float since = t - 136.0F;
		float R = strike.params.size();
		float r0 = eruption.ringRadius[0];
		float out = Ease.out(Ease.span(since, 0.0F, 0.45F));
		float fade = 1.0F - Ease.span(since, 2.0F, 6.0F);
		if (fade > 0.0F && out > 0.0F) {
			// Seeded from the strike seed, so the 26 crack directions and lengths are the same on
			// every call.
			class_5819 r = class_5819.method_43049(strike.seed ^ 0xC4AC4L);
			for (int i = 0; i < 26; i++) {
				float a = r.method_43057() * (float) Math.PI * 2.0F;
				// Each crack is 1.1 to 1.9 times the first ring radius, scaled by the growth
				// factor.
				float len = r0 * (1.1F + 0.8F * r.method_43057()) * out;
				class_243 a0 = base.method_1031(0, 1.0, 0);
				class_243 a1 = base.method_1031(class_3532.method_15362(a) * len, 1.0, class_3532.method_15374(a) * len);
				ClarkeFx.beam(canvas, a0, a1, R * 0.020F, R * 0.004F,
						Geo.argb(0.9F * fade, 0xFFF6E8), Geo.argb(0.6F * fade, 0xFF7A26));
			}
			canvas.flatGlow(base.method_1031(0, 0.5, 0), r0 * 1.2F * out,
					Geo.argb(0.55F * fade, 0x140C08));
		}
		// each ring lights up on the ground 0.3 s before it bursts
		for (int k = 0; k < eruption.ringRadius.length; k++) {
			float before = t - (eruption.ringTime[k] - 0.3F);
			if (before < 0 || before > 1.2F) continue;
			// Alpha rises linearly to 1 over the 0.3 before the burst, then eases to 0 by 1.2; for
			// a ring time of 150 the circle shows from 149.7 to 150.9.
			float a = before < 0.3F ? before / 0.3F : 1.0F - Ease.span(before, 0.30F, 1.2F);
			canvas.groundCircle(base, eruption.ringRadius[k], Math.max(0.8F, eruption.ringRadius[k] * 0.012F),
					Geo.argb(0.85F * a, 0xFFB050), 0.6, 0, 1.0F, 0.0F);
		}
	}

	/**
	 * Poses the slab, picks a lattice step by 3D camera distance (e.g. 300 gives step 4), computes
	 * heat and top colour, then emits each piece, moving pieces apart once the split time has
	 * passed.
	 */
	private static void slab(WorldCanvas canvas, class_4588 vc, ClientStrike strike, ClarkeEruption.Slab slab, @Nullable int[] profile, int top,
			float tau, class_243 base, float R, int[] used, int budget) {
		Vector3d centre = new Vector3d();
		Quaternionf rot = new Quaternionf();
		ClarkeEruption.pose(slab, top, tau, centre, rot);
		double d = Math.sqrt((centre.x - canvas.camera.field_1352) * (centre.x - canvas.camera.field_1352)
				+ (centre.y - canvas.camera.field_1351) * (centre.y - canvas.camera.field_1351)
				+ (centre.z - canvas.camera.field_1350) * (centre.z - canvas.camera.field_1350));
		// coarser lattice with distance, and coarsest once the quad budget is spent
		int step = d < 100 ? 1 : d < 220 ? 2 : d < 480 ? 4 : d < 1000 ? 8 : 16;
		// After the shared budget is exceeded every further slab uses a step of at least 16.
		if (used[0] > budget) step = Math.max(step, 16);
		// heat glow fades out over time and is weaker on outer slabs
		float heat = (1.0F - Ease.span(tau + slab.launch(), 140.0F, 166.0F)) * (1.0F - slab.share() * 0.6F);
		int tintTop = tint(strike, slab, profile, top);
		float L = slab.length();
		int pieces = slab.pieces();
		float split = slab.splits();
		for (int p = 0; p < pieces; p++) {
			// Pieces divide the length evenly along local y, e.g. length 12 with 3 pieces gives
			// -6..-2, -2..2 and 2..6.
			float y0 = -L * 0.5F + L * p / pieces;
			float y1 = -L * 0.5F + L * (p + 1) / pieces;
			Vector3d pc = new Vector3d(centre);
			Quaternionf pr = new Quaternionf(rot);
			float pieceMid = (y0 + y1) * 0.5F;
			// after the split time the pieces scatter outward, tumble and fall
			if (pieces > 1 && tau > split) {
				float since = tau - split;
				// Because + binds tighter than ^, the seed is strike.seed ^ (index * 131 + p * 7),
				// stable per slab and piece across calls.
				class_5819 r = class_5819.method_43049(strike.seed ^ slab.index() * 131L + p * 7L);
				double ox = class_3532.method_15362(slab.angle());
				double oz = class_3532.method_15374(slab.angle());
				float spread = 6.0F + 14.0F * r.method_43057();
				float side = (r.method_43057() - 0.5F) * 2.0F;
				// Vertical launch speed is symmetric around the middle piece: with 3 pieces it is
				// -5, 0 and 5, and the next line subtracts 6·since² as the fall.
				float up = (p - (pieces - 1) * 0.5F) * 5.0F;
				// Horizontal motion runs along the slab's angle plus a sideways part perpendicular
				// to it, both scaled by spread.
				pc.add((ox * spread + -oz * side * spread) * since,
						up * since - 6.0F * since * since,
						(oz * spread + ox * side * spread) * since);
				Vector3f axis = new Vector3f(r.method_43057() - 0.5F, r.method_43057() - 0.5F,
						r.method_43057() - 0.5F).normalize();
				pr.rotateAxis((0.6F + 1.4F * r.method_43057()) * since, axis);
				Vector3f mid = pr.transform(new Vector3f(0, pieceMid, 0));
				if (pc.y + mid.y < top - 2.0 && tau > slab.rise()) continue; // piece has sunk below the ground
			}
			// Only the last piece counts as the top piece and keeps the profile's full surface;
			// the quads it returns are added to the shared counter.
			used[0] += emit(canvas, vc, slab, profile, pc, pr, y0, y1, p == pieces - 1, step, heat, base, tintTop);
		}
	}

	/** Top tint of a slab, cached per strike. */
	private static int tint(ClientStrike strike, ClarkeEruption.Slab slab, @Nullable int[] profile, int top) {
		int[] cached = TINTS.get(strike.id);
		if (cached == null || cached.length != eruption(strike).slabs.size()) {
			cached = new int[eruption(strike).slabs.size()];
			Arrays.fill(cached, -1);
			TINTS.put(strike.id, cached);
		}
		if (cached[slab.index()] < 0) {
			// Colour comes from the profile's surface state (depth 0), sampled at the slab's
			// column and top.
			cached[slab.index()] = tint(ClarkeEruption.at(profile, 0), slab.x(), top, slab.z());
		}
		return cached[slab.index()];
	}

	/**
	 * Splits the slab's width and depth into a g by g grid of columns, each topped by the profile
	 * height; draws top and bottom faces and only the sides not hidden by a neighbour, and returns
	 * the quad count.
	 */
	private static int emit(WorldCanvas canvas, class_4588 vc, ClarkeEruption.Slab slab, @Nullable int[] profile, Vector3d centre,
			Quaternionf rot, float y0, float y1, boolean topPiece, int step, float heat, class_243 base,
			int tintTop) {
		Vector3f o = canvas.rel(centre.x, centre.y, centre.z);
		Vector3f ex = rot.transform(new Vector3f(1, 0, 0));
		Vector3f ey = rot.transform(new Vector3f(0, 1, 0));
		Vector3f ez = rot.transform(new Vector3f(0, 0, 1));
		// Unit vector from the slab centre toward a point 40 above the base, used by Q.shade for
		// the fire glow.
		Vector3f toFire = new Vector3f((float) (base.field_1352 - centre.x), (float) (base.field_1351 + 40.0 - centre.y),
				(float) (base.field_1350 - centre.z)).normalize();
		int g = ClarkeEruption.grid(profile);
		float w = slab.width(), dd = slab.depth(), L = slab.length();
		float half = L * 0.5F, cw = w / g, cd = dd / g;
		int quads = 0;
		Q q = new Q(canvas, vc, o, ex, ey, ez, heat, toFire);

		for (int i = 0; i < g; i++) for (int j = 0; j < g; j++) {
			// Column top is half plus the profile height, clamped to [-half + 1, half + 40]; with
			// length 10 and height -20 that is -15, clamped to -4.
			float realTop = class_3532.method_15363(half + ClarkeEruption.height(profile, i, j), -half + 1.0F, half + 40.0F);
			// Lower pieces cut every column at y1, so pieces stacked on one slab do not overlap.
			float top = Math.min(realTop, topPiece ? realTop : y1);
			float bottom = y0;
			if (top <= bottom) continue;
			float xa = -w * 0.5F + i * cw, xb = xa + cw;
			float za = -dd * 0.5F + j * cd, zb = za + cd;
			// Ground means this column shows its real surface, so the top uses the depth 0 state
			// and the slab's tint.
			boolean ground = topPiece && top >= realTop - 0.01F;
			// A cut top uses the state at its depth below the real surface, e.g. real top 7.6 and
			// cut at 4 gives round(3.6) = 4.
			class_2680 topState = ClarkeEruption.at(profile, ground ? 0 : Math.max(0, Math.round(realTop - top)));
			quads += q.flat(face(topState, class_2350.field_11036), ground && face(topState, class_2350.field_11036).tinted ? tintTop : 0xFFFFFF,
					xa, xb, za, zb, top, true, step);
			// The bottom face takes the state one layer above the bottom depth.
			class_2680 low = ClarkeEruption.at(profile, Math.max(0, Math.round(realTop - bottom) - 1));
			quads += q.flat(face(low, class_2350.field_11033), 0xFFFFFF, xa, xb, za, zb, bottom, false, step);

			for (int side = 0; side < 4; side++) {
				// Sides 0 to 3 look at the -i, +i, -j and +j neighbours.
				int ni = i + (side == 0 ? -1 : side == 1 ? 1 : 0);
				int nj = j + (side == 2 ? -1 : side == 3 ? 1 : 0);
				// A neighbour outside the grid counts as reaching only the bottom, so outer sides
				// are drawn full height.
				float nTop = bottom;
				if (ni >= 0 && nj >= 0 && ni < g && nj < g) {
					float nReal = class_3532.method_15363(half + ClarkeEruption.height(profile, ni, nj),
							-half + 1.0F, half + 40.0F);
					nTop = Math.max(bottom, Math.min(nReal, topPiece ? nReal : y1));
				}
				if (nTop >= top) continue; // side fully covered by the neighbouring column
				quads += q.side(profile, side, xa, xb, za, zb, nTop, top, realTop, step, tintTop);
			}
		}
		return quads;
	}

	/** Emits shaded quads in a slab's local frame. */
	private static final class Q {
		final WorldCanvas c;
		final class_4588 vc;
		final Vector3f o, ex, ey, ez;
		final float heat;
		final Vector3f toFire;

		Q(WorldCanvas c, class_4588 vc, Vector3f o, Vector3f ex, Vector3f ey, Vector3f ez, float heat,
				Vector3f toFire) {
			this.c = c; this.vc = vc; this.o = o; this.ex = ex; this.ey = ey; this.ez = ez;
			this.heat = heat; this.toFire = toFire;
		}

		/**
		 * Brightness spans 0.5 to 1: a normal along +ey with ey pointing up gives 1, pointing down
		 * gives 0.5; the fire blend is capped at 75%.
		 */
		private int shade(Vector3f n, int tint) {
			float light = 0.5F + 0.5F * Math.max(0.0F, n.y * 0.8F + 0.2F + n.x * 0.15F);
			int rgb = Geo.scale(tint, light);
			// faces turned toward the fire glow while the slab is hot
			float fire = heat * Math.max(0.0F, n.dot(toFire));
			if (fire > 0.01F) rgb = Geo.mix(rgb, 0xFFA050, Math.min(0.75F, fire * 0.8F));
			return Geo.argb(1.0F, rgb);
		}

		private void vertex(float lx, float ly, float lz, float u, float v, int argb) {
			float x = o.x + ex.x * lx + ey.x * ly + ez.x * lz;
			float y = o.y + ex.y * lx + ey.y * ly + ez.y * lz;
			float z = o.z + ex.z * lx + ey.z * ly + ez.z * lz;
			Geo.vertex(vc, x, y, z, u, v, argb);
		}

		/**
		 * Splits the rectangle into cells about step wide, at least one per axis; width 5 with
		 * step 2 gives round(2.5) = 3 cells of 1.667, and nx·nz quads are returned.
		 */
		int flat(Face f, int tint, float xa, float xb, float za, float zb, float y, boolean up, int step) {
			Vector3f n = new Vector3f(ey).mul(up ? 1.0F : -1.0F);
			int argb = shade(n, f.tinted ? tint : 0xFFFFFF);
			class_1058 sp = f.sprite;
			int nx = Math.max(1, Math.round((xb - xa) / step));
			int nz = Math.max(1, Math.round((zb - za) / step));
			float sx = (xb - xa) / nx, sz = (zb - za) / nz;
			for (int a = 0; a < nx; a++) for (int b = 0; b < nz; b++) {
				float x0 = xa + a * sx, x1 = x0 + sx, z0 = za + b * sz, z1 = z0 + sz;
				if (up) {
					vertex(x0, y, z0, sp.method_4594(), sp.method_4593(), argb);
					vertex(x0, y, z1, sp.method_4594(), sp.method_4575(), argb);
					vertex(x1, y, z1, sp.method_4577(), sp.method_4575(), argb);
					vertex(x1, y, z0, sp.method_4577(), sp.method_4593(), argb);
				} else {
					// The downward face lists its corners in the opposite order to the upward
					// face.
					vertex(x0, y, z0, sp.method_4594(), sp.method_4593(), argb);
					vertex(x1, y, z0, sp.method_4577(), sp.method_4593(), argb);
					vertex(x1, y, z1, sp.method_4577(), sp.method_4575(), argb);
					vertex(x0, y, z1, sp.method_4594(), sp.method_4575(), argb);
				}
			}
			return nx * nz;
		}

		/**
		 * Walks down from to toward from in rows of step height, the last row shorter, and looks
		 * up the face and shade again only when the state changes between rows.
		 */
		int side(@Nullable int[] profile, int side, float xa, float xb, float za, float zb, float from, float to,
				float realTop, int step, int tintTop) {
			class_2350 dir = switch (side) {
				case 0 -> class_2350.field_11039;
				case 1 -> class_2350.field_11034;
				case 2 -> class_2350.field_11043;
				default -> class_2350.field_11035;
			};
			Vector3f n = switch (side) {
				case 0 -> new Vector3f(ex).negate();
				case 1 -> new Vector3f(ex);
				case 2 -> new Vector3f(ez).negate();
				default -> new Vector3f(ez);
			};
			float a0, a1, fixed;
			// Sides 0 and 1 lie at the x edges and span z; sides 2 and 3 lie at the z edges and
			// span x.
			if (side < 2) { a0 = za; a1 = zb; fixed = side == 0 ? xa : xb; }
			else { a0 = xa; a1 = xb; fixed = side == 2 ? za : zb; }
			int na = Math.max(1, Math.round((a1 - a0) / step));
			float sa = (a1 - a0) / na;
			int quads = 0, lastArgb = 0;
			class_2680 lastState = null;
			class_1058 sp = null;
			// The 0.01 margin stops a sliver row that float rounding would leave at the bottom.
			for (float y = to; y > from + 0.01F; ) {
				int depth = Math.max(0, Math.round(realTop - y));
				float rowH = Math.min(step, y - from);
				class_2680 state = ClarkeEruption.at(profile, depth);
				if (state != lastState) {
					Face f = ClarkeSlabs.face(state, dir);
					sp = f.sprite;
					// The slab tint applies only to a tinted face on the surface row (depth 0).
					lastArgb = shade(n, f.tinted ? (depth == 0 ? tintTop : 0xFFFFFF) : 0xFFFFFF);
					lastState = state;
				}
				float yb = y - rowH;
				for (int a = 0; a < na; a++) {
					float b0 = a0 + a * sa, b1 = b0 + sa;
					if (side == 0) {
						vertex(fixed, yb, b0, sp.method_4594(), sp.method_4575(), lastArgb);
						vertex(fixed, yb, b1, sp.method_4577(), sp.method_4575(), lastArgb);
						vertex(fixed, y, b1, sp.method_4577(), sp.method_4593(), lastArgb);
						vertex(fixed, y, b0, sp.method_4594(), sp.method_4593(), lastArgb);
					} else if (side == 1) {
						vertex(fixed, yb, b1, sp.method_4594(), sp.method_4575(), lastArgb);
						vertex(fixed, yb, b0, sp.method_4577(), sp.method_4575(), lastArgb);
						vertex(fixed, y, b0, sp.method_4577(), sp.method_4593(), lastArgb);
						vertex(fixed, y, b1, sp.method_4594(), sp.method_4593(), lastArgb);
					} else if (side == 2) {
						vertex(b1, yb, fixed, sp.method_4594(), sp.method_4575(), lastArgb);
						vertex(b0, yb, fixed, sp.method_4577(), sp.method_4575(), lastArgb);
						vertex(b0, y, fixed, sp.method_4577(), sp.method_4593(), lastArgb);
						vertex(b1, y, fixed, sp.method_4594(), sp.method_4593(), lastArgb);
					} else {
						vertex(b0, yb, fixed, sp.method_4594(), sp.method_4575(), lastArgb);
						vertex(b1, yb, fixed, sp.method_4577(), sp.method_4575(), lastArgb);
						vertex(b1, y, fixed, sp.method_4577(), sp.method_4593(), lastArgb);
						vertex(b0, y, fixed, sp.method_4594(), sp.method_4593(), lastArgb);
					}
					quads++;
				}
				y -= rowH;
			}
			return quads;
		}
	}

	/**
	 * Drawn only for the first 0.6 after launch, with alpha falling from 0.5 to 0; speed is
	 * 2·peak/rise, e.g. peak 30 and rise 2 give 30, and the lower trail is at most peak long.
	 */
	private static void streaks(WorldCanvas canvas, ClarkeEruption.Slab slab, int top, float tau) {
		if (tau > 0.6F) return;
		Vector3d p = new Vector3d();
		ClarkeEruption.pose(slab, top, tau, p, new Quaternionf());
		float speed = 2.0F * slab.peak() / slab.rise();
		float a = 0.5F * (1.0F - tau / 0.6F);
		class_243 low = new class_243(p.x, p.y - slab.length() * 0.5, p.z);
		// trails below the rising slab during the first moments of its climb
		ClarkeFx.beam(canvas, low, low.method_1031(0, -Math.min(speed * 0.3, slab.peak()), 0),
				slab.width() * 0.8F, slab.width() * 0.3F, Geo.argb(a, 0x8C6A4C), Geo.argb(0, 0x8C6A4C));
		ClarkeFx.beam(canvas, new class_243(p.x, p.y, p.z), new class_243(p.x, p.y - speed * 0.12, p.z),
				slab.width() * 1.1F, slab.width() * 0.6F, Geo.argb(a * 0.35F, 0xC8B8A0), Geo.argb(0, 0xC8B8A0));
	}

	/**
	 * Uses the pose at the end of flight as the landing point; the flash pulses over 0.5, and dust
	 * fades in over 0.15 and out between 4 and 12.
	 */
	private static void landing(WorldCanvas canvas, ClientStrike strike, ClarkeEruption.Slab slab, int top, float tau) {
		float since = tau - slab.flight();
		if (since < 0 || since > 12.0F) return;
		Vector3d p = new Vector3d();
		ClarkeEruption.pose(slab, top, slab.flight(), p, new Quaternionf());
		// flash and dust sit on the ground at the landing point
		class_243 at = new class_243(p.x, canvas.ground(p.x, p.z, top + 1.0), p.z);
		float size = Math.max(slab.width(), slab.length() * 0.6F);
		float flash = Ease.pulse(since, 0.0F, 0.0F, 0.5F);
		if (flash > 0.0F) {
			ClarkeFx.glow(canvas, at.method_1031(0, size * 0.3, 0), size * 2.2F,
					Geo.argb(0.70F * flash * (1.0F - slab.share() * 0.5F), 0xFFB050));
		}
		// The seed is strike.seed ^ (index * 977) ^ 0x1A4D, so each slab's dust pattern is stable
		// across calls.
		class_5819 r = class_5819.method_43049(strike.seed ^ slab.index() * 977L ^ 0x1A4DL);
		for (int i = 0; i < (slab.settles() ? 6 : 10); i++) { // dust puffs spreading and rising from the impact
			float a = r.method_43057() * (float) Math.PI * 2.0F;
			float out = Ease.out(Math.min(1.0F, since / 2.5F)) * size * (0.6F + 1.2F * r.method_43057());
			float rise = Ease.out(Math.min(1.0F, since / 4.0F)) * size * (0.3F + 0.9F * r.method_43057());
			class_243 q = at.method_1031(class_3532.method_15362(a) * out, rise, class_3532.method_15374(a) * out);
			float alpha = 0.75F * Ease.span(since, 0.0F, 0.15F) * (1.0F - Ease.span(since, 4.0F, 12.0F));
			ClarkeFx.smoke(canvas, q, size * (0.5F + 0.6F * Math.min(1.0F, since / 3.0F)),
					r.method_43057(), r.method_43048(16), Geo.argb(alpha, 0x8C7258), Geo.argb(alpha, 0x3A2E24));
		}
	}

	private static void bursts(WorldCanvas canvas, ClientStrike strike, ClarkeEruption eruption, int k, class_243 base,
			float since, float R) {
		// Skips ring times outside -0.05 to 45, the longest window used below.
		if (since < -0.05F || since > 45.0F) return;
		float rr = eruption.ringRadius[k];
		// share runs from 0 for the first ring to 1 for the last, so force drops from 1 to 0.35.
		float share = eruption.ringRadius.length == 1 ? 0.0F : k / (float) (eruption.ringRadius.length - 1);
		float force = 1.0F - share * 0.65F; // later rings burst weaker
		class_5819 r = class_5819.method_43049(strike.seed ^ k * 40503L ^ 0xB0B5L);
		// One point per max(8, 0.06R) of circumference, clamped to 14..56; a ring of radius 100
		// with R = 100 gives 628 / 8 = 78, clamped to 56.
		int count = class_3532.method_15340((int) (rr * (float) Math.PI * 2 / Math.max(8.0F, R * 0.06F)), 14, 56);
		for (int i = 0; i < count; i++) {
			float a = (float) Math.PI * 2 * (i + r.method_43057() * 0.6F) / count;
			double x = base.field_1352 + class_3532.method_15362(a) * rr, z = base.field_1350 + class_3532.method_15374(a) * rr;
			double gy = canvas.ground(x, z, base.field_1351);
			class_243 foot = new class_243(x, gy, z);
			// dust rising at the foot of the ring
			float u = r.method_43057();
			float dustLife = 10.0F + 14.0F * u;
			if (since < dustLife) {
				float grow = Ease.out(Math.min(1.0F, since / 3.0F));
				// Each point's dust lives 10 to 24, fading in over 0.12 and out from 40% of its
				// life.
				float alpha = 0.8F * Ease.span(since, 0.0F, 0.12F) * (1.0F - Ease.span(since, dustLife * 0.4F, dustLife));
				class_243 q = foot.method_1031(class_3532.method_15362(a) * grow * R * 0.05, grow * R * (0.12F + 0.25F * force) * (0.6F + u),
						class_3532.method_15374(a) * grow * R * 0.05);
				ClarkeFx.smoke(canvas, q, R * (0.05F + 0.08F * grow) * (0.7F + 0.6F * force),
						u, r.method_43048(16), Geo.argb(alpha, 0x9A7E62), Geo.argb(alpha, 0x4A3C30));
			}
			// short-lived fire right after the burst
			if (r.method_43057() < 0.35F + 0.5F * force && since < 2.6F) {
				float fl = 1.0F - Ease.span(since, 0.6F, 2.6F);
				class_243 q = foot.method_1031(0, R * 0.04F + since * R * 0.06F * force, 0);
				ClarkeFx.fire(canvas, q, R * (0.04F + 0.05F * force) * (0.8F + Ease.out(Math.min(1.0F, since))),
						r.method_43057() * (float) Math.PI * 2.0F, r.method_43048(16),
						Geo.argb(0.9F * fl, since < 0.3F ? 0xFFF6E8 : 0xFF7A26));
			}
			// smoke columns on every other point of the ring
			if ((i & 1) == 0) {
				// Columns fade in between 0.8 and 4 and out between 25 and 45.
				float col = Ease.span(since, 0.8F, 4.0F) * (1.0F - Ease.span(since, 25.0F, 45.0F));
				if (col > 0.0F) {
					for (int j = 0; j < 3; j++) {
						float h = (j + 0.5F) / 3.0F;
						class_243 q = foot.method_1031(class_3532.method_15362(a) * R * 0.04, R * (0.15F + 0.45F * force)
								* h * Ease.out(Math.min(1.0F, (since - 0.8F) / 10.0F)), class_3532.method_15374(a) * R * 0.04);
						ClarkeFx.smoke(canvas, q, R * (0.06F + 0.05F * h), u + j, (i + j) & 15,
								Geo.argb(0.60F * col, 0x4A4038), Geo.argb(0.60F * col, 0x1A1612));
					}
				}
			}
		}
		// stone cubes thrown from the ring on parabolas
		if (since >= 0 && since < 6.0F) {
			class_4588 vc = canvas.blocks();
			class_2680 stone = class_2246.field_10340.method_9564();
			Face stoneFace = face(stone, class_2350.field_11036);
			for (int i = 0; i < 14; i++) {
				float a = r.method_43057() * (float) Math.PI * 2.0F;
				float vu = R * (0.15F + 0.35F * force) * (0.5F + r.method_43057());
				float vo = R * 0.05F * (0.5F + r.method_43057());
				float g = R * 0.18F;
				// Height is vu·since − ½·g·since²; with vu = 40 and g = 18 a cube is back to zero
				// at about 4.44 and is skipped after that.
				float h = vu * since - 0.5F * g * since * since;
				if (h < 0) continue;
				double x = base.field_1352 + class_3532.method_15362(a) * (rr + vo * since), z = base.field_1350 + class_3532.method_15374(a) * (rr + vo * since);
				float size = 1.0F + 3.0F * r.method_43057() * force;
				Quaternionf q = new Quaternionf().rotateXYZ(since * 2 + i, since * 1.3F, i * 0.7F);
				cube(canvas, vc, stoneFace, new class_243(x, canvas.ground(x, z, base.field_1351) + h, z), size, q);
			}
		}
		// expanding flat ring just after the burst
		if (since >= 0 && since < 1.4F) {
			// The ring expands outward from rr at 0.6R per unit of time.
			float pr = rr + since * R * 0.6F;
			float a = 0.55F * (1.0F - since / 1.4F) * force;
			canvas.flatRing(Textures.RING, base.method_1031(0, 1.5, 0), pr * 0.94F, pr * 1.03F, 160,
					Geo.argb(0, 0xFFE0C0), Geo.argb(a, 0xFFF0E0), 0, 1, 0);
		}
		// embers thrown up by the first two rings
		if (k <= 1 && since >= 0 && since < 8.0F) {
			for (int i = 0; i < 40; i++) {
				float a = r.method_43057() * (float) Math.PI * 2.0F;
				float vu = R * (0.30F + 0.60F * r.method_43057());
				float vo = R * (0.05F + 0.25F * r.method_43057());
				float g = R * 0.20F;
				// Each ember starts after a random delay of up to 1.5.
				float tt = since - r.method_43057() * 1.5F;
				if (tt < 0) continue;
				float h = vu * tt - 0.5F * g * tt * tt;
				if (h < 0) continue;
				class_243 q = base.method_1031(class_3532.method_15362(a) * (rr * 0.6 + vo * tt), h, class_3532.method_15374(a) * (rr * 0.6 + vo * tt));
				ClarkeFx.glow(canvas, q, R * 0.012F + 1.0F, Geo.argb(0.9F * (1.0F - tt / 8.0F),
						tt < 1.0F ? 0xFFF6E8 : 0xFF7A26));
			}
		}
	}

	/** Shaded cube with the same sprite on every face. */
	static void cube(WorldCanvas canvas, class_4588 vc, Face f, class_243 centre, float size,
			Quaternionf rot) {
		Vector3f o = canvas.rel(centre);
		float h = size * 0.5F;
		Vector3f[] corners = new Vector3f[8];
		for (int i = 0; i < 8; i++) {
			corners[i] = rot.transform(new Vector3f((i & 1) == 0 ? -h : h, (i & 2) == 0 ? -h : h,
					(i & 4) == 0 ? -h : h)).add(o);
		}
		int[][] faces = {{0, 2, 3, 1}, {4, 5, 7, 6}, {0, 1, 5, 4}, {2, 6, 7, 3}, {0, 4, 6, 2}, {1, 3, 7, 5}};
		class_1058 sp = f.sprite;
		for (int k = 0; k < 6; k++) {
			int argb = Geo.argb(1.0F, Geo.scale(0x8A847C, 0.6F + 0.08F * k));
			int[] fc = faces[k];
			Geo.vertex(vc, corners[fc[0]].x, corners[fc[0]].y, corners[fc[0]].z, sp.method_4594(),
					sp.method_4575(), argb);
			Geo.vertex(vc, corners[fc[1]].x, corners[fc[1]].y, corners[fc[1]].z, sp.method_4594(),
					sp.method_4593(), argb);
			Geo.vertex(vc, corners[fc[2]].x, corners[fc[2]].y, corners[fc[2]].z, sp.method_4577(),
					sp.method_4593(), argb);
			Geo.vertex(vc, corners[fc[3]].x, corners[fc[3]].y, corners[fc[3]].z, sp.method_4577(),
					sp.method_4575(), argb);
		}
	}

	/** Mean time at which the first ring's slabs reach their peak. */
	public static float crown(ClientStrike strike) {
		ClarkeEruption eruption = eruption(strike);
		float sum = 0.0F; int n = 0;
		for (ClarkeEruption.Slab slab : eruption.slabs) {
			if (slab.ring() == 0) { sum += slab.launch() + slab.rise(); n++; }
		}
		return n == 0 ? 139.0F : sum / n;
	}

	/** Camera shake from each ring burst plus a rumble during the eruption, stronger near the target. */
	public static float shake(ClientStrike strike, float t, class_243 camera) {
		ClarkeEruption eruption = eruption(strike);
		if (t < eruption.first() - 0.5F || t > eruption.last() + 3.0F) return 0;
		double d = Math.sqrt((camera.field_1352 - strike.target.field_1352) * (camera.field_1352 - strike.target.field_1352)
				+ (camera.field_1350 - strike.target.field_1350) * (camera.field_1350 - strike.target.field_1350));
		float R = strike.params.size();
		float near = (float) class_3532.method_15350(1.4 - d / (R * 8.0), 0.15, 1.4);
		float total = 0;
		for (int k = 0; k < eruption.ringTime.length; k++) {
			float share = eruption.ringTime.length == 1 ? 0 : k / (float) (eruption.ringTime.length - 1);
			total += (1.4F - 0.7F * share) * near * Ease.pulse(t, eruption.ringTime[k], 0.02F, 0.7F);
		}
		total += 0.8F * near * Ease.window(t, eruption.first() + 2.5F, eruption.last(), 0.6F)
				* (0.6F + 0.4F * class_3532.method_15374(t * 23.0F));
		return total;
	}
}
