// Stand-in for Minecraft's server/MinecraftServer: its worlds, players and command manager, and a task
// queue (it is the executor tasks are sent to; they run on the next tick).
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.class_1937;
import net.minecraft.class_2165;
import net.minecraft.class_2561;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5321;

public class MinecraftServer implements Executor, class_2165 {
	private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
	private final class_3324 playerManager = new class_3324();
	private final class_2170 commandManager = new class_2170();
	private final ConcurrentLinkedQueue<Runnable> tasks = new ConcurrentLinkedQueue<>();
	private int ticks;

	public MinecraftServer() {
		worlds.put(class_1937.field_25179, new class_3218(this, class_1937.field_25179, 0L));
	}

	/** Adds another world (a dimension) to the server. */
	public class_3218 addWorld(class_5321<class_1937> key) {
		return worlds.computeIfAbsent(key, k -> new class_3218(this, k, 0L));
	}

	public class_3218 method_30002() { return worlds.get(class_1937.field_25179); }

	@Nullable
	public class_3218 method_3847(class_5321<class_1937> key) { return worlds.get(key); }

	public Iterable<class_3218> method_3738() { return List.copyOf(worlds.values()); }

	public class_3324 method_3760() { return playerManager; }

	public class_2170 method_3734() { return commandManager; }

	public class_2168 method_3739() { return new class_2168(this, this, method_30002(), null, 4, false); }

	/** Server messages go to the log (standard output). */
	@Override
	public void method_43496(class_2561 message) { System.out.println(message.getString()); }

	public int method_3780() { return ticks; }

	@Override
	public void execute(Runnable task) { tasks.add(task); }

	/** Runs the queued tasks (and any they queue), then ticks every world. */
	public void tick() {
		runTasks();
		ticks++;
		for (class_3218 world : new ArrayList<>(worlds.values())) world.standInTick();
		runTasks();
	}

	public void runTasks() {
		Runnable r;
		while ((r = tasks.poll()) != null) r.run();
	}
}
