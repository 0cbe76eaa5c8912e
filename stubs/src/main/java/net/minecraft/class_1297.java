// Stand-in for Minecraft's entity/Entity (class_1297): position, motion, rotation and the few timers the mod
// reads and writes, in a world's entity list.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 implements class_5568, class_1275, class_2165 {
	private final class_1299<?> type;
	private class_1937 world;
	private UUID uuid = UUID.randomUUID();
	private double x, y, z;
	private class_243 velocity = class_243.field_1353;
	private float yaw, pitch;
	private int fireTicks;
	private int frozenTicks;
	private int air = 300;
	private boolean removed;
	private boolean noGravity;
	private final class_5819 random = class_5819.method_43049(System.nanoTime());
	public float field_6017;
	public boolean field_6037;

	protected class_1297(class_1299<?> type, class_1937 world) {
		this.type = type;
		this.world = world;
	}

	public class_1937 method_37908() { return world; }
	void setWorld(class_1937 world) { this.world = world; }

	@Override public UUID method_5667() { return uuid; }
	void setUuid(UUID uuid) { this.uuid = uuid; }

	/**
	 * The name is the type's id as literal text, unlike Minecraft, which gives a custom name if
	 * set, else the type's translated name.
	 */
	@Override public class_2561 method_5477() { return class_2561.method_43470(type.id); }
	@Override public void method_43496(class_2561 message) {}

	public double method_23317() { return x; }
	public double method_23318() { return y; }
	public double method_23321() { return z; }
	public class_243 method_19538() { return new class_243(x, y, z); }
	@Override public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
	public class_1923 method_31476() { return new class_1923(class_3532.method_15357(x) >> 4, class_3532.method_15357(z) >> 4); }
	public float method_17682() { return type.height; }
	float width() { return type.width; }
	protected float eyeHeight() { return type.height * 0.85F; }
	public class_243 method_33571() { return new class_243(x, y + eyeHeight(), z); }
	/** The eye at the frame's partial tick: the stand-in keeps no previous position, so the eye as it is. */
	public final class_243 method_5836(float tickDelta) { return method_33571(); }

	public class_238 method_5829() {
		double w = type.width / 2.0;
		return new class_238(x - w, y, z - w, x + w, y + type.height, z + w);
	}

	/** Moves the entity to the given position (the stand-in sends no packets). */
	public void method_5859(double x, double y, double z) { setPos(x, y, z); }
	void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

	public class_243 method_18798() { return velocity; }
	public void method_18799(class_243 velocity) { this.velocity = velocity; }
	public void method_18800(double x, double y, double z) { this.velocity = new class_243(x, y, z); }
	public void method_5762(double x, double y, double z) { this.velocity = velocity.method_1031(x, y, z); this.field_6037 = true; }

	public float method_36454() { return yaw; }
	public float method_36455() { return pitch; }
	void setRotation(float yaw, float pitch) { this.yaw = yaw; this.pitch = pitch; }
	public class_243 method_5720() { return class_243.method_1030(pitch, yaw); }

	public int method_20802() { return fireTicks; }
	public void method_20803(int ticks) { this.fireTicks = ticks; }
	public void method_5639(float seconds) { int t = class_3532.method_15386(seconds * 20.0F); if (fireTicks < t) fireTicks = t; }
	public void method_5646() { this.fireTicks = 0; }
	public boolean method_5753() { return type.fireImmune; }
	public int method_32312() { return frozenTicks; }
	public void method_32317(int ticks) { this.frozenTicks = ticks; }
	public int method_5748() { return 300; }
	public void method_5855(int air) { this.air = air; }
	int air() { return air; }
	public void method_5875(boolean noGravity) { this.noGravity = noGravity; }
	boolean hasNoGravity() { return noGravity; }
	public class_5819 method_59922() { return random; }

	public boolean method_21749() { return false; }
	public boolean method_7325() { return false; }
	public boolean method_5687(int level) { return false; }
	public void method_38785() { this.field_6017 = 0.0F; }

	/** Plain entities take no damage; living ones override this. */
	public boolean method_5643(class_1282 source, float amount) { return false; }

	public boolean method_5805() { return !removed; }
	public boolean method_31481() { return removed; }
	public void method_31472() { removed = true; if (world != null) world.removeEntity(this); }

	/**
	 * Only the fluid in the one block at the feet counts here, unlike Minecraft, which checks
	 * every block the bounding box overlaps.
	 */
	public boolean method_5799() { return world != null && !world.method_8316(method_24515()).method_15769() && world.method_8316(method_24515()).method_15767(class_3486.field_15517); }
	public boolean method_5869() {
		if (world == null) return false;
		class_3610 f = world.method_8316(class_2338.method_49638(method_33571()));
		return !f.method_15769() && f.method_15767(class_3486.field_15517);
	}

	/** Walks the look ray through the world's blocks; the first non-air, non-ignored block stops it. */
	public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
		class_243 start = method_33571();
		class_243 dir = method_5720();
		// The ray is sampled every 0.05 blocks and any non-air block stops it, unlike Minecraft,
		// which traces block outline shapes exactly, so partial blocks and thin corners can give
		// different hits here.
		double step = 0.05;
		class_2338 last = null;
		for (double d = 0; d <= maxDistance; d += step) {
			class_243 p = start.method_1019(dir.method_1021(d));
			class_2338 bp = class_2338.method_49638(p);
			if (bp.equals(last)) continue;
			last = bp;
			class_2680 s = world.method_8320(bp);
			boolean hit = !s.method_26215() && !(s.method_26204() instanceof class_2404);
			if (!hit && includeFluids && !s.method_26227().method_15769()) hit = true;
			if (hit) return new class_239(p, class_239.class_240.BLOCK);
		}
		return new class_239(start.method_1019(dir.method_1021(maxDistance)), class_239.class_240.MISS);
	}

	private static final java.util.concurrent.atomic.AtomicInteger NEXT_ID = new java.util.concurrent.atomic.AtomicInteger();
	private final int id = NEXT_ID.incrementAndGet();
	public int field_6012;
	private boolean onGround;
	private boolean sprinting;

	@Override public int method_5628() { return id; }
	public class_1299<?> method_5864() { return type; }
	public float method_17681() { return type.width; }
	public boolean method_24828() { return onGround; }
	public void method_24830(boolean onGround) { this.onGround = onGround; }
	public boolean method_5624() { return sprinting; }
	/** Stand-in: sets the sprinting flag. */
	public void standInSetSprinting(boolean sprinting) { this.sprinting = sprinting; }
	public boolean method_18276() { return false; }
	public boolean method_5681() { return false; }
	public boolean method_5767() { return false; }
	public float method_5791() { return yaw; }
	public int method_31477() { return class_3532.method_15357(x); }
	public int method_31478() { return class_3532.method_15357(y); }
	public int method_31479() { return class_3532.method_15357(z); }
	public void method_5814(double x, double y, double z) { setPos(x, y, z); }
	/**
	 * The current rotation is used as is, unlike Minecraft, which blends the previous and current
	 * pitch and yaw by tickDelta.
	 */
	public class_243 method_5828(float tickDelta) { return method_5720(); }
	public double method_5858(class_1297 other) {
		double dx = x - other.x, dy = y - other.y, dz = z - other.z;
		return dx * dx + dy * dy + dz * dz;
	}
}
