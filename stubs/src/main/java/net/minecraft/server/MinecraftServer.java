// Stand-in for Minecraft's server/MinecraftServer: its worlds, players and command manager, a task queue
// (it is the executor tasks are sent to; they run on the next tick), and the dedicated server's life:
// start with one operator player, 20 ticks a second, commands typed on the console, save on stop. It fires
// Fabric API's server events at the moments their names say.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.minecraft.DataPacks;
import net.minecraft.StandInCommands;
import net.minecraft.class_1937;
import net.minecraft.class_2165;
import net.minecraft.class_2561;
import net.minecraft.class_2672;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public class MinecraftServer implements Executor, class_2165 {
	private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
	private final class_3324 playerManager = new class_3324();
	private final class_2170 commandManager = new class_2170();
	private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	/** The world folder; null keeps everything in memory. */
	@Nullable
	private final Path worldDir;
	private int ticks;
	private boolean running = true;

	public MinecraftServer() {
		this(null);
	}

	public MinecraftServer(@Nullable Path worldDir) {
		this.worldDir = worldDir;
		worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179, 0L));
	}

	/** A path inside the world's folder (the current directory when the server has none). */
	public Path method_27050(net.minecraft.class_5218 path) {
		return (worldDir == null ? Path.of(".") : worldDir).resolve(path.standInRelativePath()).normalize();
	}

	/** Adds another world (a dimension) to the server. */
	public class_3218 addWorld(class_5321<class_1937> key) {
		return worlds.computeIfAbsent(key, k -> new class_3218(this, k, 0L));
	}

	/** Where a world's saved data lives: world/data for the overworld, world/dimensions/ns/path/data for others. */
	@Nullable
	public Path dataDir(class_5321<class_1937> key) {
		if (worldDir == null) return null;
		if (key.equals(class_1937.field_25179)) return worldDir.resolve("data");
		class_2960 id = key.method_29177();
		return worldDir.resolve("dimensions").resolve(id.method_12836()).resolve(id.method_12832()).resolve("data");
	}

	public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }

	@Nullable
	public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }

	/**
	 * This returns a copy, while Minecraft's server returns a live view of its world map.
	 */
	public Iterable<class_3218> method_3738() { return List.copyOf(worlds.values()); }

	public class_3324 method_3760() { return playerManager; }

	public class_2170 method_3734() { return commandManager; }

	public class_2168 method_3739() { return new class_2168(this, this, method_30002(), null, 4, false); }

	/** Server messages go to the log (standard output). */
	@Override
	public void method_43496(class_2561 message) { System.out.println("[Server] " + message.getString()); }

	public int method_3780() { return ticks; }

	/**
	 * The task is always queued, even from the server's own thread, where Minecraft's server runs
	 * it at once.
	 */
	@Override
	public void execute(Runnable task) { tasks.add(task); }

	/**
	 * Starts the dedicated server: the worlds of the data packs' dimensions, the commands (the mods' through
	 * CommandRegistrationCallback), then the one operator player, who joins at the world's spawn.
	 */
	public class_3222 start() {
		// No SERVER_STARTING or SERVER_STARTED event fires here, unlike Fabric API on a real
		// server.
		for (class_2960 id : DataPacks.dimensions()) addWorld(class_5321.method_29179(class_7924.field_41223, id));
		// Mods get null registry access and environment here, where Fabric API passes real ones.
		CommandRegistrationCallback.EVENT.invoker().register(commandManager.getDispatcher(), null, null);
		StandInCommands.register(commandManager.getDispatcher());
		class_3218 world = method_30002();
		class_3222 player = new class_3222(this, world, UUID.nameUUIDFromBytes("Operator".getBytes(StandardCharsets.UTF_8)), "Operator");
		var spawn = world.method_43126();
		world.method_8649(player);
		player.method_14251(world, spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5, 0.0F, 0.0F);
		playerManager.method_14571().add(player);
		world.method_14178().field_17254.method_18713(player);
		ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, payload -> ServerPlayNetworking.send(player, payload), this);
		System.out.println("Operator joined the game");
		return player;
	}

	/** Runs the queued tasks (and any they queue), then ticks every world, then the mods' end-of-tick work. */
	public void tick() {
		// Only END_SERVER_TICK fires here; Fabric API also fires START_SERVER_TICK at the start of
		// each tick.
		runTasks();
		ticks++;
		for (class_3218 world : new ArrayList<>(worlds.values())) {
			world.method_29202(true, true);
			world.standInTick();
			for (class_3222 player : world.method_18456()) world.method_14178().field_17254.method_18713(player);
		}
		ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
		runTasks();
		deliverPayloads();
		for (class_3222 player : playerManager.method_14571()) {
			int chunks = 0;
			long changed = 0;
			for (var packet : player.field_13987.drainSent()) {
				if (packet instanceof class_2672 chunk) {
					chunks++;
					changed += chunk.changedBlocks();
				}
			}
			if (chunks > 0) System.out.println("[to " + player.method_5477().getString() + "] " + chunks + " chunks resent; "
					+ changed + " blocks in them differ from the flat world");
		}
	}

	public void runTasks() {
		Runnable r;
		while ((r = tasks.poll()) != null) r.run();
	}

	/**
	 * The connection's part: each payload the server sent goes through its codec into bytes and back, as it
	 * would to the client, and is shown on the console.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private void deliverPayloads() {
		for (NetworkingImpl.Sent sent : NetworkingImpl.drainToClient()) {
			class_9139 codec = PayloadTypeRegistry.playS2C().get(sent.payload().method_56479());
			class_9129 buf = new class_9129();
			codec.encode(buf, sent.payload());
			Object received = codec.decode(new class_9129(buf.toByteArray()));
			System.out.println("[to " + sent.player().method_5477().getString() + "] " + received);
		}
	}

	/** A payload from the operator's client: its type id and its bytes in hex, decoded through its codec. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	void receivePayload(class_3222 player, String id, String hex) {
		class_8710.class_9154 type = new class_8710.class_9154<>(class_2960.method_60654(id));
		class_9139 codec = PayloadTypeRegistry.playC2S().get(type);
		if (codec == null) {
			System.out.println("Unknown payload type " + id);
			return;
		}
		byte[] bytes = java.util.HexFormat.of().parseHex(hex);
		NetworkingImpl.receiveOnServer(player, (class_8710) codec.decode(new class_9129(bytes)));
	}

	/** Stops the server: the mods' stopping work, then every world's saved data and changed chunks are written. */
	public void stop() {
		// SERVER_STOPPED never fires here, though Fabric API fires it once the server has stopped.
		running = false;
		System.out.println("Stopping the server");
		ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
		runTasks();
		try {
			for (class_3218 world : worlds.values()) world.saveData();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		System.out.println("Saved the game");
	}

	/** The lines typed on a console, read on a thread of their own; its end reads as "stop". */
	public static BlockingQueue<String> consoleLines(InputStream input, String threadName) {
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null; ) lines.add(line);
			} catch (IOException ignored) {
				// The console closed: stop as at its end.
			}
			// The end of input stops the server here, while Minecraft's console thread just ends
			// without stopping it.
			lines.add("stop");
		}, threadName);
		reader.setDaemon(true);
		reader.start();
		return lines;
	}

	/**
	 * The dedicated server's console: each line typed is run as a command by the operator ("stop" stops the
	 * server, as does the end of the input); "payload <type id> <hex bytes>" is a payload from the operator's
	 * client. 20 ticks a second.
	 */
	public void runConsole(InputStream input) throws InterruptedException {
		// Minecraft's dedicated server starts with no players, but here an operator joins at once.
		class_3222 player = start();
		BlockingQueue<String> lines = consoleLines(input, "Server console handler");
		long next = System.nanoTime();
		while (running) {
			for (String line; running && (line = lines.poll()) != null; ) {
				line = line.strip();
				if (line.isEmpty()) continue;
				if (line.equals("stop") || line.equals("/stop")) stop();
				else if (line.startsWith("payload ")) {
					// Payload lines exist only here; Minecraft's console runs every line it reads
					// as a command.
					String[] p = line.split(" ");
					receivePayload(player, p[1], p.length > 2 ? p[2] : "");
				} else commandManager.method_44252(class_2168.forPlayer(player), line);
			}
			if (!running) break;
			tick();
			next += TimeUnit.MILLISECONDS.toNanos(50);
			long wait = next - System.nanoTime();
			if (wait > 0) TimeUnit.NANOSECONDS.sleep(wait);
			else next = System.nanoTime();
		}
	}
}
