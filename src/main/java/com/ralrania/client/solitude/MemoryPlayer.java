package com.ralrania.client.solitude;

import com.ralrania.Downfall;
import com.ralrania.client.platform.ClientPlatform;
import com.ralrania.client.render.Geo;
import com.ralrania.client.render.WorldCanvas;
import com.ralrania.network.Net;

import it.unimi.dsi.fastutil.longs.Long2IntMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.objects.ObjectIterator;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.class_1068;
import net.minecraft.class_1109;
import net.minecraft.class_1113;
import net.minecraft.class_2246;
import net.minecraft.class_2259;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2404;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2682;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3419;
import net.minecraft.class_3532;
import net.minecraft.class_4588;
import net.minecraft.class_5819;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_7924;
import net.minecraft.class_8685;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Brings the recorded memories back into the realm.
 * <p>
 * Each memory appears as a room behind a window cell: its recorded blocks, sounds and the
 * recorded figure play back, then the room dissolves and its cell is left floating. The
 * one-time activation memory ("the last chance") ends either with the player being shoved
 * out of it or, rarely, with a rewind to the recorded position.
 */
public final class MemoryPlayer {
	/** How far from its resting point a memory's window appears. */
	private static final float WIN = 5F;
	/** How far behind the window the recording's origin lies. */
	private static final float NEAR = 3F;
	private static final float AGAINST = 0.55F;
	/** Width and height of the window. */
	private static final float WW = 3.2F, WH = 2.2F;
	/** Half-width / half-height / depth of the room behind the window. */
	private static final float HW = 30F, HH = 16F, DEPTH = 36F;
	private static final float BEHIND = 3F;
	/** Seconds a memory takes to approach and slow the realm to a standstill. */
	private static final float APPROACH = 7F;
	/** How long dissolving takes. */
	private static final float LEAVE = 9F;

	private static final Random RANDOM = new Random();

	/** Run time of the realm in seconds — persisted ({@link #stateFile}). */
	private static double realmSeconds;
	/** When the next <em>ordinary</em> memory appears ({@code <0} = not yet drawn). */
	private static double nextAt = -1;
	/** When the activation memory may appear ({@code <0} = none due) — persisted. */
	private static double activationAt = -1;
	/** Whether that memory has been played out — then it does not come again. */
	private static boolean activationDone = true;
	/** Whether the persisted state has been read yet. */
	private static boolean loaded;
	/** Realm time of the last save. */
	private static double savedAt;

	/** Recently shown recordings, by file — none is repeated soon. */
	private static final ArrayDeque<Path> RECENT = new ArrayDeque<>();

	/** The memory running at the moment; {@code null} = absent. */
	private static @Nullable Encounter now;

	/** A finished memory's cell, left floating where it stood. */
	private static final class Left {
		final SolitudeRealmFx.Cell cell;
		final Vector3d centre;
		final Vector3f toward;

		Left(SolitudeRealmFx.Cell cell, Vector3d centre, Vector3f toward) {
			this.cell = cell;
			this.centre = centre;
			this.toward = toward;
		}
	}

	private static final List<Left> LEFT = new ArrayList<>();

	/** Whether a rewind has been sent and the player has not yet woken up in the world. */
	private static boolean rewinding;
	/** {@link System#nanoTime} when the player woke up after a rewind; 0 = not waking. */
	private static long wokeAt;

	private MemoryPlayer() {
	}

	/** A memory that runs — all of its state lives here. */
	private static final class Encounter {
		final Memory memory;
		final boolean last;
		final double start;

		// Placement: the window's centre in the realm.
		final Vector3d centre = new Vector3d();

		/** Where the memory comes to rest. */
		final Vector3d settle;

		/** The pull towards the resting point, added to {@link #offset}. */
		final Vector3d steer;

		/** Horizontal, points from the backplane towards the viewer. */
		final Vector3f toward = new Vector3f();

		/** Where the recording's origin lies in the room. */
		final Vector3d anchor = new Vector3d();

		/** The reference point of the recording: the mean of its positions. */
		final Vector3d origin = new Vector3d();

		final Quaternionf turn = new Quaternionf();

		/** Realm time the recording started playing; {@code <0} = not yet. */
		double playFrom = -1;

		/** Realm time it started dissolving; {@code <0} = not yet. */
		double leaveFrom = -1;
		int lastTick = -1;
		int soundTick = -1;

		final Long2ObjectOpenHashMap<class_2680> blocks = new Long2ObjectOpenHashMap<>();
		/** How many recorded block changes have been applied. */
		int changeIndex;
		boolean dirty = true;
		@Nullable SolitudeMesher.Mesh mesh;
		@Nullable SolitudeRealmFx.Cell cell;
		double meshAt;

		/** Sun- and rain-dependent brightness of the recording. */
		float bright = 1F;

		/**
		 * Packed RGB of the room's sky walls.
		 */
		int sky;

		double reactAt = -1;
		/** Blow times; negative = already struck. */
		final List<Double> blows = new ArrayList<>();
		double dislodgeAt = -1;
		/**
		 * When ≥ 0, it replaces the playback tick.
		 */
		int frozenTick = -1;

		// The headset once it is off the head.
		final Vector3d hsPos = new Vector3d();
		final Vector3d hsVel = new Vector3d();
		final Quaternionf hsRot = new Quaternionf();
		final Vector3f hsSpin = new Vector3f();
		/**
		 * Realm time of the headset's first landing.
		 */
		double landedAt = -1;

		boolean sent;
		boolean escape;
		double startAt = -1;
		boolean pressed;
		double shoveAt = -1;
		float faceYaw;
		boolean held;
		boolean thrown;
		boolean landedAgain;
		double pulledAt = -1;
		final Vector3d walk = new Vector3d();
		final Vector3d hand = new Vector3d();
		final Vector3d hands = new Vector3d();
		float see;

		Encounter(Memory memory, boolean last, double start) {
			this.memory = memory;
			this.last = last;
			this.start = start;
			this.settle = new Vector3d();
			this.steer = new Vector3d();
		}

		double age() {
			return realmSeconds - start;
		}
	}

	/**
	 * Smoothstep after holding x in 0..1, so inputs outside the range give 0 or 1; many timers
	 * rely on negative input giving 0. ease(0.25) = 0.15625 and ease(0.5) = 0.5.
	 */
	private static float ease(float x) {
		x = class_3532.method_15363(x, 0, 1);
		return x * x * (3 - 2 * x);
	}

	/** A new activation memory is due: it may appear after {@link #firstGap}. */
	static void newActivation() {
		load();
		activationDone = false;
		activationAt = realmSeconds + firstGap();
		save();
	}

	/** The grace before the activation memory. Six seconds in the gametest, otherwise 19–21. */
	private static double firstGap() {
		return MemoryRecorder.TEST ? 6 : 19 + RANDOM.nextDouble() * 2;
	}

	private static double activationGap() {
		return firstGap();
	}

	private static double ordinaryGap() {
		// 150–210 seconds.
		return 150 + RANDOM.nextDouble() * 60;
	}

	/** Where the realm's memory state is persisted. */
	private static @Nullable Path stateFile() {
		Path dir = MemoryRecorder.folder();
		return dir == null ? null : dir.resolve("realm.properties");
	}

	/** Load {@link #realmSeconds}, {@link #activationAt} and {@link #activationDone} back from persistence. */
	private static void load() {
		// Read once per session; reset() clears the flag. Missing keys keep their defaults: 0, −1
		// (none due) and done.
		if (loaded) {
			return;
		}
		loaded = true;
		Path file = stateFile();
		if (file != null && Files.isRegularFile(file)) {
			var p = new Properties();
			try (var in = Files.newInputStream(file)) {
				p.load(in);
				realmSeconds = Double.parseDouble(p.getProperty("realmSeconds", "0"));
				activationAt = Double.parseDouble(p.getProperty("activationAt", "-1"));
				activationDone = Boolean.parseBoolean(p.getProperty("activationDone", "true"));
			} catch (IOException | RuntimeException e) {
				Downfall.LOGGER.warn("DF-25: could not read the realm's memory state", e);
			}
		}
		// An activation recording is waiting but no time was stored for it.
		Path act = MemoryRecorder.activationFile();
		// The recording exists and is not done, but no time was stored: it is scheduled a grace
		// from now.
		if (activationAt < 0 && act != null && Files.isRegularFile(act) && !activationDone) {
			activationAt = realmSeconds + activationGap();
		}
	}

	private static void save() {
		Path file = stateFile();
		if (file == null) {
			return;
		}
		var p = new Properties();
		p.setProperty("realmSeconds", Double.toString(realmSeconds));
		p.setProperty("activationAt", Double.toString(activationAt));
		p.setProperty("activationDone", Boolean.toString(activationDone));
		try {
			Files.createDirectories(file.getParent());
			try (var out = Files.newOutputStream(file)) {
				p.store(out, "DF-25: the realm's memories (no peeking)");
			}
		} catch (IOException e) {
			Downfall.LOGGER.warn("DF-25: could not keep the realm's memory state", e);
		}
	}

