package com.ralrania.strike;

import com.ralrania.network.Net;
import com.ralrania.platform.Platform;
import com.ralrania.registry.ModBlocks;
import com.ralrania.skill.Skill;
import com.ralrania.skill.StrikeParams;
import com.ralrania.world.Basin;
import com.ralrania.world.BlackMoon;
import com.ralrania.world.ChunkEdit;
import com.ralrania.world.DeadWorld;
import com.ralrania.world.FirstImpactWorld;
import com.ralrania.world.Fractures;
import com.ralrania.world.Gusts;
import com.ralrania.world.Reaper;
import com.ralrania.world.TerrainEngine;
import com.ralrania.world.UndoLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.class_1923;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5819;

/**
 * First Impact: carves a basin ({@link Basin}) of layered strata ({@link FirstImpactPalette}) with a
 * black moon sunk at its centre ({@link BlackMoon}), raises shell monoliths inside it, then spreads
 * fractures and ash outward through the loaded world by lateral distance and sends a concussion to
 * the players in range. Edits are recorded in the strike's {@link UndoLog}, if any.
 */
public class FirstImpactStrike extends Strike {
	/** Bowl depth relative to the local surface, as a fraction of radius. */
	public static final float DEPTH = 0.10F;
	/** Reach of the gusts around the crater, in multiples of radius. */
	public static final float GUST_REACH = 2.5F;

	private final double cx, cz;
	private final float radius, power;
	private final class_5819 random;
	private final Basin.Shape shape;
	private final BlackMoon.Shape moon;
	private final FirstImpactPalette palette = new FirstImpactPalette();
	/** Concussion hits queued per player until the front reaches them. */
	private final List<ShockHit> shocks = new ArrayList<>();
	/** The shared crack map, looked up lazily the first time the fractures need it. */
	private @Nullable List<Fractures.Crack> cracks;

	private record ShockHit(int tick, UUID player, double distance) {}

	public FirstImpactStrike(int id, class_3218 level, class_3222 caster, class_243 hit, float yaw,
			StrikeParams params, long seed, @Nullable UndoLog undo) {
		super(id, Skill.FIRST_IMPACT, level, caster, hit, yaw, params, seed, undo);
		// The centre snaps to the middle of the block that was hit, so the crater is centred on a
		// block.
		this.cx = class_3532.method_15357(hit.field_1352) + 0.5;
		this.cz = class_3532.method_15357(hit.field_1350) + 0.5;
		this.radius = params.size();
		// Power is the radius placed between the skill's smallest and largest size, clamped to
		// 0..1; a radius halfway between them gives 0.5.
		this.power = class_3532.method_15363((radius - Skill.FIRST_IMPACT.minSize)
				/ (Skill.FIRST_IMPACT.maxSize - Skill.FIRST_IMPACT.minSize), 0.0F, 1.0F);
		this.random = class_5819.method_43049(seed);
		// The bowl depth is capped so the bowl and the sunken moon stay above the bottom of the world.
		float moonRadius = class_3532.method_15363(radius * 0.14F, 60.0F, 110.0F);
		// With radius 600, surface 64, world bottom -64 and moon 84, the cap is 128 - 47.88 - 24 =
		// 56.12, below the 60 that DEPTH asks for.
		float depth = Math.min(radius * DEPTH, surfaceY - level.method_31607() - moonRadius * 0.57F - 24.0F);
		// The 12-block minimum wins over the cap above, so a very low surface can still get a
		// 12-block bowl.
		depth = Math.max(12.0F, depth);
		this.shape = new Basin.Shape(cx, cz, radius, depth / radius);
		double floor = surfaceY - depth;
		// Angle in the x/z plane from the centre towards the caster, in the atan2(dz, dx) frame.
		float walk = (float) Math.atan2(caster.method_23321() - cz, caster.method_23317() - cx);
		// The moon's centre sits 0.45 of its radius below the bowl floor, so 55% of its radius
		// stands above the floor.
		this.moon = new BlackMoon.Shape(cx, floor - moonRadius * 0.45F, cz, moonRadius, walk);
	}

	public Basin.Shape shape() {
		return shape;
	}

	public BlackMoon.Shape moon() {
		return moon;
	}

