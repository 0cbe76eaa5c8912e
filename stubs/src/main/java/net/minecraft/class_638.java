// Stand-in for Minecraft's client/world/ClientWorld (class_638): the world as the client sees it. Its blocks
// are those of the world it mirrors (in the stand-in the client and server share a process), and so is its
// game time; it keeps its own entity list. Sky, cloud and star values follow the time of day with the overworld's curves.
package net.minecraft;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {
	private static final class_243 OVERWORLD_SKY = new class_243(0.47843137, 0.65882353, 1.0);

	private final class_1937 source;
	private final class_631 chunkManager;
	private final class_5271 properties;
	private final class_5294 dimensionEffects = new class_5294();

	public class_638(class_5321<class_1937> registryKey, class_1937 source) {
		super(registryKey);
		this.source = source;
		this.chunkManager = new class_631(this);
		this.properties = new class_5271(source);
	}

	@Override
	public class_2818 method_8497(int chunkX, int chunkZ) { return source.method_8497(chunkX, chunkZ); }

	/** The game time of the world it mirrors, as the client's follows the server's. */
	@Override
	public long method_8510() { return source.method_8510(); }

	@Override
	public long method_8532() { return properties.method_217(); }

	/** Plays the sound at the place through the client's sound manager. */
	@Override
	public void method_8486(double x, double y, double z, class_3414 sound, class_3419 category, float volume, float pitch, boolean useDistance) {
		// useDistance is ignored, so the sound always plays at once, unlike the game, which delays
		// a distant sound in proportion to its distance from the camera when useDistance is set.
		class_310.method_1551().method_1483().method_4873(new class_1109(sound.method_14833(), category, volume, pitch,
				class_5819.method_43047(), false, 0, class_1113.class_1114.field_5476, x, y, z, false));
	}

	@Override
	public boolean method_8393(int chunkX, int chunkZ) { return source.method_8393(chunkX, chunkZ); }

	@Override
	public class_3568 method_22336() { return source.method_22336(); }

	@Override
	public java.util.List<class_742> method_18456() {
		java.util.List<class_742> out = new java.util.ArrayList<>();
		for (class_1297 e : standInEntities()) if (e instanceof class_742 p) out.add(p);
		return out;
	}

	@Override
	@Nullable
	public MinecraftServer method_8503() { return null; }

	public class_631 method_2935() { return chunkManager; }

	public class_5271 method_28104() { return properties; }

	public class_5294 method_28103() { return dimensionEffects; }

	public Iterable<class_1297> method_18112() { return standInEntities(); }

	public void method_18113(int chunkX, int chunkY, int chunkZ) {}

	/** How bright the day is at this moment: 1 at noon, 0 at night. */
	private float daylight(float tickDelta) {
		float f = class_3532.method_15362(method_30274(tickDelta) * ((float) Math.PI * 2.0F)) * 2.0F + 0.5F;
		return class_3532.method_15363(f, 0.0F, 1.0F);
	}

	public class_243 method_23777(class_243 cameraPos, float tickDelta) {
		// The camera's place is ignored: the sky is one fixed colour scaled by daylight, unlike
		// the game, which blends the sky colours of the biomes around the camera.
		return OVERWORLD_SKY.method_1021(daylight(tickDelta));
	}

	public class_243 method_23785(float tickDelta) {
		float g = daylight(tickDelta);
		// Rain and thunder have no effect here or in the sky and star brightness below, while the
		// game darkens all three in bad weather.
		return new class_243(g * 0.9F + 0.1F, g * 0.9F + 0.1F, g * 0.85F + 0.15F);
	}

	public float method_23783(float tickDelta) {
		float g = 1.0F - (class_3532.method_15362(method_30274(tickDelta) * ((float) Math.PI * 2.0F)) * 2.0F + 0.2F);
		g = 1.0F - class_3532.method_15363(g, 0.0F, 1.0F);
		return g * 0.8F + 0.2F;
	}

	public float method_23787(float tickDelta) {
		float g = 1.0F - (class_3532.method_15362(method_30274(tickDelta) * ((float) Math.PI * 2.0F)) * 2.0F + 0.25F);
		g = class_3532.method_15363(g, 0.0F, 1.0F);
		return g * g * 0.5F;
	}

	/** Stand-in for ClientWorld$Properties (class_5271): the client's view of the world's properties. */
	public static class class_5271 {
		private final class_1937 world;

		class_5271(class_1937 world) { this.world = world; }

		/** The time of day as the client keeps it: in the stand-in, that of the world it mirrors. */
		public long method_217() { return world.method_8532(); }

		/** Below this height the sky's lower half is drawn dark (sea level in a normal overworld). */
		public double method_28105(class_5539 world) { return 63.0; }
	}
}