	/** Disconnect/respawn: the scene detaches from the old world. */
	public static void reset() {
		Encounter e = now;
		if (e != null) {
			free(e);
		}
		now = null;
		for (Left l : LEFT) {
			l.cell.free();
		}
		LEFT.clear();
		// Realm time, RECENT and the activation state stay in memory until the next load()
		// overwrites them from the file.
		loaded = false;
		nextAt = -1;
	}

	private static void free(Encounter e) {
		if (e.mesh != null) {
			e.mesh.free();
			e.mesh = null;
		}
		if (e.cell != null) {
			e.cell.free();
			e.cell = null;
		}
	}

	/**
	 * Speed of the realm, as a factor; 1 = no memory. A memory slows it to a standstill over
	 * {@link #APPROACH} seconds, and it speeds up again while the memory dissolves.
	 */
	public static float speedScale() {
		Encounter e = now;
		if (e == null) {
			return 1;
		}
		double a = e.age();
		// At age 3.5 s, ease(0.5) = 0.5 gives half speed; standstill from 7 s.
		float slow = ease((float) (a / APPROACH)); // 0 = normal speed, 1 = standstill
		if (e.leaveFrom >= 0) {
			slow *= 1 - ease((float) ((realmSeconds - e.leaveFrom) / LEAVE));
		}
		return 1 - slow;
	}

	/**
	 * How far the memory has drifted towards the viewer, plus the pull towards its resting
	 * point. Reactions, the shove and being pulled away move it along the same direction.
	 */
	public static Vector3d offset() {
		Encounter e = now;
		if (e == null) {
			return new Vector3d();
		}
		double a = e.age();
		// The drift starts at age 3.5 and reaches 2 blocks at 10.5. A reaction adds up to 2.45
		// over 1.4 s. A shove takes back up to 8, about 4 of it in the first 0.1 s. Pulling away
		// removes 9 over 3 s, then 0.6 more each second without limit.
		float near = 2F * ease((float) ((a - APPROACH * 0.5) / APPROACH));
		if (e.reactAt >= 0) {
			near += 2.45F * ease((float) ((realmSeconds - e.reactAt) / 1.4));
		}
		if (e.shoveAt >= 0) {
			near -= 8F * (float) (1 - Math.exp(-(realmSeconds - e.shoveAt) * 7));
		}
		if (e.leaveFrom >= 0) {
			near *= 1 - ease((float) ((realmSeconds - e.leaveFrom) / LEAVE));
		}
		if (e.pulledAt >= 0) {
			double t = realmSeconds - e.pulledAt;
			near -= 9F * ease((float) (t / 3)) + 0.6F * (float) Math.max(0, t - 3);
		}

		// The direction comes from the centre's position relative to the resting point.
		Vector3d side = new Vector3d(e.centre).sub(e.settle);
		// Horizontal only. With the centre on the resting point there is no direction, and the
		// offset, steer included, is zero.
		side.y = 0;
		if (side.lengthSquared() < 1e-6) {
			return new Vector3d();
		}
		Vector3d off = side.normalize().mul(near);
		if (e.leaveFrom < 0) {
			// steer follows the resting point only during the approach and is frozen after it.
			// While leaving, it fades with the same ease as near.
			if (a < APPROACH) {
				Vector3d rest = SolitudeRealmFx.restingPoint(a, APPROACH);
				e.steer.set(e.settle).sub(rest);
			}
			off.add(e.steer);
		} else {
			off.add(new Vector3d(e.steer).mul(1 - ease((float) ((realmSeconds - e.leaveFrom) / LEAVE))));
		}
		return off;
	}

	/** A frame: draw the memory, trigger the next one if need be. */
	public static void frame(WorldCanvas c, double ex, double ey, double ez, double dt, Vector3f velocity) {
		load();
		// Realm time stands still while the game is paused.
		if (!class_310.method_1551().method_1493()) {
			realmSeconds += dt;
		}
		// At most 15 realm seconds go unsaved. activationAt is an absolute realm time and is only
		// meaningful together with realmSeconds.
		if (realmSeconds - savedAt > 15) {
			savedAt = realmSeconds;
			save();
		}

		boolean entering = SolitudeBlink.hudHidden();

		if (nextAt < 0) {
			// The first ordinary memory comes 20–45 s in, or 2 s in the gametest.
			nextAt = realmSeconds + (MemoryRecorder.TEST ? 2 : 20 + RANDOM.nextDouble() * 25);
		}

		// While entering, a pending activation memory is kept at least a full grace away.
		if (entering && !activationDone) {
			// Each frame while entering, a pending activation time is set no later than a fresh
			// grace from now, and an unset (negative) time becomes one. Nothing starts while
			// entering, as the next check shows.
			activationAt = Math.min(activationAt < 0 ? Double.MAX_VALUE : activationAt,
					realmSeconds + firstGap());
		}

		if (now == null && !entering) {
			// The one-time activation memory goes before the ordinary ones.
			if (!activationDone && activationAt >= 0 && realmSeconds >= activationAt) {
				Path f = MemoryRecorder.activationFile();
				Memory m = f != null && Files.isRegularFile(f) ? MemoryRecorder.load(f) : null;
				// A recording of 20 ticks or fewer counts as missing and retires the activation
				// for good.
				if (m == null || m.ticks() <= 20) {
					// Gone or unreadable — retire it.
					activationDone = true;
					save();
				} else {
					begin(m, true, ex, ey, ez, velocity);
				}
			} else if (realmSeconds >= nextAt && (activationDone || activationAt < 0)) {
				// nextAt moves on before the pick, so a failed pick also waits a full gap.
				nextAt = realmSeconds + (MemoryRecorder.TEST ? 4 : ordinaryGap());

				Memory m = pick();
				if (m != null) {
					begin(m, false, ex, ey, ez, velocity);
				}
			}
		}

		// Leftovers of finished memories stay where they stand.
		drawLeft(c, ex, ey, ez);

		Encounter e = now;
		if (e == null) {
			return;
		}

		try {
			play(c, e, ex, ey, ez);
		} catch (RuntimeException err) {
			// A broken memory is dropped rather than taking the realm down with it.
			Downfall.LOGGER.error("DF-25: a memory failed to play; dropped", err);
			free(e);
			now = null;
		}
	}

	/** Old cells keep on floating where they stand, until the viewer is far away. */
	private static void drawLeft(WorldCanvas c, double ex, double ey, double ez) {
		for (int i = LEFT.size() - 1; i >= 0; i--) {
			Left l = LEFT.get(i);
			// Cells more than 260 blocks away are dropped. The loop runs backwards so remove(i)
			// skips nothing.
			if (l.centre.distance(ex, ey, ez) > 260) {
				l.cell.free();
				LEFT.remove(i);
				continue;
			}
			SolitudeRealmFx.drawCell(c, l.cell, cellModel(l.centre, l.toward, ex, ey, ez), 1, 0, 0);
		}
	}

	/** Model for a cell: local X along the wall, Z towards the viewer, centred on the window. */
	private static Matrix4f cellModel(Vector3d centre, Vector3f toward, double ex, double ey, double ez) {
		float nx = toward.x;
		float nz = toward.z;
		// Column-wise: X along the wall, Y up, Z towards the viewer.
		return new Matrix4f(nz, 0, -nx, 0,
				0, 1, 0, 0,
				nx, 0, nz, 0,
				(float) (centre.x - ex), (float) (centre.y - ey), (float) (centre.z - ez), 1);
	}

	/** A random recording, avoiding the last few shown. */
	private static @Nullable Memory pick() {
		// Recent files are left out. When every file is recent, the full list is used again.
		List<Path> all = MemoryRecorder.files();
		all.removeAll(RECENT);
		if (all.isEmpty()) {
			all = MemoryRecorder.files(); // all seen — start over
		}
		if (all.isEmpty()) {
			return null;
		}
		Path f = all.get(RANDOM.nextInt(all.size()));
		// First remember, then read: an unreadable recording is not drawn again right away.
		RECENT.addLast(f);
		while (RECENT.size() > 6) {
			RECENT.pollFirst();
		}
		Memory m = MemoryRecorder.load(f);
		// 20 ticks or fewer yields nothing, but the file still counts as recent.
		return m != null && m.ticks() > 20 ? m : null; // too short to show anything
	}