	@Override
	public double reach() {
		// Six radii, the same bound used for concussions and ash.
		return radius * 6.0F;
	}

	@Override
	public void start() {
		// Marks the crater as in progress until the strike nears its end.
		FirstImpactWorld.striking(true);
		double rim = radius * 1.35F;
		// Shifting by 4 turns block coordinates into chunk coordinates, rounding down for negative
		// values too.
		int minCx = class_3532.method_15357(cx - rim) >> 4, maxCx = class_3532.method_15357(cx + rim) >> 4;
		int minCz = class_3532.method_15357(cz - rim) >> 4, maxCz = class_3532.method_15357(cz + rim) >> 4;
		double moonReach = moon.radius() + 40.0;
		// Every chunk within the rim carves its part of the bowl, later the further it lies from the
		// centre; chunks near enough also carve the moon one step after.
		for (int chunkX = minCx; chunkX <= maxCx; chunkX++) {
			for (int chunkZ = minCz; chunkZ <= maxCz; chunkZ++) {
				class_1923 pos = new class_1923(chunkX, chunkZ);
				double nearest = nearest(pos, cx, cz);
				if (nearest > rim) continue;
				// The front covers 240 blocks per time unit after impact at 24; a chunk 480 blocks
				// out carves at 26.
				float when = 24.0F + (float) (nearest / 240.0);
				schedule(pos, when, nearest, edit -> Basin.carve(edit, shape, palette, seed, power));
				if (nearest <= moonReach) {
					schedule(pos, when + 1.0F, nearest + 0.5, edit -> BlackMoon.carve(edit, moon, seed));
				}
			}
		}
		// Monoliths draw from the shared random here, before any gust does, so their layout
		// depends only on the seed.
		monoliths();
		// Gusts through the loaded chunks around the crater, pushing away from it.
		for (Gusts.Target target : Gusts.loadedChunksAround(level, cx, cz, rim * 0.9, radius * GUST_REACH)) {
			// The 0.05 offset puts each gust just after the bowl at the same distance.
			float when = 24.0F + (float) (target.distance() / 240.0);
			schedule(target.pos(), when + 0.05F, target.distance() + 0.5,
					edit -> Gusts.blow(level, undo, random, edit, target.awayX(), target.awayZ()));
		}
	}

	/**
	 * Crooked pillars of moon shell scattered across the crater, each rising from the local ground.
	 * Scheduled once per chunk a pillar touches.
	 */
	private void monoliths() {
		// Radius 600 gives 9 + 5 = 14 pillars.
		int count = 9 + Math.round(radius / 120.0F);
		for (int i = 0; i < count; i++) {
			float angle = random.method_43057() * (float) (Math.PI * 2.0);
			// Pillars stand between 30% and 80% of the radius from the centre.
			float d = radius * (0.30F + random.method_43057() * 0.5F);
			double mx = cx + class_3532.method_15362(angle) * d, mz = cz + class_3532.method_15374(angle) * d;
			int half = 2 + random.method_43048(3);                // half-thickness in blocks
			int height = 18 + random.method_43048(34);
			// Lean is -0.25..0.25 blocks per block of height.
			float leanX = (random.method_43057() - 0.5F) * 0.5F, leanZ = (random.method_43057() - 0.5F) * 0.5F;
			// Lean never exceeds 0.25 per block, so height * 0.3 plus the thickness covers the
			// whole slant; a 51-block pillar drifts at most 12.75.
			double reach = half + height * 0.3;
			int lowX = class_3532.method_15357(mx - reach) >> 4, highX = class_3532.method_15357(mx + reach) >> 4;
			int lowZ = class_3532.method_15357(mz - reach) >> 4, highZ = class_3532.method_15357(mz + reach) >> 4;
			// The extra 1.5 puts each pillar after the bowl and the moon, which come 1 step later.
			float when = 24.0F + d / 240.0F + 1.5F;
			for (int chunkX = lowX; chunkX <= highX; chunkX++) {
				for (int chunkZ = lowZ; chunkZ <= highZ; chunkZ++) {
					schedule(new class_1923(chunkX, chunkZ), when, d,
							edit -> monolith(edit, mx, mz, half, height, leanX, leanZ));
				}
			}
		}
	}

