// Stand-in for Minecraft's world/World (class_1937): block access through the chunks, the entity list,
// the world clock. Sounds, particles and fluid ticks do nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1936, class_5424 {
	public static final class_5321<class_1937> field_25179 = class_5321.method_29179(class_7924.field_41223, class_2960.method_60656("overworld"));

	private final class_5321<class_1937> registryKey;
	private final class_8109 damageSources = new class_8109(class_5455.SHARED);
	/**
	 * The seed is fixed here, so every run draws the same numbers; the game's world random is not
	 * seeded with a fixed value.
	 */
	private final class_5819 random = class_5819.method_43049(0x5EED5L);
	final List<class_1297> entities = new ArrayList<>();
	long time;

	protected class_1937(class_5321<class_1937> registryKey) { this.registryKey = registryKey; }

	public class_5321<class_1937> method_27983() { return registryKey; }
	public long method_8510() { return time; }
	@Override public long method_8532() { return time; }
	public float method_8442(float tickDelta) { return method_30274(tickDelta) * ((float) Math.PI * 2.0F); }
	public float method_8430(float tickDelta) { return rainGradient; }
	public float method_8478(float tickDelta) { return thunderGradient * method_8430(tickDelta); }
	float rainGradient;
	float thunderGradient;
	public class_8109 method_48963() { return damageSources; }
	@Override public class_5819 method_8409() { return random; }
	@Override public class_5455 method_30349() { return class_5455.SHARED; }
	/**
	 * These limits are fixed here; the game reads them from the dimension type.
	 */
	@Override public int method_31607() { return -64; }
	@Override public int method_31600() { return 320; }

	/** The chunk at the given chunk coordinates. */
	public abstract class_2818 method_8497(int chunkX, int chunkZ);

	@Override
	public class_2680 method_8320(class_2338 pos) {
		return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4).method_8320(pos);
	}

	@Override
	public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
		if (pos.method_10264() < method_31607() || pos.method_10264() >= method_31600()) return false;
		// The flags are ignored, so there are no neighbour updates, client sync or lighting
		// changes as in the game.
		return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4).setState(pos, state) != null;
	}

	@Override
	public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
		return method_8497(x >> 4, z >> 4).topY(heightmap, x & 15, z & 15);
	}

	/**
	 * This is a heightmap test here; the game compares the sky light level at the position.
	 */
	@Override
	public boolean method_8311(class_2338 pos) { return pos.method_10264() >= method_8624(class_2902.class_2903.field_13197, pos.method_10263(), pos.method_10260()); }

	public class_2338 method_43126() {
		return new class_2338(0, method_8624(class_2902.class_2903.field_13203, 0, 0), 0);
	}

	@Override
	public void method_39279(class_2338 pos, class_2248 block, int delay) {}

	@Override
	public void method_39281(class_2338 pos, class_3611 fluid, int delay) {}

	@Override
	public void method_8396(@Nullable class_1657 source, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {}

	public void method_43128(@Nullable class_1657 source, double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch) {}

	public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {}

	@Override
	public void method_8406(class_2394 parameters, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {}

	@Override
	public List<class_1297> standInEntities() { synchronized (entities) { return List.copyOf(entities); } }

	@Override
	public boolean method_8649(class_1297 entity) {
		synchronized (entities) {
			if (entities.contains(entity)) return false;
			entity.setWorld(this);
			entities.add(entity);
		}
		if (this instanceof class_3218 world) net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, world);
		return true;
	}

	void removeEntity(class_1297 entity) { synchronized (entities) { entities.remove(entity); } }
}