	private static void begin(Memory m, boolean last, double ex, double ey, double ez, Vector3f velocity) {
		Encounter e = new Encounter(m, last, realmSeconds);
		// The resting point at the end of the approach. The window stands WIN blocks from it at
		// angle a, facing back towards it.
		e.settle.set(SolitudeRealmFx.restingPoint(APPROACH));
		double a = RANDOM.nextDouble() * Math.PI * 2;
		// In the gametest the memory appears where the camera looks.
		if (MemoryRecorder.TEST) {
			Vector3f look = class_310.method_1551().field_1773.method_19418().method_19335();
			a = Math.atan2(look.z(), look.x());
		}
		Vector3d side = new Vector3d(Math.cos(a), 0, Math.sin(a));
		e.centre.set(e.settle).add(new Vector3d(side).mul(WIN));
		e.toward.set((float) -side.x, 0, (float) -side.z);

		// The recording's origin sits behind the window, at eye level.
		e.anchor.set(e.centre).sub(new Vector3d(e.toward.x, 0, e.toward.z).mul(NEAR)).add(0, -1.62, 0);

		e.cell = SolitudeRealmFx.memoryCell(HW, HH, DEPTH, WW, WH, RANDOM.nextInt());

		// The reference frame: the last one for the activation memory, otherwise the middle.
		Memory.Frame ref = m.frames.get(m.activation ? m.frames.size() - 1 : m.frames.size() / 2);
		// The origin is the mean position — for the activation memory over its last 280 frames.
		int from = m.activation ? Math.max(0, m.frames.size() - 280) : 0;
		double sx = 0, sy = 0, sz = 0;
		for (int i = from; i < m.frames.size(); i++) {
			Memory.Frame fr = m.frames.get(i);
			sx += fr.x();
			sy += fr.y();
			sz += fr.z();
		}
		int count = Math.max(1, m.frames.size() - from);
		e.origin.set(sx / count, sy / count, sz / count);

		// Turn the recording so that an observer standing at a random angle to the recorded
		// figure looks through the window.
		float yaw = ref.bodyYaw() * 0.017453292F;
		Vector3f facing = new Vector3f(-class_3532.method_15374(yaw), 0, class_3532.method_15362(yaw));
		// Degrees between the recorded facing and the observer. 90 is listed twice, so +90 comes
		// up twice as often as −90.
		float[] angles = last ? new float[]{50, -50}
				: new float[]{90, -90, 135, -135, 45, -45, 90};
		float pickA = angles[RANDOM.nextInt(angles.length)] * 0.017453292F;
		Vector3f observer = new Vector3f(facing).rotateY(pickA); // where the observer stands
		float want = (float) Math.atan2(e.toward.x, e.toward.z);
		float have = (float) Math.atan2(observer.x, observer.z);
		// A yaw-only turn that carries the observer's direction onto toward. turnDeg and dislodge
		// read the yaw back as 2·atan2(y, w), which is only valid while turn stays a pure Y
		// rotation.
		e.turn.identity().rotateY(want - have);

		// The recording's light, from its time of day and rain.
		float day = m.dayTime / 24000F;
		float sun = class_3532.method_15374(day * 6.2831855F);
		e.bright = class_3532.method_15363(0.28F + 0.9F * Math.max(0, sun), 0.28F, 1)
				* (1 - 0.35F * m.rain);
		// Sky colour: day (clear or rainy), dusk, night.
		e.sky = sun > 0.15F ? (m.rain > 0.3F ? 0x6E7A88 : 0x8CB6F0) : sun > -0.15F ? 0xC0703A : 0x0C1426;

		// The recorded blocks, then the changes undone back to the start of the recording.
		ObjectIterator<Long2IntMap.Entry> iterator = m.blocks.long2IntEntrySet().iterator();
		while (iterator.hasNext()) {
			Long2IntMap.Entry en = iterator.next();
			class_2680 s = state(m, en.getIntValue());
			if (s != null) {
				e.blocks.put(rel(en.getLongKey()), s);
			}
		}
		// Undoing runs from newest to oldest, so a position changed several times ends on its
		// earliest before-state. The forward pass in play then replays after-states from
		// changeIndex 0.
		for (int i = m.changes.size() - 1; i >= 0; i--) {
			Memory.Change ch = m.changes.get(i);
			set(e, ch.x(), ch.y(), ch.z(), state(m, ch.before()));
		}

		// Whether the last chance lets the player escape: one in a thousand, unless forced.
		if (last) {
			String forced = System.getProperty("downfall.test.escape", MemoryRecorder.TEST ? "pass" : "");
			// "pass" forces an escape and "fail" forbids one; any other value rolls 1 in 1000. The
			// gametest defaults to "pass".
			e.escape = forced.equals("pass") || !forced.equals("fail") && RANDOM.nextInt(1000) == 0;
		}

		now = e;
		Downfall.LOGGER.info("DF-25: a memory{} ({} s long)", last ? " (the last chance)" : "", m.ticks() / 20);
	}

	/**
	 * Re-packs a Memory key with the same packing set() uses, so keys from m.blocks and from the
	 * changes hit the same entries.
	 */
	private static long rel(long packed) {
		return class_2338.method_10064(Memory.unpackX(packed), Memory.unpackY(packed),
				Memory.unpackZ(packed));
	}

	private static void set(Encounter e, int x, int y, int z, @Nullable class_2680 s) {
		long k = class_2338.method_10064(x, y, z);
		// Null states and states failing method_26215 are removed, so blocks holds only what may
		// be meshed. Every change marks the mesh stale.
		if (s == null || s.method_26215()) {
			e.blocks.remove(k);
		} else {
			e.blocks.put(k, s);
		}
		e.dirty = true;
	}

	/**
	 * Palette name → block state, parsed with its properties and cached. A name that does not
	 * parse becomes air.
	 */
	private static final Map<String, class_2680> PARSED = new HashMap<>();
	/**
	 * Returns null for an index outside the palette. With no level loaded it also returns null
	 * without caching, so the name is parsed again later. The cache is by name and shared by all
	 * memories.
	 */
	private static @Nullable class_2680 state(Memory m, int index) {
		if (index < 0 || index >= m.palette.size()) {
			return null;
		}
		String name = m.palette.get(index);
		var cached = PARSED.get(name);
		if (cached != null) {
			return cached;
		}
		class_638 level = class_310.method_1551().field_1687;
		if (level == null) {
			return null;
		}
		class_2680 s;
		try {
			s = class_2259.method_41957(
					level.method_30349().method_46762(class_7924.field_41254), name, false)
					.comp_622();
		} catch (Exception ex) {
			s = class_2246.field_10124.method_9564();
		}
		PARSED.put(name, s);
		return s;
	}

	// ------------------------------------------------------------------ render

	/**
	 * A recorded position in the realm: the recording turns around its origin, then sits at
	 * the anchor.
	 */
	private static Vector3d place(Encounter e, double x, double y, double z) {
		Vector3f r = new Vector3f((float) (x - e.origin.x), (float) (y - e.origin.y), (float) (z - e.origin.z));
		e.turn.transform(r);
		return new Vector3d(e.anchor).add(r.x, r.y, r.z);
	}

	/** The eye position of the current frame, for work done outside {@link #play}. */
	private static final Vector3d lastEye = new Vector3d();

