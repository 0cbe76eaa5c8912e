// Stand-in for Minecraft's server/world/ServerWorld (class_3218): a world on the stand-in server, with its
// chunk manager, saved data and a tick that advances the clock, gives blocks their random ticks (three per
// non-empty section of each loaded chunk, as the game's default random tick speed), runs the scheduled block
// ticks that are due and gives the block under each player standing on the ground its stepped-on call.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 implements class_5281 {
	private final MinecraftServer server;
	private final long seed;
	private final class_3215 chunkManager;
	private final class_26 persistentStateManager;
	/** The scheduled block ticks, in the order they were scheduled. */
	private final List<BlockTick> blockTicks = new ArrayList<>();
	int clearWeatherTime, rainTime;
	boolean raining, thundering;

	public class_3218(MinecraftServer server, class_5321<class_1937> key, long seed) {
		super(key);
		this.server = server;
		this.seed = seed;
		java.nio.file.Path data = server.dataDir(key);
		this.chunkManager = new class_3215(this, data == null ? null : data.resolveSibling("region"));
		this.persistentStateManager = new class_26(data);
	}

	@Override @Nullable public MinecraftServer method_8503() { return server; }
	@Override public long method_8412() { return seed; }

	/** The chunk manager. */
	public class_3215 method_14178() { return chunkManager; }

	@Override
	public class_2818 method_8497(int chunkX, int chunkZ) { return chunkManager.load(chunkX, chunkZ); }

	@Override
	public boolean method_8393(int chunkX, int chunkZ) { return chunkManager.isLoaded(chunkX, chunkZ); }

	@Override
	public class_3568 method_22336() { return chunkManager.method_17293(); }

	public class_26 method_17983() { return persistentStateManager; }

	/** Writes this world's changed saved data and chunks to its folder. */
	public void saveData() throws java.io.IOException {
		persistentStateManager.save();
		chunkManager.save();
	}

	/** A block tick scheduled for a game time. */
	private record BlockTick(class_2338 pos, class_2248 block, long due) {}

	@Override
	public void method_39279(class_2338 pos, class_2248 block, int delay) {
		blockTicks.add(new BlockTick(pos, block, time + delay));
	}

	@Override
	public List<class_3222> method_18456() {
		List<class_3222> out = new ArrayList<>();
		for (class_1297 e : standInEntities()) if (e instanceof class_3222 p) out.add(p);
		return out;
	}

	@Nullable
	public class_1297 method_14190(UUID uuid) {
		for (class_1297 e : standInEntities()) if (e.method_5667().equals(uuid)) return e;
		return null;
	}

	public Iterable<class_1297> method_27909() { return standInEntities(); }

	/**
	 * Only stores the four values. Nothing here counts them down or starts rain, while the game
	 * advances the weather from them each tick.
	 */
	public void method_27910(int clearDuration, int rainDuration, boolean raining, boolean thundering) {
		this.clearWeatherTime = clearDuration;
		this.rainTime = rainDuration;
		this.raining = raining;
		this.thundering = thundering;
	}

	/** Natural spawning: SpawnHelper.spawn is called for each loaded chunk (it spawns nothing in the stand-in). */
	public void method_29202(boolean spawnMonsters, boolean spawnAnimals) {
		class_1948.class_5262 info = new class_1948.class_5262();
		for (class_2818 chunk : chunkManager.loadedChunks()) class_1948.method_27821(this, chunk, info, spawnAnimals, spawnMonsters, false);
	}

	/** One game tick of this world. */
	public void standInTick() {
		time++;
		class_5819 random = method_8409();
		for (class_2818 chunk : chunkManager.loadedChunks()) {
			for (int i = 0; i < chunk.sections.length; i++) {
				class_2826 section = chunk.sections[i];
				if (section.isEmpty()) continue;
				int baseY = method_31607() + (i << 4);
				for (int n = 0; n < 3; n++) {
					int x = random.method_43048(16), y = random.method_43048(16), z = random.method_43048(16);
					class_2680 state = section.get(x, y, z);
					if (state.method_26204().settings.ticksRandomly) {
						state.method_26199(this, new class_2338(chunk.pos.method_8326() + x, baseY + y, chunk.pos.method_8328() + z), random);
					}
				}
			}
		}
		List<BlockTick> due = new ArrayList<>();
		// Due ticks run in the order they were scheduled, with no priority. The game also orders
		// due ticks by their tick priority.
		blockTicks.removeIf(t -> t.due <= time && due.add(t));
		for (BlockTick t : due) {
			class_2680 state = method_8320(t.pos);
			if (state.method_27852(t.block)) t.block.method_9588(state, this, t.pos, random);
		}
		for (class_3222 player : method_18456()) {
			class_2338 under = class_2338.method_49637(player.method_23317(), player.method_23318() - 0.2, player.method_23321());
			class_2680 state = method_8320(under);
			// Here, on-ground only asks whether the block 0.2 below the feet is collidable, and
			// the block is stepped on every tick. The game sets both from an entity's movement and
			// collisions.
			player.method_24830(state.method_26204().settings.collidable);
			if (player.method_24828()) state.method_26204().method_9591(this, under, state, player);
		}
	}
}