	/** One monolith: moon shell planted at the local ground, rising crooked. */
	private static void monolith(ChunkEdit edit, double mx, double mz, int half, int height, float leanX, float leanZ) {
		class_2680 hull = ModBlocks.BLACK_MOON_SHELL.method_9564();
		// The pillar's position is clamped into this chunk, so each chunk roots its slice at its
		// own nearest ground column.
		int bx = class_3532.method_15340(class_3532.method_15357(mx), edit.minX, edit.minX + 15);
		int bz = class_3532.method_15340(class_3532.method_15357(mz), edit.minZ, edit.minZ + 15);
		int base = Basin.surface(edit, bx, bz) - 6;     // buried a touch so it roots in the ground
		// The loop runs 6 extra layers because the base sits 6 below the surface.
		for (int h = 0; h < height + 6; h++) {
			int y = base + h;
			if (y <= edit.minY || y >= edit.maxY) continue;
			double ox = mx + leanX * h, oz = mz + leanZ * h;
			for (int x = class_3532.method_15357(ox - half); x <= class_3532.method_15357(ox + half); x++) {
				for (int z = class_3532.method_15357(oz - half); z <= class_3532.method_15357(oz + half); z++) {
					if (x < edit.minX || x >= edit.minX + 16 || z < edit.minZ || z >= edit.minZ + 16) continue;
					// Only breakable blocks are replaced with shell.
					if (Basin.breakable(edit.get(x, y, z))) edit.set(x, y, z, hull);
				}
			}
		}
	}

	private static double nearest(class_1923 pos, double x, double z) {
		// Distance from the point to the nearest block of the chunk, 0 when inside; the +1 makes
		// the far edge the chunk border, so x = 20 against blocks 0..15 gives 4.
		double dx = Math.max(Math.max(pos.method_8326() - x, 0.0), x - (pos.method_8327() + 1));
		double dz = Math.max(Math.max(pos.method_8328() - z, 0.0), z - (pos.method_8329() + 1));
		return Math.sqrt(dx * dx + dz * dz);
	}

	@Override
	protected void onTick() {
		int impact = at(24.0F);
		if (age == impact) impact();
		// For 60 ticks after impact, every fourth tick, bodies inside the crater column are
		// evacuated, the column reaching well below and above the build limits.
		if (age >= impact && age <= impact + 60 && (age - impact) % 4 == 0) {
			class_238 column = new class_238(cx - radius, level.method_31607() - 64, cz - radius,
					cx + radius, level.method_31600() - 1 + 256, cz + radius);
			double r2 = radius * radius;
			// Bodies in the disc are moved 40 up and radius * 1.4 + 20 along +x from where they
			// stood; radius 600 gives 860.
			Reaper.reap(level, column,
					p -> (p.field_1352 - cx) * (p.field_1352 - cx) + (p.field_1350 - cz) * (p.field_1350 - cz) <= r2,
					params, casterPlayer(), Reaper.Spare.EVACUATE,
					p -> p.method_1031(0.0, 40.0, 0.0).method_1031(radius * 1.4 + 20.0, 0.0, 0.0));
		}
		// Each queued concussion strikes once its front reaches the player.
		var shocks = this.shocks.iterator();
		while (shocks.hasNext()) {
			ShockHit hit = shocks.next();
			// The tick is an absolute age, so due hits fire together even if several ticks were
			// missed.
			if (age < hit.tick) continue;
			// An entry is dropped once due, even when the player has left, changed level or died.
			shocks.remove();
			class_3222 player = level.method_8503().method_3760().method_14602(hit.player);
			if (player != null && player.method_37908() == level && player.method_5805()) shockwave(player, hit.distance);
		}
		// Ticks since impact become time units at the strike's speed; 40 ticks at speed 1 give 2.
		if (age > impact && (age - impact) % 20 == 0) fractures((age - impact) / 20.0F * params.speed());
		if (isDoneSoon()) FirstImpactWorld.striking(false);
	}

	/** Whether the strike has reached its last stretch. */
	private boolean isDoneSoon() {
		return age >= at(96.0F);
	}

	// ---------------------------------------------------------------------- fractures

