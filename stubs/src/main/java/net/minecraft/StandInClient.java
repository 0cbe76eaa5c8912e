// Stand-in for the game client's main loop (the game's MinecraftClient.run, which the mod does not name):
// single player on an integrated server in saves/world, 20 ticks a second, the open screen ticked and one frame
// drawn each tick. Each line typed on the console is the player's: a command, or one of the stand-in's own lines:
// "key <binding translation key>" presses and releases that binding's key, "press <key name>" a key by name
// (escape, enter, k), both to the open screen if there is one; "mouse <dx> <dy>" moves the cursor, "scroll
// <notches>" turns the wheel, "click <x> <y> [<button>]" and "drag <x1> <y1> <x2> <y2>" use the mouse at GUI
// coordinates; "tooltip" shows the tooltip of the item worn on the head, "hud" the text the HUD drew in the last
// frame, "screen" the open screen and the text it drew there with where, "camera" where the camera was; "stop"
// (or the end of the input) leaves the world and ends.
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

		class_3675.class_306 released = null;
		long next = System.nanoTime();
		while (true) {
			if (released != null) {
				client.standInKey(released, false);
				released = null;
			}
			String line = lines.poll();
			if (line != null) {
				line = line.strip();
				String[] d = line.split("\\s+");
				if (line.equals("stop") || line.equals("/stop")) break;
				if (line.startsWith("key ") || line.startsWith("press ")) {
					boolean byBinding = line.startsWith("key ");
					class_304 binding = byBinding ? binding(d[1]) : null;
					released = !byBinding ? class_3675.class_306.standInNamed(d[1]) : binding == null ? null : binding.standInBoundKey();
					if (released != null) client.standInKey(released, true);
					else System.out.println((byBinding ? "Unknown key binding " : "Unknown key ") + d[1]);
				} else if (line.startsWith("click ")) {
					int button = d.length > 3 ? Integer.parseInt(d[3]) : 0;
					client.field_1729.standInMoveTo(Double.parseDouble(d[1]), Double.parseDouble(d[2]));
					client.field_1729.standInButton(button, true);
					client.field_1729.standInButton(button, false);
				} else if (line.startsWith("drag ")) {
					client.field_1729.standInMoveTo(Double.parseDouble(d[1]), Double.parseDouble(d[2]));
					client.field_1729.standInButton(0, true);
					client.field_1729.standInMoveTo(Double.parseDouble(d[3]), Double.parseDouble(d[4]));
					client.field_1729.standInButton(0, false);
				} else if (line.equals("screen")) {
					System.out.println("[screen] " + (client.field_1755 == null ? "none" : client.field_1755.getClass().getName()));
					for (String text : client.field_1773.standInLastScreen()) System.out.println("[screen] " + text);
				} else if (line.startsWith("mouse ")) {
					client.field_1729.standInMove(Double.parseDouble(d[1]), Double.parseDouble(d[2]));
				} else if (line.startsWith("scroll ")) {
					client.field_1729.standInScroll(Double.parseDouble(d[1]));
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
			// The integrated server ticks on this same thread, between the console input and the
			// client tick; in the game it runs on its own thread.
			server.tick();
			NetworkingImpl.deliverToClient();
			// Here the client player is copied from the server's player each tick. In the game,
			// the client moves its own player and the server learns of it through packets.
			follow(player, serverPlayer);
			if (client.field_1755 != null) client.field_1755.method_25393();
			client.method_1508();
			ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
			client.method_60646().standInSet(0.0F, 1.0F);
			// Exactly one frame is drawn per tick here, whereas the game draws frames as often as
			// its framerate limit allows, between ticks too.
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