	private static void play(WorldCanvas c, Encounter e, double ex, double ey, double ez) {
		lastEye.set(ex, ey, ez);
		Memory m = e.memory;
		double a = e.age();

		float present = ease((float) ((a - 1) / 6.0));
		if (e.leaveFrom >= 0) {
			present *= 1 - ease((float) ((realmSeconds - e.leaveFrom) / 7.2));
			// present fades over 7.2 s, but the encounter lives on until LEAVE + 1 = 10 s, so the
			// room has fully faded before it is freed.
			if (realmSeconds - e.leaveFrom > LEAVE + 1) {
				// The cell stays behind; everything else is freed.
				if (e.cell != null) {
					LEFT.add(new Left(e.cell, new Vector3d(e.centre), new Vector3f(e.toward)));
					e.cell = null;
				}
				free(e);
				now = null;
				return;
			}
		}

		if (e.playFrom < 0 && a > 3.15) {
			e.playFrom = realmSeconds;
		}
		// Once playing, 20 ticks pass per realm second. Before that, tick 0 is held. playFrom is
		// set 3.15 s after the start, while the realm is still slowing.
		int tick = e.playFrom < 0 ? 0 : (int) ((realmSeconds - e.playFrom) * 20);
		if (e.last) {
			lastChance(e, tick);
			if (e.frozenTick >= 0) {
				tick = e.frozenTick;
			}
		}
		// Keeps frames.get within the recording, also for a frozen tick.
		tick = Math.min(tick, m.ticks() - 1);

		// An ordinary memory dissolves once its recording has run out.
		if (!e.last && e.playFrom >= 0 && e.leaveFrom < 0 && tick >= m.ticks() - 1) {
			e.leaveFrom = realmSeconds;
		}

		// Changes are applied in list order, and only once their tick is reached, so the list must
		// be sorted by tick. Each change is applied once, because changeIndex only grows.
		while (e.changeIndex < m.changes.size() && m.changes.get(e.changeIndex).tick() <= tick) {
			Memory.Change ch = m.changes.get(e.changeIndex++);
			set(e, ch.x(), ch.y(), ch.z(), state(m, ch.after()));
		}

		// Remesh at most every 250 ms.
		if (e.dirty && realmSeconds - e.meshAt > 0.25) {
			e.dirty = false;
			e.meshAt = realmSeconds;
			if (e.mesh != null) {
				e.mesh.free();
			}
			// Liquids go to the mesher separately, and only where no liquid lies directly above.
			Long2ObjectOpenHashMap<class_2680> inside = new Long2ObjectOpenHashMap<>();
			LongArrayList water = new LongArrayList();
			ObjectIterator<Long2ObjectMap.Entry<class_2680>> iterator = e.blocks.long2ObjectEntrySet().iterator();
			while (iterator.hasNext()) {
				Long2ObjectMap.Entry<class_2680> en = iterator.next();
				long k = en.getLongKey();
				// Only what stands inside the room is meshed.
				Vector3d p = place(e, class_2338.method_10061(k) + m.ax + 0.5, class_2338.method_10071(k) + m.ay + 0.5, class_2338.method_10083(k) + m.az + 0.5);
				if (!inRoom(e, p, 0.9)) {
					continue;
				}
				class_2680 st = en.getValue();
				if (st.method_26204() instanceof class_2404) {
					// A liquid under a block holding fluid is skipped, so only the top surface
					// reaches the mesher.
					class_2680 above = e.blocks.get(class_2338.method_10060(k, class_2350.field_11036));
					if (above != null && !above.method_26227().method_15769()) {
						continue;
					}
					water.add(k);
				} else {
					inside.put(k, st);
				}
			}
			e.mesh = SolitudeMesher.build(inside, water, new Vector3d(0, 0, 0), null, 60_000);
		}

		e.see = present;
		// Shoved aside: the room fades out of sight.
		if (e.shoveAt >= 0) {
			e.see *= 1 - ease((float) ((realmSeconds - e.shoveAt) / 0.9));
		}
		class_243 cam = c.camera;
		// A warm light at the window, growing with the memory's presence.
		Vector3f win = new Vector3f((float) (e.centre.x - ex), (float) (e.centre.y - ey), (float) (e.centre.z - ez));
		// The light's strength is 9·present, never below 0.18.
		c.lighting.local(win, new Vector3f(e.toward), 0, -1, 9 * Math.max(0.02F, present), 1, 0xFFC890, 0.8F);
		c.lighting.ambient = class_3532.method_16439(present, c.lighting.ambient, 0.24F);

		if (present > 0.01F) {
			sky(c, e, ex, ey, ez);
		}

		if (e.mesh != null && present > 0.01F) {
			// The mesh is turned like the recording, its origin at the anchor.
			Vector3d o = new Vector3d(e.anchor).sub(ex, ey, ez);
			// This is the same transform as place(): anchor + turn·(p − origin). The mesh is built
			// from block keys relative to m.ax/ay/az, so the last translate adds that offset.
			// Change both together.
			Matrix4f model = new Matrix4f().translate((float) o.x, (float) o.y, (float) o.z)
					.rotate(e.turn)
					.translate((float) (m.ax - e.origin.x), (float) (m.ay - e.origin.y), (float) (m.az - e.origin.z));
			float lit = e.bright * 1.7F;
			c.blockMesh(SolitudeGl.Kind.LAND, e.mesh.gpu(), model, new Vector4f(lit, lit, lit * 1.02F, 1 - present));
		}

		Memory.Frame f = m.frames.get(tick);
		float turnDeg = (float) -Math.toDegrees(2 * Math.atan2(e.turn.y, e.turn.w)); // yaw-only turn → w,y
		class_746 player = class_310.method_1551().field_1724;
		if (player != null && present > 0.02F) {
			// The past self is drawn in a pale tint, faded with the memory.
			float[] keep = SolitudeBody.TINT.clone();
			SolitudeBody.TINT[0] = 1;
			SolitudeBody.TINT[1] = 0.97F;
			SolitudeBody.TINT[2] = 0.92F;
			// Alpha is present times at least 0.3.
			SolitudeBody.TINT[3] = Math.max(0.3F, e.bright) * present;
			try {
				Vector3d at = place(e, f.x(), f.y(), f.z());
				class_8685 skin = player.method_52814();
				class_4588 vc = c.solidTexNearest(skin.comp_1626());
				try {
					PlayerFigure.draw(vc, pastSelf(e, f, at, turnDeg, ex, ey, ez,
							skin.comp_1629() == class_8685.class_7920.field_41122));
				} finally {
					// The arm overrides apply to this draw only.
					PlayerFigure.armRight = Float.NaN;
					PlayerFigure.armLeft = Float.NaN;
				}
				// Where the hand and the hands are, in realm coordinates.
				e.hand.set(PlayerFigure.HAND_RIGHT).add(ex, ey, ez);
				e.hands.set(PlayerFigure.HAND_RIGHT).add(PlayerFigure.HAND_LEFT).mul(0.5).add(ex, ey, ez);
				// The headset is on the head until it is knocked off.
				boolean visor = f.head().equals("downfall:visor");
				// Drawn on the head only while the frame's head slot is the visor and it has not
				// been knocked off.
				if (visor && e.dislodgeAt < 0) {
					headsetOnHead(e, c);
				}
				class_4588 others = null;
				for (Memory.Other o : m.others) {
					if (o.tick() == (tick & ~1) && o.type().equals("minecraft:player")) { // positions are sampled every other tick
						if (others == null) {
							others = c.solidTexNearest(class_1068.method_4649());
						}
						Vector3d oa = place(e, o.x(), o.y(), o.z());
						PlayerFigure.draw(others, new PlayerFigure.Pose(
								new Vector3f((float) (oa.x - ex), (float) (oa.y - ey), (float) (oa.z - ez)),
								o.yaw() + turnDeg, o.headYaw() + turnDeg, 0, o.walkPos(), o.walkSpeed(), 0, false, false, 1));
					}
				}
			} finally {
				System.arraycopy(keep, 0, SolitudeBody.TINT, 0, 4);
			}
		}

		// The headset, held before it is thrown — otherwise falling by itself.
		if (e.dislodgeAt >= 0) {
			if (e.held && !e.thrown) {
				headsetHeld(e, c, ex, ey, ez);
			} else {
				headsetFalling(e, c, ex, ey, ez);
			}
		}

		// The flash from the headset when the remote is pressed.
		if (e.startAt >= 0 && e.dislodgeAt < 0) {
			float t = (float) (realmSeconds - e.startAt);
			if (t > 0.5F) {
				float k = ease((t - 0.5F) / 0.25F) * (1 - ease((t - 1.4F) / 1.2F));
				Vector3f lens = new Vector3f(PlayerFigure.HEAD_TOP)
						.sub(new Vector3f(PlayerFigure.HEAD_UP).mul(0.22F))
						.add(new Vector3f(PlayerFigure.HEAD_FORWARD).mul(0.34F));
				glowThroughWindow(c, e, lens, 0.4F + 2.6F * k, Geo.argb(0.95F * k, 0x9FF0FF));
			}
		}

		// Sounds in (soundTick, tick] play once; soundTick starts at −1, so tick-0 sounds play. A
		// frozen tick adds no new ones.
		if (e.playFrom >= 0 && tick > e.soundTick) {
			for (Memory.Sound s : m.sounds) {
				if (s.tick() > e.soundTick && s.tick() <= tick) {
					Vector3d sp = place(e, s.x(), s.y(), s.z());
					float vol = s.volume() * 0.7F * present; // ambience, not foreground
					if (vol > 0.02F) {
						class_3419 source = class_3419.field_15256;
						for (class_3419 src : class_3419.values()) {
							if (src.method_14840().equals(s.source())) {
								source = src;
							}
						}
						// Played where the sound stands in the room.
						class_310.method_1551().method_1483().method_4873(new class_1109(
								class_2960.method_60654(s.id()), source, vol, s.pitch(),
								class_5819.method_43047(), false, 0,
								class_1113.class_1114.field_5476,
								cam.field_1352 + sp.x - ex, cam.field_1351 + sp.y - ey, cam.field_1350 + sp.z - ez,
								false));
					}
				}
			}
			e.soundTick = tick;
		}

		// The window cell.
		if (e.cell != null) {
			float there = ease((float) (a / 2.5));
			SolitudeRealmFx.drawCell(c, e.cell, cellModel(e.centre, e.toward, ex, ey, ez),
					there, e.see, rimPulse(e));
		}
	}