	/** Schedule fractures and ash for the loaded chunks the spreading front has reached. */
	private void fractures(float seconds) {
		List<Fractures.Crack> map = cracks;
		if (map == null) {
			map = FirstImpactWorld.cracks(level.method_8503());
			cracks = map;
		}
		float front = seconds * 60.0F;
		// Once the strike nears its end, every chunk with an arrival gets its fractures, however
		// far the front has reached.
		boolean all = isDoneSoon();
		long now = level.method_8510();
		for (long packed : DeadWorld.loaded(level)) {
			class_1923 pos = new class_1923(packed);
			float arrival = FirstImpactWorld.arrival(level.method_8503(), pos);
			// A negative arrival leaves the chunk out.
			if (arrival < 0.0F || (arrival > front && !all)) continue;
			if (!FirstImpactWorld.claimFractures(level.method_8503(), pos)) continue;
			// The lambda needs an effectively final variable, which the reassigned map is not.
			List<Fractures.Crack> cracks = map;
			TerrainEngine.schedule(level, pos, now, arrival, undo, edit -> Fractures.carve(edit, cracks, seed));
		}
		// Ash over the loaded chunks beyond the rim, out to the front and at most six radii.
		double reached = radius * 1.35F + seconds * 240.0F;
		for (long packed : DeadWorld.loaded(level)) {
			class_1923 pos = new class_1923(packed);
			double d = nearest(pos, cx, cz);
			if (d <= radius * 1.35F || d > reached || d > radius * 6.0F) continue;
			if (!FirstImpactWorld.claimAsh(level.method_8503(), pos)) continue;
			// Ash goes in at 1000 plus its distance, so nearer chunks come first and all sort
			// above values under 1000.
			TerrainEngine.schedule(level, pos, now, 1000.0 + d, undo, edit -> FirstImpactWorld.ash(edit, seed));
		}
	}

	// ---------------------------------------------------------------------- impact

	private void impact() {
		FirstImpactWorld.begin(level, cx, cz, radius, seed, moon);
		class_243 center = new class_243(cx, surfaceY, cz);
		double outer = radius * 2.6;
		Reaper.shock(level, new class_238(center, center).method_1009(outer, 256.0, outer), center,
				radius, outer, 18.0F, casterPlayer());
		// Each non-spectator player outside the crater but within reach gets a concussion timed by distance.
		for (class_3222 player : level.method_18456()) {
			if (player.method_7325()) continue;
			double dx = player.method_23317() - cx, dz = player.method_23321() - cz;
			double distance = Math.sqrt(dx * dx + dz * dz);
			// Only players between 1.1 and 6 radii are queued; their hits fall on the bowl's
			// front, so a player 1200 blocks out is hit at 29.
			if (distance <= radius * 1.1 || distance >= radius * 6.0F) continue;
			shocks.add(new ShockHit(at(24.0F + (float) (distance / 240.0)), player.method_5667(), distance));
		}
		Net.BlastPayload payload = new Net.BlastPayload(6, center, radius * 0.5F, seed, List.of());
		for (class_3222 player : level.method_18456()) {
			// This distance is measured in 3D from the centre at surface height.
			if (player.method_19538().method_1022(center) <= reach()) Platform.INSTANCE.send(player, payload);
		}
	}

	/** The concussion at one player: a shock from just crater-side of them, its damage fading with distance. */
	private void shockwave(class_3222 player, double distance) {
		class_243 pos = player.method_19538();
		class_243 away = new class_243(pos.field_1352 - cx, 0.0, pos.field_1350 - cz);
		// A player at the exact centre gets +x, since a zero vector cannot be normalized.
		away = away.method_1027() < 1.0E-4 ? new class_243(1.0, 0.0, 0.0) : away.method_1029();
		class_243 from = pos.method_1020(away.method_1021(24.0));
		// With radius 600, damage is about 16.1 at 660 blocks and about 3.5 at 3600; it never
		// falls below 3.
		float damage = (float) (3.0 + 14.0 * Math.exp(-(distance - radius) / (radius * 1.5)));
		Reaper.shock(level, new class_238(pos, pos).method_1009(40.0, 24.0, 40.0), from, 10.0, 64.0, damage, casterPlayer());
	}
}
