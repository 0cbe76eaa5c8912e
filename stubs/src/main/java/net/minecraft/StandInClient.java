// Stand-in for the game client's main loop (the game's MinecraftClient.run, which the mod does not name):
// single player on an integrated server in saves/world, 20 ticks a second, one frame drawn each tick. Each
// line typed on the console is the player's: a command, or one of the stand-in's own lines: "key <binding
// translation key>" presses and releases that key, "mouse <dx> <dy>" moves the cursor and "scroll <notches>" turns
// the wheel, "tooltip" shows the tooltip of the item worn on the head, "hud" shows the text the HUD drew in the
// last frame, "camera" where the camera was, "stop" (or the end of the input) leaves the world and ends.
package net.minecraft;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.impl.networking.NetworkingImpl;
import net.fabricmc.fabric.impl.resource.loader.ResourceManagerHelperImpl;

public final class StandInClient {
	private StandInClient() {}

	public static void run(InputStream input) throws InterruptedException {
		class_310 client = new class_310(new File("."), class_3300.standInClassPath(StandInClient.class.getClassLoader()));
		// The resource reload at start: the game's shader programs, then the mods' reload listeners.
		client.field_1773.method_34538(client.method_1478());
		ResourceManagerHelperImpl.reload(class_3264.field_14188, client.method_1478());
		client.method_1561().method_14491(client.method_1478());

		class_1132 server = new class_1132(Path.of("saves", "world"));
		class_3222 serverPlayer = server.start();
		class_638 world = new class_638(serverPlayer.method_51469().method_27983(), serverPlayer.method_51469());
		class_746 player = new class_746(world);
		follow(player, serverPlayer);
		world.method_8649(player);
		client.standInConnect(new class_634(client), server, null);
		client.method_1481(world, class_434.class_9678.OTHER);
		client.field_1724 = player;
		client.method_1507(null);
		NetworkingImpl.connectClient(serverPlayer);

		BlockingQueue<String> lines = net.minecraft.server.MinecraftServer.consoleLines(input, "Client console handler");

		class_304 released = null;
		long next = System.nanoTime();
		while (true) {
			if (released != null) {
				class_304.standInKey(released.standInBoundKey(), false);
				released = null;
			}
			String line = lines.poll();
			if (line != null) {
				line = line.strip();
				if (line.equals("stop") || line.equals("/stop")) break;
				if (line.startsWith("key ")) {
					released = binding(line.substring(4).strip());
					if (released != null) class_304.standInKey(released.standInBoundKey(), true);
					else System.out.println("Unknown key binding " + line.substring(4).strip());
				} else if (line.startsWith("mouse ")) {
					String[] d = line.substring(6).strip().split("\\s+");
					client.field_1729.standInMove(Double.parseDouble(d[0]), Double.parseDouble(d[1]));
				} else if (line.startsWith("scroll ")) {
					client.field_1729.standInScroll(Double.parseDouble(line.substring(7).strip()));
				} else if (line.equals("tooltip")) {
					for (class_2561 text : player.method_6118(class_1304.field_6169).method_7950(class_1792.class_9635.field_51353, player, class_1836.field_41070)) {
						System.out.println("[tooltip] " + text.getString());
					}
				} else if (line.equals("hud")) {
					System.out.println("[hud] " + String.join(" | ", client.field_1773.standInLastHud()));
				} else if (line.equals("camera")) {
					class_4184 camera = client.field_1773.method_19418();
					class_243 pos = camera.method_19326();
					System.out.printf("[camera] %.1f %.1f %.1f yaw %.1f pitch %.1f%n", pos.field_1352, pos.field_1351, pos.field_1350,
							camera.method_19330(), camera.method_19329());
				} else if (!line.isEmpty()) {
					server.method_3734().method_44252(class_2168.forPlayer(serverPlayer), line);
				}
			}
			server.tick();
			NetworkingImpl.deliverToClient();
			follow(player, serverPlayer);
			client.method_1508();
			ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
			client.method_60646().standInSet(0.0F, 1.0F);
			client.field_1773.method_3192(client.method_60646(), true);
			NetworkingImpl.deliverToServer();
			next += TimeUnit.MILLISECONDS.toNanos(50);
			long wait = next - System.nanoTime();
			if (wait > 0) TimeUnit.NANOSECONDS.sleep(wait);
			else next = System.nanoTime();
		}
		ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.method_1562(), client);
		NetworkingImpl.disconnectClient();
		server.stop();
	}

	/** In single player the client's player stands where the server's does, and wears what it wears. */
	private static void follow(class_746 player, class_3222 serverPlayer) {
		player.setPos(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321());
		player.setRotation(serverPlayer.method_36454(), serverPlayer.method_36455());
		for (class_1304 slot : class_1304.values()) player.method_5673(slot, serverPlayer.method_6118(slot));
	}

	private static class_304 binding(String translationKey) {
		List<class_304> all = class_304.standInAll();
		for (class_304 b : all) if (b.standInTranslationKey().equals(translationKey)) return b;
		return null;
	}
}