	/** The recorded figure's pose, with the last chance's reactions laid over it. */
	private static PlayerFigure.Pose pastSelf(Encounter e, Memory.Frame f, Vector3d at, float turnDeg, double ex,
			double ey, double ez, boolean slim) {
		float bodyYaw = f.bodyYaw() + turnDeg;
		float headYaw = f.headYaw() + turnDeg;
		float headPitch = f.pitch();
		boolean crouch = f.is(Memory.Frame.CROUCH);
		float walkPos = f.walkPos();
		float walkSpeed = f.walkSpeed();
		float attack = f.attack();
		if (e.frozenTick >= 0) {
			walkSpeed = 0;
			attack = 0;
			crouch = false;
		}
		// Raising the remote.
		if (e.startAt >= 0) {
			// Rises over 0.5 s to 2.55.
			PlayerFigure.armRight = 2.55F * ease((float) ((realmSeconds - e.startAt) / 0.5));
		}
		if (e.landedAt >= 0) {
			double t = realmSeconds - e.landedAt;
			// Look at the fallen headset.
			Vector3d dh = new Vector3d(e.hsPos).sub(at);
			// Same yaw convention as the recorded facing: atan2(−x, z).
			float toHs = (float) Math.toDegrees(Math.atan2(-dh.x, dh.z));
			float k = ease((float) (t / 1.6));
			headYaw = class_3532.method_17821(k, headYaw, toHs);
			headPitch = class_3532.method_16439(k, headPitch, 62);
			if (e.escape) {
				if (t < 1.6) {
					e.faceYaw = toHs;
				}
				float fy = e.faceYaw;
				bodyYaw = class_3532.method_17821(seg(t, 1.6, 2.1), bodyYaw, fy);
				if (t >= 1.6 && t < 2.9) {
					// Crouch and pick it up.
					crouch = true;
					PlayerFigure.armRight = 1 * seg(t, 1.8, 2.4);
					headYaw = fy;
					headPitch = 62;
				} else if (t >= 2.9) {
					// Hold it, look at the viewer, then throw it.
					float r = class_3532.method_16439(seg(t, 2.9, 4.2), 1, 1.75F);
					float l = 1.75F * seg(t, 3.0, 4.2);
					float look = seg(t, 4.4, 5.0) - seg(t, 6.2, 6.8);
					r = class_3532.method_16439(seg(t, 4.4, 5.0), r, 1.45F);
					l = class_3532.method_16439(seg(t, 4.4, 5.0), l, 1.45F);
					r = class_3532.method_16439(seg(t, 7.2, 7.5), r, 2.9F);
					l = class_3532.method_16439(seg(t, 7.2, 7.5), l, 0.3F);
					r = class_3532.method_16439(seg(t, 7.55, 7.8), r, 0.5F);
					r *= 1 - seg(t, 7.9, 8.6);
					l *= 1 - seg(t, 7.9, 8.6);
					PlayerFigure.armRight = r;
					PlayerFigure.armLeft = l;
					headYaw = fy;
					headPitch = class_3532.method_16439(seg(t, 2.9, 3.5), 62, 30);
					Vector3d d = new Vector3d(ex, ey, ez).sub(at).sub(0, 1.62, 0);
					float youYaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
					float youPitch = (float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
					headYaw = class_3532.method_17821(look, headYaw, youYaw);
					headPitch = class_3532.method_16439(look, headPitch, youPitch);
					bodyYaw = class_3532.method_17821(0.3F * look, fy, youYaw);
					if (e.thrown) {
						float fl = seg(t, 7.6, 8.0);
						headYaw = class_3532.method_17821(fl, headYaw, toHs);
						headPitch = class_3532.method_16439(fl, headPitch,
								(float) -Math.toDegrees(Math.atan2(dh.y - 1.62, Math.sqrt(dh.x * dh.x + dh.z * dh.z))));
					}
				}
			}
		}
		// Pulled away: turn from the window and walk off into the room.
		if (e.pulledAt >= 0) {
			double t = realmSeconds - e.pulledAt;
			// Faces −toward, into the room.
			float awayYaw = (float) Math.toDegrees(Math.atan2(e.toward.x, -e.toward.z));
			float k = seg(t, 0.2, 1.0);
			bodyYaw = class_3532.method_17821(k, bodyYaw, awayYaw);
			headYaw = class_3532.method_17821(k, headYaw, awayYaw);
			headPitch = class_3532.method_16439(k, headPitch, 4);
			// Walking starts 0.9 s after the pull, at 1.5 blocks/s.
			double d = 1.5 * Math.max(0, t - 0.9);
			e.walk.set(-e.toward.x * d, 0, -e.toward.z * d);
			if (d > 0) {
				walkSpeed = 0.9F;
				walkPos = (float) d * 2.2F;
				PlayerFigure.armRight = Float.NaN;
				PlayerFigure.armLeft = Float.NaN;
			}
		}
		Vector3d feetAt = new Vector3d(at).add(e.walk);
		if (e.walk.lengthSquared() > 0) {
			// The ground is searched from 1.2 above the recorded feet, and the feet never go more
			// than 2 below them.
			feetAt.y = Math.max(at.y - 2, ground(e, feetAt.x, feetAt.z, at.y + 1.2));
		}
		headPitch += jolt(e);
		Vector3f feet = new Vector3f((float) (feetAt.x - ex), (float) (feetAt.y - ey), (float) (feetAt.z - ez));
		return new PlayerFigure.Pose(feet, bodyYaw, headYaw, headPitch, walkPos, walkSpeed, attack, crouch, slim, 1);
	}

	/** Eased progress of {@code t} from {@code a} to {@code b}. */
	private static float seg(double t, double a, double b) {
		return ease((float) ((t - a) / (b - a)));
	}

	/**
	 * A glow at {@code at} (relative to the eye). When it lies behind the window seen from the
	 * eye, it is pulled forward to just in front of the window, shrinking with it.
	 */
	private static void glowThroughWindow(WorldCanvas c, Encounter e, Vector3f at, float size, int argb) {
		Vector3f n = e.toward;
		class_243 cam = c.camera;
		Vector3d eye = new Vector3d(cam.field_1352, cam.field_1351, cam.field_1350);
		Vector3f mid = new Vector3f((float) (e.centre.x - lastEye.x), (float) (e.centre.y - lastEye.y),
				(float) (e.centre.z - lastEye.z));
		// Distances along toward from the window plane, both measured from the eye; positive is
		// the viewer's side. lastEye is set at the start of play, so callers must run within
		// play's frame.
		float outAt = (at.x - mid.x) * n.x + (at.z - mid.z) * n.z;
		float outEye = -mid.x * n.x - mid.z * n.z;
		float target = -0.1F;
		Vector3f p = new Vector3f(at);
		float s = size;
		// The glow moves only when it lies more than 0.1 behind the window plane and the eye is in
		// front of it. It then slides along the eye ray to 0.1 behind the plane. Example: outAt
		// −2.1 and outEye 3.9 give t = 2/6, so the point moves a third of the way to the eye and
		// the size drops to two thirds.
		if (outAt < target && outEye > target) {
			float t = (target - outAt) / (outEye - outAt);
			p.mul(1 - t);
			s *= 1 - t;
		}
		int alpha = (int) ((argb >>> 24 & 0xff) * class_3532.method_15363(e.see, 0, 1));
		if (alpha > 2) {
			c.glow(new class_243(eye.x + p.x, eye.y + p.y, eye.z + p.z), s, alpha << 24 | argb & 0xffffff);
		}
	}

	/** Whether {@code p} lies inside the room behind the window, at least {@code margin} from its walls. */
	private static boolean inRoom(Encounter e, Vector3d p, double margin) {
		double dx = p.x - e.centre.x;
		double dy = p.y - e.centre.y;
		double dz = p.z - e.centre.z;
		double across = dx * e.toward.z - dz * e.toward.x;
		double out = dx * e.toward.x + dz * e.toward.z;
		return Math.abs(across) < HW - margin && Math.abs(dy) < HH - margin && out < -margin && out > -DEPTH + margin;
	}

	/** The room's walls, ceiling and floor as a sky gradient in the recording's colour. */
	private static void sky(WorldCanvas c, Encounter e, double ex, double ey, double ez) {
		class_4588 vc = c.solid();
		float b = Math.max(0.35F, e.bright);
		int top = scale(e.sky, b);
		// The night colour takes less grey into its horizon.
		int horizon = mix(scale(e.sky, b), 0xD8DCE0, e.sky == 0x0C1426 ? 0.08F : 0.35F);
		int below = scale(e.sky, 0.22F);
		// The horizon sits 1.62 below the window centre, at the anchor's height.
		float h = (float) (e.anchor.y - e.centre.y);
		float in = 0.25F;
		float x0 = -HW + in;
		float x1 = HW - in;
		float y0 = -HH + in;
		float y1 = HH - in;
		float zb = -DEPTH + in;
		float zf = -in;
		// Back wall, below and above the horizon.
		quad(vc, e, ex, ey, ez, x0, y0, zb, x1, y0, zb, x1, h, zb, x0, h, zb, below, below, horizon, horizon);
		quad(vc, e, ex, ey, ez, x0, h, zb, x1, h, zb, x1, y1, zb, x0, y1, zb, horizon, horizon, top, top);
		// Side walls.
		for (float x : new float[]{x0, x1}) {
			quad(vc, e, ex, ey, ez, x, y0, zf, x, y0, zb, x, h, zb, x, h, zf, below, below, horizon, horizon);
			quad(vc, e, ex, ey, ez, x, h, zf, x, h, zb, x, y1, zb, x, y1, zf, horizon, horizon, top, top);
		}
		// Ceiling and floor.
		quad(vc, e, ex, ey, ez, x0, y1, zf, x1, y1, zf, x1, y1, zb, x0, y1, zb, top, top, top, top);
		quad(vc, e, ex, ey, ez, x0, y0, zf, x1, y0, zf, x1, y0, zb, x0, y0, zb, below, below, below, below);
	}

	private static int scale(int rgb, float k) {
		// Alpha is forced opaque, and each channel is scaled and capped at 255.
		return 0xff000000 | Math.min(255, (int) ((rgb >> 16 & 0xff) * k)) << 16
				| Math.min(255, (int) ((rgb >> 8 & 0xff) * k)) << 8 | Math.min(255, (int) ((rgb & 0xff) * k));
	}

	private static int mix(int a, int b, float k) {
		int r = (int) class_3532.method_16439(k, a >> 16 & 0xff, b >> 16 & 0xff);
		int g = (int) class_3532.method_16439(k, a >> 8 & 0xff, b >> 8 & 0xff);
		int bl = (int) class_3532.method_16439(k, a & 0xff, b & 0xff);
		return 0xff000000 | r << 16 | g << 8 | bl;
	}

	/** A double-sided quad in room coordinates (x along the wall, z out of the window). */
	private static void quad(class_4588 vc, Encounter e, double ex, double ey, double ez, float ax, float ay, float az,
			float bx, float by, float bz, float cx, float cy, float cz, float dx, float dy, float dz, int ca, int cb,
			int cc, int cd) {
		float[][] p = {{ax, ay, az}, {bx, by, bz}, {cx, cy, cz}, {dx, dy, dz}};
		int[] col = {ca, cb, cc, cd};
		float nx = e.toward.x;
		float nz = e.toward.z;
		float ox = (float) (e.centre.x - ex);
		float oy = (float) (e.centre.y - ey);
		float oz = (float) (e.centre.z - ez);
		float[][] w = new float[4][];
		for (int i = 0; i < 4; i++) {
			// Same axes as cellModel: x along the wall, z along toward.
			w[i] = new float[]{ox + p[i][0] * nz + p[i][2] * nx, oy + p[i][1], oz - p[i][0] * nx + p[i][2] * nz};
		}
		for (int i : new int[]{0, 1, 2, 3}) {
			Geo.vertex(vc, w[i][0], w[i][1], w[i][2], col[i]);
		}
		// The reverse winding makes the quad visible from either side.
		for (int i : new int[]{3, 2, 1, 0}) {
			Geo.vertex(vc, w[i][0], w[i][1], w[i][2], col[i]);
		}
	}

	/** Intervals between successive blows, in seconds. */
	private static final double[] GAPS = {0.95, 0.9, 0.85, 0.78, 0.7, 0.62, 0.56, 0.5, 0.46, 0.42, 0.4, 0.38};
	/** On an escape, the blow that knocks the headset off; no blows follow it. */
	private static final int DISLODGE = 8;

	private static void lastChance(Encounter e, int tick) {
		Memory m = e.memory;
		double clip = m.ticks() / 20.0;
		// Example, a 30 s clip: the reaction comes 16 s into playback and the first blow 1.2 s
		// later. The eighth (dislodging) blow falls 6.56 s after the reaction, the twelfth 8.34 s
		// after.
		double react = Math.max(1.5, clip - 14);

		// The reaction is timed from the recording's length.
		double played = e.playFrom < 0 ? -1 : realmSeconds - e.playFrom;
		if (e.reactAt < 0 && played >= react) {
			e.reactAt = realmSeconds;
			double t = e.reactAt + 1.2;
			for (double g : GAPS) {
				e.blows.add(t);
				t += g;
			}
			// Without an escape, the blows go on until the end of the recording.
			if (!e.escape) {
				// Then a blow every 0.4 s until half a second before the end. In the 30 s example
				// that adds blows from 24.72 s to 29.12 s of playback.
				double end = e.playFrom + clip - 0.5;
				while (t < end) {
					e.blows.add(t);
					t += 0.4;
				}
			}
		}

		for (int i = 0; i < e.blows.size(); i++) {
			double b = e.blows.get(i);
			if (b > 0 && realmSeconds >= b) {
				// Struck blows are stored negated, so the sign is the only struck/pending flag.
				// This holds because every blow time lies at least 1.2 s after reactAt and is
				// therefore positive. rimPulse, jolt, desperation, blowPhase and headsetOnHead all
				// read that sign.
				e.blows.set(i, -b);     // negative = struck
				blowSound(i);
				// Only the eighth blow (index 7), and only on an escape. The list is cut to eight
				// so nothing later strikes; the loop re-reads the size.
				if (i == DISLODGE - 1 && e.escape) {
					dislodge(e, tick); // the headset comes off with the eighth blow
					while (e.blows.size() > DISLODGE) {
						e.blows.remove(e.blows.size() - 1);
					}
				}
			}
		}

		// Without an escape, the remote is raised at the end of the recording.
		if (!e.escape && e.startAt < 0 && played >= clip - 0.05) {
			e.startAt = realmSeconds;
			e.frozenTick = m.ticks() - 1; // the figure holds the last pose
		}

		if (e.startAt >= 0) {
			double t = realmSeconds - e.startAt;
			// The arm rises over 0.5 s, the click sounds at 0.55 s and the shove comes at 0.8 s
			// after startAt.
			if (!e.pressed && t >= 0.55) {
				e.pressed = true;
				Memory.Frame f = m.frames.get(m.ticks() - 1);
				Vector3d at = place(e, f.x(), f.y() + 1.6, f.z());
				class_243 cam = class_310.method_1551().field_1773.method_19418().method_19326();
				class_310.method_1551().method_1483().method_4873(new class_1109(class_2960.method_60655("downfall", "remote.press"),
						class_3419.field_15248, 0.9F, 1, class_5819.method_43047(), false, 0,
						class_1113.class_1114.field_5476,
						cam.field_1352 + at.x - lastEye.x,
						cam.field_1351 + at.y - lastEye.y,
						cam.field_1350 + at.z - lastEye.z, false));
			}
			// The viewer is shoved out of the memory.
			if (e.shoveAt < 0 && t >= 0.8) {
				e.shoveAt = realmSeconds;
				e.leaveFrom = realmSeconds; // the room dissolves around the shove
				// Blows still pending do not strike any more.
				e.blows.removeIf(b1 -> b1 > 0);
				// The activation is retired and saved at once, so a restart cannot bring it back;
				// ordinary memories follow after a normal gap.
				activationDone = true;
				activationAt = -1;
				save();
				nextAt = realmSeconds + (MemoryRecorder.TEST ? 6 : ordinaryGap());
				shoveSound();
				Downfall.LOGGER.info("DF-25: the last chance lost");
			}
		}

		// The escape: pick the headset up, throw it, be pulled away, rewind.
		if (e.escape && e.landedAt >= 0) {
			// Times after landing: held at 2.5 s, thrown at 7.55 s, pulled away at 8.4 s, rewind
			// 5.8 s after that (14.2 s after landing). lid() has the eyes shut from about 5.6 s
			// after the pull.
			double t = realmSeconds - e.landedAt;
			if (!e.held && t >= 2.5) {
				e.held = true;
			}
			if (!e.thrown && t >= 7.55) {
				throwHeadset(e);
			}
			if (e.pulledAt < 0 && t >= 8.4) {
				e.pulledAt = realmSeconds;
			}
			// sent makes the rewind go out only once.
			if (e.pulledAt >= 0 && !e.sent && realmSeconds - e.pulledAt > 5.8) {
				e.sent = true;
				rewind(e);
			}
		}
	}

	/** A dull bang and a knockback for the shove. */
	private static void shoveSound() {
		class_310 mc = class_310.method_1551();
		mc.method_1483().method_4873(new class_1109(class_2960.method_60656("block.anvil.land"),
				class_3419.field_15248, 0.6F, 0.3F, class_5819.method_43047(), false, 0,
				class_1113.class_1114.field_5478, 0, 0, 0, true));
		mc.method_1483().method_4873(new class_1109(class_2960.method_60656("entity.player.attack.knockback"),
				class_3419.field_15248, 1, 0.6F, class_5819.method_43047(), false, 0,
				class_1113.class_1114.field_5478, 0, 0, 0, true));
	}

	/** The headset leaves the hand, thrown sideways. */
	private static void throwHeadset(Encounter e) {
		e.thrown = true;
		e.held = false;
		e.hsPos.set(e.hand);
		// 55° to the side of faceYaw, 7.5 blocks/s horizontally and 4.5 up.
		float yaw = (e.faceYaw + 55) * 0.017453292F;
		e.hsVel.set(-Math.sin(yaw) * 7.5, 4.5, Math.cos(yaw) * 7.5);
		e.hsSpin.set(9, 4, 6);
		class_310.method_1551().method_1483().method_4873(new class_1109(class_2960.method_60656("entity.player.attack.sweep"),
				class_3419.field_15248, 0.25F, 0.8F, class_5819.method_43047(), false, 0,
				class_1113.class_1114.field_5478, 0, 0, 0, true));
	}

	/** The headset in the figure's hand, moving to both hands and turning to face along {@code faceYaw}. */
	private static void headsetHeld(Encounter e, WorldCanvas c, double ex, double ey, double ez) {
		double t = realmSeconds - e.landedAt;
		float k = seg(t, 3.0, 3.6);
		Vector3d target = new Vector3d(e.hand).lerp(e.hands, k).add(0, 0.08 * k, 0);
		e.hsPos.set(target);
		// Each frame covers 12% of the remaining turn, so the rate follows the frame rate.
		Quaternionf want = new Quaternionf().rotateY(-e.faceYaw * 0.017453292F);
		e.hsRot.slerp(want, 0.12F);
		e.hsVel.set(0, 0, 0);
		Vector3f at = new Vector3f((float) (e.hsPos.x - ex), (float) (e.hsPos.y - ey), (float) (e.hsPos.z - ez));
		headset(c, e, at, e.hsRot.transform(new Vector3f(1, 0, 0)),
				e.hsRot.transform(new Vector3f(0, 1, 0)), e.hsRot.transform(new Vector3f(0, 0, 1)));
	}

	/** The sound of a blow, each a little louder than the one before. */
	private static void blowSound(int i) {
		class_310 mc = class_310.method_1551();
		class_746 p = mc.field_1724;
		if (p == null) {
			return;
		}
		float k = 0.55F + 0.04F * i;
		mc.method_1483().method_4873(new class_1109(class_2960.method_60656("block.anvil.land"),
				class_3419.field_15248, 0.35F * k, 0.42F, class_5819.method_43047(), false, 0,
				class_1113.class_1114.field_5478, 0, 0, 0, true));
		mc.method_1483().method_4873(new class_1109(class_2960.method_60656("block.amethyst_block.resonate"),
				class_3419.field_15248, 0.6F * k, 0.5F + 0.03F * i, class_5819.method_43047(), false, 0,
				class_1113.class_1114.field_5478, 0, 0, 0, true));
	}

	// ------------------------------------------------------------------ effects for the draw layer

	/** How strongly the window's rim pulses from recent blows and the shove. */
	private static float rimPulse(Encounter e) {
		float p = 0;
		for (int i = 0; i < e.blows.size(); i++) {
			double b = -e.blows.get(i);
			if (b > 0) {
				// Each struck blow fades as e^(−5t), and later blows weigh more (0.6 + 0.08·i);
				// the strongest wins. The shove adds 2, fading as e^(−3t).
				p = Math.max(p, (float) Math.exp(-(realmSeconds - b) * 5) * (0.6F + 0.08F * i));
			}
		}
		if (e.shoveAt >= 0) {
			p += 2F * (float) Math.exp(-(realmSeconds - e.shoveAt) * 3);
		}
		return p;
	}

	/** The head's shudder from recent blows, in degrees of pitch. */
	private static float jolt(Encounter e) {
		float j = 0;
		for (int i = 0; i < e.blows.size(); i++) {
			double b = -e.blows.get(i);
			if (b > 0) {
				// Summed over blows with weight 1 + 0.9·i, shuddering at 30 rad/s.
				j += (float) Math.exp(-(realmSeconds - b) * 6) * (1 + i * 0.9F)
						* class_3532.method_15374((float) (realmSeconds - b) * 30);
			}
		}
		return j;
	}

	/**
	 * Time to the nearest blow ({@code -0.5..0.5}): 0 = the moment of impact, negative = before,
	 * positive = after. {@code -1} when the last chance has not reacted yet.
	 */
	public static float blowPhase() {
		Encounter e = now;
		if (e == null || e.reactAt < 0) {
			return -1;
		}
		double best = 99;
		for (double b : e.blows) {
			// abs() reads pending and struck blows alike. With no blows, best stays 99 and comes
			// out as 0.5.
			double d = realmSeconds - Math.abs(b); // positive = after impact
			if (Math.abs(d) < Math.abs(best)) {
				best = d;
			}
		}
		return (float) class_3532.method_15350(best, -0.5, 0.5);
	}

	/** How far the figure reaches towards the window, 0..1. */
	public static float reach() {
		Encounter e = now;
		if (e == null || e.reactAt < 0) {
			return 0;
		}
		float k = ease((float) ((realmSeconds - e.reactAt) / 0.9));
		if (e.landedAt >= 0) {
			k *= 1 - 0.6F * ease((float) ((realmSeconds - e.landedAt) / 2.0));
		}
		if (e.shoveAt >= 0) {
			k *= 1 - ease((float) ((realmSeconds - e.shoveAt) / 0.25));
		}
		if (e.pulledAt >= 0) {
			k *= 1 - ease((float) ((realmSeconds - e.pulledAt) / 0.6));
		}
		return k;
	}

	/** The window's facing, away from the viewer. */
	public static Vector3f wall() {
		Encounter e = now;
		return e == null ? new Vector3f(0, 0, 1) : new Vector3f(e.toward).negate();
	}

	/** The share of the blows already struck, 0..1. */
	public static float desperation() {
		Encounter e = now;
		if (e == null) {
			return 0;
		}
		int done = 0;
		for (double b : e.blows) {
			if (b < 0) {
				done++;
			}
		}
		// Divided by 12. An escape caps the list at eight, so at most 8/12 ≈ 0.67; without one the
		// count passes 12 and is held at 1.
		return class_3532.method_15363((float) done / GAPS.length, 0, 1);
	}

	private static void dislodge(Encounter e, int tick) {
		e.dislodgeAt = realmSeconds;
		e.frozenTick = Math.min(tick, e.memory.ticks() - 1);
		// The headset comes off the head and tumbles away along the turned head direction.
		Memory.Frame f = e.memory.frames.get(e.frozenTick);
		Vector3d at = place(e, f.x(), f.y(), f.z());
		e.hsPos.set(at).add(0, 1.72, 0);
		// Subtracts the turn's yaw, as turnDeg does, so the headset flies along the head as seen in the realm.
		float yaw = f.headYaw() * 0.017453292F - (float) (2 * Math.atan2(e.turn.y, e.turn.w));
		e.hsVel.set(-Math.sin(yaw) * 1.3 + 0.6, 1.6, Math.cos(yaw) * 1.3);
		e.hsRot.identity().rotateY(yaw);
		e.hsSpin.set(3.5F, 1.2F, 2.1F);
	}

	/**
	 * The top of the highest solid block under {@code (x, z)} that is not above {@code fromY},
	 * in realm coordinates; {@code fromY - 3} when there is none.
	 */
	private static double ground(Encounter e, double x, double z, double fromY) {
		double best = Double.NEGATIVE_INFINITY;
		new Quaternionf(e.turn).conjugate();
		ObjectIterator<Long2ObjectMap.Entry<class_2680>> iterator = e.blocks.long2ObjectEntrySet().iterator();
		while (iterator.hasNext()) {
			Long2ObjectMap.Entry<class_2680> en = iterator.next();
			long k = en.getLongKey();
			if (!en.getValue().method_26216(class_2682.field_12294, class_2338.field_10980)) {
				continue;
			}
			Vector3d p = place(e, class_2338.method_10061(k) + e.memory.ax + 0.5,
					class_2338.method_10071(k) + e.memory.ay + 1.0, class_2338.method_10083(k) + e.memory.az + 0.5);
			// The top face counts (+1.0), within 0.75 horizontally and at most 0.3 above fromY.
			if (Math.abs(p.x - x) < 0.75 && Math.abs(p.z - z) < 0.75 && p.y <= fromY + 0.3 && p.y > best) {
				best = p.y;
			}
		}
		return best == Double.NEGATIVE_INFINITY ? fromY - 3 : best;
	}

	/** The loose headset: falls, bounces off the room's walls and the ground, and settles. */
	private static void headsetFalling(Encounter e, WorldCanvas c, double ex, double ey, double ez) {
		// The step is never longer than 0.05 s. Gravity is 16 blocks/s².
		double dt = Math.min(0.05, class_310.method_1551().method_60646().method_60638() / 20.0);
		// After landing, simulation stops once the speed falls to 0.1 blocks/s or less; the
		// headset is still drawn.
		if (e.landedAt < 0 || e.hsVel.lengthSquared() > 0.01) {
			e.hsVel.y -= 16 * dt;
			Vector3d next = new Vector3d(e.hsPos).add(new Vector3d(e.hsVel).mul(dt));
			// A step that would leave the room (1 block margin) keeps only its vertical part, and
			// the horizontal velocity reverses at a quarter.
			if (!inRoom(e, next, 1.0)) {
				e.hsVel.x *= -0.25;
				e.hsVel.z *= -0.25;
				next.set(e.hsPos).add(0, e.hsVel.y * dt, 0);
			}
			e.hsPos.set(next);
			e.hsRot.rotateXYZ(e.hsSpin.x * (float) dt, e.hsSpin.y * (float) dt, e.hsSpin.z * (float) dt);
			double g = ground(e, e.hsPos.x, e.hsPos.z, e.hsPos.y + 0.2);
			if (e.hsPos.y < g + 0.06) {
				e.hsPos.y = g + 0.06;
				// A separate sound for the thrown headset's first landing; the first landing ever
				// has its own below.
				if (e.thrown && !e.landedAgain) {
					e.landedAgain = true;
					class_310.method_1551().method_1483().method_4873(new class_1109(class_2960.method_60656("item.armor.equip_iron"),
							class_3419.field_15248, 0.3F, 0.7F, class_5819.method_43047(), false, 0,
							class_1113.class_1114.field_5478, 0, 0, 0, true));
				}
				if (e.landedAt < 0) {
					e.landedAt = realmSeconds;
					class_310.method_1551().method_1483().method_4873(new class_1109(class_2960.method_60656("item.armor.equip_iron"),
							class_3419.field_15248, 0.4F, 0.8F, class_5819.method_43047(), false, 0,
							class_1113.class_1114.field_5478, 0, 0, 0, true));
				}
				// It bounces only when falling faster than 1.2, keeping 28%: −5 becomes 1.4
				// upwards.
				e.hsVel.y = Math.abs(e.hsVel.y) > 1.2 ? -e.hsVel.y * 0.28 : 0;
				e.hsVel.x *= 0.55;
				e.hsVel.z *= 0.55;
				e.hsSpin.mul(0.45F);
				Quaternionf flat = new Quaternionf().rotateY((float) Math.atan2(e.hsVel.x, e.hsVel.z));
				e.hsRot.slerp(flat, 0.2F);
			}
		}
		Vector3f at = new Vector3f((float) (e.hsPos.x - ex), (float) (e.hsPos.y - ey), (float) (e.hsPos.z - ez));
		Vector3f right = e.hsRot.transform(new Vector3f(1, 0, 0));
		Vector3f up = e.hsRot.transform(new Vector3f(0, 1, 0));
		Vector3f fwd = e.hsRot.transform(new Vector3f(0, 0, 1));
		headset(c, e, at, right, up, fwd);
	}

	/** The headset on the figure's head, shaking with the later blows. */
	private static void headsetOnHead(Encounter e, WorldCanvas c) {
		float shake = 0;
		// The first four blows do not shake it.
		for (int i = 4; i < e.blows.size(); i++) {
			double b = -e.blows.get(i);
			if (b > 0) {
				shake += (float) Math.exp(-(realmSeconds - b) * 7) * 0.06F;
			}
		}
		Vector3f at = new Vector3f(PlayerFigure.HEAD_TOP).sub(new Vector3f(PlayerFigure.HEAD_UP).mul(0.22F))
				.add(new Vector3f(PlayerFigure.HEAD_RIGHT)
						.mul(shake * class_3532.method_15374((float) realmSeconds * 40)));
		headset(c, e, at, PlayerFigure.HEAD_RIGHT, PlayerFigure.HEAD_UP, PlayerFigure.HEAD_FORWARD);
	}

	/** The headset model: a band around the head, the visor in front and its lens glow. */
	private static void headset(WorldCanvas c, Encounter e, Vector3f centre, Vector3f right, Vector3f up, Vector3f fwd) {
		class_4588 vc = c.solid();
		float px = 0.0625F;
		int band = 0xFF1C1F24;
		box(vc, new Vector3f(centre).add(new Vector3f(fwd).mul(-4.6F * px)), right, up, fwd, 4.7F * px, 1.4F * px,
				0.5F * px, band);
		box(vc, new Vector3f(centre).add(new Vector3f(right).mul(4.6F * px)), right, up, fwd, 0.5F * px, 1.4F * px,
				4.7F * px, band);
		box(vc, new Vector3f(centre).add(new Vector3f(right).mul(-4.6F * px)), right, up, fwd, 0.5F * px, 1.4F * px,
				4.7F * px, band);
		box(vc, new Vector3f(centre).add(new Vector3f(fwd).mul(4.7F * px)), right, up, fwd, 4.9F * px, 1.9F * px,
				0.6F * px, 0xFF2A3A44);
		Vector3f lens = new Vector3f(centre).add(new Vector3f(fwd).mul(5.4F * px));
		glowThroughWindow(c, e, lens, 0.35F, Geo.argb(0.8F, 0x7FE8FF));
	}

	/** A box around {@code c} with half-extents along {@code r}, {@code u} and {@code f}. */
	private static void box(class_4588 vc, Vector3f c, Vector3f r, Vector3f u, Vector3f f, float hr, float hu, float hf,
			int argb) {
		Vector3f[] p = new Vector3f[8];
		for (int i = 0; i < 8; i++) {
			// Corner index bits: bit 0 flips r, bit 1 flips u, bit 2 flips f.
			p[i] = new Vector3f(c).add(new Vector3f(r).mul((i & 1) == 0 ? hr : -hr))
					.add(new Vector3f(u).mul((i & 2) == 0 ? hu : -hu)).add(new Vector3f(f).mul((i & 4) == 0 ? hf : -hf));
		}
		int[][] faces = {{0, 1, 3, 2}, {4, 6, 7, 5}, {0, 2, 6, 4}, {1, 5, 7, 3}, {0, 4, 5, 1}, {2, 3, 7, 6}};
		for (int[] q : faces) {
			for (int i : q) {
				Geo.vertex(vc, p[i].x, p[i].y, p[i].z, argb);
			}
		}
	}

	/**
	 * The escape: asks the server to put the player back at the frozen recorded position; a
	 * thrown headset's resting place goes along in recorded coordinates.
	 */
	private static void rewind(Encounter e) {
		Memory m = e.memory;
		Memory.Frame f = m.frames.get(Math.max(0, e.frozenTick));
		rewinding = true;
		activationDone = true;
		save();
		Vector3f r = new Vector3f((float) (e.hsPos.x - e.anchor.x), (float) (e.hsPos.y - e.anchor.y),
				(float) (e.hsPos.z - e.anchor.z));
		// The inverse of place(): turn back with the conjugate, then add the origin. The result is
		// the headset's resting place in recorded coordinates.
		new Quaternionf(e.turn).conjugate().transform(r);
		class_243 visor = e.thrown ? new class_243(e.origin.x + r.x, e.origin.y + r.y, e.origin.z + r.z)
				: new class_243(Double.NaN, Double.NaN, Double.NaN);
		ClientPlatform.INSTANCE.sendToServer(new Net.SolitudeRewindPayload(new class_243(f.x(), f.y(), f.z()), f.yaw(),
				f.pitch(), visor));
		Downfall.LOGGER.info("DF-25: the last chance taken: back to {} {} {}", f.x(), f.y(), f.z());
	}

	/** Whether the memory playing now is the last chance. */
	public static boolean lastChance() {
		Encounter e = now;
		return e != null && e.last;
	}

	public static boolean rewinding() {
		return rewinding;
	}

	/** Once the rewind has left the realm, the player wakes up and the memories are cleared. */
	public static void tick() {
		// Wakes once the realm is left and a world is loaded; the current memory and all left
		// cells are freed.
		if (rewinding && !SolitudeRealmFx.inRealm() && class_310.method_1551().field_1687 != null) {
			rewinding = false;
			wokeAt = System.nanoTime();
			if (now != null) {
				free(now);
			}
			now = null;
			for (Left l : LEFT) {
				l.cell.free();
			}
			LEFT.clear();
		}
	}

	/** Eyelid closure, 0..1; {@code -1} = no override. */
	public static float lid() {
		// Priority: closed while rewinding, heavy blinks after the pull, a flinch for 1.5 s after
		// the shove, then 13 s of waking.
		if (rewinding) {
			return 1;
		}
		Encounter e = now;
		if (e != null && e.pulledAt >= 0) {
			return heavyBlinks((float) (realmSeconds - e.pulledAt));
		}
		if (e != null && e.shoveAt >= 0 && realmSeconds - e.shoveAt < 1.5) {
			return 0.8F * (float) Math.exp(-(realmSeconds - e.shoveAt) * 3);
		}
		if (wokeAt != 0L) {
			// Wall-clock time; 0 means not waking.
			float s = (System.nanoTime() - wokeAt) / 1E09F;
			if (s < SolitudeBlink.ENTERED) {
				return SolitudeBlink.entering(s);
			}
			wokeAt = 0L;
		}
		return -1;
	}

	/** Slow, heavy blinks after being pulled away; from five seconds the eyes close for good. */
	private static float heavyBlinks(float t) {
		// Each: start, closing, closed, opening — in seconds.
		float[][] blinks = {{0.9F, 0.22F, 0.15F, 0.4F}, {2.1F, 0.3F, 0.3F, 0.6F}, {3.5F, 0.35F, 0.55F, 0.8F}};
		for (float[] b : blinks) {
			float u = t - b[0];
			if (u >= 0 && u < b[1] + b[2] + b[3]) {
				if (u < b[1]) {
					return ease(u / b[1]);
				}
				if (u < b[1] + b[2]) {
					return 1;
				}
				return 1 - ease((u - b[1] - b[2]) / b[3]);
			}
		}
		return t >= 5 ? ease((t - 5) / 0.6F) : 0;
	}

	/** Seconds since waking up after a rewind; {@code -1} = not waking. */
	public static float waking() {
		return wokeAt == 0L ? -1 : (System.nanoTime() - wokeAt) / 1E09F;
	}

}
